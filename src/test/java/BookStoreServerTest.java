import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class BookStoreServerTest {
    static HttpServer server;
    static Proxy proxy;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BookStoreServer.start(0, new File("stubs/bookstore/catalogue.txt"));
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    static HttpURLConnection open(String url, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        if (range != null) c.setRequestProperty("range", range);
        return c;
    }

    static byte[] body(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static String search(String keyword, int style) throws Exception {
        return new String(body(open("http://pay.books.example/search/searchBook.sc?keyword="
                + URLEncoder.encode(keyword, "UTF-8") + "&style=" + style, null)), "UTF-8");
    }

    @Test
    public void searchFindsBooksByTitleWordAndByAuthor() throws Exception {
        String byTitle = search("星空", 0);
        assertTrue(byTitle.contains("bookId=144599\""));
        assertTrue(byTitle.contains("<pagetotal>1</pagetotal>"));
        assertFalse(byTitle.contains("bookId=124274"));
        String byAuthor = search("林远舟", 1);
        assertTrue(byAuthor.contains("bookId=124274\"") && byAuthor.contains("bookId=200002\""));
        assertFalse(byAuthor.contains("bookId=144599"));
        assertFalse(search("林远舟", 0).contains("showBookInfo"));
        assertFalse(search("不存在的词", 0).contains("showBookInfo"));
    }

    @Test
    public void wholeBookDownloadResumesFromARangedRequest() throws Exception {
        String url = "http://pay.books.example/book/downloadBook.sc?bookId=200001&type=0";
        assertTrue(new String(body(open(url, null)), "UTF-8").contains("<cmd>downloadbook</cmd>"));
        byte[] whole = body(open(url, "bytes=0-"));
        assertTrue(new String(whole, "UTF-8").startsWith("第一章 石阶"));
        HttpURLConnection rest = open(url, "bytes=100-");
        assertEquals(206, rest.getResponseCode());
        assertEquals("bytes 100-" + (whole.length - 1) + "/" + whole.length, rest.getHeaderField("Content-Range"));
        assertTrue(Arrays.equals(Arrays.copyOfRange(whole, 100, whole.length), body(rest)));
    }

    @Test
    public void unknownPathIsNotFound() throws Exception {
        assertEquals(404, open("http://pay.books.example/no/such/page.sc", null).getResponseCode());
    }
}
