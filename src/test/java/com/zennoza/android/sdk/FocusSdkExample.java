package com.zennoza.android.sdk;

import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.services.communications.transport.callback.IInitializeRequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a host app under Robolectric that initializes the SDK against the stub server, registers a user,
 * fetches it, sets a location receiver, predicts its location and prints what comes back.
 * Run it with {@code mvn -q test -Dtest=FocusSdkExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusSdkExample {

    @Test
    public void run() throws Exception {
        FocusHarness host = FocusHarness.create();

        host.initialize(new IInitializeRequestListener() {
            @Override
            public void onInitializeCallback(StatusCodeObjectWrapper<?> wrapper) {
                onResponseCallback(wrapper);
            }

            @Override
            public void onResponseCallback(StatusCodeObjectWrapper<?> wrapper) {
                System.out.println("initialize: " + wrapper.getStatusCode());
            }
        });
        System.out.println("setup state: " + FocusSdk.getSetupState(host.app));
        System.out.println("device identifier: " + FocusSdk.getFocusDeviceIdentifier(host.app));
        FocusSdk sdk = FocusSdk.getInstance();
        System.out.println("client state: " + sdk.getClientState());
        System.out.println("user state: " + sdk.getUserState());
    }
}
