/*
 * Two tests of the single-prediction path in FocusServices. The first starts an ON_DEMAND
 * prediction and waits for the stub server to record predictLocation_v0. It then checks the
 * readings sent, registers an app receiver and calls FocusSdk.predictLocation, expecting the
 * stored place's details to come from getLocationByClient_v0 with no predictLocation_v2 batch. The
 * second passes a hand-built response straight to PredictLocationApi.postExecute and checks the
 * status it returns.
 */
package com.zennoza.android.sdk;

import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientRequest;
import com.zennoza.android.sdk.base.api.predictLocation.v0.PredictLocationRequest;
import com.zennoza.android.sdk.base.api.predictLocation.v0.PredictLocationResponse;
import com.zennoza.android.sdk.base.model.ScanMode;
import com.zennoza.android.sdk.common.internal.wrappers.FALocationKeyInternalWrapper;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.services.impl.FocusLocationManagementService;
import com.zennoza.android.sdk.services.impl.FocusServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The single prediction FocusServices offers: it scans and sends predictLocation_v0, and the place it stores is
 * what the next FocusSdk.predictLocation hands to the app, without a new scan.
 */
@RunWith(RobolectricTestRunner.class)
public class PredictLocationSingleTest {

    @Test
    public void aSinglePredictionIsSentAndItsPlaceReachesTheApp() throws Exception {
        FocusHarness host = FocusHarness.create();
        host.initialize(null);
        host.setWifiScan("02:1a:2b:10:01:01", "02:1a:2b:10:01:02");
        host.setCell(41001, 560);
        host.setLocation(12.97675, 77.5906, 20);

        // A successful status here means the prediction was started; the readings reach the server
        // later, so the next step waits for the recorded request.
        assertTrue(FocusServices.getInstance().predictLocation(host.app, ScanMode.ON_DEMAND, FocusSdkService.class)
                .getStatusCode().isSuccessful());
        assertTrue(host.runUntil(() -> !PredictLocationTest.received("predictLocation_v0").isEmpty(), 60000));
        // Runs the harness's services for up to 5000 ms more, so the server's answer can be
        // handled and stored before the app's prediction below.
        host.runServices(5000);
        PredictLocationRequest sent = (PredictLocationRequest) PredictLocationTest.received("predictLocation_v0").get(0);
        // Two access points were set, and both must be sent; the cell id and the latitude, within
        // 1e-9, must match the values set above.
        assertEquals(2, sent.getWifiReading().getAccessPointsList().size());
        assertEquals(41001, sent.getGsmReading().getCid());
        assertEquals(12.97675, sent.getGpsReading().getLatitude(), 1e-9);

        PredictLocationTest.Receiver app = new PredictLocationTest.Receiver();
        FocusSdk.getInstance().setLocationReceiver(host.app, app, true);
        FocusSdk.getInstance().predictLocation();
        // Later predictions use a 30000 ms limit instead of 60000, because no new scan is expected
        // here.
        assertTrue(host.runUntil(() -> app.count() > 0, 30000));
        assertEquals("City Central Library", app.locations.get(0).getLocationName());
        assertEquals("PL-1001", ((GetLocationByClientRequest) PredictLocationTest.received("getLocationByClient_v0")
                .get(0)).getLocationKey());
        // An empty predictLocation_v2 record shows that the app's prediction reused the stored
        // result and did not start a batch scan.
        assertTrue(PredictLocationTest.received("predictLocation_v2").isEmpty());
    }

    @Test
    public void aLocatedResultWithoutANextTrackTimeIsASuccess() throws Exception {
        FocusHarness host = FocusHarness.create();
        host.initialize(null);
        // Code "0" with a location key and a read time, and no next track time set, is the case
        // the test name calls a success.
        PredictLocationResponse located = new PredictLocationResponse().setLocationKey("PL-1001").setReadTime(new Date());
        located.setCode("0");
        StatusCodeObjectWrapper<FALocationKeyInternalWrapper> status = new FocusLocationManagementService.PredictLocationApi()
                .setScanMode(ScanMode.ON_DEMAND).postExecute(host.app, located, FocusSdkService.class);
        assertTrue(status.getStatusCode().isSuccessful());
        // The status wraps the location key taken from the response.
        assertEquals("PL-1001", status.getWrappedObject().getLocationKey());
    }
}
