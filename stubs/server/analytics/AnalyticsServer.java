/*
 * Stand-in (not part of the app): the analytics collection service that Google Analytics dispatches its hits to
 * (ssl.google-analytics.com and www.google-analytics.com, mapped to 127.0.0.3 by stubs/hosts), one https listener on
 * 443. It takes the hit batches as sent, one hit's parameters a line, gzip-compressed or not, and keeps each hit for
 * tests.
 */
package server.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import server.Listener;

public final class AnalyticsServer {
    private static final List<Map<String, String>> HITS = new ArrayList<Map<String, String>>();
    private static HttpServer server;

    private AnalyticsServer() {
    }

    /** Starts the listener once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = Listener.open("127.0.0.3", 443, true);
            server.createContext("/", AnalyticsServer::handle);
            server.start();
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("analytics stand-in did not start", e);
        }
    }

    /** The hits received so far, each as its decoded parameters (t, cd, ec, ea, el, ti, tr, cu ...), oldest first. */
    public static synchronized List<Map<String, String>> hits() {
        return new ArrayList<Map<String, String>>(HITS);
    }

    private static void handle(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (ex.getRequestURI().getRawQuery() != null) {
            body = ex.getRequestURI().getRawQuery() + "\n" + body;
        }
        synchronized (AnalyticsServer.class) {
            for (String line : body.split("\n")) {
                if (!line.isEmpty()) {
                    HITS.add(Listener.form(line));
                }
            }
        }
        // Each request gets 200 and no body; the real service answers a hit on its collect path
        // with a small GIF image.
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }
}
