/*
 * Mutable holder of four int values for one neighbour cell; the no-argument constructor leaves all
 * of them zero so they can be filled through the chained setters.
 */
package com.zennoza.android.sdk.services.resources.gsm;

public class GSMNeighbourCell {

    /**
     * equals and hashCode are not overridden, so in the neighbour Set of GSMReading two cells with
     * equal values still count as separate entries.
     */
    private int cid;
    private int lac;
    private int psc;
    private int rssi;

    public GSMNeighbourCell() {

    }
    public GSMNeighbourCell(int cid, int lac, int psc, int rssi) {
        this.cid = cid;
        this.lac = lac;
        this.psc = psc;
        this.rssi = rssi;
    }

    public int getCid() {
        return cid;
    }

    public int getPsc() {
        return psc;
    }

    public int getLac() {
        return lac;
    }

    public int getRssi() {
        return rssi;
    }

    public GSMNeighbourCell setCid(int cid) {
        this.cid = cid;
        return this;
    }

    public GSMNeighbourCell setLac(int lac) {
        this.lac = lac;
        return this;
    }

    public GSMNeighbourCell setPsc(int psc) {
        this.psc = psc;
        return this;
    }

    public GSMNeighbourCell setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    @Override
    public String toString() {
        return "GSMNeighbourCell{" +
                "cid=" + cid +
                ", lac=" + lac +
                ", psc=" + psc +
                ", rssi=" + rssi +
                '}';
    }
}
