/*
 * Bean holding a category name, serializable by Protostuff and by Java serialization; the setter
 * returns the object for chaining.
 */
package com.zennoza.android.sdk.base.model;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * A category of a place, such as a kind of store.
 */
public class FACategoryObject implements Serializable {

    private static final long serialVersionUID = 6160549278016047144L;

    /**
     * Protostuff reads stored bytes by this tag number, so it must not change.
     */
    @Tag(1)
    private String name;

    public FACategoryObject() {
    }

    public String getName() {
        return name;
    }

    public FACategoryObject setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        return "FACategoryObject{" +
                "name='" + name + '\'' +
                '}';
    }
}
