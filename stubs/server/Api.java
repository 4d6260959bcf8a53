// Stand-in for the app's server, which can't be had here: its state (seeded from seed.json) and the
// methods that StubServer's REST and legacy front ends call, plus the real-time channel's events.
//
// Method keys are "<method>#<action>" ("#" alone when there is no action). The legacy requests of the
// app's DataDroid operations use the same keys in their "method"/"action" fields:
//   19 login#login-by-auth-key {auth_key}              700 registration#oauth {service,access_token,user_id|code,...}
//   209 user/info {login,my}                           210 user/profile {login,source}
//   211 user/profile#contacts {login}                  212 user/interests {login}
//   213 user/photos {login}                            215 user/profile#set-about {login,about}
//   216 user/status#set {login,status}                 217 user/status#delete {login,id}
//   220 user/interests#set {login,interests "a___b"}   256/257 user/favorites#add|#remove {login}
//   258/259 user/black-list#add|#remove {login}        292 user/when-return#subscribe {login,subscribe}
//   308 messages/chat#message-send {contact,text}      313 messages/chat#clear-history {contact}
//   198/199 messages/hidden-photos#allow|#disallow {login}   908 messages/hidden-photos#get-state {login}
//   450 push#set-token {push_token}                    451 push#set-settings {push_token, push_*}
//   611-614 confirm#email|#password|#delete|#restore {code}  615 pay/code#redeem {code}
//   630 abuse#send {login,cause_id,message}            650 util#resolve-url {url_path,domain}
//   670/671 user/gifts#delete|#delete-text {login,id}
// Error codes: 1 unknown method/action, 2 bad or missing parameter, 3 not found, 10 authorization
// required, 11 wrong login/password (details login/password), 12 unknown login or key, 13 registration
// error (details name/email), 14 payment refused, 15 not allowed, 30 more data required (oauth).
// Real-time channels: "global", "notify_<user id>", "chat_chat_command_<user id>".
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Api {
    static final int E_UNKNOWN = 1, E_PARAM = 2, E_NOT_FOUND = 3, E_AUTH = 10, E_PASSWORD = 11, E_LOGIN = 12,
            E_REGISTRATION = 13, E_PAYMENT = 14, E_FORBIDDEN = 15, E_MORE_DATA = 30;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    static final List<String> SYSTEM_FOLDERS = Arrays.asList("inbox", "favorites", "black", "trash");
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("login#", "login#login-by-auth-key",
            "registration#quick", "registration#oauth", "info/geo/country#", "info/geo/region#", "info/geo/city#",
            "util#get-url-patterns", "util#configuration", "util#location-to-city-id", "util#resolve-url",
            "confirm#email", "confirm#password", "confirm#delete", "confirm#restore"));
    static final Gson G = new Gson();
    static final SecureRandom RND = new SecureRandom();

    static final class ApiError extends Exception {
        final int code;
        final JsonObject details;

        ApiError(int code, String message, JsonObject details) {
            super(message);
            this.code = code;
            this.details = details;
        }

        JsonObject json(String detailsKey) {
            JsonObject o = obj("code", code, "message", getMessage());
            if (details != null) o.add(detailsKey, details);
            return o;
        }
    }

    interface H {
        JsonElement run(Ctx c) throws ApiError;
    }

    static final class Ctx {
        final Map<String, List<String>> p;
        final String sid, type, base;
        final byte[] body;
        final List<String> cookies = new ArrayList<>();
        final JsonObject top = new JsonObject();
        JsonObject user;
        String me;

        Ctx(Map<String, List<String>> p, String sid, byte[] body, String type, String base) {
            this.p = p;
            this.base = base;
            this.sid = sid;
            this.body = body;
            this.type = type;
        }

        String s(String n) {
            List<String> v = p.get(n);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        String req(String n) throws ApiError {
            String v = s(n);
            if (v == null || v.trim().isEmpty()) throw err(E_PARAM, "Parameter required: " + n);
            return v;
        }

        Long l(String n) throws ApiError {
            String v = s(n);
            if (v == null || v.trim().isEmpty() || v.equals("null")) return null;
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw err(E_PARAM, "Bad number: " + n);
            }
        }

        double d(String n) throws ApiError {
            try {
                return Double.parseDouble(req(n).trim());
            } catch (NumberFormatException e) {
                throw err(E_PARAM, "Bad number: " + n);
            }
        }

        boolean b(String n) {
            String v = s(n);
            return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
        }

        List<String> list(String n) {
            List<String> out = new ArrayList<>();
            for (String v : p.getOrDefault(n, new ArrayList<>())) for (String x : v.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
            return out;
        }
    }

    static final class Msg {
        long id, time;
        String from, to, text;
        boolean read;
        final Set<String> gone = new HashSet<>();

        boolean between(String a, String b) {
            return from.equals(a) && to.equals(b) || from.equals(b) && to.equals(a);
        }
    }

    private final JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<String, Map<String, String>> folderOf = new HashMap<>();
    private final Map<String, Map<String, String>> custom = new HashMap<>();
    private final Map<String, Set<String>> rel = new HashMap<>();
    private final Map<String, JsonObject> symSettings = new HashMap<>();
    private final Map<Long, JsonObject> invoices = new HashMap<>();
    private final Set<String> used = new HashSet<>();
    private final List<JsonObject> visits = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final JsonArray reports = new JsonArray();
    private final Map<String, H> h = new HashMap<>();
    private long nextId = 1000, cursor;
    private boolean closed;

    Api(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(key(s(u, "login")), u);
            nextId = Math.max(nextId, n(u, "id") + 1);
        }
        for (JsonElement e : arr(seed, "messages")) {
            JsonObject o = e.getAsJsonObject();
            Msg m = new Msg();
            m.id = nextId++;
            m.from = s(o, "from");
            m.to = s(o, "to");
            m.text = s(o, "text");
            m.time = parseTime(s(o, "date"));
            m.read = f(o, "read");
            msgs.add(m);
        }
        for (Map.Entry<String, JsonElement> e : obj(seed, "contact_folders").entrySet()) {
            for (Map.Entry<String, JsonElement> c : e.getValue().getAsJsonObject().entrySet()) folders(e.getKey()).put(c.getKey(), c.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : obj(seed, "folders").entrySet()) {
            for (JsonElement f : e.getValue().getAsJsonArray()) custom(e.getKey()).put(s(f.getAsJsonObject(), "id"), s(f.getAsJsonObject(), "name"));
        }
        for (Map.Entry<String, JsonElement> e : obj(seed, "sympathy").entrySet()) {
            for (JsonElement pair : e.getValue().getAsJsonArray()) rel(e.getKey(), pair.getAsJsonArray().get(0).getAsString()).add(pair.getAsJsonArray().get(1).getAsString());
        }
        for (Map.Entry<String, JsonElement> e : obj(seed, "sympathy_settings").entrySet()) symSettings.put(e.getKey(), e.getValue().getAsJsonObject());
        for (JsonElement e : arr(seed, "guests")) {
            JsonArray g = e.getAsJsonArray();
            visits.add(obj("host", g.get(0).getAsString(), "guest", g.get(1).getAsString(), "time", parseTime(g.get(2).getAsString())));
        }
        register();
    }

    // ---- dispatch, real-time channel, web page

    synchronized JsonElement call(String method, String action, Ctx c) throws ApiError {
        String key = method.replaceAll("^/+|/+$", "") + "#" + (action == null ? "" : action.trim());
        H handler = h.get(key);
        if (handler == null) throw err(E_UNKNOWN, "Unknown method: " + key);
        String login = c.sid == null ? null : sessions.get(c.sid);
        c.user = login == null ? null : users.get(key(login));
        if (c.user == null && !OPEN.contains(key)) throw err(E_AUTH, "Authorization required");
        c.me = c.user == null ? null : s(c.user, "login");
        return abs(handler.run(c), c.base);
    }

    synchronized JsonObject poll(Set<String> channels, Long since, long waitMs) {
        long from = since == null ? cursor : since, end = System.currentTimeMillis() + waitMs;
        JsonArray out = new JsonArray();
        while (true) {
            for (JsonObject e : events) if (n(e, "id") > from && channels.contains(s(e, "channel"))) out.add(e);
            long left = end - System.currentTimeMillis();
            if (out.size() > 0 || left <= 0 || closed) break;
            try {
                wait(left);
            } catch (InterruptedException ie) {
                break;
            }
        }
        return obj("cursor", cursor, "events", out);
    }

    synchronized void close() {
        closed = true;
        notifyAll();
    }

    private void publish(String prefix, JsonObject u, JsonObject data) {
        events.add(obj("id", ++cursor, "channel", prefix + n(u, "id"), "data", data));
        if (events.size() > 500) events.remove(0);
        notifyAll();
    }

    synchronized String home(String sid, String error) {
        JsonObject u = sid == null || sessions.get(sid) == null ? null : users.get(key(sessions.get(sid)));
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(str(seed, "site_name"))).append("</title></head><body><h1>").append(esc(str(seed, "site_name"))).append("</h1>");
        if (u != null) {
            String me = s(u, "login");
            b.append("<p>").append(esc(s(u, "name"))).append(" (").append(esc(me)).append(")</p><ul>");
            for (String x : contactsOf(me)) b.append("<li>").append(esc(x)).append(": ").append(unread(me, x)).append(" unread</li>");
            b.append("</ul>");
        } else {
            if (error != null) b.append("<p>").append(esc(error)).append("</p>");
            b.append("<form action=\"/web/login\"><input name=\"login\"><input name=\"password\" type=\"password\"><button>Log in</button></form>");
        }
        return b.append("</body></html>").toString();
    }

    private void on(String key, H handler) {
        h.put(key.contains("#") ? key : key + "#", handler);
    }

    // ---- methods

    private void register() {
        // sessions
        on("login", c -> {
            String login = c.s("login"), password = c.s("password");
            if (login == null || login.trim().isEmpty()) throw fields(E_PASSWORD, "Enter your login", "login", "Enter your login");
            if (password == null || password.isEmpty()) throw fields(E_PASSWORD, "Enter your password", "password", "Enter your password");
            JsonObject u = findLogin(login.trim());
            if (u == null) throw err(E_LOGIN, "User " + login.trim() + " not found");
            if (!password.equals(s(u, "password"))) throw fields(E_PASSWORD, "Wrong login or password", "password", "Wrong password");
            return auth(c, u);
        });
        on("login#login-by-auth-key", c -> {
            String k = c.req("auth_key"), login = str(obj(seed, "auth_keys"), k);
            if (login == null || !used.add("auth:" + k) || users.get(key(login)) == null) throw err(E_LOGIN, "The sign-in link is invalid or used");
            JsonObject a = auth(c, users.get(key(login)));
            a.addProperty("back_to", c.s("back_to") == null ? "/" : c.s("back_to"));
            return a;
        });
        on("registration#quick", c -> {
            String email = trim(c.s("email")), name = trim(c.s("name"));
            JsonObject d = new JsonObject();
            if (name.isEmpty()) d.addProperty("name", "Enter your name");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) d.addProperty("email", "Incorrect e-mail");
            else if (findLogin(email) != null) d.addProperty("email", "This e-mail is already registered");
            if (d.size() > 0) throw new ApiError(E_REGISTRATION, "Registration failed", d);
            String password = token(4);
            JsonObject u = newUser(email.substring(0, email.indexOf('@')), name, email, password, c.s("pid"));
            JsonObject a = auth(c, u);
            a.addProperty("password", password);
            return a;
        });
        on("registration#oauth", c -> {
            String service = c.req("service"), ext = service + ":" + (c.s("user_id") != null ? c.s("user_id") : c.req("code"));
            String linked = str(obj(seed, "oauth"), ext);
            JsonObject u = linked != null ? users.get(key(linked)) : null;
            String email = trim(c.s("email"));
            if (u == null && !email.isEmpty()) u = findLogin(email);
            boolean created = false;
            if (u == null) {
                JsonObject info = obj("email", email.isEmpty() ? null : email, "name", c.s("name"), "sex", c.s("gender"), "photo_url", c.s("photo_url"));
                if (email.isEmpty()) throw new ApiError(E_MORE_DATA, "E-mail required", obj("uinfo", info.toString(), "email", ""));
                String wanted = c.s("login") != null ? c.s("login").trim() : email.substring(0, email.indexOf('@'));
                if (findLogin(wanted) != null || !wanted.matches("[A-Za-z0-9_.-]{3,30}")) {
                    JsonArray free = new JsonArray();
                    String stem = wanted.replaceAll("[^A-Za-z0-9_]", "");
                    for (int i = 1; free.size() < 3; i++) if (findLogin(stem + i) == null) free.add(stem + i);
                    throw new ApiError(E_MORE_DATA, "Choose another login", obj("uinfo", info.toString(), "login", wanted, "logins", free.toString()));
                }
                u = newUser(wanted, c.s("name") != null ? c.s("name") : wanted, email, token(4), null);
                if (c.s("gender") != null) u.addProperty("sex", c.s("gender"));
                if (c.s("birthday") != null) u.addProperty("birthday", c.s("birthday"));
                created = true;
            }
            obj(seed, "oauth").addProperty(ext, s(u, "login"));
            JsonObject a = auth(c, u);
            a.addProperty("new", created);
            return a;
        });

        // users and profiles
        on("user/info", c -> {
            JsonObject u = c.s("login") == null ? c.user : user(c.s("login"));
            JsonObject o = userFull(u, c.me, lang(c));
            o.add("user_info", o.deepCopy());
            return o;
        });
        on("user/profile", c -> profile(c, user(c.req("login"))));
        on("user/profile#contacts", c -> {
            JsonObject u = user(c.req("login")), k = obj(u, "contacts");
            return obj("hidden", f(k, "hidden"), "vk", link(k, "vk"), "odnoklassniki", link(k, "ok"), "facebook", link(k, "fb"));
        });
        on("user/profile#set-about", c -> {
            JsonObject u = own(c);
            u.addProperty("about", trim(c.s("about")));
            return obj("about", s(u, "about"));
        });
        on("user/status#set", c -> {
            JsonObject u = own(c);
            u.addProperty("status", c.req("status").trim());
            u.addProperty("status_id", String.valueOf(nextId++));
            return obj("id", s(u, "status_id"));
        });
        on("user/status#delete", c -> {
            JsonObject u = own(c);
            if (!c.req("id").equals(s(u, "status_id"))) throw err(E_NOT_FOUND, "Status not found");
            u.remove("status");
            u.remove("status_id");
            return ok();
        });
        on("user/interests", c -> obj("interests", interests(user(c.req("login")))));
        on("user/interests#set", c -> {
            JsonObject u = own(c);
            JsonArray a = new JsonArray();
            for (String x : trim(c.s("interests")).split("___")) if (!x.trim().isEmpty()) a.add(x.trim());
            u.add("interests", a);
            return obj("interests", interests(u));
        });
        on("user/photos", c -> {
            JsonObject u = user(c.req("login"));
            boolean mine = s(u, "login").equals(c.me);
            Map<String, JsonArray> albums = new LinkedHashMap<>();
            for (JsonElement e : arr(u, "photos")) {
                JsonObject p = e.getAsJsonObject();
                String album = f(p, "personal") ? "personal" : f(p, "hidden") ? "hidden" : "main";
                if (mine || !album.equals("hidden") || rel("watch", s(u, "login")).contains(c.me)) albums.computeIfAbsent(album, x -> new JsonArray()).add(photo(p));
            }
            JsonArray out = new JsonArray();
            albums.forEach((k, v) -> out.add(obj("id", k, "name", k, "photos", v)));
            return obj("hide_big_photo", f(u, "hide_big_photo") ? "1" : "0", "albums", out);
        });
        on("user/favorites#add", c -> move(c, user(c.req("login")), "favorites"));
        on("user/favorites#remove", c -> move(c, user(c.req("login")), "inbox"));
        on("user/black-list#add", c -> move(c, user(c.req("login")), "black"));
        on("user/black-list#remove", c -> move(c, user(c.req("login")), "inbox"));
        on("user/when-return#subscribe", c -> {
            String x = s(user(c.req("login")), "login");
            if (c.b("subscribe")) rel("ret", c.me).add(x);
            else rel("ret", c.me).remove(x);
            return obj("subscribed", rel("ret", c.me).contains(x));
        });
        on("user/gifts#delete", c -> {
            arr(own(c), "gifts").remove(gift(c));
            return ok();
        });
        on("user/gifts#delete-text", c -> {
            gift(c).getAsJsonObject().add("text", JsonNull.INSTANCE);
            return ok();
        });
        on("guests", c -> {
            Long before = c.l("last_tms_unix");
            JsonArray out = new JsonArray();
            Long last = null;
            for (JsonObject v : sorted(visits, x -> s(x, "host").equals(c.me) && (before == null || n(x, "time") / 1000 < before))) {
                JsonObject g = users.get(key(s(v, "guest")));
                if (g == null || "online".equals(c.s("filter")) && !f(g, "online")) continue;
                if (out.size() == 20) break;
                JsonObject o = userShort(g, c.me, lang(c));
                o.addProperty("visit_tms_unix", last = n(v, "time") / 1000);
                o.addProperty("visit_date", TIME.format(Instant.ofEpochMilli(n(v, "time"))));
                out.add(o);
            }
            return obj("guests", out, "last_tms_unix", out.size() == 20 ? last : null);
        });
        on("story", c -> obj("stories", arr(seed, "stories")));
        on("global/gallery", c -> {
            Long lastId = c.l("last_item_id");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject u : users.values()) {
                for (JsonElement e : arr(u, "photos")) {
                    JsonObject p = e.getAsJsonObject();
                    if (!f(p, "hidden") && !f(p, "personal") && (lastId == null || lastId <= 0 || n(p, "id") < lastId)) {
                        JsonObject o = photo(p);
                        o.addProperty("login", s(u, "login"));
                        o.addProperty("name", s(u, "name"));
                        o.addProperty("age", age(u));
                        items.add(o);
                    }
                }
            }
            items.sort(Comparator.comparingLong(o -> -n(o, "id")));
            List<JsonObject> page = items.subList(0, Math.min(20, items.size()));
            return obj("items", page, "page", c.l("page") == null ? 0 : c.l("page"), "has_more", items.size() > 20,
                    "last_item_id", page.isEmpty() ? null : n(page.get(page.size() - 1), "id"));
        });

        // messages
        on("messages/contact-list2", c -> {
            String folder = c.s("folder") == null ? "inbox" : c.s("folder"), filter = c.s("filter");
            if (!folderExists(c.me, folder)) throw err(E_NOT_FOUND, "Folder not found");
            List<JsonObject> all = new ArrayList<>();
            for (String x : contactsOf(c.me)) {
                String fx = folderOf(c.me, x);
                if (!(folder.equals("inbox") ? !fx.equals("black") && !fx.equals("trash") : fx.equals(folder))) continue;
                if ("unread".equals(filter) && unread(c.me, x) == 0 || "online".equals(filter) && !f(users.get(key(x)), "online")) continue;
                all.add(contact(c.me, x, lang(c)));
            }
            int from = c.l("ps_next") == null ? 0 : c.l("ps_next").intValue(), limit = c.l("limit") == null ? 50 : c.l("limit").intValue();
            int to = Math.min(all.size(), from + limit);
            return obj("folder", folder, "total", all.size(), "contacts", all.subList(Math.min(from, to), to), "ps_next", to < all.size() ? String.valueOf(to) : null);
        });
        on("messages/contact-list2#contact-info", c -> obj("contact", contact(c.me, s(user(c.req("login")), "login"), lang(c))));
        on("messages/contact-list2#contact-move", c -> {
            String folder = c.req("folder");
            if (!folderExists(c.me, folder)) throw err(E_NOT_FOUND, "Folder not found");
            JsonArray moved = new JsonArray();
            for (String x : c.list("contacts")) {
                move(c, user(x), folder);
                moved.add(s(user(x), "login"));
            }
            return obj("result", true, "folder", folder, "contacts", moved);
        });
        on("messages/contact-list2#clear-trash", c -> {
            int n = 0;
            for (String x : contactsOf(c.me)) {
                if (!folderOf(c.me, x).equals("trash")) continue;
                for (Msg m : msgs) if (m.between(c.me, x)) m.gone.add(c.me);
                folders(c.me).remove(x);
                n++;
            }
            return obj("result", true, "removed", n);
        });
        on("messages/folders#get-messages-count", c -> {
            JsonArray out = new JsonArray();
            List<String> ids = new ArrayList<>(SYSTEM_FOLDERS);
            ids.addAll(custom(c.me).keySet());
            int unread = 0;
            for (String id : ids) {
                JsonObject f = folder(c.me, id);
                unread += n(f, "count");
                if (c.b("with-empty-folders") || n(f, "total") > 0 || SYSTEM_FOLDERS.contains(id)) out.add(f);
            }
            return obj("folders", out, "unread", unread);
        });
        on("messages/folders#folder-add", c -> {
            String name = c.req("folder_name").trim(), id = "f" + nextId++;
            custom(c.me).put(id, name);
            return folder(c.me, id);
        });
        on("messages/folders#folder-rename", c -> {
            String id = customFolder(c);
            custom(c.me).put(id, c.req("folder_name").trim());
            return folder(c.me, id);
        });
        on("messages/folders#folder-delete", c -> {
            String id = customFolder(c), fate = c.b("fate_users") ? "inbox" : "trash";
            folders(c.me).replaceAll((x, f) -> f.equals(id) ? fate : f);
            custom(c.me).remove(id);
            return obj("result", true, "contacts_to", fate);
        });
        on("messages/chat", c -> {
            String x = s(user(c.req("contact")), "login");
            Long first = c.s("first_tms") == null ? null : parseTime(c.s("first_tms")), last = c.s("last_tms") == null ? null : parseTime(c.s("last_tms"));
            List<Msg> list = new ArrayList<>();
            for (Msg m : msgs) {
                if (m.between(c.me, x) && !m.gone.contains(c.me) && (first == null || m.time < first) && (last == null || m.time > last)) list.add(m);
            }
            list.sort(Comparator.comparingLong((Msg m) -> m.time).thenComparingLong(m -> m.id).reversed());
            JsonArray out = new JsonArray();
            for (Msg m : list.subList(0, Math.min(20, list.size()))) out.add(message(m, c.me));
            boolean blocked = folderOf(x, c.me).equals("black");
            return obj("contact", contact(c.me, x, lang(c)), "messages", out, "has_more", list.size() > 20,
                    "incompatible_reason", blocked ? "blocked" : null, "incompatible_filter", null);
        });
        on("messages/chat#message-send", c -> {
            JsonObject to = user(c.req("contact"));
            String x = s(to, "login"), text = c.req("text").trim();
            if (x.equals(c.me)) throw err(E_PARAM, "You can't write to yourself");
            if (text.length() > 4000) throw err(E_PARAM, "The message is too long");
            if (folderOf(x, c.me).equals("black") || f(to, "deleted")) throw err(E_FORBIDDEN, "The user does not accept your messages");
            Msg m = new Msg();
            m.id = nextId++;
            m.from = c.me;
            m.to = x;
            m.text = text;
            m.time = System.currentTimeMillis();
            msgs.add(m);
            if (folderOf(x, c.me).equals("trash")) folders(x).put(c.me, "inbox");
            JsonObject ev = obj("command", "message", "contact_id", c.me, "folder", folderOf(x, c.me), "message", message(m, x));
            publish("chat_chat_command_", to, ev);
            publish("notify_", to, obj("command", "counters", "messages", totalUnread(x)));
            return obj("muid", m.id, "message", message(m, c.me));
        });
        on("messages/chat#message-delete", c -> {
            Long id = c.l("muid");
            Msg m = null;
            for (Msg x : msgs) if (id != null && x.id == id && (x.from.equals(c.me) || x.to.equals(c.me)) && !x.gone.contains(c.me)) m = x;
            if (m == null) throw err(E_NOT_FOUND, "Message not found");
            m.gone.add(c.me);
            String other = m.from.equals(c.me) ? m.to : m.from;
            Msg lastMsg = last(c.me, other);
            return obj("trashed", true, "muid", m.id, "contact_id", other, "subject", lastMsg == null ? null : lastMsg.text,
                    "sender_id", lastMsg == null ? null : lastMsg.from, "date", lastMsg == null ? null : TIME.format(Instant.ofEpochMilli(lastMsg.time)), "encrypted", false);
        });
        on("messages/chat#set-messages-readed", c -> {
            JsonObject x = user(c.req("contact"));
            int n = 0;
            for (Msg m : msgs) if (m.from.equals(s(x, "login")) && m.to.equals(c.me) && !m.read) {
                m.read = true;
                n++;
            }
            publish("chat_chat_command_", x, obj("command", "messages-readed", "contact_id", c.me));
            return obj("result", true, "count", n);
        });
        on("messages/chat#message-typing", c -> {
            publish("chat_chat_command_", user(c.req("contact")), obj("command", "typing", "contact_id", c.me, "status", c.l("status") == null ? 0 : c.l("status")));
            return ok();
        });
        on("messages/chat#clear-history", c -> {
            String x = s(user(c.req("contact")), "login");
            for (Msg m : msgs) if (m.between(c.me, x)) m.gone.add(c.me);
            return ok();
        });
        on("messages/hidden-photos#allow", c -> watch(c, true));
        on("messages/hidden-photos#disallow", c -> watch(c, false));
        on("messages/hidden-photos#get-state", c -> obj("watch", rel("watch", c.me).contains(s(user(c.req("login")), "login"))));

        // sympathy
        on("sympathy", c -> {
            JsonObject st = settings(c.me);
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject u : users.values()) {
                String x = s(u, "login");
                int age = age(u);
                if (x.equals(c.me) || f(u, "deleted") || u.has("in_search") && !f(u, "in_search") || sent(c.me, x) || rel("rejected", c.me).contains(x)) continue;
                String target = trim(s(st, "target"));
                if (!target.isEmpty() && (target.equals("b") || target.equals("g")) && !target.equals(s(u, "sex"))) continue;
                if (st.has("age_from") && !st.get("age_from").isJsonNull() && age < n(st, "age_from") || st.has("age_to") && !st.get("age_to").isJsonNull() && age > n(st, "age_to")) continue;
                if (n(st, "country_id") > 0 && n(st, "country_id") != n(u, "country_id") || n(st, "region_id") > 0 && n(st, "region_id") != n(u, "region_id")
                        || n(st, "city_id") > 0 && n(st, "city_id") != n(u, "city_id")) continue;
                JsonObject o = userShort(u, c.me, lang(c));
                JsonArray photos = new JsonArray();
                for (JsonElement p : arr(u, "photos")) if (!f(p.getAsJsonObject(), "hidden") && !f(p.getAsJsonObject(), "personal")) photos.add(photo(p.getAsJsonObject()));
                o.add("photos", photos);
                all.add(o);
            }
            return page(c, all, "users", 10);
        });
        on("sympathy#list-received", c -> sympathyList(c, x -> sent(x, c.me) && !sent(c.me, x) && !rel("rejected", c.me).contains(x)));
        on("sympathy#list-sent", c -> sympathyList(c, x -> sent(c.me, x) && !sent(x, c.me)));
        on("sympathy#list-mutual", c -> sympathyList(c, x -> sent(c.me, x) && sent(x, c.me)));
        on("sympathy#get-settings", c -> settings(c.me));
        on("sympathy#set-settings", c -> {
            Long from = c.l("age_from"), to = c.l("age_to");
            if (from != null && to != null && from > to) throw fields(E_PARAM, "The age range is empty", "age_to", "Must not be less than " + from);
            Long country = c.l("place_country"), region = c.l("place_region"), city = c.l("place_city");
            if (country != null && country > 0 && geo("countries", country) == null || region != null && region > 0 && geo("regions", region) == null
                    || city != null && city > 0 && geo("cities", city) == null) throw err(E_PARAM, "Unknown place");
            symSettings.put(c.me, obj("target", c.s("target"), "goal", c.s("starget"), "age_from", from, "age_to", to,
                    "country_id", country, "region_id", region, "city_id", city, "metro_id", c.l("place_metro")));
            return settings(c.me);
        });
        on("sympathy#send", c -> {
            String x = target(c);
            if (c.b("cancel")) rel("sent", c.me).remove(x);
            else {
                rel("rejected", c.me).remove(x);
                sendSympathy(c.me, x);
            }
            return obj("result", true, "state", state(c.me, x));
        });
        on("sympathy#reject", c -> {
            String x = target(c);
            if (c.b("cancel")) rel("rejected", c.me).remove(x);
            else {
                rel("rejected", c.me).add(x);
                rel("sent", c.me).remove(x);
            }
            return obj("result", true, "state", state(c.me, x));
        });
        on("sympathy#accept", c -> {
            String x = target(c);
            if (!sent(x, c.me)) throw err(E_NOT_FOUND, "No sympathy from " + x);
            if (c.b("cancel")) rel("sent", c.me).remove(x);
            else sendSympathy(c.me, x);
            return obj("result", true, "state", state(c.me, x));
        });

        // geo, util, settings
        on("info/geo/country", c -> obj("countries", geoList("countries", null, 0, lang(c))));
        on("info/geo/region", c -> obj("regions", geoList("regions", "country_id", c.l("country") == null ? 0 : c.l("country"), lang(c))));
        on("info/geo/city", c -> obj("cities", geoList("cities", "region_id", c.l("region") == null ? 0 : c.l("region"), lang(c))));
        on("util#location-to-city-id", c -> {
            double lat = c.d("lat"), lon = c.d("lon"), best = Double.MAX_VALUE;
            JsonObject city = null;
            for (JsonElement e : geo().getAsJsonArray("cities")) {
                JsonObject o = e.getAsJsonObject();
                double dd = Math.pow(o.get("lat").getAsDouble() - lat, 2) + Math.pow(o.get("lon").getAsDouble() - lon, 2);
                if (dd < best) {
                    best = dd;
                    city = o;
                }
            }
            if (city == null) throw err(E_NOT_FOUND, "No city");
            JsonObject region = geo("regions", n(city, "region_id"));
            return obj("city_id", n(city, "id"), "region_id", n(region, "id"), "country_id", n(region, "country_id"), "city", name(city.get("name"), lang(c)));
        });
        on("util#get-stickers", c -> obj("stickers", arr(seed, "stickers")));
        on("util#configuration", c -> {
            JsonObject o = obj(seed, "configuration").deepCopy();
            o.addProperty("server_time", TIME.format(Instant.now()));
            return o;
        });
        on("util#get-url-patterns", c -> {
            JsonObject u = obj(seed, "url_patterns");
            c.top.add("ttl", u.get("ttl"));
            return obj("url_patterns", arr(u, "patterns"), "embed_js", s(u, "embed_js"));
        });
        on("util#resolve-url", c -> {
            String target = str(obj(seed, "short_links"), c.req("url_path"));
            if (target == null) throw err(E_NOT_FOUND, "Link not found");
            return obj("url", target.startsWith("http") ? target : "https://" + c.req("domain") + target);
        });
        on("registration#get-confirmation-form", c -> obj("gender", s(c.user, "sex"), "birthday", s(c.user, "birthday"), "city_id", n(c.user, "city_id"),
                "metro_id", c.user.get("metro_id"), "confirmed", !flags(c.user).contains(new JsonPrimitive("reg-not-confirmed"))));
        on("registration#set-confirmation-form", c -> {
            String gender = c.req("gender"), birthday = c.req("birthday");
            if (!gender.equals("b") && !gender.equals("g")) throw fields(E_PARAM, "Choose your gender", "gender", "b or g");
            try {
                LocalDate.parse(birthday);
            } catch (RuntimeException e) {
                throw fields(E_PARAM, "Bad birthday", "birthday", "yyyy-MM-dd");
            }
            Long city = c.l("city_id");
            if (city == null || geo("cities", city) == null) throw fields(E_PARAM, "Choose your city", "city_id", "unknown city");
            JsonObject region = geo("regions", n(geo("cities", city), "region_id"));
            c.user.addProperty("sex", gender);
            c.user.addProperty("birthday", birthday);
            c.user.addProperty("city_id", city);
            c.user.addProperty("region_id", n(region, "id"));
            c.user.addProperty("country_id", n(region, "country_id"));
            c.user.addProperty("metro_id", c.l("metro_id"));
            flags(c.user).remove(new JsonPrimitive("reg-not-confirmed"));
            return ok();
        });
        on("settings/privacy#get-settings", c -> obj("in_search", !c.user.has("in_search") || f(c.user, "in_search"), "blur_photo", f(c.user, "blur_photo")));
        on("settings/privacy#set-settings", c -> {
            if (c.s("in_search") != null) c.user.addProperty("in_search", c.b("in_search"));
            if (c.s("blur_photo") != null) c.user.addProperty("blur_photo", c.b("blur_photo"));
            return ok();
        });
        on("settings/privacy#enable-user-in-search", c -> {
            c.user.addProperty("in_search", true);
            return ok();
        });
        on("settings/notify#get-mail-settings", c -> {
            JsonObject o = obj(c.user, "mail_notify").deepCopy();
            o.addProperty("email", s(c.user, "email"));
            return o;
        });
        on("push#set-token", c -> {
            obj(c.user, "push").addProperty("push_token", c.req("push_token"));
            return ok();
        });
        on("push#set-settings", c -> {
            c.p.forEach((k, v) -> {
                if (k.startsWith("push_") && !v.isEmpty()) obj(c.user, "push").addProperty(k, v.get(0));
            });
            return obj(c.user, "push");
        });
        on("feedback#photo-verify-list", c -> obj("items", arr(seed, "photo_verify")));
        on("feedback#send", c -> {
            String body = new String(c.body, java.nio.charset.StandardCharsets.ISO_8859_1);
            int at = body.indexOf("filename=\"");
            reports.add(obj("from", c.me, "category_id", c.req("category_id"), "file_name", c.s("file_name"),
                    "part", at < 0 ? null : body.substring(at + 10, body.indexOf('"', at + 10)), "bytes", c.body.length));
            return obj("result", true, "id", reports.size());
        });
        on("abuse#send", c -> {
            String x = s(user(c.req("login")), "login"), text = trim(c.s("message"));
            Long cause = c.l("cause_id");
            if (cause == null || !Arrays.asList(22L, 24L, 25L, 27L, 28L, 68L).contains(cause)) throw err(E_PARAM, "Choose a reason");
            if (text.length() < 4) throw err(E_PARAM, "Describe the reason");
            reports.add(obj("from", c.me, "login", x, "cause_id", cause, "message", text));
            return ok();
        });
        for (String type : Arrays.asList("email", "password", "delete", "restore")) on("confirm#" + type, c -> confirm(c, type));
        on("pay/code#redeem", c -> {
            String code = c.req("code").trim();
            JsonObject found = null;
            for (JsonElement e : arr(seed, "cash_codes")) if (code.equalsIgnoreCase(s(e.getAsJsonObject(), "code"))) found = e.getAsJsonObject();
            if (found == null || !used.add("code:" + code.toLowerCase())) throw err(E_NOT_FOUND, "The code is invalid or used");
            if (found.has("coins")) {
                c.user.addProperty("cash", n(c.user, "cash") + n(found, "coins"));
                return obj("success", true, "msg", n(found, "coins") + " coins credited, you have " + n(c.user, "cash"));
            }
            return obj("success", true, "confirm", s(found, "confirm"));
        });

        // pay
        on("pay/cash", c -> {
            JsonArray vs = new JsonArray();
            for (JsonElement e : arr(seed, "variants")) {
                JsonObject v = e.getAsJsonObject().deepCopy();
                v.addProperty("total_coins", n(v, "coins") + n(v, "bonus"));
                v.addProperty("amount", n(v, "total_coins"));
                vs.add(v);
            }
            JsonObject b = bonus();
            if (b != null) b.addProperty("popup_shown", f(c.user, "bonus_popup_shown"));
            return obj("cash", n(c.user, "cash"), "bonus", b, "variants", vs);
        });
        on("pay/cash#methods", c -> obj("methods", arr(seed, "payment_methods")));
        on("pay/cash#hide-bonus-popup", c -> {
            c.user.addProperty("bonus_popup_shown", true);
            return ok();
        });
        on("pay/cash#pay-info", c -> {
            JsonObject v = null;
            for (JsonElement e : arr(seed, "variants")) {
                JsonObject o = e.getAsJsonObject();
                if (s(o, "sku").equals(c.s("sku")) || c.l("coins") != null && n(o, "coins") == c.l("coins")) v = o;
            }
            if (v == null) throw err(E_NOT_FOUND, "No such coin variant");
            JsonObject b = bonus();
            long coins = (n(v, "coins") + n(v, "bonus")) * (b == null ? 1 : Math.max(1, n(b, "coef")));
            return invoice(c, "cash", s(v, "sku"), n(v, "price"), coins, null);
        });
        on("pay/cash#android-pay-invoice", c -> payByReceipt(c, "cash"));
        on("pay/sympathy", c -> {
            JsonObject o = obj(seed, "sympathy_price").deepCopy();
            o.addProperty("cash", n(c.user, "cash"));
            return o;
        });
        on("pay/sympathy#pay-info", c -> {
            JsonObject p = obj(seed, "sympathy_price");
            return invoice(c, "sympathy", s(p, "sku"), n(p, "price"), n(p, "coins"), target(c));
        });
        on("pay/sympathy#pay-invoice", c -> {
            JsonObject inv = ownInvoice(c, "sympathy");
            if (n(c.user, "cash") < n(inv, "coins")) throw err(E_PAYMENT, "Not enough coins");
            c.user.addProperty("cash", n(c.user, "cash") - n(inv, "coins"));
            return paid(c, inv);
        });
        on("pay/sympathy#android-pay-invoice", c -> payByReceipt(c, "sympathy"));
        on("pay/super", c -> {
            JsonObject o = obj(seed, "super_price").deepCopy();
            o.addProperty("cash", n(c.user, "cash"));
            return o;
        });
    }

    // ---- helpers of the methods

    private JsonObject auth(Ctx c, JsonObject u) throws ApiError {
        if (f(u, "deleted")) throw err(E_FORBIDDEN, "The page is deleted");
        String sid = token(16), id = String.valueOf(n(u, "id"));
        sessions.put(sid, s(u, "login"));
        c.cookies.add("MLSID=" + sid + "; Path=/");
        c.cookies.add("muid=" + id + "; Path=/");
        c.user = u;
        c.me = s(u, "login");
        return obj("uid", id, "muid", id, "login", s(u, "login"), "cookie", sid, "name", s(u, "name"));
    }

    private JsonObject newUser(String wanted, String name, String email, String password, String pid) {
        String login = wanted.replaceAll("[^A-Za-z0-9_]", "");
        if (login.length() < 3) login = "user" + nextId;
        for (String l = login; findLogin(login) != null; ) login = l + (nextId++ % 1000);
        JsonObject u = obj("id", nextId++, "login", login, "password", password, "name", name, "email", email, "pid", pid, "cash", 0,
                "flags", new JsonArray(), "photos", new JsonArray(), "interests", new JsonArray(), "online", true);
        flags(u).add("reg-not-confirmed");
        users.put(key(login), u);
        return u;
    }

    private JsonObject findLogin(String login) {
        JsonObject u = users.get(key(login));
        if (u != null) return u;
        for (JsonObject x : users.values()) if (login.equalsIgnoreCase(s(x, "email"))) return x;
        return null;
    }

    private JsonObject user(String login) throws ApiError {
        JsonObject u = login == null ? null : users.get(key(login.trim()));
        if (u == null) throw err(E_NOT_FOUND, "User " + login + " not found");
        return u;
    }

    private JsonObject own(Ctx c) throws ApiError {
        if (!c.me.equalsIgnoreCase(trim(c.s("login")))) throw err(E_FORBIDDEN, "Only your own page can be changed");
        return c.user;
    }

    private String target(Ctx c) throws ApiError {
        String x = s(user(c.req("login")), "login");
        if (x.equals(c.me)) throw err(E_PARAM, "That is you");
        return x;
    }

    private JsonElement gift(Ctx c) throws ApiError {
        for (JsonElement g : arr(own(c), "gifts")) if (c.l("id") != null && n(g.getAsJsonObject(), "id") == c.l("id")) return g;
        throw err(E_NOT_FOUND, "Gift not found");
    }

    private JsonObject userShort(JsonObject u, String viewer, String lang) {
        String x = s(u, "login");
        boolean blockedMe = viewer != null && folderOf(x, viewer).equals("black");
        return obj("id", n(u, "id"), "login", x, "name", s(u, "name"), "sex", s(u, "sex"), "gender", s(u, "sex"), "age", age(u), "age_text", String.valueOf(age(u)),
                "city_id", n(u, "city_id"), "city", geoName("cities", n(u, "city_id"), lang), "region", geoName("regions", n(u, "region_id"), lang),
                "country", geoName("countries", n(u, "country_id"), lang), "photo_url", mainPhoto(u), "avatar_url", mainPhoto(u),
                "online", f(u, "online"), "last_seen", f(u, "online") ? "online" : trim(s(u, "last_seen")), "last_seen_type", u.has("platform") ? s(u, "platform") : "NONE",
                "status", f(u, "deleted") ? "deleted" : blockedMe ? "blocked" : "active", "is_blocked", viewer != null && folderOf(viewer, x).equals("black"),
                "is_blocked_me", blockedMe, "is_admin", f(u, "admin"), "is_banned", f(u, "banned"), "is_anonymous", false, "is_deleted", f(u, "deleted"),
                "is_deleted_permanently", false);
    }

    private JsonObject userFull(JsonObject u, String viewer, String lang) {
        JsonObject o = userShort(u, viewer, lang);
        String x = s(u, "login");
        o.addProperty("birthday", s(u, "birthday"));
        o.add("acquaintance_interests", arr(u, "acquaintance_interests"));
        o.addProperty("acquaintance_ages", trim(s(u, "acquaintance_ages")));
        o.add("flags", flags(u));
        o.addProperty("vip", f(u, "vip"));
        o.addProperty("is_favorite", viewer != null && folderOf(viewer, x).equals("favorites"));
        o.addProperty("when_return_subscribed", viewer != null && rel("ret", viewer).contains(x));
        o.addProperty("main_photo", mainPhoto(u));
        if (x.equals(viewer)) {
            o.addProperty("email", s(u, "email"));
            o.addProperty("cash", n(u, "cash"));
            o.addProperty("invisible", f(u, "invisible"));
            o.addProperty("number", n(u, "id"));
            o.add("raise_info", u.get("raise_info"));
            o.add("account_info", obj("login", x, "name", s(u, "name"), "email", s(u, "email"), "cash", n(u, "cash"), "vip", f(u, "vip")));
        }
        return o;
    }

    private JsonObject profile(Ctx c, JsonObject u) {
        String x = s(u, "login");
        if (!x.equals(c.me)) visits.add(obj("host", x, "guest", c.me, "time", System.currentTimeMillis(), "source", c.s("source")));
        JsonObject o = obj(u, "profile").deepCopy(), city = geo("cities", n(u, "city_id"));
        o.addProperty("about_me", s(u, "about"));
        o.addProperty("status", s(u, "status"));
        o.addProperty("status_id", s(u, "status_id"));
        o.addProperty("incognito", f(u, "invisible"));
        o.addProperty("location_name", geoName("cities", n(u, "city_id"), lang(c)));
        o.addProperty("latitude", city == null ? 0 : city.get("lat").getAsDouble());
        o.addProperty("longitude", city == null ? 0 : city.get("lon").getAsDouble());
        o.addProperty("sympathy_state", x.equals(c.me) ? "UNAVAILABLE" : state(c.me, x));
        int received = 0;
        for (JsonObject y : users.values()) if (sent(s(y, "login"), x)) received++;
        o.addProperty("sympathy_count", received);
        o.add("gifts", arr(u, "gifts"));
        for (String k : Arrays.asList("targets", "languages", "property", "animals", "body_art", "hair_on_body", "addictions", "contests")) if (!o.has(k)) o.add(k, new JsonArray());
        return o;
    }

    private JsonArray interests(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(u, "interests")) out.add(obj("id", e.getAsString(), "name", e.getAsString()));
        return out;
    }

    private static JsonObject photo(JsonObject p) {
        return obj("id", n(p, "id"), "url", s(p, "url"), "hidden", f(p, "hidden"), "personal", f(p, "personal"), "approved", !p.has("approved") || f(p, "approved"));
    }

    private static String mainPhoto(JsonObject u) {
        for (JsonElement e : arr(u, "photos")) if (!f(e.getAsJsonObject(), "hidden") && !f(e.getAsJsonObject(), "personal")) return s(e.getAsJsonObject(), "url");
        return null;
    }

    private static JsonObject link(JsonObject k, String key) {
        return s(k, key) == null ? null : obj("link", s(k, key));
    }

    private JsonObject move(Ctx c, JsonObject u, String folder) throws ApiError {
        String x = s(u, "login");
        if (x.equals(c.me)) throw err(E_PARAM, "That is you");
        folders(c.me).put(x, folder);
        return obj("result", true, "folder", folder);
    }

    private JsonObject watch(Ctx c, boolean allow) throws ApiError {
        String x = s(user(c.req("login")), "login");
        if (allow) rel("watch", c.me).add(x);
        else rel("watch", c.me).remove(x);
        return obj("watch", allow);
    }

    private Set<String> contactsOf(String me) {
        Set<String> out = new LinkedHashSet<>();
        List<Msg> mine = new ArrayList<>();
        for (Msg m : msgs) if ((m.from.equals(me) || m.to.equals(me)) && !m.gone.contains(me)) mine.add(m);
        mine.sort(Comparator.comparingLong((Msg m) -> -m.time));
        for (Msg m : mine) out.add(m.from.equals(me) ? m.to : m.from);
        out.addAll(folders(me).keySet());
        out.removeIf(x -> users.get(key(x)) == null);
        return out;
    }

    private JsonObject contact(String me, String x, String lang) {
        JsonObject u = users.get(key(x)), o = userShort(u, me, lang);
        String name = trim(s(u, "name"));
        int sp = name.indexOf(' ');
        Msg m = last(me, x);
        o.addProperty("contact_id", x);
        o.addProperty("first_name", sp < 0 ? name : name.substring(0, sp));
        o.addProperty("last_name", sp < 0 ? "" : name.substring(sp + 1));
        o.addProperty("folder", folderOf(me, x));
        o.addProperty("unread_count", unread(me, x));
        o.addProperty("is_favorite", folderOf(me, x).equals("favorites"));
        o.add("last_message", m == null ? null : obj("id", m.id, "text", m.text, "date", TIME.format(Instant.ofEpochMilli(m.time)), "sender", m.from, "status", m.read ? "read" : "unread"));
        return o;
    }

    private JsonObject message(Msg m, String me) {
        String other = m.from.equals(me) ? m.to : m.from;
        return obj("muid", m.id, "contact", other, "contact_id", other, "sender_id", m.from, "text", m.text, "subject", m.text,
                "date", TIME.format(Instant.ofEpochMilli(m.time)), "readed", m.read, "outgoing", m.from.equals(me), "encrypted", false, "folder", folderOf(me, other));
    }

    private Msg last(String me, String x) {
        Msg best = null;
        for (Msg m : msgs) if (m.between(me, x) && !m.gone.contains(me) && (best == null || m.time >= best.time)) best = m;
        return best;
    }

    private int unread(String me, String x) {
        int n = 0;
        for (Msg m : msgs) if (m.from.equals(x) && m.to.equals(me) && !m.read && !m.gone.contains(me)) n++;
        return n;
    }

    private int totalUnread(String me) {
        int n = 0;
        for (String x : contactsOf(me)) n += unread(me, x);
        return n;
    }

    private Map<String, String> folders(String me) {
        return folderOf.computeIfAbsent(me, x -> new HashMap<>());
    }

    private Map<String, String> custom(String me) {
        return custom.computeIfAbsent(me, x -> new LinkedHashMap<>());
    }

    private String folderOf(String me, String x) {
        return folders(me).getOrDefault(x, "inbox");
    }

    private boolean folderExists(String me, String id) {
        return SYSTEM_FOLDERS.contains(id) || custom(me).containsKey(id);
    }

    private String customFolder(Ctx c) throws ApiError {
        String id = c.req("sys_name");
        if (SYSTEM_FOLDERS.contains(id)) throw err(E_FORBIDDEN, "A system folder can't be changed");
        if (!custom(c.me).containsKey(id)) throw err(E_NOT_FOUND, "Folder not found");
        return id;
    }

    private JsonObject folder(String me, String id) {
        int total = 0, count = 0;
        for (String x : contactsOf(me)) {
            String f = folderOf(me, x);
            if (id.equals("inbox") ? !f.equals("black") && !f.equals("trash") : f.equals(id)) {
                total++;
                count += unread(me, x);
            }
        }
        String name = SYSTEM_FOLDERS.contains(id) ? str(obj(seed, "folder_names"), id) : custom(me).get(id);
        return obj("id", id, "sys_name", id, "name", name, "count", count, "total", total, "system", SYSTEM_FOLDERS.contains(id));
    }

    private Set<String> rel(String kind, String login) {
        return rel.computeIfAbsent(kind + ":" + login, x -> new HashSet<>());
    }

    private boolean sent(String a, String b) {
        return rel("sent", a).contains(b);
    }

    private String state(String me, String x) {
        return sent(me, x) && sent(x, me) ? "MUTUAL" : sent(me, x) ? "SENDED" : rel("rejected", me).contains(x) ? "REJECTED" : "READY";
    }

    private void sendSympathy(String me, String x) {
        rel("sent", me).add(x);
        publish("notify_", users.get(key(x)), obj("command", "sympathy", "login", me, "mutual", sent(x, me)));
    }

    private JsonObject sympathyList(Ctx c, Predicate<String> which) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject u : users.values()) {
            String x = s(u, "login");
            if (x.equals(c.me) || !which.test(x)) continue;
            JsonObject o = userShort(u, c.me, lang(c));
            o.addProperty("sympathy_state", state(c.me, x));
            all.add(o);
        }
        return page(c, all, "items", 20);
    }

    private JsonObject settings(String me) {
        JsonObject o = symSettings.get(me);
        return o != null ? o : obj("target", " ", "goal", " ", "age_from", 18, "age_to", 45, "country_id", null, "region_id", null, "city_id", null, "metro_id", null);
    }

    private static JsonObject page(Ctx c, List<JsonObject> all, String key, int size) {
        int from = 0;
        try {
            from = c.s("ps_next") == null || c.s("ps_next").isEmpty() ? 0 : Integer.parseInt(c.s("ps_next"));
        } catch (NumberFormatException ignored) {
        }
        int to = Math.min(all.size(), from + size);
        return obj(key, all.subList(Math.min(from, to), to), "total", all.size(), "ps_next", to < all.size() ? String.valueOf(to) : null);
    }

    private JsonObject confirm(Ctx c, String type) throws ApiError {
        String code = c.req("code").trim();
        JsonObject found = null;
        for (JsonElement e : arr(seed, "confirm_codes")) {
            JsonObject o = e.getAsJsonObject();
            if (code.equals(s(o, "code")) && type.equals(s(o, "type"))) found = o;
        }
        if (found == null || !used.add("confirm:" + code)) throw err(E_NOT_FOUND, "The confirmation code is invalid or used");
        JsonObject u = users.get(key(s(found, "login")));
        if (type.equals("email")) {
            u.addProperty("email", s(found, "value"));
            flags(u).remove(new JsonPrimitive("need-confirm-email"));
        } else if (type.equals("password")) {
            u.addProperty("password", s(found, "value"));
        } else if (type.equals("delete")) {
            u.addProperty("deleted", true);
            sessions.values().removeIf(l -> l.equals(s(u, "login")));
        } else {
            u.addProperty("deleted", false);
        }
        return obj("confirmed", true, "message", str(obj(seed, "confirm_messages"), type));
    }

    private JsonObject bonus() {
        JsonObject b = obj(seed, "bonus");
        return b.size() == 0 || parseTime(s(b, "expire")) < System.currentTimeMillis() ? null : b.deepCopy();
    }

    private JsonObject invoice(Ctx c, String kind, String sku, long price, long coins, String target) {
        long id = nextId++;
        JsonObject inv = obj("invoice_id", String.valueOf(id), "kind", kind, "login", c.me, "sku", sku, "price", price, "coins", coins, "target", target, "paid", false);
        invoices.put(id, inv);
        c.top.addProperty("invoice_id", String.valueOf(id));
        JsonObject out = inv.deepCopy();
        out.remove("login");
        return out;
    }

    private JsonObject ownInvoice(Ctx c, String kind) throws ApiError {
        JsonObject inv = c.l("invoice_id") == null ? null : invoices.get(c.l("invoice_id"));
        if (inv == null || !c.me.equals(s(inv, "login")) || !kind.equals(s(inv, "kind"))) throw err(E_NOT_FOUND, "Invoice not found");
        if (f(inv, "paid")) throw err(E_PAYMENT, "The invoice is already paid");
        return inv;
    }

    private JsonObject payByReceipt(Ctx c, String kind) throws ApiError {
        JsonObject r;
        try {
            r = JsonParser.parseString(c.req("receipt_data")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw err(E_PAYMENT, "The receipt is not a purchase");
        }
        String order = s(r, "orderId") != null ? s(r, "orderId") : s(r, "purchaseToken");
        if (order == null || s(r, "productId") == null || n(r, "purchaseState") != 0) throw err(E_PAYMENT, "The receipt is not a completed purchase");
        if (used.contains("order:" + order)) throw err(E_PAYMENT, "duplicated orderId");
        JsonObject inv = ownInvoice(c, kind);
        if (!s(r, "productId").equals(s(inv, "sku"))) throw err(E_PAYMENT, "The receipt is for " + s(r, "productId") + ", not " + s(inv, "sku"));
        used.add("order:" + order);
        inv.addProperty("order_id", order);
        if (kind.equals("cash")) c.user.addProperty("cash", n(c.user, "cash") + n(inv, "coins"));
        return paid(c, inv);
    }

    private JsonObject paid(Ctx c, JsonObject inv) {
        inv.addProperty("paid", true);
        if (s(inv, "target") != null) sendSympathy(c.me, s(inv, "target"));
        publish("notify_", c.user, obj("command", "cash", "cash", n(c.user, "cash")));
        return obj("result", true, "invoice_id", s(inv, "invoice_id"), "cash", n(c.user, "cash"));
    }

    private JsonObject geo() {
        return obj(seed, "geo");
    }

    private JsonObject geo(String list, long id) {
        for (JsonElement e : arr(geo(), list)) if (n(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    private String geoName(String list, long id, String lang) {
        JsonObject o = geo(list, id);
        return o == null ? null : name(o.get("name"), lang);
    }

    private JsonArray geoList(String list, String parent, long parentId, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(geo(), list)) {
            JsonObject o = e.getAsJsonObject();
            if (parent == null || n(o, parent) == parentId) out.add(obj("id", n(o, "id"), "name", name(o.get("name"), lang)));
        }
        return out;
    }

    private static String name(JsonElement n, String lang) {
        if (n == null || n.isJsonNull()) return null;
        if (n.isJsonPrimitive()) return n.getAsString();
        JsonObject o = n.getAsJsonObject();
        return o.has(lang) ? s(o, lang) : o.has("en") ? s(o, "en") : o.entrySet().iterator().next().getValue().getAsString();
    }

    private static String lang(Ctx c) {
        String l = c.s("lang");
        return l != null ? l : c.user != null && c.user.has("lang") ? s(c.user, "lang") : "en";
    }

    private static JsonArray flags(JsonObject u) {
        if (!u.has("flags")) u.add("flags", new JsonArray());
        return u.getAsJsonArray("flags");
    }

    private static int age(JsonObject u) {
        String b = s(u, "birthday");
        try {
            return b == null ? 0 : Period.between(LocalDate.parse(b), LocalDate.now(ZoneOffset.UTC)).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static List<JsonObject> sorted(List<JsonObject> list, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (keep.test(o)) out.add(o);
        out.sort(Comparator.comparingLong(o -> -n(o, "time")));
        return out;
    }

    // ---- JSON and text helpers

    static ApiError err(int code, String message) {
        return new ApiError(code, message, null);
    }

    static ApiError fields(int code, String message, String field, String text) {
        return new ApiError(code, message, obj(field, text));
    }

    static JsonObject ok() {
        return obj("result", true);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Collection ? G.toJsonTree(v) : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonObject o, String k) {
        return s(o, k);
    }

    static long n(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static boolean f(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "1".equals(e.getAsString()) || "true".equals(e.getAsString()));
    }

    static String key(String login) {
        return login == null ? "" : login.toLowerCase();
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    static String token(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static long parseTime(String t) {
        if (t == null || t.trim().isEmpty()) return 0;
        t = t.trim();
        if (t.matches("\\d+")) return t.length() > 11 ? Long.parseLong(t) : Long.parseLong(t) * 1000;
        return LocalDateTime.parse(t.replace('T', ' ').substring(0, Math.min(19, t.length())), TIME).toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Copies a reply, making the seed's server-relative image paths ("/img/...") absolute for the host asked. */
    static JsonElement abs(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), abs(x.getValue(), base));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(abs(x, base));
            return a;
        }
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/img/") ? new JsonPrimitive(base + e.getAsString()) : e;
    }
}
