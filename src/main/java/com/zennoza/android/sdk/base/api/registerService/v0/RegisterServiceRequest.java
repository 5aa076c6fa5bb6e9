/*
 * Holds the device details sent when the service registers. These are a combined OS and SDK
 * version string, the model, the kernel version, a device identifier and an optional advertising
 * id. It is a chained-setter bean whose fields are encoded by protostuff tag, and its toString
 * wraps each string field in quotes before appending BaseRequest's text.
 */
package com.zennoza.android.sdk.base.api.registerService.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;

import io.protostuff.Tag;

/**
 * Registers this device with the server for the client key.
 */
public class RegisterServiceRequest extends BaseRequest {

    /**
     * Pins the Java serialization version. A different value makes previously serialized instances
     * of this class fail to load.
     */
    private static final long serialVersionUID = -5972589826674691734L;

    /**
     * Sent as "<os version>:<sdk version>".
     */
    @Tag(100)
    private String osVersion;
    /**
     * Tag numbers fix each field's slot in the encoding, so they must stay unique and stable. In
     * toString a null string field prints as the text null inside quotes, so a logged 'null' may
     * mean the value was absent.
     */
    @Tag(101)
    private String modelInfo;
    @Tag(102)
    private String kernelVersion;
    @Tag(103)
    private String deviceIdentifier;
    /**
     * Optional; null when Play services cannot provide one.
     */
    @Tag(104)
    private String advertisingId;

    public RegisterServiceRequest() {
    }

    public String getOsVersion() {
        return osVersion;
    }

    public RegisterServiceRequest setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public String getModelInfo() {
        return modelInfo;
    }

    public RegisterServiceRequest setModelInfo(String modelInfo) {
        this.modelInfo = modelInfo;
        return this;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public RegisterServiceRequest setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
        return this;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public RegisterServiceRequest setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
        return this;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public RegisterServiceRequest setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
        return this;
    }

    @Override
    public String toString() {
        return "RegisterServiceRequest{" +
                "osVersion='" + osVersion + '\'' +
                ", modelInfo='" + modelInfo + '\'' +
                ", kernelVersion='" + kernelVersion + '\'' +
                ", deviceIdentifier='" + deviceIdentifier + '\'' +
                ", advertisingId='" + advertisingId + '\'' +
                "} " + super.toString();
    }
}
