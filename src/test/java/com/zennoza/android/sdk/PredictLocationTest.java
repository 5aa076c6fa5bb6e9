/*
 * Each test starts from setUp with a freshly initialized harness and the same mall readings. It
 * registers a Receiver and calls predictLocation with no event, a map or a string, then waits with
 * runUntil until the receiver fills or a request shows up in the stub server's record. Later calls
 * in a test are checked through the servedLocationDetailsByCache_v0, associateLocationParams_v0
 * and getLocationByClient_v0 records. Two tests install other packages to see who gets the
 * PREDICT_LOCATION broadcast, and one sends an UPDATE_PROCESSES broadcast and reads the process
 * table. MALL_APS, Receiver and received are package-visible for the sibling tests.
 */
package com.zennoza.android.sdk;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zennoza.android.sdk.base.api.associateLocationParams.v0.AssociateLocationParamsRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.PredictLocationRequestSRO;
import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientRequest;
import com.zennoza.android.sdk.base.api.servedLocationDetailsByCache.v0.ServedLocationDetailsByCacheRequest;
import com.zennoza.android.sdk.common.location.FALocation;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.services.consensus.FALocationObjectCache;
import com.zennoza.android.sdk.services.consensus.PredictLocationBroadcast;
import com.zennoza.android.sdk.services.consensus.ProcessData;
import com.zennoza.android.sdk.services.utils.ILocationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * FocusSdk.predictLocation as an app uses it, against the stub server. Every test gives the readings of PL-1002
 * (Lakeview Mall): the first prediction in this JVM scans and sends them as predictLocation_v2; a prediction
 * within the SDK's location-key window (about a minute) reuses that result and is served from the place cache.
 */
@RunWith(RobolectricTestRunner.class)
public class PredictLocationTest {

    /**
     * The three BSSIDs setUp scans; PredictLocationUnreachableTest also uses them and checks that
     * the first one is buffered first.
     */
    static final String[] MALL_APS = {"02:1a:2b:20:02:01", "02:1a:2b:20:02:02", "02:1a:2b:20:02:03"};

    /** The app's receiver: what it was handed, in order. */
    static final class Receiver implements ILocationReceiver {
        final List<FALocation> locations = new ArrayList<>();
        final List<String> messages = new ArrayList<>();

        @Override
        public void onLocationReceived(FALocation location, String message) {
            locations.add(location);
            messages.add(message);
        }

        /**
         * The value the tests poll through runUntil to see whether anything was handed over.
         */
        int count() {
            return locations.size();
        }
    }

    private FocusHarness host;
    private FocusSdk sdk;

    /**
     * The readings are the same for every test: MALL_APS, cell 42001 and a fix at 12.9345, 77.611
     * with accuracy 25. sdk holds the FocusSdk singleton returned after initialize.
     */
    @Before
    public void setUp() throws Exception {
        host = FocusHarness.create();
        host.initialize(null);
        sdk = FocusSdk.getInstance();
        host.setWifiScan(MALL_APS);
        host.setCell(42001, 310);
        host.setLocation(12.9345, 77.611, 25);
    }

    /**
     * Returns the requests the stub server recorded under an API key, in arrival order. Tests take
     * the size before a call and compare it afterwards, so earlier entries are not counted.
     */
    static List<Object> received(String apiKey) {
        return FocusHarness.server().received(apiKey);
    }

    @Test
    public void appReceivesThePlaceItsReadingsMatch() throws Exception {
        Receiver app = new Receiver();
        sdk.setLocationReceiver(host.app, app, true);
        sdk.predictLocation();
        // The first prediction scans, so it gets 60000 ms; the repeats later in each test get
        // 30000.
        assertTrue(host.runUntil(() -> app.count() > 0, 60000));
        assertEquals("Lakeview Mall", app.locations.get(0).getLocationName());
        assertEquals("PL-1002", app.locations.get(0).getLocationKey());

        // The scan sent the Wi-Fi, GSM and GPS readings the device had.
        PredictLocationRequestSRO scan = ((BatchPredictLocationRequest) received("predictLocation_v2").get(0))
                .getPredictRequests().iterator().next();
        assertEquals(MALL_APS.length, scan.getWifiReading().getAccessPointsList().size());
        assertEquals(42001, scan.getGsmReading().getCid());
        assertEquals(12.9345, scan.getGpsReading().getLatitude(), 1e-9);

        // autoUnRegister: the receiver removed itself, so the next (cached) place is not handed to it.
        int served = received("servedLocationDetailsByCache_v0").size();
        sdk.predictLocation();
        // This waits on the cache record, not the receiver, because the receiver is expected to
        // stay silent. runServices then leaves time for any late delivery before the count is
        // checked to still be 1.
        assertTrue(host.runUntil(() -> received("servedLocationDetailsByCache_v0").size() > served, 30000));
        host.runServices(5000);
        assertEquals(1, app.count());
    }

    @Test
    public void eventDataReachesTheServerTrimmedAndARepeatIsServedFromTheCache() throws Exception {
        Receiver replaced = new Receiver();
        Receiver app = new Receiver();
        sdk.setLocationReceiver(host.app, replaced, false);
        // The second call replaces the first receiver. Passing false keeps app registered across
        // all three predictions in this test.
        sdk.setLocationReceiver(host.app, app, false);

        // A map is cut to its first five entries.
        Map<String, String> event = new LinkedHashMap<>();
        // Seven entries, k1/v1 to k7/v7. LinkedHashMap keeps insertion order, so the first five
        // are k1 to k5.
        for (int i = 1; i <= 7; i++) {
            event.put("k" + i, "v" + i);
        }
        sdk.predictLocation(event);
        // The expected map is a copy with k6 and k7 removed; Map.equals compares entries, not
        // order.
        Map<String, String> firstFive = new LinkedHashMap<>(event);
        firstFive.remove("k6");
        firstFive.remove("k7");
        assertTrue(host.runUntil(() -> paramsSent(firstFive), 60000));
        assertEquals("Lakeview Mall", app.locations.get(0).getLocationName());

        // A string event is cut to 31 characters; the repeat is served from the cache and reported as such.
        int served = received("servedLocationDetailsByCache_v0").size();
        // A 38-character string whose first 31 characters are "checkout-completed-at-counter-1".
        // It is expected to arrive under the key "event".
        sdk.predictLocation("checkout-completed-at-counter-12-of-40");
        Map<String, String> cut = new LinkedHashMap<>();
        cut.put("event", "checkout-completed-at-counter-1");
        assertTrue(host.runUntil(() -> paramsSent(cut), 30000));
        assertEquals(2, app.count());
        assertEquals("Lakeview Mall", app.locations.get(1).getLocationName());
        List<Object> servedRequests = received("servedLocationDetailsByCache_v0");
        assertTrue(servedRequests.size() > served);
        // get(served) is the first request recorded after this call, because served was the
        // record's size before it.
        assertEquals("PL-1002", ((ServedLocationDetailsByCacheRequest) servedRequests.get(served)).getLocationKey());

        // After removeLocationReceiver nothing more is handed to the app; the replaced receiver never got any.
        sdk.removeLocationReceiver();
        int servedBefore = received("servedLocationDetailsByCache_v0").size();
        sdk.predictLocation();
        assertTrue(host.runUntil(() -> received("servedLocationDetailsByCache_v0").size() > servedBefore, 30000));
        host.runServices(5000);
        assertEquals(2, app.count());
        // Zero for the replaced receiver shows that the second setLocationReceiver replaced it and
        // did not add a second receiver.
        assertEquals(0, replaced.count());
    }

    @Test
    public void aPlaceNoLongerCachedIsFetchedWithGetLocationByClient() throws Exception {
        Receiver app = new Receiver();
        sdk.setLocationReceiver(host.app, app, false);
        sdk.predictLocation();
        assertTrue(host.runUntil(() -> app.count() > 0, 60000));
        // Lets the first prediction finish caching the place before the cache is emptied.
        host.runServices(5000);

        // The cached place expires (the client's cache duration is an hour): the repeat asks the server for it.
        DataHelper.getInstance().removeAll(FALocationObjectCache.class);
        int fetched = received("getLocationByClient_v0").size();
        sdk.predictLocation();
        assertTrue(host.runUntil(() -> app.count() > 1, 30000));
        assertEquals("Lakeview Mall", app.locations.get(1).getLocationName());
        List<Object> fetches = received("getLocationByClient_v0");
        // Exactly one more fetch, and it is for PL-1002.
        assertEquals(fetched + 1, fetches.size());
        assertEquals("PL-1002", ((GetLocationByClientRequest) fetches.get(fetched)).getLocationKey());
        // The fetched place is cached again under its key.
        assertTrue(DataHelper.getInstance().get(FALocationObjectCache.class, "PL-1002") != null);
    }

    @Test
    public void theLocationResultReachesOnlyAppsThatMayReadTheLocation() throws Exception {
        // The tracker is installed with coarse location granted and the game with no permission;
        // each list fills as its receiver is called.
        List<Intent> otherSdkApp = installApp("com.example.tracker", true);
        List<Intent> anyApp = installApp("com.example.game", false);
        Receiver app = new Receiver();
        sdk.setLocationReceiver(host.app, app, true);
        sdk.predictLocation();
        assertTrue(host.runUntil(() -> app.count() > 0, 60000));
        assertEquals("PL-1002", locationKey(otherSdkApp));
        // Null means none of the game's broadcasts carried a location key, including the case
        // where it got no broadcast at all.
        assertNull(locationKey(anyApp));
    }

    @Test
    public void aBroadcastWithAScanModeThisBuildDoesNotKnowIsTakenAsTracking() throws Exception {
        // Another app, with another SDK version, announces itself.
        host.app.sendBroadcast(new PredictLocationBroadcast(host.app).setAction("com.zennoza.intent.action.UPDATE_PROCESSES")
                .setLastUsed(new Date()).buildIntent().putExtra("senderPackage", "com.example.other")
                .putExtra("scanMode_Str", "GEOFENCE"));
        // Idling the main looper lets the SDK's registered receiver handle the broadcast before
        // the table is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DataHelper.getInstance().get(ProcessData.class, "com.example.other"));
    }

    /** Another installed app, granted a location permission or not; what its receiver of the SDK's action gets. */
    private List<Intent> installApp(String packageName, boolean locationPermission) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The two arrays line up by index: flag i marks permission i as granted. Without the
        // permission the package requests nothing.
        if (locationPermission) {
            info.requestedPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
            info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        shadowOf(host.app.getPackageManager()).installPackage(info);
        List<Intent> received = new ArrayList<>();
        // Registering through the installed package's context makes the receiver belong to that
        // app. RECEIVER_EXPORTED lets it get broadcasts from other apps.
        host.app.createPackageContext(packageName, 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.zennoza.intent.action.PREDICT_LOCATION"), Context.RECEIVER_EXPORTED);
        // The returned list is live and keeps filling after this method returns.
        return received;
    }

    /**
     * Returns the LOCATION_KEY extra of the first broadcast that has one, or null if none does or
     * the list is empty.
     */
    private static String locationKey(List<Intent> broadcasts) {
        for (Intent intent : broadcasts) {
            if (intent.getStringExtra("com.zennoza.intent.extra.LOCATION_KEY") != null) {
                return intent.getStringExtra("com.zennoza.intent.extra.LOCATION_KEY");
            }
        }
        return null;
    }

    /**
     * True as soon as any recorded associateLocationParams_v0 request is for PL-1002 and carries
     * exactly the expected map; an extra or missing entry does not match.
     */
    private static boolean paramsSent(Map<String, String> eventParams) {
        for (Object request : received("associateLocationParams_v0")) {
            AssociateLocationParamsRequest params = (AssociateLocationParamsRequest) request;
            if ("PL-1002".equals(params.getLocationKey()) && eventParams.equals(params.getEventParams())) {
                return true;
            }
        }
        return false;
    }
}
