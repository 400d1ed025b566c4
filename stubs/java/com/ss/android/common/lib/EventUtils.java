// Stand-in for the ByteDance app-log SDK's EventUtils: only the members this app calls.
package com.ss.android.common.lib;

/** Analytics events; this stand-in reports nothing anywhere. */
public class EventUtils {
    public static void setRegister(String method, boolean success) {
    }

    public static void setPurchase(String type, String name, String id, int num, String channel,
                                   String currency, boolean success, int amount) {
    }
}
