package com.gardanex.imageocr;

import android.app.Activity;

import java.util.Stack;

/**
 * The open screens of this process, newest on top.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static ActivityStack getScreenManager() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.push(activity);
        }
    }

    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every screen on the stack, newest first.
     */
    public void clearAllActivity() {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
