/*
 * Holds a copy of a user's profile fields, built either from the app's UserForm or from the
 * androidbase User sent to the server. It can be compared with either of those types. equals sends
 * both cases through sameFields, which checks each field with the helpers same and sameMetaData.
 * hashCode uses only the identifier, so objects that are equal share a hash. The identifier is the
 * primary key, so each user has one stored record.
 */
package com.zennoza.android.sdk.services.configurations;

import com.zennoza.android.sdk.androidbase.common.user.Gender;
import com.zennoza.android.sdk.androidbase.common.user.User;
import com.zennoza.android.sdk.common.user.UserForm;
import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

import java.util.Date;
import java.util.Map;

/**
 * The user last registered or updated on the server, kept so that sending the same user again
 * can be skipped. Keyed by the app's identifier for the user.
 */
@FocusDataObject(database = "private")
public class RegisteredUser extends CoreStorageObject {

    @Ignore
    private final static long serialVersionUID = -3141864702113208765L;

    @Tag(200)
    @PrimaryKey
    private String clientUserIdentifier;

    @Tag(201)
    private Date birthday;

    @Tag(202)
    private String displayName;

    @Tag(203)
    private String email;

    @Tag(204)
    private String firstName;

    @Tag(205)
    private String lastName;

    @Tag(206)
    private String middleName;

    @Tag(207)
    private String mobile;

    @Tag(208)
    private Gender gender;

    @Tag(209)
    private Map<String, String> metaData;

    /**
     * Every field stays null.
     */
    public RegisteredUser() {
    }

    /**
     * Takes the fields of the form; the gender is mapped by name (any value but MALE is FEMALE,
     * as in the request sent). A null form gives an empty user.
     */
    public RegisteredUser(UserForm userForm) {
        // A null form returns here, before any field is set.
        if (userForm == null) {
            return;
        }
        this.clientUserIdentifier = userForm.getUserId();
        this.birthday = userForm.getBirthday();
        this.displayName = userForm.getDisplayName();
        this.email = userForm.getEmail();
        this.firstName = userForm.getFirstName();
        this.lastName = userForm.getLastName();
        this.middleName = userForm.getMiddleName();
        this.mobile = userForm.getMobile();
        // The form's Gender and the stored Gender are different enums, so the value is mapped
        // rather than assigned; == works because both sides are enum constants.
        this.gender = userForm.getGender() == null ? null
                : userForm.getGender() == com.zennoza.android.sdk.common.user.Gender.MALE ? Gender.MALE : Gender.FEMALE;
        this.metaData = userForm.getMetaData();
    }

    /**
     * Takes the fields of the user sent to the server. A null user gives an empty user.
     */
    public RegisteredUser(User user) {
        // A null user returns here, so every field stays null.
        if (user == null) {
            return;
        }
        this.clientUserIdentifier = user.getClientUserIdentifier();
        this.birthday = user.getBirthday();
        this.displayName = user.getDisplayName();
        this.email = user.getEmail();
        this.firstName = user.getFirstName();
        this.lastName = user.getLastName();
        this.middleName = user.getMiddleName();
        this.mobile = user.getMobile();
        // Assigned directly, because the user's gender already has the androidbase type stored
        // here.
        this.gender = user.getGender();
        this.metaData = user.getMetaData();
    }

    public String getClientUserIdentifier() {
        return clientUserIdentifier;
    }

    public RegisteredUser setClientUserIdentifier(String clientUserIdentifier) {
        this.clientUserIdentifier = clientUserIdentifier;
        return this;
    }

    public Date getBirthday() {
        return birthday;
    }

    public RegisteredUser setBirthday(Date birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public RegisteredUser setDisplayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public RegisteredUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public RegisteredUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public RegisteredUser setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getMiddleName() {
        return middleName;
    }

    public RegisteredUser setMiddleName(String middleName) {
        this.middleName = middleName;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public RegisteredUser setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public Gender getGender() {
        return gender;
    }

    public RegisteredUser setGender(Gender gender) {
        this.gender = gender;
        return this;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }

    public RegisteredUser setMetaData(Map<String, String> metaData) {
        this.metaData = metaData;
        return this;
    }

    /**
     * True for a RegisteredUser or an androidbase {@link User} with the same identifier, birthday,
     * names, email, mobile, gender and meta data. A null and an empty meta data map count as equal,
     * since storage does not tell them apart.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A User and a RegisteredUser with the same values compare equal. Any other type, and
        // null, falls through to false, because instanceof is false for null.
        if (o instanceof User) {
            User user = (User) o;
            return sameFields(user.getClientUserIdentifier(), user.getBirthday(), user.getDisplayName(),
                    user.getEmail(), user.getFirstName(), user.getLastName(), user.getMiddleName(),
                    user.getMobile(), user.getGender(), user.getMetaData());
        }
        if (o instanceof RegisteredUser) {
            RegisteredUser that = (RegisteredUser) o;
            return sameFields(that.clientUserIdentifier, that.birthday, that.displayName, that.email,
                    that.firstName, that.lastName, that.middleName, that.mobile, that.gender, that.metaData);
        }
        return false;
    }

    /**
     * Compares this object's fields with the values passed in and stops at the first difference.
     * Gender is compared by identity, since each enum constant exists once.
     */
    private boolean sameFields(String clientUserIdentifier, Date birthday, String displayName, String email,
                               String firstName, String lastName, String middleName, String mobile,
                               Gender gender, Map<String, String> metaData) {
        return same(this.clientUserIdentifier, clientUserIdentifier)
                && same(this.birthday, birthday)
                && same(this.displayName, displayName)
                && same(this.email, email)
                && same(this.firstName, firstName)
                && same(this.lastName, lastName)
                && same(this.middleName, middleName)
                && same(this.mobile, mobile)
                && this.gender == gender
                && sameMetaData(this.metaData, metaData);
    }

    /**
     * Equality that accepts null: two nulls match, and a null against a value does not. Dates
     * match when their millisecond times are the same.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * An absent or empty map on either side matches only an absent or empty map. For example, null
     * and {} match, {} and null match, {k=v} and null do not, and {k=v} and {k=v} do.
     */
    private static boolean sameMetaData(Map<String, String> a, Map<String, String> b) {
        if (a == null || a.isEmpty()) {
            return b == null || b.isEmpty();
        }
        return a.equals(b);
    }

    /**
     * Built only from the identifier, which equals always compares, so equal objects share a hash;
     * a null identifier gives 0.
     */
    @Override
    public int hashCode() {
        return clientUserIdentifier != null ? clientUserIdentifier.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Lists every field, including email and mobile.
        return "RegisteredUser{" +
                "clientUserIdentifier='" + clientUserIdentifier + '\'' +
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
