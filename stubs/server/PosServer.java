/*
 * Stand-in for the shop's back-office server (http://<ip>:<port>/pos/...), which cannot be had.
 * A small JDK HTTP server on 127.0.0.1 that keeps its data in memory: the seed files beside this
 * one (seed*.json) plus what requests write while it runs. Each endpoint family registers its
 * handlers in its own class (Bootstrap, Sales, Members, Sheets, Stocktake, PriceAdjust, Reports,
 * PayGateways). Replies use the client's envelope {Code, Message, Data} as plain JSON.
 *
 * Start: java -cp <classes + gson> server.PosServer [port] [seed folder] [more ports]; without
 * arguments: 16965, stubs/server, and 18111 too over TLS (the SiSS pay gateway's port that the client
 * fixes; the pay gateways answer there, see payPort).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.Inflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PosServer {
    public static final int DEFAULT_PORT = 16965;
    static final int SISS_PAY_PORT = 18111;
    static final Gson GSON = new Gson();
    /** Field that parseBody adds to a body: the device id from the request's header line. */
    public static final String DEVICE_ID = "_DeviceId";

    /** What an endpoint answers: the envelope's Code, Message and Data. */
    public static final class Reply {
        final int code;
        final String message;
        final JsonElement data;

        Reply(int code, String message, JsonElement data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }
    }

    public static Reply ok(Object data) {
        return new Reply(0, "", toJson(data));
    }

    public static Reply ok(String message, Object data) {
        return new Reply(0, message, toJson(data));
    }

    public static Reply fail(String message) {
        return new Reply(1, message, JsonNull.INSTANCE);
    }

    static JsonElement toJson(Object data) {
        if (data == null) return JsonNull.INSTANCE;
        if (data instanceof JsonElement) return (JsonElement) data;
        return GSON.toJsonTree(data);
    }

    /** A call/... endpoint: the request body as JSON in, a reply out. */
    public interface Handler {
        Reply handle(JsonObject body);
    }

    /** A report of call/GeneralQuery/Request, by ReportName. */
    public interface Query {
        Reply query(Params params);
    }

    /** An endpoint that answers raw bytes (files, uploads). */
    public interface RawHandler {
        void handle(HttpExchange exchange, byte[] body) throws IOException;
    }

    public final Db db;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Query> queries = new HashMap<>();
    private final Map<String, RawHandler> rawHandlers = new HashMap<>();
    private HttpServer http;
    private final java.util.List<HttpServer> alsoOn = new java.util.ArrayList<>();
    private int tlsPort;

    public PosServer(File seedFolder) throws IOException {
        db = Db.load(seedFolder);
        Bootstrap.register(this);
        Sales.register(this);
        Members.register(this);
        Sheets.register(this);
        Stocktake.register(this);
        PriceAdjust.register(this);
        Reports.register(this);
        PayGateways.register(this);
    }

    /** path below /pos/, e.g. "call/Operator/Login/OperatorLogin" */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public void query(String reportName, Query query) {
        queries.put(reportName, query);
    }

    /** path below the root, e.g. "pos/GetApk" or "alipay/gateway.do" */
    public void raw(String path, RawHandler handler) {
        rawHandlers.put(path, handler);
    }

    public PosServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    /** Serves the same endpoints over TLS too, for the hosts and pay gateways the client calls by https; the first such port is the pay gateways' (payPort). */
    public PosServer startTls(int port, SSLContext ssl) throws IOException {
        return listen(port, ssl);
    }

    /** Answers on a second port too (a port still held is waited for). */
    public PosServer alsoOn(int port) throws IOException {
        return listen(port, null);
    }

    private PosServer listen(int port, SSLContext ssl) throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                HttpServer second = ssl == null ? HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
                        : HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                if (ssl != null) ((HttpsServer) second).setHttpsConfigurator(new HttpsConfigurator(ssl));
                second.createContext("/", this::serve);
                second.setExecutor(Executors.newCachedThreadPool());
                second.start();
                alsoOn.add(second);
                if (ssl != null && tlsPort == 0) tlsPort = second.getAddress().getPort();
                return this;
            } catch (java.net.BindException e) {
                if (tries == 50) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    /** Where the pay gateways are reached by https: the first TLS port. */
    public int payPort() {
        return tlsPort;
    }

    /**
     * A TLS context for 127.0.0.1, pay-api.example and shop.example: a self-signed key that the JDK's
     * keytool makes once into target/, trusted by the same context.
     */
    public static SSLContext selfSignedTls() throws IOException {
        File store = new File("target/stand-in-tls.p12");
        char[] secret = "changeit".toCharArray();
        try {
            if (!store.exists() && new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                    store.getPath(), "-storepass", "changeit", "-keyalg", "RSA", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1,dns:pay-api.example,dns:shop.example", "-validity", "3650").inheritIO().start().waitFor() != 0)
                throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, secret);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, secret);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return tls;
        } catch (InterruptedException | java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        for (HttpServer second : alsoOn) second.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8")
                    .trim().replaceAll("/+", "/").replaceAll("^/", "").trim();
            RawHandler raw = rawHandlers.get(path);
            if (raw == null && path.startsWith("pos/Upload/")) raw = rawHandlers.get("pos/Upload/");
            if (raw != null) {
                raw.handle(exchange, body);
                return;
            }
            Handler handler = path.startsWith("pos/") ? handlers.get(path.substring(4)) : null;
            if (handler == null && path.equals("pos/call/GeneralQuery/Request")) handler = this::generalQuery;
            if (handler == null) {
                send(exchange, 404, "text/plain; charset=utf-8", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Reply reply;
            synchronized (db) {
                reply = handler.handle(parseBody(body));
            }
            JsonObject envelope = new JsonObject();
            envelope.addProperty("Code", reply.code);
            envelope.addProperty("Message", reply.message == null ? "" : reply.message);
            envelope.add("Data", reply.data);
            sendJson(exchange, envelope.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject envelope = new JsonObject();
            envelope.addProperty("Code", 500);
            envelope.addProperty("Message", "服务器错误: " + e);
            envelope.add("Data", JsonNull.INSTANCE);
            sendJson(exchange, envelope.toString());
        } finally {
            exchange.close();
        }
    }

    private Reply generalQuery(JsonObject body) {
        String name = body.has("ReportName") ? body.get("ReportName").getAsString() : "";
        Query query = queries.get(name);
        if (query == null) return fail("未知查询: " + name);
        return query.query(new Params(body));
    }

    /** A request body: plain JSON, or zlib-compressed JSON as the client's URLSession sends it. */
    static JsonObject parseBody(byte[] body) {
        String text = new String(inflateIfCompressed(body), StandardCharsets.UTF_8).trim();
        int start = text.indexOf('{');
        int end = text.lastIndexOf('}');
        JsonObject json = start < 0 || end < start ? new JsonObject()
                : JsonParser.parseString(text.substring(start, end + 1)).getAsJsonObject();
        // The client's LibUtil.CreateRequest puts a header line "<app version>;<device id>" first.
        int newline = text.indexOf('\n');
        if (newline > 0 && newline < Math.max(start, 0) + 1 && text.substring(0, newline).contains(";")) {
            String[] header = text.substring(0, newline).split(";", 2);
            json.addProperty(DEVICE_ID, header[1].trim());
        }
        return json;
    }

    static byte[] inflateIfCompressed(byte[] body) {
        if (body.length < 2 || (body[0] & 0xff) != 0x78) return body;
        Inflater inflater = new Inflater();
        inflater.setInput(body);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buffer, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            return body;
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File seeds = new File(args.length > 1 ? args[1] : "stubs/server");
        PosServer server = new PosServer(seeds).start(port);
        if (args.length == 0) server.startTls(SISS_PAY_PORT, selfSignedTls());
        for (int i = 2; i < args.length; i++) server.alsoOn(Integer.parseInt(args[i]));
        System.out.println("back-office stand-in on http://127.0.0.1:" + server.port() + "/pos/");
    }
}
