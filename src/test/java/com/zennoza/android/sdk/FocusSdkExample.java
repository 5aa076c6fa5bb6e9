package com.zennoza.android.sdk;

import com.zennoza.android.sdk.common.location.FALocation;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.common.user.UserForm;
import com.zennoza.android.sdk.services.communications.transport.callback.IInitializeRequestListener;
import com.zennoza.android.sdk.services.utils.ILocationReceiver;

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
                // An already-initialized answer is printed the same way as a fresh one.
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

        sdk.registerUser(new UserForm("user-42").setFirstName("Ann").setEmail("ann@example.com"),
                wrapper -> System.out.println("register user: " + wrapper.getStatusCode()));
        // Each call only queues service work; runServices drives it to the end before the next
        // call relies on the registered user.
        host.runServices(30000);
        sdk.fetchUserDetails(wrapper -> System.out.println("fetched user: " + wrapper.getWrappedObject()));
        host.runServices(30000);

        // An array so the anonymous receiver can set it; runUntil polls it.
        final boolean[] answered = {false};
        sdk.setLocationReceiver(host.app, new ILocationReceiver() {
            @Override
            public void onLocationReceived(FALocation location, String message) {
                answered[0] = true;
                System.out.println("place: " + (location != null
                        ? location.getLocationName() + " (" + location.getLocationKey() + ")" : message));
            }
        }, true);
        // The device's readings: the stub's places.csv knows these access points and this cell.
        host.setWifiScan("02:1a:2b:10:01:01", "02:1a:2b:10:01:02");
        host.setCell(41001, 7);
        host.setLocation(12.97675, 77.5906, 20);
        sdk.predictLocation();
        // Returns when the receiver answers or after 60 s; no answer is not treated as a failure
        // here.
        host.runUntil(() -> answered[0], 60000);
    }
}
