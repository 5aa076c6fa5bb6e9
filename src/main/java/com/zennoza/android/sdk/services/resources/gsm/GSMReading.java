/*
 * Mutable record of one serving-cell reading: six int values and a set of neighbour cells.
 * GSMService builds it with the no-argument constructor. It fills mcc and mnc from the network
 * operator string only when that string has more than four characters (first three, then the
 * rest), cid, lac and psc from GsmCellLocation, and rssi from the signal strength callback. Any
 * value it does not set stays zero.
 */
package com.zennoza.android.sdk.services.resources.gsm;

import java.util.Set;

public class GSMReading {

    private int cid;
    private int lac;
    private int mcc;
    private int mnc;
    private int psc;
    private int rssi;
    /**
     * Holds the set reference it is given, not a copy; it is null after the no-argument
     * constructor, and toString then prints null for it.
     */
    private Set<GSMNeighbourCell> gsmNeighbourInfo;

    public GSMReading(int cid, int lac, int mcc, int mnc, int psc, int rssi, Set<GSMNeighbourCell> gsmNeighbourCell) {
        this.cid = cid;
        this.lac = lac;
        this.mcc = mcc;
        this.mnc = mnc;
        this.psc = psc;
        this.rssi = rssi;
        this.gsmNeighbourInfo = gsmNeighbourCell;
    }

    public GSMReading() {

    }

    public int getCid() {
        return cid;
    }

    public int getMcc() {
        return mcc;
    }


    public int getPsc() {
        return psc;
    }

    public int getLac() {
        return lac;
    }

    public int getMnc() {
        return mnc;
    }

    public int getRssi() {
        return rssi;
    }

    public Set<GSMNeighbourCell> getGsmNeighbourInfo() {
        return gsmNeighbourInfo;
    }

    public GSMReading setCid(int cid) {
        this.cid = cid;
        return this;
    }

    public GSMReading setLac(int lac) {
        this.lac = lac;
        return this;
    }

    public GSMReading setMcc(int mcc) {
        this.mcc = mcc;
        return this;
    }

    public GSMReading setMnc(int mnc) {
        this.mnc = mnc;
        return this;
    }

    public GSMReading setPsc(int psc) {
        this.psc = psc;
        return this;
    }

    public GSMReading setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    /**
     * Replaces the stored set rather than merging into it, so a second call keeps only the second
     * set.
     */
    public GSMReading addGsmNeighbourInfo(Set<GSMNeighbourCell> gsmNeighbourInfo) {
        this.gsmNeighbourInfo = gsmNeighbourInfo;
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
                ", gsmNeighbourInfo=" + gsmNeighbourInfo +
                '}';
    }
}
