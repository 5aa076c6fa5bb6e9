package com.zennoza.android.sdk;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.focusserver.FocusServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host OS for the SDK under Robolectric: the app's manifest meta-data, the device's ANDROID_ID, granted
 * permissions, the stub server, running each started {@link FocusSdkService} intent on a worker thread while the
 * main looper idles, firing due alarms, and the device's readings (Wi-Fi scan results, a location fix, a GSM cell,
 * Bluetooth and BLE beacons).
 */
public final class FocusHarness {

    /**
     * Written into the manifest meta-data as focusKey; InitializeTest also sends it to the stub
     * directly.
     */
    public static final String CLIENT_KEY = "harness-client-key";
    /**
     * The stub's port; InitializeTest builds its URL from it.
     */
    public static final int SERVER_PORT = 8443;

    /**
     * One stub per JVM, shared by every harness and test; startServer reuses it and stopServer
     * clears it.
     */
    private static FocusServer server;

    public final Application app;
    private Location fix;
    private boolean fixDelivered;
    private boolean scanResultsSet;
    private int ticks;
    private BluetoothAdapter bluetooth;
    /**
     * Each entry is {address, rssi, scan record}; tick hands them to every running scan in this
     * order.
     */
    private final List<Object[]> beacons = new ArrayList<>();
    /**
     * Start of the real-time interval tick lets the main looper's delayed work catch up with.
     */
    private long lastTickNanos = System.nanoTime();

    private FocusHarness(boolean withClientKey) {
        app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        if (withClientKey) {
            metaData.putString("focusKey", CLIENT_KEY);
        }
        metaData.putString("focus_env", "local");
        // The meta-data goes both into the package manager's info and onto the application info,
        // so both ways of reading it see the same bundle.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = metaData;
        app.getApplicationInfo().metaData = metaData;
        // A random 16-character ANDROID_ID for each harness, so the shared stub server never sees
        // an earlier harness's device again.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().substring(0, 16));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // Online over Wi-Fi from the start; setOnline(false) leaves no active network.
        setOnline(true);
    }

    /** The host app with its meta-data and permissions, and the stub server running. */
    public static FocusHarness create() {
        return create(true);
    }

    public static FocusHarness create(boolean withClientKey) {
        startServer();
        return new FocusHarness(withClientKey);
    }

    public static FocusServer startServer() {
        // Started on the first call only; later calls reuse it even if focus.server.dir has
        // changed. The default directory is relative to the working directory.
        if (server == null) {
            server = FocusServer.start(SERVER_PORT, new File(System.getProperty("focus.server.dir", "stubs/focus-server")));
        }
        return server;
    }

    public static FocusServer server() {
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The access points the next Wi-Fi scans see. */
    public void setWifiScan(String... bssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String bssid : bssids) {
            ScanResult result = new ScanResult();
            result.BSSID = bssid;
            // SSID from the last two BSSID characters: "02:1a:2b:10:01:01" gives "ap-01".
            result.SSID = "ap-" + bssid.substring(bssid.length() - 2);
            result.level = -55;
            result.frequency = 2437;
            results.add(result);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
        // Until this is set, tick sends no scan-results broadcasts.
        scanResultsSet = true;
    }

    /** The fix the location providers report to the next listener. */
    public void setLocation(double latitude, double longitude, float accuracyMetres) {
        fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracyMetres);
        // Stamped now, so the fix is still fresh when tick delivers it.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivered once, to the next listener that registers.
        fixDelivered = false;
    }

    /** A GSM phone camped on the given cell. */
    @SuppressWarnings("deprecation")
    public void setCell(int cid, int lac) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setNetworkOperator("404045");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(lac, cid);
        shadowOf(tm).setCellLocation(cell);
    }

    /** A BLE-capable device with Bluetooth on or off. */
    public void setBluetooth(boolean on) {
        // The BLE feature is declared even when off, so the SDK sees a capable device with
        // Bluetooth off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Kept for tick; while it is null, no scan receives beacons.
        bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(on);
    }

    /** A beacon that BLE scans see: its address, signal and advertisement. */
    public void addBeacon(String address, int rssi, byte[] scanRecord) {
        beacons.add(new Object[]{address, rssi, scanRecord});
    }

    /** The beacons go out of range: BLE scans see none of them. */
    public void clearBeacons() {
        beacons.clear();
    }

    /** Runs the OS until nothing is queued and no service is left, at most timeoutMs of real time. */
    public void runServices(long timeoutMs) {
        runUntil(() -> false, timeoutMs, true);
    }

    /** Runs the OS until the condition holds; false if it did not within timeoutMs of real time. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        return runUntil(condition, timeoutMs, false);
    }

    private boolean runUntil(BooleanSupplier condition, long timeoutMs, boolean stopWhenQuiet) {
        // Counted in 10 ms steps: 60000 ms gives 6000. A timeout under 10 ms runs no step and only
        // checks the condition.
        long steps = timeoutMs / 10;
        for (long i = 0; i < steps; i++) {
            tick();
            if (condition.getAsBoolean()) {
                return true;
            }
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                // A queued service runs until it ends or the remaining steps are used up, before
                // the condition is checked again.
                runService(next, steps - i);
            } else if (stopWhenQuiet && shadowOf(Looper.getMainLooper()).isIdle()) {
                return condition.getAsBoolean();
            }
            sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Fires every alarm that is due now, as AlarmManager would; returns how many fired. */
    public int fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        int fired = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // ELAPSED alarms are compared with elapsedRealtime, the others with wall-clock time.
            boolean elapsed = alarm.type == android.app.AlarmManager.ELAPSED_REALTIME
                    || alarm.type == android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP;
            long now = elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
            if (alarm.triggerAtTime <= now) {
                alarms.fireAlarm(alarm);
                fired++;
            }
        }
        return fired;
    }

    /** FocusSdk.initialize as an app calls it, run until the SDK_INIT service has finished. */
    public void initialize(com.zennoza.android.sdk.services.communications.transport.callback.IInitializeRequestListener listener) {
        FocusSdk.initialize(app, listener);
        runServices(60000);
    }

    private void runService(Intent intent, long steps) {
        // Intents for other services are taken off the queue but not run.
        if (!FocusSdkService.class.getName().equals(intent.getComponent().getClassName())) {
            return;
        }
        final FocusSdkService service = Robolectric.buildService(FocusSdkService.class, intent).create().get();
        // onHandleIntent runs on a worker, so the main looper keeps ticking while the service
        // waits on scans, location or broadcasts.
        Thread worker = new Thread(() -> service.onHandleIntent(intent), "FocusSdkService-worker");
        worker.start();
        for (long i = 0; worker.isAlive() && i < steps; i++) {
            tick();
            sleep(10);
        }
        // One more tick delivers what the worker posted last; onDestroy runs even if the worker is
        // still alive after the steps.
        tick();
        service.onDestroy();
    }

    /**
     * One step of the OS: the main looper's due work (delayed work once its delay has passed in real time), a
     * pending location request, periodic Wi-Fi scan results, the beacons to a running BLE scan.
     */
    private void tick() {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        mainLooper.idle();
        // pending is the milliseconds until the next delayed task. idleFor advances by at most the
        // real time passed, so delays never run faster than real time.
        long pending = mainLooper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        long passed = (System.nanoTime() - lastTickNanos) / 1000000;
        lastTickNanos = System.nanoTime();
        if (pending > 0) {
            mainLooper.idleFor(Math.min(pending, passed), TimeUnit.MILLISECONDS);
        }
        // The callbacks are copied first, so a scan stopping inside onLeScan does not change the
        // list being iterated.
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>();
        try {
            if (bluetooth != null) {
                scans.addAll(shadowOf(bluetooth).getLeScanCallbacks());
            }
        } catch (ConcurrentModificationException e) {
            // a scan starting on a worker thread just now: its beacons come with the next tick
        }
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            for (Object[] beacon : beacons) {
                scan.onLeScan(bluetooth.getRemoteDevice((String) beacon[0]), (Integer) beacon[1], (byte[]) beacon[2]);
            }
        }
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        boolean listening = !shadowOf(lm).getLocationUpdateListeners().isEmpty();
        // Each fix is given once, to the listener registered at the time.
        if (fix != null && listening && !fixDelivered) {
            fixDelivered = true;
            // To whichever provider is listened to (Robolectric enables GPS, not network, by default).
            for (String provider : lm.getAllProviders()) {
                if (!shadowOf(lm).getLocationRequests(provider).isEmpty()) {
                    shadowOf(lm).simulateLocation(provider, fix);
                }
            }
        } else if (!listening) {
            // Once no one listens, the fix is armed again for the next listener.
            fixDelivered = false;
        }
        // Every 25th tick, counting from the first: about one broadcast per 250 ms of steps.
        if (scanResultsSet && ticks++ % 25 == 0) {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
