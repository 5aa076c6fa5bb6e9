/*
 * Runs one FocusSdk.predictLocation through FocusHarness with readings the stub server has no
 * place for, then checks both ends: the single predictLocation_v2 batch the server recorded and
 * the FALocation the registered receiver was handed. The Receiver class and the received() lookup
 * come from PredictLocationTest.
 */
package com.zennoza.android.sdk;

import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.common.location.FALocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Readings that match no place of the stub: the server answers location key "0" and the app is told so. */
@RunWith(RobolectricTestRunner.class)
public class PredictLocationNoMatchTest {

    @Test
    public void readingsMatchingNoPlaceGiveTheNotFoundResult() throws Exception {
        FocusHarness host = FocusHarness.create();
        host.initialize(null);
        host.setWifiScan("02:1a:2b:99:99:01");
        host.setCell(99999, 1);
        host.setLocation(48.8566, 2.3522, 30);
        PredictLocationTest.Receiver app = new PredictLocationTest.Receiver();
        FocusSdk.getInstance().setLocationReceiver(host.app, app, true);

        FocusSdk.getInstance().predictLocation();
        // runUntil returns whether the condition held in time, so this fails if nothing was handed
        // to the app within 60000 ms.
        assertTrue(host.runUntil(() -> app.count() > 0, 60000));

        assertEquals(1, PredictLocationTest.received("predictLocation_v2").size());
        BatchPredictLocationRequest sent = (BatchPredictLocationRequest) PredictLocationTest.received("predictLocation_v2").get(0);
        // Cell id 99999 ties the recorded batch to the readings set above.
        assertEquals(99999, sent.getPredictRequests().iterator().next().getGsmReading().getCid());
        FALocation location = app.locations.get(0);
        // A not-found result still reaches the app as an FALocation, with code "0.FALNF" and no
        // name; only the unreachable-server case hands over null.
        assertEquals("0.FALNF", location.getCode());
        assertNull(location.getLocationName());
    }
}
