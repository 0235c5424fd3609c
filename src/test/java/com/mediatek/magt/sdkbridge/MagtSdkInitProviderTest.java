/*
 * Checks that setting up MagtSdkInitProvider stores the application context in MagtServiceBridge,
 * and that a game activity's resume, pause and stop reach the bridge's app-wide foreground flag
 * and its per-activity state map. The map is keyed by the application id, a slash and the activity
 * class name. A pause sets only that activity's entry to 0, and the foreground flag drops to 0
 * only once the activity stops.
 */
package com.mediatek.magt.sdkbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.u8.sdk.U8UnityContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MagtSdkInitProviderTest {

    @Test
    public void appStartAndForegroundChangesReachTheDeviceService() {
        Robolectric.setupContentProvider(MagtSdkInitProvider.class, "com.quadavio.endfield.magtsdkinit");
        assertSame(RuntimeEnvironment.getApplication(), MagtServiceBridge.appContext);

        ActivityController<U8UnityContext> game = Robolectric.buildActivity(U8UnityContext.class).setup();
        String key = "com.quadavio.endfield/" + U8UnityContext.class.getName();
        assertEquals(1, MagtServiceBridge.foreground);
        assertEquals(Integer.valueOf(1), MagtServiceBridge.activityStates.get(key));
        // The provider reports the same foreground value the bridge holds.
        assertEquals(1, MagtSdkInitProvider.getAppForegroundState());

        game.pause();
        assertEquals(Integer.valueOf(0), MagtServiceBridge.activityStates.get(key));
        assertEquals(1, MagtServiceBridge.foreground);
        game.stop();
        assertEquals(0, MagtServiceBridge.foreground);
    }
}
