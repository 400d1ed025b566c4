/*
 * Builds the server addresses for every request. setIsDebug picks the base address, either the
 * test server or mDpiBaseUrl, and stores it in mBaseUrl, which most getters append a path to. It
 * must be called before those getters, because until then mBaseUrl is null and string
 * concatenation prefixes the path with "null". The login-code, login, feedback and logout getters
 * return a fixed full test address when debugging and use mBaseUrl otherwise. getUpdateUrl always
 * uses mDpiBaseUrl.
 */
package com.gardanex.imageocr.utils;

public class HvnUrl
{

    private static String mBaseUrl;
    private static String mTestBaseUrl = "https://192.168.101.155:8888/rws-cloud/rt";
    // The production server; the system property imageocr.server.url points the app at another one.
    private static String mDpiBaseUrl = System.getProperty("imageocr.server.url", "https://dpi.ocr-service.example/rt");
    /**
     * Starts as true, but that alone doesn't set mBaseUrl, which only setIsDebug assigns.
     */
    private static boolean bDebug = true;

    /**
     * The system property is read once when the class loads, so changing it afterwards has no
     * effect on either branch.
     */
    public static void setIsDebug(boolean isdebug)
    {
        bDebug = isdebug;
        if (bDebug)
        {
            mBaseUrl = mTestBaseUrl;
        }
        else
        {
            mBaseUrl = mDpiBaseUrl;
        }
    }

    public static String getLoginCodeUrl()
    {
        return bDebug ? "https://192.168.101.155:8888/dws-cloud/rt/ap/v1/user/get/login/verification/code" : mBaseUrl
                + "/ap/v1/user/get/login/verification/code";
    }

    public static String getLoginUrl()
    {
        return bDebug ? "https://192.168.101.155:8888/dws-cloud/rt/ap/v1/user/verification/code/login" : mBaseUrl
                + "/ap/v1/user/verification/code/login";
    }

    public static String getFeedBackUrl()
    {
        return bDebug ? "https://192.168.101.155:8888/dws-cloud/rt/ap/v1/pub/std/heatmap/send" : mBaseUrl
                + "/ap/v1/pub/std/heatmap/send";
    }

    public static String getLogoutUrl()
    {
        return bDebug ? "https://192.168.101.155:8888/dws-cloud/rt/ap/v1/user/verification/code/logout" : mBaseUrl
                + "/ap/v1/user/verification/code/logout";
    }

    public static String getMemberInfoUrl()
    {
        return mBaseUrl + "/ws/v2/user/get/memberInfo";
    }

    /**
     * Ignores the debug setting and always points at the production base.
     */
    public static String getUpdateUrl()
    {
        return mDpiBaseUrl + "/ap/v1/pub/std/soft/upg";
    }

    public static String getRecogUrl()
    {
        return mBaseUrl + "/ws/v2/file/upload/recog";
    }

    public static String getMemberShipUrl()
    {
        return mBaseUrl + "/ws/v2/user/buy/membership";
    }

    public static String getAplaySignUrl()
    {
        return mBaseUrl + "/ws/v1/alipay/sign";
    }

    public static String getQueryOidUrl()
    {
        return mBaseUrl + "/ws/v1/alipay/query";
    }

    public static String getWxOrderUrl()
    {
        return mBaseUrl + "/ws/v1/wxpay/unifiedorder";
    }

    public static String getWxQueryUrl()
    {
        return mBaseUrl + "/ws/v1/wxpay/query";
    }

    public static String getRedeemUrl()
    {
        return mBaseUrl + "/ws/v2/user/redeem";
    }

    public static String getSaleInfo()
    {
        return mBaseUrl + "/ws/v2/user/get/discount";
    }

    public static String getDownNotify()
    {
        return mBaseUrl + "/ap/v1/pub/std/download/app/notify";
    }

}
