/*
 * Turns buffered location-prediction requests into one batch request, and turns a single batch
 * entry back into a request. generateBatchFromPredictBufferList walks the buffer and hands each
 * stored BaseRequest to convertFromBaseRequest. That method dispatches on runtime type to one of
 * two convertToPredictLocationSRO overloads, one for v1 requests and one for v0 requests, and the
 * resulting SROs are collected into the batch. convertFromRequestSRO goes the other way,
 * rebuilding a v1 request from one SRO. The class holds no state and all its methods are static.
 */
package com.zennoza.android.sdk.services.utils;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.PredictLocationRequestSRO;
import com.zennoza.android.sdk.base.api.predictLocation.v1.PredictLocationRequest;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.services.buffer.BaseRequestBufferObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BatchUtils {

  /**
   * Returns null rather than an empty batch, both when the input is null or empty and when no
   * entry converts, so callers must check for null. For example, a list holding a null entry, an
   * entry whose request is not a predict-location request, and an entry holding a v1 request
   * yields a batch with exactly one SRO.
   */
  public static BatchPredictLocationRequest generateBatchFromPredictBufferList(
      List<BaseRequestBufferObject> predictBufferList) {
    if (CollectionUtils.isEmpty(predictBufferList)) {
      return null;
    }
    // A LinkedHashSet keeps the buffer's order and drops any SRO that equals one already added.
    Set<PredictLocationRequestSRO> sroSet = new LinkedHashSet<>();
    for (BaseRequestBufferObject object : predictBufferList) {
      // Null entries and entries without a request are skipped instead of failing the whole batch.
      if (object == null || object.getBaseRequest() == null) {
        continue;
      }
      PredictLocationRequestSRO conversionSRO =
          BatchUtils.convertFromBaseRequest(object.getBaseRequest());
      if (conversionSRO != null) {
        sroSet.add(conversionSRO);
      }
    }
    if (CollectionUtils.isEmpty(sroSet)) {
      return null;
    }
    BatchPredictLocationRequest batchPredictLocationRequest = new BatchPredictLocationRequest();
    batchPredictLocationRequest.setPredictRequests(sroSet);
    return batchPredictLocationRequest;
  }

  /**
   * Chooses the overload by the request's runtime type; any other BaseRequest subtype gives null,
   * which the caller skips.
   */
  private static PredictLocationRequestSRO convertFromBaseRequest(BaseRequest baseRequest) {
    if (baseRequest instanceof PredictLocationRequest) {
      return convertToPredictLocationSRO((PredictLocationRequest) baseRequest);
    } else if (baseRequest instanceof com.zennoza.android.sdk.base.api
        .predictLocation.v0.PredictLocationRequest) {
      return convertToPredictLocationSRO((com.zennoza.android.sdk.base.api
          .predictLocation.v0.PredictLocationRequest) baseRequest);
    }
    return null;
  }

  /**
   * The v0 and v1 overloads copy the same getters into the SRO, including the request id.
   */
  private static PredictLocationRequestSRO convertToPredictLocationSRO(
      com.zennoza.android.sdk.base.api.predictLocation.v0.PredictLocationRequest
          predictLocationRequest) {
    PredictLocationRequestSRO predictLocationRequestSRO = new PredictLocationRequestSRO();
    predictLocationRequestSRO
        .setScanMode(predictLocationRequest.getScanMode())
        .setScanStartTime(predictLocationRequest.getScanStartTime())
        .setScanEndTime(predictLocationRequest.getScanEndTime())
        .setBleReading(predictLocationRequest.getBLEReading())
        .setWifiReading(predictLocationRequest.getWifiReading())
        .setGsmReading(predictLocationRequest.getGsmReading())
        .setGpsReading(predictLocationRequest.getGpsReading())
        .setRequestId(predictLocationRequest.getRequestId());
    return predictLocationRequestSRO;
  }

  private static PredictLocationRequestSRO convertToPredictLocationSRO(
      PredictLocationRequest predictLocationRequest) {
    PredictLocationRequestSRO predictLocationRequestSRO = new PredictLocationRequestSRO();
    predictLocationRequestSRO
        .setScanMode(predictLocationRequest.getScanMode())
        .setScanStartTime(predictLocationRequest.getScanStartTime())
        .setScanEndTime(predictLocationRequest.getScanEndTime())
        .setBleReading(predictLocationRequest.getBLEReading())
        .setWifiReading(predictLocationRequest.getWifiReading())
        .setGsmReading(predictLocationRequest.getGsmReading())
        .setGpsReading(predictLocationRequest.getGpsReading())
        .setRequestId(predictLocationRequest.getRequestId());
    return predictLocationRequestSRO;
  }

  /**
   * Rebuilds a v1 request from the SRO's scan mode, start and end times, and BLE, Wi-Fi, GPS and
   * GSM readings; a null SRO gives null.
   */
  public static PredictLocationRequest convertFromRequestSRO(
      PredictLocationRequestSRO predictLocationRequestSRO) {
    if (predictLocationRequestSRO == null) {
      return null;
    }
    PredictLocationRequest predictLocationRequest = new PredictLocationRequest();
    predictLocationRequest
        .setScanStartTime(predictLocationRequestSRO.getScanStartTime())
        .setScanMode(predictLocationRequestSRO.getScanMode())
        .setBLEReading(predictLocationRequestSRO.getBleReading())
        .setWifiReading(predictLocationRequestSRO.getWifiReading())
        .setGpsReading(predictLocationRequestSRO.getGpsReading())
        .setGsmReading(predictLocationRequestSRO.getGsmReading())
        .setScanEndTime(predictLocationRequestSRO.getScanEndTime());
    return predictLocationRequest;
  }
}
