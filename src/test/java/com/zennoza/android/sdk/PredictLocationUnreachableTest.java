/*
 * Registers an auto-unregistering receiver and stops the stub server. It then runs one prediction
 * and checks the failure callback and the SyncContainer stored for the later sync. The server is
 * restarted in finally, so a failed assertion does not leave it down for later tests.
 */
package com.zennoza.android.sdk;

import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.base.api.predictLocation.v1.PredictLocationRequest;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.services.buffer.BaseRequestBufferObject;
import com.zennoza.android.sdk.services.buffer.SyncContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** With the server down the scan is buffered for the later sync and the app gets the failure message. */
@RunWith(RobolectricTestRunner.class)
public class PredictLocationUnreachableTest {

    @Test
    public void scanIsBufferedAndTheAppIsToldWhenTheServerIsDown() throws Exception {
        FocusHarness host = FocusHarness.create();
        host.initialize(null);
        // Only Wi-Fi readings are set here; the buffered request is checked through its access
        // points.
        host.setWifiScan(PredictLocationTest.MALL_APS);
        PredictLocationTest.Receiver app = new PredictLocationTest.Receiver();
        FocusSdk.getInstance().setLocationReceiver(host.app, app, true);
        FocusHarness.stopServer();
        try {
            FocusSdk.getInstance().predictLocation();
            assertTrue(host.runUntil(() -> app.count() > 0, 60000));
            // A server failure reaches the app as a null location together with a message.
            assertNull(app.locations.get(0));
            assertEquals("Server Unreachable, We have saved your request", app.messages.get(0));

            // The buffer is the SyncContainer stored under the simple name of
            // BatchPredictLocationRequest. It holds one entry with API key predictLocation_v2,
            // whose request is read as a v1 PredictLocationRequest.
            List<BaseRequestBufferObject> buffered = DataHelper.getInstance()
                    .get(SyncContainer.class, BatchPredictLocationRequest.class.getSimpleName()).getBaseRequestBufferObjectList();
            assertEquals(1, buffered.size());
            assertEquals("predictLocation_v2", buffered.get(0).getApiKey());
            PredictLocationRequest request = (PredictLocationRequest) buffered.get(0).getBaseRequest();
            // The first buffered access point is MALL_APS[0], so scan order is kept.
            assertEquals(PredictLocationTest.MALL_APS[0], request.getWifiReading().getAccessPointsList().get(0).getBssid());
        } finally {
            FocusHarness.startServer();
        }
    }
}
