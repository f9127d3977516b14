/*
 * Stands in for the learning portal's backend (api/XYX_Service.ashx = ashx/Services_App.ashx: SMS codes, login,
 * register, password reset, teachers, beans, head border, ads, login record, upload, Alipay/WeChat order
 * parameters), its SMS gateway (codes printed on the console), its /Upload file store, and the video vendor's
 * log upload and view report (recorded for tests). A JDK HTTP server on 127.0.0.1; data from portal-data.json.
 */
package portal;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.*;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer {
    /** One request as it arrived. */
    public static class Req {
        public final String method, path, rawQuery;
        public final Map<String, String> query, form;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        Req(HttpExchange ex, Map<String, String> query, Map<String, String> form) {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            rawQuery = ex.getRequestURI().getRawQuery();
            this.query = query;
            this.form = form;
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
        }
    }

    private static final String[] LOGIN_FIELDS = ("UserID Avatarimage NickName UserName Sex Age OwnedIndustry"
            + " ResidentCity MarketingYears UserDesc TeacherID").split(" ");
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, JsonObject> users = new LinkedHashMap<>(); // by phone
    private static final Map<String, String> codes = new HashMap<>(); // phone -> last SMS code
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final List<Req> received = new ArrayList<>();
    private static JsonObject data;
    private static KeyPair alipayKey;
    private static String baseUrl;

    public static synchronized String startLocal() {
        if (baseUrl != null) return baseUrl;
        try {
            data = new JsonParser().parse(new InputStreamReader(
                    PortalServer.class.getResourceAsStream("portal-data.json"), UTF_8)).getAsJsonObject();
            for (JsonElement u : data.getAsJsonArray("users"))
                users.put(u.getAsJsonObject().get("Phone").getAsString(), u.getAsJsonObject());
            for (Map.Entry<String, JsonElement> f : data.getAsJsonObject("files").entrySet())
                files.put(f.getKey(), f.getValue().getAsString().getBytes(UTF_8));
            // The RSA key pair is made anew at each start, whereas in Alipay's flow the merchant
            // signs with the private key whose public half is registered with Alipay, so no Alipay
            // server can check these signs.
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            alipayKey = g.generateKeyPair();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", PortalServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("portal.baseUrl", baseUrl);
        System.setProperty("vendor.baseUrl", baseUrl);
        return baseUrl;
    }

    /** The last SMS code sent to this phone (what its owner would read), or null. */
    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Requests received so far whose path starts with the given path, oldest first. */
    public static synchronized List<Req> received(String path) {
        List<Req> r = new ArrayList<>();
        for (Req q : received) if (q.path.startsWith(path)) r.add(q);
        return r;
    }

    private static synchronized void handle(HttpExchange ex) {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type"), path = ex.getRequestURI().getPath();
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            Map<String, String> form = parse(type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? new String(body, UTF_8) : null);
            received.add(new Req(ex, query, form));
            int status = 200;
            String contentType = "application/json; charset=utf-8";
            byte[] out;
            if (path.equals("/api/XYX_Service.ashx") || path.equals("/ashx/Services_App.ashx")) {
                Map<String, String> p = new HashMap<>(query);
                p.putAll(form);
                out = action(p, type, body).toString().getBytes(UTF_8);
            } else if (path.lastIndexOf('.') > path.lastIndexOf('/')) { // a file
                out = files.get(path);
                contentType = URLConnection.guessContentTypeFromName(path);
                if (out == null) {
                    status = 404;
                    out = "Not Found".getBytes(UTF_8);
                }
                if (contentType == null || status == 404) contentType = "text/plain; charset=utf-8";
            } else { // the vendor's log store and view report: kept in `received`
                out = "{\"code\":200,\"status\":\"success\",\"message\":\"\",\"data\":\"\"}".getBytes(UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static JsonObject action(Map<String, String> p, String type, byte[] body) throws Exception {
        String a = p.getOrDefault("action", "");
        String phone = p.getOrDefault(a.equals("SendMsg") ? "phoneno" : "Phone", "");
        JsonObject user = a.matches("SendMsg|00[123]") ? users.get(phone) : byId(p.get("UserID"));
        JsonArray out = new JsonArray();
        switch (a) {
            case "SendMsg":
            case "002":
            case "003":
                boolean register = a.equals("002") || a.equals("SendMsg") && !"2".equals(p.get("msgtype"));
                if (phone.isEmpty()) return reply(0, "请输入手机号", out);
                if (register == (user != null)) return reply(0, register ? "该手机号已注册" : "该手机号未注册", out);
                if (a.equals("SendMsg")) {
                    codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                    System.out.println("[SMS to " + phone + "] 验证码：" + codes.get(phone));
                    return reply(1, "验证码已发送", out);
                }
                if (!p.getOrDefault("vcode", "").equals(codes.get(phone))) return reply(0, "验证码错误", out);
                if (p.getOrDefault("LoginPsw", "").isEmpty()) return reply(0, "请设置密码", out);
                codes.remove(phone);
                if (!register) {
                    user.addProperty("LoginPsw", p.get("LoginPsw"));
                    return reply(1, "密码修改成功", out);
                }
                int id = 1;
                for (JsonObject u : users.values()) id = Math.max(id, u.get("UserID").getAsInt() + 1);
                user = new JsonObject();
                for (String k : LOGIN_FIELDS) user.addProperty(k, "");
                user.addProperty("UserID", id);
                user.addProperty("TeacherID", 0);
                user.addProperty("UserName", p.getOrDefault("UserName", ""));
                user.addProperty("Phone", phone);
                user.addProperty("LoginPsw", p.get("LoginPsw"));
                users.put(phone, user);
                return reply(id, "注册成功", out);
            case "001":
                if (user == null || !user.get("LoginPsw").getAsString().equals(p.get("LoginPsw")))
                    return reply(0, "手机号或密码错误", out);
                JsonObject u = new JsonObject();
                for (String k : LOGIN_FIELDS) u.add(k, user.get(k));
                out.add(u);
                return reply(1, "登录成功", out);
            case "005":
                return reply(1, "", data.getAsJsonArray("teachers"));
            case "008":
                return reply(1, "", data.getAsJsonArray("ads"));
            case "006":
            case "007":
            case "012":
                if (user == null) return reply(0, "用户不存在", out);
                if (a.equals("006")) {
                    if (user.has("Beans")) return reply(1, "", user.getAsJsonArray("Beans"));
                    for (int i = 0; i < 3; i++) out.add(0);
                    return reply(1, "", out);
                }
                if (a.equals("007")) return reply(user.has("HeadBorder") ? user.get("HeadBorder").getAsInt() : 0, "", out);
                user.addProperty("LastLogin", new Date().toString());
                return reply(1, "", out);
            case "UploadFile":
                String[] image = part(type, body, "image");
                if (user == null || image == null || image[1].isEmpty()) return reply(0, "上传失败", out);
                boolean head = "1".equals(p.get("filedirtype"));
                String path = "/Upload/" + (head ? "Head/" : "File/") + user.get("UserID").getAsString() + "_"
                        + image[0].replaceAll("[^\\w.-]", "_");
                files.put(path, image[1].getBytes(ISO_8859_1));
                if (head) user.addProperty("Avatarimage", path);
                JsonObject f = new JsonObject();
                f.addProperty("FilePath", path);
                out.add(f);
                return reply(1, "上传成功", out);
            case "AliPayOrder":
            case "WxPayOrder":
                JsonObject order = null;
                for (JsonElement o : data.getAsJsonArray("orders"))
                    if (o.getAsJsonObject().get("OrderNo").getAsString().equals(p.get("OrderNo"))) order = o.getAsJsonObject();
                if (order == null) return reply(0, "订单不存在", out);
                if (order.get("Paid").getAsBoolean()) return reply(0, "订单已支付", out);
                JsonObject r = reply(1, "", out);
                if (a.equals("AliPayOrder")) r.addProperty("Data", alipayOrder(order, p.getOrDefault("Attach", "")));
                else r.add("Data", wxOrder());
                return r;
            default:
                return reply(0, "未知的操作", out);
        }
    }

    private static JsonObject reply(int status, String text, JsonArray rows) {
        JsonObject r = new JsonObject();
        r.addProperty("Status", status);
        r.addProperty("SuccessStr", text);
        r.add("Data", rows);
        return r;
    }

    private static JsonObject byId(String id) {
        for (JsonObject u : users.values()) if (u.get("UserID").getAsString().equals(id)) return u;
        return null;
    }

    /** Alipay's app-pay order string, signed RSA2 with this server's key. */
    private static String alipayOrder(JsonObject order, String attach) throws Exception {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", order.get("OrderNo").getAsString());
        biz.addProperty("total_amount", order.get("Amount").getAsString());
        biz.addProperty("subject", order.get("Subject").getAsString());
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        biz.addProperty("passback_params", attach);
        Map<String, String> m = new TreeMap<>();
        m.put("app_id", data.getAsJsonObject("alipay").get("app_id").getAsString());
        m.put("biz_content", biz.toString());
        m.put("charset", "utf-8");
        m.put("method", "alipay.trade.app.pay");
        m.put("sign_type", "RSA2");
        m.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        m.put("version", "1.0");
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(alipayKey.getPrivate());
        s.update(join(m, false).getBytes(UTF_8));
        return join(m, true) + "&sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(s.sign()), "UTF-8");
    }

    /** WeChat's app pay parameters for a new prepay id, signed MD5 with the merchant key. */
    private static JsonObject wxOrder() throws Exception {
        JsonObject w = data.getAsJsonObject("wechat");
        Map<String, String> m = new TreeMap<>();
        m.put("appid", w.get("appid").getAsString());
        m.put("partnerid", w.get("partnerid").getAsString());
        // The prepay id is random here; in WeChat's flow it comes from the unified-order call made
        // with the merchant's credentials, so WeChat itself does not know this one.
        m.put("prepayid", "wx" + new BigInteger(130, random).toString(32));
        m.put("package", "Sign=WXPay");
        m.put("noncestr", new BigInteger(80, random).toString(32));
        m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(
                (join(m, false) + "&key=" + w.get("key").getAsString()).getBytes(UTF_8));
        m.put("sign", String.format("%032X", new BigInteger(1, md5)));
        JsonObject r = new JsonObject();
        m.forEach(r::addProperty);
        return r;
    }

    private static String join(Map<String, String> m, boolean encode) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet())
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(e.getValue(), "UTF-8") : e.getValue());
        return sb.toString();
    }

    private static Map<String, String> parse(String s) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** {file name, bytes as ISO-8859-1} of the named multipart field, or null. */
    private static String[] part(String type, byte[] body, String name) {
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        for (String s : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = s.indexOf("\r\n\r\n");
            if (h < 0 || !s.substring(0, h).contains("name=\"" + name + "\"")) continue;
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(s.substring(0, h));
            return new String[]{m.find() ? m.group(1) : name, s.substring(h + 4, s.length() - (s.endsWith("\r\n") ? 2 : 0))};
        }
        return null;
    }
}
