/*
 * Drives GPSService and GSMService directly, without initialize. getReading(timeout) runs on
 * daemon reader threads while the test pumps the Robolectric main looper and feeds fixes or signal
 * through the LocationManager and TelephonyManager shadows. Each test lets a first reading time
 * out, makes data arrive after that, and then checks that the second reading gets its own value.
 * The helpers deliver a fix to every provider with a pending request and look for a live thread by
 * name.
 */
package com.zennoza.android.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.zennoza.android.sdk.services.resources.gps.GPSReading;
import com.zennoza.android.sdk.services.resources.gps.impl.GPSService;
import com.zennoza.android.sdk.services.resources.gsm.GSMReading;
import com.zennoza.android.sdk.services.resources.gsm.impl.GSMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GPS and GSM readings as the location scan takes them, each on a worker thread with a timeout: a reading that
 * timed out lets nothing that comes late reach the next reading, which gets its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingsTest {

    @Test
    public void aGpsFixAfterTheReadingTimedOutDoesNotHoldTheMainLooperOrReachTheNextReading() throws Exception {
        FocusHarness host = FocusHarness.create();
        GPSService gps = new GPSService(host.app);
        LocationManager lm = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Slot 0 holds the reading that times out and slot 1 the next reading; an array lets the
        // lambdas write to it.
        GPSReading[] read = new GPSReading[2];

        // No fix within 300 ms; the fix comes once the reading has returned, before its unregister has run.
        Thread first = reader(() -> read[0] = gps.getReading(300));
        // This loops until the reading registers a listener and has no upper bound. Idling the
        // main looper each round lets work posted there run while the reader waits.
        while (shadowOf(lm).getLocationUpdateListeners().isEmpty()) {
            main.idle();
            Thread.sleep(10);
        }
        first.join(5000);
        // A reading that timed out returns null.
        assertNull(read[0]);
        // The late fix, at 12.9345, goes to the listener of the reading that timed out.
        deliver(lm, 12.9345, 77.611);

        // The next reading, a second on, gets the fix the device has then.
        Thread next = reader(() -> {
            sleep(1000);
            read[1] = gps.getReading(5000);
        });
        boolean delivered = false;
        // Up to 1000 rounds of about 10 ms each, ending early when the reader finishes. The fix is
        // delivered once, and only after a listener is registered while the second reader is
        // alive, so it is meant for that reading.
        for (int i = 0; i < 1000 && next.isAlive(); i++) {
            main.idle();
            if (!delivered && next.isAlive() && !shadowOf(lm).getLocationUpdateListeners().isEmpty()) {
                deliver(lm, 12.97675, 77.5906);
                delivered = true;
            }
            Thread.sleep(10);
        }
        assertNotNull(read[1]);
        // The second reading must hold its own fix, 12.97675, and not the late 12.9345.
        assertEquals(12.97675, read[1].getLatitude(), 1e-9);
    }

    @Test
    public void aGsmReadingWithNoSignalInTimeStopsListeningAndALateSignalDoesNotReachTheNextReading() throws Exception {
        FocusHarness host = FocusHarness.create();
        GSMService gsm = new GSMService(host.app);
        TelephonyManager tm = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        host.setCell(42001, 310);
        // With no signal within 300 ms, the reading still carries the cell id set just before.
        assertEquals("no signal in time: the cell alone", 42001, gsm.getReading(300).getCid());
        // Waits up to 5000 ms for the "phoneStateSensor" thread to end. The result is asserted
        // only at the end, so the late-signal part still runs if it fails.
        boolean stopped = host.runUntil(() -> !threadNamed("phoneStateSensor"), 5000);

        // The signal comes late, as the telephony service calls back on a thread of its own.
        reader(() -> shadowOf(tm).setSignalStrength(new SignalStrength())).join(2000);
        host.setCell(42002, 311);
        // timedOut holds the listener registered now. The helper waits up to 300 rounds of 10 ms
        // for another listener to take its place, then sends the signal the next reading should
        // get.
        Object timedOut = shadowOf(tm).getListener();
        reader(() -> {
            for (int i = 0; i < 300 && shadowOf(tm).getListener() == timedOut; i++) {
                sleep(10);
            }
            shadowOf(tm).setSignalStrength(new SignalStrength());
        });
        GSMReading next = gsm.getReading(3000);
        assertEquals("the next reading is its own", 42002, next.getCid());
        assertEquals(99, next.getRssi());
        assertTrue("the reading that timed out stopped listening and ended its thread", stopped);
    }

    /**
     * Daemon threads do not keep the JVM alive if a reading never returns.
     */
    private static Thread reader(Runnable run) {
        Thread thread = new Thread(run, "reader");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** A fix from every provider a listener has asked for. */
    private static void deliver(LocationManager lm, double latitude, double longitude) {
        // One Location is reused. Its provider is reset before each simulateLocation, so every
        // requesting provider sees the fix as its own, with accuracy 20 and the current time.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        for (String provider : lm.getAllProviders()) {
            if (!shadowOf(lm).getLocationRequests(provider).isEmpty()) {
                fix.setProvider(provider);
                shadowOf(lm).simulateLocation(provider, fix);
            }
        }
    }

    /**
     * True only for a thread that has this name and is still alive.
     */
    private static boolean threadNamed(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (name.equals(thread.getName()) && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runnable lambdas cannot throw InterruptedException, so this restores the interrupt flag
     * instead.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
