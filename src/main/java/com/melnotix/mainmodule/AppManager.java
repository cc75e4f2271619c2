/*
 * Tracks open activities in one process-wide stack so they can all be closed at once.
 * finishActivity drops a single entry, and finishAllActivity empties the stack and then finishes
 * every listed activity not already finishing.
 */
package com.melnotix.mainmodule;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 界面栈：记录打开的 Activity，便于退出登录时全部关闭
 */
public class AppManager {

    /**
     * Static, so all callers share this stack whichever instance they hold.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从栈中移除；还没有在结束的才调用 finish（BaseActivity 在 onDestroy 中调用）
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        List<Activity> activities = new ArrayList<Activity>(activityStack);
        // Cleared before the loop, so a later finishActivity call for one of these activities
        // finds nothing left to remove.
        activityStack.clear();
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
