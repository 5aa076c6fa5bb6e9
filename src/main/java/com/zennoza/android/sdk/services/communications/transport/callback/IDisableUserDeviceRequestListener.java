package com.zennoza.android.sdk.services.communications.transport.callback;

/**
 * Receives the result of {@code FocusSdk.disableUserDevice} through {@link #onResponseCallback}.
 */
public interface IDisableUserDeviceRequestListener extends IRequestCallbacks {
}
