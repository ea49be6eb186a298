/*
 * Stand-in support (not part of the app): opens the loopback listeners of the stand-in servers in stubs/server,
 * http or https with the keystore build/prepare.sh makes (target/stubs.jks), which the test JVM trusts; and the
 * form parsing and placeholder pictures both stand-ins need.
 */
package server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Listener {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private Listener() {
    }

    /** An http listener on ip:port, or an https one when tls is set; started with a small thread pool. */
    public static HttpServer open(String ip, int port, boolean tls) throws Exception {
        InetSocketAddress address = new InetSocketAddress(ip, port);
        HttpServer server;
        if (tls) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server = https;
        } else {
            server = HttpServer.create(address, 0);
        }
        server.setExecutor(Executors.newFixedThreadPool(4));
        return server;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs.jks"))) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    /**
     * name=value pairs of a query or form body (null gives none). Callers join k=v pairs without encoding some values
     * (user_id, tokens, raw JSON), so a piece without "=" belongs to the value before it, and a value that does not
     * decode is kept as sent.
     */
    public static Map<String, String> form(String text) {
        Map<String, String> raw = new LinkedHashMap<String, String>();
        String last = null;
        for (String part : text == null ? new String[0] : text.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                last = part.substring(0, eq);
                raw.put(last, part.substring(eq + 1));
            } else if (last != null && !part.isEmpty()) {
                raw.put(last, raw.get(last) + "&" + part);
            }
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : raw.entrySet()) {
            String value = entry.getValue();
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // kept as sent
            }
            form.put(entry.getKey(), value);
        }
        return form;
    }

    /** A plain placeholder picture: a PNG of width x height in one colour. */
    public static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
