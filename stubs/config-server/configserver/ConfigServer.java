// Stand-in for the config server behind MainActivity.checkForUpdates, which can't be had here:
// serves the JSON document it is given (working, newCoupons, playStoreUrl) over HTTP on 127.0.0.1.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Binds port 0 so the system picks a free port, which url reports; any path but PATH gets a
 * plain-text 404, and close stops without waiting.
 */
public class ConfigServer implements AutoCloseable {

    public static final String PATH = "/dressy/dressy8.json";

    private final HttpServer server;

    public ConfigServer(final String document) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals(PATH);
                byte[] body = (found ? document : "not found").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** The document's url on this machine. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
