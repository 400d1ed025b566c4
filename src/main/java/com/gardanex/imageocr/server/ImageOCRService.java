/*
 * Runs a background service that refreshes the signed-in account's membership data each time the
 * device gets a network connection. onCreate records the running instance and registers a
 * connectivity receiver. On a connected network with a non-empty user name, the receiver calls
 * getMemberInfo, which loads the online account from the database and runs the request on a thread
 * pool. The reply comes back to mHandler, which writes the expiry and user-type fields into that
 * same account object and saves it through AccountDao.
 */
package com.gardanex.imageocr.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.dao.AccountDao;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.ConnectionDetector;
import com.gardanex.imageocr.utils.HvnRequestJson;
import com.gardanex.imageocr.utils.HvnUrl;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.MyRunnable;
import com.gardanex.imageocr.utils.ThreadPoolUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageOCRService extends Service {
    /**
     * Held statically so onDestroy can unregister the same receiver that registerMessageReceiver
     * created; nulling it there stops a later destroy from unregistering it a second time.
     */
    private static IntentFilter intentFilter;
    private static NetWorkChangeBroadcast netWorkChangeBroadcast;
    /**
     * Set in onCreate and cleared in onDestroy, so that startService can tell a running instance
     * exists and skip another start request.
     */
    public static ImageOCRService mServerInstance = null;
    private AccountDao accountDao;
    /**
     * Shared between getMemberInfo and mHandler: the reply updates whichever account the latest
     * getMemberInfo call loaded.
     */
    private Account account;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses any bind request.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mServerInstance = this;
        registerMessageReceiver();
        LogUtil.i("--------------onCreate-------------");
        // The DAO is built here because it needs the service as a Context, which is not ready
        // before onCreate.
        accountDao = new AccountDao(ImageOCRService.this);
    }

    /**
     * Sends a start intent only when no instance is running in this process.
     */
    public static void startService(Context context) {
        if (mServerInstance != null) {
            LogUtil.i("--------------startService mServerInstance != null-------------------");
        } else {
            Intent intent = new Intent();
            intent.setClass(context, ImageOCRService.class);
            context.startService(intent);
            LogUtil.i("--------------startService Success-------------------");
        }
    }
    private void registerMessageReceiver() {

        netWorkChangeBroadcast = new NetWorkChangeBroadcast();
        intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangeBroadcast, intentFilter);
    }

    public static ImageOCRService getmServerInstance() {
        return mServerInstance;
    }

    @Override
    public void onDestroy() {

        LogUtil.i("--------------Service onDestroy---------------");
        if (netWorkChangeBroadcast != null) {
            // A receiver still registered when the service is destroyed is reported as leaked by
            // the system, so it is removed first.
            unregisterReceiver(netWorkChangeBroadcast);
            netWorkChangeBroadcast = null;
        }
        mServerInstance = null;
        super.onDestroy();
    }

    class NetWorkChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            // Only a present, connected active network triggers a refresh; a switch to
            // disconnected, or no active network at all, is ignored.
            if (null != networkInfo && networkInfo.isConnected()) {
                LogUtil.i("-------------NetWorkChangeBroadcast---------------");
                LogUtil.i("-------------user: " + GardanexApplication.mUserName);
                // Skips the refresh while GardanexApplication.mUserName is empty.
                if (GardanexApplication.mUserName.length() > 0) {
                    getMemberInfo();
                }
            }
        }
    }
    /**
     * Returns without a request when ConnectionDetector reports no internet or the DAO has no
     * online account. Otherwise it builds the JSON from that account's user name and token and
     * passes it to ThreadPoolUtils with Configs.REQUEST_MEMBER_INFO and mHandler; that is the case
     * mHandler handles.
     */
    public void getMemberInfo() {
        if (new ConnectionDetector(ImageOCRService.this).isConnectingTOInternet()) {
            account = accountDao.getOnLineAccount();
            if (account!=null){
                JSONObject json = HvnRequestJson.getMemberInfoJson(account.getStrUserName(),
                        account.getStrToken());
                ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_MEMBER_INFO,
                        json, HvnUrl.getMemberInfoUrl(), null, null, mHandler));
            }
        }
    }

    /**
     * Created in a field initializer while the service is built on the main thread, so it binds to
     * the main looper and its changes to account run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case Configs.REQUEST_MEMBER_INFO:
                    // Reads the reply body from the message Bundle under the key "result".
                    String result = msg.getData().getString("result");
                    try {
                        JSONObject resjson = new JSONObject(result);
                        int code = Integer.valueOf(resjson.getString("code"));
                        // Only code 0 changes the account; any other code leaves both the object
                        // and the stored record as they were.
                        if (code == 0){
                            account.setExpireDate(resjson.getString("expireDate"));
                            account.setExpireDay(resjson.getString("expireDay"));
                            account.setUserTypeName(resjson.getString("userTypeName"));
                            // User type follows the name: an empty userTypeName gives 0, and any
                            // non-empty one, even a single character, gives 1.
                            if (account.getUserTypeName().length() == 0){
                                account.setStrUserType(0);
                            }else{
                                account.setStrUserType(1);
                            }
                            // Saving comes last, after every field has been read, so a reply that
                            // fails partway never reaches the database.
                            accountDao.updataUserAccount(account);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    };
}
