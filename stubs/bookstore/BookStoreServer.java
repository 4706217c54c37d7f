/*
 * Stand-in for the book store's servers (pay.books.example, main.books.example, books.example,
 * captcha.example), which cannot be had. It is reached as an HTTP proxy on 127.0.0.1: the
 * emulator's JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so request lines
 * carry absolute URLs; a request through the "wap" gateway names its real host in X-Online-Host.
 * Every answer is computed from the catalogue file beside this one and from the request. Sign-in
 * and billing are plain stand-ins: any account logs in with the password read back from the hex
 * of pwd (password "wrong" fails, "captcha" asks for the code drawn in a picture first, and a wrong
 * code gets a new picture), and purchases always answer unpaid.
 *
 * Run: java stubs/bookstore/BookStoreServer.java PORT [CATALOGUE]
 * -Dbookstore.delay=MS waits MS milliseconds after every 256 bytes of a whole-book body.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class BookStoreServer {
    static final String PAY = "http://pay.books.example/";
    /** Hits per search page: two, so that a search of this small catalogue can reach a second page. */
    static final int PAGE_SIZE = 2;

    static class Chapter {
        String title;
        boolean paid;
        StringBuilder text = new StringBuilder();
    }

    static class Book {
        String id, title = "", author = "", intro = "";
        List<Chapter> chapters = new ArrayList<>();

        String fullText() {
            StringBuilder sb = new StringBuilder();
            for (Chapter c : chapters) {
                if (!c.paid) sb.append(c.title).append("\r\n").append(c.text).append("\r\n");
            }
            return sb.toString();
        }
    }

    final Map<String, Book> books = new LinkedHashMap<>();
    final Map<String, String> settings = new HashMap<>();
    final File logDir, catalogue;
    final long delay = Long.getLong("bookstore.delay", 0);
    final AtomicInteger sessions = new AtomicInteger();

    BookStoreServer(File catalogue) throws IOException {
        logDir = catalogue.getAbsoluteFile().getParentFile();
        this.catalogue = catalogue;
        Book book = null;
        Chapter chapter = null;
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            if (line.startsWith("book ")) {
                book = new Book();
                book.id = line.substring(5).trim();
                books.put(book.id, book);
                chapter = null;
            } else if (book == null && line.contains("=")) {
                settings.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
            } else if (line.startsWith("chapter ")) {
                chapter = new Chapter();
                String t = line.substring(8).trim();
                chapter.paid = t.startsWith("paid ");
                chapter.title = chapter.paid ? t.substring(5).trim() : t;
                book.chapters.add(chapter);
            } else if (chapter != null) {
                chapter.text.append(line).append("\r\n");
            } else if (line.startsWith("title ")) {
                book.title = line.substring(6).trim();
            } else if (line.startsWith("author ")) {
                book.author = line.substring(7).trim();
            } else if (line.startsWith("intro ")) {
                book.intro = line.substring(6).trim();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File catalogue = new File(args.length > 1 ? args[1] : "stubs/bookstore/catalogue.txt");
        if (!catalogue.exists()) catalogue = new File("catalogue.txt");
        start(port, catalogue);
        System.out.println("book-store stand-in on 127.0.0.1:" + port);
    }

    public static HttpServer start(int port, File catalogue) throws IOException {
        BookStoreServer store = new BookStoreServer(catalogue);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", store::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** What one request answers: status, content type, extra headers, body. */
    static class Reply {
        int status = 200;
        String type = "text/xml; charset=utf-8";
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;
        boolean slow;

        Reply(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
        }

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply("text/plain; charset=utf-8", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
            reply.status = 400;
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
            ex.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = ex.getResponseBody();
            for (int i = 0; i < reply.body.length; i += 256) {
                out.write(reply.body, i, Math.min(256, reply.body.length - i));
                out.flush();
                if (reply.slow && delay > 0) Thread.sleep(delay);
            }
            out.close();
        } catch (IOException | InterruptedException e) {
            // the client went away (a paused download): nothing more to send
        } finally {
            ex.close();
        }
    }

    Reply route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = ex.getRequestHeaders().getFirst("X-Online-Host");
        if (host == null) host = uri.getHost();
        if (host == null) host = ex.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
        String path = uri.getRawPath();
        Map<String, String> q = query(uri.getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String key = host + path;
        switch (key) {
            case "pay.books.example/index.sc": return index(ex);
            case "pay.books.example/search/searchBook.sc": return search(ex, q);
            case "pay.books.example/book/showBookInfo.sc": return bookInfo(ex, q);
            case "pay.books.example/book/readOnline.sc": return readOnline(q);
            case "pay.books.example/book/chapter.txt": return chapterText(q);
            case "pay.books.example/book/downloadBook.sc": return downloadBook(ex, q);
            case "pay.books.example/book/buy.sc": return purchase(q);
            case "pay.books.example/charge.sc": return text(404, "recharge is not available here");
            case "pay.books.example/book/cover.png": return cover(q);
            case "main.books.example/checkupdate": return checkUpdate(ex);
            case "main.books.example/feedback": return logged("feedback.log", body);
            case "main.books.example/report": return logged("report.log", body);
            case "books.example/login": return login(q);
            case "captcha.example/login": return captcha(q);
            default: return text(404, "not found: " + key);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.startsWith("amp;")) k = k.substring(4);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static Reply text(int status, String s) {
        Reply r = new Reply("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        r.status = status;
        return r;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A page reply: the data block, then the rows. */
    static String page(Map<String, String> data, List<String> rows) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<page><data>");
        for (Map.Entry<String, String> e : data.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        sb.append("</data>\n");
        for (String row : rows) sb.append(row).append('\n');
        return sb.append("</page>\n").toString();
    }

    static Map<String, String> data(String cmd, String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("cmd", cmd);
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static String line(String inner) {
        return "<line>" + inner + "</line>";
    }

    static String p(String style, String text) {
        return "<p align=\"left\" style=\"" + style + "\" width=\"100%\" span=\"3\">" + esc(text) + "</p>";
    }

    static String a(String url, String text, boolean focus) {
        return "<a align=\"left\" style=\"14-blue-link\" width=\"100%\" url=\"" + esc(url) + "\"" + (focus ? " focus=\"true\"" : "") + ">" + esc(text) + "</a>";
    }

    static String searchRow() {
        return "<line style=\"search-bar-line\"><active style=\"search\" align=\"left\" width=\"100%\" url=\"" + PAY + "search/searchBook.sc\">搜索图书</active></line>";
    }

    String userId(HttpExchange ex) {
        String sid = ex.getRequestHeaders().getFirst("sid");
        return sid != null && !sid.isEmpty() ? sid : "u" + (1000 + sessions.incrementAndGet());
    }

    static String bookInfoUrl(Book b) {
        return PAY + "book/showBookInfo.sc?bookId=" + b.id;
    }

    Reply index(HttpExchange ex) {
        List<String> rows = new ArrayList<>();
        rows.add(searchRow());
        rows.add("<localactive/>");
        rows.add("<line style=\"blue-line\">" + p("14-block-title", "推荐图书") + "</line>");
        boolean first = true;
        for (Book b : books.values()) {
            rows.add(line(a(bookInfoUrl(b), b.title, first)));
            rows.add(coverLine(b, p("12-gray-text", "作者：" + b.author + "　" + b.intro)));
            first = false;
        }
        return new Reply(page(data("page", "pageid", "index", "userid", userId(ex)), rows));
    }

    Reply search(HttpExchange ex, Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "").trim();
        boolean byAuthor = "1".equals(q.get("style"));
        List<Book> hits = new ArrayList<>();
        for (Book b : books.values()) {
            String field = byAuthor ? b.author : b.title;
            if (!keyword.isEmpty() && field.contains(keyword)) hits.add(b);
        }
        int total = Math.max(1, (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int pageNo = 1;
        try {
            pageNo = Math.max(1, Math.min(total, Integer.parseInt(q.getOrDefault("pageNo", "1").trim())));
        } catch (NumberFormatException e) {
            // not a number: the first page
        }
        List<String> rows = new ArrayList<>();
        rows.add(searchRow());
        rows.add("<line style=\"blue-line\">" + p("14-block-title", (byAuthor ? "作者" : "书名") + "含“" + keyword + "”的图书：共" + hits.size() + "本") + "</line>");
        if (hits.isEmpty()) rows.add(line(p("14-gray-text", "没有找到相关的图书")));
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(hits.size(), pageNo * PAGE_SIZE); i++) {
            Book b = hits.get(i);
            rows.add(line(a(bookInfoUrl(b), b.title, i == (pageNo - 1) * PAGE_SIZE)));
            rows.add(line(p("12-gray-text", "作者：" + b.author)));
        }
        if (total > 1) {
            String jump = PAY + "search/searchBook.sc?keyword=" + enc(keyword) + "&style=" + (byAuthor ? 1 : 0) + "&pageNo=";
            rows.add("<line><active align=\"left\" width=\"100%\" url=\"" + esc(jump) + "\">第" + pageNo + "/" + total + "页 跳转</active></line>");
        }
        return new Reply(page(data("page", "pageid", "search", "pageno", "" + pageNo, "pagetotal", "" + total, "userid", userId(ex)), rows));
    }

    Book book(Map<String, String> q) {
        Book b = books.get(q.getOrDefault("bookId", ""));
        if (b == null) throw new IllegalArgumentException("no book " + q.get("bookId"));
        return b;
    }

    static String readUrl(Book b, int chapter) {
        return PAY + "book/readOnline.sc?bookId=" + b.id + "&type=0&chapterId=" + chapter;
    }

    /** A line with the book's cover at its left, then the text. */
    String coverLine(Book b, String text) {
        return "<line height=\"56\"><i width=\"40\" height=\"53\" align=\"left\" url=\"" + PAY + "book/cover.png?bookId=" + b.id + "\"/>"
                + text + "</line>";
    }

    Reply bookInfo(HttpExchange ex, Map<String, String> q) {
        Book b = books.get(q.getOrDefault("bookId", ""));
        if (b == null) return text(404, "no such book");
        List<String> rows = new ArrayList<>();
        rows.add("<line style=\"blue-line\">" + p("14-block-title", b.title) + "</line>");
        rows.add(coverLine(b, p("14-gray-text", "作者：" + b.author + "　共" + b.chapters.size() + "章")));
        rows.add(line(p("12-black-text", b.intro)));
        rows.add(line(a(readUrl(b, 1), "在线阅读", true)));
        rows.add(line(a(PAY + "book/downloadBook.sc?bookId=" + b.id + "&type=0", "下载全本", false)));
        rows.add("<line style=\"blue-line\">" + p("14-block-title", "章节目录") + "</line>");
        for (int i = 0; i < b.chapters.size(); i++) {
            Chapter c = b.chapters.get(i);
            rows.add(line(a(readUrl(b, i + 1), c.title + (c.paid ? "（收费）" : ""), false)));
        }
        return new Reply(page(data("page", "pageid", "bookinfo", "userid", userId(ex)), rows));
    }

    Reply readOnline(Map<String, String> q) {
        Book b = book(q);
        int n = Integer.parseInt(q.getOrDefault("chapterId", "1").trim());
        if (n < 1 || n > b.chapters.size()) return text(404, "no such chapter");
        Chapter c = b.chapters.get(n - 1);
        String buy = PAY + "book/buy.sc?bookId=" + b.id + "&chapterId=" + n;
        Map<String, String> d = data("readonline",
                "code", c.paid ? "-5" : "0",
                "message", c.paid ? "《" + b.title + "》" + c.title + "为收费章节，购买后才能阅读" : "ok",
                "chargeurl", PAY + "charge.sc",
                "purchaseurl", buy,
                "book_id", b.id, "book_title", b.title,
                "chapter_id", "" + n, "chapter_title", c.title,
                "book_max_chapter", "" + b.chapters.size(), "encode", "0",
                "down_url", c.paid ? "" : PAY + "book/chapter.txt?bookId=" + b.id + "&chapterId=" + n);
        return new Reply(page(d, new ArrayList<>()));
    }

    Reply chapterText(Map<String, String> q) {
        Book b = book(q);
        int n = Integer.parseInt(q.getOrDefault("chapterId", "1").trim());
        if (n < 1 || n > b.chapters.size()) return text(404, "no such chapter");
        Chapter c = b.chapters.get(n - 1);
        if (c.paid) return text(403, "this chapter must be bought first");
        return new Reply("text/plain; charset=utf-8", (c.title + "\r\n" + c.text).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Without a range header: the downloadbook reply. With one (the whole-book download worker
     * asks so): the book's text, from the asked offset on with 206 when it lies inside it.
     */
    Reply downloadBook(HttpExchange ex, Map<String, String> q) {
        Book b = book(q);
        String range = ex.getRequestHeaders().getFirst("range");
        byte[] all = b.fullText().getBytes(StandardCharsets.UTF_8);
        if (range == null) {
            Map<String, String> d = data("downloadbook", "book_id", b.id, "book_title", b.title, "encrypt", "0",
                    "book_max_chapter", "" + b.chapters.size());
            return new Reply(page(d, new ArrayList<>()));
        }
        long from = -1;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (m.find()) from = Long.parseLong(m.group(1));
        Reply r;
        if (from > 0 && from < all.length) {
            r = new Reply("text/plain; charset=utf-8", java.util.Arrays.copyOfRange(all, (int) from, all.length));
            r.status = 206;
            r.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        } else {
            r = new Reply("text/plain; charset=utf-8", all);
        }
        r.slow = true;
        return r;
    }

    /** Billing is not rebuilt: every purchase answers that the balance is too low. */
    Reply purchase(Map<String, String> q) {
        Book b = book(q);
        Map<String, String> d = data("purchase", "code", "3", "paytype", "0",
                "message", "余额不足，无法购买《" + b.title + "》第" + q.getOrDefault("chapterId", "?") + "章，请先充值",
                "chargeurl", PAY + "charge.sc", "downloadurl", "");
        return new Reply(page(d, new ArrayList<>()));
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    Reply cover(Map<String, String> q) throws IOException {
        Book b = book(q);
        BufferedImage img = new BufferedImage(40, 53, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (b.id.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 40, 53);
        g.setColor(Color.WHITE);
        g.drawRect(2, 2, 35, 48);
        g.dispose();
        return new Reply("image/png", png(img));
    }

    static int[] version(String v) {
        String[] parts = v.replaceAll("[^0-9.]", "").split("\\.");
        int[] n = new int[4];
        for (int i = 0; i < 4 && i < parts.length; i++) n[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i]);
        return n;
    }

    static int compare(int[] a, int[] b) {
        for (int i = 0; i < 4; i++) if (a[i] != b[i]) return a[i] < b[i] ? -1 : 1;
        return 0;
    }

    /** The update lines are read again for every check, so they can be changed while it runs. */
    Reply checkUpdate(HttpExchange ex) throws IOException {
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("update.") && line.contains("=")) settings.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
        }
        String client = ex.getRequestHeaders().getFirst("c_version");
        String latest = settings.getOrDefault("update.latest", "0");
        int[] have = version(client == null ? "0" : client.replaceAll("^[^0-9]*", "").replaceAll("_.*$", ""));
        int code = compare(have, version(settings.getOrDefault("update.minimum", "0"))) < 0 ? 1
                : compare(have, version(latest)) < 0 ? 2 : 0;
        StringBuilder json = new StringBuilder("{\"update_code\":\"" + code + "\"");
        if (code > 0) {
            json.append(",\"update_version\":\"").append(latest).append("\",\"update_url\":\"").append(settings.getOrDefault("update.url", "")).append('"');
            if (settings.containsKey("update.intro")) json.append(",\"update_intro\":\"").append(settings.get("update.intro")).append('"');
        }
        Reply r = new Reply("application/json; charset=utf-8", json.append('}').toString().getBytes(StandardCharsets.UTF_8));
        r.headers.put("update_check", "1");
        return r;
    }

    Reply logged(String file, byte[] body) throws IOException {
        synchronized (this) {
            try (PrintWriter w = new PrintWriter(new FileWriter(new File(logDir, file), StandardCharsets.UTF_8, true))) {
                w.println("--- " + new java.util.Date());
                w.println(new String(body, StandardCharsets.UTF_8));
            }
        }
        return text(200, "ok");
    }

    /** The client sends the password as hex of its UTF-8 bytes; anything else is taken as it is. */
    static String password(String pwd) {
        if (pwd.length() % 2 != 0 || !pwd.matches("[0-9A-Fa-f]*")) return pwd;
        byte[] b = new byte[pwd.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(pwd.substring(2 * i, 2 * i + 2), 16);
        return new String(b, StandardCharsets.UTF_8);
    }

    static Reply json(String s) {
        return new Reply("application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static Reply loggedIn(String uin) {
        return json("{\"code\":0,\"usid\":\"s-" + uin + "\",\"is_vip\":0,\"nickname\":\"" + uin + "\"}");
    }

    /** The code drawn into the picture of that login_sid. */
    static String captchaCode(String sid) {
        return String.valueOf(1000 + Math.abs(sid.hashCode()) % 9000);
    }

    Reply picture(String uin) throws IOException {
        String sid = "sid-" + uin + "-" + sessions.incrementAndGet();
        String code = captchaCode(sid);
        BufferedImage img = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 60, 20);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 14));
        g.drawString(code, 8, 15);
        g.dispose();
        return json("{\"code\":101,\"pic_data\":\"" + Base64.getEncoder().encodeToString(png(img)) + "\",\"login_sid\":\"" + sid + "\"}");
    }

    Reply login(Map<String, String> q) throws IOException {
        String uin = q.getOrDefault("uin", "");
        String pwd = password(q.getOrDefault("pwd", ""));
        if (pwd.equals("wrong")) return json("{\"code\":-1,\"err_msg\":\"帐号或密码错误\"}");
        if (pwd.equals("captcha")) return picture(uin);
        return loggedIn(uin);
    }

    Reply captcha(Map<String, String> q) throws IOException {
        String uin = q.getOrDefault("uin", "");
        return captchaCode(q.getOrDefault("login_sid", "")).equals(q.get("value")) ? loggedIn(uin) : picture(uin);
    }
}
