package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's and the community's backends: one small HTTP server on 127.0.0.1 that
 * answers every path the code calls, keeps its data in memory (State) and computes each answer
 * from the requests. Answers come in the envelope {"status":0,"info":"","time":ms,"data":...};
 * a Route that throws Fail answers its non-zero status and info. It does not check "sign".
 * The route groups register themselves in the constructor.
 */
public class StandInServer {

    /** System properties the clients read their base address from. */
    public static final String LOOPIN_PROPERTY = "loopinkit.server";
    public static final String ICOKIT_PROPERTY = "icokit.server";

    public interface Route {
        Object answer(Request request) throws Fail;
    }

    /** An answer that is sent as it is, not in the envelope. */
    public static class Raw {
        final byte[] body;
        final String contentType;

        public Raw(byte[] body, String contentType) {
            this.body = body;
            this.contentType = contentType;
        }
    }

    public static class Fail extends Exception {
        final int status;

        public Fail(int status, String info) {
            super(info);
            this.status = status;
        }
    }

    public static class Request {
        public final String path;
        public final String method;
        /** Query and form fields; for a multipart body its text parts. */
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        /** The file parts of a multipart body, by field name. */
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final Map<String, String> headers = new HashMap<String, String>();

        Request(String path, String method) {
            this.path = path;
            this.method = method;
        }

        public String get(String key) {
            return params.get(key);
        }

        /** The parameter, or Fail with status 1 when it is missing or empty. */
        public String need(String key) throws Fail {
            String value = params.get(key);
            if (value == null || value.isEmpty()) {
                throw new Fail(1, "missing " + key);
            }
            return value;
        }

        public int intParam(String key, int def) {
            try {
                return Integer.parseInt(params.get(key));
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public final State state = new State();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final HttpServer http;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        AccountRoutes.register(this);
        PayRoutes.register(this);
        CommunityRoutes.register(this);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    /** Starts a server on a free port and points both kits' clients at it. */
    public static StandInServer startForClients() throws IOException {
        StandInServer server = new StandInServer(0).start();
        System.setProperty(LOOPIN_PROPERTY, server.baseUrl());
        System.setProperty(ICOKIT_PROPERTY, server.baseUrl());
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestURI().getPath(), exchange.getRequestMethod());
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = request.headers.get("content-type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        byte[] answer;
        String contentType = "application/json; charset=utf-8";
        int code = 200;
        Route route = routes.get(request.path);
        if (route == null) {
            route = routes.get(prefixOf(request.path));
        }
        try {
            if (route == null) {
                code = 404;
                answer = ("no route " + request.path).getBytes(StandardCharsets.UTF_8);
                System.out.println("stand-in server: no route " + request.path);
            } else {
                Object data;
                synchronized (state) {
                    data = route.answer(request);
                }
                if (data instanceof Raw) {
                    answer = ((Raw) data).body;
                    contentType = ((Raw) data).contentType;
                } else {
                    answer = envelope(0, "", data);
                }
            }
        } catch (Fail fail) {
            answer = envelope(fail.status, fail.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = envelope(500, String.valueOf(e), null);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** Routes registered as "/files/" answer every path below them. */
    private static String prefixOf(String path) {
        int slash = path.indexOf('/', 1);
        return slash < 0 ? path : path.substring(0, slash + 1);
    }

    private byte[] envelope(int status, String info, Object data) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("status", status);
        map.put("info", info);
        map.put("time", System.currentTimeMillis());
        map.put("data", data);
        return gson.toJson(map).getBytes(StandardCharsets.UTF_8);
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(head, "filename") != null) {
                request.files.put(name, bytes);
            } else {
                request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String name) {
        String key = " " + name + "=\"";
        int at = head.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = head.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int start = at + key.length();
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server on its own, on the port of the system property "port" (8080 by default). */
    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("port", 8080);
        StandInServer server = new StandInServer(port).start();
        System.out.println("stand-in server on " + server.baseUrl());
    }
}
