/*
 * Checks HGShare.initSDKV2 on its singleton, whose outcome arrives through a callback that queues
 * integer codes. Before each test both init flags are reset by reflection so the singleton starts
 * uninitialised, and next then waits up to 10 s for a code, turning a timeout into -1.
 */
package com.quadavio.platform.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.quadavio.platform.sharesdk.platform.BasePlatform;
import com.u8.sdk.U8UnityContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Init of the share SDK from assets/HGShareSDKConfig.json and its result codes. */
@RunWith(RobolectricTestRunner.class)
public class HGShareTest {
    private final LinkedBlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
    /**
     * Each result code the SDK reports is added to the queue that next reads.
     */
    private final HGShareInitCallback callback = codes::add;

    @Before
    public void notInitYet() {
        // The singleton outlives tests, so without this reset an earlier success would carry over
        // into every later init.
        ReflectionHelpers.setField(HGShare.getInstance(), "_init", false);
        ReflectionHelpers.setField(HGShare.getInstance(), "isInit", false);
    }

    private int next() throws InterruptedException {
        Integer code = codes.poll(10, TimeUnit.SECONDS);
        return code == null ? -1 : code;
    }

    /**
     * With a real activity the bundled config is read: success reports 0, sets the init status and
     * creates one platform for each name the config lists; a second init also answers 0.
     */
    @Test
    public void initCreatesThePlatformsTheConfigNames() throws Exception {
        U8UnityContext game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        HGShare.getInstance().initSDKV2(game, "stable", callback);
        assertEquals(0, next());
        assertTrue(HGShare.getInstance().getInitStatus());
        Set<String> names = new TreeSet<>();
        for (BasePlatform platform : HGShare.getInstance().getBasePlatforms()) names.add(platform.getPlatformName());
        assertEquals(Set.of("save", "skLand", "douyin", "weChat", "taptap", "qq", "weibo", "redNote", "kuaishou", "bilibili"), names);

        HGShare.getInstance().initSDKV2(game, "stable", callback);
        assertEquals(0, next());
    }

    @Test
    public void initWithoutConfigFailsEachTimeAndWithoutContextAtOnce() throws Exception {
        U8UnityContext game = Robolectric.buildActivity(U8UnityContext.class).setup().get();
        // Handing out the system AssetManager hides the app's assets, so the config file cannot be
        // found.
        ContextWrapper noConfig = new ContextWrapper(game) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        HGShare.getInstance().initSDKV2(noConfig, "stable", callback);
        assertEquals(2, next());
        // a failed init is over: the next one tries again rather than answering "in progress"
        HGShare.getInstance().initSDKV2(noConfig, "stable", callback);
        assertEquals(2, next());
        // A null context or an empty environment reports 3.
        HGShare.getInstance().initSDKV2(null, "stable", callback);
        assertEquals(3, next());
        HGShare.getInstance().initSDKV2(game, "", callback);
        assertEquals(3, next());
    }
}
