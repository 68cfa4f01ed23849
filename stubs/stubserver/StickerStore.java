/*
 * Serves sticker-store HTTP requests from in-memory state: the packs registered through addPack,
 * kept in the order they were added, and a set of owned pack ids for each "uin", both guarded by
 * the instance lock. handle decodes the query into params. Paths that match the image pattern go
 * to image, which draws a solid-colour PNG or, when nothing matches, yields a 404 with an empty
 * body. Every other path goes to answer, which builds one JSON object per endpoint. owned creates
 * an empty set the first time it sees an account, so even listing calls record the uin. Unknown
 * paths still get an HTTP 200 response, with status 404 carried inside the JSON.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the sticker store: the open content list (packs an account named by "uin" owns
 * marked purchased) and short list (/openstore/), the
 * showcase, free purchases and their removal per account (/store/, accounts named by "uin"), and
 * the sticker images under /store/stickers/ (PNGs drawn at the sticker's size, half of it for a
 * preview).
 */
public class StickerStore implements HttpHandler {
    /** The base URL of sticker images the content list gives. */
    static final String BASE_URL = "https://c.cyrevia.com/store";
    private static final Pattern IMAGE = Pattern.compile("/store/stickers/(\\d+)/(?:icon|(\\d+)/(preview/)?\\w+)\\.png");

    private final Map<Integer, Pack> packs = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> purchases = new HashMap<>();

    private static final class Pack {
        int id;
        boolean free;
        final List<int[]> stickers = new ArrayList<>();
    }

    /** Publishes a pack of stickers of the given width and height, with ids 1, 2, ... */
    public synchronized void addPack(int id, boolean free, int count, int width, int height) {
        Pack pack = new Pack();
        pack.id = id;
        pack.free = free;
        for (int i = 1; i <= count; i++) {
            pack.stickers.add(new int[] {i, width, height});
        }
        packs.put(id, pack);
    }

    /** Whether the account owns the pack. */
    public synchronized boolean isPurchased(String uin, int packId) {
        return purchases.containsKey(uin) && purchases.get(uin).contains(packId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        Matcher image = IMAGE.matcher(path);
        if (image.matches()) {
            body = image(Integer.parseInt(image.group(1)), image.group(2) == null ? 0 : Integer.parseInt(image.group(2)), image.group(3) != null);
            type = "image/png";
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        } else {
            body = answer(path, params).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject answer(String path, Map<String, String> params) {
        JsonObject answer = new JsonObject();
        switch (path) {
            case "/openstore/contentlist": {
                JsonArray sets = new JsonArray();
                for (Pack pack : packs.values()) {
                    JsonObject set = new JsonObject();
                    set.addProperty("id", pack.id);
                    set.addProperty("is_free", pack.free);
                    set.addProperty("purchased", owned(params).contains(pack.id));
                    set.addProperty("sticker_picker_icon", BASE_URL + "/stickers/" + pack.id + "/icon.png");
                    JsonArray content = new JsonArray();
                    for (int[] s : pack.stickers) {
                        JsonObject sticker = new JsonObject();
                        sticker.addProperty("id", s[0]);
                        JsonObject size = new JsonObject();
                        size.addProperty("w", s[1]);
                        size.addProperty("h", s[2]);
                        sticker.add("size", size);
                        content.add(sticker);
                    }
                    set.add("content", content);
                    sets.add(set);
                }
                JsonObject stickers = new JsonObject();
                stickers.add("sets", sets);
                answer.add("stickers", stickers);
                answer.addProperty("base_url", BASE_URL);
                break;
            }
            case "/openstore/shortlist": {
                JsonObject data = new JsonObject();
                for (Pack pack : packs.values()) {
                    data.addProperty(String.valueOf(data.size() + 1), pack.id);
                }
                answer.addProperty("status", 200);
                answer.add("data", data);
                break;
            }
            case "/store/showcase": {
                JsonArray top = new JsonArray();
                for (Pack pack : packs.values()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", pack.id);
                    item.addProperty("store_id", "pack" + pack.id);
                    item.addProperty("purchased", owned(params).contains(pack.id));
                    top.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("top", top);
                answer.add("data", data);
                break;
            }
            case "/store/freebuy": {
                String product = String.valueOf(params.get("product"));
                Pack pack = product.startsWith("pack") ? packs.get(Integer.parseInt(product.substring(4))) : null;
                answer.addProperty("status", pack == null ? 404 : !pack.free ? 402 : !owned(params).add(pack.id) ? 409 : 200);
                break;
            }
            case "/store/deletepurchase":
                answer.addProperty("status", owned(params).remove(Integer.valueOf(String.valueOf(params.get("product_id")))) ? 200 : 404);
                break;
            default:
                answer.addProperty("status", 404);
        }
        return answer;
    }

    private Set<Integer> owned(Map<String, String> params) {
        return purchases.computeIfAbsent(params.get("uin"), k -> new HashSet<>());
    }

    /** A PNG in the pack's colour at the sticker's size (a preview at half), 64 px for the icon. */
    private synchronized byte[] image(int packId, int stickerId, boolean preview) throws IOException {
        Pack pack = packs.get(packId);
        int[] size = null;
        for (int[] s : pack == null ? new ArrayList<int[]>() : pack.stickers) {
            if (s[0] == stickerId) {
                size = s;
            }
        }
        if (pack == null || stickerId != 0 && size == null) {
            return null;
        }
        int w = size == null ? 64 : preview ? size[1] / 2 : size[1];
        int h = size == null ? 64 : preview ? size[2] / 2 : size[2];
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.HSBtoRGB((packId * 0.17f + stickerId * 0.05f) % 1f, 0.8f, 0.9f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }
}
