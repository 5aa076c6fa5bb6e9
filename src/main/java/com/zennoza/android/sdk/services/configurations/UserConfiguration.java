/*
 * Stores one user's settings: a tracking duration, a primary-key code and a service level that
 * defaults to ALL_SERVICES_ON. The settings are kept in DataHelper storage and also cached as a
 * Base64 string under the "userConfig" preference. getConfiguration(Context) tries the cache
 * first, then falls back to storage, initializing DataHelper if needed, and writes the result back
 * to the cache. replaceConfiguration swaps the stored record and then refreshes the cache. Reads
 * and writes pick the serializer by the same JRE test, so cached bytes are always decoded with the
 * serializer that wrote them.
 */
package com.zennoza.android.sdk.services.configurations;

import android.content.Context;
import android.util.Base64;

import com.zennoza.android.sdk.common.configuration.UserServiceLevel;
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
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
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
 * The Class UserConfiguration.
 */
@FocusDataObject
public class UserConfiguration extends CoreStorageObject {

    /** The Constant serialVersionUID. */
    @Ignore
    private static final long serialVersionUID = -6742511576398667581L;

    /** The user default tracking duration. */
    @Tag(200)
    private Long userDefaultTrackingDuration;

    /** The udcm code. */
    @Tag(201)
    @PrimaryKey
    private String udcmCode;

    /** The user service level. */
    @Tag(202)
    private UserServiceLevel userServiceLevel = UserServiceLevel.ALL_SERVICES_ON;

    /**
     * Gets the configuration.
     * @return the configuration
     * @throws CoreStorageReadException could not read core storage
     */
    public static UserConfiguration getConfiguration() throws CoreStorageReadException {

        List<UserConfiguration> userConfigurationList = null;
        try {
            // Only the first element of the returned list is used below, so one stored record
            // stands for the user's configuration.
            userConfigurationList = DataHelper.getInstance().getAll(UserConfiguration.class, 0, 1);
        } catch (CoreStorageUnknownClassException | CoreStorageReadException | CoreStorageInitializationException e) {
            // Unknown-class and initialization failures are wrapped, so callers only ever handle
            // CoreStorageReadException from this method.
            throw new CoreStorageReadException(e);
        }

        UserConfiguration requiredConfiguration = null;
        // When storage holds nothing, a default instance is created and saved, so the next call
        // finds a record; the returned default has ALL_SERVICES_ON and null for the other fields.
        if (CollectionUtils.isEmpty(userConfigurationList)) {
            try {
                requiredConfiguration = new UserConfiguration();
                requiredConfiguration.save();
            } catch (CoreStorageObjectSaveException ignored) {
                // A failed save is only printed in debuggable builds; the unsaved default is still
                // returned, and the next call with empty storage will try to create and save one
                // again.
                if (BaseContextUtils.isDebuggable()) {
                    ignored.printStackTrace();
                }
            }
        } else {
            requiredConfiguration = userConfigurationList.get(0);
        }

        return requiredConfiguration;
    }

    /**
     * Gets the configuration.
     * @param context the context
     * @return the configuration
     * @throws CoreStorageReadException the core storage read exception
     */
    public static UserConfiguration getConfiguration(Context context) throws CoreStorageReadException {

        UserConfiguration uConfig = null;

        // The preference cache is checked first; an empty value skips straight to the storage
        // path.
        String config = PreferenceUtils.getStringPreference(context, "userConfig");
        if (!StringUtils.isEmpty(config)) {
            ICoreDataSerializer serializer = null;

            // This test must match the one in saveConfigToPreferences, or the cached bytes would
            // reach a serializer that did not write them.
            if (BaseContextUtils.getJreVersion() < 7) {
                serializer = new GsonSerializer();
            } else {
                serializer = new ProtostuffSerializer();
            }
            try {
                uConfig = serializer.inflate(UserConfiguration.class, Base64.decode(config, Base64.DEFAULT));
                // A null inflate result falls through to storage just like a
                // SerializationException does, so a bad cache entry is replaced by the storage
                // value further down.
                if (null != uConfig) {
                    return uConfig;
                }
            } catch (SerializationException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }

        // The storage path can be reached before DataHelper is set up, so it is initialized here;
        // failure to initialize surfaces as a read exception.
        if (!DataHelper.isInitialized()) {
            try {
                DataHelper.initialize(context);
            } catch (CoreStorageInitializationException e) {
                throw new CoreStorageReadException(e);
            }
        }

        uConfig = getConfiguration();

        // Whatever storage returned, including a default whose save failed, is cached back so the
        // next call takes the preference path; a serialization failure here is only printed and
        // does not stop the return.
        saveConfigToPreferences(context, uConfig);

        return uConfig;
    }

    /**
     * Replace configuration.
     * @param context the context
     * @param newUserConfiguration the new user configuration
     * @throws CoreStorageWriteException write exception occurred
     */
    public static void replaceConfiguration(Context context, UserConfiguration newUserConfiguration) throws CoreStorageWriteException {
        try {
            // Storage is written before the cache, so if removeAndSave throws, the preference
            // keeps the previous configuration and still matches what was stored last.
            DataHelper.getInstance().removeAndSave(UserConfiguration.class, newUserConfiguration);
            saveConfigToPreferences(context, newUserConfiguration);
        } catch (CoreStorageWriteException writeException) {
            // Write failures pass through unchanged, and key, serialization, class and
            // initialization failures are wrapped, so callers only ever handle
            // CoreStorageWriteException.
            throw writeException;
        } catch (CoreStorageKeyReadException | SerializationException | CoreStorageUnknownClassException | CoreStorageInitializationException e) {
            throw new CoreStorageWriteException(e);
        }
    }

    /**
     * Save config to preferences.
     * @param context the context
     * @param configObj the config object
     */
    private static void saveConfigToPreferences(Context context, UserConfiguration configObj) {
        ICoreDataSerializer serializer = null;

        if (BaseContextUtils.getJreVersion() < 7) {
            serializer = new GsonSerializer();
        } else {
            serializer = new ProtostuffSerializer();
        }

        byte[] bytesToSave;
        try {
            bytesToSave = serializer.serialize(configObj);
            // Base64.DEFAULT here must match the decode flag used in getConfiguration(Context), or
            // cached values would not round-trip.
            PreferenceUtils.putStringPreference(context, "userConfig", Base64.encodeToString(bytesToSave, Base64.DEFAULT));
        } catch (SerializationException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return the user default tracking duration
     */
    public Long getUserDefaultTrackingDuration() {
        return userDefaultTrackingDuration;
    }

    /**
     * @param userDefaultTrackingDuration the userDefaultTrackingDuration to set
     * @return the user configuration
     */
    public UserConfiguration setUserDefaultTrackingDuration(Long userDefaultTrackingDuration) {
        this.userDefaultTrackingDuration = userDefaultTrackingDuration;
        return this;
    }

    /**
     * @return the udcm code
     */
    public String getUdcmCode() {
        return udcmCode;
    }

    /**
     * @param udcmCode the udcmCode to set
     */
    public void setUdcmCode(String udcmCode) {
        // udcmCode is the storage primary key; unlike the other setters this one returns nothing,
        // so it cannot be chained.
        this.udcmCode = udcmCode;
    }

    /**
     * @return the user service level
     */
    public UserServiceLevel getUserServiceLevel() {
        return userServiceLevel;
    }

    /**
     * @param userServiceLevel the userServiceLevel to set
     * @return the user configuration
     */
    public UserConfiguration setUserServiceLevel(UserServiceLevel userServiceLevel) {
        this.userServiceLevel = userServiceLevel;
        return this;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "UserConfiguration{" + "userDefaultTrackingDuration=" + userDefaultTrackingDuration + ", udcmCode='" + udcmCode + '\'' + ", userServiceLevel=" + userServiceLevel + "} " + super.toString();
    }
}
