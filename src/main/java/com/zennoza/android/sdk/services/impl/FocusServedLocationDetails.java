/*
 * Wraps the served-location-details-by-cache call. A caller sets a location key, a read time and a
 * fallback interval, then executes. onPrepare builds the request from the key and read time, and
 * after the response arrives the next location wake-up is scheduled, either from the server's
 * interval or from the fallback.
 */
package com.zennoza.android.sdk.services.impl;

import android.content.Context;

import com.zennoza.android.sdk.base.api.servedLocationDetailsByCache.v0.ServedLocationDetailsByCacheRequest;
import com.zennoza.android.sdk.base.api.servedLocationDetailsByCache.v0.ServedLocationDetailsByCacheResponse;
import com.zennoza.android.sdk.services.exceptions.StatusCodeWrapperException;

import java.util.Date;

public class FocusServedLocationDetails {
    /**
     * The outer class is never instantiated; it only hosts the nested API class.
     */
    private FocusServedLocationDetails() {
    }


    public static class ServedLocationDetailsApi extends FocusApi<ServedLocationDetailsByCacheRequest, ServedLocationDetailsByCacheResponse, Object> {
        private static final long serialVersionUID = 2_477_411_657_691_738_407L;

        private String locationKey;
        private Date readTime;
        /**
         * Fallback wake-up delay, passed unchanged to setNextScheduleWakeUp. The other branch
         * passes milliseconds to that method, and this field is 0 unless a caller sets it.
         */
        private long predictLocationNextTrackDuration;

        public String getLocationKey() {
            return locationKey;
        }

        /**
         * Setters return this, so calls can be chained before execute.
         */
        public ServedLocationDetailsApi setLocationKey(String locationKey) {
            this.locationKey = locationKey;
            return this;
        }

        public ServedLocationDetailsApi setPredictLocationNextTrackDuration(long predictLocationNextTrackDuration) {
            this.predictLocationNextTrackDuration = predictLocationNextTrackDuration;
            return this;
        }

        public Date getReadTime() {
            return readTime;
        }

        public ServedLocationDetailsApi setReadTime(Date readTime) {
            this.readTime = readTime;
            return this;
        }

        @Override
        public void execute(Context applicationContext, ServedLocationDetailsByCacheRequest request) throws StatusCodeWrapperException {
            // Passes the concrete response class to the base class's three-argument execute.
            execute(applicationContext, request, ServedLocationDetailsByCacheResponse.class);
        }

        @Override
        protected ServedLocationDetailsByCacheRequest onPrepare(Context applicationContext) throws StatusCodeWrapperException {
            return new ServedLocationDetailsByCacheRequest()
                    .setLocationKey(locationKey)
                    .setReadTime(readTime);
        }

        @Override
        public void onPostExecute(Context applicationContext) {
            // Example: nextTrackTimeInSeconds of 300 schedules the wake-up 300,000 ms ahead.
            // Multiplying by the long literal 1_000L makes the product a long. A missing response
            // or interval falls back to the stored duration.
            if (getApiResponseObject() != null && getApiResponseObject().getNextTrackTimeInSeconds() != null)
                FocusLocationDataManagementService.GetLocationByClientApi.setNextScheduleWakeUp(applicationContext, getApiResponseObject().getNextTrackTimeInSeconds() * 1_000L, getCentralService());
            else
                FocusLocationDataManagementService.GetLocationByClientApi.setNextScheduleWakeUp(applicationContext, this.predictLocationNextTrackDuration, getCentralService());
        }

        @Override
        protected boolean shouldPostProcessRequest() {
            return true;
        }

        @Override
        protected boolean shouldAllowMultipleSyncRequests() {
            return true;
        }
    }
}
