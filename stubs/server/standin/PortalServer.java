/*
 * Stand-in for the web portal's server (webportalconfig.json's redDotURL, https://portal.company.example):
 * it keeps the posts published per language and, per account token, the newest post the account
 * has seen. GET /api/v1/reddot?[lang=][&u8_token=] answers {"code":0,"data":{"redDot":b}}: true while
 * a post in that language (any language without lang) is newer than the token's last seen one;
 * without a token, while there is any post.
 */
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class PortalServer {

    private static PortalServer instance;

    /** The language of each post, in the order published (a post's number is its index + 1). */
    private final List<String> posts = new CopyOnWriteArrayList<>();
    /** The newest post number each token has seen. */
    private final Map<String, Integer> seen = new ConcurrentHashMap<>();

    public PortalServer() {
        instance = this;
    }

    /** The latest server, for the start command's steps. */
    public static PortalServer getInstance() {
        return instance;
    }

    /** Publishes a post in a language; returns its number. */
    public synchronized int post(String lang) {
        posts.add(lang);
        return posts.size();
    }

    /** What the portal's page records when the account opens it: every post so far seen. */
    public void seen(String token) {
        seen.put(token, posts.size());
    }

    MockResponse route(HttpUrl url) throws JSONException {
        if (!url.encodedPath().equals("/api/v1/reddot")) {
            return new MockResponse().setResponseCode(404).setBody("no portal stand-in for " + url.encodedPath());
        }
        String lang = url.queryParameter("lang");
        String token = url.queryParameter("u8_token");
        int last = token == null ? 0 : seen.getOrDefault(token, 0);
        boolean redDot = false;
        for (int i = last; i < posts.size(); i++) {
            redDot |= lang == null || lang.equals(posts.get(i));
        }
        return new MockResponse().setBody(new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("redDot", redDot)).toString());
    }
}
