package com.zennoza.android.sdk.services.communications.transport.callback;

/**
 * Receives the result of {@code FocusSdk.enableUser} through {@link #onResponseCallback}.
 */
public interface IEnableUserRequestListener extends IRequestCallbacks {
}
