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

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
  static final Set<String> OPEN = new HashSet<>(Arrays.asList("login#", "login#login-by-auth-key", "registration#quick",
      "registration#oauth", "info/geo/country#", "info/geo/region#", "info/geo/city#", "util#get-url-patterns",
      "util#configuration", "util#location-to-city-id", "util#resolve-url", "confirm#email", "confirm#password",
      "confirm#delete", "confirm#restore"));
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

  interface Handler {
    JsonElement run(Ctx c) throws ApiError;
  }

  /** One call: its parameters (names without ":i"/":b"), session, body, and what the reply adds. */
  static final class Ctx {
    final Map<String, List<String>> p;
    final String sid, base;
    final byte[] body;
    final List<String> cookies = new ArrayList<>();
    final JsonObject top = new JsonObject();
    JsonObject user;
    String me;

    Ctx(Map<String, List<String>> p, String sid, byte[] body, String base) {
      this.p = p;
      this.sid = sid;
      this.body = body;
      this.base = base;
    }

    String s(String n) {
      List<String> v = p.get(n);
      return v == null || v.isEmpty() ? null : v.get(0);
    }

    String req(String n) throws ApiError {
      if (trim(s(n)).isEmpty()) throw err(E_PARAM, "Parameter required: " + n);
      return s(n);
    }

    Long l(String n) throws ApiError {
      String v = trim(s(n));
      try {
        return v.isEmpty() || v.equals("null") ? null : (long) Double.parseDouble(v);
      } catch (NumberFormatException e) {
        throw err(E_PARAM, "Bad number: " + n);
      }
    }

    boolean b(String n) {
      return "true".equalsIgnoreCase(s(n)) || "1".equals(s(n));
    }
  }

  static final class Msg {
    long id, time;
    String from, to, text, attachment;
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
  private final Map<String, Map<String, String>> folderOf = new HashMap<>(), custom = new HashMap<>();
  private final Map<String, Set<String>> rel = new HashMap<>();
  private final Map<String, JsonObject> symSettings = new HashMap<>();
  private final Map<Long, JsonObject> invoices = new HashMap<>();
  private final Set<String> used = new HashSet<>();
  private final List<JsonObject> visits = new ArrayList<>(), events = new ArrayList<>();
  private final JsonArray reports = new JsonArray();
  private final Map<String, Handler> handlers = new HashMap<>();
  private final Map<String, byte[]> files = new HashMap<>();
  private long nextId = 1000, cursor;
  private boolean closed;

  Api(JsonObject seed) {
    this.seed = seed;
    for (JsonElement e : arr(seed, "users")) {
      users.put(key(s(e.getAsJsonObject(), "login")), e.getAsJsonObject());
      nextId = Math.max(nextId, n(e.getAsJsonObject(), "id") + 1);
    }
    for (JsonElement e : arr(seed, "messages")) {
      JsonObject o = e.getAsJsonObject();
      msgs.add(msg(s(o, "from"), s(o, "to"), s(o, "text"), parseTime(s(o, "date")), f(o, "read")));
    }
    for (Map.Entry<String, JsonElement> e : obj(seed, "contact_folders").entrySet())
      for (Map.Entry<String, JsonElement> c : e.getValue().getAsJsonObject().entrySet()) folders(e.getKey()).put(c.getKey(), c.getValue().getAsString());
    for (Map.Entry<String, JsonElement> e : obj(seed, "folders").entrySet())
      for (JsonElement f : e.getValue().getAsJsonArray()) custom(e.getKey()).put(s(f.getAsJsonObject(), "id"), s(f.getAsJsonObject(), "name"));
    for (Map.Entry<String, JsonElement> e : obj(seed, "sympathy").entrySet())
      for (JsonElement p : e.getValue().getAsJsonArray()) rel(e.getKey(), p.getAsJsonArray().get(0).getAsString()).add(p.getAsJsonArray().get(1).getAsString());
    for (Map.Entry<String, JsonElement> e : obj(seed, "sympathy_settings").entrySet()) symSettings.put(e.getKey(), e.getValue().getAsJsonObject());
    for (JsonElement e : arr(seed, "guests")) {
      JsonArray g = e.getAsJsonArray();
      visits.add(obj("host", g.get(0).getAsString(), "guest", g.get(1).getAsString(), "time", parseTime(g.get(2).getAsString())));
    }
    // The bonus ends "expire_hours" after the server starts, unless the seed names its end.
    JsonObject bonus = obj(seed, "bonus");
    if (bonus.has("expire_hours") && !bonus.has("expire")) bonus.addProperty("expire", date(System.currentTimeMillis() + n(bonus, "expire_hours") * 3600000));
    register();
  }

  // ---- dispatch, real-time channel, web page

  synchronized JsonElement call(String method, String action, Ctx c) throws ApiError {
    String key = method.replaceAll("^/+|/+$", "") + "#" + trim(action);
    Handler handler = handlers.get(key);
    if (handler == null) throw err(E_UNKNOWN, "Unknown method: " + key.replaceAll("#$", ""));
    c.user = userOf(c.sid);
    if (c.user == null && !OPEN.contains(key)) throw err(E_AUTH, "Authorization required");
    c.me = s(c.user, "login");
    try {
      return abs(handler.run(c), c.base);
    } catch (RuntimeException e) {
      throw err(E_PARAM, "Bad request: " + e.getMessage());
    }
  }

  /** Waits until an event newer than since (null: from now on) is on one of the channels, or time is up. */
  synchronized JsonObject poll(Set<String> channels, Long since, long waitMs) {
    long from = since == null ? cursor : since, end = System.currentTimeMillis() + waitMs;
    JsonArray out = new JsonArray();
    for (long left = waitMs; ; left = end - System.currentTimeMillis()) {
      for (JsonObject e : events) if (n(e, "id") > from && channels.contains(s(e, "channel"))) out.add(e);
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

  synchronized String home(String sid) {
    JsonObject u = userOf(sid);
    String title = esc(s(seed, "site_name")), me = s(u, "login");
    StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>");
    if (u == null) return b.append("Not signed in.</p></body></html>").toString();
    b.append(esc(s(u, "name"))).append(" (").append(esc(me)).append(")</p><ul>");
    for (String x : contactsOf(me)) b.append("<li>").append(esc(x)).append(": ").append(unread(me, x)).append(" unread</li>");
    return b.append("</ul></body></html>").toString();
  }

  /**
   * Stand-in for the outside sign-in service (OK, Mail.ru, Facebook, Google) that AuthWebActivity opens at
   * <api>/oauth/<service>: a plain page whose "Sign in" link sends the browser back to the redirect (the
   * "redirect_uri" asked, else <api>/oauth/<service>/done) with a new code, which registration#oauth accepts,
   * and the "state" asked.
   */
  synchronized String oauthPage(String service, String redirect, String state) {
    // Unlike the real OK, Mail.ru, Facebook and Google sign-in pages, which make the user sign in
    // and consent before they redirect with a code, this page asks for nothing. Following its link
    // alone yields a code. The code is recorded as issued under "oauth:<service>:<code>", which is
    // the key that registration#oauth checks before it accepts the code.
    String code = token(8);
    used.add("oauth:" + service + ":" + code);
    String back = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8));
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body><h1>Sign in with " + esc(service)
        + "</h1><p><a id=\"allow\" href=\"" + esc(back) + "\">Sign in</a></p></body></html>";
  }

  /** The user signed in with the session, or null. */
  private JsonObject userOf(String sid) {
    String login = sid == null ? null : sessions.get(sid);
    return login == null ? null : users.get(key(login));
  }

  private void on(String key, Handler handler) {
    handlers.put(key.contains("#") ? key : key + "#", handler);
  }

  // ---- methods

  private void register() {
    on("login", c -> {
      String login = trim(c.s("login")), password = c.s("password");
      if (login.isEmpty()) throw fields(E_PASSWORD, "Enter your login", "login", "Enter your login");
      if (password == null || password.isEmpty()) throw fields(E_PASSWORD, "Enter your password", "password", "Enter your password");
      JsonObject u = findLogin(login);
      if (u == null) throw err(E_LOGIN, "User " + login + " not found");
      if (!password.equals(s(u, "password"))) throw fields(E_PASSWORD, "Wrong login or password", "password", "Wrong password");
      return auth(c, u);
    });
    on("login#login-by-auth-key", c -> {
      String k = c.req("auth_key"), login = s(obj(seed, "auth_keys"), k);
      if (login == null || !used.add("auth:" + k)) throw err(E_LOGIN, "The sign-in link is invalid or used");
      return put(auth(c, users.get(key(login))), "back_to", c.s("back_to") == null ? "/" : c.s("back_to"));
    });
    on("registration#quick", c -> {
      String email = trim(c.s("email")), name = trim(c.s("name"));
      JsonObject d = new JsonObject();
      if (name.isEmpty()) d.addProperty("name", "Enter your name");
      if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) d.addProperty("email", "Incorrect e-mail");
      else if (findLogin(email) != null) d.addProperty("email", "This e-mail is already registered");
      if (d.size() > 0) throw new ApiError(E_REGISTRATION, "Registration failed", d);
      String password = token(4);
      return put(auth(c, newUser(email.substring(0, email.indexOf('@')), name, email, password, c.s("pid"))), "password", password);
    });
    on("registration#oauth", c -> {
      String ext = c.req("service") + ":" + (c.s("user_id") != null ? c.s("user_id") : c.req("code")), email = trim(c.s("email"));
      if (c.s("user_id") == null && !used.contains("oauth:" + ext)) throw err(E_LOGIN, "The sign-in code is invalid");
      JsonObject u = s(obj(seed, "oauth"), ext) != null ? users.get(key(s(obj(seed, "oauth"), ext))) : email.isEmpty() ? null : findLogin(email);
      boolean created = u == null;
      if (created) {
        String info = obj("email", email.isEmpty() ? null : email, "name", c.s("name"), "sex", c.s("gender"), "photo_url", c.s("photo_url")).toString();
        if (email.isEmpty()) throw new ApiError(E_MORE_DATA, "E-mail required", obj("uinfo", info, "email", ""));
        String wanted = c.s("login") != null ? c.s("login").trim() : email.substring(0, email.indexOf('@'));
        if (findLogin(wanted) != null || !wanted.matches("[A-Za-z0-9_.-]{3,30}")) {
          JsonArray free = new JsonArray();
          String stem = wanted.replaceAll("[^A-Za-z0-9_]", "");
          for (int i = 1; free.size() < 3; i++) if (findLogin(stem + i) == null) free.add(stem + i);
          throw new ApiError(E_MORE_DATA, "Choose another login", obj("uinfo", info, "login", wanted, "logins", free.toString()));
        }
        u = newUser(wanted, c.s("name") != null ? c.s("name") : wanted, email, token(4), null);
        put(u, "sex", c.s("gender"), "birthday", c.s("birthday"));
      }
      obj(seed, "oauth").addProperty(ext, s(u, "login"));
      return put(auth(c, u), "new", created);
    });

    // users and profiles
    on("user/info", c -> {
      JsonObject o = userFull(c.s("login") == null ? c.user : user(c.s("login")), c.me, lang(c));
      return put(o, "user_info", o.deepCopy());
    });
    on("user/profile", c -> profile(c, user(c.req("login"))));
    on("user/profile#contacts", c -> {
      JsonObject k = obj(user(c.req("login")), "contacts");
      return obj("hidden", f(k, "hidden"), "vk", link(k, "vk"), "odnoklassniki", link(k, "ok"), "facebook", link(k, "fb"));
    });
    on("user/profile#set-about", c -> obj("about", s(put(own(c), "about", trim(c.s("about"))), "about")));
    on("user/status#set", c -> obj("id", s(put(own(c), "status", c.req("status").trim(), "status_id", String.valueOf(nextId++)), "status_id")));
    on("user/status#delete", c -> {
      JsonObject u = own(c);
      if (!c.req("id").equals(s(u, "status_id"))) throw err(E_NOT_FOUND, "Status not found");
      return ok(put(u, "status", null, "status_id", null));
    });
    on("user/interests", c -> obj("interests", interests(user(c.req("login")))));
    on("user/interests#set", c -> {
      JsonArray a = new JsonArray();
      for (String x : trim(c.s("interests")).split("___")) if (!x.trim().isEmpty()) a.add(x.trim());
      return obj("interests", interests(put(own(c), "interests", a)));
    });
    on("user/photos", c -> {
      JsonObject u = user(c.req("login"));
      Map<String, JsonArray> albums = new LinkedHashMap<>();
      for (JsonElement e : arr(u, "photos")) {
        JsonObject p = e.getAsJsonObject();
        String album = f(p, "personal") ? "personal" : f(p, "hidden") ? "hidden" : "main";
        if (s(u, "login").equals(c.me) || !album.equals("hidden") || rel("watch", s(u, "login")).contains(c.me))
          albums.computeIfAbsent(album, x -> new JsonArray()).add(photo(p));
      }
      JsonArray out = new JsonArray();
      albums.forEach((k, v) -> out.add(obj("id", k, "name", k, "photos", v)));
      return obj("hide_big_photo", f(u, "hide_big_photo") ? "1" : "0", "albums", out);
    });
    on("user/favorites#add", c -> move(c, c.req("login"), "favorites"));
    on("user/favorites#remove", c -> move(c, c.req("login"), "inbox"));
    on("user/black-list#add", c -> move(c, c.req("login"), "black"));
    on("user/black-list#remove", c -> move(c, c.req("login"), "inbox"));
    on("user/when-return#subscribe", c -> {
      String x = s(user(c.req("login")), "login");
      if (c.b("subscribe")) rel("ret", c.me).add(x);
      else rel("ret", c.me).remove(x);
      return obj("subscribed", rel("ret", c.me).contains(x));
    });
    on("user/gifts#delete", c -> ok(arr(own(c), "gifts").remove(gift(c))));
    on("user/gifts#delete-text", c -> ok(put(gift(c), "text", null)));
    on("guests", c -> {
      Long before = c.l("last_tms_unix");
      if (before == null) put(c.user, "guests_seen", System.currentTimeMillis());
      JsonArray out = new JsonArray();
      long last = 0;
      List<JsonObject> mine = new ArrayList<>();
      for (JsonObject v : visits) if (s(v, "host").equals(c.me) && (before == null || n(v, "time") / 1000 < before)) mine.add(v);
      mine.sort(Comparator.comparingLong(o -> -n(o, "time")));
      for (JsonObject v : mine) {
        JsonObject g = users.get(key(s(v, "guest")));
        if (out.size() == 20) break;
        if (g != null && (!"online".equals(c.s("filter")) || f(g, "online")))
          out.add(put(userShort(g, c.me, lang(c)), "visit_tms_unix", last = n(v, "time") / 1000, "visit_date", date(n(v, "time"))));
      }
      return obj("guests", out, "last_tms_unix", out.size() == 20 ? last : null);
    });
    on("story", c -> obj("stories", arr(seed, "stories")));
    on("global/gallery", c -> {
      Long lastId = c.l("last_item_id");
      List<JsonObject> items = new ArrayList<>();
      for (JsonObject u : users.values())
        for (JsonElement e : arr(u, "photos")) {
          JsonObject p = e.getAsJsonObject();
          if (isPublic(p) && (lastId == null || lastId <= 0 || n(p, "id") < lastId))
            items.add(put(photo(p), "login", s(u, "login"), "name", s(u, "name"), "age", age(u)));
        }
      items.sort(Comparator.comparingLong(o -> -n(o, "id")));
      List<JsonObject> page = items.subList(0, Math.min(20, items.size()));
      return obj("items", page, "page", c.l("page"), "has_more", items.size() > 20, "last_item_id", page.isEmpty() ? null : n(page.get(page.size() - 1), "id"));
    });

    // messages
    on("messages/contact-list2", c -> {
      String folder = c.s("folder") == null ? "inbox" : c.s("folder"), filter = c.s("filter");
      if (!folderExists(c.me, folder)) throw err(E_NOT_FOUND, "Folder not found");
      List<JsonObject> all = new ArrayList<>();
      for (String x : contactsOf(c.me))
        if (inFolder(c.me, x, folder) && !("unread".equals(filter) && unread(c.me, x) == 0) && !("online".equals(filter) && !f(users.get(key(x)), "online")))
          all.add(contact(c.me, x, lang(c)));
      return put(page(c, all, "contacts", c.l("limit") == null ? 50 : c.l("limit").intValue()), "folder", folder);
    });
    on("messages/contact-list2#contact-info", c -> obj("contact", contact(c.me, s(user(c.req("login")), "login"), lang(c))));
    on("messages/contact-list2#contact-move", c -> {
      String folder = c.req("folder");
      if (!folderExists(c.me, folder)) throw err(E_NOT_FOUND, "Folder not found");
      JsonArray moved = new JsonArray();
      for (String v : c.p.getOrDefault("contacts", new ArrayList<>())) for (String x : v.split(",")) moved.add(s(move(c, x.trim(), folder), "login"));
      return obj("result", true, "folder", folder, "contacts", moved);
    });
    on("messages/contact-list2#clear-trash", c -> {
      int n = 0;
      for (String x : contactsOf(c.me))
        if (folderOf(c.me, x).equals("trash")) {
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
      for (String id : ids) {
        JsonObject f = folder(c.me, id);
        if (c.b("with-empty-folders") || n(f, "total") > 0 || SYSTEM_FOLDERS.contains(id)) out.add(f);
      }
      return obj("folders", out, "unread", totalUnread(c.me));
    });
    on("messages/folders#folder-add", c -> {
      String id = "f" + nextId++;
      custom(c.me).put(id, c.req("folder_name").trim());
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
      for (Msg m : msgs)
        if (m.between(c.me, x) && !m.gone.contains(c.me) && (first == null || m.time < first) && (last == null || m.time > last)) list.add(m);
      list.sort(Comparator.comparingLong((Msg m) -> m.time).thenComparingLong(m -> m.id).reversed());
      JsonArray out = new JsonArray();
      for (Msg m : list.subList(0, Math.min(20, list.size()))) out.add(message(m, c.me));
      String[] refused = incompatible(c.me, x);
      return obj("contact", contact(c.me, x, lang(c)), "messages", out, "has_more", list.size() > 20,
          "incompatible_reason", folderOf(x, c.me).equals("black") ? "blocked" : refused[1], "incompatible_filter", refused[0]);
    });
    on("messages/chat#message-send", c -> {
      JsonObject to = user(c.req("contact"));
      String x = s(to, "login"), text = c.req("text").trim();
      if (x.equals(c.me) || text.length() > 4000) throw err(E_PARAM, x.equals(c.me) ? "You can't write to yourself" : "The message is too long");
      if (folderOf(x, c.me).equals("black") || f(to, "deleted")) throw err(E_FORBIDDEN, "The user does not accept your messages");
      Msg m = msg(c.me, x, text, System.currentTimeMillis(), false);
      msgs.add(m);
      if (folderOf(x, c.me).equals("trash")) folders(x).put(c.me, "inbox");
      publish("chat_chat_command_", to, obj("command", "message", "contact_id", c.me, "folder", folderOf(x, c.me), "message", message(m, x)));
      publish("notify_", to, obj("command", "counters", "messages", totalUnread(x)));
      return obj("muid", m.id, "message", message(m, c.me));
    });
    on("messages/chat#message-edit", c -> {
      Msg m = null;
      for (Msg x : msgs) if (c.l("muid") != null && x.id == c.l("muid") && x.from.equals(c.me) && !x.gone.contains(c.me)) m = x;
      if (m == null) throw err(E_NOT_FOUND, "Message not found");
      String text = c.req("text").trim();
      m.text = text;
      return message(m, c.me);
    });
    on("messages/chat#message-send-file", c -> {
      JsonObject to = user(c.req("contact"));
      String x = s(to, "login"), raw = new String(c.body, StandardCharsets.ISO_8859_1);
      // The multipart body's one part: its bytes run from after its headers to the closing boundary.
      int from = raw.indexOf("\r\n\r\n") + 4, end = raw.lastIndexOf("\r\n--");
      if (from < 4 || end <= from) throw err(E_PARAM, "Parameter required: file");
      if (x.equals(c.me) || folderOf(x, c.me).equals("black") || f(to, "deleted")) throw err(E_FORBIDDEN, "The user does not accept your messages");
      Msg m = msg(c.me, x, null, System.currentTimeMillis(), false);
      m.attachment = c.base + "/files/" + m.id + ".jpg";
      m.text = "<img src=\"" + m.attachment + "\">";
      files.put("/files/" + m.id + ".jpg", Arrays.copyOfRange(c.body, from, end));
      msgs.add(m);
      publish("chat_chat_command_", to, obj("command", "message", "contact_id", c.me, "folder", folderOf(x, c.me), "message", message(m, x)));
      return obj("muid", m.id, "text", m.text, "date", m.time, "attachment", m.attachment);
    });
    on("messages/chat#message-delete", c -> {
      Msg m = null;
      for (Msg x : msgs) if (c.l("muid") != null && x.id == c.l("muid") && (x.from.equals(c.me) || x.to.equals(c.me)) && !x.gone.contains(c.me)) m = x;
      if (m == null) throw err(E_NOT_FOUND, "Message not found");
      m.gone.add(c.me);
      String other = m.from.equals(c.me) ? m.to : m.from;
      Msg l = last(c.me, other);
      return obj("trashed", true, "muid", m.id, "contact_id", other, "subject", l == null ? null : l.text, "sender_id", l == null ? null : l.from,
          "date", l == null ? null : date(l.time), "encrypted", false);
    });
    on("messages/chat#set-messages-readed", c -> {
      JsonObject x = user(c.req("contact"));
      int n = 0;
      for (Msg m : msgs)
        if (m.from.equals(s(x, "login")) && m.to.equals(c.me) && !m.read) {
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
      String target = trim(s(st, "target"));
      List<JsonObject> all = new ArrayList<>();
      for (JsonObject u : users.values()) {
        String x = s(u, "login");
        if (x.equals(c.me) || f(u, "deleted") || u.has("in_search") && !f(u, "in_search") || sent(c.me, x) || rel("rejected", c.me).contains(x)
            || (target.equals("b") || target.equals("w")) && !(target.equals("w") ? "g" : "b").equals(s(u, "sex"))
            || n(st, "age_from") > 0 && age(u) < n(st, "age_from") || n(st, "age_to") > 0 && age(u) > n(st, "age_to")) continue;
        boolean place = true;
        for (String k : Arrays.asList("country_id", "region_id", "city_id")) place &= n(st, k) <= 0 || n(st, k) == n(u, k);
        if (!place) continue;
        JsonArray photos = new JsonArray();
        for (JsonElement p : arr(u, "photos")) if (isPublic(p.getAsJsonObject())) photos.add(photo(p.getAsJsonObject()));
        all.add(put(userShort(u, c.me, lang(c)), "photos", photos));
      }
      return page(c, all, "users", 10);
    });
    on("sympathy#list-received", c -> sympathyList(c, x -> sent(x, c.me) && !sent(c.me, x) && !rel("rejected", c.me).contains(x)));
    on("sympathy#list-sent", c -> sympathyList(c, x -> sent(c.me, x) && !sent(x, c.me)));
    on("sympathy#list-mutual", c -> sympathyList(c, x -> sent(c.me, x) && sent(x, c.me)));
    on("sympathy#get-settings", c -> settings(c.me));
    on("sympathy#set-settings", c -> {
      Long from = c.l("age_from"), to = c.l("age_to"), country = c.l("place_country"), region = c.l("place_region"), city = c.l("place_city");
      if (from != null && to != null && from > to) throw fields(E_PARAM, "The age range is empty", "age_to", "Must not be less than " + from);
      if (country != null && country > 0 && geo("countries", country) == null || region != null && region > 0 && geo("regions", region) == null
          || city != null && city > 0 && geo("cities", city) == null) throw err(E_PARAM, "Unknown place");
      symSettings.put(c.me, obj("target", c.s("target"), "goal", c.s("starget"), "age_from", from, "age_to", to, "country_id", country,
          "region_id", region, "city_id", city, "metro_id", c.l("place_metro")));
      return settings(c.me);
    });
    on("sympathy#send", c -> {
      String x = target(c);
      rel("rejected", c.me).remove(x);
      if (c.b("cancel")) rel("sent", c.me).remove(x);
      else sendSympathy(c.me, x);
      return obj("result", true, "state", state(c.me, x));
    });
    on("sympathy#reject", c -> {
      String x = target(c);
      if (c.b("cancel")) rel("rejected", c.me).remove(x);
      else if (rel("rejected", c.me).add(x)) rel("sent", c.me).remove(x);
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
    on("info/geo/country", c -> obj("countries", geoList("countries", null, null, lang(c))));
    on("info/geo/region", c -> obj("regions", geoList("regions", "country_id", c.l("country"), lang(c))));
    on("info/geo/city", c -> obj("cities", geoList("cities", "region_id", c.l("region"), lang(c))));
    on("util#location-to-city-id", c -> {
      double lat = Double.parseDouble(c.req("lat")), lon = Double.parseDouble(c.req("lon")), best = Double.MAX_VALUE;
      JsonObject city = null;
      for (JsonElement e : arr(obj(seed, "geo"), "cities")) {
        JsonObject o = e.getAsJsonObject();
        double d = Math.pow(o.get("lat").getAsDouble() - lat, 2) + Math.pow(o.get("lon").getAsDouble() - lon, 2);
        if (d < best) {
          best = d;
          city = o;
        }
      }
      if (city == null) throw err(E_NOT_FOUND, "No city");
      JsonObject region = geo("regions", n(city, "region_id"));
      return obj("city_id", n(city, "id"), "region_id", n(region, "id"), "country_id", n(region, "country_id"), "city", name(city.get("name"), lang(c)));
    });
    on("util#get-stickers", c -> obj("stickers", arr(seed, "stickers")));
    on("util#configuration", c -> put(obj(seed, "configuration").deepCopy(), "server_time", date(System.currentTimeMillis())));
    on("util#get-url-patterns", c -> {
      JsonObject u = obj(seed, "url_patterns");
      c.top.add("ttl", u.get("ttl"));
      return obj("url_patterns", arr(u, "patterns"), "embed_js", s(u, "embed_js"));
    });
    on("util#resolve-url", c -> {
      String target = s(obj(seed, "short_links"), c.req("url_path"));
      if (target == null) throw err(E_NOT_FOUND, "Link not found");
      return obj("url", target.startsWith("http") ? target : "https://" + c.req("domain") + target);
    });
    on("registration#get-confirmation-form", c -> obj("gender", s(c.user, "sex"), "birthday", s(c.user, "birthday"), "city_id", c.user.get("city_id"),
        "metro_id", c.user.get("metro_id"), "confirmed", !flags(c.user).contains(new JsonPrimitive("reg-not-confirmed"))));
    on("registration#set-confirmation-form", c -> {
      String gender = c.req("gender"), birthday = c.req("birthday");
      if (!gender.equals("b") && !gender.equals("g")) throw fields(E_PARAM, "Choose your gender", "gender", "b or g");
      try {
        LocalDate.parse(birthday);
      } catch (RuntimeException e) {
        throw fields(E_PARAM, "Bad birthday", "birthday", "yyyy-MM-dd");
      }
      JsonObject city = c.l("city_id") == null ? null : geo("cities", c.l("city_id")), region = city == null ? null : geo("regions", n(city, "region_id"));
      if (region == null) throw fields(E_PARAM, "Choose your city", "city_id", "unknown city");
      put(c.user, "sex", gender, "birthday", birthday, "city_id", n(city, "id"), "region_id", n(region, "id"), "country_id", n(region, "country_id"), "metro_id", c.l("metro_id"));
      flags(c.user).remove(new JsonPrimitive("reg-not-confirmed"));
      return ok();
    });
    on("settings/privacy#get-settings", c -> obj("in_search", !c.user.has("in_search") || f(c.user, "in_search"), "blur_photo", f(c.user, "blur_photo")));
    on("settings/privacy#set-settings", c -> {
      for (String k : Arrays.asList("in_search", "blur_photo")) if (c.s(k) != null) c.user.addProperty(k, c.b(k));
      return ok();
    });
    on("settings/privacy#enable-user-in-search", c -> ok(put(c.user, "in_search", true)));
    on("settings/notify#get-mail-settings", c -> put(obj(c.user, "mail_notify").deepCopy(), "email", s(c.user, "email")));
    on("push#set-token", c -> ok(put(obj(c.user, "push"), "push_token", c.req("push_token"))));
    on("push#set-settings", c -> {
      c.p.forEach((k, v) -> {
        if (k.startsWith("push_") && !v.isEmpty()) obj(c.user, "push").addProperty(k, v.get(0));
      });
      return obj(c.user, "push");
    });
    on("feedback#photo-verify-list", c -> obj("items", arr(seed, "photo_verify")));
    on("feedback#send", c -> {
      reports.add(obj("from", c.me, "category_id", c.req("category_id"), "file_name", c.s("file_name"), "bytes", c.body.length));
      return obj("result", true, "id", reports.size());
    });
    on("abuse#send", c -> {
      String x = s(user(c.req("login")), "login"), text = trim(c.s("message"));
      if (!Arrays.asList(22L, 24L, 25L, 27L, 28L, 68L).contains(c.l("cause_id"))) throw err(E_PARAM, "Choose a reason");
      if (text.length() < 4) throw err(E_PARAM, "Describe the reason");
      reports.add(obj("from", c.me, "login", x, "cause_id", c.l("cause_id"), "message", text));
      return ok();
    });
    for (String type : Arrays.asList("email", "password", "delete", "restore")) on("confirm#" + type, c -> confirm(c, type));
    on("pay/code#redeem", c -> {
      String code = c.req("code").trim();
      JsonObject found = null;
      for (JsonElement e : arr(seed, "cash_codes")) if (code.equalsIgnoreCase(s(e.getAsJsonObject(), "code"))) found = e.getAsJsonObject();
      if (found == null || !used.add("code:" + code.toLowerCase())) throw err(E_NOT_FOUND, "The code is invalid or used");
      if (!found.has("coins")) return obj("success", true, "confirm", s(found, "confirm"));
      put(c.user, "cash", n(c.user, "cash") + n(found, "coins"));
      return obj("success", true, "msg", n(found, "coins") + " coins credited, you have " + n(c.user, "cash"));
    });

    // pay
    on("pay/cash", c -> {
      JsonArray vs = new JsonArray();
      for (JsonElement e : arr(seed, "variants")) {
        JsonObject v = e.getAsJsonObject();
        vs.add(put(v.deepCopy(), "total_coins", n(v, "coins") + n(v, "bonus"), "amount", n(v, "coins") + n(v, "bonus")));
      }
      JsonObject b = bonus();
      return obj("cash", n(c.user, "cash"), "bonus", b == null ? null : put(b, "popup_shown", f(c.user, "bonus_popup_shown")), "variants", vs);
    });
    on("pay/cash#methods", c -> obj("methods", arr(seed, "payment_methods")));
    on("pay/cash#hide-bonus-popup", c -> ok(put(c.user, "bonus_popup_shown", true)));
    on("pay/cash#pay-info", c -> {
      JsonObject v = null, b = bonus();
      for (JsonElement e : arr(seed, "variants")) {
        JsonObject o = e.getAsJsonObject();
        if (s(o, "sku").equals(c.s("sku")) || c.l("coins") != null && n(o, "coins") == c.l("coins")) v = o;
      }
      if (v == null) throw err(E_NOT_FOUND, "No such coin variant");
      return invoice(c, "cash", s(v, "sku"), n(v, "price"), (n(v, "coins") + n(v, "bonus")) * (b == null ? 1 : Math.max(1, n(b, "coef"))), null);
    });
    on("pay/cash#android-pay-invoice", c -> payByReceipt(c, "cash"));
    on("pay/sympathy", c -> put(obj(seed, "sympathy_price").deepCopy(), "cash", n(c.user, "cash")));
    on("pay/super", c -> put(obj(seed, "super_price").deepCopy(), "cash", n(c.user, "cash")));
    on("pay/sympathy#pay-info", c -> {
      JsonObject p = obj(seed, "sympathy_price");
      return invoice(c, "sympathy", s(p, "sku"), n(p, "price"), n(p, "coins"), target(c));
    });
    on("pay/sympathy#pay-invoice", c -> {
      JsonObject inv = ownInvoice(c, "sympathy");
      if (n(c.user, "cash") < n(inv, "coins")) throw err(E_PAYMENT, "Not enough coins");
      put(c.user, "cash", n(c.user, "cash") - n(inv, "coins"));
      return paid(c, inv);
    });
    on("pay/sympathy#android-pay-invoice", c -> payByReceipt(c, "sympathy"));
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
    return obj("uid", id, "muid", id, "login", c.me, "cookie", sid, "name", s(u, "name"), "sex", s(u, "sex"), "search_interests", searchInterests(u));
  }

  private JsonObject newUser(String wanted, String name, String email, String password, String pid) {
    String login = wanted.replaceAll("[^A-Za-z0-9_]", "");
    if (login.length() < 3) login = "user" + nextId;
    for (String l = login; findLogin(login) != null; ) login = l + (nextId++ % 1000);
    JsonObject u = obj("id", nextId++, "login", login, "password", password, "name", name, "email", email, "pid", pid, "cash", 0, "online", true);
    flags(u).add("reg-not-confirmed");
    users.put(key(login), u);
    return u;
  }

  private JsonObject findLogin(String login) {
    if (users.containsKey(key(login))) return users.get(key(login));
    for (JsonObject x : users.values()) if (login.equalsIgnoreCase(s(x, "email"))) return x;
    return null;
  }

  private JsonObject user(String login) throws ApiError {
    JsonObject u = users.get(key(trim(login)));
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

  private JsonObject gift(Ctx c) throws ApiError {
    for (JsonElement g : arr(own(c), "gifts")) if (c.l("id") != null && n(g.getAsJsonObject(), "id") == c.l("id")) return g.getAsJsonObject();
    throw err(E_NOT_FOUND, "Gift not found");
  }

  private JsonObject userShort(JsonObject u, String viewer, String lang) {
    String x = s(u, "login");
    boolean blockedMe = viewer != null && folderOf(x, viewer).equals("black");
    return obj("id", n(u, "id"), "login", x, "name", s(u, "name"), "sex", s(u, "sex"), "age", age(u), "city_id", n(u, "city_id"),
        "city", geoName("cities", n(u, "city_id"), lang), "region", geoName("regions", n(u, "region_id"), lang),
        "country", geoName("countries", n(u, "country_id"), lang), "photo_url", mainPhoto(u), "online", f(u, "online"),
        "last_seen", f(u, "online") ? "online" : trim(s(u, "last_seen")), "last_seen_type", u.has("platform") ? s(u, "platform") : "NONE",
        "status", f(u, "deleted") ? "deleted" : blockedMe ? "blocked" : "active", "is_blocked", viewer != null && folderOf(viewer, x).equals("black"),
        "is_blocked_me", blockedMe, "is_admin", f(u, "admin"), "is_banned", f(u, "banned"), "is_deleted", f(u, "deleted"));
  }

  private JsonObject userFull(JsonObject u, String viewer, String lang) {
    String x = s(u, "login");
    JsonObject o = put(userShort(u, viewer, lang), "birthday", s(u, "birthday"), "acquaintance_interests", arr(u, "acquaintance_interests"),
        "acquaintance_ages", trim(s(u, "acquaintance_ages")), "flags", flags(u), "vip", f(u, "vip"),
        "is_favorite", viewer != null && folderOf(viewer, x).equals("favorites"), "when_return_subscribed", viewer != null && rel("ret", viewer).contains(x));
    return !x.equals(viewer) ? o : put(o, "email", s(u, "email"), "cash", n(u, "cash"), "invisible", f(u, "invisible"), "number", n(u, "id"),
        "raise_info", u.get("raise_info"), "search_interests", searchInterests(u), "account_info", obj("login", x, "name", s(u, "name"), "email", s(u, "email"), "cash", n(u, "cash"), "vip", f(u, "vip")));
  }

  /** The visits to the user since they last opened their guests. */
  private long newGuests(JsonObject u) {
    long count = 0;
    for (JsonObject v : visits) if (s(v, "host").equals(s(u, "login")) && n(v, "time") > n(u, "guests_seen")) count++;
    return count;
  }

  private JsonObject profile(Ctx c, JsonObject u) {
    String x = s(u, "login");
    if (!x.equals(c.me)) {
      visits.add(obj("host", x, "guest", c.me, "time", System.currentTimeMillis(), "source", c.s("source")));
      publish("notify_", u, obj("command", "counters", "guests", newGuests(u)));
    }
    JsonObject city = geo("cities", n(u, "city_id"));
    int received = 0;
    for (JsonObject y : users.values()) if (sent(s(y, "login"), x)) received++;
    JsonObject o = put(obj(u, "profile").deepCopy(), "about_me", s(u, "about"), "status", s(u, "status"), "status_id", s(u, "status_id"),
        "incognito", f(u, "invisible"), "location_name", geoName("cities", n(u, "city_id"), lang(c)),
        "latitude", city == null ? 0 : city.get("lat").getAsDouble(), "longitude", city == null ? 0 : city.get("lon").getAsDouble(),
        "sympathy_state", x.equals(c.me) ? "UNAVAILABLE" : state(c.me, x), "sympathy_count", received, "gifts", arr(u, "gifts"));
    for (String k : Arrays.asList("targets", "languages", "property", "animals", "body_art", "hair_on_body", "addictions", "contests")) arr(o, k);
    return o;
  }

  /** The acquaintance interests "b", "g" as the app keeps them: "interest_boy", "interest_girl". */
  private static JsonArray searchInterests(JsonObject u) {
    JsonArray out = new JsonArray();
    for (JsonElement e : arr(u, "acquaintance_interests")) out.add("b".equals(e.getAsString()) ? "interest_boy" : "interest_girl");
    return out;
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
    for (JsonElement e : arr(u, "photos")) if (isPublic(e.getAsJsonObject())) return s(e.getAsJsonObject(), "url");
    return null;
  }

  /** A photo neither in the hidden nor in the personal album. */
  private static boolean isPublic(JsonObject p) {
    return !f(p, "hidden") && !f(p, "personal");
  }

  private static JsonObject link(JsonObject k, String key) {
    return s(k, key) == null ? null : obj("link", s(k, key));
  }

  private JsonObject move(Ctx c, String login, String folder) throws ApiError {
    String x = s(user(login), "login");
    if (x.equals(c.me)) throw err(E_PARAM, "That is you");
    folders(c.me).put(x, folder);
    return obj("result", true, "login", x, "folder", folder);
  }

  private JsonObject watch(Ctx c, boolean allow) throws ApiError {
    String x = s(user(c.req("login")), "login");
    if (allow) rel("watch", c.me).add(x);
    else rel("watch", c.me).remove(x);
    return obj("watch", allow);
  }

  private Set<String> contactsOf(String me) {
    List<Msg> mine = new ArrayList<>();
    for (Msg m : msgs) if ((m.from.equals(me) || m.to.equals(me)) && !m.gone.contains(me)) mine.add(m);
    mine.sort(Comparator.comparingLong((Msg m) -> -m.time));
    Set<String> out = new LinkedHashSet<>();
    for (Msg m : mine) out.add(m.from.equals(me) ? m.to : m.from);
    out.addAll(folders(me).keySet());
    out.removeIf(x -> users.get(key(x)) == null);
    return out;
  }

  private JsonObject contact(String me, String x, String lang) {
    String name = trim(s(users.get(key(x)), "name"));
    int sp = name.indexOf(' ');
    Msg m = last(me, x);
    return put(userShort(users.get(key(x)), me, lang), "contact_id", x, "first_name", sp < 0 ? name : name.substring(0, sp),
        "last_name", sp < 0 ? "" : name.substring(sp + 1), "folder", folderOf(me, x), "unread_count", unread(me, x),
        "is_favorite", folderOf(me, x).equals("favorites"),
        "last_message", m == null ? null : obj("id", m.id, "text", m.text, "date", date(m.time), "sender", m.from, "status", m.read ? "read" : "unread"));
  }

  private JsonObject message(Msg m, String me) {
    String other = m.from.equals(me) ? m.to : m.from;
    return obj("muid", m.id, "contact", other, "contact_id", other, "sender_id", m.from, "text", m.text, "subject", m.text,
        "attachment", m.attachment, "date", date(m.time), "readed", m.read, "outgoing", m.from.equals(me), "encrypted", false, "folder", folderOf(me, other));
  }

  private Msg msg(String from, String to, String text, long time, boolean read) {
    Msg m = new Msg();
    m.id = nextId++;
    m.from = from;
    m.to = to;
    m.text = text;
    m.time = time;
    m.read = read;
    return m;
  }

  /** Why x's message settings (seed "message_filter": photo, age_from, age_to) refuse me: {filter, reason}, or nulls. */
  private String[] incompatible(String me, String x) {
    JsonObject mf = users.get(key(x)).getAsJsonObject("message_filter"), u = users.get(key(me));
    if (mf != null && f(mf, "photo") && mainPhoto(u) == null) return new String[]{"photo", null};
    if (mf != null && (age(u) < n(mf, "age_from") || mf.has("age_to") && age(u) > n(mf, "age_to")))
      return new String[]{"others", s(users.get(key(x)), "name") + " accepts messages from users aged " + n(mf, "age_from") + " to " + n(mf, "age_to")};
    return new String[2];
  }

  /** An uploaded file's bytes by its path, or null. */
  synchronized byte[] file(String path) {
    return files.get(path);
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

  /** The inbox shows every contact but the black-listed and trashed ones; other folders their own. */
  private boolean inFolder(String me, String x, String id) {
    String f = folderOf(me, x);
    return id.equals("inbox") ? !f.equals("black") && !f.equals("trash") : f.equals(id);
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
    for (String x : contactsOf(me))
      if (inFolder(me, x, id)) {
        total++;
        count += unread(me, x);
      }
    return obj("id", id, "sys_name", id, "name", SYSTEM_FOLDERS.contains(id) ? s(obj(seed, "folder_names"), id) : custom(me).get(id),
        "count", count, "total", total, "system", SYSTEM_FOLDERS.contains(id));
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
    for (JsonObject u : users.values())
      if (!s(u, "login").equals(c.me) && which.test(s(u, "login"))) all.add(put(userShort(u, c.me, lang(c)), "sympathy_state", state(c.me, s(u, "login"))));
    return page(c, all, "items", 20);
  }

  private JsonObject settings(String me) {
    return symSettings.containsKey(me) ? symSettings.get(me)
        : obj("target", " ", "goal", " ", "age_from", 18, "age_to", 45, "country_id", null, "region_id", null, "city_id", null, "metro_id", null);
  }

  /** A page of a list: "ps_next" is the offset of the next page, null on the last one. */
  private static JsonObject page(Ctx c, List<JsonObject> all, String key, int size) {
    int from = trim(c.s("ps_next")).matches("\\d+") ? Integer.parseInt(c.s("ps_next").trim()) : 0, to = Math.min(all.size(), from + size);
    return obj(key, all.subList(Math.min(from, to), to), "total", all.size(), "ps_next", to < all.size() ? String.valueOf(to) : null);
  }

  private JsonObject confirm(Ctx c, String type) throws ApiError {
    String code = c.req("code").trim();
    JsonObject found = null;
    for (JsonElement e : arr(seed, "confirm_codes")) if (code.equals(s(e.getAsJsonObject(), "code")) && type.equals(s(e.getAsJsonObject(), "type"))) found = e.getAsJsonObject();
    if (found == null || !used.add("confirm:" + code)) throw err(E_NOT_FOUND, "The confirmation code is invalid or used");
    JsonObject u = users.get(key(s(found, "login")));
    if (type.equals("email")) flags(put(u, "email", s(found, "value"))).remove(new JsonPrimitive("need-confirm-email"));
    else if (type.equals("password")) put(u, "password", s(found, "value"));
    else put(u, "deleted", type.equals("delete"));
    if (f(u, "deleted")) sessions.values().removeIf(l -> l.equals(s(u, "login")));
    return obj("confirmed", true, "message", s(obj(seed, "confirm_messages"), type));
  }

  private JsonObject bonus() {
    JsonObject b = obj(seed, "bonus");
    return b.size() == 0 || parseTime(s(b, "expire")) < System.currentTimeMillis() ? null : b.deepCopy();
  }

  private JsonObject invoice(Ctx c, String kind, String sku, long price, long coins, String target) {
    long id = nextId++;
    JsonObject inv = obj("invoice_id", String.valueOf(id), "kind", kind, "sku", sku, "price", price, "coins", coins, "target", target, "paid", false);
    invoices.put(id, put(inv.deepCopy(), "login", c.me));
    c.top.addProperty("invoice_id", String.valueOf(id));
    return inv;
  }

  private JsonObject ownInvoice(Ctx c, String kind) throws ApiError {
    JsonObject inv = c.l("invoice_id") == null ? null : invoices.get(c.l("invoice_id"));
    if (inv == null || !c.me.equals(s(inv, "login")) || !kind.equals(s(inv, "kind"))) throw err(E_NOT_FOUND, "Invoice not found");
    if (f(inv, "paid")) throw err(E_PAYMENT, "The invoice is already paid");
    return inv;
  }

  /** Pays an invoice with a Play purchase JSON (receipt_data); its productId must be the invoice's SKU. */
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
    if (kind.equals("cash")) put(c.user, "cash", n(c.user, "cash") + n(inv, "coins"));
    return paid(c, put(inv, "order_id", order));
  }

  private JsonObject paid(Ctx c, JsonObject inv) {
    put(inv, "paid", true);
    if (s(inv, "target") != null) sendSympathy(c.me, s(inv, "target"));
    publish("notify_", c.user, obj("command", "cash", "cash", n(c.user, "cash")));
    return obj("result", true, "invoice_id", s(inv, "invoice_id"), "cash", n(c.user, "cash"));
  }

  private JsonObject geo(String list, long id) {
    for (JsonElement e : arr(obj(seed, "geo"), list)) if (n(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
    return null;
  }

  private String geoName(String list, long id, String lang) {
    JsonObject o = geo(list, id);
    return o == null ? null : name(o.get("name"), lang);
  }

  private JsonArray geoList(String list, String parent, Long parentId, String lang) {
    JsonArray out = new JsonArray();
    for (JsonElement e : arr(obj(seed, "geo"), list)) {
      JsonObject o = e.getAsJsonObject();
      if (parent == null || parentId != null && n(o, parent) == parentId) out.add(obj("id", n(o, "id"), "name", name(o.get("name"), lang)));
    }
    return out;
  }

  private static String name(JsonElement n, String lang) {
    if (n == null || !n.isJsonObject()) return n == null || n.isJsonNull() ? null : n.getAsString();
    JsonObject o = n.getAsJsonObject();
    return o.has(lang) ? s(o, lang) : o.has("en") ? s(o, "en") : o.entrySet().iterator().next().getValue().getAsString();
  }

  private static String lang(Ctx c) {
    return c.s("lang") != null ? c.s("lang") : c.user != null && c.user.has("lang") ? s(c.user, "lang") : "en";
  }

  private static JsonArray flags(JsonObject u) {
    return arr(u, "flags");
  }

  private static int age(JsonObject u) {
    try {
      return Period.between(LocalDate.parse(s(u, "birthday")), LocalDate.now(ZoneOffset.UTC)).getYears();
    } catch (RuntimeException e) {
      return 0;
    }
  }

  // ---- JSON and text helpers

  static ApiError err(int code, String message) {
    return new ApiError(code, message, null);
  }

  static ApiError fields(int code, String message, String field, String text) {
    return new ApiError(code, message, obj(field, text));
  }

  /** The reply of a call that only changes state (its changes are the arguments). */
  static JsonObject ok(Object... done) {
    return obj("result", true);
  }

  /** A JSON object from key/value pairs (null, JsonElement, Collection, Number, Boolean or text). */
  static JsonObject obj(Object... kv) {
    return put(new JsonObject(), kv);
  }

  static JsonObject put(JsonObject o, Object... kv) {
    for (int i = 0; i < kv.length; i += 2) {
      Object v = kv[i + 1];
      o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : v instanceof Collection ? G.toJsonTree(v)
          : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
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

  static long n(JsonObject o, String k) {
    try {
      return o == null || o.get(k) == null || o.get(k).isJsonNull() ? 0 : o.get(k).getAsLong();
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

  static String date(long ms) {
    return TIME.format(Instant.ofEpochMilli(ms));
  }

  /** Reads "yyyy-MM-dd HH:mm:ss" (UTC) or a unix time in seconds or milliseconds. */
  static long parseTime(String t) {
    t = trim(t);
    if (t.isEmpty()) return 0;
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
