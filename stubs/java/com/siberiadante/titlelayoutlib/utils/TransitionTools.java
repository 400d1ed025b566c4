// Stand-in for the TitleLayout library's TransitionTools: only the members this app calls.
package com.siberiadante.titlelayoutlib.utils;

import android.content.Context;

public class TransitionTools {
    /** dp to whole pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Pixels to sp, for TextView.setTextSize(float). */
    public static float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
