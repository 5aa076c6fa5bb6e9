/*
 * Holds one location result as a value object. The status code and message are fixed when it is
 * built, and every other field starts null. Those fields are filled through setters that each
 * return this, so a converter can chain them in one expression. Only setLocationAttributes checks
 * its input; the other setters store what they are given, collections and nested objects included,
 * without copying. toString walks every field and nests the toString of the sets, the map, the GPS
 * data and the near object.
 */
package com.zennoza.android.sdk.common.location;

import com.zennoza.android.sdk.base.model.FANear;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Map;
import java.util.Set;

/**
 * A location as delivered to the app: the status code and message of the lookup, where the place
 * is (country, state, city, building, section, floor, GPS) and what it is (names, brands,
 * categories, attributes). Fields the server did not send stay null.
 */
public class FALocation implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes instances serialized earlier fail
     * to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -5021633389245731405L;

    /**
     * Final and set only by the constructor, so the outcome of the lookup cannot change after the
     * object is built, while every other field stays open to its setter.
     */
    private final String code;
    private final String message;

    private String locationKey;

    private String country;
    private String state;
    private String city;
    private String cityLocality;

    private String buildingName;
    /**
     * Held as a set of FACategoryObject, whose equality by name keeps one entry per category name.
     */
    private Set<FACategoryObject> buildingCharacteristics;
    private String propertyPrimaryBrand;
    private Set<String> propertySecondaryBrands;

    private String locationName;
    private String fullAddress;
    private String sectionInfo;
    private SectionType sectionType;
    private String clientLocationIdentifier;
    private String primaryBrand;
    private Set<String> secondaryBrands;
    private String floorName;
    private FAGPSData gpsData;
    private Set<FACategoryObject> locationCategories;
    /**
     * Keyed by attribute name; setLocationAttributes rejects a map in which any key differs from
     * its attribute's own name.
     */
    private Map<String, FALocationAttribute> locationAttributes;
    private FANear near;

    /**
     * @param code    the status code of the lookup; "0.FALNF" means no location was found
     * @param message the status message, may be null
     */
    public FALocation(String code, String message) {
        // Neither argument is checked, so a null code is stored as is.
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLocationKey() {
        return locationKey;
    }

    public FALocation setLocationKey(String locationKey) {
        this.locationKey = locationKey;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public FALocation setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getState() {
        return state;
    }

    public FALocation setState(String state) {
        this.state = state;
        return this;
    }

    public String getCity() {
        return city;
    }

    public FALocation setCity(String city) {
        this.city = city;
        return this;
    }

    public String getCityLocality() {
        return cityLocality;
    }

    public FALocation setCityLocality(String cityLocality) {
        this.cityLocality = cityLocality;
        return this;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public FALocation setBuildingName(String buildingName) {
        this.buildingName = buildingName;
        return this;
    }

    public Set<FACategoryObject> getBuildingCharacteristics() {
        return buildingCharacteristics;
    }

    public FALocation setBuildingCharacteristics(Set<FACategoryObject> buildingCharacteristics) {
        this.buildingCharacteristics = buildingCharacteristics;
        return this;
    }

    public String getPropertyPrimaryBrand() {
        return propertyPrimaryBrand;
    }

    public FALocation setPropertyPrimaryBrand(String propertyPrimaryBrand) {
        this.propertyPrimaryBrand = propertyPrimaryBrand;
        return this;
    }

    public Set<String> getPropertySecondaryBrands() {
        return propertySecondaryBrands;
    }

    public FALocation setPropertySecondaryBrands(Set<String> propertySecondaryBrands) {
        this.propertySecondaryBrands = propertySecondaryBrands;
        return this;
    }

    public String getLocationName() {
        return locationName;
    }

    public FALocation setLocationName(String locationName) {
        this.locationName = locationName;
        return this;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public FALocation setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
        return this;
    }

    public String getSectionInfo() {
        return sectionInfo;
    }

    public FALocation setSectionInfo(String sectionInfo) {
        this.sectionInfo = sectionInfo;
        return this;
    }

    public SectionType getSectionType() {
        return sectionType;
    }

    public FALocation setSectionType(SectionType sectionType) {
        this.sectionType = sectionType;
        return this;
    }

    public String getClientLocationIdentifier() {
        return clientLocationIdentifier;
    }

    public FALocation setClientLocationIdentifier(String clientLocationIdentifier) {
        this.clientLocationIdentifier = clientLocationIdentifier;
        return this;
    }

    public String getPrimaryBrand() {
        return primaryBrand;
    }

    public FALocation setPrimaryBrand(String primaryBrand) {
        this.primaryBrand = primaryBrand;
        return this;
    }

    public Set<String> getSecondaryBrands() {
        return secondaryBrands;
    }

    public FALocation setSecondaryBrands(Set<String> secondaryBrands) {
        this.secondaryBrands = secondaryBrands;
        return this;
    }

    public String getFloorName() {
        return floorName;
    }

    public FALocation setFloorName(String floorName) {
        this.floorName = floorName;
        return this;
    }

    public FAGPSData getGpsData() {
        return gpsData;
    }

    /**
     * The GPS object is kept as given; its range checks live in FAGPSData's setters and do not
     * apply to values passed through its three-argument constructor.
     */
    public FALocation setGpsData(FAGPSData gpsData) {
        this.gpsData = gpsData;
        return this;
    }

    public Set<FACategoryObject> getLocationCategories() {
        return locationCategories;
    }

    public FALocation setLocationCategories(Set<FACategoryObject> locationCategories) {
        this.locationCategories = locationCategories;
        return this;
    }

    /**
     * Returns the stored map itself, so changes made through it are not checked again by
     * setLocationAttributes.
     */
    public Map<String, FALocationAttribute> getLocationAttributes() {
        return locationAttributes;
    }

    /**
     * Sets the attributes, keyed by attribute name. Nothing is set when one entry is rejected.
     *
     * @throws IllegalArgumentException when an attribute is null, is stored under a key other than
     *                                  its name, or has a value that is not of its type
     */
    public FALocation setLocationAttributes(Map<String, FALocationAttribute> locationAttributes) {
        // A null map skips the checks and clears the attributes.
        if (locationAttributes != null) {
            for (Map.Entry<String, FALocationAttribute> entry : locationAttributes.entrySet()) {
                FALocationAttribute attribute = entry.getValue();
                // Key and name are compared with equals, so the match is exact and case-sensitive.
                // An attribute named "Floor" under the key "floor" is rejected, and so is one
                // whose name is null.
                if (attribute == null || entry.getKey() == null || !entry.getKey().equals(attribute.getName())) {
                    throw new IllegalArgumentException("Attribute not stored under its name: " + entry.getKey());
                }
                // The type check runs only when both type and value are set. A primitive type is
                // first mapped to its wrapper so that a boxed value can match it: type int with an
                // Integer 3 passes, while int with a Long 3L throws.
                if (attribute.getType() != null && attribute.getValue() != null
                        && !boxed(attribute.getType()).isInstance(attribute.getValue())) {
                    // The message uses the declared type's name rather than the boxed one, for
                    // example "Value of attribute floor is not a int" for a primitive type.
                    throw new IllegalArgumentException("Value of attribute " + attribute.getName() + " is not a "
                            + attribute.getType().getName());
                }
            }
        }
        // Reached only when every entry has passed; the caller's map is kept as given rather than
        // copied.
        this.locationAttributes = locationAttributes;
        return this;
    }

    public FANear getNear() {
        return near;
    }

    public FALocation setNear(FANear near) {
        this.near = near;
        return this;
    }

    /**
     * The wrapper class of a primitive type (the class of the boxed default value of a one-element
     * array of it), or the type itself.
     */
    private static Class<?> boxed(Class<?> type) {
        // Reference types are returned unchanged, so a value of a subclass of the declared type
        // also passes isInstance.
        if (!type.isPrimitive()) {
            return type;
        }
        // A new one-element array of a primitive type holds that type's default value, and
        // Array.get returns it boxed. For example, int gives an int[] holding 0, which is read
        // back as Integer 0, whose class is Integer. For void there is no array type, and
        // Array.newInstance throws IllegalArgumentException.
        return Array.get(Array.newInstance(type, 1), 0).getClass();
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null one prints as 'null'; the sets,
        // the map and the nested objects use their own toString.
        return "FALocation{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", locationKey='" + locationKey + '\'' +
                ", country='" + country + '\'' +
                ", state='" + state + '\'' +
                ", city='" + city + '\'' +
                ", cityLocality='" + cityLocality + '\'' +
                ", buildingName='" + buildingName + '\'' +
                ", buildingCharacteristics=" + buildingCharacteristics +
                ", propertyPrimaryBrand='" + propertyPrimaryBrand + '\'' +
                ", propertySecondaryBrands=" + propertySecondaryBrands +
                ", locationName='" + locationName + '\'' +
                ", fullAddress='" + fullAddress + '\'' +
                ", sectionInfo='" + sectionInfo + '\'' +
                ", sectionType=" + sectionType +
                ", clientLocationIdentifier='" + clientLocationIdentifier + '\'' +
                ", primaryBrand='" + primaryBrand + '\'' +
                ", secondaryBrands=" + secondaryBrands +
                ", floorName='" + floorName + '\'' +
                ", gpsData=" + gpsData +
                ", locationCategories=" + locationCategories +
                ", locationAttributes=" + locationAttributes +
                ", near=" + near +
                '}';
    }
}
