package com.zennoza.android.sdk.common.internal.communications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * A handler to which the SDK's manifest receiver passes a broadcast, together with the service
 * that runs the SDK's work. It is not itself an Android {@link android.content.BroadcastReceiver}.
 */
public abstract class AbstractInternalBroadcastReceiver {

    /**
     * Protected: only subclasses construct it. The service is passed as a class, not an instance,
     * which is what an explicit Intent to start it needs.
     */
    protected AbstractInternalBroadcastReceiver() {
    }

    /**
     * Handles a broadcast received by the SDK.
     *
     * @param context       the context the broadcast was received in
     * @param intent        the broadcast
     * @param centerService the service that runs the SDK's operations
     */
    public abstract void onReceive(Context context, Intent intent, Class<? extends IntentService> centerService);
}
