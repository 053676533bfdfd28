// Stand-in for the cloud backup service: PUT (or POST) /<file name> stores the request body under
// that name in a folder and answers 200; GET /<file name> gives it back, 404 when absent.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class CloudBackupServer {

    private CloudBackupServer() {
    }

    /** The folder named by -Dssw.cloud.dir, else target/cloud-backup of the working folder. */
    public static Path defaultFolder() {
        return Paths.get(System.getProperty("ssw.cloud.dir", "target/cloud-backup"));
    }

    /** Starts the server on 127.0.0.1 and a free port; getAddress().getPort() tells which. */
    public static HttpServer start(final Path folder) throws IOException {
        Files.createDirectories(folder);
        return StandIns.serve(exchange -> handle(exchange, folder));
    }

    private static void handle(HttpExchange exchange, Path folder) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            exchange.sendResponseHeaders(400, -1);
        } else if ("PUT".equals(method) || "POST".equals(method)) {
            Files.write(folder.resolve(name), readAll(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, -1);
        } else if (!"GET".equals(method)) {
            exchange.sendResponseHeaders(405, -1);
        } else if (!Files.isRegularFile(folder.resolve(name))) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(folder.resolve(name));
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
