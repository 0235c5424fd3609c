/*
 * Exercises the resource download module through HGDownloadSDKForUnity, whose tasks are served by
 * bound services that Game.createBoundServices brings up on each wait. The tests write source
 * files into a folder the FileServer serves. They then start downloads, unzips, file and folder
 * patches, updates and cleanups, and poll task states until an end state. Finally they compare the
 * bytes written under the out folder. The waits treat 100 as ready after init, 102 as paused, 105
 * as done and -100 as a task that is gone, while refused calls return negative codes.
 */
package com.quadavio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import game.Game;
import standin.FileServer;
import standin.Services;
import standin.StandIn;

/** The resource download SDK as the game calls it: HGDownloadSDKForUnity, through HGDownloadService. */
@RunWith(RobolectricTestRunner.class)
public class HGDownloadSDKTest {
    private static Services services;
    private static StandIn servers;
    /**
     * Served under the file server's root as download-test; the URLs built by file point into it.
     */
    private static File res;
    private final HGDownloadSDKForUnity sdk = HGDownloadSDKForUnity.getInstance();
    private Application app;
    private File out;

    @BeforeClass
    public static void startServers() throws Exception {
        services = new Services();
        servers = StandIn.start(services);
        res = new File(services.files.root, "download-test");
        res.mkdirs();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        servers.close();
    }

    @Before
    public void init() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test starts unthrottled; the tests that need a download still running set a rate
        // and put it back to 0 to let it finish.
        services.files.bytesPerSecond = 0;
        File root = new File(app.getFilesDir(), "download");
        root.mkdirs();
        out = new File(app.getFilesDir(), "out");
        out.mkdirs();
        // Init is given the download root as JSON and becomes ready asynchronously, so the test
        // waits for state 100 before using it.
        sdk.init(app, new JSONObject().put("downloadPath", root.getPath()).toString());
        waitFor(() -> sdk.getSDKState() == 100);
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Each pass brings the bound services up, runs the main looper and sleeps 20 ms for the
        // service threads. The condition is first checked after one pass, and the assert fails
        // after 20 seconds.
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Game.createBoundServices(app);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!done.getAsBoolean());
        Game.createBoundServices(app);
    }

    /** Waits for the task to end and returns its end state. */
    private int end(long id) throws Exception {
        waitFor(() -> {
            int state = sdk.getTaskState(id);
            // 105, any state of 200 or more, or any negative state ends the wait, so a failed task
            // returns at once instead of timing out.
            return state == 105 || state >= 200 || state < 0;
        });
        return sdk.getTaskState(id);
    }

    /** The game's finish of a done task: the task is gone once the service has cleared it. */
    private void finish(long id) throws Exception {
        // finish must be accepted with 0; the service then clears the task, which getTaskState
        // shows as -100.
        assertEquals(0, sdk.finish(id));
        waitFor(() -> sdk.getTaskState(id) == -100);
    }

    private static byte[] held(String name, int size, int seed) throws Exception {
        // A seeded Random gives the same bytes for the same seed, and those bytes are returned for
        // the comparison.
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        Files.write(new File(res, name).toPath(), bytes);
        return bytes;
    }

    private static JSONObject file(String name, long size, int id, String path) throws Exception {
        // Each entry gives the file's url on the file server, the size the download will check,
        // the fileId and the path relative to the target folder.
        return new JSONObject().put("url", "https://" + FileServer.HOST + "/download-test/" + name)
                .put("size", size).put("fileId", id).put("path", path);
    }

    private byte[] output(String path) throws Exception {
        return Files.readAllBytes(new File(out, path).toPath());
    }

    @Test
    public void downloadsAListOfFilesThroughTheServiceAndFinishes() throws Exception {
        byte[] a = held("list-a.bin", 150000, 1), b = held("list-b.bin", 70000, 2);
        JSONArray files = new JSONArray().put(file("list-a.bin", a.length, 1, "list/a.bin")).put(file("list-b.bin", b.length, 2, "list/b.bin"));

        long id = sdk.download(app, "list", files.toString(), out.getPath(), 1, 0);

        assertTrue(id > 0);
        assertEquals(105, end(id));
        // Both sizes equal the two files together: 150000 + 70000 = 220000 bytes.
        assertEquals(a.length + b.length, sdk.getTotalDownloadSize(id));
        assertEquals(a.length + b.length, sdk.getDownloadedSize(id));
        assertArrayEquals(a, output("list/a.bin"));
        assertArrayEquals(b, output("list/b.bin"));
        finish(id);
    }
    @Test
    public void unzipsAZipIntoTheGivenFolder() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip has no folder entries, so zip/sub must be created while unpacking; the empty
        // path puts the entries straight under the target folder.
        try (ZipOutputStream entries = new ZipOutputStream(zip)) {
            entries.putNextEntry(new ZipEntry("zip/x.txt"));
            entries.write("hello".getBytes());
            entries.putNextEntry(new ZipEntry("zip/sub/y.txt"));
            entries.write("world".getBytes());
        }
        Files.write(new File(res, "pack.zip").toPath(), zip.toByteArray());

        // Differs from the plain downloads only in the last argument, 1 instead of 0.
        long id = sdk.download(app, "zip", new JSONArray().put(file("pack.zip", zip.size(), 3, "")).toString(), out.getPath(), 1, 1);

        assertEquals(105, end(id));
        assertEquals("hello", new String(output("zip/x.txt")));
        assertEquals("world", new String(output("zip/sub/y.txt")));
        finish(id);
    }

    @Test
    public void unzipsAZipThatListsItsFolders() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream entries = new ZipOutputStream(zip)) {
            // Here the folder has its own empty entry, dirs/, and the file inside must still be
            // unpacked.
            entries.putNextEntry(new ZipEntry("dirs/"));
            entries.putNextEntry(new ZipEntry("dirs/x.txt"));
            entries.write("hello".getBytes());
        }
        Files.write(new File(res, "dirs.zip").toPath(), zip.toByteArray());

        long id = sdk.download(app, "dirs", new JSONArray().put(file("dirs.zip", zip.size(), 13, "")).toString(), out.getPath(), 1, 1);

        assertEquals(105, end(id));
        assertEquals("hello", new String(output("dirs/x.txt")));
        finish(id);
    }

    @Test
    public void patchesTheBaseFileAndFetchesTheWholeFileWhenThePatchDoesNotFit() throws Exception {
        byte[] old = held("patch-old.bin", 100000, 4);
        byte[] neu = old.clone();
        // The new file differs from the old by one flipped bit at byte 10 and one at byte 60000.
        neu[10] ^= 1;
        neu[60000] ^= 1;
        Files.write(new File(res, "patch-new.bin").toPath(), neu);
        // baseFile names the local file the patch is applied to, and patchUrl asks the file server
        // for a diff of the two versions.
        JSONObject entry = file("patch-new.bin", neu.length, 5, "patched.bin").put("baseFile", "patched.bin")
                .put("patchUrl", "https://" + FileServer.HOST + "/diff?old=download-test/patch-old.bin&new=download-test/patch-new.bin");
        String files = new JSONArray().put(entry).toString();

        // The old bytes sit at the base path before the download starts, so the patch has its
        // base.
        Files.write(new File(out, "patched.bin").toPath(), old);
        long id = sdk.download(app, "patch", files, out.getPath(), out.getPath(), 1, 0, 1);
        assertEquals(105, end(id));
        assertArrayEquals(neu, output("patched.bin"));
        // The whole new file was never requested, so the content came from the patch.
        assertFalse(services.files.requests.contains("/download-test/patch-new.bin"));
        finish(id);

        // a base that is not the one the patch was made from: the patcher refuses it, the whole file is fetched
        Files.write(new File(out, "patched.bin").toPath(), neu.clone());
        // One flipped bit makes a base the patch was not made from.
        old[0] ^= 1;
        Files.write(new File(out, "patched.bin").toPath(), old);
        id = sdk.download(app, "patch2", files, out.getPath(), out.getPath(), 1, 0, 1);
        assertEquals(105, end(id));
        assertArrayEquals(neu, output("patched.bin"));
        // This time the whole file was requested.
        assertTrue(services.files.requests.contains("/download-test/patch-new.bin"));
        finish(id);
    }

    @Test
    public void patchesAFolder() throws Exception {
        File v1 = new File(res, "folder-v1"), v2 = new File(res, "folder-v2"), mine = new File(out, "folder");
        v1.mkdirs();
        v2.mkdirs();
        mine.mkdirs();
        // v1 and the local folder hold the same kept.txt; v2 adds a word to it and adds added.txt.
        for (File dir : new File[] {v1, mine}) Files.write(new File(dir, "kept.txt").toPath(), "one two three four five six seven".getBytes());
        Files.write(new File(v2, "kept.txt").toPath(), "one two three four five six seven eight".getBytes());
        Files.write(new File(v2, "added.txt").toPath(), "added".getBytes());
        // The patch size sent with the folder is the exact length of the diff of these two
        // folders.
        int size = FileServer.diffDir(v1, v2).length;
        JSONObject folder = new JSONObject().put("folderId", 7).put("patchSize", size).put("path", "folder")
                .put("patchUrl", "https://" + FileServer.HOST + "/diff?old=download-test/folder-v1&new=download-test/folder-v2");

        long id = sdk.downloadFolder(app, "folder", out.getPath(), new JSONArray().put(folder).toString(), 1);

        assertEquals(105, end(id));
        assertEquals("one two three four five six seven eight", new String(output("folder/kept.txt")));
        assertEquals("added", new String(output("folder/added.txt")));
        finish(id);
    }

    @Test
    public void pausesResumesAndCancelsADownload() throws Exception {
        byte[] big = held("slow.bin", 200000, 6);
        // At 50000 bytes a second, the 200000-byte file takes about four seconds, which leaves
        // time to see it running and to pause it.
        services.files.bytesPerSecond = 50000;
        long id = sdk.download(app, "slow", new JSONArray().put(file("slow.bin", big.length, 8, "slow.bin")).toString(), out.getPath(), 1, 0);
        // Bytes have arrived and a speed has been measured, so the task is running when the state
        // is asserted.
        waitFor(() -> sdk.getDownloadedSize(id) > 0 && sdk.getDownloadSpeed(id) > 0);
        assertEquals(101, sdk.getTaskState(id));

        assertEquals(0, sdk.pause(id));
        waitFor(() -> sdk.getTaskState(id) == 102);
        assertEquals(0, sdk.resume(id));
        // Unthrottled before waiting for the end, so the rest of the file arrives quickly.
        services.files.bytesPerSecond = 0;
        assertEquals(105, end(id));
        assertArrayEquals(big, output("slow.bin"));
        finish(id);

        services.files.bytesPerSecond = 50000;
        long cancelled = sdk.download(app, "cancel", new JSONArray().put(file("slow.bin", big.length, 9, "cancelled.bin")).toString(), out.getPath(), 1, 0);
        waitFor(() -> sdk.getDownloadedSize(cancelled) > 0);
        assertEquals(0, sdk.pause(cancelled)); // cancelled from its pause
        waitFor(() -> sdk.getTaskState(cancelled) == 102);
        // Cancel and clear from the paused state removes the task, and no output file is left at
        // the path.
        assertEquals(0, sdk.cancelAndClear(cancelled));
        waitFor(() -> sdk.getTaskState(cancelled) == -100);
        assertFalse(new File(out, "cancelled.bin").exists());

        // a plain cancel gives back only the one permit it took
        long plain = sdk.download(app, "plain", new JSONArray().put(file("slow.bin", big.length, 18, "plain.bin")).toString(), out.getPath(), 1, 0);
        waitFor(() -> sdk.getDownloadedSize(plain) > 0);
        assertEquals(0, sdk.cancel(plain));
        waitFor(() -> sdk.getTaskState(plain) == -100);
        // Reached through HGDownloadSDK's private hgDownloadTaskManagement field; after the cancel
        // exactly one permit must be free.
        Semaphore permits = ReflectionHelpers.getField(ReflectionHelpers.getField(HGDownloadSDK.getInstance(), "hgDownloadTaskManagement"), "semaphore");
        assertEquals(1, permits.availablePermits());
    }

    @Test
    public void anUpdateCalledAgainWithANewListFetchesTheNewList() throws Exception {
        byte[] a = held("upd-a.bin", 200000, 14), b = held("upd-b.bin", 30000, 15);
        String base = "https://" + FileServer.HOST + "/download-test";
        services.files.bytesPerSecond = 50000;
        // The first list holds only upd-a.bin; the slow rate lets the task be paused while it is
        // running.
        long id = sdk.update(app, "upd", out.getPath(), base, new JSONObject().put("version", "1").put("files", new JSONArray()
                .put(new JSONObject().put("name", "upd-a.bin").put("md5", "-").put("size", a.length).put("fileId", 16).put("diffType", 1))).toString(), 1);
        waitFor(() -> sdk.getDownloadedSize(id) > 0 && sdk.getTaskState(id) == 101);
        assertEquals(0, sdk.pause(id));
        waitFor(() -> sdk.getTaskState(id) == 102);
        services.files.bytesPerSecond = 0;

        // The same name called again with version 2 returns the same id, and the task ends with
        // upd-b.bin.
        assertEquals(id, sdk.update(app, "upd", out.getPath(), base, new JSONObject().put("version", "2").put("files", new JSONArray()
                .put(new JSONObject().put("name", "upd-b.bin").put("md5", "-").put("size", b.length).put("fileId", 17).put("diffType", 1))).toString(), 1));

        assertEquals(105, end(id));
        assertArrayEquals(b, output("upd-b.bin"));
        finish(id);
    }

    @Test
    public void aSizeOrMd5ThatDoesNotMatchEndsIn208() throws Exception {
        byte[] bytes = held("check.bin", 30000, 10);
        // The stated size is one byte short, 29999 for a 30000-byte file, so the task ends in 208
        // and its info names fileId 11.
        long id = sdk.download(app, "size", new JSONArray().put(file("check.bin", bytes.length - 1, 11, "size.bin")).toString(), out.getPath(), 1, 0);
        assertEquals(208, end(id));
        assertEquals(11, new JSONObject(sdk.getTaskInfo(id)).getInt("fileId"));
        assertEquals(0, sdk.cancelAndClear(id));
        waitFor(() -> sdk.getTaskState(id) == -100);

        String total = new JSONArray().put(new JSONObject().put("name", "check.bin").put("fileId", 12).put("size", bytes.length)
                .put("md5", "0123456789abcdef0123456789abcdef")).toString();
        String base = "https://" + FileServer.HOST + "/download-test";
        // The listed md5 does not match the file, so updateV3 ends in 208 too, naming fileId 12.
        long md5 = sdk.updateV3(app, "md5", "[]", out.getPath(), base, base, total, "{\"files\":[]}", 1, 2);
        assertEquals(208, end(md5));
        assertEquals(12, new JSONObject(sdk.getTaskInfo(md5)).getInt("fileId"));
        assertEquals(0, sdk.cancelAndClear(md5));
        waitFor(() -> sdk.getTaskState(md5) == -100);
    }

    @Test
    public void refusesMalformedCalls() throws Exception {
        // Text that is not JSON, or an entry missing fields, returns -108; size 0 returns -104; an
        // empty path with a non-zero size returns -111; an unknown task id reads -100.
        assertEquals(-108, sdk.init(app, "not json"));
        assertEquals(-108L, sdk.download(app, "bad", "[{\"url\":\"x\"}]", out.getPath(), 1, 0));
        assertEquals(-104L, sdk.download(app, "bad", new JSONArray().put(file("x.bin", 0, 1, "x.bin")).toString(), out.getPath(), 1, 0));
        assertEquals(-111L, sdk.download(app, "bad", new JSONArray().put(file("x.bin", 5, 1, "")).toString(), out.getPath(), 1, 0));
        assertEquals(-100, sdk.getTaskState(42));
    }

    @Test
    public void clearUselessFilesKeepsOnlyTheListedFiles() throws Exception {
        File dir = new File(out, "clear");
        dir.mkdirs();
        for (String name : new String[] {"keep.txt", "drop.txt"}) Files.write(new File(dir, name).toPath(), name.getBytes());
        // Each entry names a folder relative to the root and the files to keep there; everything
        // else in that folder is removed in the background, hence the wait.
        String list = new JSONArray().put(new JSONObject().put("path", "clear").put("files", new JSONArray().put("keep.txt"))).toString();

        assertEquals(0, sdk.clearUselessFiles(out.getPath(), list));

        waitFor(() -> !new File(dir, "drop.txt").exists());
        assertTrue(new File(dir, "keep.txt").exists());
        // An entry with no path is refused with -116.
        assertEquals(-116, sdk.clearUselessFiles(out.getPath(), "[{\"files\":[]}]"));
    }
}
