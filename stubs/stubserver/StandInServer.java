package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the messenger's servers in tests: the login host (auth), the phone sign-in host
 * (smsreg), the WIM API with its event fetch, and the JSON-RPC ("Robusto") host. It listens on
 * 127.0.0.1 at a free port; the client rewrites each URL to {@link #getAlias()} and names the
 * original scheme and host in X-Forwarded-Proto / X-Forwarded-Host. Answers are computed from the
 * request and {@link ServerState}.
 */
public class StandInServer {

    private static final String SIG = "sig_sha256=";

    private final ServerState state = new ServerState();
    /** The masks host's list and archives. */
    public final MaskStore masks = new MaskStore();
    /** The sticker store and its images. */
    public final StickerStore stickers = new StickerStore();
    private HttpServer http;
    private ExecutorService executor;

    /** One parsed request. */
    private static class Request {
        String method;
        /** Scheme, host and path as the client wrote them. */
        String originalUrl;
        String path;
        String query;
        String body;
        /** The body of a file upload, kept as bytes. */
        byte[] raw;
        /** The HTTP status of the answer. */
        int status = 200;
        final Map<String, List<String>> params = new LinkedHashMap<>();

        String get(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        /** The string the client signed: the form body of a POST, else the query. */
        String signed() {
            return "POST".equals(method) && raw == null ? body : query;
        }
    }

    /** Starts listening on 127.0.0.1 at a free port. */
    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.createContext("/masks/", masks);
        http.createContext("/openstore/", stickers);
        http.createContext("/store/", stickers);
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The base the client sends requests to, "http://127.0.0.1:PORT". */
    public String getAlias() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Makes (or re-passwords) an account for password sign-in; returns its aimId. */
    public String createAccount(String login, String password) {
        return state.createAccount(login, password);
    }

    /** The SMS code last sent to a phone number (msisdn digits), or null. */
    public String getSmsCode(String msisdn) {
        return state.smsCode(msisdn);
    }

    /** Sets this server's clock that many seconds ahead of the machine's (behind if negative). */
    public void setClockOffset(long seconds) {
        state.clockOffset = seconds;
    }

    /** Queues a raw event of any type for every session of an account. */
    public void queueEvent(String aimId, String type, JsonElement eventData) {
        state.queueEvent(aimId, type, eventData, null);
    }

    /**
     * Stores a file of an account on the file server, of which the first bytes (data) have
     * arrived out of size; returns its link code.
     */
    public String addFile(String aimId, String name, byte[] data, long size) {
        return state.addFile(aimId, name, data, size, 0, 0);
    }

    /** The Facebook token the app's server keeps for an account, or null. */
    public String getFacebookToken(String aimId) {
        return state.facebookToken(aimId);
    }

    /** Whether the account has muted the chat with a buddy. */
    public boolean isMuted(String aimId, String buddy) {
        return state.isMuted(aimId, buddy);
    }

    /** Stores a snap of a user; returns its snapId. */
    public long addSnap(String aimId, String url, String contentType, long duration) {
        return state.addSnap(aimId, url, contentType, duration);
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        Request r = null;
        try {
            r = parse(exchange);
            answer = route(r);
        } catch (RuntimeException e) {
            answer = wim(null, new ServerState.Fail(500, String.valueOf(e)));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(r == null ? 200 : r.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getRawPath();
        if (r.path == null || r.path.isEmpty()) {
            r.path = "/";
        }
        String proto = exchange.getRequestHeaders().getFirst("X-Forwarded-Proto");
        String host = exchange.getRequestHeaders().getFirst("X-Forwarded-Host");
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
        }
        r.originalUrl = (proto == null ? "http" : proto) + "://" + host + r.path;
        r.query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        r.raw = r.path.equals("/upload") ? body : null;
        r.body = r.raw != null ? "" : new String(body, StandardCharsets.UTF_8);
        addParams(r.params, r.query);
        if (!r.body.startsWith("{")) {
            addParams(r.params, r.body);
        }
        return r;
    }

    private static void addParams(Map<String, List<String>> params, String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** The client's parameter encoding. */
    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks sig_sha256 of a signed request against the session key of the token named by "a"
     * (or of the session named by "aimsid"); returns that token or refuses with the given code.
     */
    private ServerState.Token checkSignature(Request r, int failCode) {
        ServerState.Token t = r.get("a") != null ? state.token(r.get("a")) : state.sessionToken(r.get("aimsid"));
        String signed = r.signed();
        int at = signed.indexOf("&" + SIG);
        if (t == null || at < 0) {
            throw new ServerState.Fail(failCode, "Authentication Required");
        }
        String sig = signed.substring(at + 1 + SIG.length());
        if (sig.indexOf('&') >= 0) {
            sig = sig.substring(0, sig.indexOf('&'));
        }
        String base = r.method + "&" + encode(r.originalUrl) + "&" + encode(signed.substring(0, at));
        String expected = ServerState.hmacBase64(t.sessionKey, base);
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                decode(sig).getBytes(StandardCharsets.UTF_8))) {
            throw new ServerState.Fail(failCode, "Authentication Required: bad signature");
        }
        return t;
    }

    /** The request a signed URL stands for: a POST of its query to its address. */
    private static Request signedUrl(String url) {
        Request r = new Request();
        r.method = "POST";
        r.originalUrl = url.substring(0, url.indexOf('?'));
        r.body = url.substring(url.indexOf('?') + 1);
        addParams(r.params, r.body);
        return r;
    }

    // ---- routing ----

    private String route(Request r) {
        if (r.path.equals("/") || r.path.equals("/genToken")) {
            return robusto(r);
        }
        if (r.path.equals("/upload") || r.path.startsWith("/info/") || r.path.startsWith("/snapinfo/")) {
            return files(r);
        }
        if (r.path.equals("/imgsearch")) {
            return imageSearch(r.get("q"), toLong(r.get("page"), 0), toLong(r.get("count"), 10));
        }
        if (r.path.startsWith("/sigauth/") || r.path.startsWith("/apigate/")) {
            return facebook(r);
        }
        try {
            return wim(r, answer(r));
        } catch (ServerState.Fail f) {
            return wim(r, f);
        }
    }

    /** The data of a WIM, auth or smsreg answer. */
    private JsonObject answer(Request r) {
        String aimsid = r.get("aimsid");
        switch (r.path) {
            case "/auth/clientLogin":
                return state.clientLogin(r.get("s"), r.get("pwd"));
            case "/auth/getInfo":
                return state.authInfo(checkSignature(r, 401), "true".equals(r.get("renewToken")));
            case "/aim/startSession":
                if (r.get("a") == null && aimsid != null) {
                    return state.pingSession(aimsid);
                }
                return state.startSession(checkSignature(r, 401), r.get("assertCaps"));
            case "/aim/endSession":
                return state.endSession(aimsid);
            case "/aim/fetchEvents":
                return state.fetchEvents(aimsid, toLong(r.get("timeout"), 0), "1".equals(r.get("peek")));
            case "/smsreg/normalizePhoneNumber.php":
                return state.normalizePhone(r.get("countryCode"), r.get("phoneNumber"));
            case "/smsreg/requestPhoneValidation.php":
                return state.requestValidation(r.get("msisdn"));
            case "/smsreg/loginWithPhoneNumber.php":
                return state.loginWithPhone(r.get("msisdn"), r.get("trans_id"), r.get("sms_code"),
                        "1".equals(r.get("create_account")));
            case "/smsreg/loginWithSession.php":
                return state.loginWithSession(r.get("phone"), r.get("sessionId"), r.get("token"),
                        "1".equals(r.get("createAccount")), r.get("assertCaps"));
            case "/smsreg/attachPhoneNumber.php":
                return state.attachPhone(checkSignature(r, 401), r.get("msisdn"), r.get("trans_id"), r.get("sms_code"));
            case "/smsreg/attachPhoneByToken.php":
                return state.attachPhone(checkSignature(r, 401), r.get("msisdn"), r.get("sessionId"), r.get("token"));
            case "/smsreg/replaceAccount.php":
                return state.replaceAccount(checkSignature(r, 401), checkSignature(signedUrl(r.get("fromUinSignedUrl")), 401));
            case "/presence/setState":
                return state.setState(aimsid, r.get("view"), r.get("away"));
            case "/presence/get":
                return state.getPresence(aimsid, "1".equals(r.get("bl")), r.all("t"));
            case "/preference/setPermitDeny":
                return state.setPermitDeny(aimsid, r.get("pdIgnore"), r.get("pdIgnoreRemove"));
            case "/preference/getPermitDeny":
                return state.getPermitDeny(aimsid);
            case "/buddylist/addBuddy":
                return state.addBuddy(aimsid, r.get("buddy"), r.get("group"));
            case "/buddylist/removeBuddy":
                return state.removeBuddy(aimsid, r.get("buddy"), r.get("group"), !"false".equals(r.get("allGroups")));
            case "/im/sendIM":
                return state.sendIM(aimsid, r.get("t"), r.get("message"), r.get("r"));
            case "/im/sendSticker":
                return state.sendIM(aimsid, r.get("t"), r.get("stickerId"), r.get("r"));
            case "/buddylist/Mute":
                return state.mute(aimsid, r.get("buddy"), "true".equals(r.get("eternal")));
            case "/im/setTyping":
                return state.setTyping(aimsid, r.get("t"), r.get("typingStatus"));
            case "/mchat/AddChat":
                if (r.get("chat_id") != null) {
                    return state.inviteMembers(aimsid, r.get("chat_id"), r.get("members"), r.get("r"));
                }
                return state.createChat(aimsid, r.get("chat_name"), r.get("members"), r.get("r"));
            case "/mchat/DelMembers":
                return state.removeMembers(aimsid, r.get("chat_id"), r.get("members"), r.get("r"));
            case "/voip/webrtcMsg": {
                Map<String, String> fields = new LinkedHashMap<>();
                for (String name : r.params.keySet()) {
                    fields.put(name, r.get(name));
                }
                return state.webrtcMessage(aimsid, fields);
            }
            case "/webrtc/alloc":
                return state.allocate(checkSignature(r, 401));
            default:
                throw new ServerState.Fail(404, "Unknown method " + r.path);
        }
    }

    /** A JSON-RPC request to the rapi host: genToken (signed form) or a method call (JSON body). */
    private String robusto(Request r) {
        String reqId = "";
        try {
            if (r.path.equals("/genToken")) {
                return robustoEnvelope(20000, "Ok", r.get("r"), state.genToken(checkSignature(r, 40003)));
            }
            JsonObject call = JsonParser.parseString(r.body).getAsJsonObject();
            reqId = text(call, "reqId");
            JsonObject p = call.has("params") ? call.getAsJsonObject("params") : new JsonObject();
            String method = text(call, "method");
            String aimId = state.robustoAccount(text(call, "authToken"), text(p, "aimSid"));
            JsonObject results;
            switch (method == null ? "" : method) {
                case "addClient":
                    results = state.addClient();
                    break;
                case "getHistory":
                    results = state.getHistory(aimId, text(p, "sn"), number(p, "fromMsgId", 0),
                            (int) number(p, "count", 0), number(p, "tillMsgId", 0), text(p, "patchVersion"));
                    break;
                case "delMsg":
                    results = state.deleteMessage(aimId, text(p, "sn"), number(p, "msgId", 0),
                            p.has("shared") && p.get("shared").getAsBoolean());
                    break;
                case "getChatInfo":
                    results = state.getChatInfo(aimId, text(p, "stamp"), text(p, "sn"),
                            (int) number(p, "memberLimit", Integer.MAX_VALUE));
                    break;
                case "getSnapHome":
                    results = state.getSnapHome(aimId);
                    break;
                case "getUserSnaps":
                    results = state.getUserSnaps(text(p, "sn"), number(p, "fromSnapId", 0),
                            (int) number(p, "count", -1));
                    break;
                default:
                    throw new ServerState.Fail(40400, "Unknown method " + method);
            }
            return robustoEnvelope(20000, "Ok", reqId, results);
        } catch (ServerState.Fail f) {
            return robustoEnvelope(f.code, f.getMessage(), reqId, new JsonObject());
        } catch (RuntimeException e) {
            return robustoEnvelope(40000, "Bad request: " + e, reqId, new JsonObject());
        }
    }

    /**
     * The file server: upload (a signed POST of the file's bytes; a ttl makes it a snap) and the
     * link info of a file (of a snap: signed); an unknown link is an HTTP 404.
     */
    private String files(Request r) {
        String code = r.path.substring(r.path.lastIndexOf('/') + 1);
        try {
            if (r.path.equals("/upload")) {
                ServerState.Token t = checkSignature(r, 401);
                JsonObject answer = new JsonObject();
                answer.addProperty("status", 200);
                answer.add("data", state.upload(t, r.get("filename"), r.raw, toLong(r.get("size"), r.raw.length),
                        toLong(r.get("ttl"), 0), toLong(r.get("duration"), 0)));
                return answer.toString();
            }
            boolean snap = r.path.startsWith("/snapinfo/");
            if (snap) {
                checkSignature(r, 401);
            }
            return state.linkInfo(code, snap).toString();
        } catch (ServerState.Fail f) {
            r.status = f.code == 404 ? 404 : 200;
            JsonObject answer = new JsonObject();
            answer.addProperty("status", f.code);
            return answer.toString();
        }
    }

    /**
     * The app's Facebook endpoints: the permission scope to ask for, and the signed save of a
     * token, answered with response_code 200 when the token was taken.
     */
    private String facebook(Request r) {
        if (r.path.equals("/apigate/servicescope/facebook")) {
            return state.facebookScope().toString();
        }
        int code;
        try {
            if (!r.path.equals("/sigauth/savetoken/facebook")) {
                throw new ServerState.Fail(404, "Unknown method " + r.path);
            }
            code = state.saveFacebookToken(checkSignature(r, 401), r.get("access_token"), r.get("token_type"));
        } catch (ServerState.Fail f) {
            code = f.code;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("response_code", code);
        return answer.toString();
    }

    /** The image search host: the page's result URLs, numbered after the query. */
    private static String imageSearch(String query, long page, long count) {
        JsonArray results = new JsonArray();
        for (long i = page * count; i < (page + 1) * count; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("url", "https://nis.messenger.example/images/" + encode(query) + "/" + i + ".jpg");
            results.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer.toString();
    }

    // ---- envelopes ----

    private static String wim(Request r, JsonObject data) {
        return wimEnvelope(200, "OK", r, data);
    }

    private static String wim(Request r, ServerState.Fail f) {
        return wimEnvelope(f.code, f.getMessage(), r, new JsonObject());
    }

    private static String wimEnvelope(int code, String text, Request r, JsonObject data) {
        JsonObject response = new JsonObject();
        response.addProperty("statusCode", code);
        response.addProperty("statusText", text);
        response.addProperty("requestId", r == null || r.get("r") == null ? "" : r.get("r"));
        response.add("data", data);
        JsonObject root = new JsonObject();
        root.add("response", response);
        return root.toString();
    }

    private static String robustoEnvelope(int code, String reason, String reqId, JsonObject results) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("reason", reason);
        JsonObject root = new JsonObject();
        root.add("status", status);
        root.addProperty("reqId", reqId == null ? "" : reqId);
        root.add("results", results);
        return root.toString();
    }

    // ---- small helpers ----

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static long number(JsonObject o, String name, long otherwise) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsLong() : otherwise;
    }

    private static long toLong(String s, long otherwise) {
        try {
            return s == null ? otherwise : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
