// Stand-in for the PacksMC server, which can't be reached from here: the catalog routes the mod's
// PacksMcApi uses, served over HTTPS on loopback from a catalog file (accounts and packs).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import net.fabricmc.loader.api.FabricLoader;

public final class PacksMcServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final JsonObject catalog;
    private final HttpsServer server;
    private final String origin;

    private PacksMcServer(JsonObject catalog, HttpsServer server) {
        this.catalog = catalog;
        this.server = server;
        this.origin = "https://localhost:" + server.getAddress().getPort();
    }

    /** Serves the catalog on loopback at port (0: a free one), with the certificate in keystore. */
    public static PacksMcServer start(int port, Path catalogFile, Path keystore) throws Exception {
        JsonObject catalog = JsonParser.parseString(Files.readString(catalogFile)).getAsJsonObject();
        if (!Files.exists(keystore)) {
            Files.createDirectories(keystore.toAbsolutePath().getParent());
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keystore.toString(), "-storepass", "changeit").inheritIO().start();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (var in = new FileInputStream(keystore.toFile())) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        PacksMcServer s = new PacksMcServer(catalog, server);
        server.createContext("/", s::handle);
        server.start();
        return s;
    }

    /** Starts it for the game: its certificate becomes the trust store and the mod is pointed at it. */
    public static PacksMcServer startForGame(int port, Path catalogFile) throws Exception {
        Path keystore = FabricLoader.getInstance().getGameDir().resolve("packsmc-localhost.p12");
        PacksMcServer s = start(port, catalogFile, keystore);
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("ellavo.packsmc.url", s.origin + "/api/v1");
        System.out.println("PacksMC stand-in on " + s.origin);
        return s;
    }

    public String origin() {
        return origin;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/thumbs/")) {
                // Every thumbnail path gets the same blank 320 by 180 PNG, whatever pack it names.
                send(ex, 200, "image/png", blankPng());
            } else if (path.startsWith("/packs/")) {
                // A pack page is only a placeholder showing the path after /packs/.
                String page = "<html><body><h1>" + path.substring(7) + "</h1><p>PacksMC stand-in pack page</p></body></html>";
                send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/v1/")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String key = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
                JsonObject accounts = catalog.getAsJsonObject("accounts");
                if (!accounts.has(key)) {
                    json(ex, 401, error("This API key isn't valid. Check it on your PacksMC account page."));
                } else if (path.equals("/api/v1/me")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", accounts.get(key).getAsString());
                    json(ex, 200, o);
                } else if (path.equals("/api/v1/packs")) {
                    json(ex, 200, list(query(ex.getRequestURI().getRawQuery())));
                } else {
                    json(ex, 404, error("No such route"));
                }
            } else {
                json(ex, 404, error("Not found"));
            }
        } catch (RuntimeException e) {
            json(ex, 400, error("Bad request: " + e.getMessage()));
        }
    }

    /** Filtered by q (name or author) and resolution, sorted, then one page from the cursor. */
    private JsonObject list(Map<String, String> q) {
        String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        String resolution = q.getOrDefault("resolution", "");
        List<JsonObject> packs = new ArrayList<>();
        for (JsonElement e : catalog.getAsJsonArray("packs")) {
            JsonObject p = e.getAsJsonObject();
            String hay = (str(p, "name") + "\n" + str(p, "author")).toLowerCase(Locale.ROOT);
            if (!hay.contains(text)) continue;
            if (!resolution.isEmpty() && !resolution.equals(str(p, "resolution"))) continue;
            packs.add(p);
        }
        String sort = q.getOrDefault("sort", "downloads");
        Comparator<JsonObject> order = sort.equals("recent")
                ? Comparator.comparing((JsonObject p) -> str(p, "added")).reversed()
                : Comparator.comparingLong((JsonObject p) -> p.has(sort) ? p.get(sort).getAsLong() : 0).reversed();
        packs.sort(order.thenComparing(p -> str(p, "id")));

        int from = q.containsKey("cursor") ? Integer.parseInt(new String(Base64.getUrlDecoder().decode(q.get("cursor")))) : 0;
        int limit = Math.max(1, Math.min(100, Integer.parseInt(q.getOrDefault("limit", "48"))));
        int to = Math.min(packs.size(), from + limit);
        JsonArray page = new JsonArray();
        for (JsonObject p : packs.subList(Math.min(from, to), to)) {
            JsonObject out = p.deepCopy();
            out.remove("added");
            for (String link : new String[]{"thumbnailUrl", "downloadUrl"})
                if (out.has(link)) out.addProperty(link, origin + out.get(link).getAsString());
            page.add(out);
        }
        JsonObject o = new JsonObject();
        o.add("packs", page);
        if (to < packs.size()) o.addProperty("nextCursor", Base64.getUrlEncoder().encodeToString(String.valueOf(to).getBytes()));
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) out.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static byte[] blankPng() throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
