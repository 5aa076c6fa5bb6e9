/*
 * Describes the property a place belongs to as a serializable bean with a name, categories, a
 * primary brand and further brands; setters store their arguments as given and return the property
 * for chaining.
 */
package com.zennoza.android.sdk.base.model;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * The property (building, mall) a place belongs to.
 */
public class FAProperty implements Serializable {

    private static final long serialVersionUID = 1676986300770446270L;

    /**
     * Tags 1 to 4 are the Protostuff field numbers and must not be renumbered.
     */
    @Tag(1)
    private String name;
    @Tag(2)
    private List<FACategoryObject> categoryList;
    @Tag(3)
    private FABrandObject primaryBrand;
    /**
     * A list, so order is kept and repeats are allowed; the fence keeps its own secondary brands
     * in a set.
     */
    @Tag(4)
    private List<FABrandObject> secondaryBrands;

    public FAProperty() {
    }

    public String getName() {
        return name;
    }

    public FAProperty setName(String name) {
        this.name = name;
        return this;
    }

    public List<FACategoryObject> getCategoryList() {
        return categoryList;
    }

    public FAProperty setCategoryList(List<FACategoryObject> categoryList) {
        this.categoryList = categoryList;
        return this;
    }

    public FABrandObject getPrimaryBrand() {
        return primaryBrand;
    }

    public FAProperty setPrimaryBrand(FABrandObject primaryBrand) {
        this.primaryBrand = primaryBrand;
        return this;
    }

    public List<FABrandObject> getSecondaryBrands() {
        return secondaryBrands;
    }

    public FAProperty setSecondaryBrands(List<FABrandObject> secondaryBrands) {
        this.secondaryBrands = secondaryBrands;
        return this;
    }

    @Override
    public String toString() {
        // Lists and brands print through their own toString.
        return "FAProperty{" +
                "name='" + name + '\'' +
                ", categoryList=" + categoryList +
                ", primaryBrand=" + primaryBrand +
                ", secondaryBrands=" + secondaryBrands +
                '}';
    }
}
