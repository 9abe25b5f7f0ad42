/*
 * Stand-in for the app's download and solar-image servers (files.example, solar.example), which can't be
 * had here. It serves the files it is given from one folder, by URL path, over plain HTTP. Tests start it on
 * this machine; the run points the app's HTTP traffic at it (surefire's argLine sets http.proxyHost and
 * http.proxyPort), so the app's own URLs reach it unchanged.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class StubFileServer implements AutoCloseable {
    private final HttpServer server;

    /** Serves root/<path of the requested URL>; a missing file answers 404. */
    public StubFileServer(int port, File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
