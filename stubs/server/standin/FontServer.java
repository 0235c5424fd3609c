/*
 * Stand-in for the file host of the web view's fonts (webviewconfig.json, core.font): HEAD answers
 * a font's length, GET its bytes, 404 a name it doesn't hold. The fonts it holds are the Android
 * fonts that Robolectric's font package carries (class path fonts/).
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class FontServer {

    /** Requests received, in order, as "METHOD name". */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    MockResponse route(HttpUrl url, RecordedRequest request) throws IOException {
        String name = url.pathSegments().get(url.pathSize() - 1);
        requests.add(request.getMethod() + " " + name);
        byte[] font;
        try (InputStream in = FontServer.class.getResourceAsStream("/fonts/" + name)) {
            if (in == null) return new MockResponse().setResponseCode(404);
            font = in.readAllBytes();
        }
        if ("HEAD".equals(request.getMethod())) {
            return new MockResponse().setHeader("Content-Length", font.length);
        }
        return new MockResponse().setBody(new Buffer().write(font));
    }
}
