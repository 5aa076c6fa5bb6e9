/*
 * Keeps one process-wide IGSMService in a static atomic reference.
 */
package com.zennoza.android.sdk.services.resources.gsm;

import android.content.Context;

import com.zennoza.android.sdk.services.resources.gsm.impl.GSMService;

import java.util.concurrent.atomic.AtomicReference;

public class GSMServices {

    private static AtomicReference<IGSMService> gsmReference = new AtomicReference<>();

    // get the shared GSM service, creating it on first use
    public static IGSMService getGSMService(Context applicationContext) {
        // Stores only into an empty reference, so racing and later callers all get the first
        // stored instance, bound to the first caller's context.
        gsmReference.compareAndSet(null, new GSMService(applicationContext));
        return gsmReference.get();
    }
}
