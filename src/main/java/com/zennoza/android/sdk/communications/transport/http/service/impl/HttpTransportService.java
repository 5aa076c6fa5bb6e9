package com.zennoza.android.sdk.communications.transport.http.service.impl;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.common.internal.serialize.CoreSerializationType;
import com.zennoza.android.sdk.common.internal.serialize.ICoreDataSerializer;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.MalformedSerializerException;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.utils.BaseContextUtils;
import com.zennoza.android.sdk.common.internal.utils.StringUtils;
import com.zennoza.android.sdk.communications.exceptions.ServerStatusCodeException;
import com.zennoza.android.sdk.communications.transport.http.service.IHttpTransportService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implementation for IHttpTransportService interface.
 */
public abstract class HttpTransportService implements IHttpTransportService {

    protected HttpTransportService() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] serialize(Object objectToSerialize,
                              CoreSerializationType coreSerializationType) throws SerializationException {
        // The serialization type supplies the serializer class, and each call creates a fresh
        // serializer through its public no-argument constructor.
        Class<? extends ICoreDataSerializer> serializerClass = coreSerializationType.getSerializer();
        try {
            ICoreDataSerializer serializer = serializerClass.newInstance();
            return serializer.serialize(objectToSerialize);
        } catch (InstantiationException | IllegalAccessException e) {
            // Reflection failures are rethrown as a serialization failure that names the
            // serializer class, so callers handle a single exception type.
            throw new MalformedSerializerException(e, serializerClass.getName());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public <ResponseType extends BaseResponse, RequestType extends BaseRequest> ResponseType executeRequest(
            String serviceUrl, RequestType baseRequest, Map<String, String> headerMap, Class<ResponseType> tClass
    ) throws IOException, SerializationException, ServerStatusCodeException {

        // The concrete subclass decides how the connection is opened, so any HTTPS-specific setup
        // belongs in openConnection.
        HttpURLConnection connection = openConnection(serviceUrl);

        // Timeouts are in milliseconds: up to 10 seconds to connect and 20 seconds between reads.
        // They must be set before the request body is written.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);

        // Headers
        attachHeaders(connection, headerMap);

        // Send the request body.
        sendRequest(connection, baseRequest);

        // Response
        // Get the input stream.
        InputStream inputStream = connection.getInputStream();
        // Read the response body.
        byte[] responseBytes = readResponseObjectFromStream(inputStream);
        // Convert input stream into the expected response type and return it.
        ResponseType baseResponse = (ResponseType) inflateResponseObject(responseBytes, tClass);

        // get the response code.
        // An empty code or one not starting with "0" is treated as a failure.
        String responseCode = baseResponse.getCode();
        // A code of "0" or one starting with "0", such as "01", counts as success. A null or empty
        // code, or any other first character, throws, carrying the server's message.
        if(StringUtils.isEmpty(responseCode) || !responseCode.startsWith("0")) {
            throw new ServerStatusCodeException(responseCode, baseResponse.getMessage());
        }

        // The response is returned only after the code check passes.
        return baseResponse;
    }

    /**
     * @param responseBytes the HTTP response.
     * @param tClass the response class, i.e. the expected class to be inflated from the
     *               byte array.
     * @return the inflated response object, or null if the serializer could not be instantiated.
     */
    private BaseResponse inflateResponseObject(byte[] responseBytes, Class<? extends BaseResponse> tClass) throws SerializationException {

        BaseResponse baseResponse = null;

        // The response must be decoded with the same serializer that sendRequest picks for the
        // body: Gson when the JRE version is below 7, Protostuff otherwise.
        try {
            // check the JRE version.
            CoreSerializationType baseSerializationType = BaseContextUtils.getJreVersion() < 7
                    ? CoreSerializationType.GsonSerialize
                    : CoreSerializationType.ProtostuffSerialize;

            Class<? extends ICoreDataSerializer> serializerClass = baseSerializationType.getSerializer();

            // create a serializer instance.
            final ICoreDataSerializer serializer = serializerClass.newInstance();
            // tClass tells the serializer which concrete response type to build from the raw
            // bytes.
            baseResponse = serializer.inflate(tClass, responseBytes);
        } catch (InstantiationException | IllegalAccessException ignored) {
        }

        // If the serializer cannot be instantiated, the exception is swallowed and null is
        // returned.
        return baseResponse;
    }

    /**
     * @param in the input stream.
     * @return the response byte array.
     * @throws IOException if IO operation fails.
     */
    private byte[] readResponseObjectFromStream(InputStream in) throws IOException {
        int len;
        // create a buffer byte array.
        byte[] buffer = new byte[512];

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The stream is read in 512-byte chunks until read returns -1. A 1300-byte body takes
        // three reads (512, 512, 276), and an empty body yields a zero-length array.
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            byteArrayOutputStream.write(buffer, 0, len);
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Open up an HTTP connection.
     * @return an HTTP connection object.
     * @throws IOException if IO operation fails.
     */
    protected abstract HttpsURLConnection openConnection(String serviceUrl) throws IOException;

    /**
     * Send the request.
     * @param baseRequest object to be set as POST body.
     * @throws IOException if IO operation fails.
     * @throws SerializationException if serializing fails.
     */
    private void sendRequest(HttpURLConnection connection, BaseRequest baseRequest) throws IOException, SerializationException {
        // Getting the output stream is what turns the connection into a request with a body, so
        // headers must already be attached by this point.
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());

        // serialize the request to be sent as post body.
        byte[] body = serialize(baseRequest, BaseContextUtils.getJreVersion() < 7
                ? CoreSerializationType.GsonSerialize
                : CoreSerializationType.ProtostuffSerialize);
        // send the serialized request object.
        wr.write(body);

        // Flushing before closing makes sure the whole body is handed to the connection before the
        // response is read.
        wr.flush();
        wr.close();
    }

    /**
     * Attach HTTP headers to the current connection.
     * @param headerMap header map to be attached.
     */
    private void attachHeaders(HttpURLConnection httpUrlConnection, Map<String, String> headerMap) {
        // Headers
        for (String property : headerMap.keySet()) {
            // Each header is set with setRequestProperty, which replaces any earlier value for the
            // same name. A null headerMap fails on the keySet call.
            httpUrlConnection.setRequestProperty(property, headerMap.get(property));
        }
    }
}
