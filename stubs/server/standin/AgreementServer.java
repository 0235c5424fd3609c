/*
 * Stand-in for the u8 user server's game-terms endpoints (com.quadavio.platform.hguseragreement).
 * It keeps, per token, the agreement version the user agreed to, and the version at which each
 * document last changed. GET agreement_version tells whether the token's version is the latest
 * of its region and which documents changed since; POST update_agreement records the latest.
 * Hosts with "-global." are the overseas region (sg), the others the mainland (cn).
 */
package standin;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AgreementServer {
    private static AgreementServer instance;

    /** The agreement version at which each document last changed. */
    public final Map<String, Integer> changedAt = new ConcurrentHashMap<>(Map.of("service", 1, "privacy", 1, "childrenPrivacy", 1));
    /** Per token, the agreement version the user agreed to; a token not here never agreed. */
    public final Map<String, Integer> agreed = new ConcurrentHashMap<>();
    /** Tokens the server no longer accepts, as after a sign-out. */
    public final Set<String> expired = ConcurrentHashMap.newKeySet();

    public AgreementServer() {
        instance = this;
    }

    /** The latest server, for the start command's steps. */
    public static AgreementServer getInstance() {
        return instance;
    }

    /** A new agreement version in which the given document changed. */
    public synchronized void change(String document) {
        changedAt.put(document, changedAt.values().stream().max(Integer::compare).orElse(0) + 1);
    }

    MockResponse route(HttpUrl url, RecordedRequest request) throws Exception {
        boolean cn = !url.host().contains("-global.");
        boolean update = url.encodedPath().endsWith("/update_agreement");
        String token = update ? new JSONObject(request.getBody().readUtf8()).optString("token") : url.queryParameter("token");
        if (token == null || token.isEmpty() || expired.contains(token)) {
            return answer(10001, "invalid token", null);
        }
        int latest = 0;
        for (String document : documents(cn)) latest = Math.max(latest, changedAt.get(document));
        if (update) {
            agreed.put(token, latest);
            return answer(0, "ok", new JSONObject().put("version", latest));
        }
        int version = agreed.getOrDefault(token, 0);
        JSONObject urls = new JSONObject();
        JSONArray updated = new JSONArray();
        for (String document : documents(cn)) {
            urls.put(document, documentUrl(cn, document, changedAt.get(document)));
            if (changedAt.get(document) > version) updated.put(document);
        }
        if (cn) urls.put("updateOverview", documentUrl(true, "index", latest));
        return answer(0, "ok", new JSONObject().put("agreementUrl", urls).put("authorized", version > 0)
                .put("isLatestUserAgreement", version >= latest).put("updatedAgreement", updated));
    }

    private static String[] documents(boolean cn) {
        return cn ? new String[] {"service", "privacy", "childrenPrivacy"} : new String[] {"service", "privacy"};
    }

    private static String documentUrl(boolean cn, String document, int version) {
        return (cn ? "https://ak.company.example/protocol/" : "https://ak.company-global.example/protocol/{language}/")
                + document + "?version=" + version;
    }

    private static MockResponse answer(int status, String msg, JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("status", status).put("msg", msg);
        if (data != null) body.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
