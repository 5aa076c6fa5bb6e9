package com.zennoza.android.sdk;

import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.services.consensus.LocationRequestInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertTrue;

/**
 * Storage set up on a device whose default locale is Turkish, where "i" upper-cases to a dotted capital I; in a
 * class of its own, as storage is set up once per process.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTurkishLocaleTest {

    @Test
    public void storageStartsAndStoresUnderATurkishDefaultLocale() throws Exception {
        Locale deviceLocale = Locale.getDefault();
        // Set before DataHelper.initialize, because storage is set up only once per process. Under
        // Turkish, "i" upper-cases to a dotted capital I.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            DataHelper.initialize(RuntimeEnvironment.getApplication());
            // The field isServed has the accessors getIsServed and setIsServed.
            new LocationRequestInfo().setRequestId("req-1").setIsServed(true).save();
            assertTrue(DataHelper.getInstance().get(LocationRequestInfo.class, "req-1").getIsServed());
        } finally {
            // Restored in finally, so later tests in the process run under the device's locale
            // even when the assertion fails.
            Locale.setDefault(deviceLocale);
        }
    }
}
