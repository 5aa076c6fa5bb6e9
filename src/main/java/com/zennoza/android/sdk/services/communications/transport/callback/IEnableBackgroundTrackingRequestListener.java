package com.zennoza.android.sdk.services.communications.transport.callback;

/**
 * Receives the result of {@code FocusSdk.enableBackgroundTracking} through {@link #onResponseCallback}.
 */
public interface IEnableBackgroundTrackingRequestListener extends IRequestCallbacks {
}
