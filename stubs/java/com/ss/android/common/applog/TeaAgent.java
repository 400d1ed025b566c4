// Stand-in for the ByteDance app-log SDK's TeaAgent: only the members this app calls.
package com.ss.android.common.applog;

import android.content.Context;

/** Analytics entry points; this stand-in reports nothing anywhere. */
public class TeaAgent {
    public static void init(TeaConfig config) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setUserUniqueID(String id) {
    }
}
