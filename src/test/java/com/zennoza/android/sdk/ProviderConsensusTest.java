package com.zennoza.android.sdk;

import android.content.Context;

import com.zennoza.android.sdk.consensus.LocationProviderManager;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.services.consensus.ProcessData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The election of the app that scans next, from the process table the apps with the SDK share. */
@RunWith(RobolectricTestRunner.class)
public class ProviderConsensusTest {

    private static final long HOUR = 3600_000L;

    @Test
    public void anAppIdleOverTwelveHoursIsDroppedAndNeverElected() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DataHelper.initialize(app);
        long now = ServerDate.getInstance(app).getTime();
        Date recent = new Date(now - HOUR);
        Date idle = new Date(now - 13 * HOUR);

        // This app's entry, then an idle app's: this app stays next, with its own entry.
        new ProcessData(app.getPackageName(), recent).save();
        new ProcessData("com.example.idle", idle).save();
        ProcessData next = LocationProviderManager.getNextLocationProvider(app);
        assertEquals(app.getPackageName(), next.getPackageName());
        assertEquals(recent, next.getLastUsed());
        assertEquals(recent, DataHelper.getInstance().get(ProcessData.class, app.getPackageName()).getLastUsed());
        assertNull(DataHelper.getInstance().get(ProcessData.class, "com.example.idle"));

        // The idle app listed first: it is dropped, not elected.
        DataHelper.getInstance().removeAll(ProcessData.class);
        new ProcessData("com.example.idle", idle).save();
        new ProcessData(app.getPackageName(), recent).save();
        assertEquals(app.getPackageName(), LocationProviderManager.getNextLocationProvider(app).getPackageName());
        assertNull(DataHelper.getInstance().get(ProcessData.class, "com.example.idle"));
    }
}
