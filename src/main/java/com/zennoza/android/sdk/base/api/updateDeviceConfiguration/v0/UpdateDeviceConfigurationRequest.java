/*
 * Holds the device's OS version, model, kernel version and identifier for a configuration update.
 * These fields match the first four of the service registration request, under the same tag
 * numbers, but there is no advertising id. Setters chain, and toString quotes each string before
 * appending BaseRequest's text.
 */
package com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;

import io.protostuff.Tag;

/**
 * Reports the device's current details to the server.
 */
public class UpdateDeviceConfigurationRequest extends BaseRequest {

    /**
     * Pins the Java serialization version. Altering it makes previously serialized requests fail
     * with an InvalidClassException.
     */
    private static final long serialVersionUID = -2127233273568258009L;

    /**
     * Each string is sent exactly as set, with no trimming or validation here. Tags 100 to 103
     * must stay unchanged for encoded data to decode.
     */
    @Tag(100)
    private String osVersion;
    @Tag(101)
    private String modelInfo;
    @Tag(102)
    private String kernelVersion;
    @Tag(103)
    private String deviceIdentifier;

    public UpdateDeviceConfigurationRequest() {
    }

    public String getOsVersion() {
        return osVersion;
    }

    public UpdateDeviceConfigurationRequest setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public String getModelInfo() {
        return modelInfo;
    }

    public UpdateDeviceConfigurationRequest setModelInfo(String modelInfo) {
        this.modelInfo = modelInfo;
        return this;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public UpdateDeviceConfigurationRequest setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
        return this;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public UpdateDeviceConfigurationRequest setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
        return this;
    }

    @Override
    public String toString() {
        return "UpdateDeviceConfigurationRequest{" +
                "osVersion='" + osVersion + '\'' +
                ", modelInfo='" + modelInfo + '\'' +
                ", kernelVersion='" + kernelVersion + '\'' +
                ", deviceIdentifier='" + deviceIdentifier + '\'' +
                "} " + super.toString();
    }
}
