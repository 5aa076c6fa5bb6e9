package com.zennoza.android.sdk.services.communications.transport.callback;

/**
 * Receives the result of {@code FocusSdk.enableUserDevice} through {@link #onResponseCallback}.
 */
public interface IEnableUserDeviceRequestListener extends IRequestCallbacks {
}
