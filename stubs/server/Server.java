/**
 * Stand-in for the SDK's backend (the game's real backend can't be had): a JDK-only HTTPS server
 * on 127.0.0.1:443 answering what MFApi, HostSelector and the billing code send. All state is in
 * memory, seeded from the data file. Every request is printed as one line on stdout and appended
 * to <workDir>/requests.log: METHOD host+path[?query] k=v&k=v(form, or "-") -> outcome
 * Run: java -cp fastjson-1.2.83.jar Server.java <workDir> <dataFile>
 */
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;

public class Server {
    private static final String NOTIFY = "/rest/v2/pay/notify/GooglePlay";
    private static final Set<String> SIGNED = new HashSet<String>(Arrays.asList(
            "/rest/v2.1/passport/signup", "/rest/v2.1/passport/signin", "/rest/v2.1/passport/try",
            "/rest/v2/passport/reset", "/rest/v2.1/passport/login_google", "/rest/v2.1/passport/login_facebook",
            "/rest/v2/passport/facebook", "/rest/v2.1/passport/google", "/rest/v2/", "/rest/v2/order/create",
            NOTIFY, "/rest/v2/log/android", "/api/platform/event"));
    private static final Set<String> UNSIGNED = new HashSet<String>(Arrays.asList(
            "/rest/v2/init", "/rest/v2/games/agreement", "/rest/v2/messages", "/rest/v2.1/country",
            "/rest/v2/games/plugin", "/api/v1/service/init", "/api/v1/service/event"));
    private static final long START = System.currentTimeMillis();

    private static JSONObject data;
    private static JSONObject app;
    private static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>(); // by username
    private static final Map<String, String> links = new HashMap<String, String>();            // "kind:id" -> username
    private static final Map<String, String> tokens = new HashMap<String, String>();           // login token -> username
    private static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();   // by order id
    private static final Set<String> eventTokens = new HashSet<String>();
    private static final List<JSONObject> events = new ArrayList<JSONObject>();
    private static int nextUuid = 200001;
    private static int orderSeq;
    private static PrintWriter log;

    /** One answer: HTTP status, content type, body, and the short outcome for the log line. */
    private static class Reply {
        int code;
        String type, body, outcome;

        Reply(int code, String type, String body, String outcome) {
            this.code = code;
            this.type = type;
            this.body = body;
            this.outcome = outcome;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: Server.java <workDir> <dataFile>");
            System.exit(2);
        }
        File work = new File(args[0]);
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        app = data.getJSONObject("app");
        for (Object o : data.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            accounts.put(a.getString("username"), a);
        }
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(work, "server.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (IOException e) {
            System.err.println("cannot bind 127.0.0.1:443: " + e);
            System.exit(1);
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(work, "requests.log"), false),
                StandardCharsets.UTF_8), true);
        server.createContext("/", Server::handle);
        server.start();
        System.err.println("stand-in backend listening on https://127.0.0.1:443");
    }

    private static void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parse(body);
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        p.putAll(form);
        String path = ex.getRequestURI().getPath();
        Reply r;
        try {
            r = route(path, p, ex.getRemoteAddress().getAddress().getHostAddress());
        } catch (Exception e) {
            r = envelope(500, "fail", 500, "server error: " + e, null, "error " + e);
        }
        String query = ex.getRequestURI().getRawQuery();
        StringBuilder formText = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            formText.append(formText.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String line = ex.getRequestMethod() + " " + (host == null ? "-" : host) + ex.getRequestURI().getRawPath()
                + (query == null ? "" : "?" + query) + " " + (formText.length() == 0 ? "-" : formText)
                + " -> " + r.outcome;
        line = line.replace("\r", "\\r").replace("\n", "\\n");
        synchronized (Server.class) {
            System.out.println(line);
            log.println(line);
        }
        byte[] out = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type + "; charset=utf-8");
        ex.sendResponseHeaders(r.code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Reply route(String path, Map<String, String> p, String ip) throws Exception {
        if (!SIGNED.contains(path) && !UNSIGNED.contains(path)) {
            return envelope(404, "fail", 404, "not found", null, "404 not found");
        }
        if ((SIGNED.contains(path) || p.containsKey("signature")) && !sign(p).equals(p.get("signature"))) {
            return path.equals(NOTIFY) ? text("fail", "fail: bad signature") : fail("bad signature");
        }
        if (path.equals("/rest/v2/init")) {
            if (!app.getString("id").equals(p.get("app_id"))) {
                return fail("unknown app_id");
            }
            return ok(data.getJSONObject("init"), "init");
        } else if (path.equals("/rest/v2.1/passport/signup")) {
            String account = p.get("account");
            String password = p.get("password");
            if (empty(account) || empty(password)) {
                return fail("account and password are required");
            }
            if (accounts.containsKey(account)) {
                return fail("account name is taken");
            }
            if (!password.equals(p.get("confirm_password"))) {
                return fail("passwords do not match");
            }
            return auth(create(account, password, p.get("email")), true, ip);
        } else if (path.equals("/rest/v2.1/passport/signin")) {
            JSONObject a = accounts.get(p.get("account"));
            if (a == null) {
                return fail("unknown account");
            }
            if (!a.getString("password").equals(p.get("password"))) {
                return fail("wrong password");
            }
            return auth(a, false, ip);
        } else if (path.equals("/rest/v2.1/passport/try")) {
            return linked("device", p.get("device_id"), null, ip);
        } else if (path.equals("/rest/v2/passport/reset")) {
            for (JSONObject a : accounts.values()) {
                if (!empty(p.get("email")) && p.get("email").equals(a.getString("email"))) {
                    return ok("sent", "reset sent to " + a.getString("username"));
                }
            }
            return fail("unknown email");
        } else if (path.equals("/rest/v2.1/passport/login_google")) {
            return linked("google", p.get("account"), p.get("email"), ip);
        } else if (path.equals("/rest/v2.1/passport/login_facebook")) {
            return linked("facebook", p.get("account"), p.get("email"), ip);
        } else if (path.equals("/rest/v2/passport/facebook")) {
            return linked("facebook_token", p.get("account"), null, ip);
        } else if (path.equals("/rest/v2.1/passport/google")) {
            return linked("google_token", p.get("account"), null, ip);
        } else if (path.equals("/rest/v2/")) {
            JSONObject a = accounts.get(tokens.get(p.get("token")));
            if (a == null) {
                return fail("unknown token");
            }
            JSONObject d = new JSONObject(true);
            d.put("uuid", a.getString("uuid"));
            d.put("username", a.getString("username"));
            if ("1".equals(p.get("vpn_status")) && data.getBooleanValue("vpnBlocked")) {
                return envelope(200, "fail", 8, "VPN connections are not allowed", d, "fail(8): vpn blocked");
            }
            return ok(d, a.getString("username"));
        } else if (path.equals("/rest/v2/games/agreement")) {
            String html = data.getJSONObject("agreements").getString(p.get("type"));
            if (html == null) {
                return envelope(404, "fail", 404, "unknown agreement type", null, "404 unknown agreement type");
            }
            return new Reply(200, "text/html", html, "agreement " + p.get("type"));
        } else if (path.equals("/rest/v2/messages")) {
            JSONObject m = data.getJSONObject("messages").getJSONObject(p.get("username"));
            JSONObject a = accounts.get(p.get("username"));
            JSONObject d = new JSONObject(true);
            d.put("total", m == null ? 0 : m.getIntValue("total"));
            d.put("msg_cs", m == null ? 0 : m.getIntValue("msg_cs"));
            d.put("msg_hub", m == null ? 0 : m.getIntValue("msg_hub"));
            d.put("banned", a != null && a.getBooleanValue("banned") ? "Y" : "N");
            return ok(d, "messages " + d.toJSONString());
        } else if (path.equals("/rest/v2.1/country")) {
            return new Reply(200, "application/json", data.getJSONObject("country").toJSONString(), "country");
        } else if (path.equals("/rest/v2/games/plugin")) {
            return ok(data.getJSONArray("blockedPackages"), "plugin list");
        } else if (path.equals("/rest/v2/order/create")) {
            JSONObject a = accounts.get(tokens.get(p.get("token")));
            if (a == null || !a.getString("uuid").equals(p.get("uuid"))) {
                return fail("token does not belong to this uuid");
            }
            if (!data.getJSONArray("products").contains(p.get("product_id"))) {
                return fail("unknown product");
            }
            String id = "ORD" + START + String.format("%04d", ++orderSeq);
            JSONObject o = new JSONObject(true);
            o.put("uuid", a.getString("uuid"));
            o.put("product_id", p.get("product_id"));
            o.put("paid", false);
            orders.put(id, o);
            JSONObject d = new JSONObject(true);
            d.put("order_id", id);
            return ok(d, "order " + id);
        } else if (path.equals(NOTIFY)) {
            JSONObject o = orders.get(p.get("order_id"));
            String json = p.get("originalJson");
            if (o == null) {
                return text("fail", "fail: unknown order");
            }
            if (!app.getString("key").equals(p.get("s"))) {
                return text("fail", "fail: wrong s");
            }
            String productId = null;
            try {
                productId = JSON.parseObject(json).getString("productId");
            } catch (Exception e) {
                // not a JSON object: product check below fails
            }
            if (!o.getString("product_id").equals(productId)) {
                return text("fail", "fail: product mismatch");
            }
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            if (!Base64.getEncoder().encodeToString(hash).equals(p.get("signatures"))) {
                return text("fail", "fail: bad purchase signature");
            }
            o.put("paid", true);
            return text("ok", "ok: paid " + p.get("order_id"));
        } else if (path.equals("/rest/v2/log/android")) {
            return envelope(200, "success", 10770, "logged", null, "logged");
        } else if (path.equals("/api/v1/service/init")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            eventTokens.add(token);
            JSONObject d = new JSONObject(true);
            d.put("token", token);
            JSONObject r = new JSONObject(true);
            r.put("messageCode", 1200);
            r.put("data", d);
            return new Reply(200, "application/json", r.toJSONString(), "events token " + token);
        } else if (path.equals("/api/v1/service/event")) {
            if (!eventTokens.contains(p.get("token"))) {
                return new Reply(200, "application/json", "{\"messageCode\":400,\"message\":\"unknown token\"}",
                        "400 unknown token");
            }
            events.add(new JSONObject(new LinkedHashMap<String, Object>(p)));
            return new Reply(200, "application/json", "{\"messageCode\":1200}", "event " + p.get("event"));
        } else {
            events.add(new JSONObject(new LinkedHashMap<String, Object>(p)));
            return new Reply(200, "application/json", "{\"status\":\"success\"}", "stat " + p.get("event_name"));
        }
    }

    /** Finds the account linked to kind:id, creating it on first use. */
    private static Reply linked(String kind, String id, String email, String ip) {
        if (empty(id)) {
            return fail("empty " + kind + " id");
        }
        String user = links.get(kind + ":" + id);
        if (user != null) {
            return auth(accounts.get(user), false, ip);
        }
        JSONObject a = create(null, "", email);
        links.put(kind + ":" + id, a.getString("username"));
        return auth(a, true, ip);
    }

    private static JSONObject create(String username, String password, String email) {
        String uuid = String.valueOf(nextUuid++);
        JSONObject a = new JSONObject(true);
        a.put("uuid", uuid);
        a.put("username", username == null ? "user_" + uuid : username);
        a.put("password", password);
        a.put("email", email);
        a.put("banned", false);
        accounts.put(a.getString("username"), a);
        return a;
    }

    /** AuthResult answer with a new token bound to the account. */
    private static Reply auth(JSONObject a, boolean isNew, String ip) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.getString("username"));
        JSONObject country = data.getJSONObject("country");
        JSONObject d = new JSONObject(true);
        d.put("token", token);
        d.put("new", isNew ? 1 : 0);
        d.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        d.put("ip", ip);
        d.put("country_code", country.getString("country_code"));
        d.put("country_name", country.getString("country_name"));
        return ok(d, a.getString("username") + (isNew ? " (new)" : "") + " token=" + token);
    }

    private static Reply ok(Object d, String outcome) {
        return envelope(200, "success", 200, "success", d, "success: " + outcome);
    }

    private static Reply fail(String message) {
        return envelope(200, "fail", 400, message, null, "fail: " + message);
    }

    private static Reply envelope(int code, String status, int messageCode, String message, Object d, String outcome) {
        JSONObject r = new JSONObject(true);
        r.put("status", status);
        r.put("messageCode", messageCode);
        r.put("message", message);
        r.put("data", d);
        return new Reply(code, "application/json", JSON.toJSONString(r), outcome);
    }

    private static Reply text(String body, String outcome) {
        return new Reply(200, "text/plain", body, outcome);
    }

    /** Singnature.singnature's computation: md5 of the other values in key order + the sign key. */
    private static String sign(Map<String, String> p) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(p).entrySet()) {
            if (!e.getKey().equals("signature") && !e.getKey().equals("fcm_token")) {
                sb.append(e.getValue());
            }
        }
        sb.append(app.getString("signKey"));
        byte[] hash = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static Map<String, String> parse(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                m.put(k, v); // not valid url-encoding (query values are sent unencoded): keep as is
            }
        }
        return m;
    }
}
