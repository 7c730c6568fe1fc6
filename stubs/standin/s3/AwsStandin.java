/*
 * Stand-in for Amazon S3 and Amazon Cognito Identity, which can't be had here: a plain HTTP server on loopback
 * (the JDK's HttpServer) that answers Cognito Identity's GetId and GetCredentialsForIdentity (JSON POSTs to /, told
 * apart by X-Amz-Target) with an identity and made-up session credentials, and S3's path-style PutObject
 * (PUT /bucket/key, the body plain or aws-chunked) by keeping the object, its content type and its x-amz-meta-*
 * metadata in memory; a GET of the same path gives the object back. Signatures are not checked.
 * Point the app's AWS clients at it with the system property zenveria.aws.url (see applySystemProperties()).
 */
package standin.s3;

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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AwsStandin {

    /** An object received by PutObject. */
    public static final class StoredObject {
        public final byte[] content;
        public final String contentType;
        /** The x-amz-meta-* headers, names without the prefix, lower case. */
        public final Map<String, String> metadata;

        StoredObject(byte[] content, String contentType, Map<String, String> metadata) {
            this.content = content;
            this.contentType = contentType;
            this.metadata = metadata;
        }
    }

    private static final String IDENTITY_ID = "us-east-1:00000000-0000-0000-0000-0000000057a1";

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    /** Path after the first slash ("bucket/key") to its object, oldest first. */
    private final Map<String, StoredObject> objects = new LinkedHashMap<>();

    private AwsStandin(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(2);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a stand-in on 127.0.0.1 at the given port (0: any free port). */
    public static AwsStandin start(int port) throws IOException {
        return new AwsStandin(port);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** For example http://127.0.0.1:41234: the value of zenveria.aws.url. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Points the app of this JVM at this stand-in. */
    public void applySystemProperties() {
        System.setProperty("zenveria.aws.url", baseUrl);
    }

    /** The objects received so far, by "bucket/key", oldest first. */
    public Map<String, StoredObject> objects() {
        synchronized (objects) {
            return new LinkedHashMap<>(objects);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), StandardCharsets.UTF_8)
                    .substring(1);
            byte[] body = readBody(ex);
            if ("POST".equals(method) && target != null) {
                cognito(ex, target.substring(target.indexOf('.') + 1));
            } else if ("PUT".equals(method) && path.indexOf('/') > 0) {
                String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
                String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
                if ((encoding != null && encoding.contains("aws-chunked"))
                        || (sha != null && sha.startsWith("STREAMING-"))) {
                    body = decodeChunked(body);
                }
                Map<String, String> metadata = new LinkedHashMap<>();
                for (Map.Entry<String, List<String>> header : ex.getRequestHeaders().entrySet()) {
                    String name = header.getKey().toLowerCase(Locale.US);
                    if (name.startsWith("x-amz-meta-")) {
                        metadata.put(name.substring("x-amz-meta-".length()), header.getValue().get(0));
                    }
                }
                synchronized (objects) {
                    objects.put(path, new StoredObject(body, ex.getRequestHeaders().getFirst("Content-Type"), metadata));
                }
                ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                ex.sendResponseHeaders(200, -1);
            } else if ("GET".equals(method) && objects().containsKey(path)) {
                StoredObject object = objects().get(path);
                ex.getResponseHeaders().set("Content-Type",
                        object.contentType == null ? "application/octet-stream" : object.contentType);
                ex.getResponseHeaders().set("ETag", "\"" + md5(object.content) + "\"");
                send(ex, 200, object.content);
            } else {
                ex.getResponseHeaders().set("Content-Type", "application/xml");
                send(ex, 404, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                        + "<Message>Not kept by the stand-in: " + method + " /" + path + "</Message></Error>")
                        .getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, ("Stand-in error: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Cognito Identity's enhanced (simplified) flow: an identity, then session credentials valid for an hour. */
    private void cognito(HttpExchange ex, String operation) throws IOException {
        String json;
        if ("GetId".equals(operation)) {
            json = "{\"IdentityId\":\"" + IDENTITY_ID + "\"}";
        } else if ("GetCredentialsForIdentity".equals(operation)) {
            long expiration = System.currentTimeMillis() / 1000 + 3600;
            json = "{\"IdentityId\":\"" + IDENTITY_ID + "\",\"Credentials\":{\"AccessKeyId\":\"ASIASTANDIN\","
                    + "\"SecretKey\":\"standin-secret\",\"SessionToken\":\"standin-session\",\"Expiration\":"
                    + expiration + "}}";
        } else {
            ex.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
            send(ex, 400, ("{\"__type\":\"InvalidParameterException\",\"message\":\"Not answered by the stand-in: "
                    + operation + "\"}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The data of an aws-chunked body: "size-in-hex;chunk-signature=...\r\n" data "\r\n", ending with size 0. */
    static byte[] decodeChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int eol = pos;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) eol++;
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            if (size == 0) break;
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the stand-in alone: java standin.s3.AwsStandin [port] (default 8735, 0 for any free port). */
    public static void main(String[] args) throws IOException {
        AwsStandin standin = start(args.length > 0 ? Integer.parseInt(args[0]) : 8735);
        System.out.println("Stand-in for Amazon S3 and Cognito Identity at " + standin.getBaseUrl());
        System.out.println("  -Dzenveria.aws.url=" + standin.getBaseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(standin::stop));
    }
}
