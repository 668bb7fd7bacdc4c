/*
 * Stand-in for the app's backend server (api.example, mzj.example, app-server.example), written
 * for local runs and tests; it is not the real server. JDK HTTP server on port 80 of the address
 * api.example resolves to (127.0.0.1 without the hosts setting), state in memory seeded from
 * stubs/server/seed.json (-Dbackend.seed=FILE overrides), templates made from
 * stubs/server/pages, images from stubs/server/img; uploads are kept in memory and served at the
 * /upload/... path they were answered with. Always HTTP 200 with {"statu":int,"result":...};
 * paths match in any letter case, whatever the Host; query, form and multipart params all count.
 * A request without a token param is known by the session cookie that login.json sets.
 * Source is ASCII (no -encoding flag needed): texts are in the seed.
 */
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
    static final String BASE = "http://api.example";
    static final int PAGE = 15;
    static final Path DIR = Paths.get(System.getProperty("backend.dir", "stubs/server"));
    static final Object LOCK = new Object();
    static final SecureRandom RND = new SecureRandom();
    /** Listens where the hosts setting puts api.example (127.0.0.1 without it). */
    static final String HOST = address();

    static HttpServer server;
    static Map<String, Object> text, android;
    static List<Map<String, Object>> banners, stations, towns, types, users, help, acts, projects, publicity, news;
    static final List<Map<String, Object>> messages = new ArrayList<>(), alerts = new ArrayList<>(),
            bills = new ArrayList<>(), joins = new ArrayList<>();
    static final Map<String, String> codes = new HashMap<>(), tokens = new HashMap<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    static long nextId = 1000;

    private Backend() { }

    /** Starts the server and blocks. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on http://" + HOST + ":80");
        new CountDownLatch(1).await();
    }

    /** Starts the server in this JVM (daemon threads) unless something already listens on HOST:80. */
    public static synchronized void ensureRunning() {
        if (server != null || listening()) return;
        try {
            start();
        } catch (Exception e) { // fine if another process took the port meanwhile
            if (!listening()) throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(HOST, 80), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The last SMS code issued for that mobile, or null; asks over HTTP when another process serves. */
    public static String lastCode(String mobile) {
        synchronized (LOCK) {
            if (server != null) return codes.get(mobile);
        }
        try (InputStream in = new URL("http://" + HOST + "/stub/code?umobile=" + mobile).openStream()) {
            Object r = ((Map<?, ?>) Json.parse(new String(in.readAllBytes(), UTF_8))).get("result");
            return "".equals(r) ? null : (String) r;
        } catch (IOException e) {
            return null;
        }
    }

    /** Tests: sets a field of the android.json answer (versions, template, url), as a new release would; gives the old value. */
    public static String android(String key, String value) {
        synchronized (LOCK) {
            return str(android.put(key, value));
        }
    }

    static String address() {
        try {
            return InetAddress.getByName("api.example").getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }

    static synchronized void start() throws Exception {
        if (server != null) return;
        load();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 64);
        s.createContext("/", Backend::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        Thread t = new Thread(s::start); // the dispatcher thread inherits "daemon" from its starter
        t.setDaemon(true);
        t.start();
        t.join();
        server = s;
    }

    @SuppressWarnings("unchecked")
    static void load() throws IOException {
        Path f = Paths.get(System.getProperty("backend.seed", DIR.resolve("seed.json").toString()));
        var s = (Map<String, Object>) Json.parse(Files.readString(f, UTF_8));
        text = (Map<String, Object>) s.get("text");
        android = (Map<String, Object>) s.get("android");
        banners = list(s, "home_img");
        stations = list(s, "station");
        towns = list(s, "town");
        types = list(s, "type");
        users = list(s, "users");
        help = list(s, "help");
        acts = list(s, "activity");
        projects = list(s, "project");
        publicity = list(s, "publicity");
        news = list(s, "news");
        users.forEach(Backend::defaults);
        for (var h : help) {
            h.putIfAbsent("pcheck", 1L);
            h.putIfAbsent("psort", str(h.get("tyid")));
            h.putIfAbsent("mobile", h.get("pumobile"));
            h.putIfAbsent("pimimg", new ArrayList<>(List.of(str(h.get("img")))));
            h.putIfAbsent("got", 0L);
        }
        bills.addAll(list(s, "bills")); // a seeded user's history: paid donations and joined activities
        joins.addAll(list(s, "joins"));
        for (var b : bills) if (Boolean.TRUE.equals(b.get("paid"))) credit(user(str(b.get("uid"))), b);
    }

    /** A paid bill counts for its donor (捐助次数, 捐助金额) and for the request it went to. */
    static void credit(Map<String, Object> u, Map<String, Object> b) {
        long fen = num(b.get("bprice"));
        bump(u, "help_count", 1);
        bump(u, "uhelp_money", fen);
        var h = find(help, "pid", str(b.get("pid")));
        if (h != null) h.put("got", num(h.get("got")) + fen);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> seed, String key) {
        return (List<Map<String, Object>>) seed.getOrDefault(key, new ArrayList<>());
    }

    static void defaults(Map<String, Object> u) {
        for (String k : "uid umobile unickname usex uage ucompellation ucard uaddress utype uheadimg ubgimg uregtime".split(" "))
            u.putIfAbsent(k, "");
        for (String k : "ulevel help_count uhelp_money sys_num re_num".split(" ")) u.putIfAbsent(k, "0");
    }

    // ---------------------------------------------------------------- HTTP

    static final class Req {
        final Map<String, List<String>> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String path, token, cookie; // token: the param, else the session cookie login.json set
        Map<String, Object> user;

        String get(String k) { return p.containsKey(k) ? p.get(k).get(0) : null; }

        /** pimimg[0], pimimg[] and repeated pimimg all collect under pimimg. */
        void add(String k, String v) { p.computeIfAbsent(k.replaceAll("\\[\\d*]$", ""), x -> new ArrayList<>()).add(v); }
    }

    static void handle(HttpExchange x) throws IOException {
        String type = "application/json; charset=utf-8", cookie = null;
        byte[] out;
        try {
            Req q = read(x);
            synchronized (LOCK) {
                q.user = user(tokens.get(q.token));
                Object r = dispatch(q);
                cookie = q.cookie;
                if (r instanceof byte[]) {
                    out = (byte[]) r;
                    type = sniff(out);
                } else if (r instanceof String) {
                    out = ((String) r).getBytes(UTF_8);
                    type = (q.path.endsWith(".js") ? "application/javascript" : "text/html") + "; charset=utf-8";
                } else {
                    out = Json.write(r).getBytes(UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = Json.write(env(500, String.valueOf(e))).getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) x.getResponseHeaders().set("Set-Cookie", cookie);
        x.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    static Req read(HttpExchange x) throws IOException {
        Req q = new Req();
        q.path = x.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/{2,}", "/");
        form(x.getRequestURI().getRawQuery(), q);
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = str(x.getRequestHeaders().getFirst("Content-Type"));
        if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(body, ct, q);
        else form(new String(body, UTF_8), q);
        Matcher c = Pattern.compile("(?:^|;\\s*)token=([^;]*)").matcher(str(x.getRequestHeaders().getFirst("Cookie")));
        q.token = q.get("token") != null ? q.get("token") : c.find() ? c.group(1) : "";
        return q;
    }

    static void form(String s, Req q) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (!kv.isEmpty()) q.add(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** multipart/form-data: string parts become params, parts with a filename become files. */
    static void multipart(byte[] body, String contentType, Req q) {
        String sep = "--" + contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, ISO_8859_1); // one char per byte
        for (int pos = all.indexOf(sep); pos >= 0; ) {
            int start = pos + sep.length(), next = all.indexOf("\r\n" + sep, start);
            if (all.startsWith("--", start) || next < 0) break;
            String part = all.substring(start + 2, next);
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0) {
                String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
                byte[] data = part.substring(h + 4).getBytes(ISO_8859_1);
                String name = attr(head, "name"), file = attr(head, "filename");
                if (name != null && file != null) {
                    q.files.put(name, data);
                    q.fileNames.put(name, file);
                } else if (name != null) {
                    q.add(name, new String(data, UTF_8));
                }
            }
            pos = next + 2;
        }
    }

    static String attr(String head, String a) {
        Matcher m = Pattern.compile("[;\\s]" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static String sniff(byte[] b) {
        if (b.length < 4) return "application/octet-stream";
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        return b[0] == 'G' && b[1] == 'I' ? "image/gif" : "application/octet-stream";
    }

    // ---------------------------------------------------------------- routes

    static Object dispatch(Req q) throws IOException {
        String p = q.path;
        var u = q.user;
        String uid = u == null ? null : str(u.get("uid"));
        if (p.startsWith("/upload/")) return uploads.getOrDefault(p, new byte[0]);
        if (p.matches("/img/[\\w-]+\\.png")) return Files.readAllBytes(DIR.resolve("img").resolve(p.substring(5)));
        Matcher tm = Pattern.compile("/pro/(home|user)/(\\w+)\\.html").matcher(p);
        if (tm.matches() && Files.exists(DIR.resolve("pages/" + tm.group(2) + ".js"))) return template(tm.group(2));
        if (tm.matches() && Files.exists(DIR.resolve("pages/" + tm.group(2) + ".html"))) return Files.readString(DIR.resolve("pages/" + tm.group(2) + ".html"), UTF_8);
        if (p.equals("/app/index/init.html")) return "<!DOCTYPE html>\n<p>ok</p>\n"; // Profiles.webInitUrl + token (ignored)
        if (p.equals("/stub/code")) return env(0, str(codes.get(q.get("umobile")))); // the SMS stand-in's read side
        boolean bound = p.matches("/app/(userapp|payapp)/.*|.*/(volunteer|publish_help|publish_helpimg)\\.json");
        if (u == null && bound && !p.matches(".*/(getcode|login|logout|my_helpinfo|need_info)\\.json")) return env(1, t("login"));
        switch (p) {
            case "/app/userapp/getcode.json": {
                String mob = q.get("umobile");
                if (mob == null || !mob.matches("1\\d{10}")) return env(2, t("badmobile"));
                String c = String.format("%06d", RND.nextInt(1_000_000));
                codes.put(mob, c);
                System.out.println("code for " + mob + ": " + c);
                return env(0, t("sent"));
            }
            case "/app/userapp/login.json": {
                String mob = q.get("umobile"), c = q.get("code");
                if (mob == null || c == null || !c.trim().equals(codes.get(mob))) return env(3, t("badcode"));
                var usr = find(users, "umobile", mob);
                if (usr == null) {
                    users.add(usr = map("uid", String.valueOf(nextId++), "umobile", mob));
                    defaults(usr);
                }
                String tk = new java.math.BigInteger(128, RND).toString(36);
                tokens.put(tk, str(usr.get("uid")));
                q.cookie = "token=" + tk + "; Path=/";
                return env(0, map("user", usr, "token", tk));
            }
            case "/app/userapp/userinfo.json":
                return env(0, u);
            case "/app/userapp/edit_userinfo.json": {
                String mob = q.get("umobile");
                if (mob != null && !mob.matches("1\\d{10}")) return env(2, t("badmobile"));
                var other = find(users, "umobile", mob);
                if (other != null && other != u) return env(2, t("mobileused"));
                for (String k : "unickname usex uage ucompellation umobile uaddress utype".split(" "))
                    if (q.get(k) != null) u.put(k, q.get(k));
                if (str(u.get("ucard")).isEmpty() && q.get("ucard") != null) u.put("ucard", q.get("ucard"));
                if ("1".equals(u.get("utype")) && str(u.get("uregtime")).isEmpty()) u.put("uregtime", now());
                return env(0, t("saved"));
            }
            case "/app/userapp/headimg_a.json":
            case "/app/userapp/bgimg.json": {
                String part = p.endsWith("bgimg.json") ? "bgimg" : "headeimg";
                if (!q.files.containsKey(part)) return env(2, t("nofile"));
                String path = store(q, part);
                u.put(part.equals("bgimg") ? "ubgimg" : "uheadimg", path);
                return env(0, path);
            }
            case "/app/homeapp/volunteer.json":
                for (String k : "unickname ucompellation ucard umobile".split(" "))
                    if (str(u.get(k)).trim().isEmpty()) return env(24, t("volunteer_need"));
                u.put("utype", "1");
                if (str(u.get("uregtime")).isEmpty()) u.put("uregtime", now());
                return env(0, t("volunteer_ok"));
            case "/app/userapp/logout.json":
                tokens.remove(q.token);
                return env(0, t("logout"));
            case "/app/index/android.json":
                return env(0, android);
            case "/app/homeapp/home_img.json":
                return env(0, banners);
            case "/app/homeapp/station.json":
                return env(0, stations);
            case "/app/homeapp/town.json":
                return env(0, map("town", towns, "type", types));
            case "/app/homeapp/station_news.json":
                return env(0, where(news, r -> any(q.get("cid"), r.get("cid"))));
            case "/app/homeapp/get_message.json":
                return page(q, pub(where(help, r -> "1".equals(str(r.get("pcheck")))
                        && any(q.get("tid"), r.get("tid")) && any(q.get("tyid"), r.get("tyid")))));
            case "/app/homeapp/activity.json":
                return page(q, where(acts, r -> any(q.get("acneed"), r.get("acneed"))));
            case "/app/homeapp/msg_publicity.json":
                return page(q, publicity);
            case "/app/homeapp/help_project.json":
                return page(q, projects);
            case "/app/homeapp/accorder.json": { // volunteers, newest first
                List<Map<String, Object>> rows = new ArrayList<>();
                for (var v : where(users, r -> "1".equals(r.get("utype"))))
                    rows.add(map("uid", v.get("uid"), "unickname", v.get("unickname"), "uheadimg", avatar(v),
                            "ulevel", v.get("ulevel"), "uregtime", v.get("uregtime")));
                rows.sort(Comparator.comparing((Map<String, Object> r) -> num(r.get("uregtime"))).reversed());
                return page(q, rows);
            }
            case "/app/homeapp/new_info.json": {
                var a = find(projects, "arid", q.get("arid"));
                if (a == null) a = find(news, "arid", q.get("arid"));
                return a == null ? env(2, t("notfound")) : env(0, map("article", a));
            }
            case "/app/homeapp/msg_detail.json": {
                var a = find(publicity, "arid", q.get("arid"));
                return a == null ? env(2, t("notfound")) : env(0, map("info", a));
            }
            case "/app/homeapp/msg_info.json": {
                var h = find(help, "pid", q.get("pid"));
                return h == null ? env(2, t("notfound")) : env(0, map("msg", pub(List.of(h)).get(0)));
            }
            case "/app/homeapp/act_info.json": { // "act" is a JSON string (WebActivity_banner parses it again)
                var a = find(acts, "acid", q.get("acid"));
                return a == null ? env(2, t("notfound")) : env(0, map("act", Json.write(a)));
            }
            case "/app/homeapp/accord_info.json": {
                String id = str(q.get("uid"));
                var v = user(id);
                if (v == null) return env(2, t("notfound"));
                var info = map("uid", id, "unickname", v.get("unickname"), "uheadimg", avatar(v),
                        "ulevel", v.get("ulevel"), "uregtime", v.get("uregtime"));
                return env(0, map("accord_info", info, "message", where(messages, m -> id.equals(m.get("mbtouid")))));
            }
            case "/app/homeapp/leave_words.json":
                return leaveWords(q);
            case "/app/homeapp/publish_helpimg.json":
                return q.files.containsKey("pimimg") ? env(0, BASE + store(q, "pimimg")) : env(2, t("nofile"));
            case "/app/homeapp/publish_help.json":
                return publish(q, u);
            case "/app/userapp/my_issue.json":
                return page(q, where(help, r -> uid.equals(r.get("uid"))));
            case "/app/userapp/need_info.json": {
                var h = find(help, "pid", q.get("pid"));
                if (h == null) return env(2, t("notfound"));
                return env(0, str(h.get("uid")).equals(uid) ? List.of(h) : pub(List.of(h)));
            }
            case "/app/userapp/my_act.json": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (var j : where(joins, r -> uid.equals(r.get("uid")))) {
                    var a = new LinkedHashMap<>(find(acts, "acid", str(j.get("acid"))));
                    a.put("acuin", j.get("acuin"));
                    rows.add(a);
                }
                return page(q, rows);
            }
            case "/app/userapp/my_help.json": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (var b : where(bills, r -> uid.equals(r.get("uid")) && Boolean.TRUE.equals(r.get("paid"))))
                    rows.add(map("bid", b.get("bid"), "pid", b.get("pid"), "pname", b.get("pname"), "img", b.get("img"),
                            "pimoney", yuan(num(b.get("bprice"))), "pitime", b.get("ptime")));
                return page(q, rows);
            }
            case "/app/userapp/my_helpinfo.json": { // pid "a<acid>" for a donation to an activity
                String pid = str(q.get("pid"));
                var item = pid.startsWith("a") ? find(acts, "acid", pid.substring(1)) : find(help, "pid", pid);
                if (item == null) return env(2, t("notfound"));
                return env(0, map("msg", pub(List.of(item)).get(0), "bills",
                        where(bills, b -> b.get("uid").equals(uid) && pid.equals(b.get("pid")) && Boolean.TRUE.equals(b.get("paid")))));
            }
            case "/app/userapp/my_message.json":
                u.put("re_num", "0");
                return env(0, where(messages, m -> uid.equals(m.get("notify"))));
            case "/app/userapp/sys_alert.json":
                u.put("sys_num", "0");
                return env(0, where(alerts, a -> uid.equals(a.get("uid"))));
            case "/app/payapp/pay_ask.json":
                return payAsk(q, u);
            case "/app/payapp/pay_ok.json":
                return payOk(q, u);
            default:
                return env(404, t("noapi"));
        }
    }

    static Map<String, Object> publish(Req q, Map<String, Object> u) {
        for (String k : "puname pumobile pname pdescription".split(" "))
            if (str(q.get(k)).trim().isEmpty()) return env(2, t("publish_missing"));
        String money = str(q.get("phopemoney")).trim(); // fen as a Java double, e.g. "1250.0" or "1.0E7"
        if (!money.matches("([0-9.]+([eE][0-9]+)?)?")) return env(2, t("badmoney"));
        var r = map("pid", nextId++, "uid", u.get("uid"));
        for (String k : "puname pusex puage punum pucard pumobile puaddress pname pdescription psort pufamily pnote".split(" "))
            r.put(k, str(q.get(k)));
        String place = str(q.get("pufamily")) + str(q.get("puaddress"));
        var town = where(towns, tw -> place.contains(str(tw.get("tname"))));
        List<String> imgs = q.p.getOrDefault("pimimg", new ArrayList<>());
        r.putAll(map("tid", town.isEmpty() ? 0L : town.get(0).get("tid"), "tyid", num(q.get("psort")), "mobile", r.get("pumobile"),
                "pimimg", imgs, "img", imgs.isEmpty() ? BASE + "/img/gray.png" : imgs.get(0), "phopemoney", num(money),
                "got", 0L, "pstarttime", now(), "pcheck", 0L));
        help.add(0, r);
        alert(u, t("alert_publish") + r.get("pname"));
        return env(0, t("publish_ok"));
    }

    static Map<String, Object> leaveWords(Req q) {
        String c = str(q.get("mbcontent")), toid = q.get("mbtoid");
        if (c.trim().isEmpty()) return env(2, t("empty_msg"));
        var target = find(messages, "mbid", toid);
        String owner = target != null ? str(target.get("mbtouid")) : str(q.get("mbtouid"));
        if (toid != null ? target == null : user(owner) == null) return env(2, t("no_target"));
        var author = q.user; // the app sends no token here: the session cookie tells who writes
        String nick = author == null ? "" : str(author.get("unickname"));
        String notify = target != null ? str(target.get("uid")) : owner; // whose "my replies" it lands in
        messages.add(0, map("mbid", String.valueOf(nextId++), "mbtouid", owner, "mbtoid", str(toid),
                "uid", author == null ? "" : author.get("uid"), "unickname", nick.isEmpty() ? t("guest") : nick,
                "mbcontent", c, "mbtime", now(), "notify", notify));
        var n = user(notify);
        if (n != null && n != author) bump(n, "re_num", 1);
        return env(0, t("msg_ok"));
    }

    static Map<String, Object> payAsk(Req q, Map<String, Object> u) {
        long price = num(q.get("price")); // fen
        if (price < 1) return env(2, t("badmoney"));
        boolean act = q.get("pid") == null;
        var item = act ? find(acts, "acid", q.get("acid")) : find(help, "pid", q.get("pid"));
        if (item == null) return env(2, t("notfound"));
        String bid = String.valueOf(nextId++), bsn = "MZJ" + System.currentTimeMillis() + bid;
        bills.add(0, map("bid", bid, "bsn", bsn, "bprice", price, "uid", u.get("uid"),
                "pid", act ? "a" + item.get("acid") : str(item.get("pid")), "acid", act ? str(item.get("acid")) : "",
                "pname", item.get(act ? "acname" : "pname"), "img", item.get(act ? "acimg" : "img"),
                "helpname", str(q.get("helpname")), "paid", false, "ptime", ""));
        return env(0, map("bid", bid, "bsn", bsn, "bprice", price));
    }

    static Map<String, Object> payOk(Req q, Map<String, Object> u) {
        var b = find(bills, "bid", q.get("bid"));
        if (b == null || !b.get("uid").equals(u.get("uid"))) return env(2, t("nobill"));
        if (!Boolean.TRUE.equals(b.get("paid"))) {
            long fen = num(b.get("bprice"));
            b.put("paid", true);
            b.put("ptime", now());
            credit(u, b);
            String acid = str(b.get("acid")); // a donor is listed in my_act.json, not joined (acuin 0)
            if (!acid.isEmpty() && where(joins, j -> j.get("uid").equals(u.get("uid")) && j.get("acid").equals(acid)).isEmpty())
                joins.add(0, map("uid", u.get("uid"), "acid", acid, "acuin", 0L));
            alert(u, t("alert_paid") + yuan(fen));
        }
        return env(0, t("paid"));
    }

    /** Template NAME.html: pages/common.js and pages/NAME.js in one page (the app caches it as it is). */
    static String template(String name) throws IOException {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">\n<script>\n"
                + Files.readString(DIR.resolve("pages/common.js"), UTF_8) + Files.readString(DIR.resolve("pages/" + name + ".js"), UTF_8)
                + "</script></head>\n<body><div id=\"m\"></div></body></html>\n";
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> env(int statu, Object result) { return map("statu", statu, "result", result == null ? "" : result); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** 15 rows a page; statu 18 with an empty array past the end. */
    static Map<String, Object> page(Req q, List<Map<String, Object>> rows) {
        int from = (int) (Math.max(1, num(q.get("page"))) - 1) * PAGE;
        if (from >= rows.size()) return env(18, new ArrayList<>());
        return env(0, new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE))));
    }

    static List<Map<String, Object>> where(List<Map<String, Object>> rows, Predicate<Map<String, Object>> f) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (var r : rows) if (f.test(r)) out.add(r);
        return out;
    }

    static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (var r : rows) if (value != null && value.equals(str(r.get(key)))) return r;
        return null;
    }

    /** Copies for other people's eyes: without the ID card number. */
    static List<Map<String, Object>> pub(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (var r : rows) {
            var c = new LinkedHashMap<>(r);
            c.remove("pucard");
            out.add(c);
        }
        return out;
    }

    static Map<String, Object> user(String uid) { return find(users, "uid", uid); }

    static void alert(Map<String, Object> u, String text) {
        alerts.add(0, map("uid", u.get("uid"), "text", text, "time", now()));
        bump(u, "sys_num", 1);
    }

    static void bump(Map<String, Object> u, String key, long by) { u.put(key, String.valueOf(num(u.get(key)) + by)); }

    /** A filter that is missing, empty or "0" means all. */
    static boolean any(String filter, Object v) { return filter == null || filter.isEmpty() || "0".equals(filter) || filter.equals(str(v)); }

    static String store(Req q, String part) {
        Matcher m = Pattern.compile("\\.(\\w{1,5})$").matcher(str(q.fileNames.get(part)));
        String path = "/upload/" + nextId++ + "." + (m.find() ? m.group(1).toLowerCase(Locale.ROOT) : "bin");
        uploads.put(path, q.files.get(part));
        return path;
    }

    /** Absolute avatar URL (lists show it raw); a grey square when none was uploaded. */
    static String avatar(Map<String, Object> u) {
        String path = str(u.get("uheadimg")).isEmpty() ? "/img/gray.png" : str(u.get("uheadimg"));
        return path.startsWith("/") ? BASE + path : path;
    }

    static String t(String key) { return str(text == null ? key : text.getOrDefault(key, key)); }

    static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    static long num(Object o) {
        try {
            return (long) Double.parseDouble(str(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String yuan(long fen) { return String.format(Locale.ROOT, "%d.%02d", fen / 100, fen % 100); }

    static String now() { return String.valueOf(System.currentTimeMillis() / 1000); }
}
