package com.gardanex.imageocr.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Vendor checks for a notched ("刘海") screen: Huawei, Xiaomi, Oppo and Vivo each tell it their own
 * way. Any other phone counts as without a notch.
 */
public class RomUtils {

    public static boolean hasNotchInScreen(Context context) {
        return hasNotchHuawei(context) || hasNotchXiaomi() || hasNotchOppo(context) || hasNotchVivo(context);
    }

    private static boolean hasNotchHuawei(Context context) {
        Object ret = invokeStatic(context, "com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen",
                new Class[0]);
        return Boolean.TRUE.equals(ret);
    }

    private static boolean hasNotchXiaomi() {
        Object ret = invokeStatic(null, "android.os.SystemProperties", "getInt",
                new Class[]{String.class, int.class}, "ro.miui.notch", 0);
        return Integer.valueOf(1).equals(ret);
    }

    private static boolean hasNotchOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchVivo(Context context) {
        // 0x20 is the notch bit of Vivo's FtFeature.
        Object ret = invokeStatic(context, "android.util.FtFeature", "isFeatureSupport",
                new Class[]{int.class}, 0x20);
        return Boolean.TRUE.equals(ret);
    }

    /** Null when the class or method does not exist on this phone. */
    private static Object invokeStatic(Context context, String className, String methodName,
                                       Class[] types, Object... args) {
        try {
            ClassLoader loader = context != null ? context.getClassLoader() : RomUtils.class.getClassLoader();
            Method method = loader.loadClass(className).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }
}
