/*
 * Turns a server location lookup into the SDK's client-facing location model, caches it and
 * notifies the app. GetLocationByClientApi is configured through its chained setters, and
 * onPrepare builds the request from locationKey and scanTime. getStatusOnPostExecute then handles
 * the response: it schedules the next tracking wake-up, converts the base-model location with
 * baseToCommonsLocation, stores it in FALocationObjectCache, marks the matching
 * LocationRequestInfo as served and broadcasts the result. shouldPostProcessResultToClient gates
 * every broadcast on how old the scan is. Both storage paths initialize DataHelper first when it
 * is not yet initialized.
 */
package com.zennoza.android.sdk.services.impl;

import android.app.IntentService;
import android.content.Context;
import android.text.format.DateUtils;

import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;
import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientRequest;
import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientResponse;
import com.zennoza.android.sdk.base.model.FABrandObject;
import com.zennoza.android.sdk.base.model.FAFence;
import com.zennoza.android.sdk.base.model.FAFenceAttribute;
import com.zennoza.android.sdk.base.model.FALocationObject;
import com.zennoza.android.sdk.base.model.FAProperty;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.wrappers.FALocationObjectInternalWrapper;
import com.zennoza.android.sdk.common.location.FACategoryObject;
import com.zennoza.android.sdk.common.location.FAGPSData;
import com.zennoza.android.sdk.common.location.FALocation;
import com.zennoza.android.sdk.common.location.FALocationAttribute;
import com.zennoza.android.sdk.common.location.SectionType;
import com.zennoza.android.sdk.common.messaging.StatusCode;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.scheduler.SchedulerManager;
import com.zennoza.android.sdk.services.configurations.ClientConfiguration;
import com.zennoza.android.sdk.services.configurations.UserConfiguration;
import com.zennoza.android.sdk.services.consensus.FALocationObjectCache;
import com.zennoza.android.sdk.services.consensus.FocusInternalBroadcast;
import com.zennoza.android.sdk.services.consensus.LocationKey;
import com.zennoza.android.sdk.services.consensus.LocationRequestInfo;
import com.zennoza.android.sdk.services.exceptions.StatusCodeWrapperException;
import com.zennoza.android.sdk.services.utils.StatusCodeUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Holder for the static age check and the nested API class; the private constructor keeps it from
 * being instantiated.
 */
public class FocusLocationDataManagementService {

    private FocusLocationDataManagementService() {
    }

    /**
     * Decides whether a result is still fresh enough to report. It compares server-clock time
     * minus scanTime against the client's post-process limit, which is given in minutes. Example:
     * with a limit of 30 minutes, the limit is 30 * 60 * 1000 = 1,800,000 ms, so a scan from 20
     * minutes ago returns true and one from 45 minutes ago returns false. A scanTime in the future
     * gives a negative difference and also returns true.
     */
    protected static boolean shouldPostProcessResultToClient(Context context, Date scanTime) {
        // With no scan time there is nothing to measure, so the result is never posted.
        if (scanTime == null) {
            return false;
        }
        ClientConfiguration cConfig;
        try {
            cConfig = ClientConfiguration.getConfiguration(context);
        } catch (CoreStorageReadException e) {
            // Don't do any logging of the exception
            cConfig = new ClientConfiguration();
        }
        // When the configured limit is null, one hour (DateUtils.HOUR_IN_MILLIS) is used instead.
        return ServerDate.getInstance(context).getTime() - scanTime.getTime() <= (cConfig.getPostProcessTimeLimitInMins() != null ?
                cConfig.getPostProcessTimeLimitInMins().longValue() * 60 * 1000 : DateUtils.HOUR_IN_MILLIS);
    }

    /**
     * Fetches the location for a stored location key, then caches the result, schedules the next
     * tracking run and broadcasts it from getStatusOnPostExecute. It uses the FocusApi
     * request/response cycle with FALocationObjectInternalWrapper as its post-process payload.
     */
    static class GetLocationByClientApi extends FocusApi<GetLocationByClientRequest, GetLocationByClientResponse,
            FALocationObjectInternalWrapper> {

        /**
         * Fixed serialization id, so instances stored in serialized form still deserialize after
         * this class changes.
         */
        private static final long serialVersionUID = -1924241969735690014L;

        /**
         * When null together with scanTime at post-process time, it is filled from the first
         * stored LocationKey before caching.
         */
        private String locationKey;
        /**
         * Sent as the request's read time. It is also the preferred timestamp for the freshness
         * check; the response read time is used only when this is null.
         */
        private Date scanTime;
        /**
         * Id of the stored LocationRequestInfo; without it, post-processing returns a "0.FALNF"
         * status and caches nothing.
         */
        private String requestId;
        /**
         * Fallback wake-up time in milliseconds, used when the server gives no next track time or
         * the response is missing.
         */
        private long predictLocationNextTrackTime;

        public GetLocationByClientApi() {
        }

        public GetLocationByClientApi(String locationKey) {
            this.locationKey = locationKey;
        }

        public GetLocationByClientApi(String locationKey, String requestId) {
            this.locationKey = locationKey;
            this.requestId = requestId;
        }

        /**
         * Copies only the top-level category's name into a new common FACategoryObject. Each stack
         * starts with a single element and the loop pushes nothing, so the loop body runs exactly
         * once.
         */
        private static FACategoryObject baseToCommon(com.zennoza.android.sdk.base.model.FACategoryObject categoryObject) {

            Stack<FACategoryObject> commonCategoryStack = new Stack<>();
            FACategoryObject commonCategoryObject = new FACategoryObject();
            commonCategoryStack.push(commonCategoryObject);

            Stack<com.zennoza.android.sdk.base.model.FACategoryObject> baseCategoryStack = new Stack<>();
            baseCategoryStack.push(categoryObject);
            while (!baseCategoryStack.isEmpty()) {

                com.zennoza.android.sdk.base.model.FACategoryObject poppedBaseCategoryObject = baseCategoryStack.pop();
                FACategoryObject poppedCommonCategoryObject = commonCategoryStack.pop();
                poppedCommonCategoryObject.setName(poppedBaseCategoryObject.getName());
            }

            return commonCategoryObject;
        }

        /**
         * Maps each base SectionType constant to the common constant of the same name. Null input,
         * or any constant not listed, yields null.
         */
        private static SectionType convertBaseSectionTypeToCommonSectionType(com.zennoza.android.sdk.base.model.SectionType sectionType) {
            if (sectionType == null) {
                return null;
            }
            switch (sectionType) {
                case ENTRY:
                    return SectionType.ENTRY;
                case ENTRY_EXIT:
                    return SectionType.ENTRY_EXIT;
                case EXIT:
                    return SectionType.EXIT;
                case INSIDE:
                    return SectionType.INSIDE;
                case OUTSIDE:
                    return SectionType.OUTSIDE;
                case OPEN_STORE:
                    return SectionType.OPEN_STORE;
            }
            return null;
        }

        /**
         * Builds the client-facing FALocation from the server model, with the given code and
         * message. Country, state, city, locality and the property (building) fields are copied
         * whenever present. Fence-level fields, GPS, attributes and "near" are set only when the
         * location has a fence. Returns null for a null input.
         */
        public static FALocation baseToCommonsLocation(FALocationObject faLocationObject, String code, String message) {


            if (faLocationObject == null) {
                return null;
            }

            FALocation commonsLocationObject = new FALocation(code, message);
            commonsLocationObject.setCountry(faLocationObject.getCountry())
                    .setState(faLocationObject.getState())
                    .setCity(faLocationObject.getCity());

            if (faLocationObject.getLocality() != null) {
                commonsLocationObject.setCityLocality(faLocationObject.getLocality().getFullName());
            }

            FAProperty locationProperty = faLocationObject.getProperty();

            if (locationProperty != null) {
                commonsLocationObject.setBuildingName(locationProperty.getName());

                // Collected into a set, so repeated entries collapse according to the common
                // category's equality.
                Set<FACategoryObject> buildingCharacteristics = new HashSet<>();
                List<com.zennoza.android.sdk.base.model.FACategoryObject> categoryList = locationProperty.getCategoryList();

                if (!CollectionUtils.isEmpty(categoryList)) {
                    for (com.zennoza.android.sdk.base.model.FACategoryObject categoryObject : categoryList) {
                        buildingCharacteristics.add(baseToCommon(categoryObject));
                    }
                }
                commonsLocationObject.setBuildingCharacteristics(buildingCharacteristics);

                FABrandObject primaryBrand = locationProperty.getPrimaryBrand();
                if (primaryBrand != null) {
                    commonsLocationObject.setPropertyPrimaryBrand(primaryBrand.getName());
                }

                // Brand names are collected into a set, so duplicate names appear once.
                Set<String> secondaryBrandNames = new HashSet<>();
                List<FABrandObject> brands = locationProperty.getSecondaryBrands();
                if (!CollectionUtils.isEmpty(brands)) {
                    for (FABrandObject brandObject : brands) {
                        secondaryBrandNames.add(brandObject.getName());
                    }
                }
                commonsLocationObject.setPropertySecondaryBrands(secondaryBrandNames);
            }

            FAFence locationObjectFence = faLocationObject.getFence();

            // Without a fence, the result keeps only the address hierarchy and property data; GPS
            // and attributes are skipped even when present.
            if (locationObjectFence != null) {

                commonsLocationObject.setLocationName(locationObjectFence.getName())
                        .setFullAddress(locationObjectFence.getAddress())
                        .setSectionInfo(locationObjectFence.getSectionInfo())
                        .setClientLocationIdentifier(faLocationObject.getClientLocationIdentifier())
                        .setSectionType(convertBaseSectionTypeToCommonSectionType(locationObjectFence.getSectionType()));

                FABrandObject primaryBrand = locationObjectFence.getPrimaryBrand();
                if (primaryBrand != null) {
                    commonsLocationObject.setPrimaryBrand(primaryBrand.getName());
                }

                Set<String> secondaryBrandNames = new HashSet<>();
                Set<FABrandObject> secondaryBrands = locationObjectFence.getSecondaryBrands();
                if (!CollectionUtils.isEmpty(secondaryBrands)) {
                    for (FABrandObject brandObject : secondaryBrands) {
                        secondaryBrandNames.add(brandObject.getName());
                    }
                }
                commonsLocationObject.setSecondaryBrands(secondaryBrandNames);

                if (locationObjectFence.getFloorName() != null) {
                    commonsLocationObject.setFloorName(locationObjectFence.getFloorName());
                }

                GPSReading gps = faLocationObject.getGpsReading();
                // GPS data is attached only when both coordinates exist; the location radius
                // becomes the accuracy.
                if (gps != null && gps.getLatitude() != null && gps.getLongitude() != null) {
                    FAGPSData gpsData = new FAGPSData();
                    // Any failure while filling the GPS values is swallowed, and the possibly
                    // partial gpsData is still attached.
                    try {
                        gpsData.setLatitude(gps.getLatitude());
                        gpsData.setLongitude(gps.getLongitude());
                        if (gps.getLocationRadius() != null) {
                            gpsData.setAccuracy(gps.getLocationRadius());
                        }
                    } catch (Throwable ignore) {
                    }
                    commonsLocationObject.setGpsData(gpsData);
                }

                Set<FACategoryObject> locationCategories = new HashSet<>();
                List<com.zennoza.android.sdk.base.model.FACategoryObject> fenceCategoryList = locationObjectFence.getCategoryList();
                if (!CollectionUtils.isEmpty(fenceCategoryList)) {
                    for (com.zennoza.android.sdk.base.model.FACategoryObject categoryObject : fenceCategoryList) {
                        locationCategories.add(baseToCommon(categoryObject));
                    }
                }
                commonsLocationObject.setLocationCategories(locationCategories);

                // Keyed by attribute name, so a later attribute with the same name replaces an
                // earlier one.
                Map<String, FALocationAttribute> commonLocationAttribute = new HashMap<>();
                if (!CollectionUtils.isEmpty(locationObjectFence.getFenceAttributes())) {
                    for (FAFenceAttribute fenceAttribute : locationObjectFence.getFenceAttributes()) {
                        commonLocationAttribute.put(fenceAttribute.getName(), new FALocationAttribute(fenceAttribute.getName(),
                                fenceAttribute.getTypeAsMappingObject(), (Serializable) fenceAttribute.getValue()));
                    }
                }
                // A rejected attribute map is swallowed, with a stack trace only in debuggable
                // builds, so the rest of the location is still returned.
                try {
                    commonsLocationObject.setLocationAttributes(commonLocationAttribute);
                } catch (IllegalArgumentException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }

                commonsLocationObject.setNear(faLocationObject.getNear());
            }
            return commonsLocationObject;
        }


        /**
         * Computes and registers the next scheduled run of centralService. The user and client
         * default tracking durations count as 0 when null or unreadable, and SchedulerManager
         * combines them with nextTrackTime. If DataHelper cannot be initialized, nothing is
         * scheduled and the error is only printed in debuggable builds.
         */
        static void setNextScheduleWakeUp(Context applicationContext, long nextTrackTime, Class<? extends IntentService>
                centralService) {
            try {
                // Configuration reads go through storage, so DataHelper must be initialized first.
                if (!DataHelper.isInitialized()) {
                    DataHelper.initialize(applicationContext);
                }
                long userDefTime = 0;
                try {
                    UserConfiguration uCnf = UserConfiguration.getConfiguration(applicationContext);
                    userDefTime = uCnf.getUserDefaultTrackingDuration() != null ? uCnf.getUserDefaultTrackingDuration() : 0;
                } catch (CoreStorageReadException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }

                long clientDefTime = 0;
                try {
                    ClientConfiguration cCnf = ClientConfiguration.getConfiguration(applicationContext);
                    clientDefTime = cCnf.getClientDefaultTrackingDuration() != null ? cCnf.getClientDefaultTrackingDuration() : 0;
                } catch (CoreStorageReadException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }

                long t = SchedulerManager.nextScheduleWakeUp(applicationContext, nextTrackTime, userDefTime, clientDefTime);
                SchedulerManager.setNextSchedule(applicationContext, SchedulerManager.getNextSchedulingInfo(t), centralService);
            } catch (CoreStorageInitializationException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }

        public GetLocationByClientApi setPredictLocationNextTrackTime(long predictLocationNextTrackTime) {
            this.predictLocationNextTrackTime = predictLocationNextTrackTime;
            return this;
        }

        public GetLocationByClientApi setLocationKey(String locationKey) {
            this.locationKey = locationKey;
            return this;
        }

        public GetLocationByClientApi setScanTime(Date scanTime) {
            this.scanTime = scanTime;
            return this;
        }

        public GetLocationByClientApi setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        @Override
        protected GetLocationByClientRequest onPrepare(Context applicationContext) throws StatusCodeWrapperException {
            // The scan time goes to the server as the read time of the lookup.
            return new GetLocationByClientRequest().setLocationKey(locationKey).setReadTime(scanTime);
        }

        @Override
        public void execute(Context applicationContext, GetLocationByClientRequest request) throws StatusCodeWrapperException {
            execute(applicationContext, request, GetLocationByClientResponse.class);
        }

        @Override
        protected boolean shouldPostProcessRequest() {
            return true;
        }

        @Override
        protected StatusCodeObjectWrapper<FALocationObjectInternalWrapper> getStatusOnPostExecute(Context applicationContext) {

            // These three status codes return the superclass result unchanged, before any
            // scheduling or broadcast happens.
            StatusCodeObjectWrapper<FALocationObjectInternalWrapper> wrapper = super.getStatusOnPostExecute(applicationContext);
            if ("1.ICK.CAR".equals(wrapper.getStatusCode().getCode()) || "1.ICK.ECK".equals(wrapper.getStatusCode().getCode()) ||
                    "1.IR.UDCM".equals(wrapper.getStatusCode().getCode())) {
                return wrapper;
            }
            // No response object: the predicted time schedules the next run, and the client is
            // told the request was saved, but only if the scan is still fresh.
            if (getApiResponseObject() == null) {
                // set next wakeup here
                setNextScheduleWakeUp(applicationContext, predictLocationNextTrackTime, getCentralService());
                if (shouldPostProcessResultToClient(applicationContext, scanTime)) {
                    new FocusInternalBroadcast(applicationContext).setFailureCause("Server Unreachable, We have saved your request")
                            .sendLocationBroadcast();
                }
                return wrapper;
            }
            FALocationObject locationObject = getApiResponseObject().getLocationObject();
            // The server's next track time is given in seconds and converted to milliseconds; for
            // example, 300 becomes 300,000 ms. When it is absent, predictLocationNextTrackTime is
            // used.
            setNextScheduleWakeUp(applicationContext, getApiResponseObject().getNextTrackTimeInSeconds() == null ? predictLocationNextTrackTime
                    : getApiResponseObject().getNextTrackTimeInSeconds() * 1000, getCentralService());
            // Scheduling has already happened at this point; without a request id, the result is
            // reported as "0.FALNF" with no payload and nothing is cached or broadcast.
            if (requestId == null) {
                return new StatusCodeObjectWrapper<FALocationObjectInternalWrapper>(StatusCode.newStatusCode("0.FALNF", null), null);
            }
            // The success path runs only when a location came back and the response code is not
            // "0.FALNF". Otherwise the else branch broadcasts and reports a server-unreachable
            // failure.
            if (locationObject != null && !getApiResponseObject().getCode().equals("0.FALNF")) {
                FALocation commonsLocationObject = baseToCommonsLocation(locationObject, getApiResponseObject().getCode(), getApiResponseObject().getMessage());
                // The success wrapper is built before any storage work, so storage exceptions
                // below still return success.
                wrapper = new StatusCodeObjectWrapper<FALocationObjectInternalWrapper>(StatusCode.successfulStatusCode(), new
                        FALocationObjectInternalWrapper()
                        .setLocationObject(commonsLocationObject));
                try {
                    if (!DataHelper.isInitialized()) {
                        DataHelper.initialize(applicationContext);
                    }
                    if (locationKey == null || scanTime == null) {
                        // take the locationKey and scanTime from LocationKey storage
                        List<LocationKey> locationKeys = DataHelper.getInstance().getAll(LocationKey.class, 0, 1);
                        if (!CollectionUtils.isEmpty(locationKeys) && locationKeys.get(0) != null) {
                            locationKey = locationKeys.get(0).getLocationKey();
                            scanTime = locationKeys.get(0).getScanTime();
                        }
                    }
                    // Up to 1000 cache entries are loaded, but only to decide between the
                    // first-entry path and the clean-up-and-lookup path.
                    FALocationObjectCache locationObjectCache = null;
                    List<FALocationObjectCache> locationDataCacheList = DataHelper.getInstance().getAll(FALocationObjectCache.class, 0,
                            1000);
                    LocationRequestInfo request = DataHelper.getInstance().get(LocationRequestInfo.class, requestId);
                    // An unknown request id returns success without caching, marking anything
                    // served or broadcasting.
                    if (request == null) { // no stored request info, so nothing is saved
                        return wrapper;
                    }
                    FALocationObject faLocationObject = getApiResponseObject().getLocationObject();
                    // The request's own GPS reading fills in a missing one on the stored copy
                    // only; the FALocation in the wrapper was built earlier and does not get it.
                    if (faLocationObject.getGpsReading() == null && request.getGpsReading() != null) {
                        faLocationObject.setGpsReading(request.getGpsReading());
                    }
                    // First cache entry: it is stored with the local scanTime, while the update
                    // and insert paths below store the response's read time.
                    if (CollectionUtils.isEmpty(locationDataCacheList)) {
                        locationObjectCache = new FALocationObjectCache()
                                .setFaLocation(faLocationObject)
                                .setLocationKey(locationKey)
                                .setScanTime(scanTime)
                                .setLastUpdatedAt(ServerDate.getInstance(applicationContext).getDate());
                        locationObjectCache.save();
                        // The request is marked served only after the cache entry is saved; if
                        // that save throws, the request stays unserved.
                        request.setIsServed(true).save();
                        // The freshness check prefers the local scan time and falls back to the
                        // response's read time.
                        if (shouldPostProcessResultToClient(applicationContext, scanTime == null ? getApiResponseObject().getReadTime() :
                                scanTime)) {
                            new FocusInternalBroadcast(applicationContext).setRequestId(request.getRequestId())
                                    .sendLocationBroadcast();
                        }
                        return wrapper;
                    }
                    // Clean up the cached location data
                    LocationUtils.performCacheCleanUp(applicationContext, locationDataCacheList);

                    // Cache entries are looked up by locationKey; an existing entry is overwritten
                    // with the new location and timestamps.
                    locationObjectCache = DataHelper.getInstance().get(FALocationObjectCache.class, locationKey);
                    if (locationObjectCache != null) {
                        locationObjectCache.setLastUpdatedAt(ServerDate.getInstance(applicationContext).getDate())
                                .setFaLocation(faLocationObject).setScanTime(getApiResponseObject().getReadTime());
                        locationObjectCache.save();
                        request.setIsServed(true).save();
                        if (shouldPostProcessResultToClient(applicationContext, scanTime == null ? getApiResponseObject().getReadTime() :
                                scanTime)) {
                            new FocusInternalBroadcast(applicationContext).setRequestId(request.getRequestId()).sendLocationBroadcast();
                        }
                        return wrapper;
                    }
                    // No entry for this key yet, so a new one is added next to the existing
                    // entries.
                    locationObjectCache = new FALocationObjectCache()
                            .setLocationKey(locationKey).setLastUpdatedAt(ServerDate.getInstance(applicationContext).getDate())
                            .setFaLocation(faLocationObject).setScanTime(getApiResponseObject().getReadTime());
                    locationObjectCache.save();
                    request.setIsServed(true).save();
                    if (shouldPostProcessResultToClient(applicationContext, scanTime == null ? getApiResponseObject().getReadTime() :
                            scanTime)) {
                        new FocusInternalBroadcast(applicationContext).setRequestId(request.getRequestId()).sendLocationBroadcast();
                    }
                } catch (CoreStorageInitializationException | CoreStorageUnknownClassException |
                        CoreStorageObjectSaveException | CoreStorageReadException | SerializationException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            } else {
                // This broadcast carries only the request id, with no location and no failure
                // cause; the caller receives a server-unreachable failure status.
                if (shouldPostProcessResultToClient(applicationContext, scanTime == null ? getApiResponseObject().getReadTime() : scanTime)) {
                    new FocusInternalBroadcast(applicationContext).setRequestId(requestId).sendLocationBroadcast();
                }
                wrapper = new StatusCodeObjectWrapper<FALocationObjectInternalWrapper>
                        (StatusCodeUtils.serverUnreachableFailure(),
                                null);
            }
            return wrapper;
        }
    }
}
