// Stand-in for the app's cloud server (account, membership/payment, OCR, feedback, update), for local runs and tests.
// Start from the repo root: java stubs/server/java/cloudserver/CloudServer.java <port> [dataDir] [feedbackFile]
package cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public class CloudServer {
    /** userid → {typeName, expireDate, expireDay}; only read by the server, filled by test code. */
    public final Map<String, String[]> paidMembers = new ConcurrentHashMap<>();

    private final int requestedPort;
    private final File dataDir;
    private final File feedbackFile;
    private final PrintStream out;
    private final Map<String, Function<Map<String, String>, Map<String, Object>>> routes = new HashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();      // phone → last SMS code
    private final Map<String, String> tokens = new ConcurrentHashMap<>();     // userid (phone) → current token
    private final Map<String, Order> orders = new ConcurrentHashMap<>();      // order id → order
    private final AtomicLong orderSeq = new AtomicLong();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    private record Order(String id, String typeName, String payPrice) {}

    private record Plan(String typeSn, String typeName, String price) {}

    public CloudServer(int port, File dataDir, File feedbackFile, PrintStream out) {
        this.requestedPort = port;
        this.dataDir = dataDir != null ? dataDir : new File("stubs/server/data");
        try {
            this.feedbackFile = feedbackFile != null ? feedbackFile : File.createTempFile("feedback", ".tsv");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        this.out = out;
        routes.put("/ap/v1/user/get/login/verification/code", this::sendCode);
        routes.put("/ap/v1/user/verification/code/login", this::login);
        routes.put("/ap/v1/user/verification/code/logout", this::logout);
        routes.put("/ws/v2/user/get/memberInfo", this::memberInfo);
        routes.put("/ws/v2/file/upload/recog", this::recog);
        routes.put("/ws/v2/user/buy/membership", this::buy);
        routes.put("/ws/v1/alipay/sign", this::alipaySign);
        routes.put("/ws/v1/alipay/query", req -> query(req, "433"));
        routes.put("/ws/v1/wxpay/unifiedorder", this::wxUnifiedOrder);
        routes.put("/ws/v1/wxpay/query", req -> query(req, "434"));
        routes.put("/ws/v2/user/redeem", req -> reply("439"));
        routes.put("/ws/v2/user/get/discount", this::discount);
        routes.put("/ap/v1/pub/std/heatmap/send", this::feedback);
        routes.put("/ap/v1/pub/std/soft/upg", this::upgrade);
        routes.put("/ap/v1/pub/std/download/app/notify", this::notifyDownload);
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        out.println("CloudServer listening on port " + port() + ", feedback file " + feedbackFile.getAbsolutePath());
        out.flush();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/rt";
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = args.length > 1 ? new File(args[1]) : null;
        File feedback = args.length > 2 ? new File(args[2]) : null;
        try {
            new CloudServer(port, data, feedback, System.out).start();
        } catch (IOException e) {
            System.err.println("cannot start: " + e);
            System.exit(1);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/rt/")) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            path = path.substring(3);
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
                return;
            }
            Function<Map<String, String>, Map<String, Object>> route = routes.get(path);
            if (route == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> req = Json.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Map<String, Object> answer;
            try {
                answer = req == null ? reply("400") : route.apply(req);
            } catch (RuntimeException e) {
                answer = reply("500");
            }
            byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private void download(HttpExchange ex, String name) throws IOException {
        File f = new File(dataDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, Object> reply(String code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        return m;
    }

    // ---- account ----

    private Map<String, Object> sendCode(Map<String, String> req) {
        String phone = req.get("telephone");
        if (blank(phone)) return reply("400");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        out.println("SMS " + phone + " " + code);
        out.flush();
        return reply("0");
    }

    private Map<String, Object> login(Map<String, String> req) {
        String phone = req.get("telephone");
        String check = req.get("checkCode");
        if (phone == null || check == null || !check.equals(codes.get(phone))) return reply("413");
        String token = randomHex(16);
        tokens.put(phone, token);
        Map<String, Object> r = reply("0");
        r.put("token", token);
        return r;
    }

    private Map<String, Object> logout(Map<String, String> req) {
        String phone = req.get("telephone");
        if (phone != null) tokens.remove(phone);
        return reply("0");
    }

    private boolean authorized(Map<String, String> req) {
        String userid = req.get("userid");
        String token = req.get("token");
        return userid != null && token != null && token.equals(tokens.get(userid));
    }

    private Map<String, Object> memberInfo(Map<String, String> req) {
        if (!authorized(req)) return reply("424");
        String[] paid = paidMembers.get(req.get("userid"));
        Map<String, Object> r = reply("0");
        r.put("expireDate", paid != null ? paid[1] : "");
        r.put("expireDay", paid != null ? paid[2] : "");
        r.put("userTypeName", paid != null ? paid[0] : "");
        List<Object> types = new ArrayList<>();
        for (Plan p : plans()) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("typeSn", p.typeSn());
            t.put("typeName", p.typeName());
            t.put("typePrice", p.price());
            types.add(t);
        }
        r.put("memberTypes", types);
        return r;
    }

    // ---- OCR ----

    private Map<String, Object> recog(Map<String, String> req) {
        if (!authorized(req)) return reply("424");
        String type = req.getOrDefault("recogType", "");
        if (!type.matches("[1-7]")) return reply("400");
        String img = req.getOrDefault("imgBase64Str", "");
        String checksum = req.get("checksum");
        if (checksum == null || !checksum.equalsIgnoreCase(md5Hex(img))) return reply("417");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(img.replaceAll("\\s+", ""));
            if (bytes.length == 0 || javax.imageio.ImageIO.read(new ByteArrayInputStream(bytes)) == null) return reply("415");
        } catch (IllegalArgumentException | IOException e) {
            return reply("415");
        }
        List<String> lines = new ArrayList<>();
        try {
            for (String raw : tesseract(bytes).split("\\R")) {
                String line = normalise(raw);
                if (!line.isEmpty()) lines.add(line);
            }
        } catch (IOException e) {
            return reply("500");
        }
        Map<String, Object> r = reply("0");
        if (type.equals("1")) {
            List<Object> list = new ArrayList<>();
            for (String line : lines) list.add(Map.of("content", line));
            r.put("list", list);
            return r;
        }
        List<String[]> fields = fields(type); // {key, label}
        Map<String, String> byLabel = new HashMap<>();
        for (String line : lines) {
            String best = null;
            for (String[] f : fields) {
                if (line.startsWith(f[1]) && (best == null || f[1].length() > best.length())) best = f[1];
            }
            if (best != null && !byLabel.containsKey(best)) {
                byLabel.put(best, line.substring(best.length()).replaceFirst("^[：: ]+", ""));
            }
        }
        for (String[] f : fields) r.put(f[0], byLabel.getOrDefault(f[1], ""));
        return r;
    }

    private static String tesseract(byte[] image) throws IOException {
        Process p = new ProcessBuilder("tesseract", "stdin", "stdout", "-l", "chi_sim+eng", "--psm", "4")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (OutputStream os = p.getOutputStream()) {
            os.write(image);
        }
        String text;
        try (InputStream is = p.getInputStream()) {
            text = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            if (p.waitFor() != 0) throw new IOException("tesseract failed");
        } catch (InterruptedException e) {
            p.destroy();
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return text;
    }

    /** Trims, and drops whitespace between two characters when at least one of them is CJK. */
    private static String normalise(String line) {
        String s = line.strip();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (!Character.isWhitespace(c)) {
                sb.append(c);
                i++;
                continue;
            }
            int j = i;
            while (j < s.length() && Character.isWhitespace(s.charAt(j))) j++;
            boolean cjk = sb.length() > 0 && j < s.length()
                    && (isCjk(sb.codePointBefore(sb.length())) || isCjk(s.codePointAt(j)));
            if (!cjk) sb.append(s, i, j);
            i = j;
        }
        return sb.toString();
    }

    private static boolean isCjk(int cp) {
        Character.UnicodeBlock b = Character.UnicodeBlock.of(cp);
        return Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN
                || b == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || b == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    // ---- membership and payment ----

    private Map<String, Object> buy(Map<String, String> req) {
        Plan plan = plan(req.get("typeSn"));
        if (plan == null) return reply("400");
        String id = "GX" + System.currentTimeMillis() + orderSeq.incrementAndGet();
        orders.put(id, new Order(id, plan.typeName(), req.get("payPrice")));
        Map<String, Object> r = reply("0");
        r.put("result", id);
        return r;
    }

    private Map<String, Object> alipaySign(Map<String, String> req) {
        Order o = orderOf(req.get("out_trade_no"));
        if (o == null) return reply("400");
        String fee = req.get("total_fee") != null ? req.get("total_fee") : o.payPrice();
        Map<String, Object> r = reply("0");
        r.put("orderInfo", "out_trade_no=" + o.id() + "&total_amount=" + fee + "&subject=" + o.typeName());
        return r;
    }

    private Map<String, Object> wxUnifiedOrder(Map<String, String> req) {
        Order o = orderOf(req.get("oid"));
        if (o == null) return reply("400");
        String appId = "wx" + md5Hex("app").substring(0, 16);
        String partnerId = md5Hex("partner" + o.id()).substring(0, 10);
        String prepayId = "wx" + md5Hex(o.id()).substring(0, 28);
        String nonce = randomHex(16);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> r = reply("0");
        r.put("appId", appId);
        r.put("partnerId", partnerId);
        r.put("prepayId", prepayId);
        r.put("nonceStr", nonce);
        r.put("timeStamp", timeStamp);
        r.put("reSign", md5Hex("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerId
                + "&prepayid=" + prepayId + "&timestamp=" + timeStamp));
        return r;
    }

    /** No pay platform answers here: a known order stays unpaid (433 for the order, 434 for WeChat's check). */
    private Map<String, Object> query(Map<String, String> req, String unpaid) {
        Order o = orderOf(req.get("oid"));
        if (o == null) return reply("400");
        out.println("UNPAID " + o.id());
        out.flush();
        return reply(unpaid);
    }

    private Map<String, Object> discount(Map<String, String> req) {
        String code = req.get("businessCode");
        String rate = code == null ? null : keyValues("discounts.txt").get(code);
        if (rate == null) return reply("440");
        Plan plan = plan(req.get("typeSn"));
        if (plan == null) return reply("400");
        BigDecimal price = new BigDecimal(plan.price()).multiply(new BigDecimal(rate))
                .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        Map<String, Object> r = reply("0");
        r.put("discountPrice", price.toPlainString());
        return r;
    }

    private Order orderOf(String id) {
        return id == null ? null : orders.get(id);
    }

    // ---- feedback, update, activation ----

    private Map<String, Object> feedback(Map<String, String> req) {
        String data = req.get("data");
        Map<String, String> d = data == null ? null : Json.parseObject(data);
        if (d == null || d.get("content") == null || d.get("mobile") == null) return reply("400");
        String line = String.join("\t", Instant.now().toString(), req.getOrDefault("uid", ""),
                req.getOrDefault("ver", ""), oneLine(d.get("mobile")), oneLine(d.get("content"))) + "\n";
        synchronized (feedbackFile) {
            try (Writer w = Files.newBufferedWriter(feedbackFile.toPath(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                w.write(line);
                w.flush();
            } catch (IOException e) {
                return reply("500");
            }
        }
        return reply("0");
    }

    private static String oneLine(String s) {
        return s.replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n").replace("\t", " ");
    }

    private Map<String, Object> upgrade(Map<String, String> req) {
        Map<String, String> update = keyValues("update.txt");
        String version = update.get("version");
        String apk = update.get("apk");
        if (version == null || apk == null || compareVersions(version, req.getOrDefault("ver", "")) <= 0) {
            return reply("9120");
        }
        Map<String, Object> r = reply("0");
        r.put("result", baseUrl() + "/download/" + apk);
        return r;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].trim().replaceFirst("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private Map<String, Object> notifyDownload(Map<String, String> req) {
        String devid = req.getOrDefault("devid", "");
        String source = req.getOrDefault("source", "");
        out.println("ACTIVATION " + devid + " " + source);
        out.flush();
        return reply("0");
    }

    // ---- data files ----

    private List<String> dataLines(String name) {
        try {
            List<String> lines = new ArrayList<>();
            for (String l : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
                l = l.strip();
                if (!l.isEmpty() && !l.startsWith("#")) lines.add(l);
            }
            return lines;
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    /** plans.txt: lines "typeSn typeName price". */
    private List<Plan> plans() {
        List<Plan> plans = new ArrayList<>();
        for (String l : dataLines("plans.txt")) {
            String[] p = l.split("\\s+");
            if (p.length == 3) plans.add(new Plan(p[0], p[1], p[2]));
        }
        return plans;
    }

    private Plan plan(String typeSn) {
        for (Plan p : plans()) if (p.typeSn().equals(typeSn)) return p;
        return null;
    }

    /** fields.txt: lines "type key label"; returns {key, label} of one type, in file order. */
    private List<String[]> fields(String type) {
        List<String[]> fields = new ArrayList<>();
        for (String l : dataLines("fields.txt")) {
            String[] p = l.split("\\s+");
            if (p.length == 3 && p[0].equals(type)) fields.add(new String[] {p[1], p[2]});
        }
        return fields;
    }

    /** discounts.txt and update.txt: lines "key=value". */
    private Map<String, String> keyValues(String name) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String l : dataLines(name)) {
            int eq = l.indexOf('=');
            if (eq > 0) m.put(l.substring(0, eq).strip(), l.substring(eq + 1).strip());
        }
        return m;
    }

    // ---- helpers ----

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String md5Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    /** Tiny JSON: reads a flat object (nested values kept as their JSON text), writes maps, lists and strings. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        /** The object's members with scalar values as text (null for JSON null); null if not a JSON object. */
        static Map<String, String> parseObject(String text) {
            try {
                Json j = new Json(text.strip());
                Map<String, String> m = j.object();
                return j.i == j.s.length() ? m : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        private Map<String, String> object() {
            Map<String, String> m = new LinkedHashMap<>();
            expect('{');
            ws();
            if (peek() == '}') {
                i++;
                return m;
            }
            while (true) {
                ws();
                String key = string();
                ws();
                expect(':');
                m.put(key, value());
                ws();
                char c = s.charAt(i++);
                if (c == '}') return m;
                if (c != ',') throw new IllegalArgumentException("expected , or }");
            }
        }

        private String value() {
            ws();
            char c = peek();
            int start = i;
            if (c == '"') return string();
            if (c == '{') {
                object();
                return s.substring(start, i);
            }
            if (c == '[') {
                i++;
                ws();
                if (peek() == ']') {
                    i++;
                } else {
                    while (true) {
                        value();
                        ws();
                        char d = s.charAt(i++);
                        if (d == ']') break;
                        if (d != ',') throw new IllegalArgumentException("expected , or ]");
                    }
                }
                return s.substring(start, i);
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : word;
                }
            }
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (i == start) throw new IllegalArgumentException("bad value");
            return s.substring(start, i);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> sb.append('\n');
                    case 't' -> sb.append('\t');
                    case 'r' -> sb.append('\r');
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'u' -> {
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> sb.append(e); // \" \\ \/
                }
            }
        }

        private char peek() {
            return s.charAt(i);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map<?, ?> m) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List<?> l) {
                sb.append('[');
                for (int k = 0; k < l.size(); k++) {
                    if (k > 0) sb.append(',');
                    write(sb, l.get(k));
                }
                sb.append(']');
            } else {
                sb.append('"');
                for (char c : v.toString().toCharArray()) {
                    switch (c) {
                        case '"' -> sb.append("\\\"");
                        case '\\' -> sb.append("\\\\");
                        case '\n' -> sb.append("\\n");
                        case '\r' -> sb.append("\\r");
                        case '\t' -> sb.append("\\t");
                        default -> {
                            if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                            else sb.append(c);
                        }
                    }
                }
                sb.append('"');
            }
        }
    }
}
