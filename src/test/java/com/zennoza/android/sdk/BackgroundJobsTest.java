/*
 * Drives the SDK through a FocusHarness host and checks the results in three places: what the stub
 * FocusServer received, what stays buffered in DataHelper storage, and how far ServerDate is from
 * the device's wall clock. Each test calls initialize first, which builds a fresh host and sets
 * the server's clock before the SDK starts. runAlarmsAfter moves the stored server time and the
 * server's offset forward together, keeping the running total in elapsed, so requests made by
 * alarms see one consistent clock. assertSkew allows 30 seconds of slack because ServerDate and
 * the test read the clock at different moments.
 */
package com.zennoza.android.sdk;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.PredictLocationRequestSRO;
import com.zennoza.android.sdk.base.api.registerUser.v0.RegisterUserRequest;
import com.zennoza.android.sdk.base.model.ScanMode;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.plugin.SamplePluginApi;
import com.zennoza.android.sdk.scheduler.SchedulerManager;
import com.zennoza.android.sdk.services.buffer.BaseRequestBufferObject;
import com.zennoza.android.sdk.services.buffer.SyncContainer;
import com.zennoza.android.sdk.services.buffer.WifiScan;
import com.zennoza.android.sdk.services.resources.wifi.AccessPoint;
import com.zennoza.android.sdk.services.resources.wifi.WifiReading;
import com.zennoza.android.sdk.services.resources.wifi.WifiServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.focusserver.FocusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's background jobs after initialize, each from its real trigger: the alarms the schedulers set, and the
 * connectivity, Wi-Fi scan, boot and time-change broadcasts, with the stub server doing its part.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * One hour in milliseconds (3600 × 1000), used as the server clock offset.
     */
    private static final long HOUR = 3600_000L;
    /** Riverside Cafe (PL-1003) and City Central Library (PL-1001) in places.csv. */
    private static final String CAFE_AP = "02:1a:2b:30:03:01";
    /**
     * Appears only as the scan result the system holds without announcing it, so a reading that
     * reports it would show the reading ignored the stored scan.
     */
    private static final String LIBRARY_AP = "02:1a:2b:10:01:01";
    /**
     * Endpoint names under which the stub server records what it received; most assertions count
     * these lists.
     */
    private static final String PREDICT = "predictLocation_v2";
    private static final String DEVICE_INFO = "updateDeviceConfiguration_v0";

    /**
     * Built anew by initialize in each test, so no state carries over from an earlier test.
     */
    private FocusHarness host;
    /** How far the wall clock of device and server has moved on in this test. */
    private long elapsed;

    /** Initializes the SDK against a server whose clock is the given time ahead of the device's. */
    private void initialize(long serverClockOffset) {
        host = FocusHarness.create();
        // The server is reset and given its offset before host.initialize, so any request made
        // during initialization already sees that clock.
        server().reset();
        server().setClockOffset(serverClockOffset);
        host.initialize(null);
    }

    @Test
    public void schedulerAlarmsRunTrackingAndTheDeviceInfoUpdateInTurn() {
        initialize(0);
        host.setWifiScan(CAFE_AP);
        // Ten minutes before the device-info update is due: the tracking alarm runs a TRACKING prediction.
        runAlarmsAfter(Duration.ofMinutes(350));
        assertEquals(1, server().received(PREDICT).size());
        PredictLocationRequestSRO tracked = lastPrediction();
        assertEquals(ScanMode.TRACKING, tracked.getScanMode());
        // The prediction carries the BSSID set through setWifiScan, which shows the scan made it
        // into the request.
        assertEquals(CAFE_AP, tracked.getWifiReading().getAccessPointsList().get(0).getBssid());
        assertEquals(0, server().received(DEVICE_INFO).size());

        // 350 + 15 = 365 minutes passes the 360-minute period, so the device configuration is sent
        // exactly once.
        runAlarmsAfter(Duration.ofMinutes(15));
        assertEquals(1, server().received(DEVICE_INFO).size());

        // A cycle that ran only the device-info update still re-arms tracking.
        runAlarmsAfter(Duration.ofMinutes(15));
        // 365 + 15 = 380 minutes: a second prediction arrives only if tracking was re-armed.
        assertEquals(2, server().received(PREDICT).size());
    }

    @Test
    public void theSchedulersAreSeenRunningFromTheirAlarmUntilStopped() throws Exception {
        initialize(0);
        SchedulerManager schedulers = SchedulerManager.getInstance();
        // Right after initialize the scheduling service counts as running, and stopSchedulers must
        // turn that off.
        assertTrue(schedulers.isSchedulingServiceRunning(host.app, FocusSdkService.class));
        schedulers.stopSchedulers(host.app, FocusSdkService.class);
        assertFalse(schedulers.isSchedulingServiceRunning(host.app, FocusSdkService.class));
    }

    @Test
    public void requestsBufferedWhileServerDownAreSentOnConnectivityChange() throws Exception {
        initialize(0);
        host.setWifiScan(CAFE_AP);
        FocusHarness.stopServer();
        // The server is already down, so this registration cannot be delivered and has to go to
        // the buffer.
        FocusSdk.getInstance().registerUser("buffered-user", null);
        host.runServices(30000);
        // The tracking prediction made meanwhile is buffered with the predictions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        host.fireDueAlarms();
        host.runServices(60000);
        // Each request type has its own SyncContainer, keyed by the request's class name.
        assertEquals(1, buffered("RegisterUserRequest").size());
        assertEquals(1, buffered("BatchPredictLocationRequest").size());

        FocusHarness.startServer();
        // With the server back, the connectivity broadcast starts the sync that sends every
        // buffered request.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.runServices(30000);

        List<Object> users = server().received("registerUser_v0");
        assertEquals("buffered-user", ((RegisterUserRequest) users.get(users.size() - 1)).getUser().getClientUserIdentifier());
        PredictLocationRequestSRO synced = lastPrediction();
        // The buffered prediction reaches the server in SYNC mode, not TRACKING, but keeps its
        // original Wi-Fi reading.
        assertEquals(ScanMode.SYNC, synced.getScanMode());
        assertEquals(CAFE_AP, synced.getWifiReading().getAccessPointsList().get(0).getBssid());
        // Requests that were sent successfully are removed from their buffers.
        assertTrue(buffered("RegisterUserRequest").isEmpty());
        assertTrue(buffered("BatchPredictLocationRequest").isEmpty());
    }

    @Test
    public void syncKeepsAFailedRequestUntilItsThirdFailureAndNeedsANetwork() throws Exception {
        initialize(0);
        FocusHarness.stopServer();
        FocusSdk.getInstance().registerUser("retried-user", null);
        host.runServices(30000);

        // While offline the sync does not try to send, so the retry count stays 0.
        host.setOnline(false);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.runServices(30000);
        assertEquals(0, buffered("RegisterUserRequest").get(0).getRetryCount());

        host.setOnline(true);
        // Each online attempt against the stopped server fails and raises the retry count to 1,
        // then 2.
        for (int failures = 1; failures <= 2; failures++) {
            host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            host.runServices(30000);
            assertEquals(failures, buffered("RegisterUserRequest").get(0).getRetryCount());
        }
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.runServices(30000);
        // The third failure drops the request, so its buffer is empty.
        assertTrue(buffered("RegisterUserRequest").isEmpty());
    }

    @Test
    public void aRequestWhoseSendingFailsStaysBufferedForTheNextSync() throws Exception {
        initialize(0);
        // The app's plugin request, buffered; the plugin's own sending fails (SamplePluginApi).
        new SyncContainer().setApiRequestClass("SampleRequest").setBaseRequestBufferObjectList(new ArrayList<>(Collections.singletonList(
                new BaseRequestBufferObject("sample_v0", new SamplePluginApi.SampleRequest(), BaseResponse.class)))).save();
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.runServices(30000);
        // One failed send leaves the entry in place with its retry count at 1.
        assertEquals(1, buffered("SampleRequest").get(0).getRetryCount());
    }

    @Test
    public void scanResultsBroadcastIsStoredAndUsedByTheNextWifiReading() throws Exception {
        initialize(0);
        // With no stored scan left, the scan read back after the broadcast can only be the one
        // that broadcast produced.
        DataHelper.getInstance().removeAll(WifiScan.class);
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        AtomicReference<WifiReading> reading = new AtomicReference<>();
        // A 10000 ms timeout allows up to 40 polls of 250 ms each.
        Thread reader = new Thread(() -> reading.set(WifiServices.getWifiService(host.app).getReading(10000)));
        reader.start();
        // The reader has asked for a scan and waits for its results.
        for (int i = 0; i < 500 && reader.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }

        shadowOf(wifi).setScanResults(scanResults(CAFE_AP));
        host.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Idling the main looper delivers the broadcast, and its handling stores the scan.
        shadowOf(Looper.getMainLooper()).idle();
        WifiScan stored = DataHelper.getInstance().getAll(WifiScan.class, 0, 1).get(0);
        assertEquals(CAFE_AP, stored.getAccessPoints().get(0).getBssid());
        // Results the system holds later, without announcing them, are not what this reading reports.
        shadowOf(wifi).setScanResults(scanResults(LIBRARY_AP));

        // The 15 s bound is longer than the reader's 10 s timeout, so the join does not give up
        // before getReading returns.
        reader.join(15000);
        assertNotNull(reading.get());
        // The reading matches the stored CAFE_AP scan rather than the LIBRARY_AP results now held
        // by the system, so it came from the scan stored after the request and not from the
        // fallback.
        assertEquals(Collections.singletonList(CAFE_AP), bssids(reading.get().getAccessPointsList()));
    }

    @Test
    public void bootRestoresServerTimeAndSchedulers() {
        initialize(HOUR);
        // Initialization has already adopted the server's one-hour lead.
        assertSkew(HOUR);

        // A reboot: the process and its alarms are gone.
        AlarmManager alarmManager = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Cancelling every scheduled alarm stands for the alarms a reboot loses.
            alarmManager.cancel(alarm.operation);
        }
        // Resets ServerDate to the device clock (skew 0), while the server moves to two hours
        // ahead, so each skew shows where the time came from.
        ServerDate.getInstance(host.app).initServerDate(new Date());
        server().setClockOffset(2 * HOUR);

        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // One hour again, neither 0 nor 2 hours: the boot handling restored the server time saved
        // earlier and has not yet reached the server.
        assertSkew(HOUR);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm set at boot lists only the tracking scheduler in its schedulersList extra.
        assertEquals(Arrays.asList("com.zennoza.android.sdk.services.schedulers.PredictLocationScheduler"), Arrays.asList(
                shadowOf(alarm.operation).getSavedIntent().getStringArrayExtra("schedulersList")));

        // With the clock set by hand, the device configuration update then brings the server's time.
        host.runServices(30000);
        assertSkew(2 * HOUR);
    }

    @Test
    public void timeChangeUpdatesServerTime() {
        initialize(0);
        server().setClockOffset(HOUR);
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        host.runServices(30000);
        // A time change sends exactly one device configuration request.
        assertEquals(1, server().received(DEVICE_INFO).size());
        // The server's new one-hour lead comes back in that request's response.
        assertSkew(HOUR);
    }

    @Test
    public void timeChangeWithoutServerRebuildsServerTimeOrTakesTheAutomaticDeviceClock() {
        initialize(HOUR);

        // Offline with the clock set by hand: the stored server time plus the time elapsed since.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        host.setOnline(false);
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        host.runServices(30000);
        // With no server to ask, the stored server time is rebuilt by adding the elapsed time:
        // 3,600,000 + 600,000 = 4,200,000 ms ahead.
        assertSkew(HOUR + 10 * 60_000L);

        // Automatic time: the device clock is the server time, and no request is made.
        host.setOnline(true);
        // AUTO_TIME set to 1 marks the device clock as set automatically.
        Settings.Global.putInt(host.app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        host.runServices(30000);
        assertSkew(0);
        // The count covers the whole test, so neither time change produced a device configuration
        // request.
        assertEquals(0, server().received(DEVICE_INFO).size());
    }

    /** Lets the wall clock of device and server and the elapsed time move on, then fires the due alarms. */
    private void runAlarmsAfter(Duration duration) {
        // elapsed is the total time moved so far in this test (350, then 365, then 380 minutes in
        // the tracking test), and the server's offset is set to that total.
        elapsed += duration.toMillis();
        server().setClockOffset(elapsed);
        ServerDate serverDate = ServerDate.getInstance(host.app);
        // ServerDate moves forward only by this step, from its current value, so it stays level
        // with the server.
        serverDate.initServerDate(new Date(serverDate.getTime() + duration.toMillis()));
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        // A step that reaches no due alarm fails the test.
        assertTrue(host.fireDueAlarms() > 0);
        host.runServices(60000);
    }

    private static FocusServer server() {
        return FocusHarness.server();
    }

    private PredictLocationRequestSRO lastPrediction() {
        List<Object> batches = server().received(PREDICT);
        // Reads the first request in the newest batch the server received.
        return ((BatchPredictLocationRequest) batches.get(batches.size() - 1)).getPredictRequests().iterator().next();
    }

    private static List<BaseRequestBufferObject> buffered(String requestClass) throws Exception {
        SyncContainer container = DataHelper.getInstance().get(SyncContainer.class, requestClass);
        // A missing container counts as an empty buffer, so checks after a successful sync still
        // pass.
        return container == null ? Collections.<BaseRequestBufferObject>emptyList() : container.getBaseRequestBufferObjectList();
    }

    private void assertSkew(long expectedMillis) {
        // Positive when ServerDate is ahead of the device clock; 30_000 ms is the allowed
        // difference from the expected value.
        long skew = ServerDate.getInstance(host.app).getTime() - System.currentTimeMillis();
        assertTrue("server time is " + skew + " ms ahead, expected " + expectedMillis, Math.abs(skew - expectedMillis) < 30_000L);
    }

    private static List<ScanResult> scanResults(String bssid) {
        // A single fixed result (-50 dBm, 2412 MHz) whose BSSID is the only field the tests check.
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "ap";
        result.level = -50;
        result.frequency = 2412;
        return Collections.singletonList(result);
    }

    private static List<String> bssids(List<AccessPoint> accessPoints) {
        // Keeps the access points' order, so comparing with a one-element list also checks that
        // there is nothing else.
        List<String> bssids = new ArrayList<>();
        for (AccessPoint accessPoint : accessPoints) {
            bssids.add(accessPoint.getBssid());
        }
        return bssids;
    }
}
