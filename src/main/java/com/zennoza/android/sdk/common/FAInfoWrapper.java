package com.zennoza.android.sdk.common;

import com.zennoza.android.sdk.common.location.FALocation;

import java.util.Date;

/**
 * A location looked up for a request, together with the time its scan was read. Built with
 * {@link #newBuilder()}.
 */
public class FAInfoWrapper {

    private final FALocation locationObject;
    /**
     * The Date is held as given; changing it later changes this wrapper too.
     */
    private final Date readTime;

    /**
     * The values are taken once, so later builder calls do not change a built wrapper.
     */
    private FAInfoWrapper(Builder builder) {
        this.locationObject = builder.locationObject;
        this.readTime = builder.readTime;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public FALocation getLocationObject() {
        return locationObject;
    }

    public Date getReadTime() {
        return readTime;
    }

    @Override
    public String toString() {
        return "FAInfoWrapper{" +
                "locationObject=" + locationObject +
                ", readTime=" + readTime +
                '}';
    }

    /**
     * Collects the values of an {@link FAInfoWrapper}; the setters may be called in any order.
     */
    public static class Builder {

        private FALocation locationObject;
        private Date readTime;

        private Builder() {
        }

        public Builder setLocationObject(FALocation locationObject) {
            this.locationObject = locationObject;
            return this;
        }

        public Builder setReadTime(Date readTime) {
            this.readTime = readTime;
            return this;
        }

        /**
         * Nothing is checked: either value may be null.
         */
        public FAInfoWrapper build() {
            return new FAInfoWrapper(this);
        }
    }
}
