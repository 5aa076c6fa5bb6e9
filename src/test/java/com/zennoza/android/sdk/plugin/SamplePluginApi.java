package com.zennoza.android.sdk.plugin;

import android.content.Context;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.services.impl.FocusPluginApi;

/**
 * A plugin API an app hands in: FocusSdkPlugin must register it for its request (initialize test), and the sync
 * must keep its buffered request when its own sending fails (background jobs test).
 */
public class SamplePluginApi extends FocusPluginApi<SamplePluginApi.SampleRequest, BaseResponse, Void> {

    public static class SampleRequest extends BaseRequest {
    }

    @Override
    public void execute(Context applicationContext, SampleRequest apiRequestObject) {
        // Always throws, so sending through this plugin fails every time and the sync must keep
        // its buffered request.
        throw new IllegalStateException("the plugin's connection was reset");
    }

    @Override
    protected SampleRequest onPrepare(Context applicationContext) {
        return new SampleRequest();
    }
}
