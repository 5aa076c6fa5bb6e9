/*
 * Describes one user: names, contact details, birthday, gender, an image link and string metadata,
 * all nullable. Each setter returns this, so a user can be built in one chained expression. Only
 * setMetaData does more than assign. toString prints every field, contact details and metadata
 * included.
 */
package com.zennoza.android.sdk.androidbase.common.user;

import io.protostuff.Tag;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A user as exchanged with the server. The client user identifier is the id the app gave the
 * user.
 */
public class User implements Serializable {

    /**
     * A fixed serialVersionUID lets users serialized earlier still deserialize.
     */
    private static final long serialVersionUID = -6660641302191623379L;

    @Tag(1)
    private String clientUserIdentifier;
    @Tag(2)
    private String displayName;
    @Tag(3)
    private String email;
    @Tag(4)
    private String firstName;
    @Tag(5)
    private String middleName;
    @Tag(6)
    private String lastName;
    @Tag(7)
    private String mobile;
    /**
     * java.util.Date is mutable and is stored as passed. Changing the caller's Date afterwards
     * changes this user's birthday, and the getter returns that same instance.
     */
    @Tag(8)
    private Date birthday;
    /**
     * Nullable enum; null means no gender was given.
     */
    @Tag(9)
    private Gender gender;
    /**
     * Filled in by the server only.
     */
    @Tag(10)
    private String imageUrl;
    /**
     * Kept as a HashMap copy so the user stays Serializable whatever map the caller
     * passed.
     */
    @Tag(11)
    private Map<String, String> metaData;

    public User() {
    }

    public String getClientUserIdentifier() {
        return clientUserIdentifier;
    }

    public User setClientUserIdentifier(String clientUserIdentifier) {
        this.clientUserIdentifier = clientUserIdentifier;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public User setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public User setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public User setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getMiddleName() {
        return middleName;
    }

    public User setMiddleName(String middleName) {
        this.middleName = middleName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public User setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public User setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public Date getBirthday() {
        return birthday;
    }

    public User setBirthday(Date birthday) {
        this.birthday = birthday;
        return this;
    }

    public Gender getGender() {
        return gender;
    }

    public User setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public User setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    /**
     * Returns the stored copy itself. Changes made through the returned map alter this user's
     * metadata.
     */
    public Map<String, String> getMetaData() {
        return metaData;
    }

    public User setMetaData(Map<String, String> metaData) {
        // Copies into a new HashMap, so later changes to the caller's map are not seen here. Null
        // stays null rather than becoming an empty map. The copy does not keep the caller's
        // iteration order, and it accepts a null key or value if the source has one.
        this.metaData = metaData != null ? new HashMap<>(metaData) : null;
        return this;
    }

    @Override
    public String toString() {
        return "User{" +
                "clientUserIdentifier='" + clientUserIdentifier + '\'' +
                ", displayName='" + displayName + '\'' +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", birthday=" + birthday +
                ", gender=" + gender +
                ", imageUrl='" + imageUrl + '\'' +
                ", metaData=" + metaData +
                '}';
    }
}
