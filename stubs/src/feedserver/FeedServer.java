package feedserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's feed and content servers: serves the files of a folder (stubs/feed/)
 * over HTTP on the address and port of a URL from the app's settings.
 */
public final class FeedServer {

    private FeedServer() {
    }

    public static HttpServer start(String settingsUrl, File root) throws IOException {
        URL url = new URL(settingsUrl);
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName(url.getHost()), url.getPort()), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String type = file.getName().endsWith(".json") ? "application/json"
                        : file.getName().endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                        : URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), body);
                }
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }
}
