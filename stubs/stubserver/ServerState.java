package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the storage behind the messenger's servers: accounts, login tokens, sessions and
 * their event queues, buddy lists, presence, conversations, group chats, snaps and phone checks.
 * All state is in memory; every method runs under this object's lock, and event long polls wait
 * on it.
 */
class ServerState {

    /** Base of the event fetch URLs handed out to sessions (the client rewrites the host). */
    private static final String FETCH_URL = "https://fetch.messenger.example/aim/fetchEvents";
    /** Token lifetime reported to clients, in seconds. */
    private static final long EXPIRES_IN = 86400L * 30;
    /** Longest a fetch waits for an event, in milliseconds. */
    private static final long MAX_POLL = 5000;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> robustoTokens = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Conversation> conversations = new HashMap<>();
    private final Map<String, Chat> chats = new LinkedHashMap<>();
    private final Map<String, PhoneCheck> phoneChecks = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private long nextUin = 700000001L;
    private long nextMsgId = 1;
    private long nextChatId = 1;
    private long nextSnapId = 1;
    private long nextClientId = 1;
    private long nextAllocId = 1;

    /** A user account. */
    static class Account {
        String aimId;
        String login;
        String password;
        String friendly;
        String phone;
        /** The state the user chose ("online", "away", "invisible", ...). */
        String state = "online";
        String statusMsg;
        final Map<String, List<String>> groups = new LinkedHashMap<>();
        /** The users on the account's ignore list. */
        final Set<String> ignores = new LinkedHashSet<>();
        /** The buddies whose chats the account muted. */
        final Set<String> muted = new HashSet<>();
        String facebookToken;
        final List<Snap> snaps = new ArrayList<>();
        /** The capabilities its client asserted when it last started a session. */
        List<String> caps = new ArrayList<>();
    }

    /** A login token and the session key requests signed with it use. */
    static class Token {
        /**
         * A token keeps no issue time, so nothing here can expire it. tokenJson always reports a
         * 30-day lifetime, yet the token works for as long as the server runs, whereas the real
         * service stops accepting tokens once their lifetime is over.
         */
        String a;
        String aimId;
        String sessionKey;
    }

    /** A started session with its queue of undelivered events. */
    static class Session {
        String aimsid;
        String aimId;
        /** The token the session was started with. */
        Token token;
        long seq;
        final List<JsonObject> queue = new ArrayList<>();
    }

    /** One stored message. */
    static class Message {
        long msgId;
        String from;
        String text;
        long time;
        String wid;
        String reqId;
        final Set<String> hiddenFor = new HashSet<>();
    }

    /** The messages of a dialog or a group chat, oldest first. */
    static class Conversation {
        final List<Message> messages = new ArrayList<>();
        int patchVersion = 1;
        /** Deleted message ids by the patch version that deleted them, with whom they are gone for. */
        final List<Deletion> deletions = new ArrayList<>();
    }

    /** A deleted message: for everyone, or (only set) for one account only. */
    static class Deletion {
        long msgId;
        int version;
        String only;
    }

    /** A group chat. */
    static class Chat {
        String sn;
        String stamp;
        String name;
        long createTime;
        /** Member aimId to role. */
        final Map<String, String> roles = new LinkedHashMap<>();
    }

    /** One snap of a user. */
    static class Snap {
        long snapId;
        String url;
        String contentType;
        long duration;
        long timestamp;
    }

    /** A file on the file server; it is ready once all its size has arrived. */
    static class StoredFile {
        String code;
        String owner;
        String name;
        String mime;
        byte[] data;
        long size;
        long snapId;
        long ttl;
        long created;
    }

    /** A pending phone validation. */
    static class PhoneCheck {
        String msisdn;
        String transId;
        String code;
    }

    /** A refused request: the status code and text go into the response envelope. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    // ---- accounts and tokens ----

    synchronized String createAccount(String login, String password) {
        Account a = accounts.get(login);
        if (a == null) {
            a = new Account();
            a.aimId = login;
            a.login = login;
            a.friendly = login;
            accounts.put(a.aimId, a);
        }
        a.password = password;
        return a.aimId;
    }

    synchronized Token token(String a) {
        return a == null ? null : tokens.get(a);
    }

    /** The token a session was started with, or null. */
    synchronized Token sessionToken(String aimsid) {
        Session s = sessions.get(aimsid);
        return s == null ? null : s.token;
    }

    private Token newToken(Account account, String sessionKey) {
        Token t = new Token();
        t.a = randomText(32);
        t.aimId = account.aimId;
        t.sessionKey = sessionKey;
        tokens.put(t.a, t);
        return t;
    }

    private static JsonObject tokenJson(Token t) {
        JsonObject token = new JsonObject();
        token.addProperty("a", t.a);
        token.addProperty("expiresIn", EXPIRES_IN);
        return token;
    }

    /** auth/clientLogin: checks the password and hands out a token and a session secret. */
    synchronized JsonObject clientLogin(String login, String password) {
        Account a = login == null ? null : accounts.get(login);
        if (a == null || a.password == null || !a.password.equals(password)) {
            throw new Fail(330, "Authentication failed: wrong login or password");
        }
        String secret = randomText(24);
        Token t = newToken(a, hmacBase64(password, secret));
        JsonObject data = new JsonObject();
        data.add("token", tokenJson(t));
        data.addProperty("sessionSecret", secret);
        data.addProperty("hostTime", nowSeconds());
        data.addProperty("loginId", a.aimId);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("displayName", a.friendly);
        JsonObject userData = new JsonObject();
        userData.add("attributes", attributes);
        data.add("userData", userData);
        return data;
    }

    /** auth/getInfo: reports the token's account and, when asked, issues a fresh token. */
    synchronized JsonObject authInfo(Token t, boolean renew) {
        Token current = renew ? newToken(accounts.get(t.aimId), t.sessionKey) : t;
        JsonObject data = new JsonObject();
        data.add("token", tokenJson(current));
        data.addProperty("sessionKey", current.sessionKey);
        data.addProperty("hostTime", nowSeconds());
        JsonObject info = new JsonObject();
        info.addProperty("aimId", t.aimId);
        data.add("info", info);
        return data;
    }

    // ---- phone sign-in ----

    /** normalizePhoneNumber.php: the msisdn is the country code and number as digits. */
    synchronized JsonObject normalizePhone(String countryCode, String phoneNumber) {
        String number = digits(phoneNumber);
        String msisdn;
        if (phoneNumber != null && phoneNumber.trim().startsWith("+")) {
            msisdn = number;
        } else {
            msisdn = digits(countryCode) + number.replaceFirst("^0+", "");
        }
        if (number.isEmpty()) {
            throw new Fail(400, "Invalid phone number");
        }
        JsonObject data = new JsonObject();
        data.addProperty("msisdn", msisdn);
        data.addProperty("smsEnabled", "true");
        return data;
    }

    /** requestPhoneValidation.php: makes a transaction and the SMS code for it. */
    synchronized JsonObject requestValidation(String msisdn) {
        if (digits(msisdn).isEmpty()) {
            throw new Fail(400, "Invalid phone number");
        }
        PhoneCheck c = new PhoneCheck();
        c.msisdn = digits(msisdn);
        c.transId = randomText(16);
        // No SMS is sent here, as the real service would send one; the code only sits in memory
        // until smsCode reads it back or a login uses it up.
        c.code = String.format("%06d", random.nextInt(1000000));
        phoneChecks.put(c.transId, c);
        JsonObject data = new JsonObject();
        data.addProperty("msisdn", c.msisdn);
        data.addProperty("trans_id", c.transId);
        data.addProperty("code_regex", "\\d{6}");
        data.addProperty("codeLength", c.code.length());
        return data;
    }

    /** The SMS code last sent to a phone number, or null. */
    synchronized String smsCode(String msisdn) {
        String code = null;
        for (PhoneCheck c : phoneChecks.values()) {
            if (c.msisdn.equals(digits(msisdn))) {
                code = c.code;
            }
        }
        return code;
    }

    /** Checks and uses up a phone validation; returns the msisdn it was for. */
    private String usePhoneCheck(String msisdn, String transId, String code) {
        PhoneCheck c = transId == null ? null : phoneChecks.get(transId);
        if (c == null || !c.msisdn.equals(digits(msisdn)) || !c.code.equals(code)) {
            throw new Fail(400, "Wrong SMS code");
        }
        phoneChecks.remove(transId);
        return c.msisdn;
    }

    /** The account a phone number belongs to, created when allowed. */
    private Account phoneAccount(String msisdn, boolean create) {
        for (Account a : accounts.values()) {
            if (msisdn.equals(a.phone)) {
                return a;
            }
        }
        if (!create) {
            throw new Fail(404, "No account for this phone number");
        }
        Account a = new Account();
        a.aimId = String.valueOf(nextUin++);
        a.friendly = "+" + msisdn;
        a.phone = msisdn;
        accounts.put(a.aimId, a);
        return a;
    }

    /** loginWithPhoneNumber.php: a token and a server-made session key for a checked phone. */
    synchronized JsonObject loginWithPhone(String msisdn, String transId, String code, boolean create) {
        String phone = usePhoneCheck(msisdn, transId, code);
        int before = accounts.size();
        Account a = phoneAccount(phone, create);
        Token t = newToken(a, randomText(32));
        JsonObject data = new JsonObject();
        data.add("token", tokenJson(t));
        data.addProperty("sessionKey", t.sessionKey);
        data.addProperty("hostTime", nowSeconds());
        data.addProperty("loginId", a.aimId);
        data.addProperty("newUser", accounts.size() > before);
        data.addProperty("autoCreated", accounts.size() > before);
        return data;
    }

    /** loginWithSession.php: phone check (sessionId = trans_id, token = code), login and session. */
    synchronized JsonObject loginWithSession(String phone, String sessionId, String code, boolean create, String assertCaps) {
        String msisdn = usePhoneCheck(phone, sessionId, code);
        int before = accounts.size();
        Account a = phoneAccount(msisdn, create);
        Token t = newToken(a, randomText(32));
        JsonObject data = startSession(t, assertCaps);
        data.addProperty("newUser", accounts.size() > before);
        data.addProperty("autoCreated", accounts.size() > before);
        JsonObject login = new JsonObject();
        login.add("token", tokenJson(t));
        login.addProperty("a", t.a);
        login.addProperty("sessionKey", t.sessionKey);
        data.add("clientLoginData", login);
        return data;
    }

    /** attachPhoneNumber.php / attachPhoneByToken.php: binds a checked phone to the account. */
    synchronized JsonObject attachPhone(Token t, String msisdn, String transId, String code) {
        String phone = usePhoneCheck(msisdn, transId, code);
        for (Account other : accounts.values()) {
            if (phone.equals(other.phone) && !other.aimId.equals(t.aimId)) {
                throw new Fail(409, "Phone number is attached to another account");
            }
        }
        accounts.get(t.aimId).phone = phone;
        return new JsonObject();
    }

    /** replaceAccount.php: the phone of the signed URL's account moves to the requesting account. */
    synchronized JsonObject replaceAccount(Token to, Token from) {
        Account source = accounts.get(from.aimId);
        accounts.get(to.aimId).phone = source.phone;
        source.phone = null;
        return new JsonObject();
    }

    // ---- sessions and events ----

    /** aim/startSession: a new session for the token's account, with the capabilities it asserts (comma-separated). */
    synchronized JsonObject startSession(Token t, String assertCaps) {
        Account a = accounts.get(t.aimId);
        a.caps = assertCaps == null || assertCaps.isEmpty() ? new ArrayList<>() : Arrays.asList(assertCaps.split(","));
        String before = presenceKey(a);
        Session s = new Session();
        s.aimsid = randomText(40);
        s.aimId = a.aimId;
        s.token = t;
        // A session here lasts until endSession, with no timeout for a client that stops fetching.
        // It keeps queuing events and keeps its account from showing offline, while the real
        // service drops idle sessions.
        sessions.put(s.aimsid, s);
        presenceChanged(a, before);
        return sessionData(s);
    }

    /** aim/startSession with an aimsid only: answers for the existing session. */
    synchronized JsonObject pingSession(String aimsid) {
        return sessionData(session(aimsid));
    }

    /** aim/endSession. */
    synchronized JsonObject endSession(String aimsid) {
        Session s = session(aimsid);
        Account a = accounts.get(s.aimId);
        String before = presenceKey(a);
        sessions.remove(aimsid);
        presenceChanged(a, before);
        notifyAll();
        return new JsonObject();
    }

    synchronized Session session(String aimsid) {
        Session s = aimsid == null ? null : sessions.get(aimsid);
        if (s == null) {
            throw new Fail(401, "Invalid aimsid");
        }
        return s;
    }

    private JsonObject sessionData(Session s) {
        Account a = accounts.get(s.aimId);
        JsonObject myInfo = userJson(a);
        myInfo.addProperty("state", a.state);
        myInfo.addProperty("attachedPhoneNumber", a.phone);
        JsonObject data = new JsonObject();
        for (JsonObject o : new JsonObject[] {data, myInfo}) {
            o.addProperty("aimsid", s.aimsid);
            o.addProperty("fetchBaseURL", fetchUrl(s));
            o.addProperty("ts", nowSeconds());
        }
        data.add("myInfo", myInfo);
        return data;
    }

    private static String fetchUrl(Session s) {
        return FETCH_URL + "?aimsid=" + s.aimsid + "&seqNum=" + s.seq;
    }

    /** aim/fetchEvents: queued events at once, or whatever arrives within the poll time. */
    synchronized JsonObject fetchEvents(String aimsid, long timeout, boolean peek) {
        Session s = session(aimsid);
        long deadline = System.currentTimeMillis() + Math.min(Math.max(timeout, 0), MAX_POLL);
        try {
            long left;
            while (s.queue.isEmpty() && sessions.containsKey(aimsid)
                    && (left = deadline - System.currentTimeMillis()) > 0) {
                wait(left);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        JsonArray events = new JsonArray();
        for (JsonObject e : s.queue) {
            events.add(e);
        }
        if (!peek) {
            s.queue.clear();
        }
        JsonObject data = new JsonObject();
        data.addProperty("fetchBaseURL", fetchUrl(s));
        data.addProperty("timeToNextFetch", 500);
        data.addProperty("ts", nowSeconds());
        data.add("events", events);
        return data;
    }

    /** Queues an event for every session of an account except one (which may be null). */
    synchronized void queueEvent(String aimId, String type, JsonElement eventData, Session except) {
        for (Session s : sessions.values()) {
            if (s.aimId.equals(aimId) && s != except) {
                JsonObject e = new JsonObject();
                e.addProperty("type", type);
                e.addProperty("seqNum", ++s.seq);
                e.add("eventData", eventData);
                s.queue.add(e);
            }
        }
        notifyAll();
    }

    // ---- presence and buddy list ----

    private boolean hasSession(Account a) {
        for (Session s : sessions.values()) {
            if (s.aimId.equals(a.aimId)) {
                return true;
            }
        }
        return false;
    }

    /** The state others see. */
    private String visibleState(Account a) {
        return !hasSession(a) || "invisible".equals(a.state) ? "offline" : a.state;
    }

    private String presenceKey(Account a) {
        return visibleState(a) + "|" + a.statusMsg;
    }

    /** Sends a presence event to everyone who has the account as buddy, if it changed. */
    private void presenceChanged(Account a, String before) {
        if (before.equals(presenceKey(a))) {
            return;
        }
        for (Account watcher : accounts.values()) {
            if (buddies(watcher).contains(a.aimId)) {
                queueEvent(watcher.aimId, "presence", userJson(a), null);
            }
        }
    }

    private static Set<String> buddies(Account a) {
        Set<String> all = new LinkedHashSet<>();
        for (List<String> g : a.groups.values()) {
            all.addAll(g);
        }
        return all;
    }

    /** A user as a buddy or presence object; userType is left out, so clients take their default. */
    private JsonObject userJson(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("aimId", a.aimId);
        u.addProperty("displayId", a.login != null ? a.login : a.aimId);
        u.addProperty("friendly", a.friendly);
        u.addProperty("state", visibleState(a));
        if (a.statusMsg != null) {
            u.addProperty("statusMsg", a.statusMsg);
        }
        JsonArray caps = new JsonArray();
        a.caps.forEach(caps::add);
        u.add("capabilities", caps);
        return u;
    }

    private JsonObject groupJson(String name, List<String> members) {
        JsonArray buddies = new JsonArray();
        for (String id : members) {
            buddies.add(userJson(accounts.get(id)));
        }
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.add("buddies", buddies);
        return g;
    }

    private Account account(String aimId) {
        Account a = aimId == null ? null : accounts.get(aimId);
        if (a == null) {
            throw new Fail(404, "No such user: " + aimId);
        }
        return a;
    }

    /** presence/setState. */
    synchronized JsonObject setState(String aimsid, String view, String away) {
        Account a = accounts.get(session(aimsid).aimId);
        String before = presenceKey(a);
        if (view != null) {
            a.state = view;
        }
        a.statusMsg = away;
        presenceChanged(a, before);
        return new JsonObject();
    }

    /** presence/get: the buddy list (bl=1) and/or the presence of the users named by t. */
    synchronized JsonObject getPresence(String aimsid, boolean buddyList, List<String> targets) {
        Account me = accounts.get(session(aimsid).aimId);
        JsonObject data = new JsonObject();
        if (buddyList) {
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, List<String>> g : me.groups.entrySet()) {
                groups.add(groupJson(g.getKey(), g.getValue()));
            }
            data.add("groups", groups);
        }
        if (!targets.isEmpty()) {
            JsonArray users = new JsonArray();
            for (String id : targets) {
                if (accounts.containsKey(id)) {
                    users.add(userJson(accounts.get(id)));
                }
            }
            data.add("users", users);
        }
        return data;
    }

    /** buddylist/addBuddy: adds to the group (made when new) and sends a diff event. */
    synchronized JsonObject addBuddy(String aimsid, String buddy, String group) {
        Session s = session(aimsid);
        Account me = accounts.get(s.aimId);
        account(buddy);
        String name = group == null || group.isEmpty() ? "General" : group;
        boolean created = !me.groups.containsKey(name);
        List<String> members = me.groups.computeIfAbsent(name, k -> new ArrayList<>());
        if (!members.contains(buddy)) {
            members.add(buddy);
        }
        sendDiff(me, created ? "created" : "updated", name, members);
        JsonObject data = new JsonObject();
        data.addProperty("buddy", buddy);
        data.addProperty("group", name);
        return data;
    }

    /** buddylist/removeBuddy: from one group or all of them; the diff names it as deleted. */
    synchronized JsonObject removeBuddy(String aimsid, String buddy, String group, boolean allGroups) {
        Account me = accounts.get(session(aimsid).aimId);
        boolean removed = false;
        for (Map.Entry<String, List<String>> g : me.groups.entrySet()) {
            if ((allGroups || g.getKey().equals(group)) && g.getValue().remove(buddy)) {
                removed = true;
                sendDiff(me, "deleted", g.getKey(), Collections.singletonList(buddy));
            }
        }
        if (!removed) {
            throw new Fail(404, "Buddy is not in the list: " + buddy);
        }
        return new JsonObject();
    }

    private void sendDiff(Account me, String type, String group, List<String> buddies) {
        JsonArray groups = new JsonArray();
        groups.add(groupJson(group, buddies));
        JsonObject change = new JsonObject();
        change.addProperty("type", type);
        change.add("data", groups);
        JsonArray diff = new JsonArray();
        diff.add(change);
        queueEvent(me.aimId, "diff", diff, null);
    }

    /** preference/setPermitDeny: adds to and removes from the ignore list. */
    synchronized JsonObject setPermitDeny(String aimsid, String ignore, String ignoreRemove) {
        Account me = accounts.get(session(aimsid).aimId);
        if (ignore != null) {
            me.ignores.add(account(ignore).aimId);
        }
        if (ignoreRemove != null) {
            me.ignores.remove(ignoreRemove);
        }
        return new JsonObject();
    }

    /** preference/getPermitDeny: the ignore list. */
    synchronized JsonObject getPermitDeny(String aimsid) {
        JsonArray ignores = new JsonArray();
        for (String id : accounts.get(session(aimsid).aimId).ignores) {
            ignores.add(id);
        }
        JsonObject data = new JsonObject();
        data.add("ignores", ignores);
        return data;
    }

    // ---- Facebook ----

    /** The app id and the permissions the client asks Facebook for. */
    synchronized JsonObject facebookScope() {
        JsonArray scope = new JsonArray();
        scope.add("public_profile");
        scope.add("user_friends");
        JsonObject data = new JsonObject();
        data.addProperty("app_id", "100000001");
        data.add("scope", scope);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.add("data", data);
        return answer;
    }

    /** sigauth/savetoken/facebook: keeps an xmpp-type token for the account; 400 without one. */
    synchronized int saveFacebookToken(Token t, String accessToken, String tokenType) {
        if (accessToken == null || accessToken.isEmpty() || !"xmpp".equals(tokenType)) {
            return 400;
        }
        account(t.aimId).facebookToken = accessToken;
        return 200;
    }

    synchronized String facebookToken(String aimId) {
        return account(aimId).facebookToken;
    }

    // ---- messages ----

    /** The conversation key for a peer seen from an account: the chat, or the pair of users. */
    private String conversationKey(String me, String peer) {
        if (chats.containsKey(peer)) {
            return peer;
        }
        account(peer);
        return me.compareTo(peer) < 0 ? me + "|" + peer : peer + "|" + me;
    }

    private JsonObject messageJson(Message m, String viewer, boolean chat) {
        JsonObject o = new JsonObject();
        o.addProperty("msgId", m.msgId);
        o.addProperty("time", m.time);
        o.addProperty("text", m.text);
        o.addProperty("outgoing", m.from.equals(viewer));
        o.addProperty("wid", m.wid);
        o.addProperty("reqId", m.reqId);
        if (chat) {
            JsonObject c = new JsonObject();
            c.addProperty("sender", m.from);
            o.add("chat", c);
        }
        return o;
    }

    private JsonObject personJson(String aimId) {
        JsonObject p = new JsonObject();
        p.addProperty("sn", aimId);
        p.addProperty("friendly", accounts.get(aimId).friendly);
        return p;
    }

    /** im/sendIM: stores the message and sends histDlgState to the other sessions involved. */
    synchronized JsonObject sendIM(String aimsid, String peer, String text, String reqId) {
        Session s = session(aimsid);
        Conversation c = conversations.computeIfAbsent(conversationKey(s.aimId, peer), k -> new Conversation());
        Chat chat = chats.get(peer);
        long before = c.messages.isEmpty() ? 0 : c.messages.get(c.messages.size() - 1).msgId;
        Message m = new Message();
        m.msgId = nextMsgId++;
        m.from = s.aimId;
        m.text = text;
        m.time = nowSeconds();
        m.wid = UUID.randomUUID().toString();
        m.reqId = reqId;
        c.messages.add(m);

        Set<String> recipients = new LinkedHashSet<>();
        if (chat != null) {
            recipients.addAll(chat.roles.keySet());
        } else {
            recipients.add(peer);
        }
        recipients.add(s.aimId);
        for (String to : recipients) {
            JsonArray messages = new JsonArray();
            messages.add(messageJson(m, to, chat != null));
            JsonArray persons = new JsonArray();
            persons.add(personJson(s.aimId));
            JsonObject state = new JsonObject();
            state.addProperty("sn", chat != null || to.equals(s.aimId) ? peer : s.aimId);
            state.addProperty("lastMsgId", m.msgId);
            state.addProperty("olderMsgId", before);
            state.add("messages", messages);
            state.add("persons", persons);
            queueEvent(to, "histDlgState", state, s);
        }

        JsonObject data = new JsonObject();
        data.addProperty("msgId", String.valueOf(m.msgId));
        data.addProperty("histMsgId", m.msgId);
        data.addProperty("beforeHistMsgId", before);
        data.addProperty("ts", m.time);
        data.addProperty("state", "sent");
        return data;
    }

    /** buddylist/Mute: eternal mutes the chat with the buddy, else lifts its mute. */
    synchronized JsonObject mute(String aimsid, String buddy, boolean eternal) {
        Account a = account(session(aimsid).aimId);
        if (eternal) {
            a.muted.add(buddy);
        } else {
            a.muted.remove(buddy);
        }
        return new JsonObject();
    }

    synchronized boolean isMuted(String aimId, String buddy) {
        return account(aimId).muted.contains(buddy);
    }

    /** im/setTyping: a typing event to the peer, or to the other chat members. */
    synchronized JsonObject setTyping(String aimsid, String peer, String status) {
        Session s = session(aimsid);
        Chat chat = chats.get(peer);
        if (chat == null) {
            account(peer);
            JsonObject e = new JsonObject();
            e.addProperty("aimId", s.aimId);
            e.addProperty("typingStatus", status);
            queueEvent(peer, "typing", e, s);
        } else {
            for (String member : chat.roles.keySet()) {
                if (!member.equals(s.aimId)) {
                    JsonObject attrs = new JsonObject();
                    attrs.addProperty("sender", s.aimId);
                    attrs.addProperty("chat_name", chat.name);
                    JsonObject e = new JsonObject();
                    e.addProperty("aimId", chat.sn);
                    e.addProperty("typingStatus", status);
                    e.add("MChat_Attrs", attrs);
                    queueEvent(member, "typing", e, s);
                }
            }
        }
        return new JsonObject();
    }

    /**
     * Robusto getHistory: newest first, messages with msgId up to fromMsgId (no bound when it is
     * not positive) and above tillMsgId, at most |count| of them (all when count is 0); the patch
     * names the messages deleted for the caller after the given patch version ("init": all).
     */
    synchronized JsonObject getHistory(String aimId, String sn, long fromMsgId, int count, long tillMsgId, String patchVersion) {
        Conversation c = conversations.get(conversationKey(aimId, sn));
        List<Message> visible = new ArrayList<>();
        if (c != null) {
            for (Message m : c.messages) {
                if (!m.hiddenFor.contains(aimId)) {
                    visible.add(m);
                }
            }
        }
        JsonArray messages = new JsonArray();
        Set<String> persons = new LinkedHashSet<>();
        long olderMsgId = -1;
        int limit = count == 0 ? Integer.MAX_VALUE : Math.abs(count);
        for (int i = visible.size() - 1; i >= 0; i--) {
            Message m = visible.get(i);
            if ((fromMsgId > 0 && m.msgId > fromMsgId) || m.msgId <= tillMsgId) {
                continue;
            }
            if (messages.size() == limit) {
                olderMsgId = m.msgId;
                break;
            }
            messages.add(messageJson(m, aimId, chats.containsKey(sn)));
            persons.add(m.from);
        }
        JsonArray personList = new JsonArray();
        for (String p : persons) {
            personList.add(personJson(p));
        }
        JsonObject results = new JsonObject();
        results.add("messages", messages);
        results.add("persons", personList);
        results.addProperty("lastMsgId", visible.isEmpty() ? -1 : visible.get(visible.size() - 1).msgId);
        results.addProperty("olderMsgId", olderMsgId);
        results.addProperty("patchVersion", String.valueOf(c == null ? 1 : c.patchVersion));
        long since = patchVersion == null || !patchVersion.matches("\\d+") ? 0 : Long.parseLong(patchVersion);
        JsonArray patch = new JsonArray();
        for (Deletion d : c == null ? new ArrayList<Deletion>() : c.deletions) {
            if (d.version > since && (d.only == null || d.only.equals(aimId))) {
                JsonObject item = new JsonObject();
                item.addProperty("type", "delete");
                item.addProperty("msgId", String.valueOf(d.msgId));
                patch.add(item);
            }
        }
        results.add("patch", patch);
        return results;
    }

    /** Robusto delMsg: shared deletion of one's own message removes it, else it is hidden. */
    synchronized JsonObject deleteMessage(String aimId, String sn, long msgId, boolean shared) {
        Conversation c = conversations.get(conversationKey(aimId, sn));
        Message found = null;
        if (c != null) {
            for (Message m : c.messages) {
                if (m.msgId == msgId && !m.hiddenFor.contains(aimId)) {
                    found = m;
                }
            }
        }
        if (found == null) {
            throw new Fail(40400, "No such message");
        }
        Deletion d = new Deletion();
        if (shared && found.from.equals(aimId)) {
            c.messages.remove(found);
        } else {
            found.hiddenFor.add(aimId);
            d.only = aimId;
        }
        c.patchVersion++;
        d.msgId = msgId;
        d.version = c.patchVersion;
        c.deletions.add(d);
        return new JsonObject();
    }

    // ---- group chats ----

    /** mchat/AddChat: makes the chat and tells its members with an mchat event. */
    synchronized JsonObject createChat(String aimsid, String name, String members, String reqId) {
        Session s = session(aimsid);
        Chat chat = new Chat();
        chat.sn = (nextChatId++) + "@chat.agent";
        chat.stamp = randomText(10);
        chat.name = name;
        chat.createTime = nowSeconds();
        chat.roles.put(s.aimId, "admin");
        addMembers(chat, members);
        chats.put(chat.sn, chat);
        tellMembers(chat, s.aimId, "create", chat.roles.keySet(), reqId, chat.roles.keySet());
        return chatAnswer(chat);
    }

    /** mchat/AddChat with a chat_id: a member of the chat adds the members to it. */
    synchronized JsonObject inviteMembers(String aimsid, String chatId, String members, String reqId) {
        Session s = session(aimsid);
        Chat chat = memberChat(s.aimId, chatId);
        tellMembers(chat, s.aimId, "add_members", addMembers(chat, members), reqId, chat.roles.keySet());
        return chatAnswer(chat);
    }

    /**
     * mchat/DelMembers: an admin takes members out of the chat (anyone may take himself out); the
     * ones taken out hear of it too.
     */
    synchronized JsonObject removeMembers(String aimsid, String chatId, String members, String reqId) {
        Session s = session(aimsid);
        Chat chat = memberChat(s.aimId, chatId);
        Set<String> told = new LinkedHashSet<>(chat.roles.keySet());
        List<String> removed = new ArrayList<>();
        for (String m : memberIds(members)) {
            if (chat.roles.containsKey(m)) {
                if (!m.equals(s.aimId) && !"admin".equals(chat.roles.get(s.aimId))) {
                    throw new Fail(403, "Not an admin of the chat");
                }
                removed.add(m);
            }
        }
        chat.roles.keySet().removeAll(removed);
        tellMembers(chat, s.aimId, "del_members", removed, reqId, told);
        return chatAnswer(chat);
    }

    /** Makes the accounts of a members parameter members of the chat; gives the ones that were not. */
    private List<String> addMembers(Chat chat, String members) {
        List<String> added = new ArrayList<>();
        for (String m : memberIds(members)) {
            if (!m.isEmpty() && !chat.roles.containsKey(m)) {
                account(m);
                chat.roles.put(m, "member");
                added.add(m);
            }
        }
        return added;
    }

    /** The ids of a members parameter (";"-separated), none when it is absent. */
    private static String[] memberIds(String members) {
        return members == null ? new String[0] : members.split(";");
    }

    /** The chat the account is a member of. */
    private Chat memberChat(String aimId, String chatId) {
        Chat chat = chats.get(chatId);
        if (chat == null || !chat.roles.containsKey(aimId)) {
            throw new Fail(404, "No such chat");
        }
        return chat;
    }

    /** An mchat event to each account told: the method, by whom, and the members it concerns. */
    private void tellMembers(Chat chat, String by, String method, Collection<String> members, String reqId, Collection<String> told) {
        for (String member : told) {
            JsonObject e = new JsonObject();
            e.addProperty("sender", chat.sn);
            e.addProperty("senderName", accounts.get(by).friendly);
            e.addProperty("members", String.join(";", members));
            e.addProperty("chat_name", chat.name);
            e.addProperty("method", method);
            e.addProperty("sendReqId", reqId);
            e.addProperty("sip_code", 200);
            JsonArray list = new JsonArray();
            list.add(e);
            JsonObject data = new JsonObject();
            data.add("mchats", list);
            queueEvent(member, "mchat", data, null);
        }
    }

    private static JsonObject chatAnswer(Chat chat) {
        JsonObject data = new JsonObject();
        data.addProperty("target", chat.sn);
        data.addProperty("chat_id", chat.sn);
        data.addProperty("chat_name", chat.name);
        data.addProperty("result", "RECEIVED");
        return data;
    }

    /** Robusto getChatInfo by stamp or sn. */
    synchronized JsonObject getChatInfo(String aimId, String stamp, String sn, int memberLimit) {
        Chat chat = null;
        for (Chat c : chats.values()) {
            if (c.stamp.equals(stamp) || c.sn.equals(sn)) {
                chat = c;
            }
        }
        if (chat == null) {
            throw new Fail(40400, "No such chat");
        }
        JsonArray members = new JsonArray();
        for (Map.Entry<String, String> m : chat.roles.entrySet()) {
            if (members.size() < memberLimit) {
                JsonObject o = new JsonObject();
                o.addProperty("sn", m.getKey());
                o.addProperty("role", m.getValue());
                members.add(o);
            }
        }
        JsonObject results = new JsonObject();
        results.addProperty("sn", chat.sn);
        results.addProperty("stamp", chat.stamp);
        results.addProperty("name", chat.name);
        results.addProperty("createTime", chat.createTime);
        results.addProperty("defaultRole", "member");
        results.add("members", members);
        results.addProperty("membersCount", chat.roles.size());
        results.addProperty("public", false);
        if (chat.roles.containsKey(aimId)) {
            JsonObject you = new JsonObject();
            you.addProperty("role", chat.roles.get(aimId));
            results.add("you", you);
        }
        return results;
    }

    // ---- snaps ----

    synchronized long addSnap(String aimId, String url, String contentType, long duration) {
        Snap s = new Snap();
        s.snapId = nextSnapId++;
        s.url = url;
        s.contentType = contentType;
        s.duration = duration;
        s.timestamp = nowSeconds();
        account(aimId).snaps.add(s);
        return s.snapId;
    }

    private static JsonObject snapJson(Snap s) {
        JsonObject o = new JsonObject();
        o.addProperty("snapId", s.snapId);
        o.addProperty("url", s.url);
        o.addProperty("contentType", s.contentType);
        o.addProperty("duration", s.duration);
        o.addProperty("timestamp", s.timestamp);
        o.addProperty("ttl", 86400);
        o.addProperty("views", 0);
        return o;
    }

    private static JsonObject snapStateJson(List<Snap> snaps) {
        JsonObject state = new JsonObject();
        state.addProperty("latestSnapId", snaps.isEmpty() ? -1 : snaps.get(snaps.size() - 1).snapId);
        state.addProperty("viewNextSnapId", snaps.isEmpty() ? -1 : snaps.get(0).snapId);
        state.addProperty("lastViewedSnapId", -1);
        state.addProperty("views", 0);
        return state;
    }

    /** Robusto getSnapHome: the caller and its buddies that have snaps. */
    synchronized JsonObject getSnapHome(String aimId) {
        Set<String> people = new LinkedHashSet<>();
        people.add(aimId);
        people.addAll(buddies(account(aimId)));
        JsonArray users = new JsonArray();
        JsonArray persons = new JsonArray();
        for (String id : people) {
            Account a = accounts.get(id);
            if (!a.snaps.isEmpty()) {
                JsonArray snaps = new JsonArray();
                for (Snap s : a.snaps) {
                    snaps.add(snapJson(s));
                }
                JsonObject u = new JsonObject();
                u.addProperty("sn", a.aimId);
                u.addProperty("friendly", a.friendly);
                u.addProperty("official", false);
                u.add("snaps", snaps);
                u.add("state", snapStateJson(a.snaps));
                users.add(u);
                persons.add(personJson(a.aimId));
            }
        }
        JsonObject results = new JsonObject();
        results.add("users", users);
        results.add("persons", persons);
        return results;
    }

    /** Robusto getUserSnaps: from fromSnapId on (all when 0), at most count (all when -1). */
    synchronized JsonObject getUserSnaps(String sn, long fromSnapId, int count) {
        Account a = accounts.get(sn);
        if (a == null) {
            throw new Fail(40400, "No such user");
        }
        JsonArray snaps = new JsonArray();
        boolean more = false;
        for (Snap s : a.snaps) {
            if (s.snapId >= fromSnapId) {
                if (count >= 0 && snaps.size() >= count) {
                    more = true;
                    break;
                }
                snaps.add(snapJson(s));
            }
        }
        JsonArray persons = new JsonArray();
        persons.add(personJson(a.aimId));
        JsonObject results = new JsonObject();
        results.add("snaps", snaps);
        results.addProperty("final", !more);
        results.addProperty("friendly", a.friendly);
        results.addProperty("official", false);
        results.add("persons", persons);
        results.add("state", snapStateJson(a.snaps));
        return results;
    }

    // ---- Robusto tokens, clients, calls ----

    /** genToken: a Robusto auth token for the login token's account. */
    synchronized JsonObject genToken(Token t) {
        String authToken = randomText(32);
        robustoTokens.put(authToken, t.aimId);
        JsonObject results = new JsonObject();
        results.addProperty("authToken", authToken);
        results.addProperty("ts", nowSeconds());
        return results;
    }

    /** The account a Robusto request acts for: by auth token, login token or aimsid. */
    synchronized String robustoAccount(String authToken, String aimsid) {
        if (authToken != null && robustoTokens.containsKey(authToken)) {
            return robustoTokens.get(authToken);
        }
        if (authToken != null && tokens.containsKey(authToken)) {
            return tokens.get(authToken).aimId;
        }
        if (aimsid != null && sessions.containsKey(aimsid)) {
            return sessions.get(aimsid).aimId;
        }
        throw new Fail(40100, "Authentication required");
    }

    /** Robusto addClient. */
    synchronized JsonObject addClient() {
        JsonObject results = new JsonObject();
        results.addProperty("clientId", nextClientId++);
        return results;
    }

    /**
     * voip/webrtcMsg: the fragment's fields (less aimsid, f, peer) go to the peer as a webrtcMsg
     * event, with aimId and sender set to the caller and subtype defaulting to the upper-cased type.
     */
    synchronized JsonObject webrtcMessage(String aimsid, Map<String, String> fields) {
        Session s = session(aimsid);
        String peer = fields.containsKey("peer") ? fields.get("peer") : fields.get("t");
        account(peer);
        JsonObject e = new JsonObject();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (!f.getKey().equals("aimsid") && !f.getKey().equals("f") && !f.getKey().equals("peer")) {
                e.addProperty(f.getKey(), f.getValue());
            }
        }
        e.addProperty("aimId", s.aimId);
        e.addProperty("sender", s.aimId);
        if (!e.has("subtype") && fields.containsKey("type")) {
            e.addProperty("subtype", fields.get("type").toUpperCase());
        }
        queueEvent(peer, "webrtcMsg", e, s);
        return new JsonObject();
    }

    /** webrtc/alloc: an allocation id for the caller. */
    synchronized JsonObject allocate(Token t) {
        JsonObject data = new JsonObject();
        data.addProperty("id", "alloc-" + nextAllocId++);
        data.addProperty("aimId", t.aimId);
        return data;
    }

    // ---- helpers ----

    // ---- files ----

    /**
     * Stores a file of an account; its link code starts with S for a snap (a ttl), P for audio,
     * else F.
     */
    synchronized String addFile(String aimId, String name, byte[] data, long size, long ttl, long snapId) {
        StoredFile f = new StoredFile();
        f.owner = account(aimId).aimId;
        f.name = name;
        f.mime = java.net.URLConnection.guessContentTypeFromName(name);
        if (f.mime == null) {
            f.mime = "application/octet-stream";
        }
        f.code = (ttl > 0 ? "S" : f.mime.startsWith("audio/") ? "P" : "F") + randomText(15);
        f.data = data;
        f.size = size;
        f.ttl = ttl;
        f.snapId = snapId;
        f.created = nowSeconds();
        files.put(f.code, f);
        return f.code;
    }

    /** upload: the file of the token's account; a snap of it when a ttl is given. */
    synchronized JsonObject upload(Token t, String name, byte[] data, long size, long ttl, long duration) {
        if (name == null || name.isEmpty()) {
            throw new Fail(400, "No file name");
        }
        String code = addFile(t.aimId, name, data, size, ttl, 0);
        StoredFile f = files.get(code);
        String link = "https://files.messenger.example/get/" + code;
        if (ttl > 0) {
            f.snapId = addSnap(t.aimId, link, f.mime, duration);
        }
        JsonObject o = new JsonObject();
        o.addProperty("fileid", code);
        o.addProperty("link", link);
        o.addProperty("mime", f.mime);
        o.addProperty("filesize", data.length);
        o.addProperty("snapId", f.snapId);
        return o;
    }

    /** The link info of a file: 204 until all of it has arrived; a snap's only when asked as one. */
    synchronized JsonObject linkInfo(String code, boolean snap) {
        StoredFile f = files.get(code);
        if (f == null || snap != f.ttl > 0) {
            throw new Fail(404, "Not found");
        }
        boolean ready = f.data.length >= f.size;
        JsonObject item = new JsonObject();
        item.addProperty("fileid", f.code);
        item.addProperty("filename", f.name);
        item.addProperty("mime", f.mime);
        item.addProperty("filesize", f.size);
        item.addProperty("is_previewable", f.mime.startsWith("image/") || f.mime.startsWith("video/") ? 1 : 0);
        JsonArray list = new JsonArray();
        list.add(item);
        JsonObject o = new JsonObject();
        o.addProperty("status", ready ? 200 : 204);
        o.addProperty("file_count", 1);
        o.addProperty("file_notready_count", ready ? 0 : 1);
        o.add("file_list", list);
        if (snap) {
            o.addProperty("author_uin", f.owner);
            o.addProperty("author_name", accounts.get(f.owner).friendly);
            o.addProperty("snap_id", f.snapId);
            o.addProperty("ttl", f.ttl);
            o.addProperty("create_date", f.created);
            // Expiry is only reported. Nothing here deletes a snap or its file once created plus
            // ttl has passed, while the real service expires snaps.
            o.addProperty("expire", f.created + f.ttl);
        }
        return o;
    }

    /** How far this server's clock runs ahead of the machine's, in seconds. */
    volatile long clockOffset;

    long nowSeconds() {
        return System.currentTimeMillis() / 1000L + clockOffset;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** Random letters and digits, safe in a URL as they are. */
    private String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Base64 of HMAC-SHA256 of data under key, both as UTF-8. */
    static String hmacBase64(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
