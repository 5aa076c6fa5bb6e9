/*
 * Turns the list of system ScanResult objects into AccessPoint entries and keeps them with the
 * time of the scan. The key field starts at one fixed constant in every instance, so saving a new
 * scan writes over the previous record.
 */
package com.zennoza.android.sdk.services.buffer;

import android.net.wifi.ScanResult;

import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;
import com.zennoza.android.sdk.services.resources.wifi.AccessPoint;

import io.protostuff.Tag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The latest Wi-Fi scan results delivered by the system. Every scan is saved under the same key,
 * so only the latest one is kept.
 */
@FocusDataObject(database = "private")
public class WifiScan extends CoreStorageObject {

    @Ignore
    private final static long serialVersionUID = -7741580036265183716L;

    /**
     * The one key that every instance starts with, including those made by the no-argument
     * constructor.
     */
    @Ignore
    private final static String LATEST_SCAN_KEY = "latestWifiScan";

    /**
     * Changing this through setScanKey would store the scan as a separate record beside the latest
     * one.
     */
    @Tag(200)
    @PrimaryKey
    private String scanKey = LATEST_SCAN_KEY;

    @Tag(201)
    private List<AccessPoint> accessPoints;

    /**
     * Server-corrected time of the scan.
     */
    @Tag(202)
    private Date scanTime;

    /**
     * Leaves accessPoints null, while the other constructor always sets a list.
     */
    public WifiScan() {
    }

    /**
     * A null list gives an empty access point list, and null entries are skipped. For example,
     * three results with one null in them give two AccessPoints; scanTime is kept as given, even
     * when it is null.
     */
    public WifiScan(List<ScanResult> scanResults, Date scanTime) {
        this.accessPoints = new ArrayList<AccessPoint>();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult != null) {
                    this.accessPoints.add(new AccessPoint(scanResult));
                }
            }
        }
        this.scanTime = scanTime;
    }

    public String getScanKey() {
        return scanKey;
    }

    public WifiScan setScanKey(String scanKey) {
        this.scanKey = scanKey;
        return this;
    }

    public List<AccessPoint> getAccessPoints() {
        return accessPoints;
    }

    public WifiScan setAccessPoints(List<AccessPoint> accessPoints) {
        this.accessPoints = accessPoints;
        return this;
    }

    public Date getScanTime() {
        return scanTime;
    }

    public WifiScan setScanTime(Date scanTime) {
        this.scanTime = scanTime;
        return this;
    }

    @Override
    public String toString() {
        return "WifiScan{" +
                "scanKey='" + scanKey + '\'' +
                ", accessPoints=" + accessPoints +
                ", scanTime=" + scanTime +
                '}';
    }
}
