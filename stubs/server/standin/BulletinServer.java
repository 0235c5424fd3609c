/*
 * Stand-in for the bulletin server (bulletinconfig.json's requestHost, https://bulletin.company.example):
 * it keeps the bulletins published per app code, type and language, and answers
 * GET /bulletin/v2/info?code=&type=[&lang=] with the list online for them:
 * {"code":0,"data":{"type","key","popupVersion","updatedAt","onlineList":[{"cid","version","needRedDot","needPopup"}]}}
 * (400 without code or type). Publishing a cid again makes a new version of it; a publish that asks
 * for a popup raises the list's popup version. Clients learn of a publish from the push server.
 */
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BulletinServer {

    private static BulletinServer instance;

    /** The lists by "code_type_lang" (lang empty for a request without one). */
    private final Map<String, Board> boards = new ConcurrentHashMap<>();

    public BulletinServer() {
        instance = this;
    }

    /** The latest server, for the start command's steps. */
    public static BulletinServer getInstance() {
        return instance;
    }

    private static final class Board {
        final Map<String, JSONObject> items = new ConcurrentHashMap<>();
        int popupVersion;
        long updatedAt;
    }

    /** Puts a bulletin online (or a new version of it); returns its version. */
    public synchronized int publish(String code, int type, String lang, String cid, boolean needRedDot, boolean needPopup) throws JSONException {
        Board board = boards.computeIfAbsent(code + "_" + type + "_" + lang, key -> new Board());
        JSONObject old = board.items.get(cid);
        int version = old == null ? 1 : old.getInt("version") + 1;
        board.items.put(cid, new JSONObject().put("cid", cid).put("version", version)
                .put("needRedDot", needRedDot).put("needPopup", needPopup));
        if (needPopup) board.popupVersion++;
        board.updatedAt = System.currentTimeMillis() / 1000;
        return version;
    }

    MockResponse route(HttpUrl url) throws JSONException {
        String code = url.queryParameter("code");
        String type = url.queryParameter("type");
        if (code == null || type == null || !type.matches("\\d+")) {
            return new MockResponse().setResponseCode(400).setBody(new JSONObject()
                    .put("code", 400).put("msg", "code and a numeric type are required").toString());
        }
        String lang = url.queryParameter("lang") == null ? "" : url.queryParameter("lang");
        String key = code + "_" + type + "_" + lang;
        Board board = boards.getOrDefault(key, new Board());
        JSONObject data = new JSONObject().put("type", Integer.parseInt(type)).put("key", key)
                .put("popupVersion", board.popupVersion).put("updatedAt", board.updatedAt)
                .put("onlineList", new JSONArray(board.items.values()));
        return new MockResponse().setBody(new JSONObject().put("code", 0).put("msg", "OK").put("data", data).toString());
    }
}
