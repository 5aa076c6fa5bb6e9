package com.zennoza.android.sdk.services.resources.bluetooth;

import android.app.IntentService;

import com.zennoza.android.sdk.common.location.ScanMode;

/**
 * <p>
 * An interface that defines the getReading method signature
 * that every BLE implementation is required to provide.
 * </p>
 *
 */
public interface IBLEService {
	/**
	 * <p>It will be the responsibility
	 * of the BLE implementer to end as soon as possible (i.e. when it gets a response or times out).</p>
	 */
	public BLEReading getReading();
	/**
	 * <p>It will be the responsibility
	 * of the BLE implementer to end as soon as possible (i.e. when it gets a response or times out).</p>
	 *
	 * @param scanTimeoutMilliseconds in milliseconds
	 */
	public BLEReading getReading(long scanTimeoutMilliseconds);
	/**
	 * Carries the same timeout in milliseconds as getReading(long).
	 */
	public BLEReading getBleReading(long scanTimeoutMilliseconds);
	/**
	 * <p>It will be the responsibility
	 * of the BLE implementer to end as soon as possible (i.e. when it gets a response or times out).</p>
	 *
	 * @param scanTimeoutMilliseconds in milliseconds
	 * @param turnOnExplicitly when true, Bluetooth that the reading switched on is left on
	 */
	public abstract BLEReading getReading(long scanTimeoutMilliseconds,
                                          boolean turnOnExplicitly);

	/**
	 * Returns the service itself so the configuration call can be chained before a reading is
	 * requested.
	 */
	public IBLEService setBleScanParameters(ScanMode scanMode,
			String btRequestMessage,
			boolean isBleRequired,
			int onDemandBtTimeOutInHours, int rememberMeBtTimeOutInHours,
			Class<? extends IntentService> centralService);
}
