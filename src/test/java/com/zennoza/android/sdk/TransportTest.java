/*
 * Sends requests through FocusCommunicationService and FocusServices to the stub server that
 * FocusHarness runs, then checks both the typed responses and what the stub recorded for each api
 * key. setUp rebuilds the harness, points storage at the new app, empties the buffered requests
 * (SyncContainer) and the stored UserConfiguration, and resets the stub, so no registration or
 * buffer carries over between tests. Tests that stop the server or take the host offline restore
 * it in a finally block, as later tests expect it up.
 */
package com.zennoza.android.sdk;

import com.zennoza.android.sdk.androidbase.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.androidbase.common.configuration.UserServiceLevel;
import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientRequest;
import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientResponse;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceRequest;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceResponse;
import com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0.UpdateDeviceConfigurationRequest;
import com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0.UpdateDeviceConfigurationResponse;
import com.zennoza.android.sdk.common.messaging.StatusCode;
import com.zennoza.android.sdk.communications.exceptions.ServerUnreachableException;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.services.buffer.BaseRequestBufferObject;
import com.zennoza.android.sdk.services.buffer.SyncContainer;
import com.zennoza.android.sdk.services.configurations.ClientConfiguration;
import com.zennoza.android.sdk.services.configurations.UserConfiguration;
import com.zennoza.android.sdk.services.impl.FocusCommunicationService;
import com.zennoza.android.sdk.services.impl.FocusServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Requests through FocusCommunicationService and FocusApi to the stub server, and buffering when it is down. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private FocusHarness host;
    /**
     * Taken once from getInstance and shared, so per-test state lives only in storage and the
     * stub, which setUp clears.
     */
    private final FocusCommunicationService communication = FocusCommunicationService.getInstance();

    @Before
    public void setUp() throws Exception {
        host = FocusHarness.create();
        DataHelper.initialize(host.app);
        DataHelper.getInstance().removeAll(SyncContainer.class);
        DataHelper.getInstance().removeAll(UserConfiguration.class);
        // Clears the stub's udcm codes, devices and recorded requests, so received lists start
        // empty and every device registers as new.
        FocusHarness.server().reset();
    }

    @Test
    public void registerServiceGetsUdcmCodeAndConfigurations() throws Exception {
        RegisterServiceResponse response = communication.executeRequest(host.app, "registerService_v0",
                new RegisterServiceRequest().setDeviceIdentifier("transport-device"), RegisterServiceResponse.class, true);

        // The stub builds the code as "UDCM-" plus the first 16 hex digits of a random UUID in
        // upper case; a new device has all its flags on, which gives ALL_SERVICES_ON, and the
        // client configuration it sends is always ENABLED.
        assertTrue(response.getUserConfiguration().getUdcmCode().startsWith("UDCM-"));
        assertEquals(UserServiceLevel.ALL_SERVICES_ON, response.getUserConfiguration().getUserServiceLevel());
        assertEquals(ClientServiceLevel.ENABLED, response.getClientConfiguration().getClientServiceLevel());
        RegisterServiceRequest sent = (RegisterServiceRequest) FocusHarness.server().received("registerService_v0").get(0);
        assertEquals("transport-device", sent.getDeviceIdentifier());
        // The test never set a track time, so a non-zero value shows the send path filled it in
        // before sending.
        assertNotEquals(0, sent.getTrackTime());
    }

    @Test
    public void storedUdcmCodeIdentifiesTheDeviceAndZeroCodesSucceed() throws Exception {
        assertTrue(FocusServices.getInstance().registerService(host.app, null).getStatusCode().isSuccessful());
        String udcmCode = UserConfiguration.getConfiguration(host.app).getUdcmCode();

        // The request carries no udcm code: the stub finds the device by the header alone.
        assertEquals(udcmCode, communication.executeRequest(host.app, "updateDeviceConfiguration_v0",
                new UpdateDeviceConfigurationRequest(), UpdateDeviceConfigurationResponse.class, false)
                .getUserConfiguration().getUdcmCode());
        // A code starting with "0" is a success: no place for the key comes back, not thrown.
        assertEquals("0.FALNF", communication.executeRequest(host.app, "getLocationByClient_v0",
                new GetLocationByClientRequest().setLocationKey("PL-9999"), GetLocationByClientResponse.class, false).getCode());
    }

    @Test
    public void unreachableServerBuffersTheRequest() throws Exception {
        // Until the finally, every request must fail with ServerUnreachableException and be
        // buffered instead.
        FocusHarness.stopServer();
        try {
            sendUnreachable("first", false);
            sendUnreachable("second", true);
            // Passing true for allowMultiple appended "second" after "first", so the buffer holds
            // both in sending order.
            assertEquals(Arrays.asList("registerService_v0 first", "registerService_v0 second"), buffered());
            // Without multiple requests allowed, the latest failed request replaces the buffered ones.
            sendUnreachable("third", false);
            assertEquals(Arrays.asList("registerService_v0 third"), buffered());

            // No server is running, so this code comes from the SDK itself; the health check
            // returns a status here rather than throwing.
            assertEquals("2.NF.SU", FocusServices.getInstance().performHealthCheck(host.app, null).getCode());
        } finally {
            FocusHarness.startServer();
        }
        // Second case: the server is up again but the host reports no network, and the request
        // must still end in ServerUnreachableException.
        host.setOnline(false);
        try {
            sendUnreachable("offline", false);
        } finally {
            host.setOnline(true);
        }
    }

    @Test
    public void theOverloadWithHeadersBuffersForPostProcessingAsAsked() throws Exception {
        FocusHarness.stopServer();
        try {
            // The same failure through the overload that takes headers; its two trailing flags are
            // read back below from the buffered object.
            communication.executeRequest(host.app, "registerService_v0", new RegisterServiceRequest(),
                    new HashMap<String, String>(), RegisterServiceResponse.class, true, true);
            fail("the server must be unreachable");
        } catch (ServerUnreachableException expected) {
        } finally {
            FocusHarness.startServer();
        }
        BaseRequestBufferObject buffered = DataHelper.getInstance().get(SyncContainer.class, "RegisterServiceRequest")
                .getBaseRequestBufferObjectList().get(0);
        assertTrue(buffered.getPostProcessOnFail());
        assertFalse(buffered.getPermanentlyPersisted());
    }

    @Test
    public void healthCheckSucceedsAgainstTheStub() {
        assertTrue(FocusServices.getInstance().performHealthCheck(host.app, null).isSuccessful());
        // Exactly one recorded health check: the call was sent once and not repeated.
        assertEquals(1, FocusHarness.server().received("healthCheck").size());
    }

    @Test
    public void rejectedClientKeyDisablesTheClientUntilRetryTime() throws Exception {
        // The stub answers 1.ICK.ECK only when the client key is null or empty, so the assertions
        // below rely on this harness sending none.
        host = FocusHarness.create(false);

        StatusCode status = FocusServices.getInstance().performHealthCheck(host.app, null);

        assertFalse(status.isSuccessful());
        assertEquals("1.ICK.ECK Illegal or expired client key sent in request", status.getCode() + " " + status.getMessage());
        // Written in full because this ClientServiceLevel, from the common package, is a different
        // enum from the androidbase one the responses carry.
        assertEquals(com.zennoza.android.sdk.common.configuration.ClientServiceLevel.DISABLED,
                ClientConfiguration.getConfiguration(host.app).getClientServiceLevel());
        // Until the retry time, registering answers from the stored denial without asking the server.
        assertEquals("1.ICK.ECK", FocusServices.getInstance().registerService(host.app, null).getStatusCode().getCode());
        // setUp emptied the recorded requests, so an empty list proves the register call above
        // never reached the stub.
        assertTrue(FocusHarness.server().received("registerService_v0").isEmpty());
    }

    /**
     * Sends one register request that must fail; any exception other than
     * ServerUnreachableException propagates and fails the test.
     */
    private void sendUnreachable(String deviceIdentifier, boolean allowMultiple) throws Exception {
        try {
            communication.executeRequest(host.app, "registerService_v0", new RegisterServiceRequest().setDeviceIdentifier(deviceIdentifier),
                    new HashMap<String, String>(), RegisterServiceResponse.class, true, false, false, allowMultiple);
            fail("the server must be unreachable");
        } catch (ServerUnreachableException expected) {
        }
    }

    /** The buffered register requests as "api key, device identifier". */
    private static List<String> buffered() throws Exception {
        List<String> requests = new ArrayList<>();
        for (BaseRequestBufferObject buffered : DataHelper.getInstance().get(SyncContainer.class, "RegisterServiceRequest")
                .getBaseRequestBufferObjectList()) {
            // Each buffered request is cast to RegisterServiceRequest, as these tests buffer only
            // register requests; the list keeps the buffer's order.
            requests.add(buffered.getApiKey() + " " + ((RegisterServiceRequest) buffered.getBaseRequest()).getDeviceIdentifier());
        }
        return requests;
    }
}
