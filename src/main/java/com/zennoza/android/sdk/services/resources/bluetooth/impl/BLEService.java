/*
 * Scans for nearby BLE beacon advertisements and returns them as a BLEReading, switching Bluetooth
 * on first when needed. A caller thread in getReading or getBleReading posts acquireBluetooth to
 * the main looper and waits on bluetoothLatch. The latch opens right away if Bluetooth is already
 * on, or from onReceive once STATE_ON arrives. startStopScan then scans for the budget minus 300
 * ms and hands the collected BleDevice set back to the waiting caller through bleReadingExchanger.
 * getBleReading also consults the stored BluetoothPermissionDetails and may post a notification
 * asking the user to allow Bluetooth; setBleScanParameters must be called first for that flow to
 * do anything.
 */
package com.zennoza.android.sdk.services.resources.bluetooth.impl;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.BluetoothUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.utils.DateTimeUtils;
import com.zennoza.android.sdk.common.internal.utils.PackageUtils;
import com.zennoza.android.sdk.common.internal.utils.StringUtils;
import com.zennoza.android.sdk.common.location.ScanMode;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.services.resources.bluetooth.BLEReading;
import com.zennoza.android.sdk.services.resources.bluetooth.IBLEService;
import com.zennoza.android.sdk.services.resources.bluetooth.config.BluetoothPermissionDetails;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@SuppressWarnings("deprecation")
public class BLEService extends BroadcastReceiver implements IBLEService {

    /**
     * Wait used for the exchange when the caller's timeout is zero or less: 4000 ms.
     */
    private static final long DEFAULT_SCAN_TIME_IN_MILLIS = 4 * 1000;

    /**
     * Hour windows set by setBleScanParameters; getBleReading replaces a zero with 8 here and 24
     * in the field below.
     */
    int onDemandBtTimeOutInHours;
    int rememberMeBtTimeOutInHours;
    /**
     * Static, so every instance shares the last reading and its time; getReading writes them only
     * after an exchange returns a non-null reading.
     */
    private static Date lastKnownReadingTime;
    private static BLEReading lastKnownReading;
    private final Context applicationContext;
    /**
     * LinkedHashSet with BleDevice equality on address only, so a device heard many times in one
     * scan is kept once, with the rssi and record of its first sighting, in the order first seen.
     */
    private final Set<BleDevice> scannedDevices = new LinkedHashSet<>();
    /**
     * Pairs the main-thread stop runnable, which offers the finished reading, with the caller
     * thread, which offers null and receives it; each side waits with its own timeout.
     */
    private final Exchanger<BLEReading> bleReadingExchanger = new Exchanger<>();
    /**
     * The same instance is passed to startLeScan and stopLeScan so the stop call ends this scan.
     */
    private final BluetoothAdapter.LeScanCallback bluetoothLeCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // Only a beacon-shaped advertisement, at least 30 bytes long, is read into a BleDevice.
            if (scannedDevices != null && scanRecord.length >= 30) {
                scannedDevices.add(new BleDevice(bluetoothDevice.getAddress(), bluetoothDevice.getName(), rssi, scanRecord));
            }
        }
    };

    private ScanMode scanMode;
    private boolean isBleRequired;
    /**
     * Created fresh with a count of 1 for each request; counted down by acquireBluetooth when
     * Bluetooth is already on, or by onReceive on STATE_ON.
     */
    private CountDownLatch bluetoothLatch;
    /**
     * Holds this so the anonymous Runnable in acquireBluetooth, where this means the Runnable, can
     * register the receiver.
     */
    private BLEService bleService;
    private String btRequestMessage;
    /**
     * Set by getReading(long); the no-argument getReading uses whatever value was stored last, 0
     * until one is set.
     */
    private long scanTimeoutInMillis;
    /**
     * When true, getReading leaves Bluetooth on after scanning even if it found it off.
     */
    private boolean shouldExplicitlyTurnOn;
    /**
     * Stamped just before requestBtPermission and saved as the last request time.
     */
    private Date permissionRequestedTime;
    /**
     * Service that the notification's action buttons start; while null, requestBtPermission posts
     * nothing.
     */
    private Class<? extends IntentService> centralService;

    public BLEService(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.bleService = this;
    }

    @Override
    public synchronized BLEReading getReading() {
        if (PackageUtils.isPermissionDenied(applicationContext, PackageUtils.Permissions.BLUETOOTH, PackageUtils.Permissions.BLUETOOTH_ADMIN) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PackageUtils.isLocationPermissionsAvailable(applicationContext)) || !BluetoothUtils.isBluetoothLeSupported(applicationContext)) {
            return null;
        }
        boolean isBluetoothOn = BluetoothUtils.isBluetoothOn(applicationContext);
        Handler handler = new Handler(Looper.getMainLooper());
        bluetoothLatch = new CountDownLatch(1);
        acquireBluetooth(handler, isBluetoothOn);
        try {
            // The result of await is not checked: the scan starts whether Bluetooth came on or the
            // wait timed out.
            bluetoothLatch.await(scanTimeoutInMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
        // Scans 300 ms less than the exchange wait, so the stop runnable offers its reading before
        // the caller gives up.
        startStopScan(scanTimeoutInMillis - 300);
        BLEReading exchangedReading = null;
        try {
            if (scanTimeoutInMillis > 0) {
                // A TimeoutException here is caught below and leaves the result null.
                exchangedReading = bleReadingExchanger.exchange(null, scanTimeoutInMillis, TimeUnit.MILLISECONDS);
            } else {
                exchangedReading = bleReadingExchanger.exchange(null, DEFAULT_SCAN_TIME_IN_MILLIS, TimeUnit.MILLISECONDS);
            }
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        try {
            // Removes a receiver left registered when STATE_ON never arrived; unregistering one
            // that is not registered throws and is caught.
            applicationContext.unregisterReceiver(this);
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        // Turns Bluetooth back off only if this call found it off and the caller did not ask to
        // keep it on.
        if (!isBluetoothOn && !shouldExplicitlyTurnOn) {
            if (BluetoothUtils.getBluetoothAdapter(applicationContext) != null) {
                BluetoothUtils.disableBluetooth(applicationContext);
            } else if (handler != null) {
                // With no adapter yet, the disable call is retried on the main looper after 1500
                // ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothUtils.disableBluetooth(applicationContext);
                    }
                }, 1500);
            }
        }
        // A scan that timed out or failed leaves the last known reading and its time as they were.
        if (exchangedReading != null) {
            setLastKnownReading(exchangedReading);
            setLastKnownReadingTime(ServerDate.getInstance(applicationContext).getDate());
        }
        return exchangedReading;
    }

    @Override
    public synchronized BLEReading getReading(long timeOutInMillis, boolean turnOnExplicitly) {
        shouldExplicitlyTurnOn = turnOnExplicitly;
        return getReading(timeOutInMillis);
    }

    @Override
    public synchronized BLEReading getReading(long timeOutInMillis) {
        scanTimeoutInMillis = timeOutInMillis;
        return getReading();
    }

    /**
     * Runs on the main looper. When Bluetooth is off, the receiver is registered and enabling is
     * requested, and onReceive opens the latch later. If anything throws, the latch stays closed
     * and the waiting thread times out.
     */
    private void acquireBluetooth(final Handler handler, final boolean isEnabled) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isEnabled) {
                        // The receiver is registered before enableBluetooth, so it cannot miss
                        // the STATE_ON broadcast.
                        applicationContext.registerReceiver(bleService, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                        BluetoothUtils.enableBluetooth(applicationContext);
                    } else {
                        bluetoothLatch.countDown();
                    }
                } catch (Throwable e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns at once: scanning runs in the background and stops on the main looper after the
     * delay. Without an adapter or the BLUETOOTH permission nothing is scheduled, so the caller's
     * exchange times out with null.
     */
    private void startStopScan(final long requestedScanTimeOutInMilliSeconds) {
        // Floors the scan at 200 ms, so a zero or negative budget still scans briefly. A caller
        // whose own timeout is zero or less waits DEFAULT_SCAN_TIME_IN_MILLIS for it.
        final long scanTimeOutInMilliSeconds = requestedScanTimeOutInMilliSeconds < 200 ? 200 : requestedScanTimeOutInMilliSeconds;

        final BluetoothAdapter adapter = BluetoothUtils.getBluetoothAdapter(applicationContext);
        if (adapter != null && applicationContext.checkCallingOrSelfPermission(PackageUtils.Permissions.BLUETOOTH.getName()) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Each scan reports only the devices it sees itself.
                scannedDevices.clear();
                adapter.startLeScan(bluetoothLeCallback);
                Handler handler = new Handler(Looper.getMainLooper());
                // Runs once the scan time has passed; for a requested 4700 ms that is 4700 ms
                // after startLeScan.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothAdapter badapter = adapter != null ? adapter : BluetoothUtils.getBluetoothAdapter(applicationContext);
                        if (badapter != null) {
                            try {
                                adapter.stopLeScan(bluetoothLeCallback);
                                // Offers the collected devices and waits 300 ms for the caller; if
                                // the caller has already timed out, the reading is dropped.
                                bleReadingExchanger.exchange(new BLEReading(scannedDevices), 300, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                if (BaseContextUtils.isDebuggable()) {
                                    e.printStackTrace();
                                }
                            } catch (TimeoutException e) {
                                if (BaseContextUtils.isDebuggable()) {
                                    e.printStackTrace();
                                }
                            } catch (Throwable e) {
                                if (BaseContextUtils.isDebuggable()) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, scanTimeOutInMilliSeconds);
            } catch (Throwable e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scan and exchange as in getReading, but Bluetooth is neither switched on nor off and the
     * last known reading is not updated.
     */
    private synchronized BLEReading performBluetoothScan(long scanTimeOutInMilliSeconds) {
        BLEReading tempBleReading = null;
        startStopScan(scanTimeOutInMilliSeconds - 300);

        try {
            if (scanTimeOutInMilliSeconds > 0) {
                tempBleReading = bleReadingExchanger.exchange(null, scanTimeOutInMilliSeconds, TimeUnit.MILLISECONDS);
            } else {
                tempBleReading = bleReadingExchanger.exchange(null, DEFAULT_SCAN_TIME_IN_MILLIS, TimeUnit.MILLISECONDS);
            }
        } catch (TimeoutException | InterruptedException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        return tempBleReading;
    }

    @Override
    public synchronized BLEReading getBleReading(long scanTimeOutInMilliSeconds) {
        long start = System.currentTimeMillis();

        if (PackageUtils.isPermissionDenied(applicationContext, PackageUtils.Permissions.BLUETOOTH, PackageUtils.Permissions.BLUETOOTH_ADMIN) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PackageUtils.isLocationPermissionsAvailable(applicationContext)) || !BluetoothUtils.isBluetoothLeSupported(applicationContext)) {
            return null;
        }
        boolean isBluetoothOn = BluetoothUtils.isBluetoothOn(applicationContext);
        if (isBluetoothOn) {
            // Bluetooth already on: scan with the remaining budget and skip the permission flow.
            return performBluetoothScan(scanTimeOutInMilliSeconds - (System.currentTimeMillis() - start));
        }
        // Bluetooth off and not required: return null without asking the user.
        if (!isBleRequired) {
            return null;
        }
        List<BluetoothPermissionDetails> blePermissionDataList = null;
        try {
            // Only the first returned record is used; a storage error leaves the list null, which
            // leads to a fresh prompt below.
            blePermissionDataList = DataHelper.getInstance().getAll(BluetoothPermissionDetails.class, 0, 1);
        } catch (CoreStorageUnknownClassException | CoreStorageReadException | CoreStorageInitializationException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        if (!CollectionUtils.isEmpty(blePermissionDataList) && blePermissionDataList.get(0) != null) {
            BluetoothPermissionDetails bluetoothPermissionDetails = blePermissionDataList.get(0);
            // 0 means not set; fall back to the default
            if (rememberMeBtTimeOutInHours == 0) {
                rememberMeBtTimeOutInHours = 24;
            }

            // The remembered answer applies until rememberMeBtTimeOutInHours have passed since the
            // last request. With the default 24 that is 86,400,000 ms. After that the else branch
            // handles it.
            if (bluetoothPermissionDetails.getPermissionRemembered() && (ServerDate.getInstance(applicationContext).getTime() - (bluetoothPermissionDetails.getLastTimePermissionRequested().getTime() + ((long) rememberMeBtTimeOutInHours) * 3600 * 1000) < 0)) {
                // A remembered refusal within the window means no scan and no prompt.
                if (!bluetoothPermissionDetails.getPermissionAccepted()) {
                    return null;
                } else {
                    // A remembered acceptance turns Bluetooth on the same way getReading does.
                    Handler handler = new Handler(Looper.getMainLooper());
                    bluetoothLatch = new CountDownLatch(1);
                    acquireBluetooth(handler, isBluetoothOn);
                    try {
                        // A budget of zero or less becomes 4000 ms for both the latch wait and the
                        // later scan.
                        scanTimeOutInMilliSeconds = scanTimeOutInMilliSeconds <= 0 ? DEFAULT_SCAN_TIME_IN_MILLIS : scanTimeOutInMilliSeconds;
                        long latchStart = System.currentTimeMillis();
                        bluetoothLatch.await(scanTimeOutInMilliSeconds, TimeUnit.MILLISECONDS);
                        // A wait that used the whole budget is taken to mean Bluetooth never came
                        // on: the receiver is removed and null returned, and Bluetooth is not
                        // switched back off.
                        if (System.currentTimeMillis() - latchStart >= scanTimeOutInMilliSeconds) {
                            try {
                                applicationContext.unregisterReceiver(bleService);
                            } catch (Throwable e) {
                                if (BaseContextUtils.isDebuggable()) {
                                    e.printStackTrace();
                                }
                            }
                            return null;
                        }
                    } catch (InterruptedException e) {
                        if (BaseContextUtils.isDebuggable()) {
                            e.printStackTrace();
                        }
                    }
                    // The remaining budget is what is left since the call started; for a 6000 ms
                    // budget with 1000 ms spent, 5000 ms remain and the scan runs for 4700 ms.
                    return performBluetoothScan(scanTimeOutInMilliSeconds - (System.currentTimeMillis() - start));
                }
            } else {
                // 0 means not set; fall back to the default
                if (onDemandBtTimeOutInHours == 0) {
                    onDemandBtTimeOutInHours = 8;
                }

                long currentTime = ServerDate.getInstance(applicationContext).getTime();
                // The user is asked again in ON_DEMAND mode once more than
                // onDemandBtTimeOutInHours have passed since the last request (28,800,000 ms with
                // the default 8), or in any mode once the next-day morning after the last request
                // is reached.
                if ((ScanMode.ON_DEMAND.equals(scanMode) && currentTime - bluetoothPermissionDetails.getLastTimePermissionRequested().getTime() > (long) onDemandBtTimeOutInHours * 3600 * 1000) || currentTime - DateTimeUtils.getNextDayMorning(bluetoothPermissionDetails.getLastTimePermissionRequested()).getTime() >= 0) {
                    permissionRequestedTime = ServerDate.getInstance(applicationContext).getDate();
                    requestBtPermission(applicationContext);
                    // Both branches return null; a scan only happens on a later call, after the
                    // user has answered.
                    return null;
                } else {
                    return null;
                }
            }
        } else {
            // No stored record: ask the user for the first time.
            permissionRequestedTime = ServerDate.getInstance(applicationContext).getDate();
            requestBtPermission(applicationContext);
            return null;
        }
    }

    @Override
    public IBLEService setBleScanParameters(ScanMode scanMode, String btRequestMessage, boolean isBleRequired, int onDemandBtTimeOutInHours, int rememberMeBtTimeOutInHours, Class<? extends IntentService> centralService) {
        this.scanMode = scanMode;
        this.btRequestMessage = btRequestMessage;
        this.isBleRequired = isBleRequired;
        this.onDemandBtTimeOutInHours = onDemandBtTimeOutInHours;
        this.rememberMeBtTimeOutInHours = rememberMeBtTimeOutInHours;
        this.centralService = centralService;
        return this;
    }

    /**
     * Posts a notification with three action buttons that each start centralService, then saves a
     * BluetoothPermissionDetails with the package name and request time, which later getBleReading
     * calls compare against the hour windows. Nothing is posted or saved when centralService or
     * the app name is null, and any failure is caught.
     */
    private void requestBtPermission(Context applicationContext) {
        if (centralService != null) {
            // Fallback for callers that did not stamp the time first.
            if (permissionRequestedTime == null) {
                permissionRequestedTime = ServerDate.getInstance(applicationContext).getDate();
            }

            String appName = BaseContextUtils.getAppName(applicationContext);
            if (appName != null) {
                try {
                    int defaultAppIcon = applicationContext.getApplicationInfo().icon;
                    // An app with no icon in its ApplicationInfo (0) gets the system default icon.
                    Notification.Builder nBuilder = new Notification.Builder(applicationContext).setContentTitle(appName).setSmallIcon(defaultAppIcon == 0 ? android.R.drawable.sym_def_app_icon : defaultAppIcon).setAutoCancel(true);
                    // A default message is stored back into btRequestMessage, so later requests
                    // reuse it.
                    btRequestMessage = btRequestMessage != null ? btRequestMessage : " would like to turn on your bluetooth to provide more accurate results";
                    Notification.BigTextStyle style = new Notification.BigTextStyle().bigText(btRequestMessage);
                    nBuilder.setStyle(style);
                    nBuilder.setContentText(btRequestMessage);
                    // The same id goes to notify and into the intent as "notifyId", so the
                    // handling service receives the id of the notification it came from.
                    int notifId = 1002232;
                    Intent intent = new Intent(applicationContext, centralService);
                    intent.putExtra("notifyId", notifId);
                    nBuilder.addAction(android.R.color.transparent, BluetoothResponseEvent.YES.toString(), getPendingAction(applicationContext, BluetoothResponseEvent.YES, intent));
                    nBuilder.addAction(android.R.color.transparent, "NOT NOW", getPendingAction(applicationContext, BluetoothResponseEvent.NOT_NOW, intent));
                    nBuilder.addAction(android.R.color.transparent, BluetoothResponseEvent.NEVER.toString(), getPendingAction(applicationContext, BluetoothResponseEvent.NEVER, intent));
                    Notification notification = nBuilder.build();
                    // Sets auto-cancel on the built notification as well as on the builder.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notifId, notification);
                    BluetoothPermissionDetails permissionDetails = new BluetoothPermissionDetails().setRequestingAppName(applicationContext.getPackageName()).setLastTimePermissionRequested(permissionRequestedTime);
                    DataHelper.getInstance().removeAndSave(BluetoothPermissionDetails.class, permissionDetails);
                } catch (Throwable e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Intents that differ only in extras compare equal for PendingIntent, so the ordinal is also
     * used as the request code to keep the three buttons distinct; FLAG_UPDATE_CURRENT refreshes
     * the extras of an existing one.
     */
    private PendingIntent getPendingAction(Context context, BluetoothResponseEvent bluetoothResponseEvent, Intent intentToPass) {
        intentToPass.putExtra("notification_action", bluetoothResponseEvent.ordinal());
        return PendingIntent.getService(context, bluetoothResponseEvent.ordinal(), intentToPass, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED) && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
            try {
                bluetoothLatch.countDown();
                applicationContext.unregisterReceiver(bleService);
            } catch (Throwable e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sent as an ordinal in the "notification_action" extra, so reordering the constants changes
     * the values the service receives.
     */
    public enum BluetoothResponseEvent {
        YES, NOT_NOW, NEVER
    }

    /**
     * One advertiser decoded from its scan record; equality and hash use deviceAddr only, which is
     * what keeps each address once in scannedDevices.
     */
    public class BleDevice {
        private final String uuid;
        private final short major;
        private final short minor;
        private final String deviceAddr;
        private final String deviceName;
        private final int rssi;
        private final int tx;
        /**
         * First byte of the scan record.
         */
        private final byte type;
        /**
         * Starts empty; addRssiInfo and setRssiList fill or replace it, and the constructor's rssi
         * is not added to it.
         */
        private List<Integer> rssiList;

        public BleDevice(String deviceAddr, String deviceName, int rssi, byte[] scanRecord) {
            this.deviceAddr = deviceAddr;

            this.deviceName = deviceName;
            this.rssi = rssi;
            this.type = scanRecord[0];

            this.rssiList = new ArrayList<>();
            byte[] uuidBytes = new byte[16];
            // Reads a beacon-style advertisement at least 30 bytes long, the only kind onLeScan
            // passes: bytes 9 to 24 become the 16-byte uuid, bytes 25 to 28 major and minor, byte
            // 29 tx.
            System.arraycopy(scanRecord, 9, uuidBytes, 0, 16);
            this.uuid = StringUtils.bytesToHexString(uuidBytes);
            ByteBuffer byteBuffer = ByteBuffer.allocate(4);
            // major and minor
            byteBuffer.put(scanRecord[25]);
            byteBuffer.put(scanRecord[26]);
            byteBuffer.put(scanRecord[27]);
            byteBuffer.put(scanRecord[28]);
            // ByteBuffer is big-endian by default, so bytes 25 and 26 of 0x00 and 0x01 give major
            // 1, and bytes 27 and 28 give minor the same way.
            this.major = byteBuffer.getShort(0);
            this.minor = byteBuffer.getShort(2);
            // Read as a signed byte, so 0xC5 gives -59.
            this.tx = scanRecord[29];
        }

        public int getTx() {
            return tx;
        }

        public int getRssi() {
            return rssi;
        }

        public byte getType() {
            return type;
        }

        public String getUuid() {
            return uuid;
        }

        public short getMajor() {
            return major;
        }

        public short getMinor() {
            return minor;
        }

        public String getDeviceAddr() {
            return deviceAddr;
        }

        public String getDeviceName() {
            return deviceName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BleDevice bleDevice = (BleDevice) o;

            return deviceAddr != null ? deviceAddr.equals(bleDevice.deviceAddr) : bleDevice.deviceAddr == null;

        }

        public List<Integer> getRssiList() {
            return rssiList;
        }

        public void setRssiList(List<Integer> rssiList) {
            this.rssiList = rssiList;
        }

        public void addRssiInfo(int rssi) {
            rssiList.add(rssi);
        }

        @Override
        public int hashCode() {
            return deviceAddr != null ? deviceAddr.hashCode() : 0;
        }
    }

    /**
     * Reads the static field, so the value may come from any instance's last successful
     * getReading.
     */
    public BLEReading getLastKnownReading() {
        return lastKnownReading;
    }

    /**
     * Writes the shared static field through an instance and returns this for chaining.
     */
    public BLEService setLastKnownReading(BLEReading lastKnownReading) {
        this.lastKnownReading = lastKnownReading;
        return this;
    }

    public Date getLastKnownReadingTime() {
        return lastKnownReadingTime;
    }

    /**
     * Writes the shared static time; getReading sets it from ServerDate together with the reading.
     */
    public BLEService setLastKnownReadingTime(Date lastKnownReadingTime) {
        this.lastKnownReadingTime = lastKnownReadingTime;
        return this;
    }
}
