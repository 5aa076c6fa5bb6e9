/*
 * Drains persisted request buffers to the server on the calling thread, with a retry cap per
 * request and a seven-day age limit that only permanently persisted requests bypass.
 * sendSyncRequests is the main entry point: it reads the client service level and then takes one
 * of two paths. When the level is disabled, it sends only the registration and
 * device-configuration buffers. Otherwise it sends every other container request by request, and
 * then sends the prediction container in batches. All sending goes through trySending or
 * trySendingPredictionsAsBatch, which turn an unreachable server into an IOException; callers then
 * raise retry counts, write the surviving requests back to their container, or delete the
 * container when none survive.
 */
package com.zennoza.android.sdk.services.impl;

import android.app.IntentService;
import android.content.Context;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.base.ApiKeyConfigurations;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationResponse;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.PredictLocationResponseSRO;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceRequest;
import com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0.UpdateDeviceConfigurationRequest;
import com.zennoza.android.sdk.common.configuration.ClientServiceLevel;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.common.internal.utils.StringUtils;
import com.zennoza.android.sdk.common.messaging.StatusCodeObjectWrapper;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectDeleteException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.services.buffer.BaseRequestBufferObject;
import com.zennoza.android.sdk.services.buffer.SyncContainer;
import com.zennoza.android.sdk.services.configurations.ClientConfiguration;
import com.zennoza.android.sdk.services.configurations.UserConfiguration;
import com.zennoza.android.sdk.services.exceptions.StatusCodeWrapperException;
import com.zennoza.android.sdk.services.utils.BatchUtils;
import com.zennoza.android.sdk.services.utils.StatusCodeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Syncs buffered requests with the server. Requests are retried up to a maximum count and are dropped
 * once they are too old, unless they are permanently persisted. Should be run on a background thread.
 */
class FocusRequestSyncService {

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. A request older than
     * this, measured by server time, is sent only if it is permanently persisted.
     */
    private static final long TIMESTAMP_TO_ALLOW = 7l * 24l * 60l * 60l * 1000l;
    /**
     * A request whose retry count is at or above this is never sent. The retry paths drop a
     * request once its count would reach 3, so counts 0, 1 and 2 allow at most three attempts in
     * all.
     */
    private static final Integer MAX_RETRY_COUNT = 3;
    /**
     * Every retry loop below runs this many times, so one pass makes a single attempt per request
     * or batch. Repeated attempts across passes come from the stored retry count, not from these
     * loops.
     */
    private static final int RETRY_COUNT = 1;
    /**
     * Upper bound used when grouping syncable predictions into batch requests.
     */
    private static final int BATCH_REQUEST_MAX_COUNT = 10;

    /**
     * Lazy-holder singleton: the JVM initializes this nested class, and so creates the instance,
     * on the first getInstance call. Class initialization guarantees the instance is created once
     * even when several threads call at the same time.
     */
    private static class SingletonHolder {
        private static final FocusRequestSyncService singletonInstance = new FocusRequestSyncService();
    }

    private FocusRequestSyncService() { }

    public static FocusRequestSyncService getInstance() {
        return SingletonHolder.singletonInstance;
    }

    /**
     * Sends the buffered request to the server.
     * @throws IOException if the server could not be reached or sending failed
     */
    private void trySending(Context applicationContext, BaseRequestBufferObject baseRequestBufferObject, Class<? extends IntentService> handlingServiceClass)
        throws IOException {
        //noinspection unchecked
        StatusCodeObjectWrapper<?> requestCode = null;
        try {
            // The API handler is chosen by the runtime class of the buffered request; the
            // unchecked cast lets execute accept the stored BaseRequest.
            FocusApi<BaseRequest, ? extends BaseResponse, ?> api = (FocusApi<BaseRequest, ? extends BaseResponse, ?>) FocusApiMapping.getApi(baseRequestBufferObject.getBaseRequest().getClass());
            api.execute(applicationContext, baseRequestBufferObject.getBaseRequest());
            // postExecute supplies the status checked below; it is skipped when execute throws.
            requestCode = api.postExecute(applicationContext, handlingServiceClass);
        } catch (StatusCodeWrapperException exception) {
            // Only an unreachable server becomes an IOException. Any other thrown status failure
            // is swallowed, so the caller treats the request as delivered and removes it.
            if (StatusCodeUtils.isServerNotReachableFailure(exception.getStatusCode()))
                throw new IOException();
        } catch (Throwable e) {
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
            // Every other error, runtime errors included, is wrapped so callers see one failure
            // type and keep the request for a retry.
            throw new IOException(e);
        }
        // A failure that postExecute reports as a status rather than throws is judged by the same
        // unreachable-server rule.
        if (requestCode != null && StatusCodeUtils.isServerNotReachableFailure(requestCode.getStatusCode()))
            throw new IOException();
    }

    /**
     * Trying to send the batch of unsynced prediction request.
     * @return the buffered predictions the server reported as failed, or null if no per-prediction responses were received
     * @throws IOException if the whole batch failed or the server could not be reached
     */
    private List<BaseRequestBufferObject> trySendingPredictionsAsBatch(Context context,
                                                                       BaseRequestBufferObject baseRequestBufferObject,
                                                                       List<BaseRequestBufferObject> baseRequestBufferObjectList,
                                                                       Class<? extends IntentService> handlingService) throws IOException {
        // Stays null unless the response is a batch response with per-prediction entries. In that
        // case it becomes a list, which is empty when no prediction failed.
        List<BaseRequestBufferObject> failedPrediction = null;
        StatusCodeObjectWrapper<?> requestCode = null;
        try {
            //noinspection unchecked
            FocusApi<BaseRequest, ? extends BaseResponse, ?> api = (FocusApi<BaseRequest, ? extends BaseResponse, ?>) FocusApiMapping.getApi(baseRequestBufferObject.getBaseRequest().getClass());
            api.execute(context, baseRequestBufferObject.getBaseRequest());
            if (api.getApiResponseObject() != null && api.getApiResponseObject() instanceof BatchPredictLocationResponse) {
                BatchPredictLocationResponse batchResp = (BatchPredictLocationResponse)api.getApiResponseObject();
                // A batch-level "1.SWW" code fails the whole batch. This IOException leaves the
                // method, because only StatusCodeWrapperException is caught below, and callers
                // then raise the retry count of every prediction in the batch.
                if ("1.SWW".equalsIgnoreCase(batchResp.getCode()))
                    throw new IOException(batchResp.getCode() + ":" + batchResp.getMessage());
                if (!CollectionUtils.isEmpty(batchResp.getPredictResponses())) {
                    List<PredictLocationResponseSRO> predictResponseSROs = new ArrayList<>(batchResp.getPredictResponses());
                    List<String> failedRequestIds = new ArrayList<>();
                    List<PredictLocationResponseSRO> updatedPredictResponseSROs = new ArrayList<>();
                    // Example: responses A ok, B "1.SWW", C ok give failedRequestIds [B] and
                    // updatedPredictResponseSROs [A, C].
                    for (PredictLocationResponseSRO responseSRO : predictResponseSROs) {
                        if ("1.SWW".equalsIgnoreCase(responseSRO.getCode()))
                            failedRequestIds.add(responseSRO.getRequestId());
                        else
                            updatedPredictResponseSROs.add(responseSRO);
                    }

                    failedPrediction = new ArrayList<>();
                    if (!CollectionUtils.isEmpty(failedRequestIds) ) {
                        // Buffered predictions are matched to failed responses by request id. A
                        // buffered prediction with no response at all is not counted as failed.
                        for (BaseRequestBufferObject predictBufferObj : baseRequestBufferObjectList) {
                            if (failedRequestIds.contains(predictBufferObj.getRequestId()))
                                failedPrediction.add(predictBufferObj);
                        }
                    }

                    // The response is cut down to the successful entries, kept in their original
                    // order by the LinkedHashSet, so postExecute handles only those. When every
                    // entry failed, the response code is set to "1.SWW" instead.
                    if (!CollectionUtils.isEmpty(updatedPredictResponseSROs)) {
                        ((BatchPredictLocationResponse)api.getApiResponseObject()).setPredictResponses(new LinkedHashSet<>(updatedPredictResponseSROs));
                    } else {
                        api.getApiResponseObject().setCode("1.SWW");
                    }
                }
            }
            // postExecute runs on the filtered response.
            requestCode = api.postExecute(context, handlingService);
        } catch (StatusCodeWrapperException exception) {
            if (BaseContextUtils.isDebuggable())
                exception.printStackTrace();
            // As in trySending, an unreachable server is the only thrown status that fails the
            // batch.
            if (StatusCodeUtils.isServerNotReachableFailure(exception.getStatusCode()))
                throw new IOException();
        }
        if (requestCode != null && StatusCodeUtils.isServerNotReachableFailure(requestCode.getStatusCode()))
            throw new IOException();
        return failedPrediction;
    }

    /**
     * Synchronously sync's the {@link BaseRequestBufferObject} on the thread which invokes this method.
     * @return false as soon as one request could not be synced, true otherwise
     */
    public boolean syncRequests(Context applicationContext, List<BaseRequestBufferObject> baseRequestBufferObject, Class<? extends IntentService> handlingServiceClass) {
        // The label lets a delivered request jump straight to the next one without reaching the
        // return false below.
        outer:
        for (BaseRequestBufferObject baseRequest : baseRequestBufferObject) {
            // A request already at the retry cap is deleted, and the whole sync then returns
            // false.
            if (baseRequest.getRetryCount() < MAX_RETRY_COUNT) {
                for (int i = 0; i < RETRY_COUNT; i++) {
                    try {
                        // An expired, non-persistent request skips sending and falls through to
                        // the delete below. It is dropped and counts as handled.
                        if (shouldSendRequest(applicationContext, baseRequest)) {
                            // The raised count is stored before sending, so the attempt stays
                            // recorded when trySending fails and the request remains buffered.
                            int retryCount = baseRequest.getRetryCount();
                            baseRequest.delete();
                            baseRequest.setRetryCount(++retryCount);
                            baseRequest.save();
                            trySending(applicationContext, baseRequest, handlingServiceClass);
                        }
                        // A delete that returns 0 removed nothing. That case is raised as a delete
                        // failure, which breaks out of the loop and makes the sync return false.
                        if (baseRequest.delete() == 0)
                            throw new CoreStorageObjectDeleteException(new IllegalStateException("Could not delete Buffered Request Object[Should Never Happen]: " + baseRequest));
                        continue outer;
                    } catch (IOException e) {
                        if (BaseContextUtils.isDebuggable())
                            e.printStackTrace();
                    } catch (CoreStorageObjectDeleteException ignored) {
                        if (BaseContextUtils.isDebuggable())
                            ignored.printStackTrace();
                        break;
                    } catch (CoreStorageObjectSaveException e) {
                        if (BaseContextUtils.isDebuggable())
                            e.printStackTrace();
                    }
                }
                // Reached after the single attempt fails through an IO, save or delete error. The
                // remaining requests in the list are not processed.
                return false;
            } else {
                try {
                    baseRequest.delete();
                } catch (CoreStorageObjectDeleteException e) {
                    if (BaseContextUtils.isDebuggable())
                        e.printStackTrace();
                }
                return false;
            }
        }
        // Reached only when every request was sent or dropped as expired; an empty list also
        // yields true.
        return true;
    }

    /**
     * Method to validate whether a request should be sent.
     */
    private boolean shouldSendRequest(Context applicationContext, BaseRequestBufferObject baseRequest) {
        // Age is measured against server time, not device time. Example: a request created 8 days
        // ago is 691,200,000 ms old, which exceeds 604,800,000, so the result falls back to the
        // permanentlyPersisted flag.
        return (ServerDate.getInstance(applicationContext).getTime() - baseRequest.getCreatedAt().getTime() < TIMESTAMP_TO_ALLOW) ? true : baseRequest.getPermanentlyPersisted();
    }

    /**
     * Return true, if the request is not yet maxed for its retries and if it is in valid time range to be sync with server.
     */
    private boolean isRequestSyncable(Context applicationContext, final BaseRequestBufferObject bufferObject) {
        // A request must pass both the retry cap and the age window.
        return bufferObject.getRetryCount() < MAX_RETRY_COUNT && shouldSendRequest(applicationContext, bufferObject);
    }

    /**
     * Method to increase the retry count of the list of predictions that fails while batch uploading.
     * @param baseRequestBufferObjectList - list of predictions
     * @return list of predictions with updated retry count.
     */
    private List<BaseRequestBufferObject> updateRetryCounts(List<BaseRequestBufferObject> baseRequestBufferObjectList) {
        List<BaseRequestBufferObject> updatedBufferList = new ArrayList<>();
        for (BaseRequestBufferObject bufferObject : baseRequestBufferObjectList) {
            int retryCount = bufferObject.getRetryCount();
            // Only counts 0 and 1 are raised, to 1 and 2, and kept. A request already at 2 has
            // used its third attempt and is left out, so it disappears when the caller writes the
            // returned list back. The passed objects are changed in place.
            if (retryCount < MAX_RETRY_COUNT - 1) {
                bufferObject.setRetryCount(retryCount + 1);
                updatedBufferList.add(bufferObject);
            }
        }
        return updatedBufferList;
    }

    /**
     * Splitting the prediction request into the batches and sync it with server.
     */
    private void syncPredictRequests(Context context, SyncContainer syncContainer, final String udcmCode, final Class<? extends IntentService> handlingService) {
        // A missing or empty container is left in storage unchanged.
        if (syncContainer == null || CollectionUtils.isEmpty(syncContainer.getBaseRequestBufferObjectList()))
            return;
        List<BaseRequestBufferObject> requestBufferObjectList = syncContainer.getBaseRequestBufferObjectList();
        List<BaseRequestBufferObject> syncableBufferObjects = new ArrayList<>();
        // Requests past the retry cap or the age window are filtered out here. The container is
        // later rewritten with only retried items, so these requests are removed from storage.
        for (final BaseRequestBufferObject bufferObject : requestBufferObjectList) {
            if (isRequestSyncable(context, bufferObject)) {
                syncableBufferObjects.add(bufferObject);
            }
        }
        if (!CollectionUtils.isEmpty(syncableBufferObjects)) {
            // The syncable predictions are split into batch lists using BATCH_REQUEST_MAX_COUNT.
            List<List<BaseRequestBufferObject>> bufferObjectsSplit = CollectionUtils.splitListByLength(syncableBufferObjects, BATCH_REQUEST_MAX_COUNT);
            if (!CollectionUtils.isEmpty(bufferObjectsSplit)) {
                // Collects the predictions kept for a later pass; anything never added here is
                // discarded when the container is saved or deleted.
                List<BaseRequestBufferObject> updateCountBuffObjList = new ArrayList<>();
                for (List<BaseRequestBufferObject> bufferObjectList : bufferObjectsSplit) {
                    BatchPredictLocationRequest batchRequest = BatchUtils.generateBatchFromPredictBufferList(bufferObjectList);
                    // If no batch request can be built from a group, its predictions are neither
                    // sent nor kept.
                    if (batchRequest != null) {
                        batchRequest.setUdcmCode(udcmCode);
                        // The batch is wrapped in a fresh buffer object dated now, so its API
                        // handler is looked up like that of any stored request. This wrapper
                        // itself is never saved.
                        BaseRequestBufferObject batchBufferObject = new BaseRequestBufferObject(ApiKeyConfigurations.requestClassToApiKeyMap.get(BatchPredictLocationRequest.class), batchRequest, BatchPredictLocationResponse.class)
                                .setCreatedAt(new Date());
                        for (int i = 0; i < RETRY_COUNT; i++) {
                            try {
                                List<BaseRequestBufferObject> failedPredictObjs = trySendingPredictionsAsBatch(context, batchBufferObject, bufferObjectList, handlingService);
                                // A null or empty result means the batch counts as delivered, and
                                // none of its predictions are kept.
                                if (!CollectionUtils.isEmpty(failedPredictObjs)) {
                                    List<BaseRequestBufferObject> updatedList = updateRetryCounts(failedPredictObjs);
                                    updateCountBuffObjList.addAll(updatedList);
                                }
                            } catch (IOException e) {
                                if (BaseContextUtils.isDebuggable())
                                    e.printStackTrace();
                                // On a transport or batch-level failure, every prediction in this
                                // group is kept for a retry, subject to the cap in
                                // updateRetryCounts.
                                List<BaseRequestBufferObject> updatedList = updateRetryCounts(bufferObjectList);
                                updateCountBuffObjList.addAll(updatedList);
                            }
                        }
                    }
                }
                // The container is rewritten to hold only the predictions needing another attempt;
                // when none do, the whole container is deleted.
                if (!CollectionUtils.isEmpty(updateCountBuffObjList)) {
                    syncContainer.setBaseRequestBufferObjectList(updateCountBuffObjList);
                    try {
                        syncContainer.save();
                    } catch (CoreStorageObjectSaveException e) {
                        if (BaseContextUtils.isDebuggable())
                            e.printStackTrace();
                    }
                } else {
                    try {
                        syncContainer.delete();
                    } catch (CoreStorageObjectDeleteException e) {
                        if (BaseContextUtils.isDebuggable())
                            e.printStackTrace();
                    }
                }
            }
        } else {
            // No prediction is syncable, so the container is deleted outright.
            try {
                syncContainer.delete();
            } catch (CoreStorageObjectDeleteException e) {
                if (BaseContextUtils.isDebuggable())
                    e.printStackTrace();
            }
        }
    }

    /**
     * Method to sync the unsynced request to the location server
     * @param context - the app context
     * @param handlingService - the handling service
     * @return always true
     */
    public boolean sendSyncRequests(Context context, Class<? extends IntentService> handlingService) {
        try {
            // Storage must be ready before configurations and containers are read.
            if (!DataHelper.isInitialized())
                DataHelper.initialize(context);

            ClientServiceLevel csl = null;
            try {
                csl = ClientConfiguration.getConfiguration(context).getClientServiceLevel();
            } catch (CoreStorageReadException e) {
                // When the service level cannot be read, syncing proceeds as if it were enabled.
                csl = ClientServiceLevel.ENABLED;
            }

            // In the disabled state only registration and device-configuration requests are sent;
            // every other container stays buffered untouched.
            if (ClientServiceLevel.DISABLED.equals(csl)) {
                performSyncOnClientDisabled(context, handlingService);
            } else {
                List<SyncContainer> requestContainer = DataHelper.getInstance().getAll(SyncContainer.class, 0, 1_000);
                if (!CollectionUtils.isEmpty(requestContainer)) {
                    List<SyncContainer> syncContainerList = new ArrayList<>();
                    SyncContainer predictContainer = null;
                    for (SyncContainer container : requestContainer) {
                        // Containers are told apart by the simple name of their request class,
                        // compared ignoring case. If several containers match the prediction name,
                        // the last one seen is used.
                        if (!container.getApiRequestClass().equalsIgnoreCase(BatchPredictLocationRequest.class.getSimpleName())) {
                            if (!CollectionUtils.isEmpty(container.getBaseRequestBufferObjectList())) {
                                syncContainerList.add(container);
                            }
                        }
                        else {
                            predictContainer = container;
                        }
                    }
                    // Non-prediction requests are sent before predictions.
                    if (!CollectionUtils.isEmpty(syncContainerList))
                        performNonPredictSync(context, syncContainerList, handlingService);

                    if (predictContainer != null) {
                        // Predictions are batched only when a non-empty udcm code is stored.
                        // Without one, the prediction container is left untouched for a later
                        // pass.
                        String udcm = UserConfiguration.getConfiguration(context).getUdcmCode();
                        if (!StringUtils.isEmpty(udcm))
                            syncPredictRequests(context, predictContainer, udcm, handlingService);
                    }
                }
            }

        } catch (CoreStorageInitializationException | CoreStorageReadException | CoreStorageUnknownClassException e) {
            // Storage failures end this pass quietly, and the method still returns true.
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        }
        return true;
    }

    /**
     *  Perform sync to the location server for the non prediction request
     * @param context - the app context
     * @param requestContainers - list all the non prediction requests to the location server
     * @param handlingService - the handling service
     */
    private void performNonPredictSync(Context context, List<SyncContainer> requestContainers, final Class<? extends IntentService> handlingService) {
        if (requestContainers == null || CollectionUtils.isEmpty(requestContainers))
            return;
        for (final SyncContainer container : requestContainers) {
            if (CollectionUtils.isEmpty(container.getBaseRequestBufferObjectList()))
                continue;
            List<BaseRequestBufferObject> updatedBufferObjects = new ArrayList<>();
            // Each request gets one attempt per pass. Requests that were sent, and requests that
            // fail isRequestSyncable, are not kept, so they leave storage when the container is
            // rewritten.
            for (final BaseRequestBufferObject bufferObject : container.getBaseRequestBufferObjectList()) {
                BaseRequestBufferObject updatedBufferObject = null;
                for (int i = 0; i < RETRY_COUNT; i++) {
                    if (isRequestSyncable(context, bufferObject)) {
                        try {
                            trySending(context, bufferObject, handlingService);
                        } catch (Exception e) {
                            if (BaseContextUtils.isDebuggable())
                                e.printStackTrace();
                            int retryCount = bufferObject.getRetryCount();
                            // Uses the same cap as updateRetryCounts: counts 0 and 1 are raised
                            // and kept, while a request at 2 is dropped.
                            if (retryCount < MAX_RETRY_COUNT - 1) {
                                bufferObject.setRetryCount(retryCount + 1);
                                updatedBufferObject = bufferObject;
                            }
                            else
                                updatedBufferObject = null;
                        }
                    }
                }
                if (updatedBufferObject != null)
                    updatedBufferObjects.add(updatedBufferObject);
            }
            // The container is saved with only the requests still to retry, or deleted when none
            // remain.
            if (!CollectionUtils.isEmpty(updatedBufferObjects)) {
                container.setBaseRequestBufferObjectList(updatedBufferObjects);
                try {
                    container.save();
                } catch (CoreStorageObjectSaveException e) {
                    if (BaseContextUtils.isDebuggable())
                        e.printStackTrace();
                }
            }
            else {
                try {
                    container.delete();
                } catch (CoreStorageObjectDeleteException e) {
                    if (BaseContextUtils.isDebuggable())
                        e.printStackTrace();
                }
            }

        }
    }

    /**
     * Syncing all the updateDeviceConfigurationRequest and RegisterServiceRequest when ClientServiceLevel is in disable state.
     * @param context - the app context
     * @param handlingService - the handling service
     */
    private void performSyncOnClientDisabled(Context context, Class<? extends IntentService> handlingService) {
        try {
            // Containers are looked up by the simple name of their request class.
            final SyncContainer registerServiceContainer = DataHelper.getInstance().get(SyncContainer.class, RegisterServiceRequest.class.getSimpleName());
            if (registerServiceContainer != null && !CollectionUtils.isEmpty(registerServiceContainer.getBaseRequestBufferObjectList())) {
                // Only the first buffered registration request is sent.
                BaseRequestBufferObject registerBufferObject = registerServiceContainer.getBaseRequestBufferObjectList().get(0);
                for (int i = 0; i < RETRY_COUNT; i++) {
                    // When the request is not syncable, nothing is sent and the container stays
                    // stored unchanged.
                    if (isRequestSyncable(context, registerBufferObject)) {
                        try {
                            trySending(context, registerBufferObject, handlingService);
                            try {
                                // A successful send removes the whole container, including any
                                // other buffered entries.
                                registerServiceContainer.delete();
                            } catch (CoreStorageObjectDeleteException e) {
                                if (BaseContextUtils.isDebuggable())
                                    e.printStackTrace();
                            }
                            break;
                        } catch (IOException e) {
                            if (BaseContextUtils.isDebuggable()) {
                                e.printStackTrace();
                            }
                            int retryCount = registerBufferObject.getRetryCount();
                            // Below the cap, the container is rewritten to hold just this request
                            // with its raised count, and any other entries are discarded.
                            if (retryCount < MAX_RETRY_COUNT - 1) {
                                registerBufferObject.setRetryCount(retryCount + 1);
                                List<BaseRequestBufferObject> buffers = new ArrayList<>();
                                buffers.add(registerBufferObject);
                                registerServiceContainer.setBaseRequestBufferObjectList(buffers);
                                try {
                                    registerServiceContainer.save();
                                } catch (CoreStorageObjectSaveException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                try {
                                    // At the cap, the container is deleted and the request is
                                    // given up.
                                    registerServiceContainer.delete();
                                } catch (CoreStorageObjectDeleteException e1) {
                                    if (BaseContextUtils.isDebuggable())
                                        e1.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
            // The device-configuration container follows the same steps, independently of how the
            // registration send turned out.
            SyncContainer updateDeviceConfigContainer = DataHelper.getInstance().get(SyncContainer.class, UpdateDeviceConfigurationRequest.class.getSimpleName());
            if (updateDeviceConfigContainer != null && !CollectionUtils.isEmpty(updateDeviceConfigContainer.getBaseRequestBufferObjectList())) {
                BaseRequestBufferObject updateDevBufferObject = updateDeviceConfigContainer.getBaseRequestBufferObjectList().get(0);
                for (int i = 0; i < RETRY_COUNT; i++) {
                    if (isRequestSyncable(context, updateDevBufferObject)) {
                        try {
                            trySending(context, updateDevBufferObject, handlingService);
                            try {
                                updateDeviceConfigContainer.delete();
                            } catch (CoreStorageObjectDeleteException e) {
                                if (BaseContextUtils.isDebuggable())
                                    e.printStackTrace();
                            }
                            break;
                        } catch (IOException e) {
                            if (BaseContextUtils.isDebuggable())
                                e.printStackTrace();
                            int retryCount = updateDevBufferObject.getRetryCount();
                            if (retryCount < MAX_RETRY_COUNT - 1) {
                                updateDevBufferObject.setRetryCount(retryCount + 1);
                                List<BaseRequestBufferObject> buffers = new ArrayList<>();
                                buffers.add(updateDevBufferObject);
                                updateDeviceConfigContainer.setBaseRequestBufferObjectList(buffers);
                                try {
                                    updateDeviceConfigContainer.save();
                                } catch (CoreStorageObjectSaveException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                try {
                                    updateDeviceConfigContainer.delete();
                                } catch (CoreStorageObjectDeleteException e1) {
                                    if (BaseContextUtils.isDebuggable())
                                        e1.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }


        } catch (CoreStorageReadException | SerializationException | CoreStorageUnknownClassException | CoreStorageInitializationException e) {
            // A storage or serialization failure skips the remaining steps of this method without
            // propagating.
            if (BaseContextUtils.isDebuggable())
                e.printStackTrace();
        }


    }
}
