/*
 * Runs the stand-ins of the league's records API and the team registration API on one local
 * HTTP server, and points the JVM's http proxy at it, so that the app's own endpoints (plain
 * http on their own hosts) reach them unchanged.
 */
package in.renroto.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

public class StandInServers {

    public static final String RECORDS_PATH = "/index.php/api/records";
    public static final String TEAM_REGISTRATION_PATH = "/api/v1";

    private final HttpServer server;

    public StandInServers() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(RECORDS_PATH, new RecordsApiStandIn(Paths.get("stubs/servers/records.csv")));
        server.createContext(TEAM_REGISTRATION_PATH, new TeamRegistrationApiStandIn(TEAM_REGISTRATION_PATH));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Answers with a JSON body. */
    public static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
