/*
 * Abstract FocusApi subtype that adds no members; plugin APIs extend it with the same request,
 * response and post-process type parameters.
 */
package com.zennoza.android.sdk.services.impl;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;

public abstract class FocusPluginApi<RequestType extends BaseRequest, ResponseType extends BaseResponse, PostProcessReturnType>
        extends FocusApi<RequestType, ResponseType, PostProcessReturnType> {

}
