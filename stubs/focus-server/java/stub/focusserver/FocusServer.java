// A small stand-in for the Focus server, which cannot be had here: HTTPS on localhost, Protostuff bodies.
package stub.focusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zennoza.android.sdk.androidbase.common.BaseRequest;
import com.zennoza.android.sdk.androidbase.common.BaseResponse;
import com.zennoza.android.sdk.base.ApiKeyConfigurations;
import com.zennoza.android.sdk.base.api.associateLocationParams.v0.AssociateLocationParamsResponse;
import com.zennoza.android.sdk.base.api.batchPredictLocation.v0.BatchPredictLocationResponse;
import com.zennoza.android.sdk.base.api.fetchUserInfo.v0.FetchUserResponse;
import com.zennoza.android.sdk.base.api.getLocationDataByClient.v0.GetLocationByClientResponse;
import com.zennoza.android.sdk.base.api.healthCheck.v0.HealthCheckResponse;
import com.zennoza.android.sdk.base.api.predictLocation.v0.PredictLocationResponse;
import com.zennoza.android.sdk.base.api.registerService.v0.RegisterServiceResponse;
import com.zennoza.android.sdk.base.api.registerUser.v0.RegisterUserResponse;
import com.zennoza.android.sdk.base.api.servedLocationDetailsByCache.v0.ServedLocationDetailsByCacheResponse;
import com.zennoza.android.sdk.base.api.unregisterUser.v0.UnregisterUserResponse;
import com.zennoza.android.sdk.base.api.updateDeviceConfiguration.v0.UpdateDeviceConfigurationResponse;
import com.zennoza.android.sdk.base.api.updateUserInfo.v0.UpdateUserInfoResponse;
import com.zennoza.android.sdk.base.api.updateUserServiceLevel.v0.UpdateUserServiceLevelResponse;
import com.zennoza.android.sdk.common.internal.serialize.exceptions.SerializationException;
import com.zennoza.android.sdk.common.internal.serialize.plugins.ProtostuffSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stub Focus server: POST https://localhost:&lt;port&gt;/sdk/api/&lt;api key&gt; with the request
 * serialized by Protostuff, headers "focusKey" (client key, required) and "udcmCode" (the device
 * code handed out by registerService_v0). It answers HTTP 200 with the response serialized the
 * same way; a code starting with "0" is a success. State is kept in memory.
 * Start it alone with {@link #main(String[])}.
 */
public final class FocusServer {

    static final int DEFAULT_PORT = 8443;
    static final String KEYSTORE_FILE = "focus-server.p12";
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private static final String PATH = "/" + ApiKeyConfigurations.BASE_URL + "/";

    /** Request class by api key: ApiKeyConfigurations inverted. */
    private static final Map<String, Class<? extends BaseRequest>> REQUEST_CLASSES = new HashMap<>();
    /** The response class the SDK inflates for each api key it calls. */
    private static final Map<String, Class<? extends BaseResponse>> RESPONSE_CLASSES = new HashMap<>();

    static {
        for (Map.Entry<Class<? extends BaseRequest>, String> entry : ApiKeyConfigurations.requestClassToApiKeyMap.entrySet()) {
            REQUEST_CLASSES.put(entry.getValue(), entry.getKey());
        }
        RESPONSE_CLASSES.put("registerService_v0", RegisterServiceResponse.class);
        RESPONSE_CLASSES.put("registerUser_v0", RegisterUserResponse.class);
        RESPONSE_CLASSES.put("unregisterUser_v0", UnregisterUserResponse.class);
        RESPONSE_CLASSES.put("updateUserInfo_v0", UpdateUserInfoResponse.class);
        RESPONSE_CLASSES.put("updateUserServiceLevel_v0", UpdateUserServiceLevelResponse.class);
        RESPONSE_CLASSES.put("fetchUser_v0", FetchUserResponse.class);
        RESPONSE_CLASSES.put("updateDeviceConfiguration_v0", UpdateDeviceConfigurationResponse.class);
        RESPONSE_CLASSES.put("predictLocation_v0", PredictLocationResponse.class);
        RESPONSE_CLASSES.put("predictLocation_v2", BatchPredictLocationResponse.class);
        RESPONSE_CLASSES.put("getLocationByClient_v0", GetLocationByClientResponse.class);
        RESPONSE_CLASSES.put("associateLocationParams_v0", AssociateLocationParamsResponse.class);
        RESPONSE_CLASSES.put("servedLocationDetailsByCache_v0", ServedLocationDetailsByCacheResponse.class);
        RESPONSE_CLASSES.put("healthCheck", HealthCheckResponse.class);
    }

    private final HttpsServer server;
    private final ExecutorService executor;
    private final FocusEndpoints endpoints;
    private final ProtostuffSerializer serializer = new ProtostuffSerializer();

    private FocusServer(HttpsServer server, ExecutorService executor, FocusEndpoints endpoints) {
        this.server = server;
        this.executor = executor;
        this.endpoints = endpoints;
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port the port; the SDK's "local" environment uses 8443.
     * @param dir the folder holding focus-server.p12 and places.csv.
     * @return the running server.
     * @throws IllegalStateException if the keystore or places cannot be read or the port is taken.
     */
    public static FocusServer start(int port, File dir) {
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir, KEYSTORE_FILE))) {
                keyStore.load(in, KEYSTORE_PASSWORD);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, KEYSTORE_PASSWORD);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);

            HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            // One daemon thread: requests are handled in the order they come.
            ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "focus-server");
                thread.setDaemon(true);
                return thread;
            });
            httpsServer.setExecutor(executor);
            FocusServer focusServer = new FocusServer(httpsServer, executor, new FocusEndpoints(new Places(dir)));
            httpsServer.createContext(PATH, focusServer::handle);
            httpsServer.start();
            return focusServer;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot start the Focus stub server on port " + port + " from " + dir, e);
        }
    }

    /**
     * Stops the server at once and frees the port.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * @param apiKey an api key such as "registerService_v0".
     * @return the requests received under it (inflated), oldest first.
     */
    public List<Object> received(String apiKey) {
        return endpoints.received(apiKey);
    }

    /**
     * @param needed whether predictions ask the SDK to scan BLE beacons next time (false until set).
     */
    public void setNextBleScanNeeded(boolean needed) {
        endpoints.setNextBleScanNeeded(needed);
    }

    /**
     * @param millis how far the server time it reports is ahead of this machine's clock.
     */
    public void setClockOffset(long millis) {
        endpoints.setClockOffset(millis);
    }

    /**
     * Forgets every device, user and received request, the BLE setting and the clock offset.
     */
    public void reset() {
        endpoints.reset();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String apiKey = exchange.getRequestURI().getPath().substring(PATH.length());
            Class<? extends BaseRequest> requestClass = REQUEST_CLASSES.get(apiKey);
            Class<? extends BaseResponse> responseClass = RESPONSE_CLASSES.get(apiKey);
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            if (requestClass == null || responseClass == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] responseBody;
            try {
                BaseRequest request = serializer.inflate(requestClass, readAll(exchange.getRequestBody()));
                BaseResponse response = endpoints.answer(apiKey, request,
                        exchange.getRequestHeaders().getFirst("focusKey"),
                        exchange.getRequestHeaders().getFirst("udcmCode"), responseClass);
                responseBody = serializer.serialize(response);
            } catch (SerializationException e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, responseBody.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(responseBody);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    /**
     * Runs the server alone on port 8443 until the process is killed.
     *
     * @param args optional: the folder holding focus-server.p12 and places.csv (default: the
     *             system property focus.server.dir, else stubs/focus-server).
     */
    public static void main(String[] args) throws InterruptedException {
        File dir = new File(args.length > 0 ? args[0] : System.getProperty("focus.server.dir", "stubs/focus-server"));
        start(DEFAULT_PORT, dir);
        System.out.println("Focus stub server listening on https://localhost:" + DEFAULT_PORT + PATH + "<api key>");
        Thread.currentThread().join();
    }
}
