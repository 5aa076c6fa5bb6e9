package com.zennoza.android.sdk.data.settings;

/**
 * Static configuration only. A new stored class in a package not listed below needs that package
 * added here.
 */
public class GeneratedSettings {

    /**
     * Packages that are scanned for stored classes (classes annotated with
     * {@link com.zennoza.android.sdk.data.annotations.FocusDataObject}). A stored class outside
     * these packages is unknown to the storage.
     */
    public static final String[] packageNamesToScan =
            new String[]{
                    "com.zennoza.android.sdk.data.utils",
                    "com.zennoza.android.sdk.services.consensus",
                    "com.zennoza.android.sdk.services.configurations",
                    "com.zennoza.android.sdk.services.resources.bluetooth.config",
                    "com.zennoza.android.sdk.services.buffer",
                    "com.zennoza.android.sdk.scheduler.config"
            };
}
