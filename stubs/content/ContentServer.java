/*
 * Stand-in for the content server that CardHelper reads the card list and the promoted packages
 * from. It serves the files below a folder by request path, and 404 for anything else. The app's
 * URLs stay as written: the JVM's proxy settings (http.proxyHost, http.proxyPort) point them here.
 */
package content;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ContentServer {

    /** Serves the files below root on 127.0.0.1:port; port 0 takes a free one. */
    public static HttpServer start(int port, final File root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** java -cp target/classes content.ContentServer [port] [folder] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File root = new File(args.length > 1 ? args[1] : "stubs/content");
        HttpServer server = start(port, root);
        System.out.println("Serving " + root + " on 127.0.0.1:" + server.getAddress().getPort());
    }
}
