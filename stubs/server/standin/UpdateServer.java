/*
 * Stand-in for the launcher's game update server (the hosts of the game update SDK's envs):
 * answers get_latest_game_info from the request and the packages the file server holds, one file
 * per version: packages/<appcode>/<version>.apk. An older client is offered the newest version,
 * forced when its main version differs; as a patch when the file server holds the client's own
 * version at the size the client reports, else as the full package.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateServer {
    public static final Set<String> HOSTS = Set.of("launcher.quadavio.com",
            "launcher-biz-platform-launcher-staging.quadavio.net", "launcher-biz-platform-launcher-dev.quadavio.net",
            "launcher-biz-platform-launcher-dev.renritia.net");

    private final FileServer files;

    public UpdateServer(FileServer files) {
        this.files = files;
    }

    public MockResponse route(HttpUrl url, RecordedRequest request) throws IOException, JSONException, NoSuchAlgorithmException {
        String appCode = url.queryParameter("appcode"), version = url.queryParameter("version");
        File[] held = new File(files.root, "packages/" + appCode).listFiles((dir, name) -> name.endsWith(".apk"));
        if (!url.encodedPath().equals("/api/game/get_latest_game_info") || appCode == null || version == null
                || held == null || held.length == 0) {
            return new MockResponse().setResponseCode(404).setBody("{\"msg\":\"unknown app\"}");
        }
        List<String> versions = new ArrayList<>();
        for (File file : held) versions.add(file.getName().substring(0, file.getName().length() - 4));
        versions.sort(UpdateServer::compareVersions);
        String latest = versions.get(versions.size() - 1);
        JSONObject answer = new JSONObject().put("state", 0).put("version", latest);
        if (compareVersions(version, latest) >= 0) {
            return json(answer.put("action", 0).put("update_type", 0));
        }
        String packagePath = "packages/" + appCode + "/" + latest + ".apk";
        String basePath = "packages/" + appCode + "/" + version + ".apk";
        File base = files.file(basePath);
        boolean patch = base != null && String.valueOf(base.length()).equals(url.queryParameter("size"));
        byte[] full = Files.readAllBytes(files.file(packagePath).toPath());
        JSONObject info = new JSONObject().put("package", new JSONObject()
                .put("file_id", versions.indexOf(latest) + 1)
                .put("url", "https://" + FileServer.HOST + "/" + packagePath)
                .put("package_size", String.valueOf(full.length))
                .put("md5", md5(full))
                .put("sub_channel", url.queryParameter("sub_channel")));
        if (patch) {
            byte[] diff = FileServer.diff(Files.readAllBytes(base.toPath()), full);
            info.put("patch", new JSONObject()
                    .put("file_id", 1000 + versions.indexOf(version) + 1)
                    .put("url", HttpUrl.get("https://" + FileServer.HOST + "/diff").newBuilder()
                            .addQueryParameter("old", basePath).addQueryParameter("new", packagePath).build().toString())
                    .put("package_size", String.valueOf(diff.length))
                    .put("md5", md5(diff)));
        }
        boolean force = !version.split("\\.")[0].equals(latest.split("\\.")[0]);
        return json(answer.put("action", force ? 1 : 2).put("update_type", patch ? 1 : 0).put("update_info", info));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** Dotted versions, number by number: 1.10.0 is newer than 1.9.2. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static long number(String part) {
        return part.matches("\\d+") ? Long.parseLong(part) : 0;
    }

    static String md5(byte[] bytes) throws NoSuchAlgorithmException {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
