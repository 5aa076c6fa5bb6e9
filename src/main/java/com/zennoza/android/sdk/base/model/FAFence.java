/*
 * Describes one fence as a serializable bean: its name, address, section details, floor, brands,
 * categories and client attributes. Each field carries its own Protostuff tag, and each setter
 * stores the reference it is given and returns the fence, so a fence is filled by chained calls
 * after the no-argument constructor. Getters hand back the same collections they hold, so a
 * caller's changes to a returned list or set show in the fence.
 */
package com.zennoza.android.sdk.base.model;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * A fence (store, section) within a property.
 */
public class FAFence implements Serializable {

    /**
     * Java serialization checks this id when reading, so bytes written earlier fail to read if it
     * changes.
     */
    private static final long serialVersionUID = 1269018796694825488L;

    /**
     * Tags 1 to 9 are the field numbers in Protostuff bytes; renumbering a field breaks reading
     * stored fences.
     */
    @Tag(1)
    private String name;
    @Tag(2)
    private String address;
    @Tag(3)
    private String sectionInfo;
    @Tag(4)
    private SectionType sectionType;
    @Tag(5)
    private FABrandObject primaryBrand;
    /**
     * A set here, while the property keeps its secondary brands in a list.
     */
    @Tag(6)
    private Set<FABrandObject> secondaryBrands;
    @Tag(7)
    private String floorName;
    @Tag(8)
    private List<FACategoryObject> categoryList;
    @Tag(9)
    private List<FAFenceAttribute> fenceAttributes;

    public FAFence() {
    }

    public String getName() {
        return name;
    }

    public FAFence setName(String name) {
        this.name = name;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public FAFence setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getSectionInfo() {
        return sectionInfo;
    }

    public FAFence setSectionInfo(String sectionInfo) {
        this.sectionInfo = sectionInfo;
        return this;
    }

    public SectionType getSectionType() {
        return sectionType;
    }

    public FAFence setSectionType(SectionType sectionType) {
        this.sectionType = sectionType;
        return this;
    }

    public FABrandObject getPrimaryBrand() {
        return primaryBrand;
    }

    public FAFence setPrimaryBrand(FABrandObject primaryBrand) {
        this.primaryBrand = primaryBrand;
        return this;
    }

    public Set<FABrandObject> getSecondaryBrands() {
        return secondaryBrands;
    }

    public FAFence setSecondaryBrands(Set<FABrandObject> secondaryBrands) {
        this.secondaryBrands = secondaryBrands;
        return this;
    }

    public String getFloorName() {
        return floorName;
    }

    public FAFence setFloorName(String floorName) {
        this.floorName = floorName;
        return this;
    }

    public List<FACategoryObject> getCategoryList() {
        return categoryList;
    }

    /**
     * The list is kept as given, not copied.
     */
    public FAFence setCategoryList(List<FACategoryObject> categoryList) {
        this.categoryList = categoryList;
        return this;
    }

    public List<FAFenceAttribute> getFenceAttributes() {
        return fenceAttributes;
    }

    public FAFence setFenceAttributes(List<FAFenceAttribute> fenceAttributes) {
        this.fenceAttributes = fenceAttributes;
        return this;
    }

    /**
     * Nested values are printed through their own toString, and null fields show as null.
     */
    @Override
    public String toString() {
        return "FAFence{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", sectionInfo='" + sectionInfo + '\'' +
                ", sectionType=" + sectionType +
                ", primaryBrand=" + primaryBrand +
                ", secondaryBrands=" + secondaryBrands +
                ", floorName='" + floorName + '\'' +
                ", categoryList=" + categoryList +
                ", fenceAttributes=" + fenceAttributes +
                '}';
    }
}
