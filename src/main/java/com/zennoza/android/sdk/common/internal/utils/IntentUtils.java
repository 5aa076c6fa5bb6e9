package com.zennoza.android.sdk.common.internal.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zennoza.android.sdk.common.internal.operations.AbstractServiceOperationModeFactory;
import com.zennoza.android.sdk.common.internal.operations.AbstractServiceOperationModeFactory.OperationMode;

/**
 * Starts the SDK's service in a given operation mode.
 */
public class IntentUtils {

    private IntentUtils() {
    }

    /**
     * Starts the service with a new intent carrying only the operation mode. Does nothing without
     * a context.
     */
    public static void startServiceInOperationMode(Context context, Class<? extends IntentService> serviceClass,
                                                   OperationMode operationMode) {
        // The fresh intent carries no action and no extras besides the operation mode.
        startServiceInOperationMode(context, serviceClass, operationMode, new Intent());
    }

    /**
     * Points the given intent, with its extras, at the service, adds the operation mode and starts
     * the service. Does nothing without a context.
     */
    public static void startServiceInOperationMode(Context context, Class<? extends IntentService> serviceClass,
                                                   OperationMode operationMode, Intent intent) {
        if (context == null) {
            return;
        }
        // Changes the caller's intent in place. Any component already set is replaced, while the
        // action and extras are kept.
        intent.setClass(context, serviceClass);
        AbstractServiceOperationModeFactory.putOperationalExtra(intent, operationMode);
        // Exceptions thrown by startService reach the caller. Only a null context is handled here.
        context.startService(intent);
    }
}
