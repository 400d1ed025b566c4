/*
 * Sends a bitmap for text recognition and reports the server's reply through an Android Handler.
 * UploadFiletoHvn compresses the bitmap to JPEG and Base64-encodes it, wraps it with
 * HvnRequestJson.getSendBody, and passes the JSON to uploadFile. uploadFile POSTs it over a
 * connection from CreateConnection to HvnUrl.getRecogUrl and reads the whole reply. The instance
 * field type carries the outcome from uploadFile back to UploadFiletoHvn, which copies it into
 * Message.what. The network call blocks the calling thread, so it has to run off the Android main
 * thread.
 */
package com.gardanex.imageocr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

public class HvnOcrManager
{
    /**
     * Receives one Message per upload; what is REQUEST_UPLOAD_FILE on success or REQUEST_ERROR on
     * failure, and obj is the reply text, or an empty string on failure.
     */
    private Handler mHandler;
    private Context mContext;
    private int type = Configs.REQUEST_UPLOAD_FILE;

    public HvnOcrManager(Context context, Handler handler)
    {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Always sends exactly one message, even when the upload fails. A failed upload shows up only
     * in msg.what and as an empty obj, and is never thrown to the caller.
     */
    public void UploadFiletoHvn(Bitmap bm, RecogTypeEnum mtype)
    {
        int quality = 100;
        double sx = 1;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG at quality 100, so the stream holds the full-quality encoding whose byte count
        // becomes fileSize.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byte_arr = stream.toByteArray();
        LogUtil.i("---------------------：：：" + byte_arr.length + "    quality:" + quality + "  sx:" + sx);

        // Offset is always 0 and fileSize is the raw JPEG length, not the Base64 length; for
        // example, a 3000-byte JPEG is sent as 4000 Base64 characters with fileSize 3000.
        JSONObject jsonObject = HvnRequestJson.getSendBody(Base64Utils.encode(stream.toByteArray()), "111.png", 0, byte_arr.length,mtype);

        String res = uploadFile(jsonObject.toString());
        Message msg = Message.obtain();
        // Read after uploadFile returns, because uploadFile sets type on every path it takes.
        msg.what = type;
        msg.obj = res;
        mHandler.sendMessage(msg);
    }

    /**
     * Sends the JSON text as the request body and returns the reply lines joined together, or ""
     * after setting type to REQUEST_ERROR if writing, decoding or reading fails.
     */
    private String uploadFile(String fileUrl)
    {
        InputStream in = null;
        Reader reader = null;
        StringBuilder sb = null;
        HttpURLConnection httpurlconnection = CreateConnection();
        try
        {
            // Writing to the output stream opens the connection and sends the body as the JSON
            // string's bytes in the platform default charset. For HTTP error statuses,
            // getInputStream throws IOException, which the catch handles the same as a network
            // failure.
            httpurlconnection.getOutputStream().write(fileUrl.getBytes());
            httpurlconnection.getOutputStream().flush();
            in = httpurlconnection.getInputStream();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Marks the failure for UploadFiletoHvn before returning the empty string.
            type = Configs.REQUEST_ERROR;
            LogUtil.i("----------uploadFile-------" + e.toString());
            httpurlconnection.disconnect();
            return "";
        }
        try
        {
            reader = new InputStreamReader(in, "utf-8");
            if (reader != null)
            {
                reader = new BufferedReader(reader);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            type = Configs.REQUEST_ERROR;
            LogUtil.i("----------uploadFile-------" + e.toString());
            return "";
        }

        sb = new StringBuilder();

        String bufferedStr = null;
        try
        {
            // readLine strips line terminators, so a reply that spans several lines comes back as
            // one string with its line breaks removed.
            while ((bufferedStr = ((BufferedReader) reader).readLine()) != null)
            {
                sb.append(bufferedStr);
            }
            reader.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            type = Configs.REQUEST_ERROR;
            LogUtil.i("----------uploadFile-------" + e.toString());
            httpurlconnection.disconnect();
            return "";
        }
        httpurlconnection.disconnect();
        // Reset on success so that a REQUEST_ERROR left by an earlier failed call on the same
        // instance doesn't carry over.
        type = Configs.REQUEST_UPLOAD_FILE;
        LogUtil.i("--------" + sb.toString());
        return sb.toString();
    }

    /**
     * Builds a POST connection to the recognition address with caching off and both input and
     * output enabled; the body is then written by uploadFile.
     */
    private static HttpURLConnection CreateConnection()
    {
        URL url = null;
        try
        {
            url = new URL(HvnUrl.getRecogUrl());
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
            LogUtil.i("-----------HttpURLConnection---" + e.toString());
        }
        HttpURLConnection httpurlconnection = null;
        try
        {
            httpurlconnection = (HttpURLConnection) url.openConnection();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            LogUtil.i("-----------HttpURLConnection---" + e.toString());
        }
        // A 60000 ms (60 s) limit on connecting; it doesn't bound the time spent reading the
        // reply.
        httpurlconnection.setConnectTimeout(60000);
        httpurlconnection.setUseCaches(false);
        httpurlconnection.setDoInput(true);
        httpurlconnection.setDoOutput(true);
        try
        {
            httpurlconnection.setRequestMethod("POST");
        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
            LogUtil.i("-----------HttpURLConnection---" + e.toString());
        }

        httpurlconnection.setRequestProperty("token", "YOUR_UPLOAD_TOKEN");
        httpurlconnection.setRequestProperty("Content-Type", "application/octet-stream");
        return httpurlconnection;
    }
}
