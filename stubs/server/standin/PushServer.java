/*
 * Stand-in for the push notification server that com.quadavio.push (and MarqueeSDK through it)
 * talks to: the WebSocket at wss://notification*.example/ws. Frames are JSON
 * {"type","trace_id","data"} with "data" the Base64 of a JSON object, both ways. It answers each
 * ping (3) with a pong (10005) carrying the socket id, keeps each socket's subscriptions from the
 * subscribe (1) and unsubscribe (2) frames and answers them (10002/10003, or 10004 with the error),
 * and sends a pushed notice (10001) to every open socket subscribed to its app code and type,
 * numbered per channel.
 */
package standin;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

public final class PushServer {

    private static PushServer instance;

    private volatile long heartBeatInterval;
    private volatile boolean answerPings = true;
    /** Every socket opened so far, oldest first. */
    public final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Last sequence sent per channel (app code/type). */
    private final Map<String, Integer> sequences = new ConcurrentHashMap<>();

    public PushServer() {
        instance = this;
    }

    /** The latest server, for the start command's steps. */
    public static PushServer getInstance() {
        return instance;
    }

    /** Heartbeat interval (ms) the pongs ask the client for; 0 asks for none. */
    public void setHeartBeatInterval(long interval) {
        heartBeatInterval = interval;
    }

    /** False leaves pings unanswered, as a dead link would. */
    public void setAnswerPings(boolean answer) {
        answerPings = answer;
    }

    MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new Session());
    }

    /** Pushes payload to every open socket subscribed to appCode and type; returns how many. */
    public synchronized int push(String appCode, String type, String payload) {
        String key = appCode + "/" + type;
        int sequence = sequences.merge(key, 1, Integer::sum);
        int sent = 0;
        for (Session session : sessions) {
            JSONObject filter = session.subscriptions.get(key);
            if (!session.open || filter == null) continue;
            Map<String, Object> channel = Map.of("notifications", List.of(Map.of("sequence", sequence, "data", payload)),
                    "hash_id", hash(filter), "filter", filter.toString());
            session.send(10001, "", Map.of("app_code", appCode, "current", Map.of(type, channel)));
            sent++;
        }
        return sent;
    }

    /** Drops every open socket without a close handshake, as a lost connection does: closes its stream. */
    public void drop() throws Exception {
        Field streams = RealWebSocket.class.getDeclaredField("streams");
        streams.setAccessible(true);
        for (Session session : sessions) {
            if (session.open) ((RealWebSocket.Streams) streams.get(session.socket)).getSource().close();
        }
    }

    /** Closes every open socket with a close handshake, as a server going away does. */
    public void goAway() {
        for (Session session : sessions) {
            if (session.open) session.socket.close(1001, "going away");
        }
    }

    private static String hash(JSONObject filter) {
        Map<String, Object> sorted = new TreeMap<>();
        for (Iterator<String> keys = filter.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, filter.opt(key));
        }
        return Integer.toHexString(sorted.toString().hashCode());
    }

    public final class Session extends WebSocketListener {
        /** This socket's subscriptions: app code/type to filter. */
        public final Map<String, JSONObject> subscriptions = new ConcurrentHashMap<>();
        public final AtomicInteger pings = new AtomicInteger();
        public volatile boolean open;
        private final String id = UUID.randomUUID().toString();
        private WebSocket socket;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            open = true;
            sessions.add(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            String traceId = "";
            try {
                JSONObject frame = new JSONObject(text);
                traceId = frame.optString("trace_id");
                int type = frame.getInt("type");
                if (type == 3) {
                    pings.incrementAndGet();
                    if (answerPings) {
                        send(10005, traceId, heartBeatInterval > 0
                                ? Map.of("socket_id", id, "heart_beat_interval", heartBeatInterval) : Map.of("socket_id", id));
                    }
                    return;
                }
                if (type != 1 && type != 2) throw new IllegalArgumentException("unknown frame type " + type);
                JSONObject request = new JSONObject(new String(Base64.getMimeDecoder().decode(frame.getString("data")),
                        StandardCharsets.UTF_8));
                String key = request.getString("app_code") + "/" + request.getString("type");
                if (type == 2) {
                    subscriptions.remove(key);
                    send(10003, traceId, Map.of("code", 200, "reason", "unsubscribed"));
                } else if (request.optInt("auth_type") != 0 && request.optString("token").isEmpty()) {
                    send(10004, traceId, Map.of("code", 401, "reason", "token required for auth_type " + request.optInt("auth_type")));
                } else {
                    JSONObject filter = request.optJSONObject("filter");
                    subscriptions.put(key, filter != null ? filter : new JSONObject());
                    send(10002, traceId, Map.of("code", 200, "reason", "subscribed", "hash_id", hash(subscriptions.get(key)),
                            "lastest_seq", sequences.getOrDefault(key, 0)));
                }
            } catch (Exception e) {
                send(10004, traceId, Map.of("code", 400, "reason", "bad request: " + e.getMessage()));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            open = false;
            webSocket.close(code, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            open = false;
        }

        void send(int type, String traceId, Map<String, ?> data) {
            String encoded = Base64.getEncoder().encodeToString(new JSONObject(data).toString().getBytes(StandardCharsets.UTF_8));
            socket.send(new JSONObject(Map.of("type", type, "trace_id", traceId, "data", encoded)).toString());
        }
    }
}
