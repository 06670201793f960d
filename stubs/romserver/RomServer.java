// Stand-in for the ROM server that the app's list URL names (https://roms.example/roms/get_capcom.txt),
// which can't be had here. It serves the files of the folder given on its command line over HTTPS on
// 127.0.0.1 port 443, for GET and POST alike (a POST's body is read and ignored); a missing file is 404.
// Its certificate is the key store that javax.net.ssl.keyStore names (the build makes target/roms.p12).
package romserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

public class RomServer {

    public static HttpServer start(final File folder) throws IOException, GeneralSecurityException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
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

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        start(new File(args[0]));
        System.out.println("Serving " + args[0] + " on https://127.0.0.1:443/");
    }
}
