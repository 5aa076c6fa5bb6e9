package com.zennoza.android.sdk.services.communications.transport.callback;

/**
 * Receives the result of {@code FocusSdk.unregisterUser} through {@link #onResponseCallback}.
 */
public interface IUnregisterRequestListener extends IRequestCallbacks {
}
