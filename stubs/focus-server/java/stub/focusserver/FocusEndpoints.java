// A small stand-in for the Focus server, which cannot be had here: its endpoints and in-memory state.
package stub.focusserver;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.androidbase.common.configuration.ClientConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.androidbase.common.configuration.UserConfiguration;
import com.zennoza.android.sdk.androidbase.common.configuration.UserServiceLevel;
import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;
import com.zennoza.android.sdk.androidbase.common.gsm.GSMReading;
import com.zennoza.android.sdk.androidbase.common.user.User;
import com.zennoza.android.sdk.androidbase.common.wifi.WifiReading;
import com.zennoza.android.sdk.base.api.associateLocationParams.v0.AssociateLocationParamsRequest;
import com.zennoza.android.sdk.base.api.associateLocationParams.v0.AssociateLocationParamsResponse;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationResponse;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.PredictLocationRequestSRO;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.PredictLocationResponseSRO;
import com.zennoza.android.sdk.base.api.fetchUserInfo.v0.FetchUserResponse;
import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientRequest;
import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientResponse;
import com.zennoza.android.sdk.base.api.healthCheck.v0.HealthCheckResponse;
import com.zennoza.android.sdk.base.api.predictLocation.v0.PredictLocationRequest;
import com.zennoza.android.sdk.base.api.predictLocation.v0.PredictLocationResponse;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceRequest;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceResponse;
import com.zennoza.android.sdk.base.api.registerUser.v0.RegisterUserRequest;
import com.zennoza.android.sdk.base.api.registerUser.v0.RegisterUserResponse;
import com.zennoza.android.sdk.base.api.servedLocationDetailsByCache.v0.ServedLocationDetailsByCacheRequest;
import com.zennoza.android.sdk.base.api.servedLocationDetailsByCache.v0.ServedLocationDetailsByCacheResponse;
import com.zennoza.android.sdk.base.api.unregisterUser.v0.UnregisterUserResponse;
import com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0.UpdateDeviceConfigurationResponse;
import com.zennoza.android.sdk.base.api.updateUserInfo.v0.UpdateUserInfoRequest;
import com.zennoza.android.sdk.base.api.updateUserInfo.v0.UpdateUserInfoResponse;
import com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0.UpdateUserServiceLevelRequest;
import com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0.UpdateUserServiceLevelResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers each api key from the request and the state kept for the client key and device (udcm
 * code). Every method is synchronized: the HTTP thread and a test share the state.
 */
final class FocusEndpoints {

    /**
     * Default tracking period, in ms in the configurations and in seconds as the next track time.
     */
    static final long TRACKING_DURATION_MILLIS = 15 * 60 * 1000L;

    /**
     * What the server knows of one registered device of one client.
     */
    private static final class Device {
        final String udcmCode;
        User user;
        boolean userEnabled = true;
        boolean deviceEnabled = true;
        boolean trackingEnabled = true;
        /** Event params by "<location key>@<read time ms>": the request carries no request id. */
        final Map<String, Map<String, String>> eventParams = new LinkedHashMap<>();
        final List<ServedLocationDetailsByCacheRequest> servedFromCache = new ArrayList<>();

        Device(String udcmCode) {
            this.udcmCode = udcmCode;
        }

        /**
         * The user service level from the flags, the first that applies: user disabled ->
         * USER_DISABLED, device disabled -> USER_DEVICE_DISABLED, background tracking off ->
         * BACKGROUND_TRACKING_OFF, all on -> ALL_SERVICES_ON.
         */
        UserConfiguration userConfiguration() {
            UserServiceLevel level = !userEnabled ? UserServiceLevel.USER_DISABLED
                    : !deviceEnabled ? UserServiceLevel.USER_DEVICE_DISABLED
                    : !trackingEnabled ? UserServiceLevel.BACKGROUND_TRACKING_OFF
                    : UserServiceLevel.ALL_SERVICES_ON;
            return new UserConfiguration()
                    .setUdcmCode(udcmCode)
                    .setUserDefaultTrackingDuration(TRACKING_DURATION_MILLIS)
                    .setUserServiceLevel(level);
        }
    }

    private final Places places;
    /** Udcm code by client key + "|" + device identifier, so a device keeps its code. */
    private final Map<String, String> udcmCodes = new HashMap<>();
    /** Devices by client key + "|" + udcm code. */
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, List<Object>> received = new HashMap<>();
    /** What predictions answer as nextBleScanNeeded. */
    private boolean nextBleScanNeeded;
    /** How far the server's clock is ahead of this machine's, in ms. */
    private long clockOffset;

    FocusEndpoints(Places places) {
        this.places = places;
    }

    synchronized List<Object> received(String apiKey) {
        List<Object> requests = received.get(apiKey);
        return requests == null ? new ArrayList<Object>() : new ArrayList<Object>(requests);
    }

    synchronized void setNextBleScanNeeded(boolean needed) {
        nextBleScanNeeded = needed;
    }

    synchronized void setClockOffset(long millis) {
        clockOffset = millis;
    }

    synchronized void reset() {
        nextBleScanNeeded = false;
        udcmCodes.clear();
        devices.clear();
        received.clear();
        clockOffset = 0;
    }

    /**
     * @param responseClass the class the SDK inflates for this api key, used for failures.
     * @return the response to the request, successful or not.
     */
    synchronized BaseResponse answer(String apiKey, BaseRequest request, String clientKey, String udcmCode,
                                     Class<? extends BaseResponse> responseClass) {
        List<Object> requests = received.get(apiKey);
        if (requests == null) {
            requests = new ArrayList<>();
            received.put(apiKey, requests);
        }
        requests.add(request);

        // Any non-empty key is accepted: the server makes no key of its own.
        if (clientKey == null || clientKey.isEmpty()) {
            return failure(responseClass, "1.ICK.ECK", "Illegal or expired client key sent in request");
        }
        if ("healthCheck".equals(apiKey)) {
            return ok(new HealthCheckResponse());
        }
        if ("registerService_v0".equals(apiKey)) {
            return registerService(clientKey, (RegisterServiceRequest) request);
        }
        Device device = devices.get(clientKey + "|" + (udcmCode != null ? udcmCode : request.getUdcmCode()));
        if (device == null) {
            // The SDK answers this code by registering again and retrying once.
            return failure(responseClass, "1.IR.UDCM", "Unknown device, register the service again");
        }
        switch (apiKey) {
            case "registerUser_v0":
                User user = ((RegisterUserRequest) request).getUser();
                if (user == null || user.getClientUserIdentifier() == null) {
                    return failure(responseClass, "1.IR.USER", "No user identifier in the request");
                }
                device.user = user;
                return ok(new RegisterUserResponse()
                        .setUserConfiguration(device.userConfiguration())
                        .setClientConfiguration(clientConfiguration()));
            case "unregisterUser_v0":
                device.user = null;
                device.userEnabled = true;
                return ok(new UnregisterUserResponse()
                        .setUserConfiguration(device.userConfiguration())
                        .setClientConfiguration(clientConfiguration()));
            case "updateUserInfo_v0":
                User newUserInfo = ((UpdateUserInfoRequest) request).getNewUserInfo();
                if (device.user == null) {
                    return failure(responseClass, "1.NF.USER", "User not registered");
                }
                if (newUserInfo == null) {
                    return failure(responseClass, "1.IR.USER", "No user in the request");
                }
                device.user = newUserInfo;
                return ok(new UpdateUserInfoResponse()
                        .setUserConfiguration(device.userConfiguration())
                        .setClientConfiguration(clientConfiguration()));
            case "updateUserServiceLevel_v0":
                // A null flag leaves that setting as it is.
                UpdateUserServiceLevelRequest levelRequest = (UpdateUserServiceLevelRequest) request;
                if (levelRequest.getUserEnabled() != null) {
                    device.userEnabled = levelRequest.getUserEnabled();
                }
                if (levelRequest.getUserDeviceEnabled() != null) {
                    device.deviceEnabled = levelRequest.getUserDeviceEnabled();
                }
                if (levelRequest.getBackgroundTrackingEnabled() != null) {
                    device.trackingEnabled = levelRequest.getBackgroundTrackingEnabled();
                }
                return ok(new UpdateUserServiceLevelResponse()
                        .setUserConfiguration(device.userConfiguration())
                        .setClientConfiguration(clientConfiguration()));
            case "fetchUser_v0":
                if (device.user == null) {
                    return failure(responseClass, "1.NF.USER", "User not registered");
                }
                return ok(new FetchUserResponse().setUserInfo(device.user));
            case "updateDeviceConfiguration_v0":
                return ok(new UpdateDeviceConfigurationResponse()
                        .setServerTime(new Date(System.currentTimeMillis() + clockOffset))
                        .setUserConfiguration(device.userConfiguration())
                        .setClientConfiguration(clientConfiguration()));
            case "predictLocation_v0":
                return predictLocation((PredictLocationRequest) request);
            case "predictLocation_v2":
                return predictLocationBatch((BatchPredictLocationRequest) request);
            case "getLocationByClient_v0":
                return getLocationByClient((GetLocationByClientRequest) request);
            case "associateLocationParams_v0":
                AssociateLocationParamsRequest paramsRequest = (AssociateLocationParamsRequest) request;
                device.eventParams.put(paramsRequest.getLocationKey() + "@"
                                + (paramsRequest.getReadTime() == null ? null : paramsRequest.getReadTime().getTime()),
                        paramsRequest.getEventParams());
                return ok(new AssociateLocationParamsResponse());
            case "servedLocationDetailsByCache_v0":
                device.servedFromCache.add((ServedLocationDetailsByCacheRequest) request);
                return ok(new ServedLocationDetailsByCacheResponse()
                        .setNextTrackTimeInSeconds(TRACKING_DURATION_MILLIS / 1000));
            default:
                return failure(responseClass, "1.SWW", "Unknown api " + apiKey);
        }
    }

    /**
     * Hands out a udcm code per device identifier (the same one on every later registration) and
     * the configurations.
     */
    private BaseResponse registerService(String clientKey, RegisterServiceRequest request) {
        String deviceKey = clientKey + "|" + request.getDeviceIdentifier();
        String udcmCode = request.getDeviceIdentifier() == null ? null : udcmCodes.get(deviceKey);
        if (udcmCode == null) {
            udcmCode = "UDCM-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            if (request.getDeviceIdentifier() != null) {
                udcmCodes.put(deviceKey, udcmCode);
            }
        }
        Device device = devices.get(clientKey + "|" + udcmCode);
        if (device == null) {
            device = new Device(udcmCode);
            devices.put(clientKey + "|" + udcmCode, device);
        }
        // The stub wants no Wi-Fi toggling for scans.
        return ok(new RegisterServiceResponse()
                .setServerTime(new Date(System.currentTimeMillis() + clockOffset))
                .setUserConfiguration(device.userConfiguration())
                .setClientConfiguration(clientConfiguration())
                .setShouldToggleWifi(Boolean.FALSE));
    }

    /**
     * One prediction, answered in the v0 response the SDK inflates for it.
     */
    private BaseResponse predictLocation(PredictLocationRequest request) {
        PredictLocationResponseSRO prediction = predict(request.getWifiReading(), request.getGsmReading(),
                request.getGpsReading(), request.getScanStartTime(), request.getScanEndTime(), request.getRequestId());
        PredictLocationResponse response = new PredictLocationResponse()
                .setLocationKey(prediction.getLocationKey())
                .setReadTime(prediction.getReadTime())
                .setNextTrackTimeInSeconds(prediction.getNextTrackTimeInSeconds())
                .setNextBleScanNeeded(prediction.isNextBleScanNeeded())
                .setGpsReading(prediction.getGpsReading());
        return ok(response);
    }

    /**
     * One result per request item, each carrying its item's request id.
     */
    private BaseResponse predictLocationBatch(BatchPredictLocationRequest request) {
        Set<PredictLocationResponseSRO> predictions = new LinkedHashSet<>();
        if (request.getPredictRequests() != null) {
            for (PredictLocationRequestSRO item : request.getPredictRequests()) {
                predictions.add(predict(item.getWifiReading(), item.getGsmReading(), item.getGpsReading(),
                        item.getScanStartTime(), item.getScanEndTime(), item.getRequestId()));
            }
        }
        return ok(new BatchPredictLocationResponse().setPredictResponses(predictions));
    }

    /**
     * The place for the readings, or key "0" with code "0.FALNF" when none matches. The read time
     * is the scan's; the GPS reading sent is echoed.
     */
    private PredictLocationResponseSRO predict(WifiReading wifiReading, GSMReading gsmReading, GPSReading gpsReading,
                                               Date scanStartTime, Date scanEndTime, String requestId) {
        Places.Place place = places.predict(wifiReading, gsmReading, gpsReading);
        Date readTime = scanEndTime != null ? scanEndTime : scanStartTime != null ? scanStartTime : new Date();
        return new PredictLocationResponseSRO()
                .setRequestId(requestId)
                .setReadTime(readTime)
                .setNextTrackTimeInSeconds(TRACKING_DURATION_MILLIS / 1000)
                .setNextBleScanNeeded(nextBleScanNeeded)
                .setGpsReading(gpsReading)
                .setLocationKey(place == null ? "0" : place.locationKey)
                .setLocation(place == null ? null : place.toLocationObject())
                .setCode(place == null ? "0.FALNF" : "0")
                .setMessage(place == null ? "Location not found" : "OK");
    }

    private BaseResponse getLocationByClient(GetLocationByClientRequest request) {
        Places.Place place = places.get(request.getLocationKey());
        GetLocationByClientResponse response = new GetLocationByClientResponse()
                .setReadTime(request.getReadTime() != null ? request.getReadTime() : new Date())
                .setNextTrackTimeInSeconds(TRACKING_DURATION_MILLIS / 1000);
        if (place == null) {
            response.setCode("0.FALNF").setMessage("Location not found");
            return response;
        }
        return ok(response.setLocationObject(place.toLocationObject()));
    }

    /**
     * The client's settings: enabled, with every value the SDK copies (durations in ms, cache and
     * post-process limits in minutes).
     */
    private static ClientConfiguration clientConfiguration() {
        return new ClientConfiguration()
                .setClientServiceLevel(ClientServiceLevel.ENABLED)
                .setClientDefaultTrackingDuration(TRACKING_DURATION_MILLIS)
                .setBluetoothRequestMessage("Turn on Bluetooth to find the places around you more precisely.")
                .setDailyOnDemandBtRequestTimeOutInHours(24)
                .setRememberMeBtRequestTimeOutInHours(7 * 24)
                .setRequestGpsData(Boolean.TRUE)
                .setLocationDataCacheDurationInMins(60L)
                .setPostProcessTimeLimitInMins(60L);
    }

    private static <R extends BaseResponse> R ok(R response) {
        response.setCode("0").setMessage("OK");
        return response;
    }

    private static BaseResponse failure(Class<? extends BaseResponse> responseClass, String code, String message) {
        BaseResponse response;
        try {
            response = responseClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            response = new BaseResponse();
        }
        return response.setCode(code).setMessage(message);
    }
}
