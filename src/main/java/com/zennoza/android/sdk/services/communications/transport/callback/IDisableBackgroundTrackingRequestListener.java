package com.zennoza.android.sdk.services.communications.transport.callback;

/**
 * Receives the result of {@code FocusSdk.disableBackgroundTracking} through {@link #onResponseCallback}.
 */
public interface IDisableBackgroundTrackingRequestListener extends IRequestCallbacks {
}
