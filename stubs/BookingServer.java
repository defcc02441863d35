// Stand-in for the company server the order-booking app talks to (HTTPS, .../admin/?r=OrderBookingApp/<Action>&...),
// written from the app's calls; seed data in stubs/seed.tsv, booker picture in stubs/booker.png.
// Run on its own from the repo root with: java stubs/BookingServer.java [port]   (default 8443; prints the login domain)
// Tests: BookingServer s = BookingServer.start(0); ... s.domain() ... s.stop();  JDK only, no third-party libraries.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class BookingServer {
    public static final String PASSWORD = "changeit";
    static boolean verbose;

    /** Seed records by kind (user, supplier, product, area, customer, offer, setting): fields after the kind, padded with "". */
    public final Map<String, List<String[]>> seed = new LinkedHashMap<>();
    /** Attendance events, e.g. "1 start 09:07", "1 end 17:30". */
    public final List<String> attendance = Collections.synchronizedList(new ArrayList<>());
    /** All sales lines (seed + uploaded); keys orders_id, userId, customers_id, orderBy, products_id, qty, rate, date, invoiced. */
    public final List<Map<String, String>> sales = Collections.synchronizedList(new ArrayList<>());
    /** Request URIs as received, queries included. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Tagged locations: customerId -> "lat,lng". */
    public final Map<String, String> tagged = Collections.synchronizedMap(new LinkedHashMap<>());
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    private HttpsServer server;
    private ExecutorService pool;

    public static void main(String[] args) throws Exception {
        verbose = true;
        BookingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Booking stub server up. Domain to type at login: " + s.domain());
        System.out.println("(self-signed cert in " + keystorePath() + ", password " + PASSWORD + "; login ali / secret)");
        new CountDownLatch(1).await();
    }

    public static synchronized BookingServer start(int port) {
        try {
            BookingServer s = new BookingServer();
            s.load(Paths.get("stubs/seed.tsv"));
            s.listen(port);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("BookingServer failed to start: " + e, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String domain() { return "localhost:" + port(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    // ---- set-up -------------------------------------------------------------------------------------------------

    private void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            String[] rec = Arrays.copyOf(Arrays.copyOfRange(f, 1, f.length), Math.max(8, f.length - 1));
            for (int i = 0; i < rec.length; i++) rec[i] = rec[i] == null ? "" : rec[i].trim();
            if (f[0].equals("sale")) {
                String[] u = find("user", 0, rec[1]);
                addSale(rec[0], rec[1], rec[2], u == null ? "" : u[1], rec[3], rec[4], rec[5], rec[6].equals("1"));
            } else seed.computeIfAbsent(f[0], k -> new ArrayList<>()).add(rec);
        }
    }

    static Path keystorePath() {
        String p = System.getProperty("javax.net.ssl.trustStore");
        return Paths.get(p != null && !p.isEmpty() ? p : "target/stub-keystore.p12").toAbsolutePath();
    }

    /** Self-signed localhost certificate (PKCS12, password changeit), made with the JDK's keytool when missing. */
    static synchronized Path keystore() throws Exception {
        Path ks = keystorePath();
        if (Files.exists(ks)) return ks;
        if (ks.getParent() != null) Files.createDirectories(ks.getParent());
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        return ks;
    }

    private void listen(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore())) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), new TrustManager[0], null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "booking-stub"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        Thread t = new Thread(server::start); // the dispatcher thread inherits daemon status from the thread starting it
        t.setDaemon(true);
        t.start();
        t.join();
    }

    // ---- HTTP -----------------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] out;
        try {
            requests.add(ex.getRequestURI().toString());
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
                q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String r = q.getOrDefault("r", "");
            String action = r.startsWith("OrderBookingApp/") ? r.substring("OrderBookingApp/".length()) : "";
            if (action.equals("RedirectToImage")) {
                Path png = Paths.get("stubs/booker.png");
                if (find("user", 0, q.get("bookerID")) != null && Files.exists(png)) {
                    out = Files.readAllBytes(png);
                    type = "image/png";
                } else { status = 404; out = "Not Found".getBytes(StandardCharsets.UTF_8); }
            } else out = answer(action, q).getBytes(StandardCharsets.UTF_8);
            if (verbose) System.out.println(ex.getRequestMethod() + " " + action + " " + q + " -> " + status);
        } catch (Exception e) {
            e.printStackTrace();
            out = "ERROR".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** "a=1&b=x y" -> map; '=' splits once; values are URL-decoded where possible, else kept raw. */
    static Map<String, String> params(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            m.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private String answer(String action, Map<String, String> q) {
        String[] user = find("user", 0, q.getOrDefault("loginId", ""));
        List<String> rows = new ArrayList<>();
        switch (action) {
            case "LoginValidation": {
                String[] u = find("user", 2, q.getOrDefault("username", ""));
                if (u == null || !u[3].equals(q.get("password"))) return "Something Went Wrong!";
                return "{\"rows\":[[" + obj("userId", u[0], "firstname", u[1], "username", u[2], "roleId", u[4], "title", u[5]) + "]]}";
            }
            case "Products": {
                if (user == null) return "ERROR";
                List<String> sup = supplierIds(user);
                Map<String, List<String>> cats = new LinkedHashMap<>();
                for (String[] p : recs("product"))
                    if (sup.contains(p[6])) cats.computeIfAbsent(p[2], k -> new ArrayList<>()).add("{\"products_id\":" + num(p[0])
                            + "," + kv("Product", p[1], "carton", p[3], "pack", p[4], "price", p[5], "supplier_id", p[6], "category", p[2]) + "}");
                for (List<String> c : cats.values()) rows.add(arr(c));
                return arr(rows);
            }
            case "Suppliers":
                if (user == null) return "ERROR";
                for (String id : supplierIds(user)) {
                    String[] s = find("supplier", 0, id);
                    if (s != null) rows.add(obj("supplier_id", s[0], "supplier_name", s[1]));
                }
                return arr(rows);
            case "GetAllocatedArea":
                if (user == null) return "ERROR";
                for (String[] a : recs("area")) if (a[3].equals(user[0])) rows.add(obj("area_id", a[0], "area", a[1], "territory_id", a[2]));
                return arr(rows);
            case "GetData":
                for (String[] c : recs("customer")) {
                    if (!c[3].equals(q.getOrDefault("TerritoryId", "").trim())) continue;
                    List<String> hist = new ArrayList<>();
                    for (String h : c[6].split("\\|")) if (!h.isBlank()) hist.add(quote(h.trim()));
                    rows.add("{" + kv("customers_id", c[0], "customers_name", c[1], "area_id", c[2], "territory_id", c[3],
                            "lat", c[4], "lng", c[5]) + ",\"history\":" + arr(hist) + "}");
                }
                return rows.isEmpty() ? "[[]]" : arr(rows);
            case "GetOffers":
                for (String[] o : recs("offer")) rows.add(obj("offer", o[0], "supplier", o[1], "category", o[2]));
                return arr(rows);
            case "GetCustomersCoordinates":
                for (String[] c : recs("customer")) {
                    String[] ll = tagged.getOrDefault(c[0], c[4] + "," + c[5]).split(",", 2);
                    rows.add(obj("customers_id", c[0], "lat", ll[0], "lng", ll.length > 1 ? ll[1] : ""));
                }
                return arr(rows);
            case "GetSettings":
                for (String[] s : recs("setting")) rows.add(quote(s[0]) + ":" + quote(s[1]));
                return "{" + String.join(",", rows) + "}";
            case "SetAttendance": {
                String kind = q.containsKey("startHour") ? "start" : q.containsKey("endHour") ? "end" : null;
                if (kind == null) return "ERROR";
                attendance.add(q.getOrDefault("loginId", "") + " " + kind + " "
                        + pad2(q.get(kind + "Hour")) + ":" + pad2(q.getOrDefault(kind + "Min", "0")));
                return "1";
            }
            case "UploadOrderToLive": {
                String uid = q.getOrDefault("userId", "").trim(), cid = q.getOrDefault("customers_id", "").trim();
                String pid = q.getOrDefault("products_id", "").trim(), oid = q.getOrDefault("orders_id", "").trim();
                if (uid.isEmpty() || cid.isEmpty() || pid.isEmpty()) return "ERROR";
                if (oid.isEmpty()) oid = String.valueOf(nextOrder.getAndIncrement());
                addSale(oid, uid, cid, q.getOrDefault("orderBy", ""), pid, q.getOrDefault("products_qty", "0").trim(),
                        LocalDate.now().toString(), false);
                return oid;
            }
            case "GetMonthlySalesHistory": {
                LocalDate from = date(q.get("frmDt")), to = date(q.get("toDt"));
                boolean onlyInvoiced = "1".equals(q.get("showSI"));
                synchronized (sales) {
                    for (Map<String, String> s : sales) {
                        LocalDate d = date(s.get("date"));
                        if (!s.get("userId").equals(q.getOrDefault("bookerID", "").trim()) || d == null
                                || (from != null && d.isBefore(from)) || (to != null && d.isAfter(to))
                                || (onlyInvoiced && !"true".equals(s.get("invoiced")))) continue;
                        String[] c = find("customer", 0, s.get("customers_id")), p = find("product", 0, s.get("products_id"));
                        rows.add("{" + kv("orders_id", s.get("orders_id"), "customers_id", s.get("customers_id"),
                                "customers_name", c == null ? "" : c[1], "ProductName", p == null ? "" : p[1])
                                + ",\"Qty\":" + num(s.get("qty")) + ",\"Rate\":" + s.get("rate") + "," + kv("date", d.toString()) + "}");
                    }
                }
                return rows.isEmpty() ? "[[]]" : arr(rows);
            }
            case "GetTaggedLocation": {
                String cid = q.getOrDefault("customerId", "").trim();
                if (cid.isEmpty()) return "ERROR";
                return tagged.putIfAbsent(cid, q.getOrDefault("lat", "").trim() + "," + q.getOrDefault("lng", "").trim()) == null ? "1" : "-1";
            }
            default:
                return "ERROR";
        }
    }

    // ---- data helpers -------------------------------------------------------------------------------------------

    private void addSale(String oid, String uid, String cid, String by, String pid, String qty, String date, boolean invoiced) {
        String[] p = find("product", 0, pid);
        double rate = 0;
        try { rate = p == null ? 0 : Double.parseDouble(p[5]); } catch (NumberFormatException ignored) { }
        Map<String, String> m = new LinkedHashMap<>();
        String[] kv = {"orders_id", oid, "userId", uid, "customers_id", cid, "orderBy", by, "products_id", pid, "qty", qty,
                "rate", String.valueOf(rate), "date", date, "invoiced", String.valueOf(invoiced)};
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        sales.add(m);
        if (oid.matches("\\d{1,9}")) nextOrder.accumulateAndGet(Integer.parseInt(oid) + 1, Math::max);
    }

    private List<String[]> recs(String kind) { return seed.getOrDefault(kind, List.of()); }

    private String[] find(String kind, int field, String value) {
        if (value == null || value.isBlank()) return null;
        for (String[] r : recs(kind)) if (r[field].equals(value.trim())) return r;
        return null;
    }

    private static List<String> supplierIds(String[] user) {
        List<String> ids = new ArrayList<>();
        for (String s : user[6].split(",")) if (!s.isBlank()) ids.add(s.trim());
        return ids;
    }

    static LocalDate date(String s) {
        try {
            String[] p = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (RuntimeException e) { return null; }
    }

    static String pad2(String s) { return s != null && s.trim().matches("\\d") ? "0" + s.trim() : s == null ? "" : s.trim(); }

    static String num(String s) {
        try { return String.valueOf(Integer.parseInt(s.trim())); } catch (RuntimeException e) { return "0"; }
    }

    // ---- JSON by hand -------------------------------------------------------------------------------------------

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.append('"').toString();
    }

    /** "k1":"v1","k2":"v2",... (all values strings) */
    static String kv(String... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : ",").append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
        return b.toString();
    }

    static String obj(String... kv) { return "{" + kv(kv) + "}"; }

    static String arr(List<String> items) { return "[" + String.join(",", items) + "]"; }
}
