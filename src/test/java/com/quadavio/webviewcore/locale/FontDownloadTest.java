/*
 * Checks the font download that init starts for its language, against local servers whose fonts
 * service records each request as its method plus file name. Tests poll with a local await that
 * fails after 20 seconds. They compare the cached file with the bundled test resource by length
 * and fetch it back through the local WebviewHttpServer. The second test deletes the temporary
 * download directory so writes fail, then counts requests to show how many rounds run and that
 * setting the language again starts a new run.
 */
package com.quadavio.webviewcore.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.webviewapp.WebviewHttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Services;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FontDownloadTest {

    /**
     * Created when the class loads, so startServers can hand it to the servers and count can read
     * its requests.
     */
    private static final Services services = new Services();
    private static StandIn servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = StandIn.start(services);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    @Before
    public void initTheCoreInEnglish() throws Exception {
        WebViewSdk.isInit = false;
        WebViewSdk.setLanguage("en-us");
        WebViewSdk.setupGlobalConfig("stable", new JSONObject().put("region", "cn"), null);
        WebViewSdk.setContext(RuntimeEnvironment.getApplication());
        // Each test starts from an English init, which is what starts the DroidSans.ttf download
        // checked below.
        assertEquals(0, WebViewSdk.initSync());
    }

    @Test
    public void initDownloadsTheLanguagesFontWhichTheLocalServerThenGivesToPages() throws Exception {
        File font = new File(FontDownloadManager.INSTANCE.getFontCachePath(), "DroidSans.ttf");
        int length;
        try (InputStream in = getClass().getResourceAsStream("/fonts/DroidSans.ttf")) {
            length = in.readAllBytes().length;
        }
        // Waits for the full length of the bundled resource, so a file still being written does
        // not pass.
        await(() -> font.length() == length);
        // The download is preceded by a HEAD request for the same file.
        assertTrue(services.fonts.requests.contains("HEAD DroidSans.ttf"));

        WebviewHttpServer.getInstance().startServer();
        // The port stays 0 until the server has bound one, so the URLs below need it set.
        await(() -> WebviewHttpServer.port != 0);
        // Proxy.NO_PROXY keeps the loopback request off any system proxy.
        HttpURLConnection local = (HttpURLConnection) new URL("http://127.0.0.1:" + WebviewHttpServer.port + "/font/DroidSans.ttf").openConnection(Proxy.NO_PROXY);
        try (InputStream in = local.getInputStream()) {
            assertEquals(length, in.readAllBytes().length);
        }
        // The local server allows any origin, so pages from other hosts can load the font.
        assertEquals("*", local.getHeaderField("Access-Control-Allow-Origin"));
        HttpURLConnection versioned = (HttpURLConnection) new URL("http://127.0.0.1:" + WebviewHttpServer.port + "/font/DroidSans.ttf?v=2").openConnection(Proxy.NO_PROXY);
        // A version query string does not change which file is served.
        assertEquals(200, versioned.getResponseCode());
        HttpURLConnection missing = (HttpURLConnection) new URL("http://127.0.0.1:" + WebviewHttpServer.port + "/font/None.ttf").openConnection(Proxy.NO_PROXY);
        // A font that is not in the cache gets 404.
        assertEquals(404, missing.getResponseCode());
    }

    @Test
    public void aDownloadThatCantBeWrittenStopsAfterThreeRoundsAndCanBeStartedAgain() throws Exception {
        // Adds a language whose only font is DroidSansMono, so its requests are counted apart from
        // the DroidSans requests of the English init.
        WebViewConfig.getCoreConfig().fontDownloadMap.put("xx-test", List.of("https://static.company.example/web-font/DroidSansMono.ttf"));
        File temp = new File(FontDownloadManager.INSTANCE.getFontTempCachePath());
        // Without the temporary directory the download cannot be written. The finally block
        // recreates it so later tests can write again.
        assertTrue(temp.delete());
        try {
            WebViewSdk.setLanguage("xx-test");
            // Three GET attempts make one run, and then the download stops.
            await(() -> count("GET DroidSansMono.ttf") == 3);
            // setLanguage is repeated inside the poll until a second HEAD appears. A single call
            // could arrive while the first run is still stopping.
            await(() -> {
                WebViewSdk.setLanguage("xx-test");
                return count("HEAD DroidSansMono.ttf") == 2;
            });
            await(() -> count("GET DroidSansMono.ttf") == 6);
            // The second run also ends after three GETs, six in all. HEAD stays at 2, so the
            // repeated setLanguage calls started only one more run.
            assertEquals(2, count("HEAD DroidSansMono.ttf"));
        } finally {
            temp.mkdirs();
        }
    }

    private static long count(String request) {
        return services.fonts.requests.stream().filter(request::equals).count();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds from now, with the condition checked every 50 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
