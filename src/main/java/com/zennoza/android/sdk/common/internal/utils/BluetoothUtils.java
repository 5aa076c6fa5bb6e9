/*
 * Reports whether Bluetooth exists, supports LE and is on, and asks the adapter to switch on or
 * off. Each public method resolves the adapter through getBluetoothAdapter and then works on it
 * inside its own try block. A failure is printed only in a debuggable host; otherwise it becomes
 * null, false or no action.
 */
package com.zennoza.android.sdk.common.internal.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Access to the device's Bluetooth adapter. Every method tolerates a missing adapter and a missing
 * permission.
 */
public class BluetoothUtils {

    private BluetoothUtils() {
    }

    /**
     * @return the device's adapter, or null when the device has no Bluetooth
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        try {
            // BluetoothManager exists from API 18. Below that, or when the service is missing, the
            // static default adapter is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    return bluetoothManager.getAdapter();
                }
            }
            // Gives null on a device without Bluetooth, which callers read as unsupported or off.
            return BluetoothAdapter.getDefaultAdapter();
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
            return null;
        }
    }

    /**
     * @return true when the device declares Bluetooth LE and has an adapter
     */
    public static boolean isBluetoothLeSupported(Context context) {
        try {
            // The order of these checks matters. The version check comes first because
            // FEATURE_BLUETOOTH_LE needs API 18, and the adapter is resolved only when the feature
            // is declared.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                    && getBluetoothAdapter(context) != null;
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
            return false;
        }
    }

    public static boolean isBluetoothOn(Context context) {
        // This sits outside the try because getBluetoothAdapter already catches its own failures,
        // so only isEnabled needs the guard.
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        try {
            return adapter != null && adapter.isEnabled();
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Asks the adapter to turn on; the change is announced by
     * {@link BluetoothAdapter#ACTION_STATE_CHANGED}.
     */
    public static void enableBluetooth(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        try {
            // Skips the request when the adapter is already on. enable only starts the change, so
            // isBluetoothOn may still return false right after.
            if (adapter != null && !adapter.isEnabled()) {
                adapter.enable();
            }
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }

    public static void disableBluetooth(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        try {
            // Mirrors enableBluetooth: only an enabled adapter is asked to turn off.
            if (adapter != null && adapter.isEnabled()) {
                adapter.disable();
            }
        } catch (Throwable t) {
            if (BaseContextUtils.isDebuggable()) {
                t.printStackTrace();
            }
        }
    }
}
