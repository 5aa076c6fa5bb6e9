package com.zennoza.android.sdk.communications.transport.http.service;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.common.internal.serialize.CoreSerializationType;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.communications.exceptions.ServerStatusCodeException;

import java.io.IOException;
import java.util.Map;

/**
 * Interface that defines our HTTP transport layer service.
 */
public interface IHttpTransportService {

    /**
     * Method that serializes an object in order to get the
     * equivalent byte array. The serialization type
     * is indicated by the serialization type parameter.
     * @param objectToSerialize object to be serialized.
     * @param coreSerializationType serialization type.
     * @return a byte array representing the serialized form of the
     * input parameter.
     * @throws SerializationException if serializing fails.
     */
    byte[] serialize(Object objectToSerialize,
                              CoreSerializationType coreSerializationType)
            throws SerializationException;

    /**
     * Method invoked upon an HTTP request. The response type is
     * indicated by the type parameter.
     * @param serviceUrl url to target service.
     * @param baseRequest object representing the actual request, which will be serialized.
     * @param headerMap a Map of headers to be attached to the HTTP request.
     * @param tClass the expected type of the response object.
     * @param <ResponseType> the expected type of the response object.
     * @param <RequestType> the type of the request object.
     * @return the HTTP response.
     * @throws IOException if IO operation fails.
     * @throws SerializationException if serializing fails.
     * @throws ServerStatusCodeException if the response code is empty or does not start with "0".
     */
    <ResponseType extends BaseResponse, RequestType extends BaseRequest> ResponseType executeRequest(
            String serviceUrl, RequestType baseRequest, Map<String, String> headerMap, Class<ResponseType> tClass
    ) throws IOException, SerializationException, ServerStatusCodeException;
}
