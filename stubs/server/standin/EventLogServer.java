/*
 * Stand-in for the analytics service: POST /batch_event takes the gzip-compressed JSON batch,
 * keeps each event it holds and answers {"code":0,"next":<heartbeat interval in seconds>}.
 */
package standin;

import java.util.zip.GZIPInputStream;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventLogServer implements StandIn.Router {

    /** Every event received, in order. */
    public final LinkedBlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();

    /** The heartbeat interval this service asks the clients for, in seconds. */
    public volatile long nextSeconds = 60;

    @Override
    public MockResponse route(HttpUrl url, RecordedRequest request) throws Exception {
        if (!url.encodedPath().equals("/batch_event") || !request.getMethod().equals("POST")) {
            return new MockResponse().setResponseCode(404);
        }
        byte[] body = request.getBody().readByteArray();
        if ("gzip".equals(request.getHeader("content-encoding"))) {
            body = new GZIPInputStream(new java.io.ByteArrayInputStream(body)).readAllBytes();
        }
        JSONArray data = new JSONObject(new String(body, "UTF-8")).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            events.add(data.getJSONObject(i));
        }
        return new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new JSONObject().put("code", 0).put("next", nextSeconds).toString());
    }
}
