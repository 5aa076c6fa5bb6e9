/*
 * Holds a resolved place as one serializable bean: country, state and city strings, then the
 * nested locality, property and fence, the client's id, a GPS reading and a nearby place. The
 * property and fence each carry their own brands and categories, so serializing this object writes
 * the whole tree. Every setter returns this object for chaining and stores its argument as given,
 * so any field may stay null.
 */
package com.zennoza.android.sdk.base.model;

import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * A place as the server resolves it: the area it lies in, the property (building) and the fence
 * (store or section) within it.
 */
public class FALocationObject implements Serializable {

    /**
     * Must stay fixed, or Java serialization rejects location bytes written before the change.
     */
    private static final long serialVersionUID = 1586296371700332219L;

    /**
     * Tags 1 to 9 number the fields in Protostuff bytes and must keep their values.
     */
    @Tag(1)
    private String country;
    @Tag(2)
    private String state;
    @Tag(3)
    private String city;
    @Tag(4)
    private FALocality locality;
    @Tag(5)
    private FAProperty property;
    @Tag(6)
    private FAFence fence;
    /**
     * The client's own id for this place, if it gave one.
     */
    @Tag(7)
    private String clientLocationIdentifier;
    /**
     * For Java serialization to succeed, the GPS reading held here must itself be serializable, as
     * must every other non-null field.
     */
    @Tag(8)
    private GPSReading gpsReading;
    /**
     * A known place close to this one, if any.
     */
    @Tag(9)
    private FANear near;

    public FALocationObject() {
    }

    public String getCountry() {
        return country;
    }

    public FALocationObject setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getState() {
        return state;
    }

    public FALocationObject setState(String state) {
        this.state = state;
        return this;
    }

    public String getCity() {
        return city;
    }

    public FALocationObject setCity(String city) {
        this.city = city;
        return this;
    }

    public FALocality getLocality() {
        return locality;
    }

    public FALocationObject setLocality(FALocality locality) {
        this.locality = locality;
        return this;
    }

    public FAProperty getProperty() {
        return property;
    }

    public FALocationObject setProperty(FAProperty property) {
        this.property = property;
        return this;
    }

    public FAFence getFence() {
        return fence;
    }

    public FALocationObject setFence(FAFence fence) {
        this.fence = fence;
        return this;
    }

    public String getClientLocationIdentifier() {
        return clientLocationIdentifier;
    }

    public FALocationObject setClientLocationIdentifier(String clientLocationIdentifier) {
        this.clientLocationIdentifier = clientLocationIdentifier;
        return this;
    }

    public GPSReading getGpsReading() {
        return gpsReading;
    }

    public FALocationObject setGpsReading(GPSReading gpsReading) {
        this.gpsReading = gpsReading;
        return this;
    }

    public FANear getNear() {
        return near;
    }

    public FALocationObject setNear(FANear near) {
        this.near = near;
        return this;
    }

    @Override
    public String toString() {
        // Prints nested objects through their own toString, so the output of one location includes
        // its fence, property and near place in full.
        return "FALocationObject{" +
                "country='" + country + '\'' +
                ", state='" + state + '\'' +
                ", city='" + city + '\'' +
                ", locality=" + locality +
                ", property=" + property +
                ", fence=" + fence +
                ", clientLocationIdentifier='" + clientLocationIdentifier + '\'' +
                ", gpsReading=" + gpsReading +
                ", near=" + near +
                '}';
    }
}
