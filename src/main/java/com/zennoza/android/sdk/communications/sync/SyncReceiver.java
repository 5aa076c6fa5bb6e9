package com.zennoza.android.sdk.communications.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zennoza.android.sdk.common.internal.communications.AbstractInternalBroadcastReceiver;
import com.zennoza.android.sdk.common.internal.operations.AbstractServiceOperationModeFactory;
import com.zennoza.android.sdk.common.internal.utils.IntentUtils;
import com.zennoza.android.sdk.common.internal.utils.NetworkUtils;

/**
 * Handles connectivity changes: once the network is back, the SDK service is started in SYNC
 * mode to send the requests buffered while the server could not be reached.
 */
public class SyncReceiver extends AbstractInternalBroadcastReceiver {

    /**
     * Private: the one instance comes from getInstance().
     */
    private SyncReceiver() {
    }

    /**
     * A holder class makes the instance lazily and thread-safely on the first getInstance(), by
     * the class-loading rules.
     */
    public static class SingletonHolder {
        private static final SyncReceiver syncReceiver = new SyncReceiver();
    }

    public static SyncReceiver getInstance() {
        return SingletonHolder.syncReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent, Class<? extends IntentService> serviceClass) {
        // The sync itself is network I/O, so it runs in the service, not on this (main) thread.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Without a network nothing starts here, so buffered requests stay stored until a
            // later connectivity change.
            IntentUtils.startServiceInOperationMode(context, serviceClass,
                    AbstractServiceOperationModeFactory.OperationMode.SYNC);
        }
    }
}
