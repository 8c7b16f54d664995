// Stand-in for the DMS back-end server the app is a client of (not to be had): a small HTTP server on 127.0.0.1 that answers the app's endpoints from seed.json and in-memory state.
package dms.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The server: parses each request into a {@link Req}, finds the handler of its path and writes
 * the handler's answer as {"code","msg","data"}. Handlers live in the *Api classes and work on
 * the shared {@link Data}; one lock serialises them.
 */
public class DmsServer {

    static final String PREFIX = "dms-app/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Paths answered without a token: start-up, password reset, files and web pages. */
    static final Set<String> PRE_LOGIN = new HashSet<>(Arrays.asList(
            "app/version", "user/getAccountByImei", "user/login", "user/getCode", "user/updatePassword",
            "echart/get_EmbedToken", "files/", "notice/info", "agreement.html", "question.html", "pbi"));

    final Data data;
    private final HttpServer http;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    private DmsServer(int port) throws IOException {
        data = Data.load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "dms-server");
            t.setDaemon(true);
            return t;
        }));
        AccountApi.register(this);
        TaskApi.register(this);
        QueryApi.register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static DmsServer start(int port) {
        try {
            DmsServer server = new DmsServer(port);
            server.http.start();
            server.data.baseUrl = server.baseUrl();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the DMS server stand-in", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/" + PREFIX;
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The last SMS code "sent" to a phone by user/getCode, or null. */
    public String lastSmsCode(String phone) {
        synchronized (data) {
            return data.smsCodes.get(phone);
        }
    }

    /** Sets the app version the version check compares against (seed value by default). */
    public void setAppVersion(String version) {
        synchronized (data) {
            data.seed.appVersion = version;
        }
    }

    /** Ends every session of an account, so its next call gets 5003. */
    public void expireTokens(String account) {
        synchronized (data) {
            data.tokens.values().removeIf(u -> u.account.equals(account));
        }
    }

    /** The owner of a code now (an organisation code), or null for an unknown code. */
    public String ownerOf(String code) {
        synchronized (data) {
            Data.Code c = data.codes.get(code);
            return c == null ? null : c.owner;
        }
    }

    void on(String path, Function<Req, Object> handler) {
        routes.put(path, handler);
    }

    private void handle(HttpExchange ex) throws IOException {
        Object answer;
        byte[] body = readAll(ex.getRequestBody());
        try {
            Req req = parse(ex, body);
            String key = routes.containsKey(req.path) ? req.path
                    : req.path.contains("/") ? req.path.substring(0, req.path.indexOf('/') + 1) : req.path;
            Function<Req, Object> handler = routes.get(key);
            if (handler == null) {
                answer = Res.err("404", "未知接口: " + req.path);
            } else {
                synchronized (data) {
                    if (!PRE_LOGIN.contains(key)) {
                        req.user = data.tokens.get(req.param("token"));
                        if (req.user == null) {
                            answer = Res.err("5003", "登录已失效，请重新登录");
                            write(ex, answer);
                            return;
                        }
                    }
                    answer = handler.apply(req);
                }
            }
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            answer = Res.err("500", "服务器错误: " + e);
        }
        write(ex, answer);
    }

    private void write(HttpExchange ex, Object answer) throws IOException {
        byte[] out;
        String type;
        if (answer instanceof Res.File) {
            out = ((Res.File) answer).bytes;
            type = ((Res.File) answer).type;
        } else {
            out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Path after "dms-app/" with doubled slashes removed; parameters from query, JSON or form body. */
    private static Req parse(HttpExchange ex, byte[] body) {
        Req req = new Req();
        String raw = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        int at = raw.indexOf("/" + PREFIX);
        String path = at >= 0 ? raw.substring(at + PREFIX.length() + 1) : raw;
        path = decode(path);
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        req.path = path;
        putForm(req.params, ex.getRequestURI().getRawQuery());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (text.startsWith("{")) {
            try {
                req.body = new JsonParser().parse(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : req.body.entrySet()) {
                    JsonElement v = e.getValue();
                    req.params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } catch (RuntimeException ignored) {
                // not JSON after all: left to the form parser below
            }
        }
        if (req.body == null && (contentType.contains("x-www-form-urlencoded") || text.contains("="))) {
            putForm(req.params, text);
        }
        return req;
    }

    private static void putForm(Map<String, String> into, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        DmsServer server = start(port);
        System.out.println("DMS server stand-in: " + server.baseUrl());
        Thread.currentThread().join();
    }

    /** One request: path, merged parameters, the JSON body if any, and the user of the token. */
    static class Req {
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        JsonObject body;
        Data.User user;

        /** The parameter, or "" when missing; "null" (a null sent as text) counts as missing. */
        String param(String key) {
            String v = params.get(key);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        int intParam(String key, int defaultValue) {
            try {
                return (int) Double.parseDouble(param(key));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }

        boolean has(String k) {
            return !param(k).isEmpty();
        }
    }
}
