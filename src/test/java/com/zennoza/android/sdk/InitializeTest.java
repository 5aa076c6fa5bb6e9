/*
 * Checks a successful FocusSdk.initialize against the stub server, where the device was registered
 * beforehand with background tracking turned off. The Listener records the callbacks of one
 * initialize call. The test then reads the state getters, the registration the stub received, the
 * scheduled alarms, the plugin mapping and the context the SDK holds. It ends with a second
 * initialize that must answer at once. The helper talks to the stub directly through
 * HttpsTransportService before the SDK starts, so the server's state comes first and the SDK
 * learns it while registering.
 */
package com.zennoza.android.sdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceRequest;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceResponse;
import com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0.UpdateUserServiceLevelRequest;
import com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0.UpdateUserServiceLevelResponse;
import com.zennoza.android.sdk.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.common.configuration.UserServiceLevel;
import com.zennoza.android.sdk.common.internal.state.FocusSdkState;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.communications.transport.http.service.impl.HttpsTransportService;
import com.zennoza.android.sdk.plugin.SamplePluginApi;
import com.zennoza.android.sdk.services.communications.transport.callback.IInitializeRequestListener;
import com.zennoza.android.sdk.services.impl.FocusApiMapping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FocusSdk.initialize against the stub server, and the state getters answering from it. */
@RunWith(RobolectricTestRunner.class)
public class InitializeTest {

    /** Records the callbacks of one initialize call. */
    static final class Listener implements IInitializeRequestListener {
        /**
         * One entry per onResponseCallback, in the order they arrive.
         */
        final List<StatusCodeObjectWrapper<?>> responses = new ArrayList<>();
        /**
         * The last wrapper handed to onInitializeCallback, or null if that callback never ran.
         */
        StatusCodeObjectWrapper<?> alreadyInitialized;

        @Override
        public void onInitializeCallback(StatusCodeObjectWrapper<?> wrapper) {
            alreadyInitialized = wrapper;
        }

        @Override
        public void onResponseCallback(StatusCodeObjectWrapper<?> wrapper) {
            responses.add(wrapper);
        }

        /**
         * Fails unless exactly one response came, printing the whole list in the message, then
         * returns that response's code.
         */
        String onlyResponseCode() {
            assertEquals(responses.toString(), 1, responses.size());
            return responses.get(0).getStatusCode().getCode();
        }
    }

    @Test
    public void initializeReachesAllOkWithTheServersState() throws Exception {
        FocusHarness host = FocusHarness.create();
        // The reset comes before the direct registration, so the received list holds only the
        // requests made in this test.
        FocusHarness.server().reset();
        // The server already knows this device, with background tracking turned off.
        switchOffBackgroundTracking(FocusSdk.getFocusDeviceIdentifier(host.app));

        Listener listener = new Listener();
        host.initialize(listener);

        assertEquals("0", listener.onlyResponseCode());
        assertEquals(FocusSdkState.ALL_OK, FocusSdk.getSetupState(host.app));
        assertTrue(FocusSdk.isInitialized());
        FocusSdk sdk = FocusSdk.getInstance();
        assertEquals(ClientServiceLevel.ENABLED, sdk.getClientState());
        assertEquals(UserServiceLevel.BACKGROUND_TRACKING_OFF, sdk.getUserState());
        // Index 1 is the SDK's registration: index 0 is the one switchOffBackgroundTracking sent
        // directly, after the reset.
        RegisterServiceRequest sent = (RegisterServiceRequest) FocusHarness.server().received("registerService_v0").get(1);
        assertEquals(sent.getDeviceIdentifier(), sdk.getFocusDeviceIdentifier());
        // A successful initialize leaves at least one alarm scheduled.
        assertFalse(shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // The plugin API the app hands in is registered for its request.
        assertTrue(FocusApiMapping.getApi(SamplePluginApi.SampleRequest.class) instanceof SamplePluginApi);

        // A screen that asks for the state and then finishes is not kept: the SDK holds the application context.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing an Activity as the context must still give the state.
        assertEquals(FocusSdkState.ALL_OK, FocusSdk.getSetupState(screen));
        // applicationContext is private, so reflection reads it; assertSame shows the SDK holds
        // the host Application and not the Activity.
        Field held = FocusSdk.class.getDeclaredField("applicationContext");
        held.setAccessible(true);
        assertSame(host.app, held.get(sdk));

        // Once initialized, initialize answers at once and registers nothing.
        Listener again = new Listener();
        // The second call goes straight to FocusSdk.initialize, not the harness, so no services
        // run; the answer must come through onInitializeCallback.
        FocusSdk.initialize(host.app, again);
        assertEquals("0", again.alreadyInitialized.getStatusCode().getCode());
        // runServices consumed the earlier service intents, so an empty queue means this call
        // started no service.
        assertNull(shadowOf(host.app).peekNextStartedService());
    }

    /** Registers the device with the stub directly and turns its background tracking off. */
    private static void switchOffBackgroundTracking(String deviceIdentifier) throws Exception {
        // The same port the harness starts the stub on.
        String server = "https://localhost:" + FocusHarness.SERVER_PORT + "/sdk/api/";
        HttpsTransportService transport = new HttpsTransportService();
        Map<String, String> headers = new HashMap<>();
        headers.put("focusKey", FocusHarness.CLIENT_KEY);
        // Registering first gives the udcmCode that the update call needs in its headers.
        String udcmCode = transport.executeRequest(server + "registerService_v0",
                new RegisterServiceRequest().setDeviceIdentifier(deviceIdentifier), headers,
                RegisterServiceResponse.class).getUserConfiguration().getUdcmCode();
        // The update request carries both focusKey and the udcmCode.
        headers.put("udcmCode", udcmCode);
        transport.executeRequest(server + "updateUserServiceLevel_v0",
                new UpdateUserServiceLevelRequest().setBackgroundTrackingEnabled(false), headers,
                UpdateUserServiceLevelResponse.class);
    }
}
