/*
 * Carries the register-service call: onPrepare builds a request from OS, model, kernel and device
 * identifier, execute adds the advertising id when one can be read and sends it, and onPostExecute
 * stores the server time, configurations, wifi flag and sent advertising id from the exchange.
 * When run synchronously with a central service, it then hands control back to FocusServices to
 * mark setup verified and initialise again.
 */
package com.zennoza.android.sdk.services.impl;

import android.content.Context;

import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceRequest;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceResponse;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.PreferenceUtils;
import com.zennoza.android.sdk.services.exceptions.FocusInvalidConfigurationException;
import com.zennoza.android.sdk.services.exceptions.FocusSdkInitializationException;
import com.zennoza.android.sdk.services.utils.PlayServicesUtil;

class FocusStateManagementService {

    static class RegisterServiceApi extends
            FocusApi<RegisterServiceRequest, RegisterServiceResponse, Void> {

        private static final long serialVersionUID = -1221094372884181611L;

        @Override
        protected RegisterServiceRequest onPrepare(Context applicationContext) {

            // The OS version field joins the OS version and the Android SDK level with a colon.
            return new RegisterServiceRequest()
                    .setOsVersion(
                            BaseContextUtils.getOsVersion()
                                    + ":"
                                    + BaseContextUtils.getAndroidSdkVersion())
                    .setModelInfo(BaseContextUtils.getModelInfo())
                    .setKernelVersion(BaseContextUtils.getKernelVersion())
                    .setDeviceIdentifier(
                            BaseContextUtils
                                    .getDeviceUniqueIdentifier(applicationContext));
        }

        @Override
        protected boolean shouldRequestBePermanentlyPersisted() {
            return true;
        }

        @Override
        protected boolean shouldPostProcessRequest() {
            return true;
        }

        @Override
        public void execute(Context applicationContext, RegisterServiceRequest apiRequestObject) {

            // attach the advertising id to the request when available
            try {

                // Any failure while reading the advertising id, thrown errors included, is
                // swallowed, so registration still goes ahead without the id.
                String advertisingId = PlayServicesUtil.getAndroidAdvertisingId(applicationContext);

                if (advertisingId != null) {
                    apiRequestObject.setAdvertisingId(advertisingId);
                }
            }
            catch (Throwable ignored) {
            }

            // Hands off to the overload that takes the response class, so the reply is read as a
            // RegisterServiceResponse.
            execute(applicationContext, apiRequestObject, RegisterServiceResponse.class);
        }

        @Override
        public void onPostExecute(Context applicationContext) {

            FocusCommonsService.syncServerTime(applicationContext, getApiResponseObject()
                    .getServerTime());

            FocusCommonsService.updateServerTime(getApiResponseObject().getServerTime(), applicationContext);


            // once service is registered, update other peripheral information
            FocusCommonsService.updateDatabases(applicationContext, false,
                    getApiResponseObject().getUserConfiguration(),
                    getApiResponseObject().getClientConfiguration(), getCentralService());
            FocusCommonsService.updateShouldToggleWifi(applicationContext, getApiResponseObject().getShouldToggleWifi());
            // Storing the id that was actually sent gives FocusServices.initialize the value it
            // compares against under "ad_id"; a request without an id leaves the previously stored
            // value untouched.
            if (getApiRequestObject() != null && getApiRequestObject().getAdvertisingId() != null) {
                PreferenceUtils.putStringPreference(applicationContext, "ad_id", getApiRequestObject().getAdvertisingId());
            }

            // if data retrieved from server in RegisterService
            // call works, re-initialise the Focus SDK.
            if (isSyncExecutor()
                    && getCentralService() != null) {
                // FocusServices.verifyClient registers with a null central service, and runApi
                // stores that null here, so this branch is skipped during the synchronous
                // verification inside initialize. Exceptions are only printed when debuggable, so
                // a failed re-initialisation does not stop post-processing.
                try {
                    FocusServices.getInstance().processSdkVerified(applicationContext,
                            getCentralService());
                } catch (FocusSdkInitializationException
                        | FocusInvalidConfigurationException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    private FocusStateManagementService() {

    }

}
