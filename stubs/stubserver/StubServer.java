/*
 * Stand-in for the app's servers (online config, ads and tracking, order verification, cloud save,
 * the mediation server, feedback): one small HTTP server on this machine, at the address the app's setting
 * ServerUrl names (src/main/assets/app_constants.properties). Each route answers with the file of the
 * same path under stubs/server-data/, or with a Route registered for its path prefix; every request
 * is recorded so that tests and the start can see what the app sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {

    /** Files served by path, relative to the project root (Maven's working directory). */
    public static final File DATA = new File("stubs/server-data");
    static final File SETTINGS = new File("src/main/assets/app_constants.properties");

    /** One request as the server saw it. */
    public static final class Hit {
        public final String method, path, query, body;

        Hit(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }
    }

    /** An answer: status, content type and body. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A route with logic of its own, for the servers that do more than hand out files. */
    public interface Route {
        Reply handle(Hit hit) throws IOException;
    }

    private static HttpServer server;
    private static final List<Hit> hits = new CopyOnWriteArrayList<>();
    private static final Map<String, Route> routes = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Map<String, byte[]> overrides = Collections.synchronizedMap(new LinkedHashMap<>());

    private StubServer() {
    }

    /** Starts the server once, at the port of the ServerUrl setting. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        URI url = URI.create(serverUrl());
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", StubServer::answer);
        route("/helium/v1/event/", new MediationEventRoute());
        route("/cloudsave/", new CloudSaveRoute());
        route("/pay/verify", new OrderVerifyRoute());
        route("/dbtapi/", new AdApiRoute());
        route("/feedback/submit", new FeedbackRoute());
        server.start();
    }

    /** The ServerUrl setting, as the app reads it. */
    public static String serverUrl() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(SETTINGS)) {
            settings.load(in);
        }
        return settings.getProperty("ServerUrl");
    }

    /** Hands every request whose path starts with the prefix to the route. */
    public static void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    /** Serves this body at the path in place of its file, until reset(). */
    public static void serve(String path, String body) {
        overrides.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    /** The requests seen since the last reset. */
    public static List<Hit> hits() {
        return new ArrayList<>(hits);
    }

    /** Forgets the recorded requests and the bodies given to serve(). */
    public static void reset() {
        hits.clear();
        overrides.clear();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Hit hit = new Hit(exchange.getRequestMethod(), uri.getPath(), uri.getRawQuery(), body);
            hits.add(hit);
            reply = reply(hit);
        } catch (RuntimeException | IOException e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply reply(Hit hit) throws IOException {
        byte[] given = overrides.get(hit.path);
        if (given != null) {
            return new Reply(200, type(hit.path), given);
        }
        synchronized (routes) {
            for (Map.Entry<String, Route> route : routes.entrySet()) {
                if (hit.path.startsWith(route.getKey())) {
                    return route.getValue().handle(hit);
                }
            }
        }
        File file = new File(DATA, hit.path);
        if (file.isFile() && file.getCanonicalPath().startsWith(DATA.getCanonicalPath())) {
            return new Reply(200, type(hit.path), Files.readAllBytes(file.toPath()));
        }
        return new Reply(404, "text/plain", ("no " + hit.path).getBytes(StandardCharsets.UTF_8));
    }

    private static String type(String path) {
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".zip")) return "application/zip";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        return "text/plain; charset=utf-8";
    }
}
