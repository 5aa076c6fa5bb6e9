package com.zennoza.android.sdk.services.communications.transport.callback;

/**
 * Receives the result of {@code FocusSdk.disableUser} through {@link #onResponseCallback}.
 */
public interface IDisableUserRequestListener extends IRequestCallbacks {
}
