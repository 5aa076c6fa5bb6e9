package com.zennoza.android.sdk.services.communications.transport.callback;

/**
 * Receives the result of {@code FocusSdk.updateUserInfo} through {@link #onResponseCallback}.
 */
public interface IUpdateUserRequestListener extends IRequestCallbacks {
}
