/*
 * Carries the results of a batch predict call as a set of per-request results.
 */
package com.zennoza.android.sdk.base.api.batchPredictLocation.v0;

import com.zennoza.android.sdk.androidbase.common.BaseResponse;

import io.protostuff.Tag;

import java.util.Set;

public class BatchPredictLocationResponse extends BaseResponse {

    private static final long serialVersionUID = -1155732329512723601L;

    /**
     * Each result carries a requestId, as each request SRO does.
     */
    @Tag(100)
    private Set<PredictLocationResponseSRO> predictResponses;

    public Set<PredictLocationResponseSRO> getPredictResponses() {
        return predictResponses;
    }

    public BatchPredictLocationResponse setPredictResponses(Set<PredictLocationResponseSRO> predictResponses) {
        this.predictResponses = predictResponses;
        return this;
    }

    @Override
    public String toString() {
        return "BatchPredictLocationResponse{" +
                "predictResponses=" + predictResponses +
                "} " + super.toString();
    }
}
