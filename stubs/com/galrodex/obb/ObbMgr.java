package com.galrodex.obb;

import android.app.Activity;

/**
 * Stand-in for the game engine's APK-expansion (OBB) manager: the engine is not part of this
 * project, so it only remembers the activity it was started with.
 */
public class ObbMgr {

    private static final ObbMgr INSTANCE = new ObbMgr();

    public Activity activity;

    public static ObbMgr Instance() {
        return INSTANCE;
    }

    public void OnCreate(Activity activity) {
        this.activity = activity;
    }
}
