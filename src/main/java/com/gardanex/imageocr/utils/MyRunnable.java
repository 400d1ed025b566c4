/*
 * Sends one HTTP POST described by the constructor's arguments and turns the outcome into Android
 * Handler messages. run() sets timeouts and gets a client from getHttpClient. It then builds a
 * multipart body from a name/value list for upload requests, or a UTF-8 JSON body for every other
 * request type. It executes the request and maps the status code and body to either a success
 * message or an error message. Each field is set once in the constructor and read only by run().
 * getHttpsConnected separately prepares an HttpsURLConnection for a POST.
 */
package com.gardanex.imageocr.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Performs one POST to mRequestUrl on the calling thread and reports to mHandler: what =
 * mRequestType with a "result" Bundle on HTTP 200, otherwise what = Configs.REQUEST_ERROR with
 * error text in obj.
 */
public class MyRunnable implements Runnable {

	/**
	 * Selects the body format in run() and becomes message.what on success; the value
	 * Configs.REQUEST_UPLOAD_FILE selects the multipart body.
	 */
	int mRequestType;
	/**
	 * Must be a List of NameValuePair for upload requests and a JSONObject for any other type,
	 * otherwise the cast in run() throws ClassCastException.
	 */
	Object mRequestParams;
	String mRequestUrl;
	/**
	 * May be null; run() then still performs the request but sends no message.
	 */
	Handler mHandler;
	/**
	 * Copied into the success Bundle under "item", so it must implement Serializable when
	 * non-null.
	 */
	Object mItem;
	/**
	 * Put into the success Bundle under "type", so it must be a String when non-null.
	 */
	Object mType;

	public MyRunnable(int requestType, Object requestParams,
			String reguestUrl, Object item, Object type, Handler handler) {

		this.mRequestType = requestType;
		this.mRequestParams = requestParams;
		this.mRequestUrl = reguestUrl;
		this.mHandler = handler;
		this.mItem = item;
		this.mType = type;
	}

	@Override
	public void run() {
		HttpResponse response = null;
		String result = null;
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 10000;
		// Caps the wait for a connection from the manager's pool at 10 seconds, which is separate
		// from the socket connect timeout set next.
		ConnManagerParams.setTimeout(httpParameters, 10000L);
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		int timeoutSocket = 120000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpclient = getHttpClient(httpParameters);
		HttpPost httpRequest = new HttpPost(mRequestUrl);
		switch (mRequestType) {
		case Configs.REQUEST_UPLOAD_FILE: {
			String start = TimeUtil.getCurTimeForMd5();
			LogUtil.i("----------startTime:::::" + start
					+ "   mRequestParams:" + mRequestParams.toString());
			MultipartEntity mulEntity = new MultipartEntity();
			try {
				// Raw cast, so each element is only checked as a NameValuePair inside the loop and
				// a wrong element type throws there.
				List<NameValuePair> lnvp = (List) mRequestParams;
				for (NameValuePair p : lnvp) {
					mulEntity.addPart(p.getName(), new StringBody(p.getValue()));
				}

				File imgFile = null;
				String imgPath = "";
				if (mRequestType == Configs.REQUEST_UPLOAD_FILE)
					imgFile = new File(imgPath);
				mulEntity.addPart("file", new FileBody(imgFile));
			} catch (UnsupportedEncodingException e) {
				// 编码异常时忽略，继续发送已加入的部分
			}
			httpRequest.setEntity(mulEntity);
			try {
				// A failure here is only logged; the error sent later carries an empty string and
				// no arg1, unlike the JSON branch.
				response = httpclient.execute(httpRequest);
			} catch (IOException e) {
				LogUtil.i("----------" + e.getMessage());
			}
			String end = TimeUtil.getCurTimeForMd5();
			LogUtil.i("---start:" + start + "  end:" + end + "   type:"
					+ mRequestType);
			break;
		}
		default: {
			try {
				JSONObject obj = (JSONObject) mRequestParams;

				// 将JsonObject对象放入到StringEntity中
				StringEntity se = new StringEntity(obj.toString(), "UTF-8");
				httpRequest.setEntity(se);
				// 发起POST请求
				httpRequest.setParams(httpParameters);
				response = httpclient.execute(httpRequest);
			} catch (IOException e) {
				LogUtil.i("Error:" + e.getMessage());
				if (mHandler != null) {
					Message message = Message.obtain();
					// arg1 tells the handler which request type failed. This is the only failure
					// message for the request, so the null-response branch below is skipped.
					message.what = Configs.REQUEST_ERROR;
					message.obj = e.getMessage();
					message.arg1 = mRequestType;
					mHandler.sendMessage(message);
				}
				// Shut down here because the early return skips the shutdown at the end of run().
				httpclient.getConnectionManager().shutdown();
				return;
			}
			break;
		}
		}
		// Null whenever the multipart execute threw.
		if (response == null) {
			if (mHandler != null) {
				Message message = Message
						.obtain(mHandler, Configs.REQUEST_ERROR, "");
				mHandler.sendMessage(message);
			}
		} else {
			// 判断服务器是否正常响应，状态码为200表示正常
			int responseCode = response.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success; for example, a 404 goes to the else branch with
			// obj "请求失败404", and even a 201 is treated as a failure.
			if (responseCode == 200) {
				try {
					// Reads the whole body into a String using UTF-8.
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (IOException e) {
					// result stays null, so only this failure message is sent.
					if (mHandler != null) {
						Message message = Message.obtain(mHandler,
								Configs.REQUEST_ERROR, e.getMessage());
						mHandler.sendMessage(message);
					}
				}
				// result is null here only when reading the body threw, so a body-read failure
				// never sends both an error message and a success message.
				if (mHandler != null && result != null) {
					Message message = Message.obtain();
					message.what = mRequestType;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					LogUtil.i("result:" + result);
					// The optional extras let the handler match the result to the object and label
					// it was started with.
					if (mItem != null)
						bundle.putSerializable("item", (Serializable) mItem);
					if (mType != null)
						bundle.putString("type", (String) mType);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}
			} else {
				result = "请求失败" + responseCode;
				LogUtil.i("--result:" + result);
				if (mHandler != null) {
					Message message = Message.obtain(mHandler,
							Configs.REQUEST_ERROR, result);
					mHandler.sendMessage(message);
				}
			}
		}
		// The client's pool is made for this one request, so it is shut down with it.
		httpclient.getConnectionManager().shutdown();
	}

	public static HttpClient getHttpClient(HttpParams httpParameters) {
		HttpClient client;
		try {
			// 使用系统默认的证书校验和主机名校验
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			// 设置访问协议
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
			// 启用 Expect: 100-Continue
			HttpProtocolParams.setUseExpectContinue(httpParameters, true);

			SchemeRegistry schemeRegistry = new SchemeRegistry(); // 注册http协议
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));// 注册https协议
			schemeRegistry.register(new Scheme("https", sf, 443));
			// The pool is built with the same parameters, so the 10-second pool wait set in run()
			// applies to it.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					httpParameters, schemeRegistry);

			client = new DefaultHttpClient(ccm, httpParameters);
		} catch (Exception e) {
			// Fallback if building the scheme registry or pool throws; it uses the library's
			// default connection manager with the same parameters, including any protocol settings
			// already applied.
			client = new DefaultHttpClient(httpParameters);
		}
		return client;
	}

	/**
	 * Only configures the connection: openConnection does not connect, so the caller must write
	 * the body and read the response itself.
	 */
	private HttpsURLConnection getHttpsConnected(String uploadUrl) {
		URL url = null;
		try {
			url = new URL(uploadUrl);
		} catch (MalformedURLException e) {
		}
		HttpsURLConnection con = null;
		try {
			con = (HttpsURLConnection) url.openConnection();
		} catch (IOException e) {
		}

		// 设置是否从httpUrlConnection读入
		con.setDoInput(true);
		// 设置是否向httpURLConnection输出
		con.setDoOutput(true);
		// 设置是否使用缓存
		con.setUseCaches(false);
		// 设置请求方式（Post|Get）
		try {
			// A ProtocolException here is only printed, and the connection is still returned with
			// its default method.
			con.setRequestMethod("POST");
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		// 设置Header
		con.setRequestProperty("Connection", "Keep-Alive");
		// 设置字符编码
		con.setRequestProperty("Charset", "UTF-8");
		// 设置数据传送方式
		con.setRequestProperty("contentType", "text/plain;charset=utf-8");
		return con;
	}
}
