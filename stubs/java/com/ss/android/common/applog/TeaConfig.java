// Stand-in for the ByteDance app-log SDK's TeaConfig: only what this app uses.
package com.ss.android.common.applog;

import android.content.Context;

/** The settings built by TeaConfigBuilder. */
public class TeaConfig {
    final Context context;
    final String appName;
    final String channel;
    final int aid;

    TeaConfig(Context context, String appName, String channel, int aid) {
        this.context = context;
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }
}
