// Stand-in for the RPM repository hosts of ERepository, not the real servers: an HTTP proxy on
// 127.0.0.1 that answers "GET http://HOST/PATH/" with an HTML page of links to the files in
// ROOT/HOST/PATH, and 404 where that folder does not exist.
// Run: java stubs/RpmRepoServer.java PORT ROOT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class RpmRepoServer {

    public static void main(String[] args) throws IOException {
        File root = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> answer(exchange, root));
        server.start();
    }

    private static void answer(HttpExchange exchange, File root) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        // list() returns null for a path that names a file, so a file request also gets 404 here,
        // whereas real repository hosts serve the file itself.
        String[] names = new File(new File(root, host), uri.getPath()).list();
        if (names == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Arrays.sort(names);
        StringBuilder page = new StringBuilder("<html><body>\n");
        for (String name : names) {
            page.append("<a href=\"").append(name).append("\">").append(name).append("</a><br>\n");
        }
        byte[] body = page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
