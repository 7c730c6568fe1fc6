/*
 * Stand-in for the Zenveria API servers: a plain HTTP server on loopback (the JDK's HttpServer) that answers
 * the app's XML API 3.4 actions (POST form parameters, under /api/rest/3.4/ and /actions/api/rest/3.4/), its
 * JSON API 3.7 calls (under /api/rest/3.7/) and plain GETs of the media, image, document, MMPM, storyboard and
 * interactive URLs it hands out (under /files/ and /images/), from the data set in data/ beside this class,
 * and the web pages where users sign in by association code (/link) and by URL (/signin), and link an
 * external service to their account (/service).
 * Point the app at it with the system properties zenveria.api.url, zenveria.actions.url and zenveria.rest.url
 * (see applySystemProperties()).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandinServer {

    static final String XML_PATH = "/api/rest/3.4/";
    static final String ACTIONS_PATH = "/actions/api/rest/3.4/";
    static final String JSON_PATH = "/api/rest/3.7/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final State state;
    private final XmlApi xmlApi;
    private final JsonApi jsonApi;
    private final Map<String, byte[]> fileCache = new HashMap<>();

    private StandinServer(int port) throws IOException {
        DataSet data = DataSet.load();
        state = new State(data);
        xmlApi = new XmlApi(data, state);
        jsonApi = new JsonApi(data, state, xmlApi);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a stand-in server on 127.0.0.1 at the given port (0: any free port). */
    public static StandinServer start(int port) throws IOException {
        return new StandinServer(port);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** For example http://127.0.0.1:41234 */
    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Value for zenveria.api.url: the XML API 3.4 base. */
    public String getApiUrl() {
        return baseUrl + XML_PATH;
    }

    /** Value for zenveria.actions.url: where Experience.PostAction goes. */
    public String getActionsUrl() {
        return baseUrl + ACTIONS_PATH;
    }

    /** Value for zenveria.rest.url: the JSON API 3.7 base. */
    public String getRestUrl() {
        return baseUrl + JSON_PATH;
    }

    /** Points the app of this JVM at this server. */
    public void applySystemProperties() {
        System.setProperty("zenveria.api.url", getApiUrl());
        System.setProperty("zenveria.actions.url", getActionsUrl());
        System.setProperty("zenveria.rest.url", getRestUrl());
    }

    /** The parameters of every request received for an action (e.g. "Zenveria.Experience.PostAction"), oldest first. */
    public List<Map<String, String>> requests(String action) {
        synchronized (state) {
            return new ArrayList<>(state.requests.getOrDefault(action, new ArrayList<>()));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl : "http://" + host;
            if (path.startsWith(XML_PATH) || path.startsWith(ACTIONS_PATH)) {
                String action = path.substring(path.lastIndexOf('/') + 1);
                Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
                params.putAll(parseForm(new String(readBody(ex), StandardCharsets.UTF_8)));
                String xml;
                synchronized (state) {
                    xml = xmlApi.handle(action, params, base);
                }
                if (xml == null) {
                    send(ex, 404, "text/xml; charset=utf-8", XmlApi.fail(404, "Unknown action " + action));
                } else {
                    send(ex, 200, "text/xml; charset=utf-8", xml);
                }
            } else if (path.startsWith(JSON_PATH)) {
                String action = path.substring(JSON_PATH.length());
                String body = new String(readBody(ex), StandardCharsets.UTF_8);
                String json;
                synchronized (state) {
                    json = jsonApi.handle(action, ex.getRequestHeaders().getFirst("Zenveria-Token"),
                            ex.getRequestHeaders().getFirst("Authorization"), body, base);
                }
                if (json == null) {
                    send(ex, 404, "application/json", JsonApi.fail("404", "Unknown action " + action));
                } else {
                    send(ex, 200, "application/json", json);
                }
            } else if (path.startsWith("/files/") || path.startsWith("/images/")) {
                serveFile(ex, path.substring(path.indexOf('/', 1) + 1), base);
            } else if (path.equals("/link") || path.equals("/signin")) {
                Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
                params.putAll(parseForm(new String(readBody(ex), StandardCharsets.UTF_8)));
                String[] page;
                synchronized (state) {
                    page = xmlApi.webSignIn(path, params);
                }
                if (page[0].equals("302")) {
                    ex.getResponseHeaders().set("Location", page[1]);
                    ex.sendResponseHeaders(302, -1);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", page[1]);
                }
            } else if (path.equals("/service")) {
                String[] page;
                synchronized (state) {
                    page = xmlApi.webService(parseForm(ex.getRequestURI().getRawQuery()));
                }
                send(ex, 200, "text/html; charset=utf-8", page[1]);
            } else if (path.startsWith("/share/")) {
                String slug = path.substring("/share/".length());
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                        + "<title>Shared collection</title></head><body><p>Share " + XmlApi.esc(slug)
                        + " of the stand-in for the Zenveria API servers.</p></body></html>");
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found: stand-in for the Zenveria API servers\n");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "Stand-in error: " + e + "\n");
        } finally {
            ex.close();
        }
    }

    /** GET (with an optional Range) of a data file; in text files ${BASE} becomes the base URL. */
    private void serveFile(HttpExchange ex, String name, String base) throws IOException {
        byte[] bytes;
        synchronized (fileCache) {
            bytes = fileCache.containsKey(name) ? fileCache.get(name) : DataSet.readFile(name);
            fileCache.put(name, bytes);
        }
        if (bytes == null || name.equals("dataset.xml")) {
            send(ex, 404, "text/plain; charset=utf-8", "No such file: " + name + "\n");
            return;
        }
        String type = contentType(name);
        if (type.startsWith("text/") || type.equals("application/json")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("${BASE}", base).getBytes(StandardCharsets.UTF_8);
        }
        int start = 0, end = bytes.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] parts = range.substring(6).split("-", -1);
            if (parts[0].isEmpty()) {
                start = Math.max(0, bytes.length - Integer.parseInt(parts[1]));
            } else {
                start = Integer.parseInt(parts[0]);
                if (!parts[1].isEmpty()) end = Math.min(end, Integer.parseInt(parts[1]));
            }
            if (start >= bytes.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, start, length);
        }
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "m4a": return "audio/mp4";
            case "mp4": return "video/mp4";
            case "zip": return "application/zip";
            case "html": return "text/html; charset=utf-8";
            case "mmpm":
            case "msbm":
            case "xml": return "text/xml; charset=utf-8";
            case "json": return "application/json";
            default: return "application/octet-stream";
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in alone: java standin.server.StandinServer [port] (default 8734, 0 for any free port). */
    public static void main(String[] args) throws IOException {
        StandinServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8734);
        System.out.println("Stand-in for the Zenveria API servers at " + server.getBaseUrl());
        System.out.println("  -Dzenveria.api.url=" + server.getApiUrl());
        System.out.println("  -Dzenveria.actions.url=" + server.getActionsUrl());
        System.out.println("  -Dzenveria.rest.url=" + server.getRestUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
