// Starts the stand-ins of the holiday calendar API and the cloud backup service on 127.0.0.1 and
// points the app at them through the system properties ssw.calendar.origin and ssw.cloud.url.
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class StandIns {

    private static HttpServer calendar;
    private static HttpServer cloud;

    private StandIns() {
    }

    /** Starts both servers once per JVM and sets both properties; later calls only set them again. */
    public static synchronized void startAll() throws IOException {
        if (calendar == null) {
            calendar = CalendarServer.start(CalendarServer.defaultDataFile());
            cloud = CloudBackupServer.start(CloudBackupServer.defaultFolder());
        }
        System.setProperty("ssw.calendar.origin", "http://127.0.0.1:" + calendar.getAddress().getPort());
        System.setProperty("ssw.cloud.url", "http://127.0.0.1:" + cloud.getAddress().getPort());
    }

    /** Serves the handler on 127.0.0.1 and a free port, closing each exchange after it. */
    static HttpServer serve(final HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    /** Starts both servers and prints the settings that point the app at them; runs until stopped. */
    public static void main(String[] args) throws IOException {
        startAll();
        System.out.println("-Dssw.calendar.origin=" + System.getProperty("ssw.calendar.origin")
                + " -Dssw.cloud.url=" + System.getProperty("ssw.cloud.url"));
        System.out.println("holidays from " + CalendarServer.defaultDataFile().toAbsolutePath()
                + ", backups in " + CloudBackupServer.defaultFolder().toAbsolutePath());
    }
}
