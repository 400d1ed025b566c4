/*
 * The constructor adds a hidden view of status bar height at the top of the decor view.
 * setStatusBarTintEnabled shows that view and setStatusBarTintResource colours it, so both are
 * called after construction. The two static helpers instead change the colour of the status bar
 * icons. They use the platform flag on Android 6 and later, or the vendors' own window flags
 * reached by reflection.
 */
package com.gardanex.imageocr.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Colours the status bar of a window with a translucent status bar by putting a tint view of the
 * bar's height behind it.
 */
public class SystemBarTintManager {
    private View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
        mStatusBarTintView = new View(activity);
        // The height is taken from the system's status_bar_height dimension. If it cannot be
        // found, the height is 0 and the view stays invisible even when enabled.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        // The decor view lays out as a FrameLayout, so TOP gravity pins the strip to the top edge.
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        // The strip stays hidden until setStatusBarTintEnabled(true).
        mStatusBarTintView.setVisibility(View.GONE);
        // Added as the decor's last child, the view is drawn over its earlier children in that
        // strip.
        decorViewGroup.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        // res is a colour resource id, not a colour value.
        mStatusBarTintView.setBackgroundColor(mStatusBarTintView.getResources().getColor(res));
    }

    /**
     * dark true asks for dark status bar icons (a light bar), false for light ones.
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        // The light status bar flag exists only from API 23; below that the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                // Only this one bit changes; all other visibility flags are kept.
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Dark status bar icons on MIUI (type 1) and Flyme (type 2), which use their own window flags.
     */
    public static void StatusBarDarkMode(Activity activity, int type) {
        Window window = activity.getWindow();
        try {
            // A type other than 1 or 2 does nothing.
            if (type == 1) {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkMode = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
                // The MIUI flag is passed both as the value and as the mask, which sets only that
                // bit.
                setExtraFlags.invoke(window, darkMode, darkMode);
            } else if (type == 2) {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The Flyme bit is OR'd in so other meizuFlags survive, and setAttributes applies
                // the change.
                meizuFlags.setInt(lp, meizuFlags.getInt(lp) | darkFlag.getInt(null));
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            // On a phone without these classes or fields, reflection fails and only a log line is
            // written.
            LogUtil.i("----StatusBarDarkMode not supported: " + e);
        }
    }
}
