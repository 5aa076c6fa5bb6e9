/*
 * Sends the SDK's user-related server requests and converts user data between the commons types
 * (UserForm, UserInfo) and the base API User. Each nested API builds its request in onPrepare and
 * sends it through the inherited three-argument execute with its response class. Most of them then
 * pass the returned user and client configurations to FocusCommonsService.updateDatabases in
 * onPostExecute. The register and update-info APIs check the locally stored RegisteredUser first
 * and send nothing when it equals the outgoing User; after a call they replace all stored
 * RegisteredUser records with the new one. The device configuration API also syncs server time,
 * may boot schedulers, and stores the STARTING_UP state when a previously disabled service level
 * changes in the response.
 */
package com.zennoza.android.sdk.services.impl;

import android.content.Context;

import com.zennoza.android.sdk.androidbase.common.user.User;
import com.zennoza.android.sdk.base.api.fetchUserInfo.v0.FetchUserRequest;
import com.zennoza.android.sdk.base.api.fetchUserInfo.v0.FetchUserResponse;
import com.zennoza.android.sdk.base.api.registerUser.v0.RegisterUserRequest;
import com.zennoza.android.sdk.base.api.registerUser.v0.RegisterUserResponse;
import com.zennoza.android.sdk.base.api.unregisterUser.v0.UnregisterUserRequest;
import com.zennoza.android.sdk.base.api.unregisterUser.v0.UnregisterUserResponse;
import com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0.UpdateDeviceConfigurationRequest;
import com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0.UpdateDeviceConfigurationResponse;
import com.zennoza.android.sdk.base.api.updateUserInfo.v0.UpdateUserInfoRequest;
import com.zennoza.android.sdk.base.api.updateUserInfo.v0.UpdateUserInfoResponse;
import com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0.UpdateUserServiceLevelRequest;
import com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0.UpdateUserServiceLevelResponse;
import com.zennoza.android.sdk.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.common.configuration.UserServiceLevel;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.state.FocusSdkState;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.StateUtils;
import com.zennoza.android.sdk.common.messaging.StatusCode;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.common.user.Gender;
import com.zennoza.android.sdk.common.user.UserForm;
import com.zennoza.android.sdk.common.user.UserInfo;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.scheduler.SchedulerManager;
import com.zennoza.android.sdk.services.configurations.ClientConfiguration;
import com.zennoza.android.sdk.services.configurations.RegisteredUser;
import com.zennoza.android.sdk.services.configurations.UserConfiguration;
import com.zennoza.android.sdk.services.exceptions.StatusCodeWrapperException;

/**
 * The user management service.
 *
 */
public class FocusUserManagementService {

    /**
     * Private, so the outer class only serves as a namespace for the static converters and nested
     * API types.
     */
    private FocusUserManagementService() {
    }

    /**
     * Converts a {@link UserForm} to a base API {@link User}.
     *
     * @param userFormObject {@link UserForm} the user info to be converted
     *
     * @return {@link User} the converted user info
     */
    private static User commonsUserFormToBaseUser(final UserForm userFormObject) {
        // A null form gives a null User. Otherwise each field is copied, and the form's userId
        // becomes the client user identifier. Gender maps null to null and MALE to base MALE;
        // every other non-null value maps to base FEMALE.
        return userFormObject != null ? new User()
                .setBirthday(userFormObject.getBirthday())
                .setDisplayName(userFormObject.getDisplayName())
                .setEmail(userFormObject.getEmail())
                .setFirstName(userFormObject.getFirstName())
                .setLastName(userFormObject.getLastName())
                .setMiddleName(userFormObject.getMiddleName())
                .setMobile(userFormObject.getMobile())
                .setClientUserIdentifier(userFormObject.getUserId())
                .setGender(
                        userFormObject.getGender() == null
                                ? null : userFormObject.getGender() == Gender.MALE
                                ? com.zennoza.android.sdk.androidbase.common.user.Gender.MALE
                                : com.zennoza.android.sdk.androidbase.common.user.Gender.FEMALE
                )
                .setMetaData(userFormObject.getMetaData())
                : null;
    }

    /**
     * Converts the fetched user info into the commons counterpart for externalization.
     *
     * @param userObject        {@link User} to be converted
     * @param userConfiguration {@link UserConfiguration} the user's configuration object providing the user's
     *                          service level.
     *
     * @return {@link UserInfo} converted user info
     */
    private static UserInfo baseUserToCommonsUserInfo(
            final User userObject, final UserConfiguration userConfiguration) {
        // A null User gives null, and userConfiguration is only dereferenced when the User is
        // non-null, so it must be non-null in that case. The service level comes from the
        // configuration, not the User. The builder is keyed by the client user identifier, and the
        // image URL is copied across as well.
        return userObject != null
                ? UserInfo.getBuilder(userObject.getClientUserIdentifier())
                .setDisplayName(userObject.getDisplayName())
                .setEmail(userObject.getEmail())
                .setBirthday(userObject.getBirthday())
                .setFirstName(userObject.getFirstName())
                .setLastName(userObject.getLastName())
                .setMiddleName(userObject.getMiddleName())
                .setGender(
                        userObject.getGender() == null
                                ? null : userObject.getGender() == com.zennoza.android.sdk.androidbase.common.user.Gender.MALE
                                ? Gender.MALE
                                : Gender.FEMALE
                )
                .setMobile(userObject.getMobile())
                .setImageUrl(userObject.getImageUrl())
                .setUserServiceLevel(userConfiguration.getUserServiceLevel())
                .setMetaData(userObject.getMetaData())
                .build() : null;
    }

    /**
     * Converted from a base API {@link User} object to a commons {@link UserForm} object.
     *
     * @param user {@link User} user info object to be converted
     *
     * @return {@link UserForm} the converted user info
     */
    private static UserForm baseUserToUserForm(final User user) {
        // Builds a UserForm keyed by the client user identifier and copies only non-null fields,
        // so absent values keep whatever the UserForm constructor set. Any exception from the
        // constructor or a setter is caught, traced in debuggable builds, and turned into a null
        // result.
        UserForm userForm = null;
        try {
            userForm = user != null ? new UserForm(user.getClientUserIdentifier()) : null;
            if (userForm != null) {
                if (user.getBirthday() != null) {
                    userForm.setBirthday(user.getBirthday());
                }
                if (user.getDisplayName() != null) {
                    userForm.setDisplayName(user.getDisplayName());
                }
                if (user.getEmail() != null) {
                    userForm.setEmail(user.getEmail());
                }
                if (user.getFirstName() != null) {
                    userForm.setFirstName(user.getFirstName());
                }
                if (user.getLastName() != null) {
                    userForm.setLastName(user.getLastName());
                }
                if (user.getMiddleName() != null) {
                    userForm.setMiddleName(user.getMiddleName());
                }
                if (user.getMobile() != null) {
                    userForm.setMobile(user.getMobile());
                }
                if (user.getGender() != null) {
                    // Same gender mapping as the other converters: base MALE becomes MALE, and any
                    // other non-null value becomes FEMALE.
                    userForm.setGender(
                            user.getGender() == null
                                    ? null : user.getGender() == com.zennoza.android.sdk.androidbase.common.user.Gender.MALE
                                    ? Gender.MALE
                                    : Gender.FEMALE
                    );
                }
                if (user.getMetaData() != null) {
                    userForm.setMetaData(user.getMetaData());
                }
            }
        } catch (final Exception ex) {
            if (BaseContextUtils.isDebuggable()) {
                ex.printStackTrace();
            }
            // On failure the caller gets null, so RegisterUserApi keeps a null form and later
            // stores a RegisteredUser built from null.
            return null;
        }
        return userForm;
    }

    /**
     * The Fetch User information {@link FocusApi} Sync/Blocking request. The current user's information will be
     * fetched.
     *
     *
     */
    public static class FetchUserApi extends FocusApi<FetchUserRequest, FetchUserResponse, UserInfo> {
        /** Constant <code>serialVersionUID=-2960510296933124903L</code> */
        private static final long serialVersionUID = -2960510296933124903L;

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(final Context applicationContext, final FetchUserRequest request)
                throws StatusCodeWrapperException {
            // Passes the response class so the inherited execute can deserialize the server reply
            // into a FetchUserResponse, which getApiResponseObject later returns.
            this.execute(applicationContext, request, FetchUserResponse.class);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected FetchUserRequest onPrepare(final Context applicationContext) throws StatusCodeWrapperException {
            // Marks this instance for synchronous execution before handing back the argument-free
            // request, which matches the blocking use described on the class.
            super.setAsSyncExecutor();
            return new FetchUserRequest();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public StatusCodeObjectWrapper<UserInfo> getStatusOnPostExecute(final Context applicationContext) {
            // If there is no response object, the base wrapper and its status are returned
            // unchanged. Otherwise the status is replaced with success and the payload is
            // converted using the cached user configuration. A response whose user info is null
            // gives a successful wrapper with a null UserInfo.
            StatusCodeObjectWrapper wrapper = super.getStatusOnPostExecute(applicationContext);
            if (this.getApiResponseObject() == null) {
                return wrapper;
            }
            return new StatusCodeObjectWrapper<UserInfo>(
                    StatusCode.successfulStatusCode(),
                    baseUserToCommonsUserInfo(this.getApiResponseObject().getUserInfo(),
                            this.getCachedCommonUserConfiguration(applicationContext)));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean shouldPostProcessRequest() {
            // Opts into the base class's post-processing, as every API in this file does.
            return true;
        }
    }

    /**
     * The Register User information {@link FocusApi} request. The request is skipped if the locally stored
     * registered user equals the user to be registered.
     *
     *
     */
    public static class RegisterUserApi extends FocusApi<RegisterUserRequest, RegisterUserResponse, Void> {
        /** Constant <code>serialVersionUID=-6658300486136434654L</code> */
        private static final long serialVersionUID = -6658300486136434654L;
        /**
         * The form that onPostExecute stores as the RegisteredUser. It is null after the
         * no-argument constructor until execute derives it from the request's User.
         */
        private UserForm userFormObject;

        public RegisterUserApi(final UserForm userFormObject) {
            this.userFormObject = userFormObject;
        }

        /**
         * With no form, onPrepare produces a request with a null User, but a request built
         * elsewhere can still be passed to execute, which derives the form from it.
         */
        public RegisterUserApi() {
            this.userFormObject = null;
        }

        /**
         * Sets the user form object.
         *
         * @param userFormObject {@link UserForm} user form object to be used for the register user request.
         *
         * @return {@link RegisterUserApi} the current instance
         */
        private RegisterUserApi setUserFormObject(final UserForm userFormObject) {
            // Private fluent setter; execute uses it to fill the form before sending.
            this.userFormObject = userFormObject;
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected RegisterUserRequest onPrepare(final Context applicationContext) {
            // A null form converts to a null User, and execute then returns without sending
            // anything.
            return new RegisterUserRequest(commonsUserFormToBaseUser(this.userFormObject));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(final Context applicationContext, final RegisterUserRequest request) {
            // Sending is gated in order: no User means nothing to register, and uninitialized
            // storage means neither the duplicate check nor the later save can run. In both cases
            // the method returns silently.
            User user = request.getUser();
            if (user == null) {
                return;
            }
            if (!DataHelper.isInitialized()) {
                return;
            }

            try {
                // The form is filled before sending so that onPostExecute has something to
                // persist; it stays null if the conversion fails.
                if (this.userFormObject == null) {
                    this.setUserFormObject(baseUserToUserForm(user));
                }
                // Looks up the stored registration by the outgoing client identifier. If it equals
                // the outgoing User, the request is skipped and the stored record is left
                // untouched.
                RegisteredUser regUser = DataHelper.getInstance()
                        .get(RegisteredUser.class, user.getClientUserIdentifier());
                if (regUser != null) {
                    if (regUser.equals(user)) {
                        return;
                    }
                }
                // Reached only when storage is ready and no equal stored registration exists.
                this.execute(applicationContext, request, RegisterUserResponse.class);
            } catch (SerializationException | CoreStorageInitializationException
                    | CoreStorageReadException | CoreStorageUnknownClassException e) {
                // Storage and serialization failures are swallowed: nothing propagates to the
                // caller, and stack traces appear only in debuggable builds.
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPostExecute(final Context applicationContext) {
            // Configurations are applied only when a response object exists, but the
            // RegisteredUser replacement below runs either way.
            if (this.getApiResponseObject() != null) {
                FocusCommonsService.updateDatabases(
                        applicationContext, true, this.getApiResponseObject().getUserConfiguration(),
                        this.getApiResponseObject().getClientConfiguration(), this.getCentralService());
            }
            // Clearing every stored RegisteredUser before saving leaves the new record as the only
            // one the next duplicate check can match. Storage errors are traced in debuggable
            // builds, and any other Throwable is discarded silently.
            RegisteredUser registeredUser = new RegisteredUser(this.userFormObject);
            try {
                DataHelper.getInstance().removeAll(RegisteredUser.class);
                registeredUser.save();
            } catch (CoreStorageObjectSaveException | CoreStorageUnknownClassException
                    | CoreStorageInitializationException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            } catch (Throwable t) {
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean shouldPostProcessRequest() {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean shouldRequestBePermanentlyPersisted() {
            // Opts into the base class's permanent request persistence. The register, unregister,
            // update-info and service-level APIs do this; the fetch and device configuration APIs
            // do not.
            return true;
        }
    }

    /**
     * The unregister the current user {@link FocusApi} request.
     *
     *
     */
    public static class UnregisterUserApi extends FocusApi<UnregisterUserRequest, UnregisterUserResponse, Object> {
        /** Constant <code>serialVersionUID=5986253707648049097L</code> */
        private static final long serialVersionUID = 5986253707648049097L;

        /**
         * {@inheritDoc}
         */
        @Override
        protected UnregisterUserRequest onPrepare(final Context applicationContext) {
            // The request carries no fields of its own.
            return new UnregisterUserRequest();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(final Context applicationContext, final UnregisterUserRequest request) {
            // Passes the response class so the inherited execute can deserialize the reply into an
            // UnregisterUserResponse.
            this.execute(applicationContext, request, UnregisterUserResponse.class);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPostExecute(Context applicationContext) {
            // Applies the returned configurations with a scheduler reset, then clears every stored
            // RegisteredUser, so the next register or update-info call has no stored user to match
            // against.
            FocusCommonsService.updateDatabases(
                    applicationContext, true, this.getApiResponseObject().getUserConfiguration(),
                    this.getApiResponseObject().getClientConfiguration(), this.getCentralService());
            try {
                DataHelper.getInstance().removeAll(RegisteredUser.class);
            } catch (CoreStorageInitializationException | CoreStorageUnknownClassException e) {
                // A storage failure here leaves the old RegisteredUser in place; it is traced only
                // in debuggable builds.
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean shouldPostProcessRequest() {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean shouldRequestBePermanentlyPersisted() {
            return true;
        }
    }

    /**
     * The update user information {@link FocusApi} request. The request is skipped if the locally stored
     * registered user equals the new user information.
     *
     *
     */
    public static class UpdateUserInfoApi extends FocusApi<UpdateUserInfoRequest, UpdateUserInfoResponse, Object> {
        /** Constant <code>serialVersionUID=-7047271256843040086L</code> */
        private static final long serialVersionUID = -7047271256843040086L;
        /**
         * The User sent to the server, which onPostExecute persists as the RegisteredUser. It is
         * null after the no-argument constructor until execute takes it from the request.
         */
        private User newUserInfo;

        /**
         * Converted immediately, so a null form yields a null User; execute then drops the request
         * without sending it.
         */
        public UpdateUserInfoApi(final UserForm newUserFormInfo) {
            this.newUserInfo = commonsUserFormToBaseUser(newUserFormInfo);
        }

        public UpdateUserInfoApi() {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected UpdateUserInfoRequest onPrepare(Context applicationContext) {
            return new UpdateUserInfoRequest(this.newUserInfo);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(Context applicationContext, UpdateUserInfoRequest request) {
            // Same gating as registration: a null User or uninitialized storage returns silently
            // before any lookup or send.
            User user = request.getNewUserInfo();
            if (user == null) {
                return;
            }
            if (!DataHelper.isInitialized()) {
                return;
            }

            try {
                if (this.newUserInfo == null) {
                    // Takes the request's User when none was given at construction, so
                    // onPostExecute always stores what was actually sent.
                    this.newUserInfo = user;
                }
                // Skips the request when the stored registration for this client identifier equals
                // the new info, so unchanged data is not resent.
                RegisteredUser regUser = DataHelper.getInstance()
                        .get(RegisteredUser.class, user.getClientUserIdentifier());
                if (regUser != null) {
                    if (regUser.equals(user)) {
                        return;
                    }
                }
                // Passes the response class so the inherited execute can deserialize the reply
                // into an UpdateUserInfoResponse.
                this.execute(applicationContext, request, UpdateUserInfoResponse.class);
            } catch (SerializationException | CoreStorageUnknownClassException | CoreStorageReadException
                    | CoreStorageInitializationException e) {
                // Lookup and serialization failures are swallowed and traced only in debuggable
                // builds.
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPostExecute(Context applicationContext) {
            // Configurations are applied only when a response object exists; the stored user is
            // replaced regardless.
            if (this.getApiResponseObject() != null) {
                FocusCommonsService.updateDatabases(
                        applicationContext, true, this.getApiResponseObject().getUserConfiguration(),
                        this.getApiResponseObject().getClientConfiguration(), this.getCentralService());
            }
            // Removes every stored RegisteredUser and then saves this one, so the stored user
            // always reflects the latest update that reached this step. Other Throwables are
            // dropped silently.
            RegisteredUser registeredUser = new RegisteredUser(this.newUserInfo);
            try {
                DataHelper.getInstance().removeAll(RegisteredUser.class);
                registeredUser.save();
            } catch (CoreStorageObjectSaveException | CoreStorageUnknownClassException
                    | CoreStorageInitializationException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            } catch (Throwable t) {
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean shouldPostProcessRequest() {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean shouldRequestBePermanentlyPersisted() {
            return true;
        }
    }

    /**
     * The Update Device Configuration information {@link FocusApi} request.
     *
     *
     */
    public static class UpdateDeviceConfigurationApi
            extends FocusApi<UpdateDeviceConfigurationRequest, UpdateDeviceConfigurationResponse, Object> {
        /** Constant <code>serialVersionUID=4921937153565835812L</code> */
        private static final long serialVersionUID = 4921937153565835812L;
        /**
         * When true, onPostExecute boots schedulers and leaves resetSchedulers false. The default
         * is false.
         */
        private boolean initializeSchedulers;

        /**
         * <p>Setter for the field <code>initializeSchedulers</code>.</p>
         *
         * @param initializeSchedulers a boolean.
         *
         * @return a {@link UpdateDeviceConfigurationApi} object.
         */
        public UpdateDeviceConfigurationApi setInitializeSchedulers(boolean initializeSchedulers) {
            // Fluent setter so the flag can be chained onto construction before the API is run.
            this.initializeSchedulers = initializeSchedulers;
            return this;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected UpdateDeviceConfigurationRequest onPrepare(final Context applicationContext) {
            // Collects OS version, model, kernel version and the device identifier from
            // BaseContextUtils for the request.
            return new UpdateDeviceConfigurationRequest()
                    .setOsVersion(BaseContextUtils.getOsVersion())
                    .setModelInfo(BaseContextUtils.getModelInfo())
                    .setKernelVersion(BaseContextUtils.getKernelVersion())
                    .setDeviceIdentifier(BaseContextUtils.getDeviceUniqueIdentifier(applicationContext));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(final Context applicationContext, final UpdateDeviceConfigurationRequest request) {
            // Passes the response class so the inherited execute can deserialize the reply into an
            // UpdateDeviceConfigurationResponse.
            this.execute(applicationContext, request, UpdateDeviceConfigurationResponse.class);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPostExecute(final Context applicationContext) {
            // The response's server time feeds both syncServerTime and updateServerTime before any
            // configuration is written.
            FocusCommonsService.syncServerTime(applicationContext, this.getApiResponseObject().getServerTime());
            FocusCommonsService
                    .updateServerTime(this.getApiResponseObject().getServerTime(), applicationContext);

            // Computed from the cached configurations before updateDatabases overwrites them.
            // Schedulers are reset unless the user level is ALL_SERVICES_ON and the client level
            // is ENABLED; for example, ALL_SERVICES_ON with a DISABLED client gives true. When
            // initializeSchedulers is set, this stays false.
            boolean resetSchedulers = false;
            if (!initializeSchedulers) {
                resetSchedulers =
                        !(UserServiceLevel.ALL_SERVICES_ON.equals(
                                getCachedCommonUserConfiguration(applicationContext).getUserServiceLevel())
                                && ClientServiceLevel.ENABLED.equals(
                                getCachedCommonClientConfiguration(applicationContext).getClientServiceLevel()));
            }

            boolean invokeInit = false;
            // If any of these values was disabled before and the response changes it, the SDK should be initialized.
            try {
                // The saved configurations are read here, before updateDatabases stores the
                // response, so they still hold the previous levels.
                ClientConfiguration savedClientConfiguration = ClientConfiguration.getConfiguration();
                UserConfiguration savedUserConfiguration = UserConfiguration.getConfiguration();
                if (savedClientConfiguration != null &&
                        ClientServiceLevel.DISABLED.equals(savedClientConfiguration.getClientServiceLevel())) {
                    com.zennoza.android.sdk.androidbase.common.configuration.ClientConfiguration responseClientConfiguration =
                            getApiResponseObject().getClientConfiguration();
                    // The saved and response levels are different types from two packages, so they
                    // are compared by toString. For example, saved DISABLED and response ENABLED
                    // differ, which sets invokeInit; a response that is also DISABLED leaves it
                    // false.
                    if (responseClientConfiguration != null && !responseClientConfiguration.getClientServiceLevel()
                            .toString().equals(savedClientConfiguration.getClientServiceLevel().toString())) {
                        invokeInit = true;
                    }
                }
                if (savedUserConfiguration != null &&
                        UserServiceLevel.ALL_SERVICES_OFF.equals(savedUserConfiguration.getUserServiceLevel())) {
                    com.zennoza.android.sdk.androidbase.common.configuration.UserConfiguration responseUserConfiguration =
                            getApiResponseObject().getUserConfiguration();
                    // Same comparison for the user level: a saved ALL_SERVICES_OFF replaced by any
                    // other level in the response sets invokeInit.
                    if (responseUserConfiguration != null && !responseUserConfiguration.getUserServiceLevel()
                            .toString().equals(savedUserConfiguration.getUserServiceLevel().toString())) {
                        invokeInit = true;
                    }
                }
            } catch (Throwable throwable) {
                // Any failure while reading or comparing leaves invokeInit as already set and does
                // not stop the database update below.
                if (BaseContextUtils.isDebuggable()) {
                    throwable.printStackTrace();
                }
            }

            // Uses the computed resetSchedulers instead of the constant true passed by the other
            // APIs.
            FocusCommonsService.updateDatabases(
                    applicationContext, resetSchedulers, this.getApiResponseObject().getUserConfiguration(),
                    this.getApiResponseObject().getClientConfiguration(), this.getCentralService());
            // Schedulers boot only when requested and a central service is available to hand to
            // SchedulerManager.
            if (initializeSchedulers && this.getCentralService() != null) {
                SchedulerManager.getInstance().bootSchedulers(applicationContext, this.getCentralService());
            }

            // The STARTING_UP state is stored last, after the new configurations have been
            // written.
            if (invokeInit) {
                StateUtils.storeState(applicationContext, FocusSdkState.STARTING_UP);
            }

        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean shouldPostProcessRequest() {
            return true;
        }
    }

    /**
     * Sends three nullable Boolean flags for the user, the user device and background tracking.
     * The subclasses below only choose which flags to set, and a null leaves that flag unset in
     * the request.
     */
    public static class UpdateUserServiceLevelApi
            extends FocusApi<UpdateUserServiceLevelRequest, UpdateUserServiceLevelResponse, Object> {

        /** Constant <code>serialVersionUID=2005116537154794803L</code> */
        private static final long serialVersionUID = 2005116537154794803L;

        /**
         * Final, so a given instance always sends the same flag combination, however many times it
         * is prepared.
         */
        private final Boolean userEnabled;
        private final Boolean userDeviceEnabled;
        private final Boolean backgroundTrackingEnabled;

        /**
         * <p>Constructor for UpdateUserServiceLevelApi.</p>
         *
         * @param userEnabled              a {@link Boolean} object.
         * @param userDeviceEnabled        a {@link Boolean} object.
         * @param backgroundTrackingEnabled a {@link Boolean} object.
         */
        public UpdateUserServiceLevelApi(final Boolean userEnabled, final Boolean userDeviceEnabled, final Boolean backgroundTrackingEnabled) {
            this.userEnabled = userEnabled;
            this.userDeviceEnabled = userDeviceEnabled;
            this.backgroundTrackingEnabled = backgroundTrackingEnabled;
        }

        /**
         * <p>Constructor for UpdateUserServiceLevelApi.</p>
         */
        public UpdateUserServiceLevelApi() {
            // With every flag null, the request sets none of them.
            this.userEnabled = null;
            this.userDeviceEnabled = null;
            this.backgroundTrackingEnabled = null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected final UpdateUserServiceLevelRequest onPrepare(Context applicationContext) {
            // Final, so subclasses can change the request only through the constructor flags.
            return new UpdateUserServiceLevelRequest(userEnabled, userDeviceEnabled, backgroundTrackingEnabled);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void execute(Context applicationContext, UpdateUserServiceLevelRequest request) {
            // Final; passes the response class so the inherited execute can deserialize the reply
            // into an UpdateUserServiceLevelResponse.
            this.execute(applicationContext, request, UpdateUserServiceLevelResponse.class);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void onPostExecute(Context applicationContext) {
            // Applies the returned user and client configurations with a scheduler reset, since
            // the service levels may have changed.
            FocusCommonsService.updateDatabases(
                    applicationContext, true, this.getApiResponseObject().getUserConfiguration(),
                    this.getApiResponseObject().getClientConfiguration(), this.getCentralService());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean shouldRequestBePermanentlyPersisted() {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean shouldPostProcessRequest() {
            return true;
        }

    }

    /**
     * Sets the user and user-device flags to true and leaves background tracking null.
     */
    public static class EnableUserApi extends UpdateUserServiceLevelApi {

        /** Constant <code>serialVersionUID=-4268283133319015176L</code> */
        private static final long serialVersionUID = -4268283133319015176L;

        public EnableUserApi() {
            super(true, true, null);
        }

    }

    /**
     * Sets all three flags to false.
     */
    public static class DisableUserApi extends UpdateUserServiceLevelApi {

        /** Constant <code>serialVersionUID=-4268283133319015176L</code> */
        private static final long serialVersionUID = -4268283133319015176L;

        public DisableUserApi() {
            super(false, false, false);
        }
    }

    /**
     * Sets only the user-device flag to true.
     */
    public static class EnableUserDeviceApi extends UpdateUserServiceLevelApi {

        /** Constant <code>serialVersionUID=-4268283133319015176L</code> */
        private static final long serialVersionUID = -4268283133319015176L;

        public EnableUserDeviceApi() {
            super(null, true, null);
        }

    }

    /**
     * Sets the user-device and background-tracking flags to false and leaves the user flag null.
     */
    public static class DisableUserDeviceApi extends UpdateUserServiceLevelApi {

        /** Constant <code>serialVersionUID=-4268283133319015176L</code> */
        private static final long serialVersionUID = -4268283133319015176L;

        public DisableUserDeviceApi() {
            super(null, false, false);
        }
    }

    /**
     * Sets only the background-tracking flag to true.
     */
    public static class EnableBackgroundTrackingApi extends UpdateUserServiceLevelApi {

        /** Constant <code>serialVersionUID=-4268283133319015176L</code> */
        private static final long serialVersionUID = -4268283133319015176L;

        public EnableBackgroundTrackingApi() {
            super(null, null, true);
        }

    }

    /**
     * Sets only the background-tracking flag to false.
     */
    public static class DisableBackgroundTrackingApi extends UpdateUserServiceLevelApi {

        /** Constant <code>serialVersionUID=-4268283133319015176L</code> */
        private static final long serialVersionUID = -4268283133319015176L;

        public DisableBackgroundTrackingApi() {
            super(null, null, false);
        }
    }
}
