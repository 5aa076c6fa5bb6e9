package com.zennoza.android.sdk.common.internal.operations;

import android.content.Context;
import android.content.Intent;

/**
 * Turns an intent received by the SDK's service into the operation to run.
 */
public interface IServiceOperationModeFactory {

    /**
     * @return the operation requested by the intent, or null when there is none to run
     */
    IServiceOperationExecutor getOperationExecutor(Intent intent, Context applicationContext);
}
