/*
 * Collects a user's details for registration or update. The user id is checked and fixed in the
 * constructor, and every other field starts null. Those fields are set through setters that store
 * their argument without checks and return the same form, so calls chain. Nothing here validates
 * the format of the email, mobile or birthday.
 */
package com.zennoza.android.sdk.common.user;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * The details of a user that the app registers or updates. Only the user id is required; it is
 * the app's own identifier for the user.
 */
public class UserForm implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it breaks reading forms that were
     * serialized before.
     */
    private static final long serialVersionUID = 1830664577915126437L;

    /**
     * Final, so a form always keeps the id it was built with, and no setter exists for it.
     */
    private final String userId;
    private Date birthday;
    private String displayName;
    private String email;
    private String firstName;
    private String lastName;
    private String middleName;
    private String mobile;
    private Gender gender;
    private Map<String, String> metaData;

    /**
     * @param userId the app's identifier for the user
     * @throws IllegalArgumentException when the user id is null or empty
     */
    public UserForm(String userId) {
        // trim() makes a blank id such as "   " fail like an empty one, but a passing id is stored
        // untrimmed, so " u1 " keeps its spaces.
        if (userId == null || userId.trim().isEmpty()) {
            throw new IllegalArgumentException("A user id is required");
        }
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public Date getBirthday() {
        return birthday;
    }

    /**
     * Stores the caller's Date object itself, so later changes to that Date show through
     * getBirthday.
     */
    public UserForm setBirthday(Date birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public UserForm setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public UserForm setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public UserForm setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public UserForm setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getMiddleName() {
        return middleName;
    }

    public UserForm setMiddleName(String middleName) {
        this.middleName = middleName;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public UserForm setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public Gender getGender() {
        return gender;
    }

    public UserForm setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }

    /**
     * The map is kept as given, not copied, and a null map clears the metadata.
     */
    public UserForm setMetaData(Map<String, String> metaData) {
        this.metaData = metaData;
        return this;
    }

    @Override
    public String toString() {
        // String fields are quoted, so an unset one prints as 'null'; the birthday uses Date's own
        // toString.
        return "UserForm{" +
                "userId='" + userId + '\'' +
                ", birthday=" + birthday +
                ", displayName='" + displayName + '\'' +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", gender=" + gender +
                ", metaData=" + metaData +
                '}';
    }
}
