// Stand-in for the app's backend server: a loopback HTTP server serving app version info and keeping push tokens and location fixes.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A caller is known by its Authorization header value (e.g. "Bearer abc"), else its Guest-Auth
 * header value; a caller with neither is given a new user id, which then is its Guest-Auth.
 */
public class BackendServer {
    /** Caller -> the last push token it uploaded. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Caller -> the user id answered to it. */
    public final Map<String, String> userIds = new ConcurrentHashMap<>();
    /** Location fixes, in the order received. */
    public final List<JSONObject> locations = new CopyOnWriteArrayList<>();

    private final String versionInfoJson;
    private final HttpServer server;

    public BackendServer(String versionInfoJson) throws IOException {
        this.versionInfoJson = versionInfoJson;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/holdfast/m/v1/appversion", this::appVersion);
        this.server.createContext("/holdfast/m/v1/notificationtoken", this::notificationToken);
        this.server.createContext("/holdfast/m/v1/location", this::location);
        this.server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    private void appVersion(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            respond(exchange, 405, "{}");
        } else if (this.versionInfoJson == null) {
            respond(exchange, 404, "{}");
        } else {
            respond(exchange, 200, this.versionInfoJson);
        }
    }

    private void notificationToken(HttpExchange exchange) throws IOException {
        JSONObject body = readJson(exchange);
        if (body == null) {
            return;
        }
        String token = body.optString("token", null);
        if (token == null) {
            respond(exchange, 400, "{}");
            return;
        }
        String caller = exchange.getRequestHeaders().getFirst("Authorization");
        String userId;
        if (caller != null) {
            userId = this.userIds.computeIfAbsent(caller, k -> UUID.randomUUID().toString());
        } else {
            caller = exchange.getRequestHeaders().getFirst("Guest-Auth");
            if (caller == null) {
                caller = UUID.randomUUID().toString();
            }
            userId = this.userIds.computeIfAbsent(caller, k -> k);
        }
        this.tokens.put(caller, token);
        System.out.println("BackendServer: notification token from " + caller + ": " + token);
        try {
            respond(exchange, 200, new JSONObject().put("userId", userId).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void location(HttpExchange exchange) throws IOException {
        JSONObject body = readJson(exchange);
        if (body == null) {
            return;
        }
        this.locations.add(body);
        System.out.println("BackendServer: location: " + body);
        respond(exchange, 200, "{}");
    }

    /** The POSTed JSON body; null after answering a bad request. */
    private JSONObject readJson(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            respond(exchange, 405, "{}");
            return null;
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            respond(exchange, 400, "{}");
            return null;
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
