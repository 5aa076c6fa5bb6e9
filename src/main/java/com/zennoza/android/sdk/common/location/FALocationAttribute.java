/*
 * Immutable triple of name, type and value: all three are final and fixed by the constructor,
 * which checks nothing. A value that does not match its type is caught only when
 * FALocation.setLocationAttributes receives it.
 */
package com.zennoza.android.sdk.common.location;

import java.io.Serializable;

/**
 * A named attribute of a location, with its value and the type the value has.
 */
public class FALocationAttribute implements Serializable {

    private static final long serialVersionUID = 3772316530905536742L;

    private final String name;
    private final Class<?> type;
    private final Serializable value;

    public FALocationAttribute(String name, Class<?> type, Serializable value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Class<?> getType() {
        return type;
    }

    public Serializable getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints the type's class name, or null when no type was given.
        return "FALocationAttribute{" +
                "name='" + name + '\'' +
                ", type=" + (type == null ? null : type.getName()) +
                ", value=" + value +
                '}';
    }
}
