/*
 * Runs each user job through FocusSdk the way an app does, with a listener, and checks what the
 * listener got, what the SDK stored and what the stub server then answers. Listeners are called
 * later, so each test waits through host.runUntil or host.runServices, bounded by WAIT_MS;
 * assertSucceeds waits for a Result to be filled and requires code "0", and fetch reads the user
 * back from the stub. initialize resets the stub and drops any stored RegisteredUser before
 * host.initialize, so every test begins with a new device and no user on either side.
 */
package com.zennoza.android.sdk;

import android.os.Looper;

import com.zennoza.android.sdk.base.api.registerUser.v0.RegisterUserRequest;
import com.zennoza.android.sdk.common.configuration.UserServiceLevel;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.common.user.Gender;
import com.zennoza.android.sdk.common.user.UserForm;
import com.zennoza.android.sdk.common.user.UserInfo;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.services.configurations.RegisteredUser;
import com.zennoza.android.sdk.services.configurations.UserConfiguration;
import com.zennoza.android.sdk.services.consensus.ProcessData;
import com.zennoza.android.sdk.services.impl.FocusCommonsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import stub.focusserver.FocusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The user jobs after initialize, through FocusSdk as an app calls them, against the stub server: what each
 * listener receives, what the SDK stores (RegisteredUser, UserConfiguration) and what the server then knows.
 */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    /**
     * Upper bound, in ms, for every wait; a listener still uncalled by then fails the waiting
     * assertion instead of hanging the run.
     */
    private static final long WAIT_MS = 30000;

    private FocusHarness host;
    private FocusServer server;
    private FocusSdk sdk;

    /** What one listener was last called with, on which thread, and how often; wrapper stays null until called. */
    private static final class Result {
        StatusCodeObjectWrapper<?> wrapper;
        boolean onMainThread;
        int calls;

        void set(StatusCodeObjectWrapper<?> wrapper) {
            this.wrapper = wrapper;
            // Counts every call, so a test can prove a listener heard exactly one result even
            // though only the last wrapper is kept.
            this.calls++;
            // Taken on each call, so it tells the thread of the last call only.
            this.onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Before
    public void initialize() throws Exception {
        host = FocusHarness.create();
        server = FocusHarness.server();
        // Reset before host.initialize, so the registration initialize makes gets a new udcm code
        // and a device with every flag on.
        server.reset();
        // The SDK's storage is a process-wide singleton that outlives Robolectric's app of the previous test, so
        // its registered user is dropped here: each test starts as a fresh install, as the reset server does.
        if (DataHelper.isInitialized()) {
            DataHelper.getInstance().removeAll(RegisteredUser.class);
        }
        // Runs after the stored user is dropped, so initialize finds no registered user to carry
        // over.
        host.initialize(null);
        sdk = FocusSdk.getInstance();
    }

    @Test
    public void registerUserWithAFormIsTheUserFetchReturns() throws Exception {
        // The birthday is a fixed instant so the Date sent and the one fetched back compare equal.
        UserForm form = new UserForm("user-1").setFirstName("Ann").setMiddleName("M").setLastName("Lee")
                .setDisplayName("Ann Lee").setEmail("ann@example.com").setMobile("+100")
                .setGender(Gender.FEMALE).setBirthday(new Date(345600000000L))
                .setMetaData(Collections.singletonMap("tier", "gold"));
        Result registered = new Result();
        sdk.registerUser(form, registered::set);
        assertSucceeds(registered);
        assertTrue("listener called on the main thread", registered.onMainThread);
        // The stored RegisteredUser must equal one built from the same form, so every field of the
        // form is kept as sent.
        assertEquals(new RegisteredUser(form), registeredUsers().get(0));
        assertNotNull(UserConfiguration.getConfiguration().getUdcmCode());

        UserInfo user = fetch();
        assertEquals("user-1", user.getUserId());
        assertEquals("Ann", user.getFirstName());
        assertEquals("M", user.getMiddleName());
        assertEquals("Lee", user.getLastName());
        assertEquals("Ann Lee", user.getDisplayName());
        assertEquals("ann@example.com", user.getEmail());
        assertEquals("+100", user.getMobile());
        assertEquals(Gender.FEMALE, user.getGender());
        assertEquals(new Date(345600000000L), user.getBirthday());
        assertEquals(Collections.singletonMap("tier", "gold"), user.getMetaData());
        // ALL_SERVICES_ON because nothing in this test turned any of the device's flags off after
        // the reset.
        assertEquals(UserServiceLevel.ALL_SERVICES_ON, user.getUserServiceLevel());
    }

    @Test
    public void registeringTheSameUserAgainIsSkippedAndAnotherReplacesIt() throws Exception {
        Result first = new Result();
        sdk.registerUser("user-1", first::set);
        assertSucceeds(first);
        Result again = new Result();
        sdk.registerUser("user-1", again::set);
        // The repeat still reports "0", while the stub's count of registerUser_v0 stays at 1.
        assertSucceeds(again);
        assertEquals("a user already registered is not sent again", 1, server.received("registerUser_v0").size());

        Result other = new Result();
        sdk.registerUser("user-2", other::set);
        assertSucceeds(other);
        List<Object> sent = server.received("registerUser_v0");
        // Two requests in all, as the skipped repeat sent none, so user-2's request is at index 1;
        // the stub replaces the device's user with it, so fetch now returns user-2.
        assertEquals(2, sent.size());
        assertEquals("user-2", ((RegisterUserRequest) sent.get(1)).getUser().getClientUserIdentifier());
        assertEquals("one registered user is kept", 1, registeredUsers().size());
        assertEquals("user-2", registeredUsers().get(0).getClientUserIdentifier());
        assertEquals("user-2", fetch().getUserId());
    }

    @Test
    public void updateUserInfoChangesWhatFetchReturns() throws Exception {
        Result registered = new Result();
        // A user is registered first because the stub answers updateUserInfo_v0 with 1.NF.USER
        // while the device has none.
        sdk.registerUser(new UserForm("user-1").setEmail("old@example.com"), registered::set);
        assertSucceeds(registered);

        UserForm changed = new UserForm("user-1").setEmail("new@example.com").setGender(Gender.MALE);
        Result updated = new Result();
        sdk.updateUserInfo(changed, updated::set);
        assertSucceeds(updated);
        assertEquals(new RegisteredUser(changed), registeredUsers().get(0));
        UserInfo user = fetch();
        assertEquals("new@example.com", user.getEmail());
        assertEquals(Gender.MALE, user.getGender());

        Result same = new Result();
        sdk.updateUserInfo(changed, same::set);
        assertSucceeds(same);
        // Count 1: the first update was sent, and the second, equal to the stored RegisteredUser,
        // was not.
        assertEquals("an update equal to the stored user is not sent", 1, server.received("updateUserInfo_v0").size());
    }

    @Test
    public void disableAndEnableUser() {
        Result disabled = new Result();
        sdk.disableUser(disabled::set);
        assertSucceeds(disabled);
        // getUserState gives the SDK's UserServiceLevel from the common package, not the
        // androidbase enum the stub sends.
        assertEquals(UserServiceLevel.LOCATION_SERVICES_OFF, sdk.getUserState());

        // Disabling the user also stopped background tracking; enabling the user leaves it off.
        Result enabled = new Result();
        sdk.enableUser(enabled::set);
        assertSucceeds(enabled);
        assertEquals(UserServiceLevel.BACKGROUND_TRACKING_OFF, sdk.getUserState());
    }

    @Test
    public void disableAndEnableUserDevice() throws Exception {
        Result registered = new Result();
        // Registering first lets the fetch below succeed, as the stub answers fetchUser_v0 with
        // 1.NF.USER when the device has no user.
        sdk.registerUser("user-1", registered::set);
        assertSucceeds(registered);

        Result disabled = new Result();
        sdk.disableUserDevice(disabled::set);
        assertSucceeds(disabled);
        assertEquals(UserServiceLevel.LOCATION_SERVICES_OFF, sdk.getUserState());
        assertEquals(UserServiceLevel.LOCATION_SERVICES_OFF, fetch().getUserServiceLevel());

        // Disabling the device also stopped background tracking; enabling the device leaves it off.
        Result enabled = new Result();
        sdk.enableUserDevice(enabled::set);
        assertSucceeds(enabled);
        assertEquals(UserServiceLevel.BACKGROUND_TRACKING_OFF, sdk.getUserState());
    }

    @Test
    public void disableAndEnableBackgroundTracking() {
        Result disabled = new Result();
        sdk.disableBackgroundTracking(disabled::set);
        assertSucceeds(disabled);
        assertEquals(UserServiceLevel.BACKGROUND_TRACKING_OFF, sdk.getUserState());

        Result enabled = new Result();
        sdk.enableBackgroundTracking(enabled::set);
        assertSucceeds(enabled);
        // ALL_SERVICES_ON again, as neither the user nor the device was disabled in this test.
        assertEquals(UserServiceLevel.ALL_SERVICES_ON, sdk.getUserState());
    }

    @Test
    public void configurationsWithUnsetServiceLevelsAreStoredAndTurnPredictionOff() throws Exception {
        // The udcm code from initialize is reused so the configuration passed below names the
        // stored device.
        String udcmCode = UserConfiguration.getConfiguration(host.app).getUdcmCode();
        // The ProcessData for the app's package must exist first, so its absence at the end can
        // only come from updateDatabases.
        assertNotNull(DataHelper.getInstance().get(ProcessData.class, host.app.getPackageName()));
        // Both androidbase configurations, the kind the server sends, leave their service level
        // unset; only the user one sets a tracking duration, 7200000 ms, which is two hours.
        FocusCommonsService.updateDatabases(host.app, false,
                new com.zennoza.android.sdk.androidbase.common.configuration.UserConfiguration().setUdcmCode(udcmCode)
                        .setUserDefaultTrackingDuration(7200000L),
                new com.zennoza.android.sdk.androidbase.common.configuration.ClientConfiguration(), FocusSdkService.class);
        UserConfiguration stored = UserConfiguration.getConfiguration(host.app);
        // The cast selects assertEquals(long, long).
        assertEquals(7200000L, (long) stored.getUserDefaultTrackingDuration());
        assertNull(DataHelper.getInstance().get(ProcessData.class, host.app.getPackageName()));
    }

    @Test
    public void unregisterUserForgetsTheUser() throws Exception {
        Result registered = new Result();
        sdk.registerUser("user-1", registered::set);
        assertSucceeds(registered);

        Result unregistered = new Result();
        sdk.unregisterUser(unregistered::set);
        // The stub clears the device's user and sets its user flag back on.
        assertSucceeds(unregistered);
        assertTrue(registeredUsers().isEmpty());
        Result fetched = new Result();
        sdk.fetchUserDetails(fetched::set);
        // Lets the fetch run to the end, so the null checked below is not just a listener still
        // waiting.
        host.runServices(WAIT_MS);
        assertEquals(1, server.received("fetchUser_v0").size());
        assertNull("the server knows no user, and a fetch without one calls no listener", fetched.wrapper);

        Result again = new Result();
        sdk.registerUser("user-1", again::set);
        assertSucceeds(again);
        // Count 2: unregistering dropped the stored RegisteredUser, so the same id is no longer
        // skipped as already registered.
        assertEquals("a forgotten user is sent again", 2, server.received("registerUser_v0").size());
    }

    @Test
    public void requestsTheServerRejectsEndAsTheCodeHandlesTheirStatus() throws Exception {
        // Before any user: the fetch listener, which only takes a user, is not called.
        Result fetched = new Result();
        sdk.fetchUserDetails(fetched::set);
        host.runServices(WAIT_MS);
        // One fetch recorded: the request is sent, and the stub answers 1.NF.USER because no user
        // was registered.
        assertEquals(1, server.received("fetchUser_v0").size());
        assertNull(fetched.wrapper);

        // An update gets the server's status and stores nothing.
        Result updated = new Result();
        sdk.updateUserInfo(new UserForm("user-1").setEmail("ann@example.com"), updated::set);
        // runUntil rather than assertSucceeds, because the code expected here is not "0".
        assertTrue(host.runUntil(() -> updated.wrapper != null, WAIT_MS));
        assertEquals("1.NF.USER", updated.wrapper.getStatusCode().getCode());
        assertTrue(registeredUsers().isEmpty());

        // The server forgot the device (1.IR.UDCM): the SDK registers the device again and retries.
        String udcmCode = UserConfiguration.getConfiguration().getUdcmCode();
        // Clears the stub's devices and codes, so the stored udcm code is unknown to it and the
        // register below first gets 1.IR.UDCM.
        server.reset();
        Result registered = new Result();
        sdk.registerUser("user-1", registered::set);
        assertSucceeds(registered);
        assertEquals(1, server.received("registerService_v0").size());
        // Counts after the reset: one registerService_v0 from registering the device again, and
        // two registerUser_v0, the rejected one and its retry.
        assertEquals(2, server.received("registerUser_v0").size());
        // The stub's code map was cleared, so the new registration draws a new random code.
        assertNotEquals(udcmCode, UserConfiguration.getConfiguration().getUdcmCode());
        assertEquals("user-1", fetch().getUserId());
    }

    @Test
    public void aListenerOfAnotherKindIsNotCalled() throws Exception {
        // Both requests share one listener slot: the register result finds the fetch listener and passes it by.
        Result registered = new Result();
        Result fetched = new Result();
        sdk.registerUser("user-1", registered::set);
        sdk.fetchUserDetails(fetched::set);
        // Waits for the fetch result, then runServices lets the remaining work finish, so a second
        // call to the fetch listener would have time to be counted.
        assertTrue(host.runUntil(() -> fetched.wrapper != null, WAIT_MS));
        host.runServices(WAIT_MS);
        assertEquals("the fetch listener hears only the fetch", 1, fetched.calls);
        assertEquals("user-1", ((UserInfo) fetched.wrapper.getWrappedObject()).getUserId());
        // The register still took effect, though its own listener is not checked.
        assertEquals("user-1", registeredUsers().get(0).getClientUserIdentifier());
    }

    private void assertSucceeds(Result result) {
        // runUntil's result is asserted, so a timeout fails here with "listener called" before the
        // code is read.
        assertTrue("listener called", host.runUntil(() -> result.wrapper != null, WAIT_MS));
        assertEquals("0", result.wrapper.getStatusCode().getCode());
    }

    private UserInfo fetch() {
        Result fetched = new Result();
        sdk.fetchUserDetails(fetched::set);
        assertSucceeds(fetched);
        return (UserInfo) fetched.wrapper.getWrappedObject();
    }

    private static List<RegisteredUser> registeredUsers() throws Exception {
        // Reads the stored RegisteredUser rows; the tests above expect at most one.
        return DataHelper.getInstance().getAll(RegisteredUser.class, 0, 10);
    }
}
