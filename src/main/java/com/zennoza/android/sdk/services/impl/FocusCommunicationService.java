/*
 * Sends SDK requests to the server through HttpSender and, when the server cannot be reached, can
 * buffer the failed request in local storage so it can be synced later. The many executeRequest
 * overloads only fill in defaults and reorder flags; they all end in the nine-argument version.
 * That version gets the transport service and user identifier, stamps a missing track time, and
 * delegates the call. Unreachable or communication failures may pass through
 * onPreSaveRequestOnFail, which wraps the request in a BaseRequestBufferObject and saves it in a
 * SyncContainer named by a request class name.
 */
package com.zennoza.android.sdk.services.impl;

import android.content.Context;
import android.util.Log;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationRequest;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.PredictLocationRequestSRO;
import com.zennoza.android.sdk.base.api.predictLocation.v1.PredictLocationRequest;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceRequest;
import com.zennoza.android.sdk.base.model.ScanMode;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.CollectionUtils;
import com.zennoza.android.sdk.communications.exceptions.ServerCommunicationException;
import com.zennoza.android.sdk.communications.exceptions.ServerStatusCodeException;
import com.zennoza.android.sdk.communications.exceptions.ServerUnreachableException;
import com.zennoza.android.sdk.communications.transport.http.HttpSender;
import com.zennoza.android.sdk.communications.transport.http.service.IHttpTransportService;
import com.zennoza.android.sdk.data.DataHelper;
import com.zennoza.android.sdk.data.exceptions.CoreStorageInitializationException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageObjectSaveException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageReadException;
import com.zennoza.android.sdk.data.exceptions.CoreStorageUnknownClassException;
import com.zennoza.android.sdk.data.utils.ServerDate;
import com.zennoza.android.sdk.services.buffer.BaseRequestBufferObject;
import com.zennoza.android.sdk.services.buffer.SyncContainer;
import com.zennoza.android.sdk.services.communications.transport.TransportServiceManager;
import com.zennoza.android.sdk.services.configurations.UserConfiguration;
import com.zennoza.android.sdk.services.utils.BatchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared instance, reached through getInstance; the private constructor keeps other classes
 * from creating more.
 */
public class FocusCommunicationService {

    // Constructors
    private FocusCommunicationService() {

    }

    /**
     * The instance is created when SingletonHolder is first initialized, which the JVM does once
     * even under concurrent calls, so no locking is needed here.
     */
    public static FocusCommunicationService getInstance() {
        return SingletonHolder.singletonInstance;
    }

    // API: Server Communication
    public <RequestType extends BaseRequest, ResponseType extends BaseResponse>
    ResponseType executeRequest(Context applicationContext, RequestType request,
                                        Class<? extends ResponseType> expectedResponseClassType,
                                        String requestUrl)
            throws ServerUnreachableException, ServerCommunicationException, ServerStatusCodeException {
        // Shortest form: it saves on failure, sends no extra headers, and through the next
        // overloads ends with post-processing, permanent persistence and multiple buffered
        // requests all false.
        return executeRequest(applicationContext, requestUrl, request, expectedResponseClassType, true);
    }

    public <RequestType extends BaseRequest, ResponseType extends BaseResponse>
    ResponseType executeRequest(Context applicationContext, RequestType request,
                                Class<? extends ResponseType> expectedResponseClassType,
                                boolean shouldPostProcessOnFail, boolean shouldBePermanentlyPersisted, boolean shouldAllowMultipleRequests, String requestUrl)
            throws ServerUnreachableException, ServerCommunicationException, ServerStatusCodeException  {
        // Always saves on failure. The callee's flag order is save, permanent, post-process,
        // multiple, so the arguments are reordered rather than passed in the caller's order.
        return executeRequest(applicationContext, requestUrl, request, new HashMap<>(), expectedResponseClassType, true, shouldBePermanentlyPersisted,  shouldPostProcessOnFail, shouldAllowMultipleRequests);
    }

    public <RequestType extends BaseRequest, ResponseType extends BaseResponse>
    ResponseType executeRequest(Context applicationContext, RequestType request,
                                Class<? extends ResponseType> expectedResponseClassType,
                                boolean shouldSaveOnFail, boolean shouldPostProcessOnFail, boolean shouldBePermanentlyPersisted, boolean shouldAllowMultipleRequests, String requestUrl)
            throws ServerUnreachableException, ServerCommunicationException, ServerStatusCodeException  {
        // Same as above, but the caller decides whether a failed request is saved at all.
        return executeRequest(applicationContext, requestUrl, request, new HashMap<>(), expectedResponseClassType, shouldSaveOnFail, shouldBePermanentlyPersisted, shouldPostProcessOnFail, shouldAllowMultipleRequests);
    }

    public <RequestType extends BaseRequest, ResponseType extends BaseResponse>
    ResponseType executeRequest(Context applicationContext, String requestUrl,
                                RequestType request, Class<? extends ResponseType> responseClassType, boolean shouldSaveOnFail)
            throws ServerUnreachableException, ServerCommunicationException, ServerStatusCodeException {
        // An empty mutable header map stands in for "no extra headers".
        return executeRequest(applicationContext, requestUrl, request, new HashMap<String, String>(), responseClassType, shouldSaveOnFail);
    }

    public <RequestType extends BaseRequest, ResponseType extends BaseResponse>
    ResponseType executeRequest(Context applicationContext, String requestUrl,
                                RequestType request, Map<String, String> expectedHeadersMap,
                                Class<? extends ResponseType> responseClassType, boolean shouldSaveOnFail)
            throws ServerUnreachableException, ServerCommunicationException, ServerStatusCodeException {
        // Post-processing and permanent persistence default to false here.
        return executeRequest(applicationContext, requestUrl, request, expectedHeadersMap, responseClassType, shouldSaveOnFail, false, false);
    }

    public <RequestType extends BaseRequest, ResponseType extends BaseResponse>
    ResponseType executeRequest(Context applicationContext, String requestUrl,
                                RequestType request, Map<String, String> expectedHeadersMap,
                                Class<? extends ResponseType> responseClassType, boolean shouldPostProcessOnFail, boolean shouldSaveOnFail)
            throws ServerUnreachableException, ServerCommunicationException, ServerStatusCodeException {
        // This signature takes post-process before save, yet forwards save first, matching the
        // eight-argument overload's order.
        return executeRequest(applicationContext, requestUrl, request, expectedHeadersMap, responseClassType, shouldSaveOnFail, shouldPostProcessOnFail, false);
    }

    public <RequestType extends BaseRequest, ResponseType extends BaseResponse>
    ResponseType executeRequest(Context applicationContext, String requestUrl,
                                RequestType request, Map<String, String> expectedHeadersMap,
                                Class<? extends ResponseType> expectedResponseClassType, boolean shouldSaveOnFail,
                                boolean shouldPostProcessOnFail, boolean shouldPersistsPermanently)
            throws ServerUnreachableException, ServerCommunicationException, ServerStatusCodeException {
        // Swaps persistence ahead of post-processing to fit the final overload's order, and always
        // forbids multiple buffered requests.
        return this.executeRequest(applicationContext, requestUrl, request, expectedHeadersMap, expectedResponseClassType, shouldSaveOnFail, shouldPersistsPermanently, shouldPostProcessOnFail, false);
    }

    public <RequestType extends BaseRequest, ResponseType extends BaseResponse>
    ResponseType executeRequest(Context applicationContext, String requestUrl,
                                RequestType request, Map<String, String> expectedHeadersMap,
                                Class<? extends ResponseType> responseClassType, boolean shouldSaveOnFail, boolean shouldBePermanentlyPersisted, boolean shouldPostProcessOnFail, boolean shouldAllowMultipleRequests)
            throws ServerUnreachableException, ServerCommunicationException,
            ServerStatusCodeException {
        // Obtained outside the try, so anything thrown here skips the save-on-fail handling below.
        IHttpTransportService httpTransportService = TransportServiceManager.getService(applicationContext);

        try {
            String userIdentifier = null;
            // A failed storage read only leaves the identifier null; the request is still sent
            // without it.
            try {
                userIdentifier = UserConfiguration.getConfiguration(applicationContext).getUdcmCode();
            } catch(CoreStorageReadException e) {
                if(BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
            // The missing-identifier warning appears only in debuggable builds, and never for
            // RegisterServiceRequest.
            if(null == userIdentifier && BaseContextUtils.isDebuggable()) {
                if(!(request instanceof RegisterServiceRequest)) {
                    Log.w(FocusCommunicationService.class.getSimpleName(),
                            "App Identifier null");
                }
            }

            // A track time of 0 counts as unset and gets the server-adjusted current time; a
            // request that already carries a time keeps it.
            if(request.getTrackTime() == 0) {
                request.setTrackTime(ServerDate.getInstance(applicationContext).getTime());
            }

            // HttpSender sends the request through the chosen transport and returns the response
            // typed as responseClassType.
            return HttpSender.getInstance(applicationContext)
                    .executeRequest(userIdentifier, request, expectedHeadersMap, responseClassType, requestUrl, httpTransportService);
        } catch(ServerUnreachableException | ServerCommunicationException serverException) {
            if(BaseContextUtils.isDebuggable()) {
                serverException.printStackTrace();
            }


            // Only unreachable and communication failures can be buffered;
            // ServerStatusCodeException is not caught here, so it propagates without saving.
            if (shouldSaveOnFail) {
                // Pre-save request for sync.
                try {
                    // Any exception from buffering is swallowed, so the caller always receives the
                    // original server exception.
                    onPreSaveRequestOnFail(applicationContext, requestUrl, request, shouldPostProcessOnFail, expectedHeadersMap, shouldBePermanentlyPersisted, shouldAllowMultipleRequests, responseClassType);
                } catch (Exception exception) {
                }
            }

            // Rethrows the same exception object, keeping its original stack trace.
            throw serverException;
        } catch(SerializationException serializationException) {
            // The new message uses the cause's message when there is one, otherwise the
            // serialization exception's own message, appended with no separator. Only that text is
            // kept; the serialization exception is not chained as a cause.
            throw new ServerCommunicationException(new Exception("Bad response received from server " +
                    "or malformed response object" + (null == serializationException.getCause() ?
                            serializationException.getMessage() : serializationException.getCause().getMessage())));
        }

    }

    /**
     * Builds a buffer object holding the URL, request, headers, response type and flags, then
     * stores it in one of three ways. Without multiple requests, a fresh one-element container is
     * saved. For a batch location request, only its first entry is converted and appended. For any
     * other request, it is appended to the stored container for its class. Storage failures are
     * logged in debug builds only.
     */
    private void onPreSaveRequestOnFail(Context context, String apiUrl, BaseRequest baseRequest,
                                        boolean shouldPostProcessOnFail, Map<String, String> expectedHeadersMap,
                                        boolean shouldPersistsPermanently, boolean shouldAllowMultipleSyncReqs,
                                        Class<? extends BaseResponse> expectedResponseType) {

        SyncContainer requestsContainer = null;

        BaseRequestBufferObject requestBufferObject = new BaseRequestBufferObject(apiUrl,
                baseRequest, shouldPostProcessOnFail, expectedHeadersMap, expectedResponseType,
                shouldPersistsPermanently);

        // The creation timestamp comes from the same server-adjusted clock used for track times.
        requestBufferObject.setCreatedAt(ServerDate.getInstance(context).getDate() );

        // Simple class name, so two request classes with the same simple name in different
        // packages would share a container.
        String requestClass = baseRequest.getClass().getSimpleName();

        // Nothing already stored is read here; the saved container holds only this one request.
        if(!shouldAllowMultipleSyncReqs) {
            List<BaseRequestBufferObject> requests = new ArrayList<>();
            requests.add(requestBufferObject);

            requestsContainer = new SyncContainer();
            requestsContainer.setApiRequestClass(requestClass).setBaseRequestBufferObjectList(requests);

            try {
                // A save failure is logged in debug builds only; the method still returns
                // normally.
                requestsContainer.save();
            } catch (CoreStorageObjectSaveException e) {
                if(BaseContextUtils.isDebuggable()) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // Save multiple pending requests for syncing.
            if(baseRequest instanceof BatchPredictLocationRequest) {
                // Only this branch handles batches: the buffered entry becomes a single
                // PredictLocationRequest built from the batch's first element.
                BatchPredictLocationRequest batchPredictLocationRequest = (BatchPredictLocationRequest) baseRequest;

                // get(0) on an empty batch throws IndexOutOfBoundsException, which the caller's
                // catch absorbs, so nothing is saved. Entries after the first are not buffered.
                List<PredictLocationRequestSRO> predictRequests = new ArrayList<>(batchPredictLocationRequest.getPredictRequests());
                PredictLocationRequestSRO requestSRO = predictRequests.get(0);

                PredictLocationRequest predictLocationRequest =
                        BatchUtils.convertFromRequestSRO(requestSRO);

                // If conversion yields null, nothing is saved for this failure.
                if(null != predictLocationRequest) {
                    // The request id goes on both the rebuilt request and the buffer object, so
                    // each buffered entry carries the id of the first batch element.
                    predictLocationRequest.setRequestId(requestSRO.getRequestId());
                    requestBufferObject.setRequestId(requestSRO.getRequestId());
                    // Marks the rebuilt request as a sync-mode scan, and the buffer object now
                    // holds it instead of the original batch.
                    predictLocationRequest.setScanMode(ScanMode.SYNC);
                    requestBufferObject.setBaseRequest(predictLocationRequest);

                    try {
                        // Although the stored request is now a PredictLocationRequest, the
                        // container is looked up and saved under the batch class name.
                        requestsContainer =
                                DataHelper.getInstance().get(SyncContainer.class, BatchPredictLocationRequest.class.getSimpleName());

                        // New entries are appended only to a container that already has entries. A
                        // missing container, or one with a null or empty list, is replaced by a
                        // new one holding just this request.
                        if (null != requestsContainer &&
                                !CollectionUtils.isEmpty(requestsContainer.getBaseRequestBufferObjectList()) ) {
                            requestsContainer.getBaseRequestBufferObjectList().add(requestBufferObject);
                        } else {
                            requestsContainer = new SyncContainer();
                            List<BaseRequestBufferObject> bufferList = new ArrayList<>();
                            bufferList.add(requestBufferObject);
                            requestsContainer.setApiRequestClass(BatchPredictLocationRequest.class.getSimpleName()).setBaseRequestBufferObjectList(bufferList);
                        }

                        try {
                            requestsContainer.save();
                        } catch (CoreStorageObjectSaveException e) {
                            if (BaseContextUtils.isDebuggable()) {
                                e.printStackTrace();
                            }
                        }

                    } catch (CoreStorageInitializationException | CoreStorageReadException |
                            CoreStorageUnknownClassException | SerializationException exception) {
                        // Storage init, read, unknown-class or serialization failures drop this
                        // buffered request silently outside debug builds.
                        if (BaseContextUtils.isDebuggable()) {
                            exception.printStackTrace();
                        }
                    }
                }
            }
            else {
                try {
                    // The lookup key is the request's simple class name, the same name the new
                    // container is labelled with below.
                    requestsContainer =
                            DataHelper.getInstance().get(SyncContainer.class, requestClass);

                    if (null != requestsContainer &&
                            !CollectionUtils.isEmpty(requestsContainer.getBaseRequestBufferObjectList())) {
                        // Appends to the stored list in place. With two pending requests, for
                        // example, the saved container holds three after this call.
                        List<BaseRequestBufferObject> syncRequests = requestsContainer.getBaseRequestBufferObjectList();
                        syncRequests.add(requestBufferObject);
                        // This sets the same list object back; the append above has already
                        // changed the container's list.
                        requestsContainer.setBaseRequestBufferObjectList(syncRequests);
                    } else {
                        List<BaseRequestBufferObject> requestBufferObjects = new ArrayList<>();
                        requestBufferObjects.add(requestBufferObject);

                        requestsContainer = new SyncContainer();
                        requestsContainer.setApiRequestClass(requestClass).setBaseRequestBufferObjectList(requestBufferObjects);
                    }

                    try {
                        // A failed save leaves storage as it was, so this request is lost without
                        // a trace outside debug builds.
                        requestsContainer.save();
                    } catch (CoreStorageObjectSaveException e) {
                        if (BaseContextUtils.isDebuggable()) {
                            e.printStackTrace();
                        }
                    }

                } catch (CoreStorageInitializationException | CoreStorageReadException | CoreStorageUnknownClassException | SerializationException exception) {
                    if (BaseContextUtils.isDebuggable()) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * <p>
     * This lazy loaded static inner class private static class holds a reference to a
     * singleton object. This private static class have access to the private constructor
     * of the outer class.
     * </p>
     */
    private static class SingletonHolder {
        /**
         * Built during SingletonHolder's class initialization, which runs only once getInstance
         * first touches the holder.
         */
        private static final FocusCommunicationService singletonInstance =
                new FocusCommunicationService();
    }
}
