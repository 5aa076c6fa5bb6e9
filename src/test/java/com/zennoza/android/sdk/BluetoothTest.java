package com.zennoza.android.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.zennoza.android.sdk.androidbase.common.bluetooth.BLEDevice;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.PredictLocationRequestSRO;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.services.communications.transport.callback.IInitializeRequestListener;
import com.zennoza.android.sdk.services.resources.bluetooth.config.BluetoothPermissionDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bluetooth off and the server asking for a BLE scan: predictLocation posts the notification asking to turn it on;
 * "YES" is stored and turns Bluetooth on, and the next prediction carries the beacons the scan saw (an ordinary device
 * nearby, whose short advertisement is no beacon's, left out); a later one carries what its own scan saw.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * Durations in milliseconds, the unit predict adds to the SDK's clock.
     */
    static final long MINUTES = 60 * 1000L;
    static final long DAYS = 24 * 60 * MINUTES;
    /**
     * Action titles in the order the SDK posts them; each index is also the request code that
     * action carries.
     */
    static final String[] ACTIONS = {"YES", "NOT NOW", "NEVER"};

    @Test
    public void notificationAsksAndYesTurnsBluetoothOnForTheBeaconScan() throws Exception {
        FocusHarness host = start();
        // The first prediction, at the current clock, only brings back the server's request for a
        // BLE scan; the notification comes with a later prediction.
        predict(host, 0);
        assertTrue("the server had not asked for a BLE scan yet", notifications(host).isEmpty());

        // Two minutes on, so the next prediction runs a fresh scan and posts the notification.
        Notification asking = predictUntilAsked(host);
        assertEquals("the client's request message", "Turn on Bluetooth to find the places around you more precisely.",
                shadowOf(asking).getContentText());
        assertEquals(3, asking.actions.length);
        for (int i = 0; i < ACTIONS.length; i++) {
            ShadowPendingIntent action = shadowOf(asking.actions[i].actionIntent);
            assertEquals(ACTIONS[i], asking.actions[i].title.toString());
            assertTrue(action.isServiceIntent());
            assertEquals(FocusSdkService.class.getName(), action.getSavedIntent().getComponent().getClassName());
            // The request code tells the service which answer was tapped, and tap() sends it as
            // the extra.
            assertEquals("the answer's number", i, action.getRequestCode());
        }
        // Asking records when the request was made; the response time stays empty until an action
        // is tapped.
        assertNotNull(answer(host).getLastTimePermissionRequested());
        assertNull(answer(host).getLastTimePermissionResponded());

        // Action 0 is "YES": accepted, not remembered.
        tap(host, asking.actions[0]);
        assertAnswer(host, true, false);
        assertTrue(bluetooth(host).isEnabled());

        // An advertisement in the iBeacon format; the UUID, major, minor and tx power asserted
        // below are the values it carries.
        byte[] iBeacon = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15,
                (byte) 0xf7, (byte) 0x82, 0x6d, (byte) 0xa6, 0x4f, (byte) 0xa2, 0x4e, (byte) 0x98,
                (byte) 0x80, 0x24, (byte) 0xbc, 0x5b, 0x71, (byte) 0xe0, (byte) 0x89, 0x3e,
                0x01, 0x02, 0x00, 0x07, (byte) 0xc5};
        host.addBeacon("D0:0D:BE:AC:00:01", -67, iBeacon);
        // A short advertisement with no beacon frame: the scan sees this device, but the request
        // must leave it out.
        host.addBeacon("D0:0D:0E:AD:00:02", -71, new byte[]{0x02, 0x01, 0x06, 0x03, 0x03, 0x0f, 0x18});
        // Two minutes on again, so the place is not reused and a scan with Bluetooth on goes out.
        predict(host, 2 * MINUTES);
        List<Object> sent = FocusHarness.server().received("predictLocation_v2");
        // Only the last request counts; the earlier ones came from predictions made while
        // Bluetooth was off.
        PredictLocationRequestSRO scan = ((BatchPredictLocationRequest) sent.get(sent.size() - 1)).getPredictRequests().iterator().next();
        assertEquals(1, scan.getBleReading().getBLEDevices().size());
        BLEDevice beacon = scan.getBleReading().getBLEDevices().iterator().next();
        assertEquals("D0:0D:BE:AC:00:01", beacon.getDeviceAddr());
        assertEquals(-67, beacon.getRssi());
        assertEquals("f7826da64fa24e988024bc5b71e0893e", beacon.getUuid());
        assertEquals(258, beacon.getMajor());
        assertEquals(7, beacon.getMinor());
        assertEquals(-59, beacon.getTx());

        // The beacon is further off now: the next scan reports it with its new signal.
        host.clearBeacons();
        // Same address with a weaker signal; a size of 1 shows the earlier reading is not carried
        // along with it.
        host.addBeacon("D0:0D:BE:AC:00:01", -88, iBeacon);
        predict(host, 2 * MINUTES);
        sent = FocusHarness.server().received("predictLocation_v2");
        scan = ((BatchPredictLocationRequest) sent.get(sent.size() - 1)).getPredictRequests().iterator().next();
        assertEquals(1, scan.getBleReading().getBLEDevices().size());
        assertEquals(-88, scan.getBleReading().getBLEDevices().iterator().next().getRssi());
    }

    /** The host app initialized with Bluetooth off, and a server that asks for a BLE scan next time. */
    static FocusHarness start() {
        FocusHarness host = FocusHarness.create();
        // With Bluetooth off, the server's scan request leads to the notification instead of a
        // scan.
        host.setBluetooth(false);
        host.setWifiScan("02:1a:2b:10:01:01", "02:1a:2b:10:01:02");
        host.initialize(new IInitializeRequestListener() {
            @Override
            public void onInitializeCallback(StatusCodeObjectWrapper<?> wrapper) {
            }

            @Override
            public void onResponseCallback(StatusCodeObjectWrapper<?> wrapper) {
            }
        });
        // Set after initialize, so only the prediction replies carry the scan request.
        FocusHarness.server().setNextBleScanNeeded(true);
        return host;
    }

    /** The app's predictLocation after the SDK's clock has moved on, run until its scan and answer are done. */
    static void predict(FocusHarness host, long later) throws Exception {
        ServerDate clock = ServerDate.getInstance(host.app);
        // Moves the SDK's server-synced clock, not the device clock; a later of 0 keeps the
        // current time.
        clock.initServerDate(new Date(clock.getTime() + later));
        FocusSdk.getInstance().predictLocation();
        // Up to 60 s of real time, stopping early once the main looper is idle and no service is
        // queued.
        host.runServices(60000);
    }

    /** A prediction two minutes on (past the reuse of the last place) that posts the notification. */
    static Notification predictUntilAsked(FocusHarness host) throws Exception {
        predict(host, 2 * MINUTES);
        List<Notification> posted = notifications(host);
        assertEquals("the notification asking to turn Bluetooth on", 1, posted.size());
        return posted.get(0);
    }

    static List<Notification> notifications(FocusHarness host) {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static BluetoothAdapter bluetooth(FocusHarness host) {
        return ((BluetoothManager) host.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Taps an action. The SDK fills one Intent for the three actions, each PendingIntent made with the answer's
     * number as request code and extra. Android copies the intent into the PendingIntent as it is made; Robolectric
     * keeps the Intent object, which ends with the last action's extra, so the tap sends the copy Android would have.
     */
    static void tap(FocusHarness host, Notification.Action action) {
        ShadowPendingIntent pending = shadowOf(action.actionIntent);
        // new Intent copies the saved intent, so this extra leaves the object the other actions
        // share unchanged.
        host.app.startService(new Intent(pending.getSavedIntent()).putExtra("notification_action", pending.getRequestCode()));
        host.runServices(10000);
    }

    static BluetoothPermissionDetails answer(FocusHarness host) throws Exception {
        // The answer is stored under the host package name.
        return DataHelper.getInstance().get(BluetoothPermissionDetails.class, host.app.getPackageName());
    }

    /** The answer stored as written, with the time of the answer, and the notification gone. */
    static void assertAnswer(FocusHarness host, boolean accepted, boolean remembered) throws Exception {
        BluetoothPermissionDetails answer = answer(host);
        assertEquals("accepted", accepted, answer.getPermissionAccepted());
        assertEquals("remembered", remembered, answer.getPermissionRemembered());
        assertNotNull(answer.getLastTimePermissionResponded());
        // Answering also removes the notification.
        assertTrue(notifications(host).isEmpty());
    }
}
