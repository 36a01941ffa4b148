/*
 * Talks to the PacksMC catalog over one shared HttpClient and returns every result as a
 * CompletableFuture. listPacks and me build a path and go through getJson, which adds the
 * configured key, parses the body and turns any non-2xx status into an ApiException with the
 * server's error text. listPacks then maps each pack through entry, so absent fields read as
 * empty. fetchImage fetches any URL directly, without the key and without JSON. The key and the
 * base are read at each request, so a new key or URL property takes effect on the next call.
 */
package com.ellavo.packsmc;

import com.ellavo.config.TcConfig;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The PacksMC catalog client. Every call sends the key from {@link TcConfig} as
 * {@code Authorization: Bearer pmc_…} and reads JSON:
 * <ul>
 *   <li>{@code GET <base>/packs?q=&sort=&resolution=&cursor=&limit=} →
 *       {@code {"packs": [PackEntry…], "nextCursor": "…"}} (no nextCursor on the last page)</li>
 *   <li>{@code GET <base>/me} → {@code {"name": "…"}}, the key's account</li>
 *   <li>any refusal or error: a non-2xx status with {@code {"error": "message"}}</li>
 * </ul>
 * The base defaults to the public site; the system property {@code ellavo.packsmc.url} points it
 * at another server.
 */
public final class PacksMcApi {
    /**
     * Gson instances are thread-safe, so one serves every parse callback.
     */
    private static final Gson GSON = new Gson();
    /**
     * One client for all calls; it follows redirects and allows 10 seconds to connect, and each
     * request adds its own 20 second limit.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL).build();

    /**
     * nextCursor is null on the last page; otherwise it is passed back as listPacks' cursor to get
     * the next page.
     */
    public record Page(List<PackEntry> packs, String nextCursor) {}

    /** A refusal or error the API itself answered; the message is fit to show as it is. */
    public static class ApiException extends RuntimeException {
        public ApiException(String message) { super(message); }
    }

    private PacksMcApi() {}

    /**
     * Read again for every request, so a system property set after this class has loaded still
     * redirects later calls.
     */
    static String base() {
        return System.getProperty("ellavo.packsmc.url", "https://packsmc.com/api/v1");
    }

    public static CompletableFuture<Page> listPacks(String query, String sort, String resolution, String cursor, int limit) {
        // Every text parameter is URL-encoded and null is sent as empty, so q, sort and resolution
        // are always present; cursor is left out entirely for the first page.
        String q = "?q=" + enc(query) + "&sort=" + enc(sort) + "&resolution=" + enc(resolution)
                + "&limit=" + limit + (cursor == null ? "" : "&cursor=" + enc(cursor));
        return getJson("/packs" + q).thenApply(o -> {
            List<PackEntry> packs = new ArrayList<>();
            // A body without packs gives an empty page, not an error.
            if (o.has("packs")) for (JsonElement e : o.getAsJsonArray("packs")) packs.add(entry(e));
            return new Page(packs, text(o, "nextCursor"));
        });
    }

    /** The account name of the configured key. */
    public static CompletableFuture<String> me() {
        return getJson("/me").thenApply(o -> text(o, "name"));
    }

    public static CompletableFuture<byte[]> fetchImage(String url) {
        // Unlike getJson, this request carries no Authorization header and no Accept header; a
        // non-2xx status fails the future with an ApiException naming the status.
        return HTTP.sendAsync(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(20)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).thenApply(r -> {
            if (r.statusCode() / 100 != 2) throw new ApiException("Image not found (" + r.statusCode() + ")");
            return r.body();
        });
    }

    private static CompletableFuture<JsonObject> getJson(String path) {
        HttpRequest req = HttpRequest.newBuilder(URI.create(base() + path))
                .timeout(Duration.ofSeconds(20))
                .header("Accept", "application/json")
                .header("Authorization", "Bearer " + TcConfig.get().apiKey.trim())
                .build();
        return HTTP.sendAsync(req, HttpResponse.BodyHandlers.ofString()).thenApply(r -> {
            JsonObject o;
            try {
                // A body that is not a JSON object, such as an HTML error page or empty text,
                // becomes an empty object, so the status check below still runs.
                o = JsonParser.parseString(r.body()).getAsJsonObject();
            } catch (RuntimeException e) {
                o = new JsonObject();
            }
            // Parsing comes before the status check so that a refusal can carry the server's own
            // error text.
            if (r.statusCode() / 100 != 2) {
                String msg = text(o, "error");
                // A refusal with {"error": "..."} fails the future with that text; one with no
                // readable body says PacksMC answered and the status, such as 502. Callers that
                // join see it wrapped in CompletionException.
                throw new ApiException(msg != null ? msg : "PacksMC answered " + r.statusCode());
            }
            return o;
        });
    }

    /** An entry with absent text that is shown unchecked as "" and absent lists as empty lists. */
    private static PackEntry entry(JsonElement e) {
        // Gson leaves missing fields null, so the copy turns null name, resolution and author into
        // "" and null lists into List.of(); id, slug, URLs and licence fields may stay null.
        PackEntry p = GSON.fromJson(e, PackEntry.class);
        return new PackEntry(p.id(), p.slug(), orEmpty(p.name()), orEmpty(p.resolution()),
                p.gamemodes() == null ? List.of() : p.gamemodes(),
                p.mcVersions() == null ? List.of() : p.mcVersions(),
                p.thumbnailUrl(), p.downloads(), p.likes(), orEmpty(p.author()), p.authorVerified(),
                p.licenseCode(), p.licenseLabel(), p.exclusive(), p.downloadUrl());
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Absent keys and JSON null both give null, which is how listPacks marks the last page.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String enc(String s) {
        // Form encoding in UTF-8 turns spaces into + and escapes &, = and non-ASCII, so search
        // text cannot break the query.
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}
