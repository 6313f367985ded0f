package com.nornelin.icokit;

import android.app.Activity;
import android.content.Context;

import com.nornelin.icokit.view.interfaces.RedDotListener;

/**
 * Entry point of the community kit. Minimal for now: it keeps the context given to init so the
 * network and storage code can reach it.
 */
public class ICOKit {

    private static volatile ICOKit instance;
    private static Context mContext;

    public static ICOKit getInstance() {
        if (instance == null) {
            synchronized (ICOKit.class) {
                if (instance == null) {
                    instance = new ICOKit();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, RedDotListener redDotListener) {
        mContext = activity.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
