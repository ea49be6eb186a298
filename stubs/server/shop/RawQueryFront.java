/*
 * Stand-in support for the shop's server (not part of the app): a loopback port in front of the stand-in's http
 * listener. The JDK's HTTP server refuses a request line whose query holds characters such as { } | " that browsers
 * send unescaped, and the app opens its filter and no-result pages with raw JSON there; so each request line is
 * percent-escaped here and the bytes are handed on unchanged otherwise.
 */
package server.shop;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RawQueryFront {
    private static final String URI_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
            + "-_.!~*'();/?:@&=+$,[]%";
    private static final Pattern LENGTH = Pattern.compile("(?im)^content-length:\\s*(\\d+)");

    private RawQueryFront() {
    }

    /** Binds the public port now (so a port in use shows at once) and relays it to backendPort from then on. */
    static void open(int port, int backendPort) throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (true) {
                Socket client = socket.accept();
                daemon(() -> relay(client, backendPort));
            }
        });
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ignored) {
                // the connection ended
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private static void relay(Socket client, int backendPort) throws IOException {
        Socket backend;
        try {
            backend = new Socket(InetAddress.getByName("127.0.0.1"), backendPort);
        } catch (IOException e) {
            client.close();
            throw e;
        }
        // the answers flow back as they are; the pair closes when the backend's side ends
        daemon(() -> {
            try (client; backend) {
                backend.getInputStream().transferTo(client.getOutputStream());
            }
        });
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = backend.getOutputStream();
            String head;
            while ((head = head(in)) != null) {
                int end = head.indexOf("\r\n");
                out.write((escape(head.substring(0, end)) + head.substring(end)).getBytes(StandardCharsets.ISO_8859_1));
                if (head.toLowerCase(Locale.ROOT).contains("transfer-encoding: chunked")) {
                    in.transferTo(out);
                    break;
                }
                Matcher length = LENGTH.matcher(head);
                if (length.find()) {
                    out.write(in.readNBytes(Integer.parseInt(length.group(1))));
                }
                out.flush();
            }
            backend.shutdownOutput();
        } catch (IOException e) {
            backend.close();
            throw e;
        }
    }

    /** The request line and headers up to the blank line, one byte a char; null at the end of the stream. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int last = 0;
        for (int b = in.read(); b >= 0; b = in.read()) {
            bytes.write(b);
            last = last << 8 | b;
            if (last == 0x0d0a0d0a) {
                return bytes.toString(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** The request line with each byte outside the URI characters written as %XX. */
    private static String escape(String line) {
        int from = line.indexOf(' ') + 1;
        int to = line.lastIndexOf(' ');
        if (from <= 0 || to < from) {
            return line;
        }
        StringBuilder sb = new StringBuilder(line.substring(0, from));
        for (char c : line.substring(from, to).toCharArray()) {
            sb.append(URI_CHARS.indexOf(c) >= 0 ? String.valueOf(c) : String.format("%%%02X", (int) c));
        }
        return sb.append(line.substring(to)).toString();
    }
}
