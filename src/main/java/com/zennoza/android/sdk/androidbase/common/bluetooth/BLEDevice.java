/*
 * Holds the values read for one beacon: major and minor numbers, signal strength, a transmit
 * value, a type byte, the address and an optional uuid. Each field has a getter and a setter that
 * returns this, so a device can be built in one chained expression.
 */
package com.zennoza.android.sdk.androidbase.common.bluetooth;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * One beacon seen in a BLE scan. Like the scanner's own device record, its identity is the device
 * address alone, so a set keeps one entry per address.
 */
public class BLEDevice implements Serializable {

    /**
     * A fixed serialVersionUID lets Java serialization read instances written earlier. Changing it
     * makes those instances fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8990698517407759132L;

    /**
     * Tag numbers are the wire field numbers. Renumbering a field, or reusing a number for another
     * field, makes data encoded earlier decode into the wrong field.
     */
    @Tag(1)
    private short major;
    @Tag(2)
    private short minor;
    @Tag(3)
    private int rssi;
    @Tag(4)
    private int tx;
    @Tag(5)
    private byte type;
    @Tag(6)
    private String deviceAddr;
    /**
     * Sent only when the server asked for extra scan info on the single-request path.
     */
    @Tag(7)
    private String uuid;

    public BLEDevice() {
    }

    public short getMajor() {
        return major;
    }

    public BLEDevice setMajor(short major) {
        this.major = major;
        return this;
    }

    public short getMinor() {
        return minor;
    }

    public BLEDevice setMinor(short minor) {
        this.minor = minor;
        return this;
    }

    public int getRssi() {
        return rssi;
    }

    public BLEDevice setRssi(int rssi) {
        this.rssi = rssi;
        return this;
    }

    public int getTx() {
        return tx;
    }

    public BLEDevice setTx(int tx) {
        this.tx = tx;
        return this;
    }

    public byte getType() {
        return type;
    }

    public BLEDevice setType(byte type) {
        this.type = type;
        return this;
    }

    public String getDeviceAddr() {
        return deviceAddr;
    }

    public BLEDevice setDeviceAddr(String deviceAddr) {
        this.deviceAddr = deviceAddr;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public BLEDevice setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    @Override
    public String toString() {
        return "BLEDevice{" +
                "major=" + major +
                ", minor=" + minor +
                ", rssi=" + rssi +
                ", tx=" + tx +
                ", type=" + type +
                ", deviceAddr='" + deviceAddr + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }

    /**
     * Only deviceAddr is compared, and null equals null. Two devices at the same address with rssi
     * -60 and -75 are equal, so adding the second to a HashSet returns false and the set keeps the
     * first one, with its older rssi.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BLEDevice that = (BLEDevice) o;

        return deviceAddr != null ? deviceAddr.equals(that.deviceAddr) : that.deviceAddr == null;
    }

    /**
     * This agrees with equals because it hashes deviceAddr alone. A null address hashes to 0, and
     * all devices without an address count as one set entry.
     */
    @Override
    public int hashCode() {
        return deviceAddr != null ? deviceAddr.hashCode() : 0;
    }
}
