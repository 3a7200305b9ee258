// Stand-in for the app's catalogue server (ringtone lists, notifications, storage mp3 files), which
// can't be had. A plain JDK HTTP server on 127.0.0.2 and a free port that answers every GET from a
// data folder, read at request time: the request path (query ignored) names a file under the
// folder; a path ending in "/" or naming a directory gets that directory's index.json; a missing
// file gets 404 with an empty body. Every request is recorded as "GET /path?query", in order.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CatalogServer {
    private final File dataDir;
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public CatalogServer(File dataDir) {
        this.dataDir = dataDir;
    }

    // Starts the server and returns its base URL, e.g. "http://127.0.0.2:41234".
    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.2", e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.2:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // The requests received so far, oldest first.
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
                    + (query == null ? "" : "?" + query));
        }
        String path = exchange.getRequestURI().getPath();
        File file = new File(dataDir, path);
        if (path.endsWith("/") || file.isDirectory()) {
            file = new File(file, "index.json");
        }
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".txt")) {
            return "text/plain";
        }
        return "application/octet-stream";
    }
}
