/*
 * Stand-in for the ad server, an ad service that is not rebuilt here: the JDK's HTTP server on
 * loopback, speaking the SDK's wire format (README). Action 1 hands out sessions; every other
 * action needs one. Ads (100) and resources (101) come from data.json beside this file, images
 * from the PNG files here. It prints and keeps every request it takes.
 */
package adserver;

import com.baidu.appx.protocol.Encrypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInAdServer {
    private static final Path DATA_DIR = Paths.get("stubs", "adserver");

    private final HttpServer server;
    private final String base;
    private final JSONObject resources;
    private final JSONObject ads;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<JSONObject> received = Collections.synchronizedList(new ArrayList<JSONObject>());

    /** Starts on the given port, or on one it picks for 0. */
    public StandInAdServer(int port) throws IOException, JSONException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        String data = new String(Files.readAllBytes(DATA_DIR.resolve("data.json")), StandardCharsets.UTF_8);
        resources = new JSONObject(data.replace("{server}", base));
        ads = (JSONObject) resources.remove("ads");
        server.createContext("/api.ashx", this::api);
        server.createContext("/img/", this::image);
        server.start();
    }

    public String url() {
        return base + "/api.ashx";
    }

    /** Every request taken: {"action", "session", "param"}. */
    public List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<JSONObject>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            Encrypter.Scheme scheme = Encrypter.getScheme();
            byte[] body = exchange.getRequestBody().readAllBytes();
            JSONObject request = new JSONObject(new String(scheme.decrypt(body), StandardCharsets.UTF_8));
            int action = request.getInt("ActionId");
            String session = exchange.getRequestHeaders().getFirst("SessionId");
            JSONObject param = request.optJSONObject("Param");
            System.out.println("stand-in ad server: action " + action + ", session " + session + ", param " + param);
            received.add(new JSONObject().put("action", action).put("session", session).put("param", param));
            send(exchange, 200, scheme.encrypt(answer(action, session, param).toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            System.out.println("stand-in ad server: bad request: " + e);
            send(exchange, 400, new byte[0]);
        }
    }

    private JSONObject answer(int action, String session, JSONObject param) throws JSONException {
        if (action == 1) {
            if (param == null || param.optString("AppIdentifier").isEmpty()) {
                return result(3, "unknown app", null);
            }
            String id = UUID.randomUUID().toString();
            sessions.add(id);
            return result(0, "", new JSONObject().put("SessionId", id));
        }
        if (session == null || !sessions.contains(session)) {
            return result(2, "unknown session", null);
        }
        switch (action) {
            case 100:
                String impid = param == null ? "" : param.optString("impid");
                JSONObject ad = ads.optJSONObject(impid);
                if (ad == null) {
                    return result(4, "no ad for impid " + impid, null);
                }
                return result(0, "", new JSONObject(ad.toString()).put("requestid", UUID.randomUUID().toString()));
            case 101:
                return result(0, "", resources);
            case 2:
            case 102:
            case 200:
                return result(0, "", null);
            default:
                return result(5, "unknown action " + action, null);
        }
    }

    private static JSONObject result(int code, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("data", data);
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = DATA_DIR.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        System.out.println("stand-in ad server: image " + exchange.getRequestURI());
        if (file.toString().endsWith(".png") && Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        StandInAdServer server = new StandInAdServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in ad server at " + server.url() + " (point the SDK at it with -Dappx.server=" + server.url() + ")");
    }
}
