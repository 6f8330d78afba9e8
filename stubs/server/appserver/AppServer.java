/*
 * A small working replacement of the app's own server (AppConfigConstants.HOST), for the tests and
 * the start command. It serves the login pages, the session check, the nav links, categories, tags,
 * suppliers, product statuses and pay parameters, all computed from data.json (the classpath
 * resource /appserver/data.json) and the request. Clients reach it through the JVM proxy settings
 * (http.proxyHost=127.0.0.1, http.proxyPort=port()), so request URIs arrive absolute; HTTPS clients
 * (https.proxyHost=127.0.0.1, https.proxyPort=tunnelPort()) have their CONNECT tunnelled to the
 * same pages served over TLS with the key of server.p12, whose certificate (for app.example) they
 * trust. pointJvmHere() makes both settings and that trust.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class AppServer {

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    private final JsonObject data;
    private final String cookieName;
    private final KeyPair keyPair;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    /** token -> user name, for every session not logged out. */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** user name -> that user's current token; older tokens of the user are MultiLogin. */
    private final Map<String, String> currentToken = new ConcurrentHashMap<>();

    private AppServer(int port) throws Exception {
        try (InputStream in = AppServer.class.getResourceAsStream("/appserver/data.json")) {
            if (in == null) {
                throw new IOException("resource /appserver/data.json not found");
            }
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        cookieName = data.get("CookieName").getAsString();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls(true)));
        for (HttpServer s : new HttpServer[] {server, tlsServer}) {
            s.createContext("/", this::serve);
            s.start();
        }
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels, "AppServer-tunnel");
        accept.setDaemon(true);
        accept.start();
    }

    /** server.p12's key for the server side; for the client side, its certificate as the one trusted. */
    private static SSLContext tls(boolean server) throws Exception {
        char[] password = "appserver".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = AppServer.class.getResourceAsStream("/appserver/server.p12")) {
            store.load(in, password);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        if (server) {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            context.init(keys.getKeyManagers(), null, null);
        } else {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            context.init(null, trust.getTrustManagers(), null);
        }
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            handle(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8", error(e.toString()));
        } finally {
            exchange.close();
        }
    }

    /** Answers each CONNECT on the tunnel port and passes the bytes both ways to the TLS server. */
    private void acceptTunnels() {
        while (true) {
            try {
                Socket client = tunnel.accept();
                Thread t = new Thread(() -> tunnel(client), "AppServer-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client;
                Socket target = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            String end = "\r\n\r\n";
            for (int matched = 0, b; matched < end.length(); ) { // the CONNECT request's head
                if ((b = in.read()) < 0) {
                    return;
                }
                matched = b == end.charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> pipe(target, c), "AppServer-tunnel");
            back.setDaemon(true);
            back.start();
            pipe(c, target);
            back.join();
        } catch (Exception e) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("AppServer failed to start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /** Sends this JVM's HTTP and HTTPS requests here and makes its TLS trust this server's certificate. */
    public void pointJvmHere() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnelPort()));
        SSLContext.setDefault(tls(false));
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = params(ex);
        String token = cookieToken(ex);
        String user = token == null ? null : sessions.get(token);
        boolean login = user != null && token.equals(currentToken.get(user));

        if (path.equals("/Com/User/Login")) {
            login(ex, params);
            return;
        }
        if (path.equals("/Com/User/Logout")) {
            if (token != null && user != null) {
                sessions.remove(token);
                currentToken.remove(user, token);
            }
            redirect(ex, base(ex) + "/Com/User/Login", null);
            return;
        }
        if (path.equals("/Api/Common/AppInfo")) {
            JsonObject o = new JsonObject();
            o.add("AppVersion", data.get("AppVersion"));
            o.add("AppUrl", data.get("AppUrl"));
            o.addProperty("CookieName", cookieName);
            o.addProperty("UserStatus", login ? "Login" : user != null ? "MultiLogin" : "UnLogin");
            o.add("UserPower", login ? findUser(user).get("UserPower") : new JsonArray());
            json(ex, 200, o);
            return;
        }
        if (path.startsWith("/Api/") || path.equals("/AppService/GetProductStatus")) {
            if (!login) {
                json(ex, 401, error("Not logged in"));
                return;
            }
            api(ex, path, params, findUser(user));
            return;
        }
        String title = esc(path);
        html(ex, 200, "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + (login ? esc(user) : "") + "</p></body></html>");
    }

    private void api(HttpExchange ex, String path, Map<String, String> params, JsonObject user) throws IOException {
        JsonObject corp = findById(data.getAsJsonArray("Corps"), user.get("CorpId").getAsInt());
        switch (path.toLowerCase()) {
            case "/api/common/link":
                json(ex, 200, data.get("Links"));
                return;
            case "/api/category/readformy": {
                JsonArray mine = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("Categories")) {
                    if (contains(corp.getAsJsonArray("CategoryIds"), c.getAsJsonObject().get("Id").getAsInt())) {
                        mine.add(c);
                    }
                }
                json(ex, 200, wrap(mine));
                return;
            }
            case "/api/category/readforall":
                json(ex, 200, wrap(data.getAsJsonArray("Categories")));
                return;
            case "/api/category/readsharecategoryidsformy": {
                JsonObject supplier = null;
                try {
                    supplier = findById(data.getAsJsonArray("Corps"), Integer.parseInt(params.getOrDefault("CorpId", "").trim()));
                } catch (NumberFormatException ignored) {
                }
                json(ex, 200, wrap(supplier == null ? new JsonArray() : supplier.getAsJsonArray("ShareCategoryIds")));
                return;
            }
            case "/api/tenant/readsharecorpidsformy": {
                JsonArray ids = new JsonArray();
                for (JsonElement id : corp.getAsJsonArray("SupplierIds")) {
                    JsonObject s = findById(data.getAsJsonArray("Corps"), id.getAsInt());
                    if (s != null && s.getAsJsonArray("ShareCategoryIds").size() > 0) {
                        ids.add(id);
                    }
                }
                json(ex, 200, wrap(ids));
                return;
            }
            case "/api/tenant/readformysupplier":
            case "/api/tenant/readforallsupplier": {
                boolean all = path.toLowerCase().endsWith("allsupplier");
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("Corps")) {
                    int id = e.getAsJsonObject().get("Id").getAsInt();
                    boolean wanted = all ? id != corp.get("Id").getAsInt() : contains(corp.getAsJsonArray("SupplierIds"), id);
                    if (wanted) {
                        JsonObject o = new JsonObject();
                        o.addProperty("Id", id);
                        o.add("Name", e.getAsJsonObject().get("Name"));
                        list.add(o);
                    }
                }
                json(ex, 200, wrap(list));
                return;
            }
            case "/api/tag/read":
                json(ex, 200, wrap(data.getAsJsonArray("TagGroups")));
                return;
            case "/appservice/getproductstatus": {
                JsonObject o = new JsonObject();
                o.add("ProductOrderStatus", data.get("ProductStatus"));
                json(ex, 200, o);
                return;
            }
            case "/api/pay/getpayparam":
                pay(ex, params, user.get("UserName").getAsString());
                return;
            default:
                json(ex, 404, error("Unknown API " + path));
        }
    }

    // ---- login ----

    private void login(HttpExchange ex, Map<String, String> params) throws IOException {
        boolean attempt = "POST".equals(ex.getRequestMethod()) || params.containsKey("UserName");
        if (!attempt) {
            html(ex, 200, loginPage(""));
            return;
        }
        String name = params.getOrDefault("UserName", "");
        JsonObject user = findUser(name);
        if (user == null || name.isEmpty() || !user.get("Password").getAsString().equals(params.get("Password"))) {
            html(ex, 200, loginPage("用户名或密码错误"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        currentToken.put(name, token); // the user's older tokens stay sessions, now MultiLogin
        sessions.put(token, name);
        redirect(ex, base(ex) + "/Home/Index?PageNav=Root&PageName=Home_Index",
                cookieName + "=" + token + "; Path=/");
    }

    private String loginPage(String error) {
        return "<html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
                + "<form method=\"post\" action=\"/Com/User/Login\">"
                + (error.isEmpty() ? "" : "<p class=\"error\">" + esc(error) + "</p>")
                + "<input type=\"text\" name=\"UserName\" placeholder=\"用户名\">"
                + "<input type=\"password\" name=\"Password\" placeholder=\"密码\">"
                + "<button type=\"submit\">登录</button></form></body></html>";
    }

    // ---- pay ----

    private void pay(HttpExchange ex, Map<String, String> params, String userName) throws IOException {
        String no = params.getOrDefault("AttachData", "");
        String method = params.getOrDefault("PayMethod", "");
        JsonObject order = null;
        for (JsonElement e : data.getAsJsonArray("Orders")) {
            if (e.getAsJsonObject().get("No").getAsString().equals(no)) {
                order = e.getAsJsonObject();
            }
        }
        if (order == null || !order.get("UserName").getAsString().equals(userName)) {
            json(ex, 400, error("Unknown order " + no));
            return;
        }
        String showResultUrl = base(ex) + "/Order/PayResult?No=" + no;
        JsonObject o = new JsonObject();
        if (method.equals("TenPayForApp")) {
            JsonObject wx = data.getAsJsonObject("WeChat");
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            Map<String, String> signed = new TreeMap<>();
            signed.put("appid", wx.get("AppId").getAsString());
            signed.put("partnerid", wx.get("PartnerId").getAsString());
            // The prepay id is built here from "wx", the order number and the timestamp. In
            // WeChat's app payment, the prepay id comes from WeChat's unified-order call, so
            // WeChat knows none of the ids this stub hands out.
            signed.put("prepayid", "wx" + no + timeStamp);
            signed.put("noncestr", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
            signed.put("timestamp", timeStamp);
            signed.put("package", "Sign=WXPay");
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : signed.entrySet()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            text.append("key=").append(wx.get("ApiKey").getAsString());
            o.addProperty("AppId", signed.get("appid"));
            o.addProperty("PartnerId", signed.get("partnerid"));
            o.addProperty("PrepayId", signed.get("prepayid"));
            o.addProperty("NonceStr", signed.get("noncestr"));
            o.addProperty("TimeStamp", timeStamp);
            o.addProperty("Package", signed.get("package"));
            o.addProperty("Sign", md5Upper(text.toString()));
        } else if (method.equals("AlipayForApp")) {
            JsonObject ali = data.getAsJsonObject("Alipay");
            o.add("Partner", ali.get("Partner"));
            o.add("SellerId", ali.get("SellerId"));
            o.addProperty("OutTradeNo", no);
            o.add("Subject", order.get("Subject"));
            o.add("Body", order.get("Body"));
            o.add("TotalFee", order.get("TotalFee"));
            // Nothing in this stub marks an order paid; the orders stay as data.json gives them. A
            // request to this notify path gets a 401 without a current session cookie, or a 404
            // with one, since the API switch has no case for it.
            o.addProperty("NotifyUrl", base(ex) + "/Api/Pay/Notify");
            o.addProperty("Service", "mobile.securitypay.pay");
            o.addProperty("PaymentType", "1");
            o.addProperty("InputCharset", "utf-8");
            o.addProperty("ItBPay", "30m");
            // This key comes from the RSA pair generated once per start. It is registered with no
            // payment provider, so a signature made with it holds only within this stub.
            o.addProperty("PrivateKey", Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
        } else {
            json(ex, 400, error("Unknown PayMethod " + method));
            return;
        }
        o.addProperty("ShowResultUrl", showResultUrl);
        json(ex, 200, o);
    }

    private static String md5Upper(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- request helpers ----

    /** Query string and form body parameters, whatever the method. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length > 0 && (type == null || type.toLowerCase().contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private String cookieToken(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(cookieName + "=")) {
                    return p.substring(cookieName.length() + 1);
                }
            }
        }
        return null;
    }

    /** The scheme and host the request came to. */
    private String base(HttpExchange ex) {
        if (!(ex instanceof HttpsExchange)) {
            return "http://" + host(ex);
        }
        // Through the tunnel, the host the app asked for is the one TLS was opened for (SNI).
        SSLSession session = ((HttpsExchange) ex).getSSLSession();
        for (SNIServerName name : ((ExtendedSSLSession) session).getRequestedServerNames()) {
            return "https://" + new SNIHostName(name.getEncoded()).getAsciiName();
        }
        return "https://" + host(ex);
    }

    private String host(HttpExchange ex) {
        // Through the proxy the request URI is absolute: its host is the one the app asked for,
        // whatever Host header the app set.
        String uriHost = ex.getRequestURI().getHost();
        if (uriHost != null) {
            return uriHost;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && !host.isEmpty() ? host : "127.0.0.1:" + port();
    }

    // ---- data helpers ----

    private JsonObject findUser(String name) {
        for (JsonElement e : data.getAsJsonArray("Users")) {
            if (e.getAsJsonObject().get("UserName").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject findById(JsonArray list, int id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("Id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject wrap(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("Data", list);
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", message);
        return o;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- response helpers ----

    private void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body);
    }

    private void html(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", body);
    }

    private void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] bytes = (body instanceof JsonElement ? gson.toJson((JsonElement) body) : body.toString())
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void redirect(HttpExchange ex, String location, String setCookie) throws IOException {
        if (setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", setCookie);
        }
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }
}
