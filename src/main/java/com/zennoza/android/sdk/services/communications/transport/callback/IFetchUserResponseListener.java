package com.zennoza.android.sdk.services.communications.transport.callback;

/**
 * Receives the result of {@code FocusSdk.fetchUserDetails} through {@link #onResponseCallback};
 * the wrapped object is the fetched {@code UserInfo}.
 */
public interface IFetchUserResponseListener extends IRequestCallbacks {
}
