/*
 * Stand-in for the promotion ad server, which can't be had here: a small HTTP server on loopback
 * that serves the files of one folder by their path, the query left out, so that
 * /adsManagement/appinfoJason.php?uid=25 answers with the file adsManagement/appinfoJason.php and a
 * missing file answers 404. It keeps each request's path and query in requests.
 */
package promotion;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PromotionServer {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PromotionServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
