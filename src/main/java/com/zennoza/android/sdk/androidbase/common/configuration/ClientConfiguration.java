/*
 * Carries the client settings as boxed values so each one can be absent, with null meaning the
 * server sent nothing for it. Readers must check for null before unboxing, because unboxing a null
 * Long, Integer or Boolean throws NullPointerException. Each setter returns this for chaining.
 * toString prints every field and puts the string in quotes.
 */
package com.zennoza.android.sdk.androidbase.common.configuration;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * Client (app) settings as the server sends them in registration and user responses.
 * FocusCommonsService.updateDatabases copies them into the stored configuration.
 */
public class ClientConfiguration implements Serializable {

    /**
     * A fixed serialVersionUID lets instances serialized earlier still deserialize. Changing it
     * makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1437394143810916860L;

    /**
     * Default tracking period; copied only when positive.
     */
    @Tag(1)
    private Long clientDefaultTrackingDuration;
    /**
     * Unset (null) takes PredictLocation's disable branch in FocusCommonsService.updateDatabases.
     */
    @Tag(2)
    private ClientServiceLevel clientServiceLevel;
    /**
     * Stored as given, with no length or content check; null when absent.
     */
    @Tag(3)
    private String bluetoothRequestMessage;
    /**
     * Integer, not int, so null when absent. Guard it before arithmetic; for example, 24 hours
     * times 3600000 gives 86400000 ms.
     */
    @Tag(4)
    private Integer dailyOnDemandBtRequestTimeOutInHours;
    /**
     * Same type and null rule as the daily timeout above; the value is in hours.
     */
    @Tag(5)
    private Integer rememberMeBtRequestTimeOutInHours;
    /**
     * Boolean, not boolean, so it has three states: true, false and not sent (null).
     * Boolean.TRUE.equals(value) reads null as false without throwing.
     */
    @Tag(6)
    private Boolean requestGpsData;
    /**
     * In minutes; the stored configuration keeps milliseconds.
     */
    @Tag(7)
    private Long locationDataCacheDurationInMins;
    /**
     * In minutes. Multiplying by 60000 gives milliseconds, so 5 becomes 300000. A null value must
     * be handled before that multiplication.
     */
    @Tag(8)
    private Long postProcessTimeLimitInMins;

    public ClientConfiguration() {
    }

    public Long getClientDefaultTrackingDuration() {
        return clientDefaultTrackingDuration;
    }

    public ClientConfiguration setClientDefaultTrackingDuration(Long clientDefaultTrackingDuration) {
        this.clientDefaultTrackingDuration = clientDefaultTrackingDuration;
        return this;
    }

    public ClientServiceLevel getClientServiceLevel() {
        return clientServiceLevel;
    }

    public ClientConfiguration setClientServiceLevel(ClientServiceLevel clientServiceLevel) {
        this.clientServiceLevel = clientServiceLevel;
        return this;
    }

    public String getBluetoothRequestMessage() {
        return bluetoothRequestMessage;
    }

    public ClientConfiguration setBluetoothRequestMessage(String bluetoothRequestMessage) {
        this.bluetoothRequestMessage = bluetoothRequestMessage;
        return this;
    }

    public Integer getDailyOnDemandBtRequestTimeOutInHours() {
        return dailyOnDemandBtRequestTimeOutInHours;
    }

    public ClientConfiguration setDailyOnDemandBtRequestTimeOutInHours(Integer dailyOnDemandBtRequestTimeOutInHours) {
        this.dailyOnDemandBtRequestTimeOutInHours = dailyOnDemandBtRequestTimeOutInHours;
        return this;
    }

    public Integer getRememberMeBtRequestTimeOutInHours() {
        return rememberMeBtRequestTimeOutInHours;
    }

    public ClientConfiguration setRememberMeBtRequestTimeOutInHours(Integer rememberMeBtRequestTimeOutInHours) {
        this.rememberMeBtRequestTimeOutInHours = rememberMeBtRequestTimeOutInHours;
        return this;
    }

    public Boolean getRequestGpsData() {
        return requestGpsData;
    }

    public ClientConfiguration setRequestGpsData(Boolean requestGpsData) {
        this.requestGpsData = requestGpsData;
        return this;
    }

    public Long getLocationDataCacheDurationInMins() {
        return locationDataCacheDurationInMins;
    }

    public ClientConfiguration setLocationDataCacheDurationInMins(Long locationDataCacheDurationInMins) {
        this.locationDataCacheDurationInMins = locationDataCacheDurationInMins;
        return this;
    }

    public Long getPostProcessTimeLimitInMins() {
        return postProcessTimeLimitInMins;
    }

    public ClientConfiguration setPostProcessTimeLimitInMins(Long postProcessTimeLimitInMins) {
        this.postProcessTimeLimitInMins = postProcessTimeLimitInMins;
        return this;
    }

    @Override
    public String toString() {
        return "ClientConfiguration{" +
                "clientDefaultTrackingDuration=" + clientDefaultTrackingDuration +
                ", clientServiceLevel=" + clientServiceLevel +
                ", bluetoothRequestMessage='" + bluetoothRequestMessage + '\'' +
                ", dailyOnDemandBtRequestTimeOutInHours=" + dailyOnDemandBtRequestTimeOutInHours +
                ", rememberMeBtRequestTimeOutInHours=" + rememberMeBtRequestTimeOutInHours +
                ", requestGpsData=" + requestGpsData +
                ", locationDataCacheDurationInMins=" + locationDataCacheDurationInMins +
                ", postProcessTimeLimitInMins=" + postProcessTimeLimitInMins +
                '}';
    }
}
