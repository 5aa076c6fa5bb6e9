package com.zennoza.android.sdk.services.buffer;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.data.annotations.FocusDataObject;
import com.zennoza.android.sdk.data.annotations.Ignore;
import com.zennoza.android.sdk.data.annotations.PrimaryKey;
import com.zennoza.android.sdk.data.core.CoreStorageObject;

import io.protostuff.Tag;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A request that could not be sent, kept for a later sync together with what is needed to send it
 * again. The request keeps its concrete class through storage, so the sync can pick the API for
 * it.
 */
@FocusDataObject(database = "private")
public class BaseRequestBufferObject extends CoreStorageObject {

    /**
     * The constant is kept out of the stored fields. The tags identify fields in stored data, so
     * renumbering them would break reading requests already buffered.
     */
    @Ignore
    private final static long serialVersionUID = -4694633590131233529L;

    /**
     * Given by the caller, or a generated UUID so every stored object has a key.
     */
    @Tag(200)
    @PrimaryKey
    private String requestId;

    /**
     * The API key the request is sent to.
     */
    @Tag(201)
    private String apiKey;

    @Tag(202)
    private BaseRequest baseRequest;

    @Tag(203)
    private boolean postProcessOnFail;

    @Tag(204)
    private Map<String, String> headers;

    /**
     * Name of the expected response class; a Class itself cannot be stored.
     */
    @Tag(205)
    private String responseClassName;

    /**
     * When true, the request is still sent after it has been buffered for a long time.
     */
    @Tag(206)
    private boolean permanentlyPersisted;

    @Tag(207)
    private int retryCount;

    @Tag(208)
    private Date createdAt;

    /**
     * Unlike the other constructors, this one leaves the id, headers and creation time null until
     * they are set.
     */
    public BaseRequestBufferObject() {
    }

    /**
     * Buffers a request with no extra headers, not post-processed and not permanently persisted.
     */
    public BaseRequestBufferObject(String apiKey, BaseRequest baseRequest, Class<? extends BaseResponse> responseClass) {
        // Gets a fresh UUID as its id and an empty header map.
        this(apiKey, baseRequest, false, null, responseClass, false);
    }

    /**
     * The headers are copied; the creation time starts at the current device time.
     */
    public BaseRequestBufferObject(String apiKey, BaseRequest baseRequest, boolean postProcessOnFail,
                                   Map<String, String> headers, Class<? extends BaseResponse> responseClass,
                                   boolean permanentlyPersisted) {
        // A random id, so two buffered copies of the same request get different keys and do not
        // replace each other.
        this.requestId = UUID.randomUUID().toString();
        this.apiKey = apiKey;
        this.baseRequest = baseRequest;
        this.postProcessOnFail = postProcessOnFail;
        // Copied, so later changes to the caller's map do not reach the buffered request; a null
        // map becomes empty, so headers from this constructor are never null.
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        // Only the name is kept; a null class stays null.
        this.responseClassName = responseClass == null ? null : responseClass.getName();
        this.permanentlyPersisted = permanentlyPersisted;
        this.retryCount = 0;
        // Device time, unlike the server-corrected times the scheduler and Wi-Fi scan keep.
        this.createdAt = new Date();
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * The id is the storage key, so changing it makes the object stored under a new key.
     */
    public BaseRequestBufferObject setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public String getApiKey() {
        return apiKey;
    }

    public BaseRequestBufferObject setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public BaseRequest getBaseRequest() {
        return baseRequest;
    }

    public BaseRequestBufferObject setBaseRequest(BaseRequest baseRequest) {
        this.baseRequest = baseRequest;
        return this;
    }

    public boolean getPostProcessOnFail() {
        return postProcessOnFail;
    }

    public BaseRequestBufferObject setPostProcessOnFail(boolean postProcessOnFail) {
        this.postProcessOnFail = postProcessOnFail;
        return this;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The map is kept as given, without the copy the constructor makes, and may be null.
     */
    public BaseRequestBufferObject setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public String getResponseClassName() {
        return responseClassName;
    }

    public BaseRequestBufferObject setResponseClassName(String responseClassName) {
        this.responseClassName = responseClassName;
        return this;
    }

    public boolean getPermanentlyPersisted() {
        return permanentlyPersisted;
    }

    public BaseRequestBufferObject setPermanentlyPersisted(boolean permanentlyPersisted) {
        this.permanentlyPersisted = permanentlyPersisted;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public BaseRequestBufferObject setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public BaseRequestBufferObject setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    @Override
    public String toString() {
        return "BaseRequestBufferObject{" +
                "requestId='" + requestId + '\'' +
                ", apiKey='" + apiKey + '\'' +
                ", baseRequest=" + baseRequest +
                ", postProcessOnFail=" + postProcessOnFail +
                ", headers=" + headers +
                ", responseClassName='" + responseClassName + '\'' +
                ", permanentlyPersisted=" + permanentlyPersisted +
                ", retryCount=" + retryCount +
                ", createdAt=" + createdAt +
                '}';
    }
}
