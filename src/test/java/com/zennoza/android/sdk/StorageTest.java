/*
 * Runs DataHelper's storage operations for LocationKey rows against Robolectric's SQLite. It also
 * tests a failing transaction on a separate FocusSqlHelper database and the SDK state stored
 * through StateUtils. setUp initializes DataHelper with the application context and empties the
 * LocationKey table, so counts start at zero. locationKey builds a row with a fixed scan time and
 * GPS reading; keys turns a list into its set of key strings so pages can be compared without
 * regard to order.
 */
package com.zennoza.android.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;
import com.zennoza.android.sdk.common.internal.state.FocusSdkState;
import com.zennoza.android.sdk.common.internal.utils.StateUtils;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.core.FocusSqlHelper;
import com.zennoza.android.sdk.data.core.TransactionTask;
import com.zennoza.android.sdk.data.exceptions.CoreStorageWriteException;
import com.zennoza.android.sdk.services.consensus.LocationKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Storage of first-commit classes through DataHelper in Robolectric's SQLite, and the stored SDK state. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * A fixed instant, so the stored scan time can be compared with equals.
     */
    private static final Date SCAN_TIME = new Date(1700000000000L);

    private Context app;
    private DataHelper data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DataHelper.initialize(app);
        data = DataHelper.getInstance();
        data.removeAll(LocationKey.class);
    }

    @Test
    public void locationKeysAreSavedReadListedReplacedAndRemoved() throws Exception {
        data.put(locationKey("PL-1001", "app.one"));
        data.put(locationKey("PL-1002", "app.one"));
        data.put(locationKey("PL-1003", "app.one"));

        // The row is read back by its key. The latitude must match with a delta of 0, so the
        // double round-trips exactly.
        LocationKey read = data.get(LocationKey.class, "PL-1001");
        assertEquals(SCAN_TIME, read.getScanTime());
        assertTrue(read.isAvailable());
        assertEquals("app.one", read.getScannedApp());
        assertEquals(12.9716, read.getGpsReading().getLatitude(), 0);

        assertEquals(3, data.getCoreStorageObjectsCount(LocationKey.class));
        // The second argument is a page index: with a page size of 2, page 0 holds two of the
        // three rows and page 1 holds the last one. Order is not asserted, so both pages are
        // merged into a set.
        List<LocationKey> firstPage = data.getAll(LocationKey.class, 0, 2);
        List<LocationKey> secondPage = data.getAll(LocationKey.class, 1, 2);
        assertEquals(2, firstPage.size());
        assertEquals(1, secondPage.size());
        HashSet<String> all = keys(firstPage);
        all.addAll(keys(secondPage));
        assertEquals(new HashSet<>(Arrays.asList("PL-1001", "PL-1002", "PL-1003")), all);

        // Saving under a stored key replaces that row.
        data.put(locationKey("PL-1001", "app.two"));
        // The count stays at 3 after the put, and the row now names app.two.
        assertEquals(3, data.getCoreStorageObjectsCount(LocationKey.class));
        assertEquals("app.two", data.get(LocationKey.class, "PL-1001").getScannedApp());

        // remove returns the number of rows deleted. read is the object read before the replace,
        // and it still deletes the PL-1001 row.
        assertEquals(1, data.remove(read));
        assertNull(data.get(LocationKey.class, "PL-1001"));

        // removeAndSave empties the table and then saves one row, so only PL-1004 remains.
        data.removeAndSave(LocationKey.class, locationKey("PL-1004", "app.four"));
        assertEquals(new HashSet<>(Arrays.asList("PL-1004")), keys(data.getAll(LocationKey.class, 0, 10)));
        data.removeAll(LocationKey.class);
        assertEquals(0, data.getCoreStorageObjectsCount(LocationKey.class));
    }

    @Test
    public void aTransactionWhoseTaskFailsMidwayWritesNothing() throws Exception {
        final LocationKey stored = locationKey("PL-1001", "app.one");
        // A separate database named "transactions", version 1, with the LocationKey table mapped
        // to its key column.
        FocusSqlHelper helper = new FocusSqlHelper(app, "transactions", 1,
                Collections.singletonMap(stored.getTableName(), stored.getKeyFieldName()));
        helper.upsert(stored);
        try {
            // As in removeAndSaveObject: the table is emptied, then the insert fails.
            helper.runInTransaction(true, new TransactionTask() {
                @Override
                public void run() {
                    targetDb.execSQL("DELETE FROM " + stored.getTableName());
                    // The throw after the DELETE makes the task fail partway through, after it has
                    // already written.
                    throw new SQLiteException("insert failed");
                }
            });
            // Reached only if runInTransaction returned without throwing.
            fail("the failed task was reported as done");
        } catch (CoreStorageWriteException expected) {
            // reported, and rolled back:
        }
        // The original row is still present with app.one, so the DELETE was rolled back.
        assertEquals("app.one", ((LocationKey) helper.get("PL-1001", stored.getTableName())).getScannedApp());
    }

    @Test
    public void sdkStateIsStoredAndReadBack() {
        // Before anything is stored the state reads STARTING_UP. Storing null leaves the state
        // stored before it, ALL_OK, in place.
        assertEquals(FocusSdkState.STARTING_UP, StateUtils.getSdkState(app));
        StateUtils.storeState(app, FocusSdkState.ALL_OK);
        assertEquals(FocusSdkState.ALL_OK, StateUtils.getSdkState(app));
        StateUtils.storeState(app, null);
        assertEquals(FocusSdkState.ALL_OK, StateUtils.getSdkState(app));
        StateUtils.storeState(app, FocusSdkState.INVALID_CONFIGURATION);
        assertEquals(FocusSdkState.INVALID_CONFIGURATION, StateUtils.getSdkState(app));
    }

    private static LocationKey locationKey(String key, String app) {
        LocationKey locationKey = new LocationKey().setLocationKey(key).setAvailability(true).setScanTime(SCAN_TIME)
                .setScannedApp(app);
        // Every row gets the same GPS reading: 12.9716, 77.5946 with radius 20.0.
        locationKey.setGpsReading(new GPSReading().setLatitude(12.9716).setLongitude(77.5946).setLocationRadius(20.0));
        return locationKey;
    }

    private static HashSet<String> keys(List<LocationKey> keys) {
        HashSet<String> names = new HashSet<>();
        for (LocationKey key : keys) {
            names.add(key.getLocationKey());
        }
        return names;
    }
}
