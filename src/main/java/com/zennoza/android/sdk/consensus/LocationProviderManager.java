/*
 * Coordinates which of several apps carrying this receiver performs a location scan, then spreads
 * and serves the result. Apps coordinate through intent broadcasts: a request goes to the elected
 * provider, the provider answers with an accept and later a result, and each side arms
 * AlarmManager timeouts that re-elect or give up when a step goes silent. Election reads the
 * ProcessData table and picks the non-stale entry with the oldest lastUsed time, and a finished
 * scan refreshes the scanner's time so the work rotates. A stored LocationKey with an availability
 * flag acts as both a lock and a cache of the last scan. Static fields hold the current round, and
 * resetVariables clears them when a round ends.
 */
package com.zennoza.android.sdk.consensus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.zennoza.android.sdk.FocusSdkService;
import com.zennoza.android.sdk.androidbase.common.gps.GPSReading;
import com.zennoza.android.sdk.base.model.ScanMode;
import com.zennoza.android.sdk.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.common.configuration.UserServiceLevel;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.state.FocusSdkState;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.utils.GPSUtils;
import com.zennoza.android.sdk.common.internal.utils.PackageUtils;
import com.zennoza.android.sdk.common.internal.utils.StateUtils;
import com.zennoza.android.sdk.common.internal.utils.StringUtils;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageKeyReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectDeleteException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageWriteException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.data.utils.ServerTime;
import com.zennoza.android.sdk.scheduler.SchedulerManager;
import com.zennoza.android.sdk.scheduler.exceptions.FocusSchedulerInitializationException;
import com.zennoza.android.sdk.services.configurations.ClientConfiguration;
import com.zennoza.android.sdk.services.configurations.UserConfiguration;
import com.zennoza.android.sdk.services.consensus.FALocationObjectCache;
import com.zennoza.android.sdk.services.consensus.FocusInternalBroadcast;
import com.zennoza.android.sdk.services.consensus.LocationKey;
import com.zennoza.android.sdk.services.consensus.LocationRequestInfo;
import com.zennoza.android.sdk.services.consensus.NextScheduleDuration;
import com.zennoza.android.sdk.services.consensus.PredictLocationBroadcast;
import com.zennoza.android.sdk.services.consensus.ProcessData;
import com.zennoza.android.sdk.services.impl.FocusServices;
import com.zennoza.android.sdk.services.resources.bluetooth.config.NextScanInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Instances only serve onReceive; every piece of round state is static, so it survives between
 * separate receiver instances inside one process and is shared by the alarm handlers, the
 * broadcast handlers and the public entry points.
 */
public class LocationProviderManager extends BroadcastReceiver {

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, twelve hours; a ProcessData row whose lastUsed is older
     * than now minus this is deleted during election.
     */
    private static final long IDLE_TOLERANCE  = 12 * 60 * 60 * 1000;
    /**
     * 5,000 ms; after sending a PREDICT_LOCATION request, the accept must arrive within this or
     * onAcceptTimeout re-elects.
     */
    private static final long ACCEPT_TIMEOUT  =  5 * 1000;
    /**
     * 8 * 6 * 1000 = 48,000 ms; the wait for a result after a peer has accepted, and also the
     * offset that places a newly registered self entry just inside the twelve-hour window.
     */
    private static final long RESULT_TIMEOUT  =  8 * 6 * 1000;
    /**
     * 9 * 6 * 1000 + 4000 = 58,000 ms; a stored key whose scan time is more than this in the past
     * counts as outdated in shouldPerformScan.
     */
    private static final long LOCATION_KEY_TOLERANCE = 9 * 6 * 1000 + 4000;
    /**
     * 5,000 ms between lock polls in onWaitTimeout; doubled (10 s) it is the future-skew limit in
     * shouldPerformScan, and plus 2000 (7 s) it is the age limit for an on-demand key in
     * getLocationByKey.
     */
    private static final long LOCATION_KEY_WAIT_TIMEOUT = 5 * 1000;
    /**
     * Intent extra that carries the poll round counter from one wait alarm to the next.
     */
    private static final String WAIT_ROUND = "waitRound";
    /**
     * With 5 s per round, the elected app polls for at most 9 * 5 = 45 s before it forces the key
     * available.
     */
    private static final int WAIT_MAX_ROUND = 9;
    private static final String tag = "LPM";

    /**
     * The three alarms are package-private so onReceive can cancel them; null means no alarm is
     * known to this process, which performScan uses to avoid starting a second wait loop.
     */
    static PendingIntent acceptTimeoutTask;
    static PendingIntent resultTimeoutTask;
    static PendingIntent waitTimeoutTask;
    /**
     * Event params of the current on-demand request, kept until the result arrives so
     * sendParamsByKey can attach them to the key.
     */
    private static Map<String, String> params;
    /**
     * Mode of the current round; the timeout intents strip their scanMode extra, so the handlers
     * read this field instead.
     */
    private static ScanMode scanMode;
    /**
     * Process this app expects to scan in the current round; the timeout handlers delete its row
     * when it fails to respond.
     */
    private static ProcessData elected;
    /**
     * Cleared when the app scans only for itself under restricted tracking; onAcceptTimeout then
     * ends the round instead of punishing the elected row.
     */
    private static boolean participateInElection = true;

    /**
     * Elects the next scanner: stale rows are deleted and the remaining row with the oldest
     * lastUsed wins. Example: A used 10 min ago, B 1 h ago, C 13 h ago; C is deleted and B is
     * returned. If this app has no live row, a backdated one is saved and returned, so a newcomer
     * scans first.
     */
    public static ProcessData getNextLocationProvider(Context context) {
        try {
            // Storage may not be set up when called from a broadcast, so it is initialised on
            // demand here and in several other entry points.
            if (!DataHelper.isInitialized()) {
                DataHelper.initialize(context);
            }
            DataHelper dbHelper = DataHelper.getInstance();
            // Reads at most the first 1000 rows; rows beyond that take no part in the election.
            List<ProcessData> pdRetList = dbHelper.getAll(ProcessData.class, 0, 1000);
            ProcessData pdSelf = null;

            // With an empty table this app is the only known process: it registers with the
            // current time and elects itself.
            if (CollectionUtils.isEmpty(pdRetList)) {
                ProcessData pd = new ProcessData(context.getPackageName(), ServerDate.getInstance(context).getDate());
                pd.save();
                return pd;
            }

            ProcessData pdMin = null;
            for (ProcessData pd : pdRetList) {
                if (pd.getPackageName().equals(context.getPackageName())) {
                    pdSelf = pd;
                }
                // A row is stale when lastUsed is before now minus twelve hours; stale rows are
                // deleted and never become the minimum.
                if (pd.getLastUsed().compareTo(new Date(ServerDate.getInstance(context).getTime() - IDLE_TOLERANCE))  < 0) {
                    pd.delete();
                    // If this app's own row was stale it is treated as missing, so it is
                    // re-created below with a fresh backdated time.
                    if (pd == pdSelf) {
                        pdSelf = null;
                    }
                } else if (pdMin == null || pd.getLastUsed().compareTo(pdMin.getLastUsed()) < 0) {
                    // Keeps the live row with the smallest lastUsed; on ties the earlier row in
                    // the list wins because the comparison is strict.
                    pdMin = pd;
                }
            }
            // Missing self row: it is saved with lastUsed = now - 12 h + 48 s and returned as the
            // winner, overriding any minimum found above.
            if (pdSelf == null) {
                ProcessData pd = new ProcessData(context.getPackageName(),
                        new Date(ServerDate.getInstance(context).getTime() - IDLE_TOLERANCE + RESULT_TIMEOUT));
                pd.save();
                pdMin = pd;
            }
            return pdMin;
        } catch (CoreStorageUnknownClassException | CoreStorageReadException | CoreStorageObjectSaveException | CoreStorageInitializationException | CoreStorageObjectDeleteException e) {
            // Storage failures fall through to the fallback below instead of propagating.
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        // Fallback after a storage error: an unsaved self entry with the current time, so the
        // caller scans itself.
        return new ProcessData(context.getPackageName(), ServerDate.getInstance(context).getDate());
    }

    /**
     * Entry point for a scan request. It reads user and client service levels, defaulting to fully
     * enabled if they cannot be read, then either scans locally without election (restricted
     * tracking with ON_DEMAND or SYNC), runs an election when both levels are fully on, or does
     * nothing for any other combination.
     */
    public static void processPredictLocationRequest(Context context,
                                                              ScanMode sm,
                                                              Map<String, String> eventParams) {
        try
        {
            if (!DataHelper.isInitialized()) {
                DataHelper.initialize(context);
            }

            // A read failure is treated as everything enabled, which leads to the election branch.
            UserServiceLevel usl = null;
            try {
                usl = UserConfiguration.getConfiguration(context).getUserServiceLevel();
            } catch (CoreStorageReadException e) {
                usl = UserServiceLevel.ALL_SERVICES_ON;
            }

            ClientServiceLevel csl = null;
            try {
                csl = ClientConfiguration.getConfiguration(context).getClientServiceLevel();
            } catch (CoreStorageReadException e) {
                csl = ClientServiceLevel.ENABLED;
            }

            // Stored before branching so later alarms and results in this round see the requested
            // mode.
            scanMode = sm;
            // Restricted tracking only allows scans that the app asked for itself (ON_DEMAND or
            // SYNC); those skip the election and run here.
            if ((UserServiceLevel.BACKGROUND_TRACKING_OFF.equals(usl) || ClientServiceLevel.BACKGROUND_TRACKING_DISABLED.equals(csl)) && (ScanMode.ON_DEMAND.equals(sm) || ScanMode.SYNC.equals(sm)))
            {
                // Marks the round as private, so onAcceptTimeout will reset rather than delete the
                // elected row.
                participateInElection = false;
                try {
                    // Loads this app's own row by table name and package name; a failure leaves
                    // elected unchanged, and the null check below covers the missing case.
                    elected = (ProcessData) DataHelper.getInstance().get(new ProcessData().getTableName(), context.getPackageName());
                } catch (SerializationException | CoreStorageUnknownClassException | CoreStorageReadException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
                // No stored row: an unsaved entry with the current time stands in as the elected
                // process.
                if (elected == null) {
                    elected = new ProcessData(context.getPackageName(), ServerDate.getInstance(context).getDate());
                }
                performScan(context, elected, scanMode, eventParams);
            }
            else if (UserServiceLevel.ALL_SERVICES_ON.equals(usl) && ClientServiceLevel.ENABLED.equals(csl))
            {
                // Full election; the winner either is this app, which scans, or a peer, which is
                // asked to scan.
                ProcessData nextProvider = getNextLocationProvider(context);
                if (nextProvider.getPackageName().equals(context.getPackageName()))
                {
                    elected = nextProvider;
                    performScan(context, elected, scanMode, eventParams);
                }
                else
                {
                    // A peer won; the request may still be answered locally if the stored key is
                    // fresh enough.
                    sendPredictLocationRequest(nextProvider, context, sm);
                }
            }
        } catch (CoreStorageInitializationException e) {
            // Storage initialisation failure ends the request with nothing scheduled.
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Arms the 48 s result alarm. The broadcast targets this app with action PREDICT_LOCATION_RT
     * and is handled by onResultTimeout; FLAG_UPDATE_CURRENT with request code 0 reuses the same
     * PendingIntent for this action, so a new alarm replaces the pending one.
     */
    private static void setResultTimeout(Context context) {
        PredictLocationBroadcast plb = new PredictLocationBroadcast(context).setAction("com.zennoza.intent.action.PREDICT_LOCATION_RT").
                setTargetPackage(context.getPackageName());
        Intent rInt = plb.getIntent();
        // The timeout intent carries no scan mode; onResultTimeout uses the static scanMode
        // instead.
        rInt.removeExtra("scanMode");
        resultTimeoutTask = PendingIntent.getBroadcast(context, 0, rInt,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setTimeout(context, RESULT_TIMEOUT, resultTimeoutTask);
    }

    /**
     * Arms the 5 s accept alarm with action PREDICT_LOCATION_AT, handled by onAcceptTimeout; it is
     * cancelled in onReceive when an ACCEPT arrives.
     */
    private static void setAcceptTimeout(Context context) {
        PredictLocationBroadcast plb = new PredictLocationBroadcast(context).setAction("com.zennoza.intent.action.PREDICT_LOCATION_AT").
                setTargetPackage(context.getPackageName());
        Intent aInt = plb.getIntent();
        aInt.removeExtra("scanMode");
        acceptTimeoutTask = PendingIntent.getBroadcast(context, 0, aInt,
                PendingIntent.FLAG_UPDATE_CURRENT);
        setTimeout(context, ACCEPT_TIMEOUT, acceptTimeoutTask);
    }

    /**
     * Runs when the elected peer did not accept within 5 s. In an elected round the peer's row is
     * deleted so the next election skips it, then the election is repeated; in a private round, or
     * with no elected process, the round is simply reset.
     */
    private static void onAcceptTimeout(Context context) {
        try {
            if (participateInElection && elected != null) {
                 // Deleting the row is what removes the silent provider from the candidates; a
                 // delete failure still continues to re-election.
                 elected.delete();
            } else {
                resetVariables();
                return;
            }
        } catch (CoreStorageObjectDeleteException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        // Re-election after the delete; if this app wins it scans with the stored scan mode and no
        // event params.
        ProcessData nextProvider = getNextLocationProvider(context);
        if (nextProvider == null) {
            nextProvider = new ProcessData(context.getPackageName(), ServerDate.getInstance(context).getDate());
        }
        if (nextProvider.getPackageName().equals(context.getPackageName())) {
            performScan(context, nextProvider, scanMode, null);
        } else {
            sendPredictLocationRequest(nextProvider, context, scanMode);
        }
    }

    /**
     * Runs 48 s after a peer accepted without a result. The key is unlocked first so a new scan is
     * possible. If this app was the elected one, its own row is deleted and the round stops;
     * otherwise the silent peer's row is deleted and a new election starts.
     */
    private static void onResultTimeout(Context context) {
        // Unlocking comes before any return so that neither path leaves the key locked.
        setLocationKeyAvailable(context, true);
        try {
            if (elected != null) {
                // When this app itself was elected, deleting its row makes it register afresh
                // (backdated) at the next election.
                if (elected.getPackageName().equals(context.getPackageName())) {
                    elected.delete();
                    return;
                } else {
                    elected.delete();
                }
            }
        } catch (CoreStorageObjectDeleteException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        // Reached with elected null or a peer deleted; the winner scans or is asked to scan.
        ProcessData nextProvider = getNextLocationProvider(context);
        if (nextProvider == null) {
            nextProvider = new ProcessData(context.getPackageName(), ServerDate.getInstance(context).getDate());
        }
        if (nextProvider.getPackageName().equals(context.getPackageName())) {
            performScan(context, nextProvider, scanMode, null);
        } else {
            sendPredictLocationRequest(nextProvider, context, scanMode);
        }
    }

    /**
     * Wait loop of the elected scanner. When the key is unlocked it either locks it and starts a
     * batch scan, or, if the stored key is recent, replays it as a RESULT. When the key is locked
     * it re-arms itself every 5 s, up to 9 rounds, then forces the lock open and runs once more
     * through the unlocked branch.
     */
    private static void onWaitTimeout(Context context, Intent intent) {
        // A missing key also counts as unlocked.
        if (canPerformScan(context))
        {
            if (shouldPerformScan(context))
            {
                // Locks the key before scanning so other apps' polls back off until the result
                // unlocks it.
                setLocationKeyAvailable(context, false);
                // A null scan mode falls back to TRACKING.
                FocusServices.getInstance().predictLocationBatch(context, scanMode == null? ScanMode.TRACKING : scanMode, FocusSdkService.class);
            }
            else
            {
                // Answering from the stored key, so a pending result alarm would only trigger a
                // needless re-election.
                if (resultTimeoutTask != null)
                {
                    ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(resultTimeoutTask);
                }

                // Read again because canPerformScan's copy is not kept; a null key sends nothing.
                LocationKey locationKey = getLocationKey(context);
                if (locationKey != null) {
                    PredictLocationBroadcast plb = new PredictLocationBroadcast(context)
                            .setAction("com.zennoza.intent.action.PREDICT_LOCATION_RESULT")
                            .setScanMode_Str(scanMode == null ? ScanMode.TRACKING.toString() : scanMode.toString())
                            .setLocationKey(locationKey.getLocationKey())
                            .setScanTime(locationKey.getScanTime());

                    // The server flag from the stored key travels with the replay; the RESULT
                    // handler decides between onScanResult and sendGpsInfo on it.
                    plb.getIntent().putExtra("com.zennoza.intent.extra.SERVER_SUCCESSFUL", locationKey.getIsServerRechable());

                    // GPS extras are added only when a reading is stored; getGpsInfo on the
                    // receiving side treats a missing latitude as no reading.
                    if (locationKey.getGpsReading() != null)
                    {
                        plb.getIntent()
                                .putExtra("com.zennoza.intent.extra.gps.latitude", locationKey.getGpsReading().getLatitude())
                                .putExtra("com.zennoza.intent.extra.gps.longitude", locationKey.getGpsReading().getLongitude())
                                .putExtra("com.zennoza.intent.extra.gps.accuracy", locationKey.getGpsReading().getLocationRadius());
                    }
                    // Marks the broadcast as a replay; in the RESULT handler it stops the
                    // own-result shortcut, the sender being recorded and onScanComplete.
                    plb.getIntent().putExtra("re-use", true);

                    NextScheduleDuration scheduleDuration = null;
                    try {
                        // Schedule info is stored per location key string and attached when
                        // present.
                        scheduleDuration = DataHelper.getInstance().get(NextScheduleDuration.class, locationKey.getLocationKey());
                        if (scheduleDuration != null) {
                            plb.getIntent().putExtra("com.zennoza.intent.extra.SCHEDULING_INFO", scheduleDuration);
                        }
                    } catch (SerializationException | CoreStorageInitializationException | CoreStorageReadException | CoreStorageUnknownClassException e) {
                        if (BaseContextUtils.isDebuggable()) {
                            e.printStackTrace();
                        }
                    }
                    // Sent as a location broadcast so other apps' RESULT handlers store and serve
                    // this key.
                    plb.sendLocationBroadcast();
                }
            }
        }
        else
        {
            // The first call comes from performScan with the ACCEPT intent, which has no round
            // extra, so counting starts at 0.
            int round = 0;
            if (intent != null) {
                round = intent.getIntExtra(WAIT_ROUND, 0);
            }
            // Example: rounds 0 to 8 each schedule the next poll with round + 1; an intent
            // carrying round 9 stops waiting.
            if (round < WAIT_MAX_ROUND) {
                PredictLocationBroadcast plb = new PredictLocationBroadcast(context).setAction("com.zennoza.intent.action.PREDICT_LOCATION_WT").
                        setTargetPackage(context.getPackageName());
                // The round number rides in the alarm intent; the scanMode extra is removed as in
                // the other timeouts.
                Intent wInt = plb.buildIntent().putExtra(WAIT_ROUND, round + 1);
                wInt.removeExtra("scanMode");
                waitTimeoutTask = PendingIntent.getBroadcast(context, 0, wInt,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Same request code and action each round, so FLAG_UPDATE_CURRENT refreshes the
                // round extra of the single wait PendingIntent.
                setTimeout(context, LOCATION_KEY_WAIT_TIMEOUT, waitTimeoutTask);
            } else {
                // After the last round the lock is forced open and the method re-enters, now
                // taking the unlocked branch.
                setLocationKeyAvailable(context, true);
                onWaitTimeout(context, intent);
            }
        }
    }

    /**
     * True when no key is stored or the stored key is flagged available; this is the lock test for
     * the wait loop.
     */
    private static boolean canPerformScan(Context context) {
        LocationKey key = getLocationKey(context);
        if (key == null)
            return true;
        else
            return key.isAvailable();
    }

    /**
     * Makes this app the scanner for the round. Without location permissions on API 23 and later
     * it resets and stops. Otherwise it stores the params and mode, broadcasts ACCEPT so peers
     * cancel their accept alarms, and runs the first wait poll immediately unless a wait alarm is
     * already pending.
     */
    private static void performScan(Context context, ProcessData nextProcess,
                                    ScanMode scanMode,
                                    Map<String, String> eventParams) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PackageUtils.isLocationPermissionsAvailable(context)) {
            if (BaseContextUtils.isDebuggable()) {
                Log.e("Focus", "can't proceed further without Location permissions");
            }
            resetVariables();
            return;
        }
        // Kept for sendParamsByKey, which runs when the result arrives in onReceive.
        params = eventParams;
        LocationProviderManager.scanMode = scanMode;
        ProcessData pd = null;
        try {
            // This app's own row supplies the lastUsed that peers record from the ACCEPT; a read
            // failure leaves pd null.
            pd = DataHelper.getInstance().get(ProcessData.class, context.getPackageName());
        } catch (SerializationException | CoreStorageUnknownClassException | CoreStorageInitializationException | CoreStorageReadException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        // With no row the current time is sent, so peers see this app as just used.
        PredictLocationBroadcast plb = new PredictLocationBroadcast(context).setAction("com.zennoza.intent.action.PREDICT_LOCATION_ACCEPT").
                setLastUsed(pd == null ? ServerDate.getInstance(context).getDate() : pd.getLastUsed());
        plb.send();
        // A non-null wait alarm means a poll loop is already running for this process, so no
        // second loop is started.
        if (waitTimeoutTask == null) {
            // The ACCEPT intent stands in as the round-0 intent of the wait loop.
            onWaitTimeout(context, plb.getIntent());
        }
        // Set after the first poll; the poll may already have started the scan by this point.
        elected = nextProcess;
    }

    /**
     * Entry for a result whose server was reachable; a null broadcast is replaced by an empty one,
     * so getLocationByKey falls back to the stored key.
     */
    public static void onScanResult(Context context, PredictLocationBroadcast broadcast,
                                    NextScheduleDuration nextSchedulingDuration) {
        // Always false here, so getLocationByKey drops the passed schedule duration on its "0" and
        // no-key paths.
        boolean isSelfScanned = false;
        if (broadcast == null) {
            broadcast = new PredictLocationBroadcast(context);
        }

        getLocationByKey(context, broadcast, nextSchedulingDuration, isSelfScanned);
    }

    /**
     * Closes a round: the sender's row gets lastUsed = now, or is created with it, which moves it
     * to the back of the election order; elected is then cleared.
     */
    private static void onScanComplete (Context context, String sender,
                                        UserServiceLevel uLevel,
                                        ClientServiceLevel cLevel) {
        ProcessData pd = null;
        try {
            pd = DataHelper.getInstance().get(ProcessData.class, sender);
        } catch (SerializationException | CoreStorageUnknownClassException | CoreStorageInitializationException | CoreStorageReadException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        try {
            if (pd != null) {
                // Save failures are only logged; the sender keeps its older time and may be
                // elected again sooner.
                pd.setLastUsed(ServerDate.getInstance(context).getDate()).save();
            } else {
                new ProcessData(sender , ServerDate.getInstance(context).getDate()).save();
            }
        } catch (CoreStorageObjectSaveException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        elected = null;
    }

    private static void broadcastSelfIfNeeded(Context context, List<LocationRequestInfo> requestInfos) {

        int n = getFocusIntentFilterAppsCount(context);
        int k = n * 2;

        if (!CollectionUtils.isEmpty(requestInfos)) {
            Collections.sort(requestInfos, new Comparator<LocationRequestInfo>() {
                public int compare(LocationRequestInfo o1, LocationRequestInfo o2) {
                    return o2.getScanTime().compareTo(o1.getScanTime());
                }
            });
            for (int i = 0; i < requestInfos.size() && i < k; i++){
                if (requestInfos.get(i).getSender()!= null && requestInfos.get(i).getSender().equals(context.getPackageName())){
                    return;
                }
            }
        }
        broadcastSelfProcessInfo(context);
    }

    /**
     * Asks the elected peer to scan unless the stored key is recent enough to reuse. The request
     * carries the scan mode (TRACKING if null), a creation time that the receiver checks against
     * 4.8 s, and this app's lastUsed; then the round state is set and the 5 s accept alarm is
     * armed.
     */
    private static void sendPredictLocationRequest(ProcessData provider, Context context,
                                                   ScanMode sm) {

        if (shouldPerformScan(context))
        {
            ProcessData pdSelf = null;
            try {
                pdSelf = DataHelper.getInstance().get(ProcessData.class, context.getPackageName());
            } catch (SerializationException | CoreStorageUnknownClassException | CoreStorageInitializationException | CoreStorageReadException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
            // Targeted at the provider's package; the createdAt stamp lets the receiver drop
            // requests that arrive late.
            PredictLocationBroadcast plb = new PredictLocationBroadcast(context).setAction("com.zennoza.intent.action.PREDICT_LOCATION").
                    setTargetPackage(provider.getPackageName()).
                    setScanMode_Str(sm == null ? ScanMode.TRACKING.toString() : sm.toString()).
                    setCreatedAt(ServerDate.getInstance(context).getDate());
            // Without an own row no lastUsed is sent, and the receiver's updateProcessTableData
            // skips the update.
            if (pdSelf != null) {
                plb.setLastUsed(pdSelf.getLastUsed());
            }
            plb.send();
            // Recorded only after sending, so onAcceptTimeout knows which row to delete if no
            // accept comes.
            elected = provider;
            scanMode = sm;
            // The accept alarm is the only one armed here; the result alarm follows once an ACCEPT
            // from a peer cancels it.
            setAcceptTimeout(context);
        }
        else
        {
            // Reuse path: any pending result alarm would re-elect after the answer is already
            // given, so it is cancelled.
            if (resultTimeoutTask != null) {
                ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(resultTimeoutTask);
            }
            // Same replay as in onWaitTimeout; a null key means nothing is sent and the request
            // ends quietly.
            LocationKey locationKey = getLocationKey(context);
            if (locationKey != null) {
                // The scan mode comes from the static field, not from sm, which is only stored on
                // the scanning path.
                PredictLocationBroadcast plb = new PredictLocationBroadcast(context).setAction("com.zennoza.intent.action.PREDICT_LOCATION_RESULT")
                        .setLocationKey(locationKey.getLocationKey()).setScanTime(locationKey.getScanTime())
                        .setScanMode_Str(scanMode == null? ScanMode.TRACKING.toString() : scanMode.toString());
                plb.getIntent().putExtra("com.zennoza.intent.extra.SERVER_SUCCESSFUL", locationKey.getIsServerRechable());
                if (locationKey.getGpsReading() != null)
                {
                    plb.getIntent()
                            .putExtra("com.zennoza.intent.extra.gps.latitude", locationKey.getGpsReading().getLatitude())
                            .putExtra("com.zennoza.intent.extra.gps.longitude", locationKey.getGpsReading().getLongitude())
                            .putExtra("com.zennoza.intent.extra.gps.accuracy", locationKey.getGpsReading().getLocationRadius());
                }
                // Replay marker, handled in the RESULT case of onReceive.
                plb.getIntent().putExtra("re-use", true);
                NextScheduleDuration duration = null;
                try {
                    // Attaches stored schedule info for this key when present; read errors just
                    // omit it.
                    duration = DataHelper.getInstance().get(NextScheduleDuration.class, locationKey.getLocationKey());
                    if (duration != null) {
                        plb.getIntent().putExtra("com.zennoza.intent.extra.SCHEDULING_INFO", duration);
                    }
                } catch (SerializationException | CoreStorageUnknownClassException | CoreStorageInitializationException | CoreStorageReadException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
                plb.sendLocationBroadcast();
            }
        }
    }

    /**
     * One-shot alarm on the elapsed-realtime clock, unaffected by wall-clock changes and waking
     * the device; setting an equal PendingIntent replaces its earlier alarm, and from API 19
     * delivery may be deferred.
     */
    private static void setTimeout(Context context, long time, PendingIntent intent) {
        AlarmManager alarmMgr =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + time, intent);
    }

    /**
     * Serves a result to the client. It takes key and scan time from the broadcast, or from the
     * stored key if either is missing, finds or creates the matching LocationRequestInfo, then
     * handles the "0" key (the value the placeholder in setLocationKeyAvailable also uses) through
     * shareGpsData, serves other keys from the location cache, or asks the services layer to fetch
     * them.
     */
    private static void getLocationByKey(Context applicationContext,
                                         PredictLocationBroadcast broadcast,
                                         NextScheduleDuration nextSchedulingDuration,
                                         boolean isSelfScanned) {
        LocationKey locationKeyObj = null;
        String locKey = broadcast.getLocationKey();
        Date scanTime = broadcast.getScanTime();
        String requestId = broadcast.getIntent().getStringExtra("com.zennoza.intent.extra.REQUEST_ID");
        // Both values are needed; with neither in the broadcast nor any stored key, only the
        // scheduler is updated.
        if (locKey == null || scanTime == null) {
            locationKeyObj = getLocationKey(applicationContext);
            if (locationKeyObj == null) {
                // Unless this app scanned itself, the passed duration is dropped and
                // updateScheduler uses 0 as the server period.
                if (!isSelfScanned){
                    nextSchedulingDuration = null;
                }
                updateScheduler(applicationContext, nextSchedulingDuration);
                return;
            }

            locKey = locationKeyObj.getLocationKey();
            scanTime = locationKeyObj.getScanTime();
        }
        try
        {
            LocationRequestInfo currRequest = null;
            // A request id from the RESULT handler is used first; otherwise the first stored
            // request with the same scan time is taken from up to 1000 rows.
            if (requestId != null) {
                currRequest = DataHelper.getInstance().get(LocationRequestInfo.class, requestId);
            }
            else {
                List<LocationRequestInfo> locReqInfo = DataHelper.getInstance().getAll(LocationRequestInfo.class, 0, 1000);
                if (!CollectionUtils.isEmpty(locReqInfo)) {
                    for (LocationRequestInfo req : locReqInfo) {
                        if (req.getScanTime() != null && req.getScanTime().equals(scanTime)) {
                            currRequest = req;
                            break;
                        }
                    }
                }
            }
            // No matching request: a new one with a generated id is saved, copying the stored
            // key's GPS reading when the key came from storage.
            if (currRequest == null && locKey != null && scanTime != null) {
                currRequest = new LocationRequestInfo().setScanTime(scanTime)
                        .setRequestId(StringUtils.getUuid(6)).setLocationKey(locKey);
                if (locationKeyObj != null && locationKeyObj.getGpsReading() != null) {
                    currRequest.setGpsReading(locationKeyObj.getGpsReading());
                }
                try {
                    // Save failures are logged; the unsaved request is still used for this call.
                    currRequest.setCreatedAt(ServerDate.getInstance(applicationContext).getDate()).save();
                } catch (CoreStorageObjectSaveException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }

            List<FALocationObjectCache> faloCacheList = null;
            // Up to 32000 cached location rows are loaded for the cleanup and lookup below.
            faloCacheList = DataHelper.getInstance().getAll(FALocationObjectCache.class, 0, 32000);

            // A null request can only remain when the id lookup found nothing, and then nothing is
            // served.
            if (currRequest != null) {
                if (locKey.equals("0"))
                {
                    // On-demand requests with the "0" key re-check the stored key before sharing
                    // GPS data.
                    if (scanMode != null && ScanMode.ON_DEMAND.equals(scanMode))
                    {
                        locationKeyObj = getLocationKey(applicationContext);
                        if (locationKeyObj != null)
                        {
                            // Scanning app is taken from the key, then from the request, then from
                            // the broadcast.
                            String sender = locationKeyObj.getScannedApp() != null? locationKeyObj.getScannedApp() :
                                                    (currRequest.getSender() != null? currRequest.getSender() : broadcast.getSender());
                            // The request restarts when the sender is unknown or another app, when
                            // the key is older than 5000 + 2000 = 7000 ms (created 8 s ago gives
                            // 8000 > 7000), or when the broadcast itself carried no key.
                            if (sender == null
                                    || !sender.equals(applicationContext.getPackageName()) || (ServerDate.getInstance(applicationContext).getTime() - locationKeyObj.getCreatedAt().getTime() > LOCATION_KEY_WAIT_TIMEOUT + 2000) || (broadcast.getLocationKey() == null)) {
                                // Deleting the key makes the next shouldPerformScan return true,
                                // so the restarted request scans afresh with the saved params.
                                locationKeyObj.delete();
                                processPredictLocationRequest(applicationContext, scanMode, params);
                                return;
                            }
                            // Own recent key: the client is notified about the existing request.
                            shareGpsData(applicationContext, scanMode, currRequest);
                        }
                    }
                    else if ("0".equals(locKey)){
                        // Non-on-demand "0" results are always shared, with no age check.
                        shareGpsData(applicationContext, scanMode, currRequest);
                    }
                    if (!isSelfScanned){
                        nextSchedulingDuration = null;
                    }

                    // Every "0" path ends by rescheduling and never reaches the cache or the fetch
                    // below.
                    updateScheduler(applicationContext, nextSchedulingDuration);
                    return;
                }

                // 0 when no schedule duration came with the result.
                long nextScheduleDuration = nextSchedulingDuration == null ? 0 : nextSchedulingDuration.getNextTrackDurationInMillis();

                // With cache rows present, expired ones are pruned first, then the row for this
                // key is read.
                if (!CollectionUtils.isEmpty(faloCacheList))
                {
                    faloCacheList = performCacheCleanUp(applicationContext, faloCacheList);
                    FALocationObjectCache locationObjectCache = null;
                    locationObjectCache = DataHelper.getInstance().get(FALocationObjectCache.class, locKey);

                    // A cache row with a location lets the request be answered without fetching.
                    if ((null != locationObjectCache) && (locationObjectCache.getFaLocation() != null))
                    {
                        // Already-served requests are re-announced only for ON_DEMAND; other modes
                        // return silently so a repeat result is not delivered twice.
                        if (currRequest.getIsServed())
                        {
                            if (ScanMode.ON_DEMAND.equals(scanMode)) {
                                new FocusInternalBroadcast(applicationContext).setRequestId(currRequest.getRequestId()).sendLocationBroadcast();
                                FocusServices.getInstance().sendServedLocationDetails(applicationContext, FocusSdkService.class, locKey, scanTime, nextScheduleDuration);
                            }
                            return;
                        }
                        // Marked served before notifying, so a second RESULT for the same scan
                        // takes the branch above.
                        currRequest.setIsServed(true).save();
                        // The client broadcast goes out only inside the post-process window; the
                        // served details are sent either way.
                        if (shouldPostProcessResultToClient(applicationContext, scanTime)) {
                            new FocusInternalBroadcast(applicationContext).setRequestId(currRequest.getRequestId()).sendLocationBroadcast();
                        }
                        FocusServices.getInstance().sendServedLocationDetails(applicationContext, FocusSdkService.class, locKey, scanTime, nextScheduleDuration);
                        return;
                    }
                }
                // No cache hit: the services layer resolves the key itself with the request id and
                // next schedule duration.
                FocusServices.getInstance().getLocationByClient(applicationContext, locKey, scanTime,
                        currRequest.getRequestId(), FocusSdkService.class, nextScheduleDuration);
            }
        }
        catch (CoreStorageUnknownClassException | CoreStorageReadException | SerializationException |
                CoreStorageObjectSaveException | CoreStorageObjectDeleteException | CoreStorageInitializationException e)
        {
            // Storage errors end the call with nothing served and no scheduler update.
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the scan time is within the client's post-process limit, given in minutes and
     * defaulting to 60. Example: limit 30 gives 1,800,000 ms; a scan 20 min (1,200,000 ms) ago
     * returns true, one 40 min ago false. A null scan time returns false.
     */
    private static boolean shouldPostProcessResultToClient(Context context, Date scanTime) {
        if (scanTime == null) {
            return false;
        }
        ClientConfiguration cConfig = null;
        try {
            cConfig = ClientConfiguration.getConfiguration(context);
        } catch (CoreStorageReadException e) {
            // An unreadable configuration falls back to a default instance, whose limit may be
            // null and so uses the 60-minute default.
            cConfig = new ClientConfiguration();
        }
        return (ServerDate.getInstance(context).getTime() - scanTime.getTime() <= (cConfig.getPostProcessTimeLimitInMins() == null ? 60 * 60 * 1000 : cConfig.getPostProcessTimeLimitInMins() * 60 * 1000));
    }

    /**
     * Notifies the client about a request answered by GPS data alone. Already-served requests are
     * re-sent only for ON_DEMAND; otherwise the request is marked served, then the broadcast goes
     * out if the scan is within the post-process window. A null request does nothing.
     */
    private static void shareGpsData(Context applicationContext, ScanMode scanMode,
                                     LocationRequestInfo currRequestInfo) {
        if (currRequestInfo != null) {
            FocusInternalBroadcast shareGpsBroadcast = new FocusInternalBroadcast(applicationContext);
            try {
                if (currRequestInfo.getIsServed()) {
                    if (ScanMode.ON_DEMAND.equals(scanMode)) {
                        shareGpsBroadcast.setRequestId(
                                currRequestInfo.getRequestId()).sendLocationBroadcast();
                    }
                    return;
                }
                // Saving before sending means a save failure skips the broadcast, because the
                // exception jumps past it.
                currRequestInfo.setIsServed(true).save();
                if (shouldPostProcessResultToClient(applicationContext, currRequestInfo.getScanTime())) {
                    shareGpsBroadcast.setRequestId(
                            currRequestInfo.getRequestId()).sendLocationBroadcast();
                }
            } catch (CoreStorageObjectSaveException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the next wake-up: the server period (0 without a duration) is combined with the user
     * and client default durations into a time, turned into a scheduling bundle and handed to the
     * scheduler.
     */
    private static void updateScheduler(Context applicationContext, NextScheduleDuration nextSchedulingDuration)
    {
        long serverTimePeriod = nextSchedulingDuration == null ? 0 : nextSchedulingDuration.getNextTrackDurationInMillis();
        long t = calculateNextScheduleWakeUp(applicationContext, serverTimePeriod);
        Bundle schedulingInfo = SchedulerManager.getNextSchedulingInfo(t);

        // set schedulers
        setNextScheduleWakeUp(applicationContext, schedulingInfo);
    }

    /**
     * Returns the first stored LocationKey or null when none is stored or storage fails; the
     * RESULT handler writes keys with removeAndSave, so one row is the expected state.
     */
    private static LocationKey getLocationKey(Context context) {
        List<LocationKey> locationKeyList = null;
        try {
            if (!DataHelper.isInitialized()) {
                DataHelper.initialize(context);
            }
            locationKeyList = DataHelper.getInstance().getAll(LocationKey.class, 0, 1);
            if (CollectionUtils.isEmpty(locationKeyList) || locationKeyList.get(0) == null) {
                return null;
            }
        } catch (CoreStorageUnknownClassException | CoreStorageReadException | CoreStorageInitializationException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
            return null;
        }
        return locationKeyList.get(0);
    }

    /**
     * Sends the saved event params with the current key and scan time to the services layer;
     * without a stored key or params nothing is sent.
     */
    private static void sendParamsByKey(Context applicationContext,
                                        ScanMode scanMode,
                                        Map<String, String> eventParams) {
        LocationKey locationKey = getLocationKey(applicationContext);
        if (locationKey != null && eventParams != null)
        {
            FocusServices.getInstance().associateLocationParams(applicationContext, scanMode,
                    locationKey.getLocationKey(), locationKey.getScanTime(), eventParams, FocusSdkService.class);
        }
    }

    /**
     * Reads user and client default tracking durations, using 0 for a null or unreadable value,
     * and lets the scheduler choose from them and the server period; returns 0 if storage cannot
     * be initialised.
     */
    private static long calculateNextScheduleWakeUp(Context context, long serverTimePeriod) {
        try {
            if (!DataHelper.isInitialized()) {
                DataHelper.initialize(context);
            }
            long userDefaultTime = 0L;
            try {
                UserConfiguration uCnf = UserConfiguration.getConfiguration(context);
                userDefaultTime = uCnf.getUserDefaultTrackingDuration() != null ? uCnf.getUserDefaultTrackingDuration() : 0L;
            } catch (CoreStorageReadException e) {
                userDefaultTime = 0L;
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
            long clientDefaultTime = 0L;
            try {
                ClientConfiguration cCnf = ClientConfiguration.getConfiguration(context);
                clientDefaultTime = cCnf.getClientDefaultTrackingDuration() != null ? cCnf.getClientDefaultTrackingDuration() : 0L;
            } catch (CoreStorageReadException e) {
                clientDefaultTime = 0L;
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }

            return SchedulerManager.nextScheduleWakeUp(context, serverTimePeriod, userDefaultTime, clientDefaultTime);
        } catch (CoreStorageInitializationException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private static Bundle saveNextSchedulingInfo(Context applicationContext, long serverTimePeriod) {
        long nextScheduleDuration = calculateNextScheduleWakeUp(applicationContext, serverTimePeriod);
        return SchedulerManager.getNextSchedulingInfo(nextScheduleDuration);
    }

    private static void setNextScheduleWakeUp(Context applicationContext, Bundle schedulingInfo) {
        SchedulerManager.setNextSchedule(applicationContext, schedulingInfo, FocusSdkService.class);
    }

    private static long getServerTimePeriod() {
        try {
            List<NextScheduleDuration> nextScheduleDurations = DataHelper.getInstance().getAll(NextScheduleDuration.class, 0, 1);
            if (CollectionUtils.isEmpty(nextScheduleDurations) || nextScheduleDurations.get(0) == null) {
                return 0;
            }
            return nextScheduleDurations.get(0).getNextTrackDurationInMillis();
        } catch (CoreStorageUnknownClassException | CoreStorageReadException | CoreStorageInitializationException e) {
            return 0;
        }
    }

    /**
     * Ends a round by clearing all round state and re-enabling election participation. Alarms
     * already set keep running; only the references are cleared, so later null checks treat them
     * as not pending.
     */
    private static void resetVariables() {
        scanMode = null;
        params = null;
        acceptTimeoutTask = null;
        resultTimeoutTask = null;
        waitTimeoutTask = null;
        elected = null;
        participateInElection = true;
    }

    /**
     * Decides whether a new scan is needed instead of reusing the stored key. Example with now =
     * T: a scan time of T + 12 s is 12,000 ms ahead (> 10,000) and T - 60 s is 60,000 ms old (>
     * 58,000), both return true; T - 30 s returns false and the key is reused. No key also returns
     * true.
     */
    private static boolean shouldPerformScan(Context context)
    {
        LocationKey key = getLocationKey(context);
        if (key == null)
        {
            return true;
        }
        // If the key's scan time is more than 10 seconds in the future, perform tracking
        if (key.getScanTime().getTime() - ServerDate.getInstance(context).getTime() > LOCATION_KEY_WAIT_TIMEOUT * 2)
        {
            return true;
        }

        // If scan is outdated due to some reason then perform tracking
        if (ServerDate.getInstance(context).getTime() - key.getScanTime().getTime() > LOCATION_KEY_TOLERANCE)
        {
            return true;
        }
        return false;
    }

    /**
     * Sets the lock flag on the stored key, or creates a placeholder key "0" when none exists. The
     * placeholder's scan and creation times are backdated by 58 s, so a shouldPerformScan check a
     * moment later already finds it outdated and a real scan is chosen.
     */
    private static void setLocationKeyAvailable(Context context, boolean isAvailable)
    {
        // getLocationKey initialises storage itself; the explicit initialisation below guards the
        // save.
        LocationKey key = getLocationKey(context);
        try
        {
            if (!DataHelper.isInitialized()) {
                DataHelper.initialize(context);
            }
        } catch (CoreStorageInitializationException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
        // If initialisation failed, nothing is saved and the lock stays as it was.
        if (DataHelper.isInitialized())
        {
            try
            {
                if (key == null)
                {
                    new LocationKey().setAvailability(isAvailable).setCreatedAt(new Date(ServerDate.getInstance(context).getTime() - LOCATION_KEY_TOLERANCE))
                            .setScanTime(new Date(ServerDate.getInstance(context).getTime() - LOCATION_KEY_TOLERANCE)).setLocationKey("0").save();
                }
                else
                {
                    key.setAvailability(isAvailable).save();
                }
            } catch (CoreStorageObjectSaveException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes cache rows whose last update is older than the client's cache duration, then removes
     * them from the passed list and returns that same list. Rows whose delete fails stay in the
     * list. Synchronized on the class so two cleanups do not delete the same rows at once.
     */
    private synchronized static List<FALocationObjectCache> performCacheCleanUp(Context context,
                                                    List<FALocationObjectCache> locationCacheList) {
        List<FALocationObjectCache> removedCacheList = new ArrayList<FALocationObjectCache>();
        ClientConfiguration clientConfiguration = null;
        try {
            clientConfiguration = ClientConfiguration.getConfiguration(context);
        } catch (CoreStorageReadException e) {
            clientConfiguration = new ClientConfiguration();
        }
        Long clientLocationDataCacheThreshold = clientConfiguration.getLocationDataCacheDuration();

        for (FALocationObjectCache locCache : locationCacheList) {
            // Example: a threshold of 600,000 ms removes a row last updated 11 min ago and keeps
            // one updated 9 min ago.
            if (ServerDate.getInstance(context).getTime() - locCache.getLastUpdatedAt().getTime() > clientLocationDataCacheThreshold) {
                try {
                    locCache.delete();
                    removedCacheList.add(locCache);
                } catch (CoreStorageObjectDeleteException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        locationCacheList.removeAll(removedCacheList);
        return locationCacheList;
    }

    /**
     * Dispatches package removals, protocol broadcasts and location provider changes. Removals are
     * handled before the service checks, so the process table is cleaned even while the SDK is
     * disabled.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A removal that is part of an update (EXTRA_REPLACING true) keeps the row.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
                updateProcessTable(context, intent);
            }
            return;
        }
        ClientServiceLevel clientServiceLevel = null;
        try {
            clientServiceLevel = ClientConfiguration.getConfiguration(context).getClientServiceLevel();
        } catch (CoreStorageReadException e) {
            clientServiceLevel = ClientServiceLevel.ENABLED;
        }
        // Everything below is ignored while the client is disabled or the SDK state is not ALL_OK;
        // an unreadable client level counts as enabled.
        if (ClientServiceLevel.DISABLED.equals(clientServiceLevel) || !FocusSdkState.ALL_OK.equals(StateUtils.getSdkState(context)))
        {
            return;
        }
        // Only intents whose action is PREDICT_LOCATION pass here; the protocol step is then taken
        // from the wrapper's own action value.
        if ("com.zennoza.intent.action.PREDICT_LOCATION".equals(intent.getAction()))
        {
            PredictLocationBroadcast broadcast = new PredictLocationBroadcast(context, intent);
            if (broadcast.getAction() != null)
            {
                switch (broadcast.getAction()) {
                    case "com.zennoza.intent.action.PREDICT_LOCATION":
                        // Without location permissions on API 23 and later this app cannot scan,
                        // so the round is dropped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                !PackageUtils.isLocationPermissionsAvailable(context)) {
                            resetVariables();
                            return;
                        } else if (!context.getPackageName().equals(broadcast.getSender())) {
                            // Records the requesting peer's lastUsed before deciding how to
                            // answer.
                            updateProcessTableData(context, broadcast, false);
                            // A peer request created 4,800 ms or more ago is too late to act on;
                            // this app answers by broadcasting its own process info. Example:
                            // created 5 s ago gives 5000 ≥ 4800.
                            if (broadcast.getCreatedAt() != null &&
                                    ServerDate.getInstance(context).getTime() - broadcast.getCreatedAt().getTime() >= 4800L) {
                                broadcastSelfProcessInfo(context);
                            } else {
                                processPredictLocationRequest(context, ScanMode.valueOf(broadcast.getScanMode_Str()), null);
                            }
                        } else {
                            // A request sent by this app itself is processed like a fresh one.
                            processPredictLocationRequest(context, ScanMode.valueOf(broadcast.getScanMode_Str()), null);
                        }
                        break;

                    // ACCEPT from the elected scanner.
                    case "com.zennoza.intent.action.PREDICT_LOCATION_ACCEPT":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                !PackageUtils.isLocationPermissionsAvailable(context)) {
                            resetVariables();
                            return;
                        } else if (!context.getPackageName().equals(broadcast.getSender())) {
                            // A peer is scanning: the key is locked so this app's polls wait, and
                            // the peer's lastUsed is recorded.
                            setLocationKeyAvailable(context, false);
                            updateProcessTableData(context, broadcast, false);
                        }
                        // Only a process with a known accept alarm (the requester) reacts: the
                        // alarm is cancelled and, for a peer's accept, the 48 s result alarm
                        // replaces it.
                        if (acceptTimeoutTask != null) {
                            ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(acceptTimeoutTask);
                            if (!context.getPackageName().equals(broadcast.getSender())){
                                setResultTimeout(context);
                            }
                        }
                        break;

                    // RESULT of a scan or a replay.
                    case "com.zennoza.intent.action.PREDICT_LOCATION_RESULT":
                        // A result without a scan time cannot be matched to a request and is
                        // ignored.
                        if (broadcast.getScanTime() == null){
                            return;
                        }
                        // Non-SYNC results end the round, so all of this process's pending alarms
                        // are cancelled; SYNC results leave them running.
                        if (!ScanMode.SYNC.toString().equals(broadcast.getScanMode_Str())) {
                            if (acceptTimeoutTask != null) {
                                ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(acceptTimeoutTask);
                            }
                            if (waitTimeoutTask != null) {
                                ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(waitTimeoutTask);
                            }
                            if (resultTimeoutTask != null) {
                                ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(resultTimeoutTask);
                            }
                        }

                        // Without permissions the result is not served; the sender is still
                        // recorded as used now and the round is reset.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                !PackageUtils.isLocationPermissionsAvailable(context)) {
                            updateProcessTableData(context, broadcast.setLastUsed(ServerDate.getInstance(context).getDate()), false);
                            resetVariables();
                            return;
                        }

                        try
                        {
                            if (!DataHelper.isInitialized()) {
                                DataHelper.initialize(context);
                            }
                            UserConfiguration userConfiguration = null;
                            try {
                                userConfiguration = UserConfiguration.getConfiguration(context);
                            } catch (CoreStorageReadException e) {
                                userConfiguration = new UserConfiguration();
                            }
                            ClientConfiguration clientConfiguration = null;
                            try {
                                clientConfiguration = ClientConfiguration.getConfiguration(context);
                            } catch (CoreStorageReadException e) {
                                clientConfiguration = new ClientConfiguration();
                            }

                            // This app's own fresh result (non-"0" key, not a replay) finishes the
                            // round here; the finally block still unlocks the key.
                            if ((context.getPackageName().equals(broadcast.getSender()) &&
                                !"0".equals(broadcast.getLocationKey())) && !intent.getBooleanExtra("re-use", false))
                            {
                                if (!ScanMode.SYNC.toString().equals(broadcast.getScanMode_Str())) {
                                    onScanComplete(context, broadcast.getSender(), userConfiguration.getUserServiceLevel(), clientConfiguration.getClientServiceLevel());
                                }
                                removeOldRequests(context);

                                if (ScanMode.ON_DEMAND.equals(scanMode)){
                                    sendParamsByKey(context, scanMode, params);
                                }
                                resetVariables();
                                return;
                            }
                            LocationRequestInfo requestInfo = null;
                            // A stored request with the same scan time, if any, decides whether
                            // this result was already served.
                            requestInfo = getRequestInfo(broadcast.getScanTime());
                            // Already-served requests are not served again except for ON_DEMAND;
                            // the finally block still runs on this return.
                            if (requestInfo != null && !ScanMode.ON_DEMAND.equals(scanMode) && requestInfo.getIsServed()) {
                                return;
                            }

                            LocationKey key = null;
                            // A peer's non-SYNC result is stored as the key when it is at least as
                            // new as the stored one; an older result never replaces a newer key.
                            if (!ScanMode.SYNC.toString().equals(broadcast.getScanMode_Str()) && !context.getPackageName().equals(broadcast.getSender())) {
                                LocationKey previousLocationKey = getLocationKey(context);
                                if (previousLocationKey == null || previousLocationKey.getScanTime().compareTo(broadcast.getScanTime()) <= 0) {
                                    try {
                                        key = new LocationKey().setLocationKey(broadcast.getLocationKey())
                                                .setAvailability(true)
                                                .setScanTime(broadcast.getScanTime())
                                                .setCreatedAt(ServerDate.getInstance(context).getDate())
                                                .setIsServerRechable(intent.getBooleanExtra("com.zennoza.intent.extra.SERVER_SUCCESSFUL", false))
                                                .setScannedApp(broadcast.getSender());
                                        key.setGpsReading(getGpsInfo(intent));
                                        // removeAndSave keeps the single-row key store, replacing
                                        // the previous key.
                                        DataHelper.getInstance().removeAndSave(LocationKey.class, key);
                                    } catch (CoreStorageWriteException | SerializationException | CoreStorageKeyReadException | CoreStorageUnknownClassException e) {
                                        if (BaseContextUtils.isDebuggable()) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // A real key records a NextScanInfo for the scanning app with the
                                // BLE flag from the intent; a "0" key clears all stored
                                // NextScanInfo.
                                if (!"0".equals(broadcast.getLocationKey())) {
                                    try {
                                        new NextScanInfo().setRequestedAppName(broadcast.getSender()).setReadTime(broadcast.getScanTime())
                                                .setExtraScanInfoNeeded(true).setBleScanRequired(intent.getBooleanExtra("com.zennoza.intent.extra.BLE_SCAN_NEEDED", false)).save();
                                    } catch (CoreStorageObjectSaveException e) {
                                        if (BaseContextUtils.isDebuggable()) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        DataHelper.getInstance().removeAll(NextScanInfo.class);
                                    } catch (CoreStorageUnknownClassException e) {
                                        if (BaseContextUtils.isDebuggable()) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // A request record is kept when the scan is on demand or both service
                            // levels are fully on.
                            if (ScanMode.ON_DEMAND.equals(scanMode) || (ClientServiceLevel.ENABLED.equals(clientConfiguration.getClientServiceLevel()) && UserServiceLevel.ALL_SERVICES_ON.equals(userConfiguration.getUserServiceLevel()))) {
                                if (requestInfo == null) {
                                    requestInfo = new LocationRequestInfo().setLocationKey(broadcast.getLocationKey()).setScanTime(broadcast.getScanTime())
                                            .setRequestId(StringUtils.getUuid(6));
                                }
                                // The key is refreshed even on an existing request, since a newer
                                // result can carry another key for the same scan time.
                                requestInfo.setLocationKey(broadcast.getLocationKey());
                                // Sender is recorded only for non-SYNC, non-replayed results.
                                if (!ScanMode.SYNC.equals(scanMode) && !intent.getBooleanExtra("re-use", false)){
                                    requestInfo.setSender(broadcast.getSender());
                                }
                                // Without a freshly stored key the reading comes from the intent;
                                // otherwise the key's reading, which was read from the same
                                // intent.
                                if (key == null) {
                                    requestInfo.setGpsReading(getGpsInfo(intent));
                                } else {
                                    requestInfo.setGpsReading(key.getGpsReading());
                                }

                                try {
                                    // Creation time is refreshed on every save, which restarts the
                                    // two-hour window in removeOldRequests.
                                    requestInfo.setCreatedAt(ServerDate.getInstance(context).getDate()).save();
                                } catch (CoreStorageObjectSaveException e) {
                                    if (BaseContextUtils.isDebuggable()) {
                                        e.printStackTrace();
                                    }
                                }
                                // The id travels in the wrapper's intent so getLocationByKey and
                                // sendGpsInfo load this exact request.
                                broadcast.getIntent().putExtra("com.zennoza.intent.extra.REQUEST_ID", requestInfo.getRequestId());
                            }

                            // Full post-processing only when both client and user service levels allow tracking.
                            if (ClientServiceLevel.ENABLED.equals(clientConfiguration.getClientServiceLevel()) && UserServiceLevel.ALL_SERVICES_ON.equals(userConfiguration.getUserServiceLevel()))
                            {
                                // Scheduling info attached by the sender; null when the sender
                                // stored none for this key.
                                NextScheduleDuration nextScheduleDuration = (NextScheduleDuration) intent.getSerializableExtra("com.zennoza.intent.extra.SCHEDULING_INFO");
                                postProcessResult(context, broadcast, nextScheduleDuration);

                                if (ScanMode.ON_DEMAND.equals(scanMode)) {
                                    sendParamsByKey(context, scanMode, params);
                                }
                            }
                            else if (UserServiceLevel.BACKGROUND_TRACKING_OFF.equals(userConfiguration.getUserServiceLevel()) || ClientServiceLevel.BACKGROUND_TRACKING_DISABLED.equals(clientConfiguration.getClientServiceLevel()))
                            {
                                // Under restricted tracking only on-demand results are served,
                                // with no server schedule duration.
                                if (ScanMode.ON_DEMAND.equals(scanMode))
                                {
                                    postProcessResult(context, broadcast, null);
                                    sendParamsByKey(context, scanMode, params);
                                }
                            }

                            // Non-SYNC, non-replayed results rotate the election by refreshing the
                            // sender's lastUsed.
                            if (!ScanMode.SYNC.toString().equals(broadcast.getScanMode_Str()) && !intent.getBooleanExtra("re-use", false)) {
                                onScanComplete(context, broadcast.getSender(), userConfiguration.getUserServiceLevel(), clientConfiguration.getClientServiceLevel());
                            }
                            resetVariables();
                        } catch (CoreStorageInitializationException e) {
                            if (BaseContextUtils.isDebuggable()) {
                                e.printStackTrace();
                            }
                        } finally {
                            // Non-SYNC results always unlock the key, even after an early return
                            // or exception, so a failed result cannot leave other apps polling.
                            if (!ScanMode.SYNC.toString().equals(broadcast.getScanMode_Str())) {
                                setLocationKeyAvailable(context, true);
                            }
                        }

                        // Reached only without an earlier return; the own-result path prunes
                        // itself.
                        removeOldRequests(context);
                        break;

                    // Accept alarm fired: the elected peer never sent ACCEPT.
                    case "com.zennoza.intent.action.PREDICT_LOCATION_AT":
                        onAcceptTimeout(context);
                        break;

                    // Result alarm fired: an accepted scan produced no RESULT.
                    case "com.zennoza.intent.action.PREDICT_LOCATION_RT":
                        onResultTimeout(context);
                        break;

                    // Wait alarm fired: next round of the lock poll.
                    case "com.zennoza.intent.action.PREDICT_LOCATION_WT":
                        onWaitTimeout(context, intent);
                        break;

                    // Server time from a peer; this app's own broadcasts are ignored.
                    case "com.zennoza.intent.action.TIME_CHANGE":
                        if (!context.getPackageName().equals(broadcast.getSender()))
                            updateTime(context, broadcast);
                        break;

                    // A peer's process info; a missing lastUsed deletes that peer's row.
                    case "com.zennoza.intent.action.UPDATE_PROCESSES":
                        if (!context.getPackageName().equals(broadcast.getSender())) {
                            updateProcessTableData(context, broadcast, true);
                        }
                        break;
                }

            }
        }
        else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()))
        {
            // GPS turned on starts a tracking request; GPS turned off stops the schedulers on API
            // 23 and later.
            if (GPSUtils.isGPSEnabled(context))
            {
                processPredictLocationRequest(context, ScanMode.TRACKING, null);
            }
            else
            {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        SchedulerManager.getInstance().stopSchedulers(context, FocusSdkService.class);
                    }
                } catch (FocusSchedulerInitializationException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adopts the server time sent by a peer and restarts the schedulers. Missing extras read as -1
     * and are replaced: elapsed time by the current elapsed realtime, delta by server time minus
     * device time. Example: server 1,005,000 ms against device 1,000,000 ms gives a delta of 5000.
     */
    private void updateTime(Context context, PredictLocationBroadcast broadcast) {
        if (broadcast == null) {
            return;
        }
        Date serverDate = (Date)broadcast.getIntent().getSerializableExtra("com.zennoza.intent.extra.SERVER_DATE");
        long elapsedTime = broadcast.getIntent().getLongExtra("com.zennoza.intent.extra.SERVER_TIME_ELAPSED", -1);
        long delta = broadcast.getIntent().getLongExtra("com.zennoza.intent.extra.SERVER_TIME_DELTA", -1);
        if (serverDate == null) {
            return;
        }
        ServerTime st = new ServerTime();
        st.setServerTime(serverDate);
        st.setElapsedTime(elapsedTime == -1 ? SystemClock.elapsedRealtime() : elapsedTime);
        st.setDeviceTimeDelta(delta == -1 ? serverDate.getTime() - System.currentTimeMillis() : delta);
        try {
            if (!DataHelper.isInitialized()) {
                DataHelper.initialize(context);
            }
            // Replaces the stored server time, then ServerDate is re-seeded before the schedulers
            // boot so they use the new clock.
            DataHelper.getInstance().removeAndSave(ServerTime.class, st);
            ServerDate.getInstance(context).initServerDate(st.getServerTime());
            SchedulerManager.getInstance().bootSchedulers(context, FocusSdkService.class);
        } catch (CoreStorageUnknownClassException | SerializationException | CoreStorageKeyReadException | CoreStorageWriteException | CoreStorageInitializationException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the removed package's row so it is no longer elected; the name is the
     * scheme-specific part of the package URI, and a missing URI gives null, which matches no row.
     */
    private void updateProcessTable(Context context, Intent intent) {
        try {
            DataHelper.initialize(context);
            List<ProcessData> pdRetList = DataHelper.getInstance().getAll(ProcessData.class, 0, 1000);
            Uri uri = intent.getData();
            String pkg = uri != null ? uri.getSchemeSpecificPart() : null;

            if (!CollectionUtils.isEmpty(pdRetList)) {
                for (ProcessData pd : pdRetList) {
                    if (pd.getPackageName().equals(pkg)) {
                        pd.delete();
                    }
                }
            }
        } catch (CoreStorageUnknownClassException | CoreStorageReadException | CoreStorageInitializationException |
                CoreStorageObjectDeleteException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges a peer's lastUsed into its row, keeping the later time. Example: stored T1, broadcast
     * T2 after T1 updates the row; an earlier T2 is ignored. A missing lastUsed leaves the row, or
     * deletes it when deleteDisabled is true.
     */
    private void updateProcessTableData(Context context, PredictLocationBroadcast broadcastIntent, boolean deleteDisabled) {
        if (broadcastIntent == null|| broadcastIntent.getSender() == null) {
            return;
        }
        try {
            if (!DataHelper.isInitialized()) {
                DataHelper.initialize(context);
            }
            String sender = broadcastIntent.getSender();
            ProcessData pd = DataHelper.getInstance().get(ProcessData.class, sender);
            if (broadcastIntent.getLastUsed() == null) {
                if (deleteDisabled) {
                    if (pd != null) {
                        pd.delete();
                    }
                }
                return;
            }
            if (pd == null) {
                // An unknown peer is added with the broadcast time.
                pd = new ProcessData().setPackageName(sender).setLastUsed(broadcastIntent.getLastUsed());
                pd.save();
            } else {
                if (pd.getLastUsed().compareTo(broadcastIntent.getLastUsed()) < 0) {
                    pd.setLastUsed(broadcastIntent.getLastUsed());
                    pd.save();
                }
            }
        } catch (CoreStorageInitializationException | CoreStorageReadException | SerializationException | CoreStorageObjectSaveException | CoreStorageObjectDeleteException | CoreStorageUnknownClassException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a reachable server the result is served through onScanResult; otherwise the scheduler
     * is updated (except in SYNC mode) and on-demand requests get the GPS fallback.
     */
    private static void postProcessResult(Context context, PredictLocationBroadcast broadcast,
                                          NextScheduleDuration nextSchedulingDuration) {
        boolean isServerAvailable = broadcast.getIntent().getBooleanExtra("com.zennoza.intent.extra.SERVER_SUCCESSFUL", false);
        if (isServerAvailable) {
            onScanResult(context, broadcast, nextSchedulingDuration);
        } else {
            if (!ScanMode.SYNC.equals(scanMode)) {
                updateScheduler(context, nextSchedulingDuration);
            }

            if (ScanMode.ON_DEMAND.equals(scanMode)) {
                sendGpsInfo(context, broadcast);
            }
        }
    }

    private static int getFocusIntentFilterAppsCount(Context context) {
        PackageManager mgr = context.getPackageManager();
        Intent intent = new Intent("com.zennoza.intent.action.PREDICT_LOCATION");
        List<ResolveInfo> resolveInfos = mgr.queryBroadcastReceivers(intent, PackageManager.GET_ACTIVITIES);
        if (!CollectionUtils.isEmpty(resolveInfos)) {
            return resolveInfos.size();
        }
        return 0;
    }

    /**
     * Builds a reading only when a latitude extra is present; missing longitude or accuracy
     * default to 0.0.
     */
    private static GPSReading getGpsInfo(Intent intent) {
        if (!intent.hasExtra("com.zennoza.intent.extra.gps.latitude")) {
            return null;
        }
        GPSReading gpsReading = new GPSReading().setLatitude(intent.getDoubleExtra("com.zennoza.intent.extra.gps.latitude", 0.0d));
        gpsReading.setLongitude(intent.getDoubleExtra("com.zennoza.intent.extra.gps.longitude", 0.0d));
        gpsReading.setLocationRadius(intent.getDoubleExtra("com.zennoza.intent.extra.gps.accuracy", 0.0d));
        return gpsReading;
    }

    /**
     * Linear search over up to 1000 stored requests for an equal scan time; the first match wins
     * and errors return null.
     */
    private static LocationRequestInfo getRequestInfo(Date scanTime) {
        if (scanTime == null) {
            return null;
        }
        try {
            List<LocationRequestInfo> infos = DataHelper.getInstance().getAll(LocationRequestInfo.class, 0, 1000);
            if (!CollectionUtils.isEmpty(infos)) {
                for (LocationRequestInfo req : infos) {
                    if (scanTime.equals(req.getScanTime())) {
                        return req;
                    }
                }
            }
            return null;
        } catch (CoreStorageUnknownClassException | CoreStorageInitializationException | CoreStorageReadException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * GPS fallback for an on-demand request when the server was unreachable. The request is loaded
     * by id or built unsaved; with no reading stored or in the intent, a failure broadcast without
     * request id is sent. Otherwise the reading is saved on the request and the failure broadcast
     * carries its id.
     */
    private static void sendGpsInfo(Context context, PredictLocationBroadcast broadcast) {

        String reqId = broadcast.getIntent().getStringExtra("com.zennoza.intent.extra.REQUEST_ID");
        LocationRequestInfo request = null;
        if (reqId != null) {
            try {
                request = DataHelper.getInstance().get(LocationRequestInfo.class, reqId);
            } catch (SerializationException | CoreStorageUnknownClassException | CoreStorageInitializationException | CoreStorageReadException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }
        if (request == null) {
            request = new LocationRequestInfo().setScanTime(broadcast.getScanTime())
                    .setLocationKey(broadcast.getLocationKey()).setRequestId(StringUtils.getUuid(6))
                    .setCreatedAt(ServerDate.getInstance(context).getDate());
        }

        if (request.getGpsReading() == null)
        {
            GPSReading gpsReading = getGpsInfo(broadcast.getIntent());
            if (gpsReading == null)
            {
                new FocusInternalBroadcast(context)
                        .setFailureCause("Server Unreachable, We have saved your request")
                        .sendLocationBroadcast();
                return;
            }
            else
            {
                request.setGpsReading(gpsReading);
                try {
                    request.save();
                } catch (CoreStorageObjectSaveException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Also reached when the request already had a reading; then nothing is saved.
        new FocusInternalBroadcast(context).setRequestId(request.getRequestId())
                .setFailureCause("Server Unreachable, We have saved your request").sendLocationBroadcast();
    }

    /**
     * Ensures this app has a row (created with the current time) and broadcasts UPDATE_PROCESSES
     * with its lastUsed, which peers merge through updateProcessTableData.
     */
    private static void broadcastSelfProcessInfo(Context context) {
        try {
            if (!DataHelper.isInitialized()) {
                DataHelper.initialize(context);
            }
            ProcessData pd = DataHelper.getInstance().get(ProcessData.class, context.getPackageName());
            if (pd == null) {
                pd = new ProcessData(context.getPackageName(), ServerDate.getInstance(context).getDate());
                try {
                    pd.save();
                } catch (CoreStorageObjectSaveException e) {
                    if (BaseContextUtils.isDebuggable()) {
                        e.printStackTrace();
                    }
                }
            }
            PredictLocationBroadcast pBroadcast = new PredictLocationBroadcast(context).setAction("com.zennoza.intent.action.UPDATE_PROCESSES")
                    .setLastUsed(pd.getLastUsed());
            pBroadcast.send();
        } catch (CoreStorageReadException | CoreStorageInitializationException | SerializationException | CoreStorageUnknownClassException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes stored requests created more than 2 * 60 * 60 * 1000 = 7,200,000 ms ago. Example:
     * created 3 h ago gives created + 2 h - now = -1 h < 0, so it is deleted; one created 1 h ago
     * is kept.
     */
    static synchronized void removeOldRequests (Context context) {
        try {
            List<LocationRequestInfo> requestInfos = DataHelper.getInstance().getAll(LocationRequestInfo.class, 0, 1000);
            for (LocationRequestInfo requestInfo : requestInfos) {
                if (requestInfo.getCreatedAt().getTime() + 2*60*60*1000 - ServerDate.getInstance(context).getTime() < 0) {
                    requestInfo.delete();
                }
            }
        } catch (CoreStorageUnknownClassException | CoreStorageReadException | CoreStorageObjectDeleteException | CoreStorageInitializationException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }
}
