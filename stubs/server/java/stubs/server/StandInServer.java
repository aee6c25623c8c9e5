// Stand-in for the app's web API server (not the real service): the HTTP plumbing and the start points.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Serves every endpoint the app calls on 127.0.0.1, from in-memory state (see Api). */
public final class StandInServer {
    static final Gson GSON = new Gson();

    private final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on 127.0.0.1:port (0 = any free port), reading stubs/server/games.json under the working directory. */
    public static StandInServer start(int port) {
        return start(port, Path.of(System.getProperty("user.dir")));
    }

    /** Starts on 127.0.0.1:port, reading stubs/server/games.json under baseDir. */
    public static StandInServer start(int port, Path baseDir) {
        try {
            Api api = new Api(baseDir.resolve("stubs/server/games.json"));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext("/", exchange -> serve(api, exchange));
            server.start();
            String keyStore = System.getProperty("javax.net.ssl.trustStore");
            if (keyStore != null) api.manualBase = "https://127.0.0.1:" + startTls(api, Path.of(keyStore)).getAddress().getPort();
            return new StandInServer(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The app opens only https manual links, so manuals are also served over TLS on a free port, with the key
     * pair of the trust store the JVM is given (javax.net.ssl.trustStore; the build makes one for the tests).
     */
    private static HttpsServer startTls(Api api, Path keyStore) throws IOException {
        try (InputStream in = Files.newInputStream(keyStore)) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", exchange -> serve(api, exchange));
            server.start();
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Stand-in API server on http://127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private static void serve(Api api, HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = api.handle(new Req(exchange));
        } catch (RuntimeException e) {
            System.err.println("stand-in server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + e);
            reply = Reply.error(400, "bad request: " + e.getMessage());
        }
        if (reply.type != null) exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    /** One request: method, path, query, body, and the pieces of the path matched by {@link #at}. */
    static final class Req {
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

        final String method;
        final String path;
        final String base;
        final Map<String, String> query = new HashMap<>();
        final List<String> args = new ArrayList<>();
        private final byte[] body;
        private final HttpExchange exchange;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            body = exchange.getRequestBody().readAllBytes();
        }

        /** True when method matches and the path matches pattern, where "*" takes one path segment into args. */
        boolean at(String method, String pattern) {
            args.clear();
            String[] want = pattern.split("/");
            String[] got = path.split("/");
            if (!this.method.equals(method) || want.length != got.length) return false;
            for (int i = 0; i < want.length; i++) {
                if (want[i].equals("*")) {
                    args.add(got[i]);
                } else if (!want[i].equals(got[i])) {
                    return false;
                }
            }
            return true;
        }

        long arg(int i) {
            return Long.parseLong(args.get(i));
        }

        String cookie(String name) {
            List<String> headers = exchange.getRequestHeaders().get("Cookie");
            if (headers == null) return null;
            for (String header : headers) {
                for (String part : header.split(";")) {
                    String p = part.trim();
                    if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
                }
            }
            return null;
        }

        JsonObject json() {
            JsonObject o = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            if (o == null) throw new IllegalArgumentException("empty body");
            return o;
        }

        /** The parts of a multipart/form-data body, keyed by filename (or by name when a part has none). */
        Map<String, byte[]> parts() {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) throw new IllegalArgumentException("not multipart");
            byte[] delimiter = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, byte[]> parts = new HashMap<>();
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
                if (next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                Matcher m = FILENAME.matcher(head);
                String name = m.find() ? m.group(1) : head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                parts.put(name, Arrays.copyOfRange(body, headEnd + 4, next - 2));
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = from; i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) continue outer;
                }
                return i;
            }
            return -1;
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** One answer: status, content type, body and, for redirects, a location. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String location;

        private Reply(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(value).getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply ok() {
            return json(200, new JsonObject());
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body, null);
        }

        static Reply error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("error", message);
            return json(status, o);
        }

        static Reply redirect(String location) {
            return new Reply(302, null, new byte[0], location);
        }
    }
}
