/*
 * Request that ties a location key to a map of event parameters, a read time and a scan mode.
 * Fields are tagged for protostuff serialization, and setters return this so calls can be chained.
 */
package com.zennoza.android.sdk.base.api.associateLocationParams.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.base.model.ScanMode;

import io.protostuff.Tag;

import java.util.Date;
import java.util.Map;

public class AssociateLocationParamsRequest extends BaseRequest {
    private static final long serialVersionUID = 4108384650933216289L;

    /**
     * Protostuff tag numbers identify fields in serialized form, so changing one breaks
     * compatibility with data written under the old number.
     */
    @Tag(100)
    private String locationKey;
    @Tag(101)
    private Map<String,String> eventParams;
    @Tag(102)
    private Date readTime;
    @Tag(103)
    private ScanMode scanMode = ScanMode.ON_DEMAND;

    public AssociateLocationParamsRequest() {
    }

    public AssociateLocationParamsRequest(String locationKey, Map<String, String> eventParams,
                                          Date readTime,ScanMode scanMode) {
        this.locationKey = locationKey;
        // The map is stored by reference, so later changes made by the caller show up in this
        // request.
        this.eventParams = eventParams;
        this.readTime = readTime;
        this.scanMode = scanMode;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public AssociateLocationParamsRequest setLocationKey(String locationKey) {
        this.locationKey = locationKey;
        return this;
    }

    public Map<String, String> getEventParams() {
        return eventParams;
    }

    public AssociateLocationParamsRequest setEventParams(Map<String, String> eventParams) {
        this.eventParams = eventParams;
        return this;
    }

    public Date getReadTime() {
        return readTime;
    }

    public AssociateLocationParamsRequest setReadTime(Date readTime) {
        this.readTime = readTime;
        return this;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public AssociateLocationParamsRequest setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
        return this;
    }

    /**
     * Appends the parent's toString, so inherited request fields also appear in the output.
     */
    @Override
    public String toString() {
        return "AssociateLocationParamsRequest{" +
                "locationKey='" + locationKey + '\'' +
                ", eventParams=" + eventParams +
                ", readTime=" + readTime +
                ", scanMode=" + scanMode +
                "} " + super.toString();
    }
}
