package com.zennoza.android.sdk.services.communications.transport.callback;

/**
 * Receives the result of {@code FocusSdk.registerUser} through {@link #onResponseCallback}.
 */
public interface IRegisterRequestListener extends IRequestCallbacks {
}
