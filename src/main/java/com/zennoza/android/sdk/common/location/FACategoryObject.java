package com.zennoza.android.sdk.common.location;

import java.io.Serializable;

/**
 * A category of a place, e.g. a building characteristic or a location category. Two categories
 * with the same name are equal, so a set holds each name once.
 */
public class FACategoryObject implements Serializable {

    /**
     * A fixed id keeps serialized categories readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 6042771893154602216L;

    private String name;

    public FACategoryObject() {
    }

    public String getName() {
        return name;
    }

    /**
     * Renaming a category already held in a hash set changes its hash code, and the set then no
     * longer finds it.
     */
    public FACategoryObject setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FACategoryObject that = (FACategoryObject) o;
        // Two null names are equal, so a set holds at most one unnamed category.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "FACategoryObject{" +
                "name='" + name + '\'' +
                '}';
    }
}
