/*
 * Stand-in for the app's backend server (https://api.example/api/..., every method of http/ApiService.kt):
 * a small HTTP server on 127.0.0.1 built on the JDK's HttpServer and Gson. It answers with the SYResponse
 * envelope from an in-memory State seeded by /backend/catalogue.json, takes the image uploads of the Qiniu
 * stand-in (POST /upload) and serves uploaded files (/files/<key>) and generated cover/banner images (/img/...).
 * RetrofitClient reaches it when the system property adnovel.api.base is set to its baseUrl.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {

    static final int PAGE_SIZE = 10;
    static final int CODE_OK = 200;
    static final int CODE_BAD = 400;
    static final int CODE_EXPIRED = 40002;
    /** The same placeholder key the app's code holds for the SMS sign. */
    static final String SMS_SIGN_KEY = "YOUR_AES_KEY";
    static final long SESSION_MS = 30L * 86_400_000L;
    static final long SMS_MS = 5L * 60_000L;

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;
    private final String baseUrl;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        state = new State(Catalogue.load(gson));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        String update = System.getProperty("adnovel.update.apk");
        if (update != null) state.files.put(state.catalogue.version.file, Files.readAllBytes(Paths.get(update)));
    }

    /** Starts on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    /** Starts on the given port of 127.0.0.1 (0: a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT", no trailing slash: the value for the system property adnovel.api.base. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public State getState() {
        return state;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in running at " + s.getBaseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Req {
        String method;
        String path;
        Map<String, String> query;
        Map<String, String> form;
        byte[] body;
        String token;

        /** A form field, else a query parameter. */
        String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        int intParam(String name, int def) {
            String v = param(name);
            if (v == null || v.isEmpty()) return def;
            return Integer.parseInt(v.trim());
        }
    }

    /** The SYResponse envelope; a null reply means no such route (HTTP 404). */
    private static final class Reply {
        final int code;
        final Object data;
        final String message;
        final Map<String, Object> pagination;

        Reply(int code, Object data, String message, Map<String, Object> pagination) {
            this.code = code;
            this.data = data;
            this.message = message;
            this.pagination = pagination;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            r.query = parseForm(rawQuery);
            r.body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            r.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(r.body, StandardCharsets.UTF_8)) : new HashMap<String, String>();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
            String line = r.method + " " + r.path + (rawQuery != null ? "?" + rawQuery : "");
            if (line.length() > 140) line = line.substring(0, 140) + "...";

            if (r.path.startsWith("/api/")) {
                Reply reply;
                synchronized (state) {
                    try {
                        reply = api(r, r.path.substring(5).split("/"));
                    } catch (NumberFormatException e) {
                        reply = fail(CODE_BAD, "参数错误");
                    }
                }
                System.out.println(line + " -> " + (reply == null ? "404" : String.valueOf(reply.code)));
                if (reply == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    Map<String, Object> env = new LinkedHashMap<>();
                    env.put("code", reply.code);
                    env.put("data", reply.data);
                    env.put("message", reply.message);
                    env.put("status_code", 200);
                    env.put("pagination", reply.pagination);
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            System.out.println(line);
            if (r.path.equals("/upload") && r.method.equals("POST")) {
                upload(ex, r);
            } else if (r.path.startsWith("/files/") && r.method.equals("GET")) {
                byte[] bytes;
                synchronized (state) {
                    bytes = state.files.get(r.path.substring(7));
                }
                if (bytes == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(bytes), bytes);
            } else if (r.path.startsWith("/img/") && r.method.equals("GET")) {
                byte[] png = image(r.path.substring(5));
                if (png == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", png);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> out = new HashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    private static String contentType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'P' && b[1] == 'K') return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- envelope helpers

    private static Reply ok(Object data) {
        return new Reply(CODE_OK, data, "", null);
    }

    private static Reply fail(int code, String message) {
        return new Reply(code, null, message, null);
    }

    /** A failure on a list endpoint: data stays an array. */
    private static Reply failList(int code, String message) {
        return new Reply(code, new ArrayList<Object>(), message, null);
    }

    private static Reply expired(boolean list) {
        return list ? failList(CODE_EXPIRED, "登录已失效，请重新登录") : fail(CODE_EXPIRED, "登录已失效，请重新登录");
    }

    /** One page (1-based, PAGE_SIZE items) of the list; pages past the end give []. */
    private static Reply page(List<?> all, int page) {
        if (page < 1) page = 1;
        int total = all.size();
        int from = (page - 1) * PAGE_SIZE;
        List<?> data = from < total ? all.subList(from, Math.min(total, from + PAGE_SIZE)) : Collections.emptyList();
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("current_page", page);
        p.put("total", total);
        p.put("total_pages", (total + PAGE_SIZE - 1) / PAGE_SIZE);
        return new Reply(CODE_OK, new ArrayList<Object>(data), "", p);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String iso(long ms) {
        return Catalogue.isoFormat().format(new Date(ms));
    }

    private static String display(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new Date(ms));
    }

    private static List<Long> ids(String csv) {
        List<Long> out = new ArrayList<>();
        if (csv == null) return out;
        for (String s : csv.split(",")) {
            if (!s.trim().isEmpty()) out.add(Long.parseLong(s.trim()));
        }
        return out;
    }

    private State.User user(Req r) {
        if (r.token == null) return null;
        State.Session s = state.sessions.get(r.token);
        if (s == null) return null;
        if (s.expiresMs < System.currentTimeMillis()) {
            state.sessions.remove(r.token);
            return null;
        }
        return state.users.get(s.uid);
    }

    // ---------------------------------------------------------------- DTO builders

    private String cover(Catalogue.Book b) {
        return baseUrl + "/img/cover/" + b.id + ".png";
    }

    private Map<String, Object> bookItem(Catalogue.Book b) {
        return obj("cat_name", state.catalogue.catName(b), "desc", b.desc, "id", b.id, "img", cover(b), "name", b.name,
                "pen_name", b.pen_name, "serial_status", b.serial_status, "view_count", b.view_count);
    }

    private List<Object> bookItems(List<Catalogue.Book> books) {
        List<Object> out = new ArrayList<>();
        for (Catalogue.Book b : books) out.add(bookItem(b));
        return out;
    }

    private List<Object> modules(List<Catalogue.Module> modules, boolean sub) {
        List<Object> out = new ArrayList<>();
        if (modules == null) return out;
        for (Catalogue.Module m : modules) {
            List<Object> books = new ArrayList<>();
            for (Catalogue.Book b : state.catalogue.books(m.books)) {
                books.add(obj("book_id", b.id, "cat_name", state.catalogue.catName(b), "desc", b.desc, "img", cover(b),
                        "name", b.name, "pen_name", b.pen_name, "real_view_count", b.view_count,
                        "serial_status", b.serial_status, "view_count", b.view_count));
            }
            out.add(obj("templatebook", books, "id", m.id, "name", m.name, "second_id", sub ? null : m.second_id,
                    "show_num", books.size(), "template", m.template, "type", 2));
        }
        return out;
    }

    private Map<String, Object> chapterDetail(Catalogue.Chapter ch) {
        return obj("author_word", ch.author_word, "content", ch.content, "id", ch.id, "name", ch.name, "sort", ch.sort);
    }

    private Map<String, Object> userInfo(State.User u) {
        return obj("id", u.id, "username", u.username, "nickname", u.nickname, "mobile", u.mobile, "avatar", u.avatar,
                "sex", u.sex, "identity", u.identity, "vip_time", u.vip_time == null ? null : iso(u.vip_time.getTime()));
    }

    private State.ReadLog readLog(long uid, long bookId) {
        for (State.ReadLog l : state.readingLogs) {
            if (l.uid == uid && l.bookId == bookId) return l;
        }
        return null;
    }

    private int shelfCount(long bookId) {
        int n = 0;
        for (Map<Long, Long> shelf : state.shelves.values()) {
            if (shelf.containsKey(bookId)) n++;
        }
        return n;
    }

    // ---------------------------------------------------------------- routes

    private Reply api(Req r, String[] s) throws Exception {
        String m = r.method;
        int n = s.length;
        String head = s[0];
        switch (head) {
            case "template":
                if (n == 2 && m.equals("GET")) return page(modules(state.catalogue.templates.get(s[1]), false), r.intParam("page", 1));
                break;
            case "template_second":
                if (n == 2 && m.equals("GET")) {
                    List<Catalogue.Module> list = state.catalogue.seconds.get(s[1]);
                    if (list == null) return failList(CODE_BAD, "页面不存在");
                    return page(modules(list, true), r.intParam("page", 1));
                }
                break;
            case "search":
                if (n == 1 && m.equals("GET")) return hotWords();
                if (n == 1 && m.equals("POST")) return search(r);
                break;
            case "condition_query":
                if (n == 1 && m.equals("GET")) return filter(r);
                break;
            case "book":
                if (n == 2 && m.equals("GET")) return bookDetail(r, Long.parseLong(s[1]));
                if (n == 3 && s[2].equals("list") && m.equals("GET")) return chapterList(r, Long.parseLong(s[1]));
                if (n == 4 && s[2].equals("chapter") && m.equals("GET")) return chapter(Long.parseLong(s[1]), Long.parseLong(s[3]));
                if (n == 4 && s[2].equals("chapter") && m.equals("POST")) return addReadLog(r, Long.parseLong(s[1]), Long.parseLong(s[3]));
                break;
            case "cache":
                if (n == 3 && s[1].equals("chapter") && m.equals("GET")) {
                    Catalogue.Chapter ch = state.catalogue.chapter(Long.parseLong(s[2]));
                    return ch == null ? fail(CODE_BAD, "章节不存在") : ok(chapterDetail(ch));
                }
                if (n == 4 && s[1].equals("chapter") && m.equals("GET")) return cacheChapters(Long.parseLong(s[2]), Long.parseLong(s[3]));
                break;
            case "random_book":
                if (n == 1 && m.equals("GET")) return randomBooks(r);
                break;
            case "bl":
                if (n == 1 && m.equals("GET")) return bookLists(r);
                if (n >= 2) {
                    Catalogue.BookList bl = state.catalogue.bookList(Long.parseLong(s[1]));
                    if (n == 2 && m.equals("GET")) {
                        return bl == null ? fail(CODE_BAD, "书单不存在") : ok(bookListDTO(bl));
                    }
                    if (n == 3 && s[2].equals("list") && m.equals("GET")) {
                        return bl == null ? failList(CODE_BAD, "书单不存在") : page(bookItems(state.catalogue.books(bl.books)), r.intParam("page", 1));
                    }
                    if (n == 3 && s[2].equals("click") && m.equals("PATCH")) {
                        if (bl == null) return fail(CODE_BAD, "书单不存在");
                        bl.look_num++;
                        return ok(null);
                    }
                }
                break;
            case "category":
                if (n == 2 && m.equals("GET")) return categories(s[1]);
                break;
            case "logon":
                if (n == 2 && s[1].equals("mobile") && m.equals("POST")) return loginMobile(r);
                // One-tap login needs the carrier's check of the token, which can't be had here: always refused.
                if (n == 2 && s[1].equals("oauth") && m.equals("POST")) return fail(CODE_BAD, "一键登录不可用，请使用短信验证码登录");
                break;
            case "sms":
                if (n == 2 && s[1].equals("verify") && m.equals("GET")) return sendSms(r);
                break;
            case "is_read_feedback":
                if (n == 1 && m.equals("GET")) return isReadFeedback(r);
                break;
            case "user":
                if (n == 1 && m.equals("GET")) {
                    State.User u = user(r);
                    return u == null ? expired(false) : ok(userInfo(u));
                }
                if (n == 1 && m.equals("PATCH")) return patchUser(r);
                break;
            case "app_update_methods":
                if (n == 1 && m.equals("GET")) return version(r);
                break;
            case "bookshelf":
                if (n == 1 && m.equals("GET")) return shelf(r);
                if (n == 1 && m.equals("POST")) return addShelf(r);
                if (n == 1 && m.equals("DELETE")) return deleteShelf(r);
                break;
            case "backShelfbooks":
                if (n == 1 && m.equals("GET")) return defShelf(r);
                break;
            case "readinglog":
                if (n == 1 && m.equals("GET")) return readingLogs(r);
                if (n == 1 && m.equals("DELETE")) return deleteReadingLogs(r);
                if (n == 2 && m.equals("GET")) return readingLog(r, Long.parseLong(s[1]));
                break;
            case "order":
                if (n == 1 && m.equals("GET")) return orders(r);
                if (n == 1 && m.equals("POST")) return createOrder(r);
                break;
            case "domain":
                if (n == 2 && m.equals("GET")) return links(state.catalogue.buttons.get(s[1]), false);
                break;
            case "advs":
                if (n == 2 && m.equals("GET")) return links(state.catalogue.banners.get(s[1]), true);
                if (n == 3 && s[2].equals("click") && m.equals("PATCH")) return clickBanner(Long.parseLong(s[1]));
                break;
            case "registration":
                if (n == 1 && m.equals("POST")) {
                    State.User u = user(r);
                    if (u == null) return expired(false);
                    String id = r.param("registration_id");
                    u.registration_id = id == null ? "" : id;
                    return ok(null);
                }
                break;
            case "feedback":
                if (n == 1 && m.equals("GET")) return feedbackList(r);
                if (n == 1 && m.equals("POST")) return postFeedback(r);
                if (n == 2 && m.equals("GET")) return feedbackDetail(r, Long.parseLong(s[1]));
                break;
            case "qiniu":
                if (n == 2 && s[1].equals("token") && m.equals("GET")) return uploadToken(r);
                break;
            default:
                break;
        }
        return null;
    }

    // ---------------------------------------------------------------- bookstore

    private Reply hotWords() {
        List<Object> out = new ArrayList<>();
        for (Catalogue.HotWord w : state.catalogue.hot_words) out.add(obj("id", w.id, "is_best", w.is_best, "name", w.name));
        return ok(out);
    }

    private List<Catalogue.Book> shownBooks() {
        List<Catalogue.Book> out = new ArrayList<>();
        for (Catalogue.Book b : state.catalogue.books) {
            if (b.is_show == 1) out.add(b);
        }
        return out;
    }

    private Reply search(Req r) {
        String word = r.param("keyword");
        word = word == null ? "" : word.trim().toLowerCase(Locale.ROOT);
        List<Catalogue.Book> hits = new ArrayList<>();
        if (!word.isEmpty()) {
            for (Catalogue.Book b : shownBooks()) {
                if (b.name.toLowerCase(Locale.ROOT).contains(word) || b.pen_name.toLowerCase(Locale.ROOT).contains(word)) hits.add(b);
            }
        }
        return page(bookItems(hits), r.intParam("page", 1));
    }

    private Reply filter(Req r) {
        String cat = r.param("cat_id");
        String status = r.param("serial_status");
        String sex = r.param("sex");
        String words = r.param("word_count");
        String sort = r.param("sort");
        List<Catalogue.Book> list = new ArrayList<>();
        for (Catalogue.Book b : shownBooks()) {
            if (cat != null && !cat.isEmpty() && b.cat_id != Long.parseLong(cat)) continue;
            if ("1".equals(status) && !"连载".equals(b.serial_status)) continue;
            if ("3".equals(status) && !"完本".equals(b.serial_status)) continue;
            if (("boy".equals(sex) || "girl".equals(sex)) && !sex.equals(b.sex)) continue;
            if ("1".equals(words) && b.word_count >= 300_000) continue;
            if ("2".equals(words) && (b.word_count < 300_000 || b.word_count > 800_000)) continue;
            if ("3".equals(words) && b.word_count <= 800_000) continue;
            if ("3".equals(sort) && !"完本".equals(b.serial_status)) continue;
            list.add(b);
        }
        final Map<Long, Integer> shelved = new HashMap<>();
        for (Catalogue.Book b : list) shelved.put(b.id, shelfCount(b.id));
        Comparator<Catalogue.Book> order;
        if ("2".equals(sort)) {
            order = (a, b) -> Long.compare(b.lastChapter().timeMs, a.lastChapter().timeMs);
        } else if ("4".equals(sort)) {
            order = (a, b) -> Long.compare(b.createdMs, a.createdMs);
        } else if ("5".equals(sort)) {
            order = (a, b) -> shelved.get(a.id).equals(shelved.get(b.id))
                    ? Integer.compare(b.view_count, a.view_count) : Integer.compare(shelved.get(b.id), shelved.get(a.id));
        } else {
            order = (a, b) -> Integer.compare(b.view_count, a.view_count);
        }
        Collections.sort(list, order);
        return page(bookItems(list), r.intParam("page", 1));
    }

    private Reply bookDetail(Req r, long id) {
        Catalogue.Book b = state.catalogue.book(id);
        if (b == null) return fail(CODE_BAD, "书籍不存在");
        b.view_count++;
        State.User u = user(r);
        boolean shelved = u != null && state.shelves.containsKey(u.id) && state.shelves.get(u.id).containsKey(id);
        Catalogue.Chapter last = b.lastChapter();
        return ok(obj("last_chapter_name", last.name, "last_chapter_id", last.id, "desc", b.desc, "id", b.id, "img", cover(b),
                "last_chapter_created_at", iso(last.timeMs), "pen_name", b.pen_name, "cat_name", state.catalogue.catName(b),
                "name", b.name, "serial_status", b.serial_status, "view_count", b.view_count, "word_count", b.word_count,
                "is_shelfbook", shelved ? 1 : 0, "ad_pagination_set", b.ad_pagination_set, "is_show", b.is_show));
    }

    private Reply chapterList(Req r, long bookId) {
        Catalogue.Book b = state.catalogue.book(bookId);
        if (b == null) return failList(CODE_BAD, "书籍不存在");
        String time = r.param("time");
        long sinceMs = time == null || time.isEmpty() ? Long.MIN_VALUE : Long.parseLong(time) * 1000L;
        List<Object> out = new ArrayList<>();
        for (Catalogue.Chapter ch : b.chapters) {
            if (ch.timeMs >= sinceMs) out.add(obj("id", ch.id, "name", ch.name, "sort", ch.sort));
        }
        return ok(out);
    }

    private Reply chapter(long bookId, long chapterId) {
        Catalogue.Chapter ch = state.catalogue.chapter(chapterId);
        if (ch == null || ch.bookId != bookId) return fail(CODE_BAD, "章节不存在");
        return ok(chapterDetail(ch));
    }

    /** The chapter and those after it, at most 50. */
    private Reply cacheChapters(long bookId, long chapterId) {
        Catalogue.Book b = state.catalogue.book(bookId);
        Catalogue.Chapter first = state.catalogue.chapter(chapterId);
        if (b == null || first == null || first.bookId != bookId) return failList(CODE_BAD, "章节不存在");
        List<Object> out = new ArrayList<>();
        for (Catalogue.Chapter ch : b.chapters) {
            if (ch.sort >= first.sort && out.size() < 50) out.add(chapterDetail(ch));
        }
        return ok(out);
    }

    private Reply randomBooks(Req r) {
        long exclude = Long.parseLong(r.param("book_id"));
        int num = Math.max(1, Math.min(20, r.intParam("num", 6)));
        List<Catalogue.Book> pool = shownBooks();
        pool.removeIf(b -> b.id == exclude);
        Collections.shuffle(pool, random);
        List<Object> out = new ArrayList<>();
        for (Catalogue.Book b : pool.subList(0, Math.min(num, pool.size()))) out.add(obj("id", b.id, "img", cover(b), "name", b.name));
        return ok(out);
    }

    private Map<String, Object> bookListDTO(Catalogue.BookList bl) {
        return obj("totle", state.catalogue.books(bl.books).size(), "content", bl.content, "id", bl.id,
                "img", baseUrl + "/img/list/" + bl.id + ".png", "look_num", bl.look_num, "title", bl.title);
    }

    private Reply bookLists(Req r) {
        int sex = r.intParam("sex", 1);
        List<Object> out = new ArrayList<>();
        for (Catalogue.BookList bl : state.catalogue.booklists) {
            if (bl.sex == sex) out.add(bookListDTO(bl));
        }
        return page(out, r.intParam("page", 1));
    }

    private Reply categories(String type) {
        List<Catalogue.Category> list = state.catalogue.categories.get(type);
        if (list == null) return failList(CODE_BAD, "分类不存在");
        List<Object> out = new ArrayList<>();
        for (Catalogue.Category c : list) out.add(obj("cat_name", c.cat_name, "id", c.id, "parent_id", 0, "remark", "", "sort", c.sort));
        return ok(out);
    }

    private Reply links(List<Catalogue.Link> list, boolean banners) {
        List<Object> out = new ArrayList<>();
        if (list != null) {
            for (Catalogue.Link l : list) {
                String img = baseUrl + "/img/" + (banners ? "banner/" : "button/") + l.id + ".png";
                out.add(banners ? obj("id", l.id, "title", l.title, "to_img", img, "to_type", l.to_type, "to_value", l.to_value)
                        : obj("id", l.id, "name", l.name, "to_img", img, "to_type", l.to_type, "to_value", l.to_value));
            }
        }
        return ok(out);
    }

    private Reply clickBanner(long id) {
        for (List<Catalogue.Link> list : state.catalogue.banners.values()) {
            for (Catalogue.Link l : list) {
                if (l.id == id) {
                    Integer c = state.bannerClicks.get(id);
                    state.bannerClicks.put(id, c == null ? 1 : c + 1);
                    return ok(null);
                }
            }
        }
        return fail(CODE_BAD, "广告不存在");
    }

    private Reply version(Req r) {
        if (!"android".equals(r.param("type"))) return fail(CODE_BAD, "不支持的平台");
        Catalogue.Version v = state.catalogue.version;
        return ok(obj("dlurl", baseUrl + "/files/" + v.file, "log", v.log, "type", v.type, "verCode", v.verCode, "verName", v.verName));
    }

    // ---------------------------------------------------------------- account

    static String smsSign(String message) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(SMS_SIGN_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(c.doFinal(message.getBytes(StandardCharsets.UTF_8)));
    }

    private Reply sendSms(Req r) throws GeneralSecurityException {
        String mobile = r.param("mobile");
        String time = r.param("time");
        String sign = r.param("token");
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail(CODE_BAD, "手机号格式不正确");
        if (time == null || sign == null) return fail(CODE_BAD, "签名错误");
        byte[] expected = smsSign(mobile + "," + time).getBytes(StandardCharsets.UTF_8);
        // A '+' sent unescaped in the query arrives as a space.
        if (!MessageDigest.isEqual(expected, sign.replace(' ', '+').getBytes(StandardCharsets.UTF_8))) return fail(CODE_BAD, "签名错误");
        String code = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        state.smsCodes.put(mobile, new State.SmsCode(code, System.currentTimeMillis() + SMS_MS));
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok(null);
    }

    private Reply loginMobile(Req r) {
        String mobile = r.param("mobile");
        String code = r.param("code");
        State.SmsCode sms = mobile == null ? null : state.smsCodes.get(mobile);
        if (sms == null || sms.expiresMs < System.currentTimeMillis() || !sms.code.equals(code)) return fail(CODE_BAD, "验证码错误或已过期");
        state.smsCodes.remove(mobile);
        State.User u = null;
        for (State.User x : state.users.values()) {
            if (x.mobile.equals(mobile)) u = x;
        }
        if (u == null) {
            u = new State.User();
            u.id = state.nextUserId++;
            u.username = "u" + u.id;
            u.nickname = "书友" + mobile.substring(7);
            u.mobile = mobile;
            state.users.put(u.id, u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        long expires = System.currentTimeMillis() + SESSION_MS;
        state.sessions.put(token, new State.Session(u.id, expires));
        return ok(obj("token", token, "expires_in", iso(expires), "uid", u.id));
    }

    private Reply patchUser(Req r) {
        State.User u = user(r);
        if (u == null) return expired(false);
        String nickname = r.param("nickname");
        String avatar = r.param("avatar");
        String sex = r.param("sex");
        if (nickname != null) {
            nickname = nickname.trim();
            if (nickname.isEmpty() || nickname.length() > 10) return fail(CODE_BAD, "昵称长度为1-10个字");
            u.nickname = nickname;
        } else if (avatar != null) {
            u.avatar = avatar;
        } else if (sex != null) {
            int v = Integer.parseInt(sex);
            if (v < 0 || v > 2) return fail(CODE_BAD, "参数错误");
            u.sex = v;
        } else {
            return fail(CODE_BAD, "参数错误");
        }
        return ok(null);
    }

    private Reply uploadToken(Req r) {
        State.User u = user(r);
        if (u == null) return expired(false);
        String token = UUID.randomUUID().toString().replace("-", "");
        state.uploadTokens.put(token, u.id);
        return ok(obj("token", token, "host", baseUrl + "/files/"));
    }

    /** POST /upload?key=&token= with the file's bytes as the body; answers {"key", "hash"} like the upload cloud. */
    private void upload(HttpExchange ex, Req r) throws IOException {
        String key = r.query.get("key");
        String token = r.query.get("token");
        int status;
        Map<String, Object> answer;
        synchronized (state) {
            // Any token handed out by the qiniu/token route passes here for as long as the server
            // runs. Real Qiniu upload tokens are signed put policies that carry a deadline and are
            // rejected after it.
            if (token == null || !state.uploadTokens.containsKey(token)) {
                status = 401;
                answer = obj("error", "bad token");
            } else if (key == null || !key.matches("[A-Za-z0-9_.-]{1,100}") || r.body.length == 0) {
                status = 400;
                answer = obj("error", "bad key or empty file");
            } else {
                state.files.put(key, r.body);
                status = 200;
                // The hash given back here is the hex of Java's Arrays.hashCode over the bytes.
                // Qiniu's upload reply gives the file's etag instead, computed with SHA-1 over the
                // file's blocks.
                answer = obj("key", key, "hash", Integer.toHexString(Arrays.hashCode(r.body)));
            }
        }
        send(ex, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- shelf and reading log

    private Reply shelf(Req r) {
        State.User u = user(r);
        if (u == null) return expired(true);
        Map<Long, Long> shelf = state.shelves.get(u.id);
        List<Object> out = new ArrayList<>();
        if (shelf != null) {
            List<Map.Entry<Long, Long>> entries = new ArrayList<>(shelf.entrySet());
            Collections.reverse(entries);
            for (Map.Entry<Long, Long> e : entries) {
                Catalogue.Book b = state.catalogue.book(e.getKey());
                State.ReadLog log = readLog(u.id, b.id);
                Catalogue.Chapter logChapter = log == null ? null : state.catalogue.chapter(log.chapterId);
                long seen = Math.max(e.getValue(), log == null ? 0 : log.updatedMs);
                out.add(obj("book_id", b.id, "img", cover(b), "last_chapter_name", b.lastChapter().name, "name", b.name,
                        "pen_name", b.pen_name, "serial_status", b.serial_status,
                        "update_state", b.lastChapter().timeMs > seen ? 1 : 0,
                        "read_log_chapter_id", logChapter == null ? null : logChapter.id,
                        "read_log_chapter_name", logChapter == null ? null : logChapter.name));
            }
        }
        return ok(out);
    }

    private Reply addShelf(Req r) {
        State.User u = user(r);
        if (u == null) return expired(false);
        Map<Long, Long> shelf = state.shelves.get(u.id);
        if (shelf == null) {
            shelf = new LinkedHashMap<>();
            state.shelves.put(u.id, shelf);
        }
        int added = 0;
        for (Long id : ids(r.param("book_id"))) {
            if (state.catalogue.book(id) == null) continue;
            added++;
            if (!shelf.containsKey(id)) shelf.put(id, System.currentTimeMillis());
        }
        return added == 0 ? fail(CODE_BAD, "书籍不存在") : ok("添加成功");
    }

    private Reply deleteShelf(Req r) {
        State.User u = user(r);
        if (u == null) return expired(false);
        List<Long> list = ids(r.param("id"));
        if (list.isEmpty()) return fail(CODE_BAD, "参数错误");
        Map<Long, Long> shelf = state.shelves.get(u.id);
        if (shelf != null) {
            for (Long id : list) shelf.remove(id);
        }
        return ok("删除成功");
    }

    private Reply defShelf(Req r) {
        int sex = r.intParam("sex", 1);
        if (sex != 2) sex = 1;
        int position = r.intParam("position", 1);
        List<Object> out = new ArrayList<>();
        for (Catalogue.DefShelf d : state.catalogue.def_shelf) {
            if (d.sex != sex || d.position != position) continue;
            for (Catalogue.Book b : state.catalogue.books(d.books)) {
                out.add(obj("book_id", b.id, "img", cover(b), "pen_name", b.pen_name, "name", b.name, "desc", b.desc,
                        "cat_name", state.catalogue.catName(b), "serial_status", b.serial_status));
            }
        }
        return ok(out);
    }

    /** Written on every chapter shown; without a login there is nothing to write. */
    private Reply addReadLog(Req r, long bookId, long chapterId) {
        State.User u = user(r);
        if (u == null) return ok(null);
        Catalogue.Chapter ch = state.catalogue.chapter(chapterId);
        if (ch == null || ch.bookId != bookId) return fail(CODE_BAD, "章节不存在");
        State.ReadLog log = readLog(u.id, bookId);
        if (log == null) {
            log = new State.ReadLog();
            log.id = state.nextLogId++;
            log.uid = u.id;
            log.bookId = bookId;
        } else {
            state.readingLogs.remove(log);
        }
        log.chapterId = chapterId;
        log.updatedMs = System.currentTimeMillis();
        state.readingLogs.add(0, log);
        return ok(null);
    }

    private Reply readingLog(Req r, long bookId) {
        State.User u = user(r);
        State.ReadLog log = u == null ? null : readLog(u.id, bookId);
        return ok(log == null ? null : obj("chapter_id", log.chapterId, "updated_at", iso(log.updatedMs)));
    }

    private Reply readingLogs(Req r) {
        State.User u = user(r);
        if (u == null) return expired(true);
        List<Object> out = new ArrayList<>();
        for (State.ReadLog log : state.readingLogs) {
            if (log.uid != u.id) continue;
            Catalogue.Book b = state.catalogue.book(log.bookId);
            Catalogue.Chapter ch = state.catalogue.chapter(log.chapterId);
            out.add(obj("book_id", b.id, "serial_status", b.serial_status, "read_log_chapter_id", ch.id,
                    "read_log_chapter_name", ch.name, "id", log.id, "img", cover(b), "name", b.name, "pen_name", b.pen_name));
        }
        return page(out, r.intParam("page", 1));
    }

    private Reply deleteReadingLogs(Req r) {
        State.User u = user(r);
        if (u == null) return expired(false);
        final long uid = u.id;
        if ("all".equals(r.param("operation"))) {
            state.readingLogs.removeIf(l -> l.uid == uid);
            return ok("删除成功");
        }
        final List<Long> list = ids(r.param("id"));
        if (list.isEmpty()) return fail(CODE_BAD, "参数错误");
        state.readingLogs.removeIf(l -> l.uid == uid && list.contains(l.id));
        return ok("删除成功");
    }

    // ---------------------------------------------------------------- feedback and orders

    private Reply postFeedback(Req r) {
        State.User u = user(r);
        if (u == null) return expired(false);
        String content = r.param("feedback_content");
        String mobile = r.param("mobile");
        String images = r.param("images");
        if (content == null || content.trim().isEmpty()) return fail(CODE_BAD, "请填写反馈内容");
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail(CODE_BAD, "手机号格式不正确");
        List<String> urls = new ArrayList<>();
        if (images != null) {
            for (String s : images.split(",")) {
                if (!s.trim().isEmpty()) urls.add(s.trim());
            }
        }
        if (urls.size() > 4) return fail(CODE_BAD, "最多上传4张图片");
        State.Feedback f = new State.Feedback();
        f.id = state.nextFeedbackId++;
        f.uid = u.id;
        f.content = content.trim();
        f.mobile = mobile;
        f.images = urls;
        f.created_at = display(System.currentTimeMillis());
        state.feedback.add(0, f);
        return ok("提交成功");
    }

    private Reply feedbackList(Req r) {
        State.User u = user(r);
        if (u == null) return expired(true);
        List<Object> out = new ArrayList<>();
        for (State.Feedback f : state.feedback) {
            if (f.uid == u.id) {
                out.add(obj("id", f.id, "content", f.content, "status", f.status, "examine_status", f.examine_status, "created_at", f.created_at));
            }
        }
        return page(out, r.intParam("page", 1));
    }

    /** Opening an entry marks its reply read. */
    private Reply feedbackDetail(Req r, long id) {
        State.User u = user(r);
        if (u == null) return expired(false);
        for (State.Feedback f : state.feedback) {
            if (f.id == id && f.uid == u.id) {
                if (f.status == 1) f.examine_status = 4;
                return ok(obj("id", f.id, "content", f.content, "images", f.images, "reply", f.reply, "status", f.status));
            }
        }
        return fail(CODE_BAD, "反馈不存在");
    }

    /** true when one of the user's entries has an unread reply. */
    private Reply isReadFeedback(Req r) {
        State.User u = user(r);
        if (u == null) return expired(false);
        boolean unread = false;
        for (State.Feedback f : state.feedback) {
            if (f.uid == u.id && f.status == 1 && f.examine_status == 0) unread = true;
        }
        return ok(unread);
    }

    /** Creates the order unpaid; nothing here marks an order paid. */
    private Reply createOrder(Req r) {
        State.User u = user(r);
        if (u == null) return expired(false);
        String type = r.param("trade_type");
        String body = r.param("body");
        String amountText = r.param("amount");
        if (amountText == null) return fail(CODE_BAD, "参数错误");
        double amount = Double.parseDouble(amountText);
        int days = Integer.parseInt(r.param("detail"));
        if (!(amount > 0) || days <= 0) return fail(CODE_BAD, "参数错误");
        if (!"android_ali".equals(type) && !"android_wx".equals(type)) return fail(CODE_BAD, "不支持的支付方式");
        if (body == null || body.trim().isEmpty()) return fail(CODE_BAD, "参数错误");
        long now = System.currentTimeMillis();
        State.Order o = new State.Order();
        o.id = state.nextOrderId++;
        o.uid = u.id;
        SimpleDateFormat sn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        sn.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        o.order_sn = "SY" + sn.format(new Date(now)) + String.format(Locale.US, "%04d", o.id);
        o.amount = String.format(Locale.US, "%.2f", amount);
        o.trade_type = type;
        o.body = body.trim();
        o.detail = o.body + "（" + days + "天）";
        o.created_at = display(now);
        state.orders.add(0, o);
        if (type.equals("android_wx")) {
            return ok(gson.toJson(obj("order_sn", o.order_sn, "amount", o.amount, "body", o.body, "paid", false)));
        }
        return ok("out_trade_no=" + o.order_sn + "&total_amount=" + o.amount + "&subject=" + o.body + "&paid=false");
    }

    private Reply orders(Req r) {
        State.User u = user(r);
        if (u == null) return expired(true);
        List<Object> out = new ArrayList<>();
        for (State.Order o : state.orders) {
            if (o.uid == u.id) {
                out.add(obj("amount", o.amount, "created_at", o.created_at, "detail", o.detail, "id", o.id,
                        "order_sn", o.order_sn, "trade_type", o.trade_type));
            }
        }
        return page(out, r.intParam("page", 1));
    }

    // ---------------------------------------------------------------- generated images

    private static final int[] COLOURS = {0x4E79A7, 0xF28E2B, 0xE15759, 0x76B7B2, 0x59A14F, 0xEDC948, 0xB07AA1, 0xFF9DA7};

    /** "<kind>/<id>.png": a solid-colour PNG sized for the kind, its colour picked by the id. */
    private static byte[] image(String name) throws IOException {
        int slash = name.indexOf('/');
        if (slash < 0 || !name.endsWith(".png")) return null;
        String kind = name.substring(0, slash);
        long id;
        try {
            id = Long.parseLong(name.substring(slash + 1, name.length() - 4));
        } catch (NumberFormatException e) {
            return null;
        }
        int w, h;
        switch (kind) {
            case "cover": w = 90; h = 120; break;
            case "list": w = 120; h = 120; break;
            case "banner": w = 320; h = 140; break;
            case "button": w = 48; h = 48; break;
            default: return null;
        }
        return png(w, h, COLOURS[(int) (Math.abs(id + kind.length()) % COLOURS.length)]);
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ih = new DataOutputStream(header);
        ih.writeInt(w);
        ih.writeInt(h);
        ih.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(d, "IHDR", header.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
