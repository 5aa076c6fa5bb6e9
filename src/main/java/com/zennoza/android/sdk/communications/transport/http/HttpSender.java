package com.zennoza.android.sdk.communications.transport.http;

import android.content.Context;
import android.os.Bundle;

import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.base.ApiKeyConfigurations;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.utils.NetworkUtils;
import com.zennoza.android.sdk.common.internal.utils.PackageUtils;
import com.zennoza.android.sdk.communications.exceptions.ServerCommunicationException;
import com.zennoza.android.sdk.communications.exceptions.ServerStatusCodeException;
import com.zennoza.android.sdk.communications.exceptions.ServerUnreachableException;
import com.zennoza.android.sdk.communications.transport.http.service.IHttpTransportService;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request to the Focus server: builds the url for the app's environment, adds the
 * client key and user identifier headers and maps transport failures onto the communication
 * exceptions. It neither buffers nor retries; the caller does.
 */
public class HttpSender {

    /**
     * Header carrying the client key from the manifest meta-data "focusKey".
     */
    private static final String HEADER_CLIENT_KEY = "focusKey";

    /**
     * Header carrying the user identifier (udcm code); left out when there is none yet.
     */
    private static final String HEADER_USER_IDENTIFIER = "udcmCode";

    /**
     * The manifest meta-data key the client key is read from. It has the same text as the header
     * name, but the two are separate settings.
     */
    private static final String META_DATA_CLIENT_KEY = "focusKey";
    /**
     * The manifest meta-data naming the environment. Only "local" gives a url; any other value, or
     * none, fails every request.
     */
    private static final String META_DATA_ENVIRONMENT = "focus_env";

    /**
     * The only environment with a known server. No host exists for "prod" and "sandbox".
     */
    private static final String ENVIRONMENT_LOCAL = "local";
    /**
     * Every request url starts with this.
     */
    private static final String LOCAL_SERVER = "https://localhost:8443";

    /**
     * Guarded by the class lock that getInstance() takes.
     */
    private static HttpSender instance;

    private final Context applicationContext;

    private HttpSender(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * @param applicationContext the application context.
     * @return the sender bound to that application context.
     */
    public static synchronized HttpSender getInstance(Context applicationContext) {
        // Prefers the application context, so a short-lived context is not kept when an
        // application context exists.
        Context context = applicationContext.getApplicationContext() != null
                ? applicationContext.getApplicationContext()
                : applicationContext;
        // A new sender is made only when the application context changes.
        if (instance == null || instance.applicationContext != context) {
            // Replaces the shared instance on a context change; callers already holding the old
            // sender keep it.
            instance = new HttpSender(context);
        }
        return instance;
    }

    /**
     * Sends the request through the given transport and returns the server's response.
     *
     * @param userIdentifier the user identifier (udcm code), or null when there is none yet.
     * @param request the request body.
     * @param headersMap headers to send; it is copied, not changed.
     * @param responseClass the expected response type.
     * @param apiKey the api key of the request (see {@link ApiKeyConfigurations}).
     * @param transport the transport to send through.
     * @return the response, whose code starts with "0".
     * @throws ServerUnreachableException when there is no network or the server cannot be
     * reached (unknown host, refused, no route, timeout).
     * @throws ServerCommunicationException when no server is configured for the app's environment
     * or the exchange fails in any other way.
     * @throws ServerStatusCodeException when the server answers with a failure code.
     * @throws SerializationException when the request or response cannot be (de)serialized.
     */
    public <RequestType extends BaseRequest, ResponseType extends BaseResponse> ResponseType executeRequest(
            String userIdentifier, RequestType request, Map<String, String> headersMap,
            Class<? extends ResponseType> responseClass, String apiKey, IHttpTransportService transport)
            throws ServerUnreachableException, ServerCommunicationException, ServerStatusCodeException,
            SerializationException {

        // Checked before the meta-data is read, so an offline device reports unreachable even when
        // the environment is not configured.
        if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
            throw new ServerUnreachableException("No network connection available");
        }

        // May be null; both helpers below treat null as "no settings".
        Bundle metaData = PackageUtils.getApplicationMetaData(applicationContext);
        // Fails with ServerCommunicationException before anything is sent when the environment is
        // not "local" or the api key is empty.
        String serviceUrl = getServiceUrl(metaData, apiKey);
        Map<String, String> headers = getHeaders(metaData, headersMap, userIdentifier);

        try {
            return transport.executeRequest(serviceUrl, request, headers, responseClass);
        } catch (ConnectException | UnknownHostException | NoRouteToHostException | SocketTimeoutException e) {
            // These four extend IOException, so this clause must stay before the IOException one.
            // They mean the server was not reached, so the request is buffered.
            throw new ServerUnreachableException(e);
        } catch (IOException e) {
            // HTTP error statuses, TLS and protocol failures.
            throw new ServerCommunicationException(e);
        } catch (RuntimeException e) {
            // For example a response that could not be inflated or a serializer that could not
            // be created.
            throw new ServerCommunicationException(e);
        }
    }

    /**
     * @return server + "/" + BASE_URL + "/" + api key.
     * @throws ServerCommunicationException when the environment has no server or the api key is
     * missing.
     */
    private static String getServiceUrl(Bundle metaData, String apiKey) throws ServerCommunicationException {
        // A missing bundle or key gives null, which fails the check below with "focus_env 'null'".
        String environment = metaData == null ? null : metaData.getString(META_DATA_ENVIRONMENT);
        // The constant comes first so a null environment compares false instead of throwing.
        if (!ENVIRONMENT_LOCAL.equals(environment)) {
            throw new ServerCommunicationException("No server configured for focus_env '" + environment + "'");
        }
        if (apiKey == null || apiKey.isEmpty()) {
            throw new ServerCommunicationException("No api key for the request");
        }
        return LOCAL_SERVER + "/" + ApiKeyConfigurations.BASE_URL + "/" + apiKey;
    }

    /**
     * @return a copy of the given headers plus the client key and, when known, the user
     * identifier. The given map is left as it is, because callers persist it on failure.
     */
    private static Map<String, String> getHeaders(Bundle metaData, Map<String, String> headersMap,
                                                  String userIdentifier) {
        // A null map gives only the headers added below.
        Map<String, String> headers = headersMap == null
                ? new HashMap<String, String>()
                : new HashMap<String, String>(headersMap);

        // Uses get, not getString, so a numeric manifest value is still sent; String.valueOf turns
        // it into text.
        Object clientKey = metaData == null ? null : metaData.get(META_DATA_CLIENT_KEY);
        if (clientKey != null) {
            // Put after the copy, so it overrides any client key header the caller passed.
            headers.put(HEADER_CLIENT_KEY, String.valueOf(clientKey));
        }
        if (userIdentifier != null) {
            // Likewise overrides a caller's udcmCode header. With a null identifier the caller's
            // value, if any, is kept.
            headers.put(HEADER_USER_IDENTIFIER, userIdentifier);
        }
        return headers;
    }
}
