package com.zennoza.android.sdk.scheduler;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.zennoza.android.sdk.common.internal.operations.AbstractServiceOperationModeFactory;
import com.zennoza.android.sdk.common.internal.state.FocusSdkState;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.utils.FocusClassLoader;
import com.zennoza.android.sdk.common.internal.utils.MathUtils;
import com.zennoza.android.sdk.common.internal.utils.StateUtils;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectDeleteException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.scheduler.annotations.FocusScheduler;
import com.zennoza.android.sdk.scheduler.annotations.FocusSchedulerAnnotationLoader;
import com.zennoza.android.sdk.scheduler.config.SchedulerSetting;
import com.zennoza.android.sdk.scheduler.config.StepUpTimePeriodData;
import com.zennoza.android.sdk.scheduler.exceptions.FocusSchedulerExecutionException;
import com.zennoza.android.sdk.scheduler.exceptions.FocusSchedulerInitializationException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This class is the single point of activating the scheduling adapter system and it's processes.
 * 
 */
public class SchedulerManager implements ISchedulerSettingDataProvider {

    /**
     * The Constant TAG.
     */
    private static final String TAG = SchedulerManager.class.getSimpleName();

    /**
     * The Constant ALARM_INTENT_ACTION_NAME.
     */
    private static final String ALARM_INTENT_ACTION_NAME = "com.zennoza.android.sdk.RUN_SERVICE";

    /**
     * The Constant DEFAULT_STEP_UP_GRADIENT.
     */
    private static final float DEFAULT_STEP_UP_GRADIENT = 2.0f;

    /**
     * The Constant MIN_STEPDOWN_TIME.
     */
    private static final long MIN_STEPDOWN_TIME = TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);

    /**
     * The Class SingletonHolder.
     */
    private static class SingletonHolder {

        /**
         * The Constant instance.
         */
        static final SchedulerManager instance = new SchedulerManager();
    }

    /**
     * Gets the single instance of SchedulerManager.
     *
     * @return single instance of SchedulerManager
     */
    public static SchedulerManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Private constructor for singleton implementation.
     */
    private SchedulerManager() {
    }

    /**
     * The Class SchedulerExecutorThread.
     */
    private static class SchedulerExecutorThread extends Thread {

        /**
         * The manager reference.
         */
        private final WeakReference<SchedulerManager> managerReference;

        /**
         * Instantiates a new scheduler executor thread.
         *
         * @param manager
         *            the manager
         */
        public SchedulerExecutorThread(SchedulerManager manager) {
            super("SchedulerExecutorThread");

            this.managerReference = new WeakReference<SchedulerManager>(manager);

            try {
                // To ensure that this thread supersedes other threads and gets a priority
                this.setPriority(Thread.MAX_PRIORITY);
                // The thread starts itself from the constructor, so the caller only needs to
                // create it.
                this.start();
            } catch (Throwable e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            try {
                // The manager is held weakly so this thread does not keep it alive; a collected
                // manager ends the run.
                SchedulerManager manager = managerReference.get();

                if (manager == null) {
                    return;
                }

                // Reads the map without a lock while the caller waits; cacheSchedulerClassNames
                // clears it, so a new cycle starting during this loop can throw here. The outer
                // catch swallows that.
                for (String className : manager.schedulerClassNameToClassMap.keySet()) {
                    final Class<? extends AbstractFocusScheduler> schedulerClass = manager.schedulerClassNameToClassMap
                            .get(className);

                    try {
                        AbstractFocusScheduler focusScheduler = schedulerClass.newInstance();
                        manager.startScheduler(focusScheduler, schedulerClass);
                    } catch (InstantiationException | IllegalAccessException e) {
                        // Schedulers that cannot be instantiated are skipped.
                    }

                    // Counted down even when instantiation failed, so one bad class does not hold
                    // runScheduleCycle until the timeout.
                    manager.schedulersCompletedExecutionLatch.countDown();
					manager.reElectVictor();
					/*
					 * If a new scheduler time period has been put through, this step ensures we wake up based on
					 * that time period too.
					 */
                }
            } catch (Throwable e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The central service.
     */
    private Class<? extends IntentService> centralService;

    /**
     * The application context.
     */
    private Context applicationContext;

    /**
     * The current time.
     */
    private long currentTime;

    /**
     * The wake time.
     */
    private long wakeTime;

    /**
     * The Constant currentVictorsMinimumSleepTime.
     */
    private long currentVictorsMinimumSleepTime = Long.MAX_VALUE;

    /**
     * Current list of scheduler classes.
     */
    private final List<String> currentVictorClassNameList = new ArrayList<String>();

    /**
     * Schedulers of the current cycle. Kept in memory so that only these schedulers get executed each time a
     * schedule pulse is triggered.
     */
    private final Map<String, Class<? extends AbstractFocusScheduler>> schedulerClassNameToClassMap = new HashMap<String, Class<? extends AbstractFocusScheduler>>();

    /**
     * The scheduler settings load complete latch.
     */
    private CountDownLatch schedulerSettingsLoadCompleteLatch;

    /**
     * The schedulers completed execution latch.
     */
    private CountDownLatch schedulersCompletedExecutionLatch;

    /**
     * Scheduler name to new time period map.
     */
    private ConcurrentMap<String, Long> schedulerNameToNewTimePeriodMap;

    /**
     * Scheduler name to old time period map.
     */
    private ConcurrentMap<String, Long> schedulerNameToOldTimePeriodMap;

    /**
     * Current scheduler settings.
     */
    private List<SchedulerSetting> currentSchedulerSettings;

    /**
     * Builds a map from scheduler class name to the time left until its next run. Returns an empty
     * map when nothing is stored or reading fails; never returns null.
     */
    public static Map<String, Long> getNextSchedulers() {
        List<SchedulerSetting> schedulerSettings = null;
        Map<String, Long> nextSchedulers = new HashMap<String, Long>();

        try {
            try {
                // Only the first 100 stored settings are read; further ones are never scheduled
                // here.
                schedulerSettings = DataHelper.getInstance().getAll(SchedulerSetting.class, 0, 100);
            } catch (CoreStorageUnknownClassException | CoreStorageReadException e) {
                if (BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }

            if (!CollectionUtils.isEmpty(schedulerSettings)) {
                for (SchedulerSetting setting : schedulerSettings) {
                    // Remaining time until each scheduler's next slot, rounded up to whole
                    // minutes. Example: period 600000 ms, 250000 ms since it was set, gives 600000
                    // - 250000 = 350000 ms, ceiled to 360000 ms. A zero period throws and leaves
                    // the map with only the entries made before it.
                    long nextDuration = MathUtils
                            .ceil(((setting.getSchedulerTimePeriod() - ((ServerDate.getInstance(null).getTime() - setting
                                            .getTimeAtWhichScheduleTimePeriodWasSet()) % setting.getSchedulerTimePeriod()))),
                                    MIN_STEPDOWN_TIME);
                    nextSchedulers.put(setting.getSchedulerClassName(), nextDuration);
                }
            }
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }

        return nextSchedulers;
    }

    /**
     * Next schedule wake up.
     *
     * @param applicationContext
     *            the application context
     * @param receivedTimePeriodInMilliSeconds
     *            the received time period in milli seconds
     * @param userDefaultTime
     *            the user default time
     * @param clientDefaultTime
     *            the client default time
     * @return the long
     */
    public static synchronized long nextScheduleWakeUp(Context applicationContext,
            long receivedTimePeriodInMilliSeconds, long userDefaultTime, long clientDefaultTime) {
        long nextTimePeriod = 0;

        try {
            // Default period: a positive user value wins, then a positive client value, then the
            // annotation's initial duration.
            long defTime = getTimePeriodByConfig(applicationContext,
                    "com.zennoza.android.sdk.services.schedulers.PredictLocationScheduler", userDefaultTime,
                    clientDefaultTime);

            List<SchedulerSetting> schedulerSettings = DataHelper.getInstance().getAll(SchedulerSetting.class, 0,
                    100);

            for (SchedulerSetting prevPeriod : schedulerSettings) {
                // Matched by substring, so any stored class name containing this text is treated
                // the same way.
                if (prevPeriod.getSchedulerClassName().contains("PredictLocationScheduler")) {
                    float stepUpGradient = BaseContextUtils.getStepUpGradient(applicationContext);

                    if (receivedTimePeriodInMilliSeconds == 0) {
                        // Already at or above the default: stepping is over, so the stored step-up
                        // start is cleared and the period kept.
                        if (prevPeriod.getSchedulerTimePeriod() >= defTime) {
                            DataHelper.getInstance().removeAll(StepUpTimePeriodData.class);
                            nextTimePeriod = prevPeriod.getSchedulerTimePeriod();
                        } else {
                            nextTimePeriod = getNextTimePeriodBySyncStepUpLogic(applicationContext, defTime,
                                    prevPeriod, stepUpGradient);
                        }
                    } else {
                        // A received period no longer than the current one applies at once and
                        // drops any step-up state.
                        if (receivedTimePeriodInMilliSeconds <= prevPeriod.getSchedulerTimePeriod()) {
                            DataHelper.getInstance().removeAll(StepUpTimePeriodData.class);
                            nextTimePeriod = receivedTimePeriodInMilliSeconds;
                        } else {
                            nextTimePeriod = getNextTimePeriodByNormalStepUpLogic(applicationContext,
                                    receivedTimePeriodInMilliSeconds, defTime, prevPeriod, stepUpGradient);
                        }
                    }

                    // The new period is saved when it shortens the current one, or when the
                    // current one was set at least 15 seconds ago. This keeps quick repeat calls
                    // from resetting the set time and so the phase used by getNextSchedulers.
                    if ((nextTimePeriod > 0) && ((nextTimePeriod < prevPeriod.getSchedulerTimePeriod())
                            || ((ServerDate.getInstance(applicationContext).getTime() - prevPeriod
                            .getTimeAtWhichScheduleTimePeriodWasSet()) >= 15000L))) {
                        prevPeriod
                                .setSchedulerTimePeriod(nextTimePeriod)
                                .setTimeAtWhichScheduleTimePeriodWasSet(
                                        ServerDate.getInstance(applicationContext).getTime()).save();
                    }
                }
            }

            // No matching setting, or every path failed before a value was chosen: fall back to
            // the received period, else the default, and clear any step-up state.
            if (nextTimePeriod == 0) {
                DataHelper.getInstance().removeAll(StepUpTimePeriodData.class);
                nextTimePeriod = (receivedTimePeriodInMilliSeconds != 0) ? receivedTimePeriodInMilliSeconds
                        : defTime;
            }
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }

        // Zero is also the result when an exception came before any assignment, so this floor
        // gives the call a result of at least one minute.
        if (nextTimePeriod < MIN_STEPDOWN_TIME) { // to prevent running every second
            nextTimePeriod = MIN_STEPDOWN_TIME;
        }

        return nextTimePeriod;
    }

    /**
     * Gets the next time period by normal step up logic.
     *
     * @param applicationContext
     *            the application context
     * @param receivedTimePeriodInMilliSeconds
     *            the received time period in milli seconds
     * @param defTime
     *            the def time
     * @param prevPeriod
     *            the prev period
     * @param stepUpGradient
     *            the step up gradient
     * @return the next time period by normal step up logic
     */
    private static long getNextTimePeriodByNormalStepUpLogic(Context applicationContext,
            long receivedTimePeriodInMilliSeconds, long defTime, SchedulerSetting prevPeriod, float stepUpGradient) {
        List<StepUpTimePeriodData> stepUpTimePeriodDatas = null;
        long nextTimePeriod;
        long stepUpCap;

        try {
            try {
                // Only one StepUpTimePeriodData row is read. Step-up state is global, not kept per
                // scheduler.
                stepUpTimePeriodDatas = DataHelper.getInstance().getAll(StepUpTimePeriodData.class, 0, 1);
            } catch (CoreStorageUnknownClassException | CoreStorageReadException
                    | CoreStorageInitializationException ignored) {
                if (BaseContextUtils.isDebuggable()) {
                    ignored.printStackTrace();
                }
            }

            nextTimePeriod = prevPeriod.getSchedulerTimePeriod();
            if ((stepUpTimePeriodDatas == null) || (stepUpTimePeriodDatas.size() <= 0)) {
                try {
                    new StepUpTimePeriodData().setSchedulerClassName(prevPeriod.getSchedulerClassName())
                            .setStartedAt(ServerDate.getInstance(applicationContext).getTime()).save();
                } catch (CoreStorageObjectSaveException ignored) {
                    if (BaseContextUtils.isDebuggable()) {
                        ignored.printStackTrace();
                    }
                }

                return nextTimePeriod;
            }

            final StepUpTimePeriodData stepUp = stepUpTimePeriodDatas.get(0);

            // The cap for each step is the smaller of default and received period.
            stepUpCap = (defTime < receivedTimePeriodInMilliSeconds) ? defTime : receivedTimePeriodInMilliSeconds;

            // A gradient of zero or less from config falls back to 2.0, so the period would still
            // grow.
            stepUpGradient = (stepUpGradient > 0) ? stepUpGradient : DEFAULT_STEP_UP_GRADIENT;

            if ((ServerDate.getInstance(applicationContext).getTime() - stepUp.getStartedAt()) >= receivedTimePeriodInMilliSeconds) {
                try {
                    stepUp.delete();
                } catch (CoreStorageObjectDeleteException ignored) {
                    if (BaseContextUtils.isDebuggable()) {
                        ignored.printStackTrace();
                    }
                }

                return receivedTimePeriodInMilliSeconds;
            }

            // When the current period is already above the cap, it drops to the cap only after a
            // cap's length of time has passed since the step-up started. Until then it is
            // multiplied again and capped.
            if (nextTimePeriod > stepUpCap) {
                if ((ServerDate.getInstance(applicationContext).getTime() - stepUp.getStartedAt()) >= stepUpCap) {
                    nextTimePeriod = stepUpCap;
                } else {
                    // Example: period 60000, gradient 2.0, cap 300000 gives 120000; the next calls
                    // give 240000 and then 300000.
                    nextTimePeriod = (stepUpGradient * nextTimePeriod) > stepUpCap ? stepUpCap : (long) (stepUpGradient * nextTimePeriod);
                }
            } else {
                nextTimePeriod = (stepUpGradient * nextTimePeriod) > stepUpCap ? stepUpCap : (long) (stepUpGradient * nextTimePeriod);
            }
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }

            nextTimePeriod = defTime;
        }

        return nextTimePeriod;
    }

    /**
     * Gets the next time period by sync step up logic.
     *
     * @param applicationContext
     *            the application context
     * @param defTime
     *            the def time
     * @param prevPeriod
     *            the prev period
     * @param stepUpGradient
     *            the step up gradient
     * @return the next time period by sync step up logic
     */
    private static long getNextTimePeriodBySyncStepUpLogic(Context applicationContext, long defTime,
            SchedulerSetting prevPeriod, float stepUpGradient) {
        long nextTimePeriod;

        try {
            List<StepUpTimePeriodData> stepUpTimePeriodDatas = null;

            try {
                stepUpTimePeriodDatas = DataHelper.getInstance().getAll(StepUpTimePeriodData.class, 0, 1);
            } catch (CoreStorageUnknownClassException | CoreStorageReadException
                    | CoreStorageInitializationException ignored) {
                if (BaseContextUtils.isDebuggable()) {
                    ignored.printStackTrace();
                }
            }

            nextTimePeriod = prevPeriod.getSchedulerTimePeriod();
            if ((stepUpTimePeriodDatas == null) || (stepUpTimePeriodDatas.size() <= 0)) {
                try {
                    new StepUpTimePeriodData().setSchedulerClassName(prevPeriod.getSchedulerClassName())
                            .setStartedAt(ServerDate.getInstance(applicationContext).getTime()).save();
                } catch (CoreStorageObjectSaveException ignored) {
                    if (BaseContextUtils.isDebuggable()) {
                        ignored.printStackTrace();
                    }
                }

                return nextTimePeriod;
            }

            final StepUpTimePeriodData stepUp = stepUpTimePeriodDatas.get(0);

            if ((ServerDate.getInstance(applicationContext).getTime() - stepUp.getStartedAt()) >= defTime) {
                try {
                    stepUp.delete();
                } catch (CoreStorageObjectDeleteException ignored) {
                    if (BaseContextUtils.isDebuggable()) {
                        ignored.printStackTrace();
                    }
                }

                return defTime;
            }

            stepUpGradient = (stepUpGradient > 0) ? stepUpGradient : DEFAULT_STEP_UP_GRADIENT;
            // Example: period 90000, gradient 1.5, defTime 180000 gives 135000, then 180000 at the
            // cap.
            nextTimePeriod = ((stepUpGradient * nextTimePeriod) > defTime) ? defTime : (long) (stepUpGradient * nextTimePeriod);
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }

            nextTimePeriod = defTime;
        }

        return nextTimePeriod;
    }

    /**
     * Sets the next schedule.
     *
     * @param applicationContext
     *            the application context
     * @param schedulingInfo
     *            the scheduling info
     * @param serviceClass
     *            the service class
     */
    public static void setNextSchedule(Context applicationContext, Bundle schedulingInfo,
            Class<? extends IntentService> serviceClass) {
        try {
            if ((schedulingInfo != null) && (serviceClass != null)) {
                String[] nextScheduleClasses = schedulingInfo.getStringArray("schedulersList");
                long nextTrackDuration = schedulingInfo.getLong("nextTrackTime");

                List<String> currentSchedulerClasses = new ArrayList<String>();
                // Duplicate names are dropped while keeping their first order.
                for (String nextClass : nextScheduleClasses) {
                    if (!currentSchedulerClasses.contains(nextClass)) {
                        currentSchedulerClasses.add(nextClass);
                    }
                }

                if (!CollectionUtils.isEmpty(currentSchedulerClasses) && (nextTrackDuration != 0)) {
                    Intent intent = new Intent(applicationContext, serviceClass);
                    intent.setAction(applicationContext.getPackageName() + ":" + ALARM_INTENT_ACTION_NAME);

                    String[] schedulerClassNames = new String[currentSchedulerClasses.size()];
                    schedulerClassNames = currentSchedulerClasses.toArray(schedulerClassNames);
                    intent.putExtra("schedulersList", schedulerClassNames);
                    intent.setExtrasClassLoader(AbstractFocusScheduler.class.getClassLoader());
                    AbstractServiceOperationModeFactory.putOperationalExtra(intent,
                            AbstractServiceOperationModeFactory.OperationMode.SCHEDULERS);
                    PendingIntent pendingIntent = PendingIntent.getService(applicationContext, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager alarmManager = (AlarmManager) applicationContext
                            .getSystemService(Context.ALARM_SERVICE);
                    // The first trigger is one full duration from now and then repeats at that
                    // interval. Elapsed-realtime wakeup means it fires after sleep and is not
                    // affected by wall-clock changes.
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            (SystemClock.elapsedRealtime() + nextTrackDuration), nextTrackDuration, pendingIntent);

                    // make sure the service is enabled
                    ComponentName serviceComponentName = new ComponentName(applicationContext, serviceClass);
                    // The service component may have been disabled, and the alarm's intent would
                    // not reach it then; DONT_KILL_APP keeps the running process alive while the
                    // state changes.
                    applicationContext.getPackageManager().setComponentEnabledSetting(serviceComponentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            }
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the system default time period.
     *
     * @param applicationContext
     *            the application context
     * @param schedulerClass
     *            the scheduler class
     * @return the system default time period
     */
    @SuppressWarnings("unchecked")
    public static long getSystemDefaultTimePeriod(Context applicationContext, String schedulerClass) {
        try {
            Class<? extends AbstractFocusScheduler> currentScheduler = (Class<? extends AbstractFocusScheduler>) Class
                    .forName(schedulerClass);
            FocusScheduler scheduler = currentScheduler.getAnnotation(FocusScheduler.class);
            if (scheduler == null) {
                // Classes without the annotation, or that cannot be loaded, report 0, which
                // callers treat as no period.
                return 0;
            } else {
                return FocusSchedulerAnnotationLoader.getInitialScheduleDuration(scheduler);
            }
        } catch (ClassNotFoundException e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Gets the time period by config.
     *
     * @param applicationContext
     *            the application context
     * @param schedulerClassName
     *            the scheduler class name
     * @param userConfigTime
     *            the user config time
     * @param clientConfigTime
     *            the client config time
     * @return the time period by config
     */
    public static long getTimePeriodByConfig(Context applicationContext, String schedulerClassName, long userConfigTime,
            long clientConfigTime) {
        // Values of zero or below count as unset at each level.
        if (userConfigTime <= 0) {
            if (clientConfigTime <= 0) {
                return SchedulerManager.getSystemDefaultTimePeriod(applicationContext, schedulerClassName);
            }

            return clientConfigTime;
        }

        return userConfigTime;
    }

    /**
     * Packs the soonest-due schedulers and the given duration into a Bundle using the same keys
     * that setNextSchedule reads.
     */
    public static Bundle getNextSchedulingInfo(long nextScheduleDuration) {
        try {
            Bundle schedulingInfo = new Bundle();
            Map<String, Long> eligibleSchedulers = getNextSchedulers();
            List<String> scheduleClasses = new ArrayList<String>();
            long nextDur = Long.MAX_VALUE;
            long nextTrack;
            for (String schedulerName : eligibleSchedulers.keySet()) {
                nextTrack = eligibleSchedulers.get(schedulerName);

                // Keeps every scheduler tied for the smallest remaining time; a strictly smaller
                // one clears the earlier ties. The first condition is already covered by the
                // second.
                if ((nextDur == nextTrack) || (nextDur >= nextTrack)) {
                    if (nextDur > nextTrack) {
                        scheduleClasses.clear();
                        nextDur = nextTrack;
                    }

                    scheduleClasses.add(schedulerName);
                }
            }

            // Returns null when no scheduler is stored or the given duration is zero, so callers
            // must check for null before setNextSchedule.
            if (CollectionUtils.isEmpty(scheduleClasses) || (nextScheduleDuration == 0)) {
                return null;
            }

            schedulingInfo.putLong("nextTrackTime", nextScheduleDuration);
            String[] schedulerClassNames = new String[scheduleClasses.size()];
            schedulerClassNames = scheduleClasses.toArray(schedulerClassNames);
            schedulingInfo.putStringArray("schedulersList", schedulerClassNames);
            return schedulingInfo;
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * This will actually do the work of loading schedulers to memory, updating current wake and running the Scheduling
     * scheduling cycle.
     *
     * @param applicationContext
     *            the application context
     * @param centralService
     *            the Center service class which will be the intent receiver
     * @param schedulerClasses
     *            the scheduler classes
     */
    public void runScheduleCycle(Context applicationContext, Class<? extends IntentService> centralService,
            String[] schedulerClasses) {
        try {
            if (!FocusSdkState.ALL_OK.equals(StateUtils.getSdkState(applicationContext))) {
                return;
            }

            tick(applicationContext, centralService);
            cacheSchedulerClassNames(schedulerClasses);
            loadAllConfigurations(applicationContext, false);

            // Schedulers run on their own thread; wait for them up to a timeout.
            new SchedulerExecutorThread(this);

            // Bounded wait so a stuck scheduler cannot hold the calling service thread for more
            // than 37 seconds. This is just over the 35-second window registerWakeUpIntent uses to
            // stay in phase with the wake time.
            schedulersCompletedExecutionLatch.await(37L, TimeUnit.SECONDS);
            registerWakeUpIntent();
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This will set the time for the scheduling system and the next call time, then it will load all the store settings
     * from the DB for the already present classes.
     *
     * @param applicationContext
     *            the application context
     * @param centralService
     *            the Center service class which will be the intent receiver
     */
    public void bootSchedulers(Context applicationContext, Class<? extends IntentService> centralService) {
        try {
            tick(applicationContext, centralService);
            loadAllConfigurations(applicationContext, true);
            registerWakeUpIntent();
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initialize scheduling engine by storing the scheduling timing details specified by registered scheduler
     * classes.
     *
     * @param applicationContext
     *            the application context
     * @param centralService
     *            the Center service class which will be the intent receiver
     * @throws FocusSchedulerInitializationException
     *             the focus scheduler initialization exception
     */
    public void initSchedulers(Context applicationContext, Class<? extends IntentService> centralService)
            throws FocusSchedulerInitializationException {
        try {
            tick(applicationContext, centralService);
            storeSchedulerClassFiles();
            registerWakeUpIntent();
        } catch (IOException e) {
            throw new FocusSchedulerInitializationException(e);
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stop schedulers.
     *
     * @param applicationContext
     *            the application context
     * @param centralService
     *            the Center service class which will be the intent receiver
     * @throws FocusSchedulerInitializationException
     *             the focus scheduler initialization exception
     */
    public void stopSchedulers(Context applicationContext, Class<? extends IntentService> centralService)
            throws FocusSchedulerInitializationException {
        try {
            tick(applicationContext, centralService);
            storeSchedulerClassFiles();
            unRegisterWakeUpIntent();
        } catch (IOException e) {
            throw new FocusSchedulerInitializationException(e);
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.zennoza.android.sdk.scheduler.ISchedulerSettingDataProvider#checkSchedulerTimePeriod(java.lang.String,
     * long)
     */
    @Override
    public synchronized void checkSchedulerTimePeriod(String schedulerClassName, long timePeriod) {
        try {
            // Wait for the scheduler settings to be loaded before proceeding.
            try {
                schedulerSettingsLoadCompleteLatch.await(30L, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            	if (BaseContextUtils.isDebuggable()) {
            		e.printStackTrace();
            	}

                return;
            }

            // Unboxing throws when the name was not loaded this cycle. The outer catch then skips
            // the save and the alarm update.
            long oldTimePeriod = schedulerNameToOldTimePeriodMap.get(schedulerClassName);
            if (oldTimePeriod != timePeriod) {
                schedulerNameToNewTimePeriodMap.put(schedulerClassName, Long.valueOf(timePeriod));
            }

			for (SchedulerSetting schedulerSetting : currentSchedulerSettings) {
				try {
					if (schedulerSetting.getSchedulerClassName().equals(schedulerClassName)) {
						schedulerSetting.setSchedulerTimePeriod(timePeriod)
								.setTimeAtWhichScheduleTimePeriodWasSet(
										ServerDate.getInstance(applicationContext).getTime())
								.save();
					}
				} catch (CoreStorageObjectSaveException e) {
					if (BaseContextUtils.isDebuggable()) {
						e.printStackTrace();
					}
				}
			}
            
            registerWakeUpIntent();
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tick.
     *
     * @param applicationContext
     *            the application context
     * @param centralService
     *            the Center service class which will be the intent receiver
     */
    private void tick(Context applicationContext, Class<? extends IntentService> centralService) {
        try {
            this.applicationContext = applicationContext;
            this.centralService = centralService;
            this.wakeTime = ServerDate.getInstance(applicationContext).getTime();
            updateTime();
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Update time.
     */
    private void updateTime() {
        currentTime = getCurrentSnappedTime();
    }

    /**
     * Snap to time units.
     *
     * @param timestampToSnap
     *            the timestamp to snap
     * @return the long
     */
    private long snapToTimeUnits(long timestampToSnap) {
        return MathUtils.ceil(timestampToSnap, MIN_STEPDOWN_TIME);
    }

    /**
     * Gets the current snapped time in terms of min' times units.
     *
     * @return the current snapped time
     */
    private long getCurrentSnappedTime() {
        // Rounds the current time down to a whole minute.
        return MathUtils.floor(ServerDate.getInstance(applicationContext).getTime(), MIN_STEPDOWN_TIME);
    }

    /**
     * Caches scheduler class names once they have been received and resets the per-cycle state.
     *
     * @param schedulerClasses
     *            the scheduler classes
     */
    private void cacheSchedulerClassNames(String[] schedulerClasses) {
        try {
            schedulerClassNameToClassMap.clear();

            for (String schedulerClassName : schedulerClasses) {
                @SuppressWarnings("unchecked")
                Class<? extends AbstractFocusScheduler> schedulerClass = null;

                try {
                    // The cast is unchecked; a class that is not an AbstractFocusScheduler is only
                    // caught later, at newInstance or start.
                    schedulerClass = (Class<? extends AbstractFocusScheduler>) Class.forName(schedulerClassName);
                    schedulerClassNameToClassMap.put(schedulerClass.getName(), schedulerClass);
                } catch (ClassNotFoundException | ClassCastException ignored) {
                    if (BaseContextUtils.isDebuggable()) {
                        ignored.printStackTrace();
                    }
                }
            }

            // Initialise all latches, one count per scheduler class loaded, as only those are
            // counted down; a listed class that fails to load does not hold the cycle.
            schedulerSettingsLoadCompleteLatch = new CountDownLatch(schedulerClassNameToClassMap.size());
            schedulersCompletedExecutionLatch = new CountDownLatch(schedulerClassNameToClassMap.size());

            // Scheduler settings are fetched only once per execution cycle.
            currentSchedulerSettings = new ArrayList<SchedulerSetting>(schedulerClasses.length);

            if (schedulerNameToNewTimePeriodMap != null) {
                schedulerNameToNewTimePeriodMap.clear();
            } else {
                schedulerNameToNewTimePeriodMap = new ConcurrentHashMap<String, Long>(schedulerClasses.length);
            }

            if (schedulerNameToOldTimePeriodMap != null) {
                schedulerNameToOldTimePeriodMap.clear();
            } else {
                schedulerNameToOldTimePeriodMap = new ConcurrentHashMap<String, Long>(schedulerClasses.length);
            }

            currentVictorClassNameList.clear();
            currentVictorsMinimumSleepTime = Long.MAX_VALUE;
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Start scheduler.
     *
     * @param scheduler
     *            the scheduler
     * @param schedulerClass
     *            the scheduler class
     */
    private void startScheduler(AbstractFocusScheduler scheduler,
            Class<? extends AbstractFocusScheduler> schedulerClass) {
        try {
            scheduler.start(applicationContext, schedulerClass, this);
        } catch (Throwable throwable) {
            scheduler.onFail(new FocusSchedulerExecutionException(throwable));
        }
    }

    /**
     * Finds all annotated scheduler classes, stores their initial settings and elects the victor schedulers with the
     * shortest initial time period.
     *
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    private synchronized void storeSchedulerClassFiles() throws IOException {
        try {
            Set<Class<? extends AbstractFocusScheduler>> potentialSchedulerClasses = new FocusClassLoader<AbstractFocusScheduler>()
                    .find(Settings.packageNamesToScan, applicationContext);

            for (Class<? extends AbstractFocusScheduler> potentialSchedulerClass : potentialSchedulerClasses) {
                FocusScheduler focusSchedulerAnnotation = potentialSchedulerClass.getAnnotation(FocusScheduler.class);
                if (focusSchedulerAnnotation == null) {
                    continue;
                }

                String className = potentialSchedulerClass.getName();
                final long schedulerTimePeriod = FocusSchedulerAnnotationLoader
                        .getInitialScheduleDuration(focusSchedulerAnnotation);

                // Ties are all kept; a strictly shorter period replaces the earlier victors.
                if (currentVictorsMinimumSleepTime >= schedulerTimePeriod) {
                    if (currentVictorsMinimumSleepTime > schedulerTimePeriod) {
                        currentVictorClassNameList.clear();
                        currentVictorsMinimumSleepTime = schedulerTimePeriod;
                    }

                    currentVictorClassNameList.add(className);
                }

                try {
                    new SchedulerSetting().setSchedulerClassName(className)
                            .setSchedulerTimePeriod(schedulerTimePeriod)
                            .setTimeAtWhichScheduleTimePeriodWasSet(currentTime).save();
                } catch (CoreStorageObjectSaveException ignored) {
                    if (BaseContextUtils.isDebuggable()) {
                        ignored.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Load all configurations and then elect a victor scheduling wake, set that and then work out initial scheduler
     * configurations.
     *
     * @param applicationContext
     *            the application context
     * @param boot
     *            is it first boot
     */
    private void loadAllConfigurations(Context applicationContext, boolean boot) {
        try {
            List<SchedulerSetting> schedulerSettings = null;

            try {
                // Storage may not be set up yet when woken by the alarm in a new process.
                if (!DataHelper.isInitialized()) {
                    DataHelper.initialize(applicationContext);
                }

                schedulerSettings = DataHelper.getInstance().getAll(SchedulerSetting.class, 0, 100);
            } catch (CoreStorageUnknownClassException | CoreStorageReadException
                    | CoreStorageInitializationException ignored) {
                if (BaseContextUtils.isDebuggable()) {
                    ignored.printStackTrace();
                }
            }

            if (schedulerSettings != null) {
                for (SchedulerSetting schedulerSetting : schedulerSettings) {
                    final long schedulerTimePeriod = schedulerSetting.getSchedulerTimePeriod();

                    if (!boot && schedulerClassNameToClassMap.containsKey(schedulerSetting.getSchedulerClassName())) {
                        schedulerNameToOldTimePeriodMap.put(schedulerSetting.getSchedulerClassName(), schedulerTimePeriod);
                        currentSchedulerSettings.add(schedulerSetting);
                        schedulerSettingsLoadCompleteLatch.countDown();
                    }

                    // A set time later than the wake time would give a negative remainder, so the
                    // difference is clamped to zero and the full period is used.
                    long diffTime = wakeTime - schedulerSetting.getTimeAtWhichScheduleTimePeriodWasSet();
                    if (diffTime < 0) {
                        diffTime = 0;
                    }

                    // Time left until this setting's next slot, rounded up to a whole minute.
                    // Example: period 300000 ms, set 420000 ms before wake, gives 300000 - (420000
                    // % 300000) = 180000 ms. A stored period of zero makes the modulo throw, which
                    // ends the whole loop through the outer catch.
                    final long nextTimeScheduled = snapToTimeUnits(
                            schedulerTimePeriod - (diffTime % schedulerTimePeriod));

                    if (currentVictorsMinimumSleepTime >= nextTimeScheduled) {
                        if (currentVictorsMinimumSleepTime > nextTimeScheduled) {
                            currentVictorClassNameList.clear();
                            currentVictorsMinimumSleepTime = nextTimeScheduled;
                        }

                        currentVictorClassNameList.add(schedulerSetting.getSchedulerClassName());
                    }
                }
            }
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Take current schedulers setting time-periods and re-elect the victor.
     */
	private void reElectVictor() {
        try {
            for (String schedulerName : schedulerNameToNewTimePeriodMap.keySet()) {
                final long nextTimeScheduled = schedulerNameToNewTimePeriodMap.get(schedulerName)
                        .longValue();

                if (currentVictorsMinimumSleepTime >= nextTimeScheduled) {
                    if (currentVictorsMinimumSleepTime > nextTimeScheduled) {
                        currentVictorClassNameList.clear();
                        currentVictorsMinimumSleepTime = nextTimeScheduled;
                    }

                    currentVictorClassNameList.add(schedulerName);
                }
            }
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }
	
    /**
     * Registers the repeating wakeup alarm intent which will call into the central service.
     */
    private void registerWakeUpIntent() {
        try {
			List<String> nextScheduledClasses = new ArrayList<String>();
            // Victor names can be added more than once by several elections in a cycle; duplicates
            // are dropped while keeping the first order.
            for (String victorClassName : currentVictorClassNameList) {
				if (!nextScheduledClasses.contains(victorClassName)) {
                    nextScheduledClasses.add(victorClassName);
                }
            }

            Intent intent = new Intent(applicationContext, centralService);
            intent.setAction(applicationContext.getPackageName() + ":" + ALARM_INTENT_ACTION_NAME);

            String[] schedulerClassNames = new String[nextScheduledClasses.size()];
            schedulerClassNames = nextScheduledClasses.toArray(schedulerClassNames);
            intent.putExtra("schedulersList", schedulerClassNames);
            intent.setExtrasClassLoader(AbstractFocusScheduler.class.getClassLoader());
            AbstractServiceOperationModeFactory.putOperationalExtra(intent,
                    AbstractServiceOperationModeFactory.OperationMode.SCHEDULERS);

            AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 and the same action give the same PendingIntent as the other alarm
            // paths, so FLAG_UPDATE_CURRENT replaces the extras and setRepeating replaces any
            // earlier alarm instead of adding a second one.
            PendingIntent pIntent = PendingIntent.getService(applicationContext, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Do not schedule event if there are no events to be scheduled
            if (currentVictorsMinimumSleepTime < Long.MAX_VALUE) {
                // The interval never goes below one minute, so a tiny or zero period cannot make
                // the alarm fire continuously.
                if (currentVictorsMinimumSleepTime < MIN_STEPDOWN_TIME) {
                    currentVictorsMinimumSleepTime = MIN_STEPDOWN_TIME;
                }

				// If this cycle woke less than 35 seconds ago, the time already spent since
				// wakeTime is taken off the first trigger, so the alarm stays in phase with the
				// wake instead of drifting by the run time of the schedulers. Example: sleep
				// 300000 ms, 12000 ms elapsed, so the first trigger is 288000 ms from now.
				if ((ServerDate.getInstance(applicationContext).getTime() - wakeTime) < 35000L) {
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            (SystemClock.elapsedRealtime()
								- (ServerDate.getInstance(applicationContext).getTime() - wakeTime)
                                    + currentVictorsMinimumSleepTime),
                            currentVictorsMinimumSleepTime, pIntent);
                } else {
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            (SystemClock.elapsedRealtime() + currentVictorsMinimumSleepTime),
                            currentVictorsMinimumSleepTime, pIntent);
                }

                // make sure the service is enabled
                ComponentName serviceComponentName = new ComponentName(applicationContext, centralService);
                applicationContext.getPackageManager().setComponentEnabledSetting(serviceComponentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Un-Registers the wakeup alarm intent which calls into the central service, by cancelling it through
     * {@link android.app.AlarmManager#cancel}, and cancels its PendingIntent, so that
     * isSchedulingServiceRunning no longer finds it.
     */
    private void unRegisterWakeUpIntent() {
        if ((applicationContext == null) || (centralService == null)) {
            return;
        }

        Intent alarmIntent = new Intent(applicationContext, centralService);
        alarmIntent.setAction(applicationContext.getPackageName() + ":" + ALARM_INTENT_ACTION_NAME);

        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pIntent = PendingIntent.getService(applicationContext, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(pIntent);
        pIntent.cancel();
    }

    /**
     * Whether the scheduling service has already been activated.
     *
     * @param applicationContext
     *            the application context
     * @param centralService
     *            the Center service class which will be the intent receiver
     * @return true, if successful
     */
    public boolean isSchedulingServiceRunning(Context applicationContext, Class<? extends IntentService> centralService) {
        // Looks up the service PendingIntent that registerWakeUpIntent and setNextSchedule give the
        // alarm: same component, action and request code.
        return PendingIntent.getService(applicationContext, 0,
                new Intent(applicationContext, centralService).setAction(applicationContext.getPackageName() + ":" + ALARM_INTENT_ACTION_NAME),
                PendingIntent.FLAG_NO_CREATE) != null;
    }

    /*
     * (non-Javadoc)
     * @see com.zennoza.android.sdk.scheduler.ISchedulerSettingDataProvider#setNextScheduleAlarm()
     */
    @Override
    public void setNextScheduleAlarm() {
        try {
            if (applicationContext != null) {
                currentVictorClassNameList.clear();
                currentVictorsMinimumSleepTime = Long.MAX_VALUE;
                loadAllConfigurations(applicationContext, true);
                registerWakeUpIntent();
            }
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable()) {
                e.printStackTrace();
            }
        }
    }
}
