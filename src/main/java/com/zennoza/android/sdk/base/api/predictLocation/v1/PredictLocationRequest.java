/*
 * Carries one prediction: its scan window, its scan mode, and the BLE, Wi-Fi, GSM and GPS readings
 * taken during that window, plus an identifier that links it to a batch entry. The scan mode is
 * the model package's ScanMode, not the v0 enum of the same name. Setters return the same instance
 * for chaining, and toString lists each field before appending BaseRequest's text.
 */
package com.zennoza.android.sdk.base.api.predictLocation.v1;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.bluetooth.BLEReading;
import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;
import com.zennoza.android.sdk.androidbase.common.gsm.GSMReading;
import com.zennoza.android.sdk.androidbase.common.wifi.WifiReading;
import com.zennoza.android.sdk.base.model.ScanMode;

import io.protostuff.Tag;

import java.util.Date;

/**
 * One location prediction as buffered for a later batch; the same fields as the v0 request.
 */
public class PredictLocationRequest extends BaseRequest {

    /**
     * Fixed so that Java serialization of buffered requests stays readable across builds of this
     * same layout. Altering it makes stored instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = -1371446070590767944L;

    /**
     * Tags 100 to 107 give each field its place in the protostuff encoding. A new field needs an
     * unused number, and an existing number must neither move nor be reused, or requests encoded
     * earlier decode into the wrong fields.
     */
    @Tag(100)
    private ScanMode scanMode;
    /**
     * Start and end are separate fields, and nothing here checks that the end comes after the
     * start.
     */
    @Tag(101)
    private Date scanStartTime;
    @Tag(102)
    private Date scanEndTime;
    @Tag(103)
    private BLEReading bleReading;
    @Tag(104)
    private WifiReading wifiReading;
    @Tag(105)
    private GSMReading gsmReading;
    @Tag(106)
    private GPSReading gpsReading;
    /**
     * Ties a buffered request to its batch entry; unset on requests built for
     * immediate sending.
     */
    @Tag(107)
    private String requestId;

    public PredictLocationRequest() {
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public PredictLocationRequest setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
        return this;
    }

    public Date getScanStartTime() {
        return scanStartTime;
    }

    public PredictLocationRequest setScanStartTime(Date scanStartTime) {
        this.scanStartTime = scanStartTime;
        return this;
    }

    public Date getScanEndTime() {
        return scanEndTime;
    }

    public PredictLocationRequest setScanEndTime(Date scanEndTime) {
        this.scanEndTime = scanEndTime;
        return this;
    }

    /**
     * These accessors spell BLE in capitals. Under JavaBeans naming the property they define is
     * therefore BLEReading, not the field name bleReading, unlike the other readings.
     */
    public BLEReading getBLEReading() {
        return bleReading;
    }

    public PredictLocationRequest setBLEReading(BLEReading bleReading) {
        this.bleReading = bleReading;
        return this;
    }

    public WifiReading getWifiReading() {
        return wifiReading;
    }

    public PredictLocationRequest setWifiReading(WifiReading wifiReading) {
        this.wifiReading = wifiReading;
        return this;
    }

    public GSMReading getGsmReading() {
        return gsmReading;
    }

    public PredictLocationRequest setGsmReading(GSMReading gsmReading) {
        this.gsmReading = gsmReading;
        return this;
    }

    public GPSReading getGpsReading() {
        return gpsReading;
    }

    public PredictLocationRequest setGpsReading(GPSReading gpsReading) {
        this.gpsReading = gpsReading;
        return this;
    }

    public String getRequestId() {
        return requestId;
    }

    public PredictLocationRequest setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    @Override
    public String toString() {
        return "PredictLocationRequest{" +
                "scanMode=" + scanMode +
                ", scanStartTime=" + scanStartTime +
                ", scanEndTime=" + scanEndTime +
                ", bleReading=" + bleReading +
                ", wifiReading=" + wifiReading +
                ", gsmReading=" + gsmReading +
                ", gpsReading=" + gpsReading +
                ", requestId='" + requestId + '\'' +
                "} " + super.toString();
    }
}
