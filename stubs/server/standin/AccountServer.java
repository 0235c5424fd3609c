/*
 * Stand-in for the account server (https://as*.account.example), which is not ours to run: it
 * keeps the games it serves, each with its config, and answers from that state and the request.
 * GET /app/v1/config?appCode=&platform=1 gives the game's config (status 2 for an app code it does
 * not know, 6 for a platform other than Android); GET /general/v1/server_time gives its clock in
 * unix seconds and whether the day is a holiday (a weekend, or a day in holidays, in Beijing time).
 * Answers use the server's envelope {"status","msg","data"}.
 */
package standin;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer {
    private static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");

    /** The games this server serves, by app code, each with the config it hands out. */
    public final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    /** Days that are holidays besides weekends. */
    public final Set<LocalDate> holidays = ConcurrentHashMap.newKeySet();

    public AccountServer() {
        apps.put("endfield", newApp("endfield"));
    }

    /** A game's config as a new game starts with: payments on, agreements on the web host. */
    public static JSONObject newApp(String appCode) {
        try {
            return config("https://webview.account.example/" + appCode, appCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject config(String web, String appCode) throws JSONException {
        JSONObject agreements = new JSONObject();
        for (String name : new String[]{"register", "privacy", "unbind", "childrenPrivacy", "game", "updateOverview", "account", "gameService"}) {
            agreements.put(name, web + "/agreement/" + name);
        }
        return new JSONObject()
                .put("antiAddiction", new JSONObject().put("minorPeriodStart", 20).put("minorPeriodEnd", 21))
                .put("payment", new JSONArray().put("alipay").put("wechat"))
                .put("app", new JSONObject()
                        .put("customerServiceUrl", web + "/customer-service?token={hg_token}")
                        .put("enablePayment", true).put("enableAuthenticate", true)
                        .put("enableAntiAddiction", true).put("enableAutoLogin", true)
                        .put("wechatAppId", "wx" + Integer.toHexString(appCode.hashCode()))
                        .put("alipayAppId", "2021" + Math.abs(appCode.hashCode()))
                        .put("oneLoginAppId", "")
                        .put("enableScanLogin", true).put("enableScanCamera", true))
                .put("agreementUrl", agreements)
                .put("scanUrl", new JSONObject().put("login", web + "/scan/login?scanId="));
    }

    MockResponse route(HttpUrl url, RecordedRequest request) throws JSONException {
        switch (url.encodedPath()) {
            case "/app/v1/config":
                return config(url);
            case "/general/v1/server_time":
                return serverTime();
            default:
                return new MockResponse().setResponseCode(404).setBody("no account stand-in for " + url.encodedPath());
        }
    }

    private MockResponse config(HttpUrl url) throws JSONException {
        JSONObject app = apps.get(String.valueOf(url.queryParameter("appCode")));
        if (app == null) {
            return answer(2, "app not found", null);
        }
        if (!"1".equals(url.queryParameter("platform"))) {
            return answer(6, "platform not supported", null);
        }
        return answer(0, "OK", app);
    }

    private MockResponse serverTime() throws JSONException {
        Instant now = Instant.now();
        LocalDate today = now.atZone(BEIJING).toLocalDate();
        boolean holiday = today.getDayOfWeek() == DayOfWeek.SATURDAY || today.getDayOfWeek() == DayOfWeek.SUNDAY
                || holidays.contains(today);
        return answer(0, "OK", new JSONObject().put("serverTime", now.getEpochSecond()).put("isHoliday", holiday));
    }

    private static MockResponse answer(int status, String msg, JSONObject data) throws JSONException {
        JSONObject body = new JSONObject().put("status", status).put("msg", msg);
        if (data != null) {
            body.put("data", data);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
