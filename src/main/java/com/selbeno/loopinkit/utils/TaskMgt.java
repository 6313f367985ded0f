/*
 * Process-wide registry of live activities keyed by simple class name, so any code can fetch or
 * finish a screen by name. Activities register with add and unregister with remove, and a second
 * add under the same name replaces the first. finishAll and finishOrther finish the registered
 * activities while removal is blocked. Both then empty the whole map, including the entry of the
 * activity that finishOrther left running.
 */
package com.selbeno.loopinkit.utils;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 任务栈管理
 */

public class TaskMgt {
    private static TaskMgt taskMgt = null;
    /**
     * Holds one entry per simple class name. getTaskMap hands out this live map, so changes made
     * through it affect every method here.
     */
    private Map<String, Activity> actMap;

    /**
     * False only during the finish loops. While it is false, remove and finish do nothing and
     * getActivity returns null.
     */
    private boolean removable = true;

    private TaskMgt() {
        actMap = new HashMap<String, Activity>();
    }

    public static TaskMgt getInstance() {
        if (null == taskMgt) {
            taskMgt = new TaskMgt();
        }
        return taskMgt;
    }

    public Map<String, Activity> getTaskMap() {
        return actMap;
    }

    /**
     * 添加栈中的activity
     *
     * @param simpleName
     * @param activity
     */
    public void add(String simpleName, Activity activity) {
        actMap.put(simpleName, activity);
    }

    /**
     * 删除指定的activity
     *
     * @param activity
     */
    public void remove(Activity activity) {
        // While finishAll or finishOrther is running, removable is false, so callbacks from
        // finishing activities cannot change the map during iteration.
        // Only the activity's own entry is removed, not that of a newer instance of its class.
        if (null != actMap && removable && actMap.get(activity.getClass().getSimpleName()) == activity) {
            actMap.remove(activity.getClass().getSimpleName());
        }
    }

    /**
     * 关闭指定的activity
     *
     * @param simpleName
     */
    public void finish(String simpleName) {
        if (null != actMap && removable) {
            Activity activity = actMap.get(simpleName);
            if (null != activity) {
                if (!activity.isFinishing()) {
                    Log.i("FINISH_ACTIVITY:", activity.getClass().getName());
                    activity.finish();
                }
            }
            // The entry is removed even when the activity was already finishing or was absent.
            actMap.remove(simpleName);
        }
    }

    /**
     * 获取指定的activity
     *
     * @param simpleName
     */
    public Activity getActivity(String simpleName) {
        Activity activity = null;
        if (null != actMap && removable) {
            activity = actMap.get(simpleName);
            if (null != activity) {
                // An activity that is finishing is reported as null, though it stays in the map.
                if (!activity.isFinishing()) {
                    Log.i("getActivity:", activity.getClass().getName());
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * 关闭所有的Activity
     */
    public void finishAll() {
        removable = false;
        Activity activity;
        String simpleName;
        for (Iterator<String> it = actMap.keySet().iterator(); it.hasNext(); ) {
            simpleName = it.next();
            activity = actMap.get(simpleName);
            if (!activity.isFinishing()) {
                Log.i("FINISH_ACTIVITY:", activity.getClass().getName());
                activity.finish();
            }
        }
        removable = true;
        // The map is cleared only after removable is set back to true.
        clear();
    }

    /**
     * 关闭除了传入参数的其它activity
     *
     * @param simpleNameToIgnore
     */
    public void finishOrther(String simpleNameToIgnore) {
        removable = false;
        Activity activity;
        String simpleName;
        for (Iterator<String> it = actMap.keySet().iterator(); it.hasNext(); ) {
            simpleName = it.next();
            if (!simpleName.equals(simpleNameToIgnore)) {
                activity = actMap.get(simpleName);
                if (!activity.isFinishing()) {
                    Log.i("FINISH_ACTIVITY:", activity.getClass().getName());
                    activity.finish();
                }
            }
        }
        removable = true;
        clear();
    }

    /**
     * 清除数据
     */
    public void clear() {
        actMap.clear();
    }

}
