/*
 * Drives FocusSdk.initialize through three stages in one test, each depending on the one before:
 * no client key, then a client key with the stub server stopped, then the same host once the
 * server runs again. Each stage checks the single response code the listener got, the setup state,
 * and whether the SDK counts as initialized. The stub server is held in a static field of the
 * harness, so stopping it reaches past this test, and a finally block starts it again.
 */
package com.zennoza.android.sdk;

import com.zennoza.android.sdk.common.internal.state.FocusSdkState;
import com.zennoza.android.sdk.services.exceptions.FocusSdkInitializationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** FocusSdk.initialize failing, and initializing once the cause is gone (one JVM: the steps run in order). */
@RunWith(RobolectricTestRunner.class)
public class InitializeFailureTest {

    @Test
    public void initializeFailsWithoutClientKeyOrServerAndRecovers() throws Exception {
        FocusHarness host = FocusHarness.create(false);
        FocusHarness.server().reset();
        InitializeTest.Listener listener = new InitializeTest.Listener();
        host.initialize(listener);

        // "1.SIF" is the code for the missing key, and the message naming focusKey ties it to the
        // meta-data entry that create(false) leaves out.
        assertEquals("1.SIF", listener.onlyResponseCode());
        assertTrue(listener.responses.get(0).getStatusCode().getMessage().contains("focusKey"));
        assertEquals(FocusSdkState.INVALID_CONFIGURATION, FocusSdk.getSetupState(host.app));
        assertFalse(FocusSdk.isInitialized());
        try {
            FocusSdk.getInstance();
            fail("getInstance must refuse before initialization");
        } catch (FocusSdkInitializationException expected) {
        }
        // The stub was reset just before and saw no registration, so the missing key is caught
        // before any request is sent.
        assertTrue(FocusHarness.server().received("registerService_v0").isEmpty());

        // With the key but no server: the registration fails and the state is left to start up again.
        host = FocusHarness.create(true);
        // The server is stopped only after create, because create calls startServer, which would
        // start it again.
        FocusHarness.stopServer();
        try {
            listener = new InitializeTest.Listener();
            host.initialize(listener);
            assertEquals("2.NF.SU", listener.onlyResponseCode());
            assertEquals(FocusSdkState.STARTING_UP, FocusSdk.getSetupState(host.app));
            assertFalse(FocusSdk.isInitialized());
        } finally {
            // Restarting in finally keeps a failed assertion from leaving the static server null
            // for the last stage or for later tests in this JVM.
            FocusHarness.startServer();
        }

        // The same host initializing again after STARTING_UP reaches ALL_OK, so that state can be
        // retried.
        listener = new InitializeTest.Listener();
        host.initialize(listener);
        assertEquals("0", listener.onlyResponseCode());
        assertEquals(FocusSdkState.ALL_OK, FocusSdk.getSetupState(host.app));
    }
}
