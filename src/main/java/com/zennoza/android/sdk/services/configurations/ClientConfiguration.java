package com.zennoza.android.sdk.services.configurations;

import android.content.Context;
import android.util.Base64;

import com.zennoza.android.sdk.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.common.internal.serialize.ICoreDataSerializer;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.serialize.plugins.GsonSerializer;
import com.zennoza.android.sdk.common.internal.serialize.plugins.ProtostuffSerializer;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.utils.PreferenceUtils;
import com.zennoza.android.sdk.common.internal.utils.StringUtils;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.core.CoreStorageObject;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageKeyReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageWriteException;

import io.protostuff.Tag;

import java.util.List;

/**
 * The Class ClientConfiguration.
 * Encapsulates client side configurations.
 */
@FocusDataObject(database = "private")
public class ClientConfiguration extends CoreStorageObject {

    /** The Constant serialVersionUID. */
    @Ignore
    private static final long serialVersionUID = -4948489420367546823L;

    /** The Constant DEFAULT_LOCATION_DATA_CACHE_DURATION. For default location data caching duration of 1 day */
    @Ignore
    private static final long DEFAULT_LOCATION_DATA_CACHE_DURATION = 24 * 60 * 60 * 1000;

    /** The client default tracking duration. */
    @Tag(200)
    private Long clientDefaultTrackingDuration;

    /** The client service level. */
    @Tag(201)
    private ClientServiceLevel clientServiceLevel = ClientServiceLevel.ENABLED;

    /** The bluetooth request message. */
    @Tag(202)
    private String bluetoothRequestMessage;

    /** The on demand bluetooth request time out in hours. */
    @Tag(203)
    private Integer dailyOnDemandBtRequestTimeOutInHours;

    /** The remember me bluetooth request time out in hours. */
    @Tag(204)
    private Integer rememberMeBtRequestTimeOutInHours;

    /** The request gps data flag. */
    @Tag(205)
    private boolean requestGpsData;

    /** The location data caching duration in milliseconds. */
    @Tag(206)
    private Long locationDataCacheDuration;

    /** The post process time limit in minutes. */
    @Tag(207)
    private Long postProcessTimeLimitInMins;

    /**
     * Replace configuration.
     * @param context the context
     * @param newClientConfiguration the new client configuration
     * @throws CoreStorageWriteException the core storage write exception
     */
    public static void replaceConfiguration(Context context, ClientConfiguration newClientConfiguration) throws CoreStorageWriteException {
        try {
            // The stored configuration is replaced before the preference copy is written, so a
            // storage failure stops here and leaves the earlier preference copy in place.
            DataHelper.getInstance().removeAndSave(ClientConfiguration.class, newClientConfiguration);
            saveConfigToPreferences(context, newClientConfiguration);
        } catch (CoreStorageWriteException writeException) {
            // Write failures are rethrown to the caller, and serialization, key, class and
            // initialization failures below are rethrown as write failures.
            throw writeException;
        } catch (SerializationException | CoreStorageUnknownClassException | CoreStorageKeyReadException | CoreStorageInitializationException e) {
            throw new CoreStorageWriteException(e);
        }
    }

    /**
     * Save config to preferences.
     * @param context the context
     * @param configObj the config object
     */
    private static void saveConfigToPreferences(Context context, ClientConfiguration configObj) {
        ICoreDataSerializer serializer = null;

        // The same serializer choice must be made in getConfiguration(Context), otherwise bytes
        // written here could not be inflated there; Gson is used below JRE 7, Protostuff
        // otherwise.
        if (BaseContextUtils.getJreVersion() < 7) {
            serializer = new GsonSerializer();
        } else {
            serializer = new ProtostuffSerializer();
        }

        byte[] bytesToSave;
        try {
            bytesToSave = serializer.serialize(configObj);
            // The serialized bytes are stored as Base64 text because the preference holds a
            // string; Base64.DEFAULT must match the flag used when decoding.
            PreferenceUtils.putStringPreference(context, "clientConfig", Base64.encodeToString(bytesToSave, Base64.DEFAULT));
        } catch (SerializationException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the configuration.
     * @return the configuration
     * @throws CoreStorageReadException could not read core storage
     */
    public static ClientConfiguration getConfiguration() throws CoreStorageReadException {

        List<ClientConfiguration> clientConfigurationList = null;
        try {
            // Only the first stored row is read, offset 0 and limit 1, so the class is treated as
            // holding a single configuration.
            clientConfigurationList = DataHelper.getInstance().getAll(ClientConfiguration.class, 0, 1);
        } catch (CoreStorageUnknownClassException | CoreStorageReadException | CoreStorageInitializationException e) {
            throw new CoreStorageReadException(e);
        }

        ClientConfiguration requiredConfiguration = null;
        // When storage holds no configuration, a default one is created and saved, so every later
        // read finds a row; if the save fails the unsaved default is still returned.
        if (CollectionUtils.isEmpty(clientConfigurationList)) {
            try {
                requiredConfiguration = new ClientConfiguration();
                requiredConfiguration.save();
            } catch (CoreStorageObjectSaveException ignored) {
                if (BaseContextUtils.isDebuggable()) {
                    ignored.printStackTrace();
                }
            }
        } else {
            requiredConfiguration = clientConfigurationList.get(0);
        }

        return requiredConfiguration;
    }

    /**
     * Gets the configuration.
     * @param context the context
     * @return the configuration
     * @throws CoreStorageReadException the core storage read exception
     */
    public static ClientConfiguration getConfiguration(Context context) throws CoreStorageReadException {
        ClientConfiguration cConfig = null;

        // The preference copy is read first so that a stored configuration can be returned without
        // initializing DataHelper; storage is touched only when the preference is empty or cannot
        // be inflated.
        String config = PreferenceUtils.getStringPreference(context, "clientConfig");
        if (!StringUtils.isEmpty(config)) {
            ICoreDataSerializer serializer = null;

            if (BaseContextUtils.getJreVersion() < 7) {
                serializer = new GsonSerializer();
            } else {
                serializer = new ProtostuffSerializer();
            }
            try {
                // A failed or null inflate falls through to storage instead of failing the call.
                cConfig = serializer.inflate(ClientConfiguration.class, Base64.decode(config, Base64.DEFAULT));
                if (null != cConfig) {
                    return cConfig;
                }
            } catch (SerializationException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }

        // Storage is initialized here only when needed, because the fast path above may have
        // returned before any storage call.
        if (!DataHelper.isInitialized()) {
            try {
                DataHelper.initialize(context);
            } catch (CoreStorageInitializationException e) {
                throw new CoreStorageReadException(e);
            }
        }

        cConfig = getConfiguration();

        // Whatever storage returned, including a freshly created default, is cached back under
        // "clientConfig" so the next call can take the preference path; a default whose save
        // failed is still returned and cached.
        saveConfigToPreferences(context, cConfig);

        return cConfig;
    }

    /**
     * Gets the client default tracking duration.
     * @return the client default tracking duration
     */
    public Long getClientDefaultTrackingDuration() {
        return clientDefaultTrackingDuration;
    }

    /**
     * Sets the client default tracking duration.
     *
     * @param clientDefaultTrackingDuration the new client default tracking duration
     * @return the client configuration
     */
    public ClientConfiguration setClientDefaultTrackingDuration(Long clientDefaultTrackingDuration) {
        this.clientDefaultTrackingDuration = clientDefaultTrackingDuration;
        return this;
    }

    /**
     * @return the client service level
     */
    public ClientServiceLevel getClientServiceLevel() {
        return clientServiceLevel;
    }

    /**
     * @param clientServiceLevel the clientServiceLevel to set
     * @return the client configuration
     */
    public ClientConfiguration setClientServiceLevel(ClientServiceLevel clientServiceLevel) {
        this.clientServiceLevel = clientServiceLevel;
        return this;
    }

    /**
     * @return the bluetooth request message
     */
    public String getBluetoothRequestMessage() {
        return bluetoothRequestMessage;
    }

    /**
     * @param bluetoothRequestMessage the bluetoothRequestMessage to set
     * @return the client configuration
     */
    public ClientConfiguration setBluetoothRequestMessage(String bluetoothRequestMessage) {
        this.bluetoothRequestMessage = bluetoothRequestMessage;
        return this;
    }

    /**
     * @return the remember me bluetooth request time out in hours
     */
    public Integer getRememberMeBtRequestTimeOutInHours() {
        return rememberMeBtRequestTimeOutInHours;
    }

    /**
     * Sets the remember me bluetooth request time in hours.
     * @param rememberMeBtRequestTimeOutInHours the new remember me bluetooth request time out in hours
     * @return the client configuration
     */
    public ClientConfiguration setRememberMeBtRequestTimeOutInHours(Integer rememberMeBtRequestTimeOutInHours) {
        this.rememberMeBtRequestTimeOutInHours = rememberMeBtRequestTimeOutInHours;
        return this;
    }

    /**
     * Gets the daily on demand bt request time out in hours.
     * @return the daily on demand bt request time out in hours
     */
    public Integer getDailyOnDemandBtRequestTimeOutInHours() {
        return dailyOnDemandBtRequestTimeOutInHours;
    }

    /**
     * Sets the daily on demand bt request time out in hours.
     * @param dailyOnDemandBtRequestTimeOutInHours the new daily on demand bt request time out in hours
     * @return the client configuration
     */
    public ClientConfiguration setDailyOnDemandBtRequestTimeOutInHours(Integer dailyOnDemandBtRequestTimeOutInHours) {
        this.dailyOnDemandBtRequestTimeOutInHours = dailyOnDemandBtRequestTimeOutInHours;
        return this;
    }

    /**
     * @return true if gps data is requested
     */
    public boolean getRequestGpsData() {
        return requestGpsData;
    }

    /**
     * Sets the request gps data.
     * @param requestGpsData the new request gps data
     * @return the client configuration
     */
    public ClientConfiguration setRequestGpsData(boolean requestGpsData) {
        this.requestGpsData = requestGpsData;
        return this;
    }

    /**
     * @return the duration in milliseconds for which location data is cached, or the default when unset or negative
     */
    public Long getLocationDataCacheDuration() {
        // A null or negative stored value falls back to one day, 24 * 60 * 60 * 1000 = 86400000
        // ms; zero is returned as is and is not replaced by the default.
        if (null == locationDataCacheDuration || locationDataCacheDuration < 0) {
            return DEFAULT_LOCATION_DATA_CACHE_DURATION;
        }
        return locationDataCacheDuration;
    }

    /**
     * Sets the location data caching duration.
     * @param locationDataCacheDurationInMinutes the locationDataCacheDuration to set, in minutes
     * @return the client configuration
     */
    public ClientConfiguration setLocationDataCacheDuration(Long locationDataCacheDurationInMinutes) {
        // The argument is in minutes but the field holds milliseconds, so 5 becomes 5 * 60 * 1000
        // = 300000; a null argument throws NullPointerException on unboxing, and a very large
        // value overflows long silently.
        this.locationDataCacheDuration = locationDataCacheDurationInMinutes * 60 * 1000;
        return this;
    }

    /**
     * @return the post process time limit in minutes
     */
    public Long getPostProcessTimeLimitInMins() {
        return postProcessTimeLimitInMins;
    }

    /**
     * Sets the post process time limit in mins.
     * @param postProcessTimeLimitInMins the post process time limit in minutes
     * @return the client configuration
     */
    public ClientConfiguration setPostProcessTimeLimitInMins(Long postProcessTimeLimitInMins) {
        this.postProcessTimeLimitInMins = postProcessTimeLimitInMins;
        return this;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ClientConfiguration{" + "clientDefaultTrackingDuration=" + clientDefaultTrackingDuration + ", clientServiceLevel=" + clientServiceLevel + ", bluetoothRequestMessage='" + bluetoothRequestMessage
                + '\'' + ", dailyOnDemandBtRequestTimeOutInHours=" + dailyOnDemandBtRequestTimeOutInHours + ", rememberMeBtRequestTimeOutInHours=" + rememberMeBtRequestTimeOutInHours + ", requestGpsData="
                + requestGpsData + ", locationDataCacheDuration=" + locationDataCacheDuration + ", postProcessTimeLimitInMins=" + postProcessTimeLimitInMins + '}' + super.toString();
    }
}
