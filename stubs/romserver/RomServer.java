// Stand-in for the ROM server that the app's list URL names (http://roms.example/roms/get_capcom.txt),
// which can't be had here. It serves the files of the folder given on its command line, on 127.0.0.1
// port 80, for GET and POST alike (a POST's body is read and ignored); a missing file is 404.
package romserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class RomServer {

    public static HttpServer start(final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]));
        System.out.println("Serving " + args[0] + " on http://127.0.0.1:80/");
    }
}
