package com.zennoza.android.sdk.base.model;

import io.protostuff.Tag;

import java.io.Serializable;

/**
 * A named, typed value the client attached to a fence.
 */
public class FAFenceAttribute implements Serializable {

    /**
     * Java serialization checks this id; changing it makes stored attributes unreadable.
     */
    private static final long serialVersionUID = 2300285806920250674L;

    @Tag(1)
    private String name;
    /**
     * Fully qualified Java class name of the value, for example "java.lang.String".
     */
    @Tag(2)
    private String type;
    /**
     * A Serializable value of the named type.
     */
    @Tag(3)
    private Object value;

    public FAFenceAttribute() {
    }

    public String getName() {
        return name;
    }

    public FAFenceAttribute setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public FAFenceAttribute setType(String type) {
        this.type = type;
        return this;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Nothing here checks that the value is of the class named by type.
     */
    public FAFenceAttribute setValue(Object value) {
        this.value = value;
        return this;
    }

    /**
     * The value's Java type, resolved from the type name without initialising the class. With no
     * type name the class of the value is used; a name that cannot be resolved gives null.
     */
    public Class<?> getTypeAsMappingObject() {
        if (type == null) {
            return value != null ? value.getClass() : null;
        }
        try {
            // Passing false runs no static initialiser of the named class; the SDK's own class
            // loader is used, not the thread's context loader.
            return Class.forName(type, false, FAFenceAttribute.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // An unknown name is treated like a missing type, so callers must handle null.
            return null;
        }
    }

    @Override
    public String toString() {
        return "FAFenceAttribute{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", value=" + value +
                '}';
    }
}
