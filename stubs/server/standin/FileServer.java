/*
 * Stand-in for the file host (files.example) that the resource download SDK and the game update
 * fetch from: serves the files under its root folder, and diffs between two of them (files or
 * folders) in the format that the stand-in hpatchz library (stubs/native/hpatchz.c) applies
 * (the diff names the old file by its size and FNV-1a hash).
 * Both honour a Range header ("bytes=a-" or "bytes=a-b").
 *   GET /<path>                           the file root/<path>
 *   GET /diff?old=<path>&new=<path>        file diff, or folder diff when both are folders
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class FileServer {
    public static final String HOST = "files.example";
    private static final int BLOCK = 16;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** The files it holds. */
    public final File root;
    /** The rate at which it sends, 0 for no limit (-Dstandin.bytesPerSecond sets the start value). */
    public volatile long bytesPerSecond = Long.getLong("standin.bytesPerSecond", 0);
    /** The path and query of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public FileServer(File root) {
        this.root = root;
        root.mkdirs();
    }

    public MockResponse route(HttpUrl url, RecordedRequest request) throws IOException {
        requests.add(url.encodedPath() + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery()));
        byte[] body;
        if (url.encodedPath().equals("/diff")) {
            File old = file(url.queryParameter("old")), neu = file(url.queryParameter("new"));
            if (old == null || neu == null) return new MockResponse().setResponseCode(404);
            body = old.isDirectory() && neu.isDirectory() ? diffDir(old, neu) : diff(Files.readAllBytes(old.toPath()), Files.readAllBytes(neu.toPath()));
        } else {
            File file = file(String.join("/", url.pathSegments()));
            if (file == null || file.isDirectory()) return new MockResponse().setResponseCode(404);
            body = Files.readAllBytes(file.toPath());
        }
        String range = request.getHeader("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) return ok(200, body, 0, body.length);
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(m.group(2)), body.length - 1);
        if (from >= body.length || from > to) {
            return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + body.length);
        }
        return ok(206, body, from, to + 1).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
    }

    /** The held file at a path below the root, or null when there is none. */
    public File file(String path) {
        if (path == null) return null;
        File file = new File(root, path).toPath().normalize().toFile();
        return file.exists() && file.toPath().startsWith(root.toPath().normalize()) ? file : null;
    }

    private MockResponse ok(int code, byte[] body, int from, int to) {
        MockResponse response = new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(body, from, to - from));
        return bytesPerSecond > 0 ? response.throttleBody(Math.max(1, bytesPerSecond / 10), 100, TimeUnit.MILLISECONDS) : response;
    }

    /** Copies of the old file's matching runs (found by BLOCK-byte blocks) and the new bytes between them. */
    public static byte[] diff(byte[] old, byte[] neu) throws IOException {
        Map<Integer, Integer> blocks = new HashMap<>();
        for (int i = 0; i + BLOCK <= old.length; i += BLOCK) {
            blocks.putIfAbsent(Arrays.hashCode(Arrays.copyOfRange(old, i, i + BLOCK)), i);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        long hash = 0xcbf29ce484222325L;
        for (byte b : old) hash = (hash ^ (b & 0xff)) * 0x100000001b3L;
        out.writeBytes("SDF1");
        out.writeLong(old.length);
        out.writeLong(hash);
        out.writeLong(neu.length);
        int i = 0, literal = 0;
        while (i < neu.length) {
            Integer at = i + BLOCK <= neu.length ? blocks.get(Arrays.hashCode(Arrays.copyOfRange(neu, i, i + BLOCK))) : null;
            if (at == null || !Arrays.equals(old, at, at + BLOCK, neu, i, i + BLOCK)) {
                i++;
                continue;
            }
            int length = BLOCK;
            while (at + length < old.length && i + length < neu.length && old[at + length] == neu[i + length]) length++;
            add(out, neu, literal, i);
            out.write('C');
            out.writeLong(at);
            out.writeLong(length);
            i += length;
            literal = i;
        }
        add(out, neu, literal, neu.length);
        out.write('E');
        return bytes.toByteArray();
    }

    private static void add(DataOutputStream out, byte[] neu, int from, int to) throws IOException {
        if (to == from) return;
        out.write('A');
        out.writeLong(to - from);
        out.write(neu, from, to - from);
    }

    /** A file diff for each file of the new folder's top level that the old folder lacks or holds otherwise. */
    public static byte[] diffDir(File old, File neu) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("SDD1");
        String[] names = neu.list();
        Arrays.sort(names);
        for (String name : names) {
            File target = new File(neu, name), base = new File(old, name);
            if (!target.isFile()) continue;
            byte[] was = base.isFile() ? Files.readAllBytes(base.toPath()) : new byte[0];
            byte[] now = Files.readAllBytes(target.toPath());
            if (Arrays.equals(was, now)) continue;
            byte[] diff = diff(was, now);
            byte[] encoded = name.getBytes(StandardCharsets.UTF_8);
            out.writeShort(encoded.length);
            out.write(encoded);
            out.writeLong(diff.length);
            out.write(diff);
        }
        out.writeShort(0);
        return bytes.toByteArray();
    }
}
