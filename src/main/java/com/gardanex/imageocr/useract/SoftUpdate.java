/*
 * Asks the server whether a newer build exists and either prompts the user or records the answer
 * for later. checkVersion reads the installed versionName and posts it with the device and session
 * ids. The reply reaches mHandler, parseResult decides by its "code", and a found update is
 * re-posted as UPDATA_CLIENT. With flag 1 the check is interactive, with a progress dialog, toasts
 * and a download prompt. With any other flag a found update only sets Configs.bHasNewVersion and
 * Configs.mNewVersionUrl. The class extends Activity but is built with a constructor and used as a
 * plain helper.
 */
package com.gardanex.imageocr.useract;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.ConnectionDetector;
import com.gardanex.imageocr.utils.HvnUrl;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.MyRunnable;
import com.gardanex.imageocr.utils.ThreadPoolUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP软件更新类,检查更新，提示更新
 */
public class SoftUpdate extends Activity implements DialogInterface.OnClickListener{
    private final int UPDATA_CLIENT = 0;
    private Context mContext;
    /**
     * Value 1 means interactive; any other value runs silently apart from some error toasts.
     */
    private int flag;
    private String version;
    /**
     * Static so dissPd can close the checking dialog without an instance; within this class only
     * interactive checks create it.
     */
    public static ProgressDialog pd;
    private String UpdateUrl;
    // 构造函数
    public SoftUpdate(Context context,int flag) {
        this.mContext = context;
        this.flag = flag;
    }
    // 关闭更新等待dialog
    public static void dissPd(){
        // Clears the reference after dismissing, so repeated calls do nothing.
        if (pd !=null){
            pd.dismiss();
            pd=null;
        }
    }
    @Override
    public void onClick(DialogInterface arg0, int arg1) {
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * 获取当前应用版本号
     *
     * @return
     */
    public String getVersion() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flags 0 request no extra package data; only versionName is read.
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version =packInfo.versionName;
        LogUtil.i(version);
        return version;
    }

    /**
     * 软件更新检查
     *
     */
    public void checkVersion() {
        ConnectionDetector connectionDetector = new ConnectionDetector(mContext);
        if (connectionDetector.isConnectingTOInternet()) {
            // Silent checks show no progress dialog, so pd stays null and later dissPd calls do
            // nothing.
            if (flag ==1){
                pd = ProgressDialog.show(mContext,"",mContext.getResources().getString(R.string.update_is_checking));
            }
            version = getVersion();
            getNewVersionFromServer();
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从服务器查询新版本
     */
    public void getNewVersionFromServer() {
        JSONObject JSuserInfoJson = new JSONObject();
        try {
            JSuserInfoJson.put("uid", GardanexApplication.AppDeviceId);
            JSuserInfoJson.put("sid", GardanexApplication.AppSid);
            JSuserInfoJson.put("ver",version);
            // Type 1 is sent with every request; the reply arrives as REQUEST_UPDATE_VERSION.
            JSuserInfoJson.put("type",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_UPDATE_VERSION,JSuserInfoJson, HvnUrl.getUpdateUrl(),null,null,mHandler));
    }

    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case Configs.REQUEST_UPDATE_VERSION:
                    String result =msg.getData().getString("result");
                    parseResult(result);
                    break;
                case UPDATA_CLIENT:
                    // parseResult sets UpdateUrl before posting this message, so both modes see
                    // the new URL.
                    if (flag ==1){
                        showUpdataDialog();
                    }else {
                        Configs.bHasNewVersion =true;
                        Configs.mNewVersionUrl =UpdateUrl;
                    }
                    break;
                case Configs.REQUEST_ERROR:
                    // Network failures are reported only in interactive mode.
                    if (flag ==1) {
                        dissPd();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.request_error), Toast.LENGTH_LONG).show();
                    }
                    break;
            }

        }
    };
    /**
     * 版本请求后返回数据
     * @param res
     */
    private void parseResult(String res) {
        try {
            JSONObject result =new JSONObject(res);
            // "0" means an update exists and "result" holds its download URL. "9120" means the app
            // is already newest, and "9100" only closes the dialog and logs.
            if (result.getString("code").equals("0")){
                LogUtil.i("有更新的版本");
                UpdateUrl =result.getString("result");
                Message msg =new Message();
                msg.what =UPDATA_CLIENT;
                mHandler.sendMessage(msg);
            }else if (result.getString("code").equals("9120")){//没有更新版本
                if (flag ==1){

                    dissPd();
                    Toast.makeText(mContext,mContext.getResources().getString(R.string.update_is_newest),Toast.LENGTH_LONG).show();
                }
            }else if (result.getString("code").equals("9100")){
                if (flag ==1){
                    dissPd();
                }
                LogUtil.i("请求错误");
            }else {
                if (flag ==1) {
                    dissPd();
                }
                Toast.makeText(mContext,"请求出现错误!",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (flag ==1) {
                dissPd();
                Toast.makeText(mContext,"请求出现错误!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 弹出更新提示框，用户选择是否要进行更新
     *
     */
    public void showUpdataDialog() {
        // Closes the progress dialog first so the prompt replaces it.
        dissPd();
        AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
        builer.setTitle(mContext.getResources().getString(R.string.update));
        builer.setMessage(mContext.getResources().getString(R.string.update_tips));
        builer.setPositiveButton(mContext.getResources().getString(R.string.update_down), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.i("下载apk,更新");
                // Starts from the URL that parseResult saved.
                UpdateAppService appService = new UpdateAppService(mContext);
                appService.CreateInform(UpdateUrl);
            }
        });
        builer.setNegativeButton(mContext.getResources().getString(R.string.update_last), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flag ==1){
                    dissPd();
                }
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
