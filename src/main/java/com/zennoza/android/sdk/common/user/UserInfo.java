/*
 * Read-only view of a registered user. Builder gathers the values through chainable setters, and
 * build copies each of them into the final fields of a new UserInfo. The builder can be reused:
 * each build call takes a snapshot of its current values, so later setter calls do not change
 * objects already built. The Date and the map are shared by reference rather than copied. Unlike
 * UserForm, it carries an image URL and the service level, and it is not Serializable.
 */
package com.zennoza.android.sdk.common.user;

import com.zennoza.android.sdk.common.configuration.UserServiceLevel;

import java.util.Date;
import java.util.Map;

/**
 * The details of the registered user as the server knows them, with the user's service level.
 * Built with {@link #getBuilder(String)}.
 */
public class UserInfo {

    /**
     * All fields are final and have no setters; the private constructor writes each of them once,
     * from the builder.
     */
    private final String userId;
    private final Date birthday;
    private final String displayName;
    private final String email;
    private final String firstName;
    private final String lastName;
    private final String middleName;
    private final String mobile;
    private final String imageUrl;
    private final Gender gender;
    private final UserServiceLevel userServiceLevel;
    private final Map<String, String> metaData;

    /**
     * Private, so getBuilder followed by build is the only way to create one; nothing is checked,
     * so any field the builder left unset stays null.
     */
    private UserInfo(Builder builder) {
        this.userId = builder.userId;
        this.birthday = builder.birthday;
        this.displayName = builder.displayName;
        this.email = builder.email;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.middleName = builder.middleName;
        this.mobile = builder.mobile;
        this.imageUrl = builder.imageUrl;
        this.gender = builder.gender;
        this.userServiceLevel = builder.userServiceLevel;
        this.metaData = builder.metaData;
    }

    /**
     * @param userId the app's identifier for the user
     * @return a builder for that user's info
     */
    public static Builder getBuilder(String userId) {
        // The id is passed through unchecked, so unlike the UserForm constructor this accepts a
        // null or blank id.
        return new Builder(userId);
    }

    public String getUserId() {
        return userId;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Gender getGender() {
        return gender;
    }

    public UserServiceLevel getUserServiceLevel() {
        return userServiceLevel;
    }

    /**
     * Returns the same map that was passed to the builder, so changes made to that map after build
     * show through here.
     */
    public Map<String, String> getMetaData() {
        return metaData;
    }

    @Override
    public String toString() {
        // String fields are quoted, so unset ones print as 'null'; the service level and gender
        // use their own toString.
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", birthday=" + birthday +
                ", displayName='" + displayName + '\'' +
                ", email='" + email + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", gender=" + gender +
                ", userServiceLevel=" + userServiceLevel +
                ", metaData=" + metaData +
                '}';
    }

    /**
     * Collects the values of a {@link UserInfo}.
     */
    public static class Builder {

        /**
         * Only the id is final in the builder; it is given once through getBuilder and no setter
         * can change it.
         */
        private final String userId;
        private Date birthday;
        private String displayName;
        private String email;
        private String firstName;
        private String lastName;
        private String middleName;
        private String mobile;
        private String imageUrl;
        private Gender gender;
        private UserServiceLevel userServiceLevel;
        private Map<String, String> metaData;

        /**
         * Private, so that builders are created only through UserInfo.getBuilder.
         */
        private Builder(String userId) {
            this.userId = userId;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setMiddleName(String middleName) {
            this.middleName = middleName;
            return this;
        }

        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        /**
         * The image URL has no counterpart in UserForm and is set only here.
         */
        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setGender(Gender gender) {
            this.gender = gender;
            return this;
        }

        public Builder setUserServiceLevel(UserServiceLevel userServiceLevel) {
            this.userServiceLevel = userServiceLevel;
            return this;
        }

        public Builder setMetaData(Map<String, String> metaData) {
            this.metaData = metaData;
            return this;
        }

        /**
         * May be called more than once; each call returns a new UserInfo that holds the values set
         * so far.
         */
        public UserInfo build() {
            return new UserInfo(this);
        }
    }
}
