/*
 * Reads runtime state for the current Unity activity: this process's PSS memory, the device
 * thermal status, and the first line of a text file. The methods share no state. The first two
 * need UnityPlayer.currentActivity to be set.
 */
package com.hg.beyond;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class AndroidUtils {
    public static long getPssMemory() {
        final var activity = UnityPlayer.currentActivity;
        final var activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only this process's pid is queried, so the result has a single entry, info[0].
        final var info = activityManager.getProcessMemoryInfo(new int[] { android.os.Process.myPid() });
        // The 1024L operand makes the multiplication long, so 2048 KB gives 2097152 bytes.
        return info[0].getTotalPss() * 1024L; // KB -> Bytes
    }

    public static int getThermalState() {
        final var activity = UnityPlayer.currentActivity;
        // getCurrentThermalStatus exists only from API 29, which is Android 10.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
            return powerManager.getCurrentThermalStatus();
        } else {
            return 0; // no thermal status for <Android 10
        }
    }
    
    public static String readFileFirstLine(String path) {
        try {
            FileReader fis = new FileReader(path);
            BufferedReader br = new BufferedReader(fis);
            String s = br.readLine();
            br.close();
            fis.close();
            return s;
        } catch (IOException e) {
            // Read failures return this marker instead of throwing, and an empty file returns null
            // from readLine.
            return "__error__";
        }
    }
}
