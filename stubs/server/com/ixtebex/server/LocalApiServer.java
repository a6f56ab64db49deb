/*
 * This project's local stand-in for the real API server, used by the start and the tests.
 *
 * The real API hosts can't be had, so this small server on the JDK's HttpServer answers every
 * method the app calls (Constants.SERVER_URL + method, form POSTs; GETs work too, for curl) and
 * serves Constants.CATEGORIES_URL. Every answer is computed from the data files in stubs/data and
 * from the request: label, filter labels, active/expired, sort, cursor or page, keyword, totals,
 * seconds since publishing and the server's clock. Nothing is canned.
 *
 *   LocalApiServer server = LocalApiServer.start();        // 127.0.0.1, a free port
 *   Constants.SERVER_URL = server.serverUrl();             // http://127.0.0.1:<port>/api/
 *   Constants.CATEGORIES_URL = server.categoriesUrl();      // http://127.0.0.1:<port>/category.xml
 *   ...
 *   server.stop();
 *
 * Other paths: /img/<name>.png (a small generated PNG, or stubs/data/img/<name>.png when there is
 * one), /post/<postid> (the post as a web page: the share URL), /site/<name> (a plain page, the
 * target of the follow-us and more-apps links). The data folder is the system property
 * localapi.data, else stubs/data found from the working directory upwards.
 */
package com.ixtebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class LocalApiServer {

    /** Label ids as the app sends them. ALL (all updates) matches every post. */
    public static final String ALL = "1724", GOVT_JOBS = "98", EXAMS = "1646", NEWS = "90",
            NEWS_SEARCH = "1722", RESULTS = "1645", WALK_INS = "1688", FRESHERS = "1674";

    private static final ZoneId ZONE = ZoneId.systemDefault();
    /** postPublishDate / postUpdatedDate: the app parses them with yyyy-MM-dd'T'HH:mm:ss.S. */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /** expiredDate: the banner parses it with dd-MM-yyyy. */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /** formattedDate: shown as is. */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    /** One post of posts.json, with its offsets turned into an instant and a day. */
    private static final class Post {
        String id, title, org, logo, banner, category, content, vacancies, qualification, position,
                location, payScale;
        Set<String> labels = new LinkedHashSet<>();
        long published;     // epoch millis
        LocalDate lastDate; // null: no last date
        boolean feature;

        long idNum() {
            try { return Long.parseLong(id); } catch (NumberFormatException e) { return 0; }
        }

        boolean expired(LocalDate today) { return lastDate != null && lastDate.isBefore(today); }
    }

    private final File dataDir;
    private final HttpServer http;
    private final ExecutorService executor;
    private final long startMillis = System.currentTimeMillis() / 1000 * 1000;
    private final LocalDate startDay = LocalDate.now(ZONE);

    private final List<Post> posts = new ArrayList<>();
    private JSONObject settings, notificationTimes, followUs, moreApps;
    private String categoriesXml;
    private final Map<String, String> pages = new HashMap<>();
    private final Map<String, Long> countAskedAt = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private volatile boolean verbose;

    // ------------------------------------------------------------------ start, stop, URLs

    /** Starts on 127.0.0.1 and a free port, with the data in stubs/data. */
    public static LocalApiServer start() throws IOException { return start(0); }

    /** Starts on 127.0.0.1 and the given port (0: a free one). */
    public static LocalApiServer start(int port) throws IOException { return start(findDataDir(), port); }

    public static LocalApiServer start(File dataDir, int port) throws IOException {
        return new LocalApiServer(dataDir, port);
    }

    private LocalApiServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "local-api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }

    /** http://127.0.0.1:port */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /** For Constants.SERVER_URL: http://127.0.0.1:port/api/ */
    public String serverUrl() { return baseUrl() + "/api/"; }

    /** For Constants.CATEGORIES_URL: http://127.0.0.1:port/category.xml */
    public String categoriesUrl() { return baseUrl() + "/category.xml"; }

    /** URL of a generated image, as the data uses them: http://127.0.0.1:port/img/name.png */
    public String imageUrl(String name) { return baseUrl() + "/img/" + name + ".png"; }

    /** URL that a post is shared with (its "url" field). */
    public String shareUrl(String postid) { return baseUrl() + "/post/" + postid; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Prints each request and its answer size to stdout. */
    public void setVerbose(boolean verbose) { this.verbose = verbose; }

    /** Starts the server (port: first argument, default a free one), prints its URLs, runs until killed. */
    public static void main(String[] args) throws Exception {
        LocalApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.setVerbose(true);
        System.out.println("Local API server, data from " + server.dataDir.getAbsolutePath());
        System.out.println("SERVER_URL     = " + server.serverUrl());
        System.out.println("CATEGORIES_URL = " + server.categoriesUrl());
        System.out.println("e.g. curl -d labelid=1724 -d postid=0 -d pagesize=10 " + server.serverUrl() + "getlabelpostAdvance");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ run-time changes (tests)

    /**
     * Adds a post published now (so a refresh from the top shows it first) and returns its postid.
     * labels: e.g. GOVT_JOBS, WALK_INS; no last date; not a feature post.
     */
    public String addPost(String title, String contentHtml, String... labels) {
        JSONObject spec = new JSONObject();
        try {
            spec.put("title", title);
            spec.put("content", contentHtml);
            JSONArray l = new JSONArray();
            for (String s : labels) l.put(s);
            spec.put("labels", l);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return addPostJson(spec.toString());
    }

    /**
     * Adds a post given in the shape of posts.json (title, org, logo, labels, category,
     * publishedHoursAgo (default 0: now), lastDateInDays, vacancies, qualification, position,
     * location, payScale, feature, bannerImage, content; postid defaults to the next free one).
     * Offsets count from now. Returns the postid.
     */
    public synchronized String addPostJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            long now = System.currentTimeMillis();
            if (!o.has("postid")) {
                long max = 7000;
                for (Post p : posts) max = Math.max(max, p.idNum());
                o.put("postid", String.valueOf(max + 1));
            }
            Post p = toPost(o, now, LocalDate.now(ZONE));
            removePost(p.id);
            posts.add(p);
            return p.id;
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad post: " + e.getMessage(), e);
        }
    }

    private synchronized boolean removePost(String postid) {
        for (Iterator<Post> it = posts.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(postid)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** The postids of all posts, newest first. */
    public synchronized List<String> postIds() {
        List<Post> all = new ArrayList<>(posts);
        all.sort(LATEST);
        List<String> ids = new ArrayList<>();
        for (Post p : all) ids.add(p.id);
        return ids;
    }

    /** latestAppVersion of setLoginTime: higher than the app's versionName brings the update prompt. */
    public synchronized void setLatestAppVersion(String version) { putSetting("latestAppVersion", version); }

    /** modifiedDate of setLoginTime: a new value makes the app fetch the categories again. */
    public synchronized void setModifiedDate(String modifiedDate) { putSetting("modifiedDate", modifiedDate); }

    /** Daily notification times ("H:M") that getUserNotificationTime returns to every device. */
    public synchronized void setNotificationTimes(String... times) {
        try {
            notificationTimes.put("times", new JSONArray(Arrays.asList(times)));
            notificationTimes.put("devices", new JSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From now on getNewPostCount counts for this device the posts published after this instant. */
    public synchronized void setNewPostCountSince(String uuid, long epochMillis) { countAskedAt.put(uuid, epochMillis); }

    /** While on, the method answers HTTP 500 with {"responsetext":"error"}; "category.xml" works too. */
    public synchronized void setFailing(String method, boolean fail) {
        if (fail) failing.add(method.toLowerCase(Locale.ROOT)); else failing.remove(method.toLowerCase(Locale.ROOT));
    }

    /** How many times the method (e.g. "getlabelpostAdvance", "category.xml") was asked. */
    public synchronized int hits(String method) {
        Integer n = hits.get(method.toLowerCase(Locale.ROOT));
        return n == null ? 0 : n;
    }

    /** The form fields of the method's last request (empty when never asked). */
    public synchronized Map<String, String> lastRequest(String method) {
        Map<String, String> m = lastRequests.get(method.toLowerCase(Locale.ROOT));
        return m == null ? Collections.<String, String>emptyMap() : new LinkedHashMap<>(m);
    }

    // ------------------------------------------------------------------ data files

    private static File findDataDir() {
        String prop = System.getProperty("localapi.data");
        if (prop != null) return new File(prop);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/data");
            if (new File(f, "posts.json").isFile()) return f;
        }
        throw new IllegalStateException("stubs/data not found from " + System.getProperty("user.dir")
                + "; set -Dlocalapi.data=<folder>");
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private void load() throws IOException {
        try {
            settings = new JSONObject(read("settings.json"));
            notificationTimes = new JSONObject(read("notification_times.json"));
            followUs = new JSONObject(read("follow_us.json"));
            moreApps = new JSONObject(read("more_apps.json"));
            categoriesXml = read("categories.xml");
            for (String page : new String[]{"privacypolicy", "aboutus", "termsofuse"}) {
                // The file's own leading comment is not part of the page.
                pages.put(page, read("pages/" + page + ".html").replaceFirst("^\\s*<!--(?s:.*?)-->\\s*", ""));
            }
            JSONArray list = new JSONObject(read("posts.json")).getJSONArray("posts");
            for (int i = 0; i < list.length(); i++) posts.add(toPost(list.getJSONObject(i), startMillis, startDay));
        } catch (JSONException e) {
            throw new IOException("bad data file in " + dataDir + ": " + e.getMessage(), e);
        }
    }

    private static Post toPost(JSONObject o, long now, LocalDate today) throws JSONException {
        Post p = new Post();
        p.id = o.getString("postid");
        p.title = o.getString("title");
        p.org = str(o, "org", "");
        p.logo = str(o, "logo", "news");
        p.banner = str(o, "bannerImage", null);
        p.category = str(o, "category", "");
        p.content = str(o, "content", "<p>" + p.title + "</p>");
        p.vacancies = str(o, "vacancies", "0");
        p.qualification = str(o, "qualification", "");
        p.position = str(o, "position", "");
        p.location = str(o, "location", "");
        p.payScale = str(o, "payScale", "");
        p.feature = o.optBoolean("feature", false);
        JSONArray labels = o.optJSONArray("labels");
        for (int i = 0; labels != null && i < labels.length(); i++) p.labels.add(labels.get(i).toString());
        if (p.category.isEmpty()) p.category = categoryOf(p.labels);
        p.published = now - Math.round(o.optDouble("publishedHoursAgo", 0) * 3600_000L);
        p.lastDate = o.has("lastDateInDays") && !o.isNull("lastDateInDays")
                ? today.plusDays(o.getLong("lastDateInDays")) : null;
        return p;
    }

    private static String categoryOf(Set<String> labels) {
        if (labels.contains(RESULTS)) return "Results";
        if (labels.contains(EXAMS)) return "Exams";
        if (labels.contains(NEWS) || labels.contains(NEWS_SEARCH)) return "News Updates";
        return "Govt Jobs";
    }

    /** The value, or def when it is missing or JSON null (the same on every org.json). */
    private static String str(JSONObject o, String key, String def) throws JSONException {
        return o.has(key) && !o.isNull(key) ? o.get(key).toString() : def;
    }

    private void putSetting(String key, String value) {
        try {
            settings.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), form);

            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] body;
            synchronized (this) {
                String method = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
                String key = method.toLowerCase(Locale.ROOT);
                if (path.startsWith("/api/") || path.equals("/category.xml")) {
                    Integer n = hits.get(key);
                    hits.put(key, n == null ? 1 : n + 1);
                    lastRequests.put(key, form);
                }
                if (failing.contains(key)) {
                    status = 500;
                    body = utf8("{\"responsetext\":\"error\"}");
                } else if (path.startsWith("/api/")) {
                    JSONObject answer = api(key, form);
                    if (answer == null) {
                        status = 404;
                        answer = new JSONObject().put("responsetext", "error").put("message", "no method " + method);
                    }
                    body = utf8(answer.toString());
                } else if (path.equals("/category.xml")) {
                    type = "application/xml; charset=utf-8";
                    body = utf8(categoriesXml);
                } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                    type = "image/png";
                    body = image(path.substring(5, path.length() - 4));
                } else if (path.startsWith("/post/")) {
                    type = "text/html; charset=utf-8";
                    body = utf8(postPage(path.substring(6)));
                } else if (path.startsWith("/site/") || path.equals("/")) {
                    type = "text/html; charset=utf-8";
                    String name = path.length() > 6 ? path.substring(6) : "index";
                    body = utf8("<html><body><h2>" + esc(name) + "</h2><p>A page of the local API server.</p>"
                            + "<p>SERVER_URL " + serverUrl() + "<br>CATEGORIES_URL " + categoriesUrl() + "</p></body></html>");
                } else {
                    status = 404;
                    type = "text/plain; charset=utf-8";
                    body = utf8("not found: " + path);
                }
            }
            if (body == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                body = utf8("not found: " + path);
            }
            if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " " + form + " -> " + status + ", " + body.length + " bytes");
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length); // 0 would mean chunked
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = utf8("{\"responsetext\":\"error\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}");
            try {
                ex.sendResponseHeaders(500, body.length);
                ex.getResponseBody().write(body);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ the API methods

    /** The answer of one method, or null for an unknown method. Called holding the lock. */
    private JSONObject api(String method, Map<String, String> f) throws JSONException {
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now(ZONE);
        switch (method) {
            case "setlogintime": return setLoginTime(now);
            case "getlabelpostadvance": return labelPostAdvance(f, now, today);
            case "getlabelpost": return labelPost(f, now, today);
            case "getnewpost": return newPost(f, now, today);
            case "getsearchresult": return searchResult(f, now, today);
            case "getrelatedpost": return relatedPost(f, now, today);
            case "getusernotificationtime": return notificationTime(f);
            case "getnewpostcount": return newPostCount(f, now);
            case "followuslist": return followUsList(f);
            case "getmoreappnew": return moreApps(f);
            case "privacypolicy":
            case "aboutus":
            case "termsofuse":
                return new JSONObject().put("responsetext", "ok").put("content", pages.get(method));
            default: return null;
        }
    }

    /** HomeActivity.SetLoginTimeAsyncTask: the settings, and ServerTime (epoch millis as text). */
    private JSONObject setLoginTime(long now) throws JSONException {
        JSONObject o = new JSONObject().put("responsetext", "ok");
        for (String k : new String[]{"latestAppVersion", "modifiedDate", "interval", "native_ad_interval"}) {
            if (settings.has(k)) o.put(k, settings.get(k));
        }
        if (settings.has("ADM")) o.put("ADM", new JSONObject(settings.getJSONObject("ADM").toString()));
        return o.put("ServerTime", String.valueOf(now));
    }

    /**
     * The five home tabs. postid "0": the first page. fromBottom "1": the pagesize posts that come
     * after the cursor postid in the list's order (load more). fromBottom "0" with a postid: every
     * post published after the cursor post (newer posts on top), in the list's order.
     */
    private JSONObject labelPostAdvance(Map<String, String> f, long now, LocalDate today) throws JSONException {
        List<Post> list = select(f.get("labelid"), f.get("FilterLabels"), f.get("archive"), null, today);
        Comparator<Post> order = order(f.get("sortByExpiryDate"), today);
        list.sort(order);
        int size = pageSize(f, "pagesize");
        String cursor = val(f, "postid", "0");
        List<Integer> rows = new ArrayList<>();
        if (cursor.equals("0")) {
            for (int i = 0; i < list.size() && i < size; i++) rows.add(i);
        } else {
            Post c = byId(cursor);
            boolean bottom = "1".equals(f.get("fromBottom"));
            for (int i = 0; c != null && i < list.size(); i++) {
                Post p = list.get(i);
                if (bottom ? order.compare(p, c) > 0 : LATEST.compare(p, c) < 0) rows.add(i);
                if (bottom && rows.size() == size) break;
            }
        }
        return listAnswer(list, rows, now, today);
    }

    /** NewDetailActivity (code 101): page is the number of pages it holds, so page N starts at row N * pagesize. */
    private JSONObject labelPost(Map<String, String> f, long now, LocalDate today) throws JSONException {
        List<Post> list = select(f.get("labelid"), f.get("FilterLabels"), f.get("archive"), null, today);
        list.sort(order(f.get("sortByExpiryDate"), today));
        return listAnswer(list, page(list.size(), intVal(f, "page", 0), pageSize(f, "pagesize")), now, today);
    }

    /** SearchResults / NewDetailActivity (code 102): page 1 is the first page. */
    private JSONObject searchResult(Map<String, String> f, long now, LocalDate today) throws JSONException {
        String labels = f.containsKey("labels") ? f.get("labels") : f.get("Labels");
        String archive = f.containsKey("archive") ? f.get("archive") : "-1";
        List<Post> list = select(labels, null, archive, val(f, "keyword", ""), today);
        list.sort(order(f.get("sortByExpiryDate"), today));
        int page = Math.max(1, intVal(f, "page", 1));
        return listAnswer(list, page(list.size(), page - 1, pageSize(f, "pagesize")), now, today);
    }

    /**
     * NewDetailActivity (code 104): the posts that share a label (other than all updates) with
     * postid, newest first; page counts like getlabelpost (page N starts at row N * pageSize).
     */
    private JSONObject relatedPost(Map<String, String> f, long now, LocalDate today) throws JSONException {
        Post of = byId(val(f, "postid", ""));
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if (of == null || p == of) continue;
            for (String l : p.labels) {
                if (!l.equals(ALL) && of.labels.contains(l)) {
                    list.add(p);
                    break;
                }
            }
        }
        list.sort(LATEST);
        int size = pageSize(f, f.containsKey("pageSize") ? "pageSize" : "pagesize");
        return listAnswer(list, page(list.size(), intVal(f, "page", 0), size), now, today);
    }

    /**
     * fetaureJobsOnly "1": the active feature posts of label "filter" ("0": all labels) as
     * featureJobs. Else a postid: that post, with its content, as data[0]. Else the newest posts
     * of label "filter".
     */
    private JSONObject newPost(Map<String, String> f, long now, LocalDate today) throws JSONException {
        String label = val(f, "filter", "0");
        if ("1".equals(f.get("fetaureJobsOnly"))) {
            List<Post> list = new ArrayList<>();
            for (Post p : select(label, null, "0", null, today)) if (p.feature) list.add(p);
            list.sort(LATEST);
            JSONArray a = new JSONArray();
            for (int i = 0; i < list.size(); i++) a.put(postJson(list.get(i), i + 1, list.size(), now, today));
            return new JSONObject().put("responsetext", list.isEmpty() ? "no data" : "ok")
                    .put("ServerTime", String.valueOf(now)).put("totalRows", String.valueOf(list.size()))
                    .put("featureJobs", a);
        }
        String id = val(f, "postid", "0");
        if (!id.equals("0")) {
            Post p = byId(id);
            List<Post> one = p == null ? Collections.<Post>emptyList() : Collections.singletonList(p);
            return listAnswer(one, one.isEmpty() ? Collections.<Integer>emptyList() : Collections.singletonList(0), now, today);
        }
        List<Post> list = select(label, null, "-1", null, today);
        list.sort(LATEST);
        return listAnswer(list, page(list.size(), 0, pageSize(f, "pagesize")), now, today);
    }

    /** GetNotificationTime: the device's own times, else the default ones. */
    private JSONObject notificationTime(Map<String, String> f) throws JSONException {
        JSONObject devices = notificationTimes.optJSONObject("devices");
        String uuid = val(f, "uuid", "");
        JSONArray times = devices != null && devices.optJSONArray(uuid) != null
                ? devices.getJSONArray(uuid) : notificationTimes.optJSONArray("times");
        if (times == null) times = new JSONArray();
        return new JSONObject().put("responsetext", times.length() > 0 ? "ok" : "no data")
                .put("data", new JSONArray(times.toString()));
    }

    /**
     * OreoJobService / NotificationIntentService: the number of posts published since this
     * device last asked; the first time, since newPostCountFirstAskHours (24) hours ago.
     */
    private JSONObject newPostCount(Map<String, String> f, long now) throws JSONException {
        String uuid = val(f, "uuid", "");
        Long since = countAskedAt.get(uuid);
        if (since == null) since = now - settings.optLong("newPostCountFirstAskHours", 24) * 3600_000L;
        int n = 0;
        for (Post p : posts) if (p.published > since && p.published <= now) n++;
        countAskedAt.put(uuid, now);
        return new JSONObject().put("responsetext", "ok").put("jobCount", n);
    }

    /** FollowUsOn: {"content":[{Name, FollowersText, LogoUrl, SecondText, PageUrl}, ...]}, page 1 first. */
    private JSONObject followUsList(Map<String, String> f) throws JSONException {
        JSONArray all = followUs.getJSONArray("content");
        List<Integer> rows = page(all.length(), Math.max(1, intVal(f, "page", 1)) - 1, pageSize(f, "pageSize", 20));
        JSONArray a = new JSONArray();
        for (int i : rows) a.put(hosted(all.getJSONObject(i)));
        return new JSONObject().put("responsetext", a.length() > 0 ? "ok" : "no data")
                .put("totalCount", String.valueOf(all.length())).put("content", a);
    }

    /** MoreApps: pages (page 1 first) of {name, downloads, iconlink, rating, storelink}. */
    private JSONObject moreApps(Map<String, String> f) throws JSONException {
        JSONArray all = moreApps.getJSONArray("apps");
        List<Integer> rows = page(all.length(), Math.max(1, intVal(f, "page", 1)) - 1, pageSize(f, "pageSize"));
        JSONArray a = new JSONArray();
        for (int i : rows) a.put(hosted(all.getJSONObject(i)));
        return new JSONObject().put("responsetext", a.length() > 0 ? "ok" : "no data")
                .put("totalCount", String.valueOf(all.length())).put("data", a);
    }

    // ------------------------------------------------------------------ selection and answers

    /** Newest first; the higher postid first at the same instant. Also "newer than" for the top cursor. */
    private static final Comparator<Post> LATEST = (a, b) -> a.published != b.published
            ? Long.compare(b.published, a.published) : Long.compare(b.idNum(), a.idNum());

    /**
     * sortByExpiryDate "1": active posts by last date, soonest first (no last date after them),
     * then expired posts, the most recently expired first. Else newest first.
     */
    private static Comparator<Post> order(String sortByExpiryDate, LocalDate today) {
        if (!"1".equals(sortByExpiryDate)) return LATEST;
        return (a, b) -> {
            boolean ea = a.expired(today), eb = b.expired(today);
            if (ea != eb) return ea ? 1 : -1;
            if (a.lastDate == null || b.lastDate == null) {
                if (a.lastDate != b.lastDate) return a.lastDate == null ? 1 : -1;
            } else if (!a.lastDate.equals(b.lastDate)) {
                return ea ? b.lastDate.compareTo(a.lastDate) : a.lastDate.compareTo(b.lastDate);
            }
            return LATEST.compare(a, b);
        };
    }

    /**
     * The posts of label (empty, "0" or 1724: all), having any of filterLabels (comma-separated;
     * empty: no restriction), active ("0": no last date or last date today or later), expired
     * ("1": last date before today) or both ("-1", empty or anything else), whose title,
     * organisation or text holds the keyword, case aside (null or empty: any).
     */
    private List<Post> select(String label, String filterLabels, String archive, String keyword, LocalDate today) {
        label = label == null ? "" : label.trim();
        Set<String> labels = csv(label);
        labels.remove("0");
        labels.remove(ALL);
        Set<String> filter = csv(filterLabels);
        String kw = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<Post> out = new ArrayList<>();
        for (Post p : posts) {
            if (!labels.isEmpty() && Collections.disjoint(labels, p.labels)) continue;
            if (!filter.isEmpty() && Collections.disjoint(filter, p.labels)) continue;
            if ("0".equals(archive) && p.expired(today)) continue;
            if ("1".equals(archive) && !p.expired(today)) continue;
            if (!kw.isEmpty() && !searchText(p).contains(kw)) continue;
            out.add(p);
        }
        return out;
    }

    private static Set<String> csv(String s) {
        Set<String> set = new LinkedHashSet<>();
        if (s != null) for (String part : s.split(",")) if (!part.trim().isEmpty()) set.add(part.trim());
        return set;
    }

    private static String searchText(Post p) {
        String text = p.content.replaceAll("<[^>]*>", " ").replace("&amp;", "&").replace("&nbsp;", " ");
        return (p.title + " " + p.org + " " + text).toLowerCase(Locale.ROOT);
    }

    private Post byId(String id) {
        for (Post p : posts) if (p.id.equals(id)) return p;
        return null;
    }

    /** Indexes of the page-th page (0: the first) of a list of total rows. */
    private static List<Integer> page(int total, int page, int size) {
        List<Integer> rows = new ArrayList<>();
        for (int i = Math.max(0, page) * size; i < total && rows.size() < size; i++) rows.add(i);
        return rows;
    }

    private static int pageSize(Map<String, String> f, String key) { return pageSize(f, key, 10); }

    private static int pageSize(Map<String, String> f, String key, int def) {
        return Math.max(1, Math.min(100, intVal(f, key, def)));
    }

    private static String val(Map<String, String> f, String key, String def) {
        String v = f.get(key);
        return v == null || v.trim().isEmpty() ? def : v.trim();
    }

    private static int intVal(Map<String, String> f, String key, int def) {
        try {
            return Integer.parseInt(val(f, key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** {"responsetext": "ok" or "no data", "ServerTime", "totalRows", "data": the rows of list}. */
    private JSONObject listAnswer(List<Post> list, List<Integer> rows, long now, LocalDate today) throws JSONException {
        JSONArray data = new JSONArray();
        for (int i : rows) data.put(postJson(list.get(i), i + 1, list.size(), now, today));
        return new JSONObject().put("responsetext", data.length() > 0 ? "ok" : "no data")
                .put("ServerTime", String.valueOf(now)).put("totalRows", String.valueOf(list.size()))
                .put("data", data);
    }

    /** A post with every field that the list, banner, search, related and detail readers take. */
    private JSONObject postJson(Post p, int row, int total, long now, LocalDate today) throws JSONException {
        String stamp = STAMP.format(Instant.ofEpochMilli(p.published).atZone(ZONE));
        String shown = SHOWN.format(Instant.ofEpochMilli(p.published).atZone(ZONE));
        JSONObject o = new JSONObject()
                .put("postid", p.id)
                .put("row", String.valueOf(row))
                .put("totalRows", String.valueOf(total))
                .put("jobTitle", p.title)
                .put("orgName", p.org)
                .put("orgLogo", imageUrl(p.logo))
                .put("jobContent", content(p))
                .put("seconds", String.valueOf(Math.max(0, (now - p.published) / 1000)))
                .put("formattedDate", shown)
                .put("postPublishDate", stamp)
                .put("postUpdatedDate", stamp)
                .put("expiredDate", p.lastDate == null ? JSONObject.NULL : DAY.format(p.lastDate))
                .put("isExpired", p.expired(today) ? "1" : "0")
                .put("vacancies", p.vacancies)
                .put("qualification", p.qualification)
                .put("Qualification", p.qualification)
                .put("position", p.position)
                .put("location", p.location)
                .put("Location", p.location)
                .put("payScale", p.payScale)
                .put("postCategory", p.category)
                .put("postdetail_id", p.id)
                .put("url", shareUrl(p.id))
                .put("labels", String.join(",", p.labels))
                .put("isWalkin", p.labels.contains(WALK_INS) ? "1" : "0")
                .put("isFresher", p.labels.contains(FRESHERS) ? "1" : "0")
                .put("feature", p.feature ? "1" : "0");
        if (p.banner != null) o.put("bannerImage", imageUrl(p.banner));
        return o;
    }

    private String content(Post p) {
        return p.content
                .replace("{publishDate}", SHOWN.format(Instant.ofEpochMilli(p.published).atZone(ZONE)))
                .replace("{lastDate}", p.lastDate == null ? "Not applicable" : DAY.format(p.lastDate))
                .replace("{host}", baseUrl());
    }

    /** A copy of a follow-us or more-apps entry with {host} filled in. */
    private JSONObject hosted(JSONObject o) throws JSONException {
        return new JSONObject(o.toString().replace("{host}", baseUrl()));
    }

    private String postPage(String id) {
        Post p = byId(id);
        if (p == null) return null;
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(p.title) + "</title></head><body>"
                + "<img src=\"" + imageUrl(p.logo) + "\" width=\"48\" height=\"48\"><p>" + esc(p.org) + "</p>"
                + content(p) + "</body></html>";
    }

    // ------------------------------------------------------------------ images

    /** stubs/data/img/name.png when it exists; else a generated PNG: banner* 720x300 stripes, others a 96x96 badge. */
    private byte[] image(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_.-]+")) return null;
        byte[] png = images.get(name);
        if (png != null) return png;
        File file = new File(dataDir, "img/" + name + ".png");
        if (file.isFile()) {
            png = Files.readAllBytes(file.toPath());
        } else {
            JSONObject colours = settings.optJSONObject("imageColors");
            String hex = colours == null ? null : colours.optString(name, null);
            int rgb = hex != null && hex.matches("#[0-9a-fA-F]{6}")
                    ? Integer.parseInt(hex.substring(1), 16) : (name.hashCode() & 0x7f7f7f) + 0x303030;
            png = name.startsWith("banner") ? png(720, 300, rgb, true) : png(96, 96, rgb, false);
        }
        images.put(name, png);
        return png;
    }

    private static int mix(int rgb, int other, double t) {
        int r = (int) (((rgb >> 16) & 255) * (1 - t) + ((other >> 16) & 255) * t);
        int g = (int) (((rgb >> 8) & 255) * (1 - t) + ((other >> 8) & 255) * t);
        int b = (int) ((rgb & 255) * (1 - t) + (other & 255) * t);
        return (r << 16) | (g << 8) | b;
    }

    /** A truecolour PNG: a banner of diagonal stripes, or a badge (dark rim, light centre square). */
    private static byte[] png(int w, int h, int rgb, boolean banner) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int light = mix(rgb, 0xffffff, 0.35), dark = mix(rgb, 0x000000, 0.3);
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                int c;
                if (banner) {
                    c = ((x + y) / 30) % 2 == 0 ? rgb : mix(rgb, 0xffffff, 0.12);
                } else {
                    int edge = Math.min(Math.min(x, y), Math.min(w - 1 - x, h - 1 - y));
                    c = edge < 6 ? dark : (edge >= w / 3 ? light : rgb);
                }
                raw.write((c >> 16) & 255);
                raw.write((c >> 8) & 255);
                raw.write(c & 255);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB, deflate, no filter, no interlace
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
