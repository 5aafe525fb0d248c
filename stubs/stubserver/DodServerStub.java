// Stand-in for the SDK's sign-in and billing server (DodCoreConfig.URL): a plain HTTP server on
// 127.0.0.1 that keeps accounts, SMS codes, tokens, real names, activation codes, data reports
// and orders in memory and computes each answer from the request; not the real server.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DodServerStub {

    // ret codes: 0 ok, every refusal has its own
    public static final int OK = 0, WRONG_PASSWORD = 1, UNKNOWN_ACCOUNT = 2, NAME_TAKEN = 3,
            WRONG_CODE = 4, BAD_TOKEN = 5, MOBILE_BOUND = 6, BAD_ACTIVATION_CODE = 7,
            MOBILE_NOT_BOUND = 8, BAD_PARAM = 9;

    public static class Account {
        public String uin, name, password, mobile, realName, idCard, token;
        public boolean guest, activated;
        public int type;          // 1 phone, 2 named account, 3 guest
        public long createTime;   // epoch seconds

        Account copy() {
            Account a = new Account();
            a.uin = uin; a.name = name; a.password = password; a.mobile = mobile;
            a.realName = realName; a.idCard = idCard; a.token = token; a.guest = guest;
            a.activated = activated; a.type = type; a.createTime = createTime;
            return a;
        }
    }

    public volatile boolean askActivation, askBindMobile, askRealName;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byUin = new HashMap<>();
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, String> lastCode = new HashMap<>();    // mobile -> last code sent
    private final Map<String, String> openCode = new HashMap<>();    // mobile -> code not yet used
    private final Set<String> activationCodes = new HashSet<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private int nextUin = 100001;
    private int nextOrder = 1;

    private DodServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
    }

    public static DodServerStub start() {
        try {
            DodServerStub stub = new DodServerStub();
            stub.server.start();
            System.out.println("[DodServerStub] listening on " + stub.url());
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start DodServerStub", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- read-back for runs and tests ----

    public synchronized String lastSmsCode(String mobile) {
        return lastCode.get(mobile);
    }

    public synchronized String newActivationCode() {
        String code = "ACT" + randomDigits(8);
        activationCodes.add(code);
        System.out.println("[DodServerStub] activation code: " + code);
        return code;
    }

    public synchronized Account account(String nameOrMobile) {
        Account a = byName.containsKey(nameOrMobile) ? byName.get(nameOrMobile) : byMobile.get(nameOrMobile);
        return a == null ? null : a.copy();
    }

    public synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> o : orders) list.add(new LinkedHashMap<>(o));
        return list;
    }

    public synchronized List<Map<String, String>> reports() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : reports) list.add(new LinkedHashMap<>(r));
        return list;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The raw request target, so "//login/x.php" is not read as an authority "login".
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            if (path.startsWith("/")) path = path.substring(1);
            Map<String, String> p = parseQuery(q < 0 ? "" : target.substring(q + 1));
            Map<String, Object> answer;
            synchronized (this) {
                answer = dispatch(path, p);
            }
            if (answer == null) {
                send(ex, 404, "{\"ret\":-1,\"info\":\"not found\"}");
            } else {
                send(ex, 200, toJson(answer));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "{\"ret\":-1,\"info\":\"server error\"}");
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query parameters, URL-decoded; a repeated name keeps its last value. */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String part : query.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private Map<String, Object> dispatch(String path, Map<String, String> p) {
        switch (path) {
            case "login/login_mobile_send_sms.php": return sendSms(p.get("mobile"), false);
            case "login/login_bind_mobile_send_sms.php": return sendSms(p.get("mobile"), true);
            case "login/login_verify_code.php": return verifyCode(p);
            case "login/login_verify_mobile_passwd.php": return passwordLogin(byMobile.get(p.get("mobile")), p.get("passwd"));
            case "login/login_reg_account.php": return register(p);
            case "login/login_verify_passwd.php": return passwordLogin(byName.get(p.get("account_name")), p.get("passwd"));
            case "login/login_guest.php": return guest();
            case "login/check_login.php": return checkLogin(p);
            case "login/login_set_passwd.php": return setPassword(p);
            case "login/login_bind_mobile.php": return bindMobile(p);
            case "login/login_active_account.php": return activate(p);
            case "login/login_find_dod_account_pwd.php": return findPassword(p);
            case "login/login_find_accountname_by_mobile.php": return findAccountName(p);
            case "login/login_verify_real_name.php": return realName(p);
            case "data_report/report.php": return report(p);
            case "charge/alipay/alipay_create_order.php": return createOrder(p, false);
            case "charge/wx/wx_create_order.php": return createOrder(p, true);
            default: return null;
        }
    }

    // ---- the requests ----

    private Map<String, Object> sendSms(String mobile, boolean forBinding) {
        if (!isMobile(mobile)) return fail(BAD_PARAM, "invalid mobile number");
        if (forBinding && byMobile.containsKey(mobile)) return fail(MOBILE_BOUND, "mobile already bound to an account");
        sendCode(mobile);
        return ok("code sent");
    }

    private Map<String, Object> verifyCode(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!isMobile(mobile)) return fail(BAD_PARAM, "invalid mobile number");
        if (!useCode(mobile, p.get("verify_code"))) return fail(WRONG_CODE, "wrong verify code");
        Account a = byMobile.get(mobile);
        if (a == null) {
            a = newAccount(1, mobile, null);
            a.mobile = mobile;
            byMobile.put(mobile, a);
        }
        return login(a);
    }

    private Map<String, Object> passwordLogin(Account a, String passwd) {
        if (a == null) return fail(UNKNOWN_ACCOUNT, "unknown account");
        if (a.password == null || !a.password.equals(passwd)) return fail(WRONG_PASSWORD, "wrong password");
        return login(a);
    }

    private Map<String, Object> register(Map<String, String> p) {
        String name = p.get("account_name"), passwd = p.get("passwd");
        if (isEmpty(name) || isEmpty(passwd)) return fail(BAD_PARAM, "account name and password required");
        if (byName.containsKey(name)) return fail(NAME_TAKEN, "account name taken");
        return login(newAccount(2, name, passwd));
    }

    private Map<String, Object> guest() {
        String name;
        do {
            name = "g" + randomDigits(8);
        } while (byName.containsKey(name));
        Account a = newAccount(3, name, randomHex(4));
        a.guest = true;
        Map<String, Object> answer = login(a);
        answer.put("guest_account_pwd", a.password);
        return answer;
    }

    private Map<String, Object> checkLogin(Map<String, String> p) {
        Account a = byToken.get(p.get("token"));
        if (a == null) return fail(BAD_TOKEN, "invalid token");
        return login(a);
    }

    private Map<String, Object> setPassword(Map<String, String> p) {
        Account a = byToken.get(p.get("token"));
        if (a == null || !a.uin.equals(p.get("uin"))) return fail(BAD_TOKEN, "invalid token");
        if (isEmpty(p.get("passwd"))) return fail(BAD_PARAM, "password required");
        a.password = p.get("passwd");
        return ok("password set");
    }

    private Map<String, Object> bindMobile(Map<String, String> p) {
        Account a = byToken.get(p.get("vfy_token"));
        String mobile = p.get("mobile");
        if (a == null) return fail(BAD_TOKEN, "invalid token");
        if (!isMobile(mobile)) return fail(BAD_PARAM, "invalid mobile number");
        if (byMobile.containsKey(mobile)) return fail(MOBILE_BOUND, "mobile already bound to an account");
        if (!useCode(mobile, p.get("verify_code"))) return fail(WRONG_CODE, "wrong verify code");
        if (a.mobile != null) byMobile.remove(a.mobile);
        a.mobile = mobile;
        byMobile.put(mobile, a);
        return ok("mobile bound");
    }

    private Map<String, Object> activate(Map<String, String> p) {
        Account a = byUin.get(p.get("uin"));
        if (a == null) return fail(UNKNOWN_ACCOUNT, "unknown account");
        if (!activationCodes.remove(p.get("seq"))) return fail(BAD_ACTIVATION_CODE, "invalid activation code");
        a.activated = true;
        return ok("account activated");
    }

    private Map<String, Object> findPassword(Map<String, String> p) {
        Account a = byName.get(p.get("account_name"));
        String mobile = p.get("mobile");
        if (a == null) return fail(UNKNOWN_ACCOUNT, "unknown account");
        if (a.mobile == null || !a.mobile.equals(mobile)) return fail(MOBILE_NOT_BOUND, "mobile not bound to this account");
        sendCode(mobile);
        return ok("code sent");
    }

    private Map<String, Object> findAccountName(Map<String, String> p) {
        Account a = byMobile.get(p.get("mobile"));
        if (a == null) return fail(MOBILE_NOT_BOUND, "no account with this mobile");
        Map<String, Object> answer = ok("account found");
        answer.put("account_name", a.name);
        return answer;
    }

    private Map<String, Object> realName(Map<String, String> p) {
        Account a = byToken.get(p.get("token"));
        String name = p.get("account_name");
        if (a == null || !(a.name.equals(name) || name != null && name.equals(a.mobile))) {
            return fail(BAD_TOKEN, "invalid token");
        }
        if (isEmpty(p.get("real_name")) || isEmpty(p.get("id_card_str"))) return fail(BAD_PARAM, "real name and id required");
        a.realName = p.get("real_name");
        a.idCard = p.get("id_card_str");
        return ok("real name verified");
    }

    private Map<String, Object> report(Map<String, String> p) {
        Map<String, String> data;
        try {
            String json = new String(Base64.getMimeDecoder().decode(p.getOrDefault("data", "")), StandardCharsets.UTF_8);
            data = parseFlatJson(json);
        } catch (IllegalArgumentException e) {
            return fail(BAD_PARAM, "bad report data");
        }
        data.put("uin", p.getOrDefault("uin", ""));
        reports.add(data);
        System.out.println("[DodServerStub] data report " + data);
        return ok("reported");
    }

    private Map<String, Object> createOrder(Map<String, String> p, boolean wx) {
        Account a = byUin.get(p.get("uin"));
        if (a == null) return fail(UNKNOWN_ACCOUNT, "unknown uin");
        if (isEmpty(p.get("productid"))) return fail(BAD_PARAM, "product required");
        String orderId = "DOD" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        Map<String, String> order = new LinkedHashMap<>(p);
        order.put("platform", wx ? "wx" : "alipay");
        order.put("order_id", orderId);
        orders.add(order);
        System.out.println("[DodServerStub] order " + order);
        Map<String, Object> answer = ok("order created");
        if (wx) {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("appid", p.getOrDefault("appid", ""));
            info.put("partnerid", "stub-partner");
            info.put("prepayid", "wx" + orderId);
            info.put("noncestr", randomHex(8));
            info.put("timestamp", String.valueOf(now()));
            info.put("package", "Sign=WXPay");
            // The sign is an uppercase SHA-256 over the fields in insertion order, with no
            // merchant key. WeChat Pay's app-payment signing sorts the fields by name, appends the
            // merchant's API key, and hashes with MD5 or HMAC-SHA256.
            StringBuilder toSign = new StringBuilder();
            for (Map.Entry<String, Object> e : info.entrySet()) toSign.append(e.getKey()).append('=').append(e.getValue()).append('&');
            info.put("sign", sha256(toSign.toString()));
            answer.put("order_info", info);
        } else {
            answer.put("order_info", "out_trade_no=" + orderId
                    + "&app_order_id=" + enc(p.getOrDefault("app_order_id", ""))
                    + "&subject=" + enc("product " + p.get("productid"))
                    + "&buyer_uin=" + a.uin);
        }
        return answer;
    }

    // ---- helpers ----

    private Account newAccount(int type, String name, String password) {
        Account a = new Account();
        a.uin = String.valueOf(nextUin++);
        a.type = type;
        a.name = name;
        a.password = password;
        a.createTime = now();
        byUin.put(a.uin, a);
        byName.put(name, a);
        return a;
    }

    /** A login answer for the account, with a fresh token replacing its previous one. */
    private Map<String, Object> login(Account a) {
        if (a.token != null) byToken.remove(a.token);
        a.token = randomHex(16);
        byToken.put(a.token, a);
        Map<String, Object> m = ok("login ok");
        m.put("uin", a.uin);
        m.put("create_time", a.createTime);
        m.put("login_time", now());
        m.put("account_type", a.type);
        m.put("token", a.token);
        m.put("vfy_type", a.mobile != null ? 1 : 0);
        m.put("account_name", a.name);
        if (a.mobile != null) m.put("mobile", a.mobile);
        if (a.realName != null) m.put("realname", a.realName);
        m.put("need_active", askActivation && !a.activated ? 1 : 0);
        m.put("is_need_bind_mobile", askBindMobile && a.mobile == null ? 1 : 0);
        m.put("is_need_verify_realname", askRealName && a.realName == null ? 1 : 0);
        if (a.password == null) m.put("mobile_need_set_pwd", 1);
        return m;
    }

    private void sendCode(String mobile) {
        String code = randomDigits(6);
        lastCode.put(mobile, code);
        openCode.put(mobile, code);
        System.out.println("[DodServerStub] SMS to " + mobile + ": verify code " + code);
    }

    /** True, and the code is used up, when it is the open code for that number. */
    private boolean useCode(String mobile, String code) {
        if (code == null || !code.equals(openCode.get(mobile))) return false;
        openCode.remove(mobile);
        return true;
    }

    private static boolean isMobile(String s) {
        return s != null && s.matches("\\+?[0-9]{5,15}");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Map<String, Object> ok(String info) {
        return fail(OK, info);
    }

    private static Map<String, Object> fail(int ret, String info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        m.put("info", info);
        return m;
    }

    // ---- minimal JSON: writer for answers, flat-object reader for data reports ----

    @SuppressWarnings("unchecked")
    private static String toJson(Object v) {
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        if (v == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c)); // answers stay ASCII
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** Reads {"key": value, ...} with string, number, true/false/null values; anything else is refused. */
    private static Map<String, String> parseFlatJson(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        int[] i = {0};
        expect(s, i, '{');
        if (peek(s, i) == '}') { i[0]++; return m; }
        while (true) {
            String key = readString(s, i);
            expect(s, i, ':');
            String value;
            if (peek(s, i) == '"') {
                value = readString(s, i);
            } else {
                int start = i[0];
                while (i[0] < s.length() && ",} \t\r\n".indexOf(s.charAt(i[0])) < 0) i[0]++;
                value = s.substring(start, i[0]);
                if (!value.matches("-?[0-9.eE+-]+|true|false|null")) throw new IllegalArgumentException(value);
            }
            m.put(key, value);
            char c = peek(s, i);
            i[0]++;
            if (c == '}') return m;
            if (c != ',') throw new IllegalArgumentException("expected , or }");
        }
    }

    private static char peek(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++;
        if (i[0] >= s.length()) throw new IllegalArgumentException("unexpected end");
        return s.charAt(i[0]);
    }

    private static void expect(String s, int[] i, char c) {
        if (peek(s, i) != c) throw new IllegalArgumentException("expected " + c);
        i[0]++;
    }

    private static String readString(String s, int[] i) {
        expect(s, i, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (i[0] >= s.length()) throw new IllegalArgumentException("unterminated string");
            char c = s.charAt(i[0]++);
            if (c == '"') return sb.toString();
            if (c == '\\') {
                if (i[0] >= s.length()) throw new IllegalArgumentException("bad escape");
                char e = s.charAt(i[0]++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (i[0] + 4 > s.length()) throw new IllegalArgumentException("bad escape");
                        sb.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16));
                        i[0] += 4;
                        break;
                    default: sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
    }
}
