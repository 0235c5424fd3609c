/*
 * Robolectric tests of the game update SDK through its static entries. Update packages are placed
 * as APK files named by version under the file server's packages/endfield directory. Before each
 * test the package directory is emptied, the file server is set back to 0 bytes per second, the
 * installed APK's bytes are read, and the SDK is initialised on a download directory in the app's
 * files. Tests then ask for the latest info, start a task with update, poll its state through
 * waitFor and end, and check install. The id kept in taskId is cancelled and cleared after each
 * test.
 */
package com.quadavio.gameupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quadavio.gameupdate.core.GameUpdateApkProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import game.Game;
import kotlin.io.FilesKt;
import standin.Services;
import standin.StandIn;

/** The game update as the game calls it: GameUpdateSdk's static entries, against the stand-in update and file servers. */
@RunWith(RobolectricTestRunner.class)
public class GameUpdateSdkTest {
    private static Services services;
    private static StandIn servers;
    /**
     * Where hold writes version-named APKs; emptied before each test and deleted after the class.
     */
    private static File packages;
    private Application app;
    /**
     * The running app's own APK; held as a version it is the base package, and cloned with one bit
     * flipped it makes the others.
     */
    private byte[] installed;
    /**
     * JUnit makes a new instance for each test, so this stays 0 in tests that never start a task,
     * and clearTask then passes 0.
     */
    private long taskId;

    @BeforeClass
    public static void startServers() throws Exception {
        services = new Services();
        servers = StandIn.start(services);
        packages = new File(services.files.root, "packages/endfield");
    }

    @AfterClass
    public static void stopServers() throws Exception {
        FilesKt.deleteRecursively(packages);
        servers.close();
    }

    @Before
    public void init() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Game.createBoundServices(app);
        FilesKt.deleteRecursively(packages);
        packages.mkdirs();
        // The pause test raises this to slow the download and sets it back to 0 to let it finish,
        // so each test must begin at 0.
        services.files.bytesPerSecond = 0;
        installed = Files.readAllBytes(new File(app.getApplicationInfo().publicSourceDir).toPath());
        File root = new File(app.getFilesDir(), "update");
        root.mkdirs();
        // each test has its own Application while the SDK lives on: getEnv hands it the current one, as the game may
        GameUpdateSdk.getEnv(app);
        // init answers 0 on success; the download path goes in as a JSON string.
        assertEquals(0, GameUpdateSdk.init(app, new JSONObject().put("downloadPath", root.getPath()).toString()));
    }

    @After
    public void clearTask() {
        GameUpdateSdk.cancelAndClear(taskId);
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        // Polls for up to 20 s, checking the deadline before each round. Each round recreates the
        // bound services, runs pending main-looper work so callbacks posted there are delivered,
        // then sleeps 20 ms. The condition is checked only after a round, so at least one round
        // always runs.
        long end = System.currentTimeMillis() + 20000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Game.createBoundServices(app);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!done.getAsBoolean());
    }

    private static void hold(String version, byte[] apk) throws Exception {
        Files.write(new File(packages, version + ".apk").toPath(), apk);
    }

    private JSONObject latest() throws Exception {
        // Capacity one: the callback adds its single result, and take returns it once waitFor has
        // seen it arrive.
        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        GameUpdateSdk.queryLatestGameUpdateInfo(results::add);
        waitFor(() -> !results.isEmpty());
        return new JSONObject(results.take());
    }

    /**
     * Waits for the task to end: a finished package (2105) or an error state; then a second more,
     * in which the download SDK finishes its own task.
     */
    private int end(long id) throws Exception {
        waitFor(() -> GameUpdateSdk.queryTaskState(id) == 2105 || GameUpdateSdk.queryTaskState(id) >= 2200);
        // The settle time also goes through waitFor, so the main looper keeps running while the
        // task finishes.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        return GameUpdateSdk.queryTaskState(id);
    }

    @Test
    public void patchUpdateEndsInAPackageThatInstallsThroughTheApkProvider() throws Exception {
        // A one-bit change in the middle gives a newer package close to the installed one; with
        // 1.0.0 equal to the install, the test expects action 2 and updateType 1, and passes 1 to
        // update.
        byte[] next = installed.clone();
        next[next.length / 2] ^= 1;
        hold("1.0.0", installed);
        hold("1.1.0", next);

        JSONObject info = latest();
        assertEquals(0, info.getInt("code"));
        assertEquals("1.1.0", info.getString("version"));
        assertEquals(2, info.getInt("action"));
        assertEquals(1, info.getInt("updateType"));

        taskId = GameUpdateSdk.update(app, 1, true);
        assertEquals(2105, end(taskId));
        // A finished task has downloaded its whole length.
        assertEquals(GameUpdateSdk.queryTotalDownloadLength(taskId), GameUpdateSdk.queryDownloadedLength(taskId));

        assertEquals(0, GameUpdateSdk.install(taskId));
        // install starts an ACTION_VIEW activity for an APK; Robolectric records the intent
        // instead of launching it.
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // the provider as the manifest declares it, started as a device would
        Robolectric.buildContentProvider(GameUpdateApkProvider.class).create(app.getPackageManager()
                .resolveContentProvider(intent.getData().getAuthority(), PackageManager.GET_META_DATA));
        // Reading the content URI must return the patched bytes exactly, so the package built from
        // the patch equals next.
        try (InputStream apk = app.getContentResolver().openInputStream(intent.getData())) {
            assertArrayEquals(next, apk.readAllBytes());
        }
    }

    @Test
    public void fullPackageUpdateIsCancelledPausedAndResumed() throws Exception {
        // 300000 random bytes from a fixed seed, with no 1.0.0 held; at 30000 bytes a second the
        // download takes about ten seconds, long enough to cancel and pause it midway.
        byte[] apk = new byte[300000];
        new Random(1).nextBytes(apk);
        hold("2.0.0", apk);
        JSONObject info = latest();
        assertEquals(1, info.getInt("action"));
        assertEquals(0, info.getInt("updateType"));
        services.files.bytesPerSecond = 30000;

        long cancelled = GameUpdateSdk.update(app, 0, true);
        // Cancels only once bytes are flowing; afterwards the state query answers -1101.
        waitFor(() -> GameUpdateSdk.queryTaskState(cancelled) == 2100 && GameUpdateSdk.queryDownloadedLength(cancelled) > 0);
        assertEquals(0, GameUpdateSdk.cancel(cancelled));
        assertEquals(-1101, GameUpdateSdk.queryTaskState(cancelled));
        // the cancelled download's thread stops at its next read; the next task writes the same file
        Thread.sleep(2000);

        taskId = GameUpdateSdk.update(app, 0, true);
        // Copied into an effectively final local for use in the lambdas.
        long id = taskId;
        waitFor(() -> GameUpdateSdk.queryTaskState(id) == 2100 && GameUpdateSdk.queryDownloadSpeed(id) > 0);
        assertEquals(apk.length, GameUpdateSdk.queryTotalDownloadLength(id));
        assertEquals(0, GameUpdateSdk.pause(id));
        waitFor(() -> GameUpdateSdk.queryTaskState(id) == 2101);
        // While the task is paused, the speed query returns -1115 instead of a speed.
        assertEquals(-1115, GameUpdateSdk.queryDownloadSpeed(id));
        assertEquals(0, GameUpdateSdk.resume(id));
        // Lifting the throttle after resume lets the rest download quickly.
        services.files.bytesPerSecond = 0;
        assertEquals(2105, end(id));
        assertEquals(apk.length, GameUpdateSdk.queryDownloadedLength(id));
    }

    @Test
    public void aPatchMadeForAnotherPackageEndsInAMergeError() throws Exception {
        // Flipping the first byte makes the held 1.0.0 differ from the installed APK, while 1.1.0
        // is the installed bytes. A patch is still offered, but it does not fit this install, so
        // the task ends in state 2207 and install refuses with -1113.
        byte[] other = installed.clone();
        other[0] ^= 1;
        hold("1.0.0", other);
        hold("1.1.0", installed);
        assertEquals(1, latest().getInt("updateType"));

        taskId = GameUpdateSdk.update(app, 1, true);

        assertEquals(2207, end(taskId));
        assertEquals(-1113, GameUpdateSdk.install(taskId));
    }

    @Test
    public void answersWhenThereIsNothingToUpdate() throws Exception {
        // With no packages held, the query code is 1104. With only the installed version held, the
        // code is 0, the action is 0, and update refuses with -1104.
        assertEquals(1104, latest().getInt("code"));

        hold("1.0.0", installed);
        JSONObject info = latest();
        assertEquals(0, info.getInt("code"));
        assertEquals(0, info.getInt("action"));
        assertEquals(-1104, GameUpdateSdk.update(app, 0, true));

        // Task 7 was never created, so pause and install answer -1101, the same value a cancelled
        // task's state shows.
        assertEquals(-1101, GameUpdateSdk.pause(7));
        assertEquals(-1101, GameUpdateSdk.install(7));
        // The config reports the app code and the installed version, 1.0.0 here.
        JSONObject config = new JSONObject(GameUpdateSdk.queryUpdateConfig());
        assertEquals("endfield", config.getString("hgUpdateAppCode"));
        assertEquals("1.0.0", config.getString("hgUpdateVersion"));
    }
}
