/*
 * One sensor snapshot inside a batch predict request: GPS, Wi-Fi, BLE and GSM readings, the scan
 * mode, the scan start and end times, and a request id. equals and hashCode compare all eight
 * fields, so identical snapshots collapse inside the batch's Set. Any new field has to be added to
 * both methods to keep them consistent.
 */
package com.zennoza.android.sdk.base.api.batchPredictLocation.v0;

import com.zennoza.android.sdk.androidbase.common.bluetooth.BLEReading;
import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;
import com.zennoza.android.sdk.androidbase.common.gsm.GSMReading;
import com.zennoza.android.sdk.androidbase.common.wifi.WifiReading;
import com.zennoza.android.sdk.base.model.ScanMode;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.Date;

public class PredictLocationRequestSRO implements Serializable{

    /**
     * Changing this value makes previously Java-serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 2452660753244442428L;

    /**
     * Tag numbers, not declaration order, identify fields (scanStartTime has 1006, scanEndTime has
     * 1003), so a new field needs a number that is not already used.
     */
    @Tag(1000)
    private GPSReading gpsReading;
    @Tag(1001)
    private WifiReading wifiReading;
    /**
     * No default is set here, so scanMode stays null until it is set.
     */
    @Tag(1002)
    private ScanMode scanMode;
    @Tag(1003)
    private Date scanEndTime;
    @Tag(1004)
    private BLEReading bleReading;
    @Tag(1005)
    private GSMReading gsmReading;
    @Tag(1006)
    private Date scanStartTime;
    @Tag(1007)
    private String requestId;

    public PredictLocationRequestSRO() {
    }

    public GPSReading getGpsReading() {
        return gpsReading;
    }

    public PredictLocationRequestSRO setGpsReading(GPSReading gpsReading) {
        this.gpsReading = gpsReading;
        return this;
    }

    public WifiReading getWifiReading() {
        return wifiReading;
    }

    public PredictLocationRequestSRO setWifiReading(WifiReading wifiReading) {
        this.wifiReading = wifiReading;
        return this;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public PredictLocationRequestSRO setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
        return this;
    }

    public Date getScanEndTime() {
        return scanEndTime;
    }

    public PredictLocationRequestSRO setScanEndTime(Date scanEndTime) {
        this.scanEndTime = scanEndTime;
        return this;
    }

    public BLEReading getBleReading() {
        return bleReading;
    }

    public PredictLocationRequestSRO setBleReading(BLEReading bleReading) {
        this.bleReading = bleReading;
        return this;
    }

    public GSMReading getGsmReading() {
        return gsmReading;
    }

    public PredictLocationRequestSRO setGsmReading(GSMReading gsmReading) {
        this.gsmReading = gsmReading;
        return this;
    }

    public Date getScanStartTime() {
        return scanStartTime;
    }

    public PredictLocationRequestSRO setScanStartTime(Date scanStartTime) {
        this.scanStartTime = scanStartTime;
        return this;
    }

    public String getRequestId() {
        return requestId;
    }

    public PredictLocationRequestSRO setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    @Override
    public String toString() {
        return "PredictLocationSRO{" +
                "gpsReading=" + gpsReading +
                ", wifiReading=" + wifiReading +
                ", scanMode=" + scanMode +
                ", scanEndTime=" + scanEndTime +
                ", bleReading=" + bleReading +
                ", gsmReading=" + gsmReading +
                ", scanStartTime=" + scanStartTime +
                ", requestId='" + requestId + '\'' +
                '}';
    }

    /**
     * The getClass check means an instance of a subclass never equals an instance of this class;
     * every other field is compared null-safely through its getter.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PredictLocationRequestSRO that = (PredictLocationRequestSRO) o;

        if (getGpsReading() != null ? !getGpsReading().equals(that.getGpsReading()) : that.getGpsReading() != null)
            return false;
        if (getWifiReading() != null ? !getWifiReading().equals(that.getWifiReading()) : that.getWifiReading() != null)
            return false;
        // Scan modes are compared by reference, not with equals.
        if (getScanMode() != that.getScanMode()) return false;
        if (getScanEndTime() != null ? !getScanEndTime().equals(that.getScanEndTime()) : that.getScanEndTime() != null)
            return false;
        if (getBleReading() != null ? !getBleReading().equals(that.getBleReading()) : that.getBleReading() != null)
            return false;
        if (getGsmReading() != null ? !getGsmReading().equals(that.getGsmReading()) : that.getGsmReading() != null)
            return false;
        if (getScanStartTime() != null ? !getScanStartTime().equals(that.getScanStartTime()) : that.getScanStartTime() != null)
            return false;
        return getRequestId() != null ? getRequestId().equals(that.getRequestId()) : that.getRequestId() == null;

    }

    /**
     * Uses the 31-multiplier chain with 0 for null fields. For example, a GPS hash of 1 with every
     * other field null gives 31^7 = 27512614111, which int arithmetic wraps to 1742810335.
     */
    @Override
    public int hashCode() {
        int result = getGpsReading() != null ? getGpsReading().hashCode() : 0;
        result = 31 * result + (getWifiReading() != null ? getWifiReading().hashCode() : 0);
        result = 31 * result + (getScanMode() != null ? getScanMode().hashCode() : 0);
        result = 31 * result + (getScanEndTime() != null ? getScanEndTime().hashCode() : 0);
        result = 31 * result + (getBleReading() != null ? getBleReading().hashCode() : 0);
        result = 31 * result + (getGsmReading() != null ? getGsmReading().hashCode() : 0);
        result = 31 * result + (getScanStartTime() != null ? getScanStartTime().hashCode() : 0);
        result = 31 * result + (getRequestId() != null ? getRequestId().hashCode() : 0);
        return result;
    }
}
