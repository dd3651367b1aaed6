// Stand-in for the app store's server: on 127.0.0.1 it serves an app-details page for each package
// of a catalogue file (package=version lines) and 404 for other packages. The page gives the
// version as the text of the element with itemprop="softwareVersion", as the store's page does.
// Runs and tests point the app's store_details_url setting at getDetailsUrl().
package appstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class StoreServer {
    private final HttpServer server;
    private final Map<String, String> catalogue = new HashMap<>();

    private StoreServer(int port, Path catalogueFile) throws IOException {
        for (String line : Files.readAllLines(catalogueFile, StandardCharsets.UTF_8)) {
            int equals = line.indexOf('=');
            if (equals > 0) {
                catalogue.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/store/apps/details", this::handle);
    }

    /** Starts a server on the given port (0 for any free one) serving the catalogue file. */
    public static StoreServer start(int port, Path catalogueFile) throws IOException {
        StoreServer store = new StoreServer(port, catalogueFile);
        store.server.start();
        return store;
    }

    /** The address the app puts a package name after. */
    public String getDetailsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String packageName = query != null && query.startsWith("id=") ? query.substring(3) : "";
        String version = catalogue.get(packageName);
        byte[] body = (version == null
                ? "<html><body>Not found</body></html>"
                : "<html><body><h1>" + packageName + "</h1><div class=\"info\">Current Version "
                + "<span itemprop=\"softwareVersion\"> " + version + " </span></div></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
