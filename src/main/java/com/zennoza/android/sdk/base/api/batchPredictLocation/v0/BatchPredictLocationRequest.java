/*
 * Groups several per-scan predict requests into one call. Equality and hashing use only the set of
 * requests and ignore inherited fields.
 */
package com.zennoza.android.sdk.base.api.batchPredictLocation.v0;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;

import io.protostuff.Tag;

import java.util.Set;

public class BatchPredictLocationRequest extends BaseRequest {

    private static final long serialVersionUID = 2452660753241942428L;

    /**
     * Being a Set, SROs that are equal on all their fields collapse to one entry; changing an SRO
     * after it is added can make a hash-based set lose track of it.
     */
    @Tag(100)
    private Set<PredictLocationRequestSRO> predictRequests;

    public Set<PredictLocationRequestSRO> getPredictRequests() {
        return predictRequests;
    }

    public BatchPredictLocationRequest setPredictRequests(Set<PredictLocationRequestSRO> predictRequests) {
        this.predictRequests = predictRequests;
        return this;
    }

    @Override
    public String toString() {
        return "BatchPredictLocationRequest{" +
                "predictRequests=" + predictRequests +
                "} " + super.toString();
    }

    /**
     * Two instances are equal when both sets are null or both sets are equal; inherited
     * BaseRequest fields are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BatchPredictLocationRequest that = (BatchPredictLocationRequest) o;

        return getPredictRequests() != null ? getPredictRequests().equals(that.getPredictRequests()) : that.getPredictRequests() == null;

    }

    @Override
    public int hashCode() {
        // A null set hashes to 0, which matches equals treating two null sets as equal.
        return getPredictRequests() != null ? getPredictRequests().hashCode() : 0;
    }
}
