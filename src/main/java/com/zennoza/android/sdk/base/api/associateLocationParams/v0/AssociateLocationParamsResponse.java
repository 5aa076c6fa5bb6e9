/*
 * Response with no fields of its own; all content comes from BaseResponse, and toString only adds
 * an empty body before the parent's text.
 */
package com.zennoza.android.sdk.base.api.associateLocationParams.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;

public class AssociateLocationParamsResponse extends BaseResponse {

    private static final long serialVersionUID = 4554043933345637290L;

    @Override
    public String toString() {
        return "AssociateLocationParamsResponse{} " + super.toString();
    }
}
