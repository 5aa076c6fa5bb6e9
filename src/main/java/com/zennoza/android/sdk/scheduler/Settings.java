package com.zennoza.android.sdk.scheduler;

public class Settings {

    /**
     * Packages that are scanned for scheduler classes.
     */

    public static final String[] packageNamesToScan =
            new String[]{"com.zennoza.android.sdk.services.schedulers"};

    /**
     * A time unit for the SDK. The time unit is a multiplier to the number of minutes.
     * for e.g if time units is 5, we can schedule time periods of 5,10,15,20,25,30 minutes etc.
     */
    public static final long TIME_UNIT_IN_MINUTES = 1;
}
