package com.zennoza.android.sdk;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.zennoza.android.sdk.BluetoothTest.DAYS;
import static com.zennoza.android.sdk.BluetoothTest.MINUTES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * When the SDK asks again to turn Bluetooth on: after "NOT NOW" not the same day but the next; after "NEVER" not within
 * the client's remember-me time (7 days at the stub), but again once it has passed. Bluetooth stays off throughout.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothAskAgainTest {

    @Test
    public void notNowAsksAgainNextDayAndNeverOnlyAfterTheRememberMeTime() throws Exception {
        FocusHarness host = BluetoothTest.start();
        BluetoothTest.predict(host, 0);
        Notification asking = BluetoothTest.predictUntilAsked(host);

        // Action 1 is NOT NOW.
        BluetoothTest.tap(host, asking.actions[1]);
        BluetoothTest.assertAnswer(host, false, false);
        BluetoothTest.predict(host, 2 * MINUTES);
        assertTrue("not asked again the same day", BluetoothTest.notifications(host).isEmpty());

        // Two days on counts as the next day after NOT NOW, so the SDK asks again.
        BluetoothTest.predict(host, 2 * DAYS);
        assertEquals("asked again the next day", 1, BluetoothTest.notifications(host).size());
        asking = BluetoothTest.notifications(host).get(0);
        // Action 2 is NEVER.
        BluetoothTest.tap(host, asking.actions[2]);
        BluetoothTest.assertAnswer(host, false, true);
        // Two days after NEVER is still inside the 7-day remember-me time.
        BluetoothTest.predict(host, 2 * DAYS);
        assertTrue("not asked again within the remember-me time after NEVER", BluetoothTest.notifications(host).isEmpty());
        // Six more days makes eight since NEVER, past the 7 days, so the SDK asks again.
        BluetoothTest.predict(host, 6 * DAYS);
        assertEquals("asked again once the remember-me time has passed", 1, BluetoothTest.notifications(host).size());
        assertFalse(BluetoothTest.bluetooth(host).isEnabled());
    }
}
