/*
 * Stand-in (not part of the app): the ad service the VeldeTix SDK calls (tp.adserver.example and iap.adserver.example,
 * mapped to 127.0.0.2 by stubs/hosts), one https listener on 443 routed by path. It answers from what it is sent and
 * from the campaign data in stubs/data/ad/ (AdService), serves the images it hands out, and records every call for
 * tests; a test can make the next call to one path fail or answer late.
 */
package server.ad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import server.Listener;

public final class AdServer {
    /** One request as it arrived: method, path (as sent, e.g. /ad_impressions//active) and its form, decoded. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> form;

        Call(String method, String path, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.form = Collections.unmodifiableMap(form);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + form;
        }
    }

    private static final List<Call> CALLS = new ArrayList<Call>();
    /** Path → replies for its next calls, in turn; a null reply means no answer (HTTP 503, a connection error to the SDK). */
    private static final Map<String, LinkedList<String>> FAILS = new HashMap<String, LinkedList<String>>();
    /** Path → how long its next call waits before it is answered. */
    private static final Map<String, Long> DELAYS = new HashMap<String, Long>();
    private static HttpServer server;
    private static AdService service;

    private AdServer() {
    }

    /** Starts the listener once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            service = new AdService("stubs/data/ad/campaigns.json");
            server = Listener.open("127.0.0.2", 443, true);
            server.createContext("/", AdServer::handle);
            server.start();
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("ad stand-in did not start", e);
        }
    }

    /** The calls received since the start or the last reset, oldest first. */
    public static synchronized List<Call> calls() {
        return new ArrayList<Call>(CALLS);
    }

    /** Forgets the recorded calls, pending failures and what the service kept (sessions, impressions, purchases). */
    public static synchronized void reset() {
        CALLS.clear();
        FAILS.clear();
        DELAYS.clear();
        if (service != null) {
            service.reset();
        }
    }

    /** The next call to path gets reply (e.g. {"error":{...}}) instead of its answer; null = no answer at all. Called again, the call after it too. */
    public static synchronized void failNext(String path, String reply) {
        FAILS.computeIfAbsent(path, p -> new LinkedList<String>()).add(reply);
    }

    /** The next call to path is answered only after millis (a slow service, for the caller's timeouts). */
    public static synchronized void delayNext(String path, long millis) {
        DELAYS.put(path, millis);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            Long delay;
            synchronized (AdServer.class) {
                delay = DELAYS.remove(path);
            }
            if (delay != null) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] reply;
            synchronized (AdServer.class) {
                Map<String, String> form = Listener.form((query == null ? "" : query) + "&" + body);
                CALLS.add(new Call(exchange.getRequestMethod(), path, form));
                if (FAILS.containsKey(path)) {
                    reply = bytes(FAILS.get(path).poll());
                    if (FAILS.get(path).isEmpty()) {
                        FAILS.remove(path);
                    }
                    status = reply == null ? 503 : 200;
                } else if (path.startsWith("/images/")) {
                    reply = service.image(path.substring("/images/".length()));
                    type = "image/png";
                } else {
                    reply = bytes(service.answer(path, form));
                }
            }
            if (reply == null && status == 200) {
                status = 404;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, reply == null || reply.length == 0 ? -1 : reply.length);
            if (reply != null && reply.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] bytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
