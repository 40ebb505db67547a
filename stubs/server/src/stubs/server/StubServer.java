// Stand-in for the app's backend, which cannot be reached here: an HTTP server on 127.0.0.1 that takes
// any path, picks the operation by the "interface" header (or an "interface" form/query parameter) and
// answers from Backend. It also serves /img/<name>.png (a small PNG) and /page/<name> (a seed page).
// Start: java -cp <classes> stubs.server.StubServer   (port: -Dsl.server.port, default 8930;
// seed: -Dsl.server.seed, default stubs/server/seed.json), or StubServer.start(port) in a test.
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

public final class StubServer {

    private static HttpServer server;
    private static ExecutorService executor;
    private static Backend backend;
    private static Map<String, Object> pages;
    private static String baseUrl;

    private StubServer() {
    }

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("sl.server.port", 8930));
    }

    /** Starts the server on 127.0.0.1:port with fresh data from the seed file; port 0 picks a free port. */
    @SuppressWarnings("unchecked")
    public static synchronized void start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8);
        Map<String, Object> seed = (Map<String, Object>) Json.parse(text.replace("{base}", baseUrl));
        pages = (Map<String, Object>) seed.get("pages");
        backend = new Backend(seed);
        server.createContext("/", StubServer::handle);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        log("listening on " + baseUrl);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The port the server listens on. */
    public static int port() {
        return server.getAddress().getPort();
    }

    /** The phone code last sent to a phone and not yet used (also written to the log), or null. */
    public static String codeFor(String phone) {
        return backend.codeFor(phone);
    }

    /** The contact histories stored so far, oldest first: each the app's arguments, its puid resolved. */
    public static List<Map<String, Object>> contacts() {
        return backend.contacts();
    }

    static String baseUrl() {
        return baseUrl;
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private static File seedFile() {
        String path = System.getProperty("sl.server.seed");
        if (path != null) {
            return new File(path);
        }
        File f = new File("stubs/server/seed.json");
        return f.exists() ? f : new File("seed.json");
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey(), h.getValue().get(0));
            }
            Map<String, String> form = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
            String op = headers.containsKey("interface") ? headers.get("interface") : form.get("interface");
            String path = ex.getRequestURI().getPath();
            if (op == null && path.startsWith("/img/")) {
                send(ex, 200, "image/png", png(path.substring(5)), null);
            } else if (op == null && path.startsWith("/page/") && pages.containsKey(path.substring(6))) {
                String name = path.substring(6);
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + name
                        + "</title></head><body><p>" + pages.get(name) + "</p></body></html>").getBytes(StandardCharsets.UTF_8), null);
            } else if (op == null) {
                send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8), null);
            } else {
                Backend.Reply r = backend.call(op, form, headers);
                log(op + " " + form + " -> " + (r.body instanceof Map ? ((Map<?, ?>) r.body).get("status") : "") + " " + r.headers);
                send(ex, 200, "application/json; charset=utf-8", Json.write(r.body).getBytes(StandardCharsets.UTF_8), r.headers);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** Adds the k=v pairs of a form body or query; each value is URL-decoded once. */
    private static void parseForm(String text, Map<String, String> out) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, Map<String, String> extra) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        if (extra != null) {
            for (Map.Entry<String, String> e : extra.entrySet()) {
                h.set(e.getKey(), e.getValue());
            }
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A small solid PNG whose colour follows from its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A provider phone number as the app's SLDES.decrypt reads it (DES with SLDES's key). */
    static String encryptPhone(String phone) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
            StringBuilder hex = new StringBuilder();
            for (byte b : c.doFinal(phone.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key of the app's SLDES.desSecretKey (its scheme: DES/ECB/PKCS5Padding, hex text). */
    private static final String DES_KEY = "desKey08";
}
