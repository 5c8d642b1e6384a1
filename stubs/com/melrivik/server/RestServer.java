// Stand-in for the app's REST server (its base URL is hidden in the app): a small in-memory server on
// 127.0.0.1 that answers the endpoints of api/server/ApiServer from what it was sent. The app reaches it
// through the system property melrivik.api.url, which start() sets.
package com.melrivik.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrivik.android.model.api.BaseResp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestServer {
    public static final String BASE_URL_PROPERTY = "melrivik.api.url";
    /**
     * The client compares an answer's code with its own hidden success code (RoomTransaction: CreateRoomBody's decoder,
     * which compiles only with the room classes); the stand-in answers with a hidden code, the same at run time.
     */
    static final String SUCCESS = BaseResp.decodeXorString("");

    private static RestServer running;

    final Gson gson = new Gson();
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    /** The accounts, their codes and sessions. */
    public final UserApi users;
    /** The chat rooms, with what their game says. */
    public final RoomApi rooms;
    /** The attachments, the avatars that the server makes among them. */
    final AttachmentApi attachments;

    /** Starts the stand-in once for this process and points the app at it. */
    public static synchronized RestServer start() throws IOException {
        if (running == null) {
            running = new RestServer();
            System.setProperty(BASE_URL_PROPERTY, running.baseUrl());
        }
        return running;
    }

    private RestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
        users = new UserApi(this);
        rooms = new RoomApi(this);
        attachments = new AttachmentApi(this);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** What a route does with a request: an answer's payload, or null once it has answered by itself. */
    interface Handler {
        Object handle(Call call) throws IOException;
    }

    /** Registers a route; {name} (letters only, as Java names its groups) in the path matches one segment. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{([a-zA-Z]+)}", "(?<$1>[^/]+)")), handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    Call call = new Call(exchange, m);
                    Object payload = route.handler.handle(call);
                    if (!call.answered) {
                        call.answer(payload);
                    }
                    return;
                }
            }
            error(exchange, 404, "404", "no route " + path);
        } catch (ApiError e) {
            error(exchange, e.status, String.valueOf(e.status), e.getMessage());
        } catch (RuntimeException e) {
            error(exchange, 500, "500", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void error(HttpExchange exchange, int status, String code, String msg) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        send(exchange, status, gson.toJson(body));
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A refused request: answered with this HTTP status and an ErrorResponse body. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** One request, with its path parameters, query and JSON body. */
    class Call {
        final HttpExchange exchange;
        private final Matcher match;
        private final Map<String, String> query = new HashMap<>();
        boolean answered;

        Call(HttpExchange exchange, Matcher match) {
            this.exchange = exchange;
            this.match = match;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }

        String path(String name) {
            return match.group(name);
        }

        String query(String name) {
            return query.get(name);
        }

        JsonObject json() {
            JsonElement element = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        /** Answers {code, msg, payload} with the client's success code. */
        void answer(Object payload) throws IOException {
            JsonObject body = new JsonObject();
            body.addProperty("code", SUCCESS);
            body.addProperty("msg", "ok");
            body.add("payload", gson.toJsonTree(payload));
            send(exchange, 200, gson.toJson(body));
            answered = true;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }
}
