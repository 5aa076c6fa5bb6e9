/*
 * Bean holding the full name of a locality, serializable by Protostuff and Java serialization,
 * with a chaining setter.
 */
package com.zennoza.android.sdk.base.model;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * The locality (neighbourhood) of a city that a place lies in.
 */
public class FALocality implements Serializable {

    private static final long serialVersionUID = 2710893193076692868L;

    /**
     * The only tagged field; tag 1 must stay fixed for stored Protostuff bytes to read back.
     */
    @Tag(1)
    private String fullName;

    public FALocality() {
    }

    public String getFullName() {
        return fullName;
    }

    public FALocality setFullName(String fullName) {
        this.fullName = fullName;
        return this;
    }

    @Override
    public String toString() {
        return "FALocality{" +
                "fullName='" + fullName + '\'' +
                '}';
    }
}
