// Stand-in for the ByteDance app-log SDK's TeaConfig: only what this app uses.
package com.ss.android.common.applog;

/** The settings built by TeaConfigBuilder; TeaAgent reports nothing, so none are kept. */
public class TeaConfig {
}
