/*
 * Holds a brand name, with equality and hashing based on that name alone, so brand objects can
 * serve as set members and map keys. The name is protostuff tag 1.
 */
package com.zennoza.android.sdk.base.model;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * A brand present at a place. Two brand objects with the same name are equal.
 */
public class FABrandObject implements Serializable {

    private static final long serialVersionUID = -8790295371970765894L;

    @Tag(1)
    private String name;

    public FABrandObject() {
    }

    public String getName() {
        return name;
    }

    /**
     * hashCode depends on the name, so renaming an object already held in a hash-based collection
     * leaves it unfindable there.
     */
    public FABrandObject setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        return "FABrandObject{" +
                "name='" + name + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof means a subclass instance never equals a
        // base instance, even with the same name.
        if (o == null || getClass() != o.getClass()) return false;

        FABrandObject that = (FABrandObject) o;

        // Two null names count as equal. hashCode returns 0 for a null name, which keeps it
        // consistent with this rule.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
