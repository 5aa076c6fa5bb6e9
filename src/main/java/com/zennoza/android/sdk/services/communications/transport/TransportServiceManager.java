package com.zennoza.android.sdk.services.communications.transport;

import android.content.Context;

import com.zennoza.android.sdk.communications.transport.http.service.IHttpTransportService;
import com.zennoza.android.sdk.communications.transport.http.service.impl.HttpsTransportService;

/**
 * Hands out the transport the SDK sends its requests through: one HTTPS transport per process.
 */
public class TransportServiceManager {

    private TransportServiceManager() {
    }

    /**
     * Holder class: the transport is created on the first getService call, and the class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final IHttpTransportService httpsTransportService = new HttpsTransportService();
    }

    /**
     * @param applicationContext the application context.
     * @return the transport for the context; never null and never throws.
     */
    public static IHttpTransportService getService(Context applicationContext) {
        // The context is not used; every caller gets the same instance.
        return SingletonHolder.httpsTransportService;
    }
}
