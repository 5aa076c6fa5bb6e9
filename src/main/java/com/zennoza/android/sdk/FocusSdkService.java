/*
 * Runs work handed to the service on its background worker thread, splitting intents into two
 * paths. An intent that is null or carries a "notification_action" extra is treated as the user's
 * answer to a Bluetooth prompt: the notification is cancelled and the answer is stored in the
 * saved permission details. Any other intent goes to FocusSdkServiceOperationModeFactory, and the
 * executor it picks runs while a partial wake lock is held. The lock is acquired and released on
 * the main thread, and the worker waits up to ten seconds for the acquire. Anything thrown on
 * either path is swallowed.
 */
package com.zennoza.android.sdk;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.zennoza.android.sdk.common.internal.instrumentation.Ticker;
import com.zennoza.android.sdk.common.internal.operations.IServiceOperationExecutor;
import com.zennoza.android.sdk.common.internal.operations.IServiceOperationModeFactory;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.BluetoothUtils;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.services.resources.bluetooth.config.BluetoothPermissionDetails;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * {@link FocusSdkService} is an {@link IntentService} to run tasks in a
 * background thread.
 * 
 * It executes an operation mode as requested and executes it on the
 * background thread
 * 
 */
public class FocusSdkService extends IntentService {

	@SuppressWarnings("unused")
	private static final String TAG = FocusSdkService.class.getSimpleName();
	private final Ticker performanceTestingTicker = Ticker.getInstance();
	
	/**
	 * Created once per service instance in onCreate and shared by the acquire and release
	 * runnables.
	 */
	private PowerManager.WakeLock lock;

	public FocusSdkService() {
		// IntentService uses this name for its worker thread.
		super("FocusSdkProxyService");
	}


	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		String wakeLockName = getPackageName() + ":BLock";
		lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockName);
		// With reference counting off, one release frees the lock however many acquires came
		// before it.
		lock.setReferenceCounted(false);

	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		try {
			// A null intent reaches saveBtNotifResponse, which does nothing for null.
			if (intent == null || intent.hasExtra("notification_action")) {
				saveBtNotifResponse(this, intent);

			} else {

				Handler mainHandler = new Handler(Looper.getMainLooper());

				// The finally block posts the release even when the operation throws.
				acquireWakeLock(mainHandler);

				try {
					startOperationalMode(intent);
				} finally {
					releaseWakeLock(mainHandler);
				}
			}
		}catch (Throwable t) {}
	}

	private void acquireWakeLock(Handler mainHandler) {
		// The latch lets the worker block until the main-thread runnable has run. countDown sits
		// outside the try, so a failed acquire still unblocks the wait.
		final CountDownLatch latch = new CountDownLatch(1);

		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					lock.acquire();
				} catch (Exception e) {
					if (BaseContextUtils.isDebuggable())
						e.printStackTrace();
				}
				latch.countDown();
			}
		});

		try {
			// The result of await is ignored, so after a ten-second timeout the operation runs
			// whether or not the lock was taken.
			latch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			if (BaseContextUtils.isDebuggable())
				e.printStackTrace();
		}

	}

	private void releaseWakeLock(Handler mainHandler) {
		// The release is posted but not waited for. It is queued on the same main looper after the
		// acquire runnable, so it runs after it. The isHeld check skips the release when the
		// acquire failed.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (lock.isHeld()) {
						lock.release();
					}
				} catch (Throwable t) {
					if (BaseContextUtils.isDebuggable())
						t.printStackTrace();
				}
			}
		});
	}

	/**
	 * Executes the operation mode requested in the passed intent
	 * 
	 * @param intent
	 */
	private void startOperationalMode(final Intent intent) {
		IServiceOperationModeFactory serviceOperationModeFactory = new FocusSdkServiceOperationModeFactory();

		IServiceOperationExecutor operationalMode = serviceOperationModeFactory
				.getOperationExecutor(intent, getApplicationContext());

		// A null executor means the factory found nothing to run for this intent.
		if (operationalMode != null) {
			operationalMode.operate();
		}
	}

	
	private void saveBtNotifResponse(Context context, Intent intent) {
		try {
			if (intent != null) {
				if (intent.hasExtra("notification_action")) {
					// A missing action extra gives -1, which is skipped below. A missing notifyId
					// cancels notification id 0.
					int responseCode = intent.getIntExtra("notification_action", -1);
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(intent.getIntExtra("notifyId", 0));

					if (responseCode > -1) {
						try {
							// The record is keyed by this app's package name. When none exists, a
							// new one is made that also uses the current server date as the
							// request time.
							BluetoothPermissionDetails pDetails = (BluetoothPermissionDetails) DataHelper.getInstance().get(BluetoothPermissionDetails.class, this.getPackageName());

							if (pDetails == null) {
								pDetails = new BluetoothPermissionDetails()
										.setLastTimePermissionRequested(ServerDate.getInstance(this).getDate())
										.setRequestingAppName(this.getPackageName());
							}

							pDetails.setLastTimePermissionResponded(ServerDate.getInstance(this).getDate());

							// 0 = enable Bluetooth, 1 = decline, 2 = decline and don't ask again within the remember-me time
							switch (responseCode) {

								// A code above 2 matches no case, so the record keeps its accept
								// flags and only the response time changes.
								case 0: {
									pDetails.setPermissionAccepted(true);
									pDetails.setPermissionRemembered(false);
									// Only code 0 turns Bluetooth on.
									BluetoothUtils.enableBluetooth(context);
									break;
								}

								case 1: {
									pDetails.setPermissionAccepted(false);
									pDetails.setPermissionRemembered(false);
									break;
								}

								case 2: {
									pDetails.setPermissionAccepted(false);
									pDetails.setPermissionRemembered(true);
									break;
								}
							}

							// Saved for every non-negative code. Storage and serialization errors
							// are only logged.
							pDetails.save();
						} catch (SerializationException | CoreStorageUnknownClassException | CoreStorageReadException
								| CoreStorageInitializationException | CoreStorageObjectSaveException e) {
							if (BaseContextUtils.isDebuggable())
								e.printStackTrace();
						}
					}
				}
			}
		}catch (Throwable t) {}

	}

}
