// Stand-in for the app's backend server (not part of this repo): a small working replacement on the JDK's HttpServer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves:
 * <ul>
 * <li>POST (or GET) any path containing /api/v1/: the app's endpoints (see Api); whatever stands before
 * /api/v1/ is ignored. Params from the form-encoded UTF-8 body and the query string.</li>
 * <li>GET any path ending in /autocomplete/json?input=..: the Places autocomplete stand-in.</li>
 * <li>GET /outbox: the SMS outbox as plain text, one "phone: text" line per message, oldest first.</li>
 * <li>GET any path whose last segment is an uploaded photo's name (e.g. /userImage/u1_ab12cd34.jpg).</li>
 * </ul>
 * Data lives in memory, loaded at start from the seed file: system property stubserver.seed, else
 * stubs/server/seed.txt relative to the working directory.
 */
public final class StubServer {
    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Api api;
    private volatile boolean verbose;

    private StubServer(HttpServer http, ExecutorService executor, Store store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
        this.api = new Api(store);
    }

    /** Starts on the port (0 = any free port) with the seed data loaded. */
    public static StubServer start(int port) throws IOException {
        String prop = System.getProperty("stubserver.seed");
        Path seed = Paths.get(prop != null && !prop.isEmpty() ? prop : "stubs/server/seed.txt");
        if (!Files.isRegularFile(seed)) {
            throw new FileNotFoundException("stub server seed not found: " + seed.toAbsolutePath() + " (set -Dstubserver.seed)");
        }
        Store store = new Store();
        store.load(seed);
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, executor, store);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Every SMS sent so far, oldest first: {phone, text}. */
    public List<String[]> outbox() {
        synchronized (store) {
            List<String[]> copy = new ArrayList<>();
            for (String[] m : store.outbox) copy.add(m.clone());
            return copy;
        }
    }

    /** The text of the last SMS sent to the phone, or null. */
    public String lastSms(String phone) {
        synchronized (store) {
            for (int i = store.outbox.size() - 1; i >= 0; i--) {
                if (store.outbox.get(i)[0].equals(phone)) return store.outbox.get(i)[1];
            }
            return null;
        }
    }

    /** Copies of a table's rows as the server holds them, e.g. rows("devices"). */
    public List<Map<String, String>> rows(String table) {
        synchronized (store) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> r : store.table(table)) copy.add(new HashMap<>(r));
            return copy;
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.verbose = true;
        System.out.println("Stub server running at http://localhost:" + server.port() + "/ (API under /api/v1/, SMS at /outbox)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            int at = path.indexOf("/api/v1/");
            if (at >= 0) {
                Map<String, String> params = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), params);
                form(new String(body, StandardCharsets.UTF_8), params);
                String json;
                synchronized (store) {
                    json = Json.write(api.call(path.substring(at + 8), params));
                }
                if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " -> " + (json.length() > 160 ? json.substring(0, 160) + "..." : json));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/autocomplete/json")) {
                Map<String, String> params = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), params);
                String json;
                synchronized (store) {
                    json = Json.write(api.places(params.get("input")));
                }
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/outbox")) {
                StringBuilder sb = new StringBuilder();
                for (String[] m : outbox()) sb.append(m[0]).append(": ").append(m[1]).append('\n');
                send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file;
                synchronized (store) {
                    file = store.files.get(path.substring(path.lastIndexOf('/') + 1));
                }
                if (file != null) send(ex, 200, "image/jpeg", file);
                else send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            String json = "{\"error\":3,\"errorMsg\":\"Server error: " + e.getClass().getSimpleName() + "\"}";
            send(ex, 500, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
