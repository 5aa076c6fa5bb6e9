package com.zennoza.android.sdk.services.communications.transport.callback;

import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;

/**
 * Receives the result of {@code FocusSdk.initialize}. When the SDK is already initialized the
 * result arrives through {@link #onInitializeCallback}; otherwise it arrives through
 * {@link #onResponseCallback} once the initialization has run.
 */
public interface IInitializeRequestListener extends IRequestCallbacks {

    /**
     * Called when the SDK was already initialized.
     *
     * @param statusCodeObjectWrapper the status of the initialization
     */
    void onInitializeCallback(StatusCodeObjectWrapper<?> statusCodeObjectWrapper);
}
