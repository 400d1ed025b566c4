/*
 * Builds the JSON request bodies for the account, recognition, feedback, payment, redeem,
 * sale-info and download-notify requests. Each builder creates a new JSONObject, puts string or
 * int fields into it, logs any JSONException and returns the object. Many of them read the
 * logged-in user name and token, or the device and app identifiers, straight from
 * GardanexApplication's static fields, so those fields must be set before the call. With Android's
 * org.json, putting a null value removes that key instead of storing null, so an unset user name
 * means the key is left out rather than sent empty.
 */
package com.gardanex.imageocr.utils;

import com.gardanex.imageocr.GardanexApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HvnRequestJson
{
    /**
     * Holds only the phone number; the server's reply to it is the verification code that
     * getLoginJson sends back as checkCode.
     */
    public static JSONObject getAuthCodeJson(String str)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("telephone", str);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    /**
     * platformType and loginType go out as the strings "2" and "3", not as numbers.
     */
    public static JSONObject getLoginJson(String str, String strAuthCode)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("telephone", str);
            objSend.put("checkCode", strAuthCode);
            objSend.put("platformType", "2");
            objSend.put("loginType", "3");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    public static JSONObject getLogoutJson(String str)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("telephone", str);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    /**
     * Takes the user and token as parameters rather than reading them from GardanexApplication,
     * unlike most of the builders below.
     */
    public static JSONObject getMemberInfoJson(String strUser, String strToken)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("userid", strUser);
            objSend.put("token", strToken);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    /**
     * Called by HvnOcrManager with offset 0 and fileSize equal to the raw JPEG byte count. The
     * recognition type picks a numeric recogType string from "1" to "7" together with a matching
     * serviceCode. Any other value, including null, matches no branch, so both keys are left out
     * while the rest of the body is still filled in.
     */
    public static JSONObject getSendBody(String strBase64, String filename, int offset, int fileSize, RecogTypeEnum mtype)
    {
        JSONObject jsonObject = new JSONObject();
        LogUtil.i("---totalLength:" + fileSize + " ----filename:" + filename);
        try
        {
            jsonObject.put("userid", GardanexApplication.mUserName);
            jsonObject.put("token", GardanexApplication.mToken);
            if (mtype == RecogTypeEnum.COMMON_TEXT)
            {
                jsonObject.put("recogType", "1");
                jsonObject.put("serviceCode", "YOUR_COMMON_TEXT_SERVICE_CODE");
            }
            else if (mtype == RecogTypeEnum.IDENTITY_CARD)
            {
                jsonObject.put("recogType", "2");
                jsonObject.put("serviceCode", "YOUR_IDENTITY_CARD_SERVICE_CODE");
            }
            else if (mtype == RecogTypeEnum.DRIVING_CARD)
            {
                jsonObject.put("recogType", "3");
                jsonObject.put("serviceCode", "YOUR_DRIVING_CARD_SERVICE_CODE");
            }
            else if (mtype == RecogTypeEnum.DRIVER_CARD)
            {
                jsonObject.put("recogType", "4");
                jsonObject.put("serviceCode", "YOUR_DRIVER_CARD_SERVICE_CODE");
            }
            else if (mtype == RecogTypeEnum.BARNK_CARD)
            {
                jsonObject.put("recogType", "5");
                jsonObject.put("serviceCode", "YOUR_BANK_CARD_SERVICE_CODE");
            }
            else if (mtype == RecogTypeEnum.BUSSINESS_CARD)
            {
                jsonObject.put("recogType", "6");
                jsonObject.put("serviceCode", "YOUR_BUSINESS_CARD_SERVICE_CODE");
            }
            else if (mtype == RecogTypeEnum.RAILYWAY_CARD)
            {
                jsonObject.put("recogType", "7");
                jsonObject.put("serviceCode", "YOUR_RAILWAY_CARD_SERVICE_CODE");
            }
            // The file name is Base64-encoded from its default-charset bytes, and fileSize and
            // length carry the same value.
            jsonObject.put("fileName", Base64Utils.encode(filename.getBytes()));
            jsonObject.put("fileSize", fileSize);
            jsonObject.put("length", fileSize);
            jsonObject.put("offset", offset);
            // The checksum is the MD5 of the Base64 text, not of the raw image bytes, so any
            // change to how the image is encoded changes the checksum.
            jsonObject.put("checksum", MD5Util.md5(strBase64));
            // Sent as the string "false" rather than as a JSON boolean.
            jsonObject.put("iszip", String.valueOf(false));
            jsonObject.put("parentFolder", "");
            jsonObject.put("platformType", "2");
            jsonObject.put("imgBase64Str", strBase64);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            LogUtil.i("--------error:" + e.toString());
        }
        return jsonObject;
    }

    /**
     * Identifies the sender by device id, sid and version rather than by user and token; type is
     * fixed at "5".
     */
    public static JSONObject getFeedBackJson(String str)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("uid", GardanexApplication.AppDeviceId);
            objSend.put("sid", GardanexApplication.AppSid);
            objSend.put("ver", GardanexApplication.AppVer);
            objSend.put("data", str);
            objSend.put("type", "5");

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    /**
     * Every value is passed through as given; price is a string, so the caller controls its
     * format.
     */
    public static JSONObject getMemberShipJson(String sn, String way, String businessCode, String price)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("userid", GardanexApplication.mUserName);
            objSend.put("token", GardanexApplication.mToken);
            objSend.put("typeSn", sn);
            objSend.put("businessCode", businessCode);
            objSend.put("payPrice", price);
            objSend.put("payWay", way);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    /**
     * out_trade_no is the order id the caller received earlier, and getQueryOrderJson later sends
     * the same id as oid.
     */
    public static JSONObject getAplaySignJson(String oid, String total_fee)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("userid", GardanexApplication.mUserName);
            objSend.put("token", GardanexApplication.mToken);
            objSend.put("out_trade_no", oid);
            objSend.put("total_fee", total_fee);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    /**
     * Sends no token, only the user name and order id.
     */
    public static JSONObject getQueryOrderJson(String oid)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("userid", GardanexApplication.mUserName);
            objSend.put("oid", oid);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    public static JSONObject getRedeemJson(String strKey)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("userid", GardanexApplication.mUserName);
            objSend.put("token", GardanexApplication.mToken);
            objSend.put("cdKey", strKey);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    /**
     * body is URL-encoded as UTF-8, so each non-ASCII character becomes %XX escapes (three for
     * each CJK character) before being stored as a JSON string. The UnsupportedEncodingException
     * catch exists only because URLEncoder declares it.
     */
    public static JSONObject getWxOrderJson(String oid, String price)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("userid", GardanexApplication.mUserName);
            objSend.put("oid", oid);
            objSend.put("productId", "3");
            String body = "示例识文-购买会员";
            objSend.put("body", URLEncoder.encode(body, "UTF-8"));
            objSend.put("price", price);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    /**
     * isScanCode is fixed at "0", and like getQueryOrderJson this sends no token.
     */
    public static JSONObject getWxQueryJson(String oid)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("userid", GardanexApplication.mUserName);
            objSend.put("oid", oid);
            objSend.put("isScanCode", "0");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    public static JSONObject getSaleInfoJson(String sn, String businessCode)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("userid", GardanexApplication.mUserName);
            objSend.put("token", GardanexApplication.mToken);
            objSend.put("typeSn", sn);
            objSend.put("businessCode", businessCode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }

    /**
     * appType reuses AppSid, the same value that getFeedBackJson sends as sid.
     */
    public static JSONObject getDownNotifyJson(String type)
    {
        JSONObject objSend = new JSONObject();
        try
        {
            objSend.put("devid", GardanexApplication.AppDeviceId);
            objSend.put("source", type);
            objSend.put("appType", GardanexApplication.AppSid);
            objSend.put("platformType", "2");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return objSend;
    }
}
