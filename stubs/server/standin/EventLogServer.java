/*
 * Stand-in for the analytics service: POST /batch_event takes the gzip-compressed JSON batch,
 * keeps each event it holds and answers {"code":0,"next":<heartbeat interval in seconds>}.
 * GET /risk/risk_labels (the eventlog-service hosts) answers a device's risk labels: one
 * unique_device_id per device_id (the one sent back, if any), to be cached for 24 hours.
 */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.concurrent.ConcurrentHashMap;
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

    /** The unique device id of each device id the risk lookups named. */
    public final Map<String, String> uniqueDeviceIds = new ConcurrentHashMap<>();

    /** The unique device id answered to each risk lookup, in order. */
    public final LinkedBlockingQueue<String> riskAnswers = new LinkedBlockingQueue<>();

    @Override
    public MockResponse route(HttpUrl url, RecordedRequest request) throws Exception {
        if (url.encodedPath().equals("/risk/risk_labels") && request.getMethod().equals("GET")) {
            return riskLabels(url.queryParameter("device_id"), url.queryParameter("unique_device_id"));
        }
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

    private MockResponse riskLabels(String deviceId, String sentBack) throws Exception {
        JSONObject answer;
        if (deviceId == null || deviceId.isEmpty()) {
            answer = new JSONObject().put("code", 1).put("msg", "device_id missing");
        } else {
            String unique = uniqueDeviceIds.computeIfAbsent(deviceId,
                    id -> sentBack != null && !sentBack.isEmpty() ? sentBack : UUID.randomUUID().toString());
            riskAnswers.add(unique);
            answer = new JSONObject().put("code", 0).put("data", new JSONObject()
                    .put("unique_device_id", unique).put("device_type", "phone")
                    .put("core_risk_control_info", "normal").put("risk_control_info", "normal")
                    .put("risk_control_last_ts", System.currentTimeMillis()).put("cache_time_in_hour", 24));
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
    }
}
