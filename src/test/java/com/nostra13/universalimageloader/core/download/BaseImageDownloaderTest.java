/*
 * Exercises BaseImageDownloader and its two wrappers against an in-process HTTP server and
 * Robolectric's application, content resolver, assets and resources. Before each test, setUp
 * starts a fresh server on a free loopback port whose handlers branch on the Host and
 * If-None-Match headers, so each test drives one path of the downloader: plain and redirected
 * fetches, conditional revalidation recorded through FileCacheDao, 404, mirror-host failover
 * steered by the cs.downloadHosts system property, and the network-denied and slow-network
 * decorators. tearDown stops the server and clears that property, because a system property is
 * JVM-wide and would otherwise leak into later tests.
 */
package com.nostra13.universalimageloader.core.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.nd.Http404Exception;
import com.nostra13.universalimageloader.nd.LocalFileActiveException;
import com.nostra13.universalimageloader.nd.bean.FileCacheData;
import com.nostra13.universalimageloader.nd.dao.FileCacheDao;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseImageDownloaderTest {

    private HttpServer server;
    private String base;
    private Application app;
    private BaseImageDownloader downloader;
    /**
     * Local copy passed to the four-argument getStream; the test never writes it itself.
     */
    private File cached;

    /**
     * /img answers "img:" + the X-Token header, with an ETag, Last-Modified and max-age=600; 304 (max-age=60)
     * for If-None-Match "v1"; 500 when reached as "localhost". /moved redirects to /img; /gone is 404.
     */
    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/img", exchange -> {
            if (exchange.getRequestHeaders().getFirst("Host").startsWith("localhost")) {
                reply(exchange, 500, null);
            } else if ("\"v1\"".equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.getResponseHeaders().set("Cache-Control", "max-age=60");
                reply(exchange, 304, null);
            } else {
                exchange.getResponseHeaders().set("ETag", "\"v1\"");
                exchange.getResponseHeaders().set("Last-Modified", "Tue, 01 Dec 2026 10:00:00 GMT");
                exchange.getResponseHeaders().set("Cache-Control", "public, max-age=600");
                reply(exchange, 200, "img:" + exchange.getRequestHeaders().getFirst("X-Token"));
            }
        });
        server.createContext("/moved", exchange -> {
            // base is read when a request arrives, after setUp has assigned it below, so using it
            // before server.start is not a problem.
            exchange.getResponseHeaders().set("Location", base + "/img");
            reply(exchange, 302, null);
        });
        server.createContext("/gone", exchange -> reply(exchange, 404, null));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        downloader = new BaseImageDownloader(app);
        cached = new File(app.getCacheDir(), "cached.img");
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("cs.downloadHosts");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpServer there is no body, while 0 would mean chunked; writing
        // the empty array afterwards sends nothing.
        exchange.sendResponseHeaders(code, body == null ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        // try-with-resources closes the downloader's stream, and with it the HTTP connection.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static HashMap<String, String> headers(String name, String value) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(name, value);
        return headers;
    }

    @Test
    public void opensStreamForEachUriKind() throws Exception {
        // The echoed X-Token proves the extra-headers map reaches the request.
        assertEquals("img:abc", read(downloader.getStream(base + "/img", null, headers("X-Token", "abc"))));
        // The 302 is followed to /img; with no headers map, getFirst gives null and the
        // concatenation yields "img:null".
        assertEquals("img:null", read(downloader.getStream(base + "/moved", null, null)));

        File file = new File(app.getCacheDir(), "local.txt");
        Files.write(file.toPath(), "local".getBytes(StandardCharsets.UTF_8));
        assertEquals("local", read(downloader.getStream("file://" + file.getPath(), null, null)));

        Uri content = Uri.parse("content://com.example.photos/7");
        // The shadow resolver hands back this stream for the content URI, so no real provider is
        // needed.
        shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("content".getBytes(StandardCharsets.UTF_8)));
        assertEquals("content", read(downloader.getStream(content.toString(), null, null)));

        // Only non-emptiness is checked for the asset and the drawable, since the test does not
        // fix their bytes.
        assertTrue(read(downloader.getStream("assets://images/android-logo-mask.png", null, null)).length() > 0);
        assertTrue(read(downloader.getStream("drawable://" + android.R.drawable.star_on, null, null)).length() > 0);
        try {
            // An unknown scheme fails before any connection is tried.
            downloader.getStream("ftp://127.0.0.1/x.png", null, null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void validatesCachedCopyAndRecordsCacheData() throws Exception {
        String url = base + "/img";
        // With an empty headers map the server answers 200, and the downloader stores that
        // response's ETag, Last-Modified and expiry.
        assertEquals("img:null", read(downloader.getStream(url, null, cached, new HashMap<>())));
        FileCacheData stored = FileCacheDao.queryByUrl(url);
        assertEquals("\"v1\"", stored.geteTag());
        assertEquals("Tue, 01 Dec 2026 10:00:00 GMT", stored.getLastModify());
        // Expiry is the time of the reply plus max-age 600 s; e.g. checked 200 ms later it is
        // 599800 ms, and the bound allows up to 10 s of delay.
        long expiresIn = stored.getExpiredDate().getTime() - System.currentTimeMillis();
        assertTrue(expiresIn > 590_000 && expiresIn <= 600_000);

        try {
            // A 304 is not returned as a stream: the downloader signals that the local copy is
            // still valid by throwing LocalFileActiveException.
            downloader.getStream(url, null, cached, headers("If-None-Match", "\"v1\""));
            fail();
        } catch (LocalFileActiveException expected) {
        }
        // The 304's own max-age=60 replaces the earlier 600 s expiry.
        expiresIn = FileCacheDao.queryByUrl(url).getExpiredDate().getTime() - System.currentTimeMillis();
        assertTrue(expiresIn > 50_000 && expiresIn <= 60_000);
        // getDownloadFileCacheData must read the same record that FileCacheDao holds.
        assertEquals(FileCacheDao.queryByUrl(url).getExpiredDate(), downloader.getDownloadFileCacheData(url).getExpiredDate());

        try {
            // A 404 is mapped to Http404Exception even when a local copy is given.
            downloader.getStream(base + "/gone", null, cached, new HashMap<>());
            fail();
        } catch (Http404Exception expected) {
        }
    }

    @Test
    public void failsOverToMirrorHostsOnlyWhenOriginalHostIsListed() throws Exception {
        // Naming localhost makes the /img handler answer 500.
        String url = "http://localhost:" + server.getAddress().getPort() + "/img";
        System.setProperty("cs.downloadHosts", "127.0.0.1");
        // localhost is not in the list, so the downloader does not fail over and gives null after
        // the 500.
        assertNull(downloader.getStream(url, null, cached, new HashMap<>()));

        System.setProperty("cs.downloadHosts", "localhost,127.0.0.1");
        HashMap<String, String> headers = headers("If-None-Match", "\"v1\"");
        headers.put("X-Token", "t");
        assertEquals("img:t", read(downloader.getStream(url, null, cached, headers)));
        // The caller's map loses If-None-Match on failover, which is why the mirror sends a full
        // "img:t" body rather than a 304.
        assertFalse(headers.containsKey("If-None-Match"));
        // The cache record stays under the original localhost URL, not the mirror's.
        assertEquals("\"v1\"", FileCacheDao.queryByUrl(url).geteTag());
    }

    @Test
    public void networkDeniedAndSlowNetworkDecorators() throws Exception {
        String url = base + "/img";
        String file = "file://" + File.createTempFile("local", ".txt", app.getCacheDir()).getPath();
        NetworkDeniedImageDownloader denied = new NetworkDeniedImageDownloader(downloader);
        try {
            // Both getStream overloads refuse network URIs with IllegalStateException.
            denied.getStream(url, null, null);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            denied.getStream(url, null, cached, new HashMap<>());
            fail();
        } catch (IllegalStateException expected) {
        }
        // Local schemes still pass through the denying wrapper; the temp file is empty, so only
        // non-null is checked.
        assertNotNull(denied.getStream(file, null, null));

        SlowNetworkImageDownloader slow = new SlowNetworkImageDownloader(downloader);
        InputStream network = slow.getStream(url, null, cached, new HashMap<>());
        assertTrue(network instanceof FlushedInputStream);
        assertEquals("img:null", read(network));
        assertFalse(slow.getStream(file, null, null) instanceof FlushedInputStream);
    }
}
