package com.zennoza.android.sdk.communications.transport.http.service.impl;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * HTTPS transport: opens a POST connection carrying a binary body. The TLS setup is the
 * platform's default (its trust store and host name check).
 */
public class HttpsTransportService extends HttpTransportService {

    public HttpsTransportService() {
        super();
    }

    /**
     * Opens, but does not connect, an HTTPS connection to the service url. The caller then sets
     * the timeouts and headers and writes the body.
     *
     * @param serviceUrl an https url.
     * @throws IOException if the url is malformed or the connection cannot be opened.
     * @throws ClassCastException if the url is not an https url.
     */
    @Override
    protected HttpsURLConnection openConnection(String serviceUrl) throws IOException {
        // The cast fails with ClassCastException for a non-https url. openConnection only creates
        // the object; nothing is connected yet.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(serviceUrl).openConnection();
        connection.setRequestMethod("POST");
        // Required for the request body: getOutputStream throws without it.
        connection.setDoOutput(true);
        // True is already the default for input; it is set so reading the response does not depend
        // on that.
        connection.setDoInput(true);
        // Keeps any cache from answering or storing these POSTs, so each request reaches the
        // server.
        connection.setUseCaches(false);
        // The body is a serialized request object (Protostuff, or Gson on old runtimes).
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        return connection;
    }
}
