// Stand-in for the TitleLayout library's ScreenUtil: only the members this app calls.
package com.siberiadante.titlelayoutlib.utils;

import android.content.res.Resources;

public class ScreenUtil {
    /** The system status_bar_height dimen in pixels, or 0 when the system has none. */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
