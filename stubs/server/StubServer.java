// Stand-in for the app's server, which can't be had here. It keeps users, sessions, contacts,
// folders, messages, sympathies, settings, geo lists, coin variants and invoices in memory, seeded
// at start from stubs/server/seed.json, and computes every answer from that state and the request.
//
// Wire decisions (this file: transport; Api.java: state and methods):
//  REST    GET /1/<method>?action=<part after '#' in the Retrofit path>&<name>=<value>...
//          (POST form for login, multipart for feedback#send and messages/chat#message-send-file). Names keep ":i"/":b" on the wire and are URL-decoded;
//          the suffix is dropped before use. A '#' left in the decoded path also splits off the action.
//          Reply, always HTTP 200: {"success":true,"data":<T>[,"ttl":n][,"invoice_id":s]}
//          or {"success":false,"error":{"code":int,"message":str[,"details":{field:str}]}}.
//  Legacy  GET /api?query=<json> (also _query; also on any other path but /1/ and /comet; POST form too).
//          {"single":{method,action,app_id,params,sig}} -> the result object, or
//          {"error":{"message":str,"code":int,"data":{k:str}}}. Batch {"<method>[:<action>]_<i>":{...}}
//          -> {"<same key>": result object | {"error":{...}}}. "sig" must be the app's signature
//          (see sign below), else the call ends in {"error":{...}} "Bad signature".
//  Comet   GET /comet?channels=<c1,c2,...>&since=<cursor>&timeout=<s> (long poll, default 25 s, max 60)
//          -> {"cursor":n,"events":[{"id":n,"channel":str,"data":{...}}]} as soon as an event newer
//          than "since" is on one of the channels (no "since": only events from now on).
//  Web     GET / -> a small home page (who is signed in by the MLSID cookie, and their contacts).
//          GET /oauth/<service>[?redirect_uri=&state=] -> the outside sign-in service's stand-in page (Api.oauthPage).
//  Files   GET /files/<muid>.jpg -> the bytes of a photo sent in a chat.
//  Session cookie MLSID (Cookie header, tokens split on ';' or '&'); login also sets muid=<user id>.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
  public static final String DEFAULT_SEED = "stubs/server/seed.json";

  private final HttpServer http;
  private final ExecutorService pool;
  private final Api api;

  private StubServer(HttpServer http, ExecutorService pool, Api api) {
    this.http = http;
    this.pool = pool;
    this.api = api;
  }

  public static StubServer start(int port) {
    return start(port, DEFAULT_SEED);
  }

  public static StubServer start(int port, String seedPath) {
    return start(port, read(seedPath));
  }

  /** The default seed, parsed: tests change it and start a server with it. */
  public static JsonObject seed() {
    return read(DEFAULT_SEED);
  }

  private static JsonObject read(String seedPath) {
    try {
      return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static StubServer start(int port, JsonObject seed) {
    try {
      Api api = new Api(seed);
      HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
      });
      StubServer s = new StubServer(http, pool, api);
      http.createContext("/", s::handle);
      http.setExecutor(pool);
      http.start();
      return s;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public void stop() {
    api.close();
    http.stop(0);
    pool.shutdownNow();
  }

  public static void main(String[] args) {
    StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : DEFAULT_SEED);
    System.out.println("listening on http://127.0.0.1:" + s.port());
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getRawPath();
      Map<String, List<String>> q = parse(ex.getRequestURI().getRawQuery());
      byte[] body = readAll(ex.getRequestBody());
      String type = ex.getRequestHeaders().getFirst("Content-Type");
      if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
        parse(new String(body, StandardCharsets.UTF_8)).forEach((k, v) -> q.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
      }
      String host = ex.getRequestHeaders().getFirst("Host");
      String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
      String sid = cookie(ex, "MLSID");
      List<String> setCookies = new ArrayList<>();
      if (path.startsWith("/1/")) {
        String method = decode(path.substring(3));
        String action = first(q, "action");
        int hash = method.indexOf('#');
        if (hash >= 0) {
          action = method.substring(hash + 1);
          method = method.substring(0, hash);
        }
        Map<String, List<String>> p = new LinkedHashMap<>();
        q.forEach((k, v) -> {
          if (!k.equals("action")) p.computeIfAbsent(k.replaceAll(":[ib]$", ""), x -> new ArrayList<>()).addAll(v);
        });
        Api.Ctx c = new Api.Ctx(p, sid, body, base);
        JsonObject out = new JsonObject();
        try {
          JsonElement data = api.call(method, action, c);
          out.addProperty("success", true);
          out.add("data", data);
          c.top.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        } catch (Api.ApiError e) {
          out.addProperty("success", false);
          out.add("error", e.json("details"));
        }
        send(ex, 200, "application/json", out.toString(), c.cookies);
      } else if (path.equals("/comet")) {
        String chans = first(q, "channels");
        String since = first(q, "since"), timeout = first(q, "timeout");
        long wait = Math.min(60, timeout == null ? 25 : Math.max(0, Long.parseLong(timeout))) * 1000;
        JsonObject out = api.poll(new LinkedHashSet<>(Arrays.asList((chans == null ? "" : chans).split(","))),
            since == null || since.isEmpty() ? null : Long.parseLong(since), wait);
        send(ex, 200, "application/json", out.toString(), setCookies);
      } else if (first(q, "query") != null || first(q, "_query") != null) {
        String raw = first(q, "query") != null ? first(q, "query") : first(q, "_query");
        JsonObject req = JsonParser.parseString(raw).getAsJsonObject(), out = new JsonObject();
        if (req.has("single")) out = legacy(req.getAsJsonObject("single"), sid, base, setCookies);
        else for (Map.Entry<String, JsonElement> e : req.entrySet()) out.add(e.getKey(), legacy(e.getValue().getAsJsonObject(), sid, base, setCookies));
        send(ex, 200, "application/json", out.toString(), setCookies);
      } else if (path.equals("/")) {
        send(ex, 200, "text/html", api.home(sid), setCookies);
      } else if (api.file(path) != null) {
        ex.getResponseHeaders().add("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, api.file(path).length);
        try (OutputStream os = ex.getResponseBody()) {
          os.write(api.file(path));
        }
      } else if (path.matches("/oauth/[a-z]+")) {
        String redirect = first(q, "redirect_uri");
        send(ex, 200, "text/html", api.oauthPage(path.substring(7), redirect != null ? redirect : base + path + "/done", first(q, "state")), setCookies);
      } else {
        send(ex, 404, "text/plain", "not found", setCookies);
      }
    } catch (RuntimeException e) {
      send(ex, 400, "text/plain", "bad request: " + e, new ArrayList<>());
    } finally {
      ex.close();
    }
  }

  private JsonObject legacy(JsonObject r, String sid, String base, List<String> setCookies) {
    Map<String, List<String>> p = new LinkedHashMap<>();
    for (Map.Entry<String, JsonElement> e : Api.obj(r, "params").entrySet()) {
      List<String> v = new ArrayList<>();
      for (JsonElement x : e.getValue().isJsonArray() ? e.getValue().getAsJsonArray() : Collections.singletonList(e.getValue()))
        if (!x.isJsonNull()) v.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
      p.put(e.getKey(), v);
    }
    Api.Ctx c = new Api.Ctx(p, sid, new byte[0], base);
    try {
      if (!sign(r).equals(Api.s(r, "sig"))) throw new Api.ApiError(Api.E_PARAM, "Bad signature", new JsonObject());
      JsonObject res = api.call(Api.trim(Api.s(r, "method")), Api.s(r, "action"), c).getAsJsonObject();
      setCookies.addAll(c.cookies);
      return res;
    } catch (Api.ApiError e) {
      return Api.obj("error", e.json("data"));
    }
  }

  // The app's CManUtils.sign: MD5 hex of "method/" + the URL-encoded query of action, app_id and the
  // params, sorted by name.
  private static String sign(JsonObject r) {
    TreeMap<String, String> all = new TreeMap<>();
    all.put("action", r.has("action") && !r.get("action").isJsonNull() ? r.get("action").getAsString() : "");
    all.put("app_id", "1");
    for (Map.Entry<String, JsonElement> e : Api.obj(r, "params").entrySet())
      all.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
    List<String> pairs = new ArrayList<>();
    for (Map.Entry<String, String> e : all.entrySet())
      pairs.add(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
    try {
      byte[] d = MessageDigest.getInstance("MD5").digest((Api.s(r, "method") + "/" + String.join("&", pairs)).getBytes(StandardCharsets.UTF_8));
      return String.format("%032x", new BigInteger(1, d));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void send(HttpExchange ex, int status, String type, String body, List<String> cookies) throws IOException {
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
    for (String c : cookies) ex.getResponseHeaders().add("Set-Cookie", c);
    ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
    if (b.length > 0) {
      try (OutputStream os = ex.getResponseBody()) {
        os.write(b);
      }
    }
  }

  private static String cookie(HttpExchange ex, String name) {
    List<String> hs = ex.getRequestHeaders().get("Cookie");
    if (hs == null) return null;
    for (String h : hs) {
      for (String t : h.split("[;&]")) {
        int eq = t.indexOf('=');
        if (eq > 0 && t.substring(0, eq).trim().equals(name)) return t.substring(eq + 1).trim();
      }
    }
    return null;
  }

  private static Map<String, List<String>> parse(String raw) {
    Map<String, List<String>> m = new LinkedHashMap<>();
    if (raw == null) return m;
    for (String pair : raw.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String k = decode(eq < 0 ? pair : pair.substring(0, eq));
      String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
      m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }
    return m;
  }

  private static String first(Map<String, List<String>> q, String k) {
    List<String> v = q.get(k);
    return v == null || v.isEmpty() ? null : v.get(0);
  }

  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }
}
