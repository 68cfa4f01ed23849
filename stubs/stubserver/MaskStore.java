package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Stands in for the masks host: /masks/list/v&lt;engine version&gt; answers the masks list with an
 * ETag (304 when If-None-Match holds it), /masks/files/&lt;archive&gt; the archives from the
 * "Range: bytes=N-" offset (206, or 416 past the end). Each archive's etag is its CRC32 in hex.
 */
public class MaskStore implements HttpHandler {
    private static final String FILES = "/masks/files/";

    private final Map<String, byte[]> archives = new LinkedHashMap<>();
    private int engineVersion = -1;

    /** Publishes the mask engine's model archive for an engine version. */
    public synchronized void setModel(int engineVersion, byte[] archive) {
        this.engineVersion = engineVersion;
        archives.put("model.zip", archive);
    }

    /** Publishes a mask's archive. */
    public synchronized void addMask(String name, byte[] archive) {
        archives.put(name + ".zip", archive);
    }

    /** The etag and CRC32 the list gives an archive. */
    public static String crc32(byte[] archive) {
        CRC32 crc = new CRC32();
        crc.update(archive);
        return Long.toHexString(crc.getValue());
    }

    private static JsonObject source(String archive, byte[] bytes) {
        JsonObject o = new JsonObject();
        o.addProperty("archive", archive);
        o.addProperty("etag", crc32(bytes));
        o.addProperty("crc32", crc32(bytes));
        return o;
    }

    private synchronized String list(String baseUrl) {
        JsonObject answer = new JsonObject();
        answer.addProperty("base_url", baseUrl);
        JsonArray masks = new JsonArray();
        for (Map.Entry<String, byte[]> e : archives.entrySet()) {
            if (e.getKey().equals("model.zip")) {
                answer.add("model", source(e.getKey(), e.getValue()));
            } else {
                JsonObject mask = source(e.getKey(), e.getValue());
                String name = e.getKey().substring(0, e.getKey().length() - 4);
                mask.addProperty("name", name);
                mask.addProperty("image", name + ".png");
                masks.add(mask);
            }
        }
        answer.add("masks", masks);
        return answer.toString();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("X-Forwarded-Host");
        String proto = exchange.getRequestHeaders().getFirst("X-Forwarded-Proto");
        byte[] body = new byte[0];
        int code = 404;
        if (path.equals("/masks/list/v" + engineVersion)) {
            body = list((proto == null ? "http" : proto) + "://" + host + FILES).getBytes(StandardCharsets.UTF_8);
            String etag = "\"" + crc32(body) + "\"";
            exchange.getResponseHeaders().set("ETag", etag);
            // Only the exact quoted tag matches here. A list of tags, a weak tag or * gets a 200,
            // though HTTP counts each of them as a match.
            code = etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match")) ? 304 : 200;
        } else if (path.startsWith(FILES)) {
            byte[] archive;
            synchronized (this) {
                archive = archives.get(path.substring(FILES.length()));
            }
            if (archive != null) {
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                if (from >= archive.length) {
                    code = 416;
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + archive.length);
                } else {
                    // Without a Range header this still answers 206 with the whole archive, where
                    // HTTP gives 200 to a request that has no range.
                    code = 206;
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (archive.length - 1) + "/" + archive.length);
                    body = Arrays.copyOfRange(archive, from, archive.length);
                }
            }
        }
        if (code == 304) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
