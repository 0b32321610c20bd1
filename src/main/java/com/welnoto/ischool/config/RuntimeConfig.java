/*
 * Holds state for the current run: mainInited lives only in memory, while the last selected group
 * is written to the runtime_config preferences as JSON as soon as it is set. resetInstance wipes
 * that file and drops the instance, so the next getInstance starts with mainInited false and no
 * group.
 */
package com.welnoto.ischool.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnoto.ischool.App;
import com.welnoto.ischool.model.Group;
import com.welnoto.ischool.net.json.JsonMappingManager;

/**
 * State of the running app: whether the main screen has started, and the class last chosen.
 */
public class RuntimeConfig {
    private static RuntimeConfig instance;
    private final SharedPreferences prefs = App.getAppContext().getSharedPreferences("runtime_config", Context.MODE_PRIVATE);
    /**
     * Not persisted; every new instance starts with false.
     */
    private boolean mainInited;

    public static synchronized RuntimeConfig getInstance() {
        if (instance == null) {
            instance = new RuntimeConfig();
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        if (instance != null) {
            // Clears the stored group before the instance is dropped; apply writes the change in
            // the background.
            instance.prefs.edit().clear().apply();
        }
        instance = null;
    }

    public boolean getMainInited() {
        return mainInited;
    }

    public void setMainInited(boolean mainInited) {
        this.mainInited = mainInited;
    }

    public Group getLastSelectedGroup() {
        String json = prefs.getString("lastSelectedGroup", null);
        // Null when nothing was stored or a null group was last set.
        return json == null ? null : JsonMappingManager.fromJson(json, Group.class);
    }

    public void setLastSelectedGroup(Group group) {
        // Written at once; putString with null removes the key in SharedPreferences, so a null
        // group clears it.
        prefs.edit().putString("lastSelectedGroup", group == null ? null : JsonMappingManager.toJson(group)).apply();
    }
}
