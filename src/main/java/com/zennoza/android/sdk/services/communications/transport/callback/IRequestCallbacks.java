package com.zennoza.android.sdk.services.communications.transport.callback;

import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;

/**
 * Receives the result of an SDK request on the main thread.
 */
public interface IRequestCallbacks {

    /**
     * Called with the status of the request and the object it produced, if any.
     *
     * @param statusCodeObjectWrapper the status and the result object
     */
    void onResponseCallback(StatusCodeObjectWrapper<?> statusCodeObjectWrapper);
}
