package com.zennoza.android.sdk.base.model;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * A known place close to a location, with its distance from it.
 */
public class FANear implements Serializable {

    /**
     * Java serialization checks this id; changing it breaks stored objects.
     */
    private static final long serialVersionUID = 6447364352574214407L;

    @Tag(1)
    private String name;
    /**
     * Distance in kilometres, the unit the server uses for GPS radii.
     */
    @Tag(2)
    private Double distance;

    public FANear() {
    }

    public String getName() {
        return name;
    }

    public FANear setName(String name) {
        this.name = name;
        return this;
    }

    public Double getDistance() {
        return distance;
    }

    public FANear setDistance(Double distance) {
        this.distance = distance;
        return this;
    }

    @Override
    public String toString() {
        return "FANear{" +
                "name='" + name + '\'' +
                ", distance=" + distance +
                '}';
    }
}
