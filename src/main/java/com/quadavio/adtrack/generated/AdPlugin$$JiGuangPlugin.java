/*
 * PluginFactory finds this factory by name and calls it reflectively. It returns null when the
 * JiGuangPlugin constructor throws.
 */
package com.quadavio.adtrack.generated;

import com.quadavio.adtrack.jiguang.JiGuangPlugin;

public class AdPlugin$$JiGuangPlugin {
    public static JiGuangPlugin createInstance() {
        try {
            return new JiGuangPlugin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
