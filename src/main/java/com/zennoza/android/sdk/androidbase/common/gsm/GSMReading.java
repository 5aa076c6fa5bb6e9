/*
 * Holds six int values of one cell reading, each set through a chained setter. Equality and
 * hashing use all six, so readings can be compared or used as map keys.
 */
package com.zennoza.android.sdk.androidbase.common.gsm;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * Serving-cell values of one GSM reading; neighbour cells are not sent.
 */
public class GSMReading implements Serializable {

    private static final long serialVersionUID = 1738786347280676686L;

    /**
     * The fields are primitive ints, so a field that was never set reads as 0 and looks the same
     * as a real 0.
     */
    @Tag(1)
    private int cid;
    @Tag(2)
    private int lac;
    @Tag(3)
    private int mcc;
    @Tag(4)
    private int mnc;
    @Tag(5)
    private int psc;
    @Tag(6)
    private int rssi;

    public GSMReading() {
    }

    public int getCid() {
        return cid;
    }

    public GSMReading setCid(int cid) {
        this.cid = cid;
        return this;
    }

    public int getLac() {
        return lac;
    }

    public GSMReading setLac(int lac) {
        this.lac = lac;
        return this;
    }

    public int getMcc() {
        return mcc;
    }

    public GSMReading setMcc(int mcc) {
        this.mcc = mcc;
        return this;
    }

    public int getMnc() {
        return mnc;
    }

    public GSMReading setMnc(int mnc) {
        this.mnc = mnc;
        return this;
    }

    public int getPsc() {
        return psc;
    }

    public GSMReading setPsc(int psc) {
        this.psc = psc;
        return this;
    }

    public int getRssi() {
        return rssi;
    }

    public GSMReading setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    @Override
    public String toString() {
        return "GSMReading{" +
                "cid=" + cid +
                ", lac=" + lac +
                ", mcc=" + mcc +
                ", mnc=" + mnc +
                ", psc=" + psc +
                ", rssi=" + rssi +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GSMReading that = (GSMReading) o;

        // All six fields must match. rssi is included, so the same cell measured at -70 and at -71
        // gives two unequal readings.
        if (cid != that.cid) return false;
        if (lac != that.lac) return false;
        if (mcc != that.mcc) return false;
        if (mnc != that.mnc) return false;
        if (psc != that.psc) return false;
        if (rssi != that.rssi) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with multiplier 31; int overflow simply wraps.
        // With cid 1 and every other field 0, the result is 31^5 = 28629151.
        int result = cid;
        result = 31 * result + lac;
        result = 31 * result + mcc;
        result = 31 * result + mnc;
        result = 31 * result + psc;
        result = 31 * result + rssi;
        return result;
    }
}
