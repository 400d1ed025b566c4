/*
 * Drives a membership purchase from order creation to a refresh of the local account, using either
 * WeChat Pay or Alipay. Each server call runs on the thread pool and reports back to mHandler,
 * whose message type tells parseResult which step comes next. The chain runs: create the order,
 * fetch WeChat prepay data or an Alipay signed order string, pay, confirm the order with the
 * server, then reload member info. A receiver registered in the constructor restarts confirmation
 * when a Configs.WX_PAY_RESULT_QUERY broadcast arrives. Unconfirmed orders are re-queried after a
 * doubling countdown. The type, pay way, fee and sale code must be set before memberAplayShip is
 * called.
 */
package com.gardanex.imageocr.useract;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.customview.TransparentDialog;
import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.bean.MemberInfo;
import com.gardanex.imageocr.database.dao.AccountDao;
import com.gardanex.imageocr.database.dao.MemberDao;
import com.gardanex.imageocr.server.ImageOcrSetting;
import com.gardanex.imageocr.utils.ChannelEnum;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.HvnRequestJson;
import com.gardanex.imageocr.utils.HvnUrl;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.MyRunnable;
import com.gardanex.imageocr.utils.ThreadPoolUtils;
import com.ss.android.common.lib.EventUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberShipUtil {

    /**
     * Message codes handled next to the Configs request codes: SDK_PAY_FLAG carries the Alipay
     * result map and PAY_RESULT_QUERY carries one countdown tick.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int PAY_RESULT_QUERY =2;
    private String mTypeSn;
    private String mPayWay;
    /**
     * Order id returned by the membership request. It is static, so a later instance overwrites
     * it, and every signing, WeChat order and query call reads the latest value.
     */
    public static String mOid;
    private Context mContext;
    private String mPayFee;
    private TransparentDialog transparentDialog;
    /**
     * The timer thread decrements this countdown once per tick; lastTime holds the length it was
     * last reset to and doubles on each retry.
     */
    private int mQueryTime =2;
    private Timer timer;
    private int lastTime = mQueryTime;
    private String mSaleCode;
    private IntentFilter intentFilter;
    private WXPayRequery wxPayRequery;
    @SuppressLint("HandlerLeak")
    private Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.getData().getString("result");
            switch (msg.what){
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Alipay resultStatus "9000" counts as paid, but membership is still confirmed
                    // with the app's own server first. "6001" shows a cancellation toast, and any
                    // other status just closes the wait dialog.
                    if (TextUtils.equals(resultStatus, "9000")){
                        LogUtil.i("-pay Success::"+resultInfo);
                        queryPayResult();
                    }else if (TextUtils.equals(resultStatus, "6001")){
                        DissDialog();
                        Toast.makeText(mContext, "支付取消!", Toast.LENGTH_SHORT).show();
                        LogUtil.i("-pay Failed::"+resultInfo +"   resultStatus:"+resultStatus);
                    }else {
                        DissDialog();
                        LogUtil.i("-pay Failed::"+resultInfo +"   resultStatus:"+resultStatus);
                    }
                    break;
                case PAY_RESULT_QUERY://间隔时长轮询服务器，验证支付结果
                    int time = msg.arg1;
                    // Only the zero tick acts. For example, a countdown of 2 sends ticks 2, 1, 0
                    // (about three seconds), then the next wait becomes 4. Waits grow 4, 8 … 128,
                    // with a query after each. When the doubled value reaches 256 the loop stops,
                    // closes the dialog and tells the user to ask for a manual check.
                    if (time ==0){
                        timer.cancel();
                        mQueryTime = lastTime*2;
                        lastTime = mQueryTime;
                        if (lastTime <=128){
                            queryPayResult();
                            break;
                        }
                        DissDialog();
                        unRegister();
                        Toast.makeText(mContext, "请联系人工进行查询!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Configs.REQUEST_ERROR:
                    DissDialog();
                    break;
                // Every server reply goes through parseResult with its request code, which picks
                // the next step.
                case Configs.REQUEST_MEMBER_INFO:
                case Configs.REQUEST_MEMBER_SHIP:
                case Configs.REQUEST_APLAY_SIGN:
                case Configs.REQUEST_OID_QUERY:
                case Configs.REQUEST_WX_ORDER:
                case Configs.REQUEST_WX_QUERY:
                    parseResult(result ,msg.what);
                    break;
            }
        }
    };


    /**
     * 构造函数
     */
    public MemberShipUtil(Context context) {
        // Registration happens here, so each instance holds a receiver until unRegister runs.
        this.mContext =context;
        registerMessageReceiver();
    }

    /**
     * 注册相关Receiver
     */
    private void registerMessageReceiver() {
        // unRegister releases this receiver on success or when polling gives up.
        wxPayRequery = new WXPayRequery();
        intentFilter = new IntentFilter(Configs.WX_PAY_RESULT_QUERY);
        mContext.registerReceiver(wxPayRequery,intentFilter);
        LogUtil.i("--------------registerMessageReceiver--------------");
    }

    public void setTypeSn(String member_sn){
        this.mTypeSn = member_sn;
    }
    public void setPayWay(String way){
        this.mPayWay =way;
    }
    public void setPayFee(String payFee){
        this.mPayFee = payFee;
    }
    /**
     * 发起支付请求（包括微信、支付宝）
     */
    public void memberAplayShip(){
        // The wait dialog stays up across the order, signing and query requests. It closes on
        // error, on cancellation, after the handoff to WeChat, or when member info arrives.
        ShowDialog();
        // Reads the current type, pay way, sale code and fee, so the setters must run first; the
        // reply arrives as REQUEST_MEMBER_SHIP.
        JSONObject object = HvnRequestJson.getMemberShipJson(mTypeSn,mPayWay,mSaleCode,mPayFee);
        ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_MEMBER_SHIP,object, HvnUrl.getMemberShipUrl(),null,null,mHandler));
    }

    public void setSaleCode(String code){
        this.mSaleCode =code;
    }

    /**
     * 支付宝请求订单信息签名
     */
    public void AplaySign(){
        // Needs mOid from the membership reply; the signed order string comes back as
        // REQUEST_APLAY_SIGN.
        JSONObject object = HvnRequestJson.getAplaySignJson(mOid ,mPayFee);
        ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_APLAY_SIGN,object, HvnUrl.getAplaySignUrl(),null,null,mHandler));
    }

    /**
     * 支付结果查询
     */

    public void queryPayResult(){
        // A code-0 reply leads to getMemberInfo. Code 433 means the order is not yet confirmed and
        // starts the retry countdown.
        JSONObject object = HvnRequestJson.getQueryOrderJson(mOid);
        ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_OID_QUERY,object, HvnUrl.getQueryOidUrl(),null,null,mHandler));
    }


    /**
     * 获取特殊用户信息
     */
    private void getMemberInfo(){
        // Uses the logged-in user's name and token held by the application.
        JSONObject object = HvnRequestJson.getMemberInfoJson(GardanexApplication.mUserName,GardanexApplication.mToken);
        ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_MEMBER_INFO,object,HvnUrl.getMemberInfoUrl(),null,null,mHandler));
    }

    private void getWxOrder(){
        // Needs mOid and the fee; the reply arrives as REQUEST_WX_ORDER and becomes a WeChat
        // PayReq.
        JSONObject object = HvnRequestJson.getWxOrderJson(mOid ,mPayFee);
        ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_WX_ORDER,object,HvnUrl.getWxOrderUrl(),null,null,mHandler));
    }

    /**
     * 解析请求返回的数据
     */
    private void parseResult(String res,int type) {
                try {
                    // Each reply must carry a numeric "code" string. A JSONException from a
                    // missing field is only printed, and the dialog is left as it was.
                    JSONObject result =new JSONObject(res);
                    int code = Integer.valueOf(result.getString("code"));
                    if (code ==0){
                        if(type==Configs.REQUEST_MEMBER_SHIP){//会员申请订单

                            mOid =result.getString("result");
                            // Pay way "1" routes to WeChat and "2" to Alipay; any other value ends
                            // the chain once the order exists.
                            if (mPayWay.equals("1")){//微信支付
                                getWxOrder();
                            }else if (mPayWay.equals("2")){//支付宝支付
                                AplaySign();
                            }
                        }else if (type ==Configs.REQUEST_APLAY_SIGN){//支付宝订单签名

                            String olderInfo = result.getString("orderInfo");
                            apliayPay(olderInfo);
                        }else if (type ==Configs.REQUEST_OID_QUERY){//查询订单支付结果
                            getMemberInfo();
                        }else if (type ==Configs.REQUEST_MEMBER_INFO){//获取特殊用户信息
                            DissDialog();
                            AccountDao dao = new AccountDao(mContext);
                            Account user = dao.getAccountByName(GardanexApplication.mUserName);
                            // Overwrites the stored account's expiry and type name with the
                            // server's values, so an account must already exist under mUserName.
                            user.setExpireDate(result.getString("expireDate"));
                            user.setExpireDay(result.getString("expireDay"));
                            user.setUserTypeName(result.getString("userTypeName"));
                            // An empty type name marks an ordinary user (0) and any other name a
                            // member (1). The global user type is updated to match.
                            if (user.getUserTypeName().length() ==0){
                                user.setStrUserType(0);
                            }else {
                                user.setStrUserType(1);
                            }
                            GardanexApplication.mUserType =user.getStrUserType();
                            dao.updataUserAccount(user);
                            MemberDao mDao = new MemberDao(mContext);
                            // The member type table is cleared and rebuilt from memberTypes, so it
                            // mirrors the latest reply; an empty array leaves it empty.
                            mDao.clearAllData();
                            JSONArray memType = result.getJSONArray("memberTypes");
                            for (int i =0;i<memType.length();i++){
                                JSONObject object = memType.getJSONObject(i);
                                String sn = object.getString("typeSn");
                                String name = object.getString("typeName");
                                String price = object.getString("typePrice");
                                MemberInfo bean = new MemberInfo();
                                bean.setStrType(sn);
                                bean.setStrName(name);
                                bean.setStrPrice(price);
                                bean.setStrDesc(name);
                                bean.setStrVipType(name);
                                mDao.add(bean);
                                LogUtil.i("---sn:"+sn+"   name:"+name +"    price:"+price);
                            }
                            try {
                                // Purchase reporting runs only under this channel and start
                                // condition. A fee that is not a whole number, such as "9.9",
                                // makes Integer.valueOf throw, and the empty catch lets the
                                // success steps continue.
                                if (ImageOcrSetting.getIsFirstStart(mContext) ==0&& GardanexApplication.mChannnel == ChannelEnum.TOUTIAO) {
                                    EventUtils.setPurchase("会员",mTypeSn,mOid,1,mPayWay,"¥",true, Integer.valueOf(mPayFee));
                                }
                            } catch (Exception e) {

                            }

                            // Notifies listeners for Configs.UPDATE_VIP_INFO, then drops the
                            // receiver because the order is settled.
                            Intent intent =new Intent(Configs.UPDATE_VIP_INFO);
                            mContext.sendBroadcast(intent);
                            unRegister();
                            Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        }else if (type ==Configs.REQUEST_WX_ORDER){//微信支付拉取信息
                            packWxReq(result);
                        }else if (type ==Configs.REQUEST_WX_QUERY){//微信二次验证
                            queryPayResult();
                        }
                    }else if (code>=400 &&code< 500){
                        // For code 433 on an order query, WeChat orders also ask the WeChat query
                        // endpoint. Both pay ways then start the countdown that re-queries the
                        // order.
                        if (code == 433 && type ==Configs.REQUEST_OID_QUERY){//没有查询到所请求的订单id
                            if (mPayWay.equals("1")){
                                getWxPayResult();
                            }
                            queryTimer();
                        }else {
                            DissDialog();
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.request_para_error), Toast.LENGTH_SHORT).show();
                        }
                    }else if (code >=500 ||code ==110){//服务器端错误
                        if (type==Configs.REQUEST_WX_QUERY&& code ==523){
                            queryPayResult();
                        }else {
                            DissDialog();
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.request_server_error), Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    }

    private void packWxReq(JSONObject res) {
        PayReq req = new PayReq();
        try {
            req.appId =res.getString("appId");
            req.partnerId =res.getString("partnerId");
            req.prepayId = res.getString("prepayId");
            req.nonceStr =res.getString("nonceStr");
            req.timeStamp = res.getString("timeStamp");
            // Package value and extData are fixed. The signature comes from the server's "reSign"
            // field rather than being computed here.
            req.packageValue = "Sign=WXPay";
            req.sign = res.getString("reSign");
            req.extData= "app data";
            // The dialog closes before the handoff. Confirmation resumes only when the
            // WX_PAY_RESULT_QUERY broadcast reaches WXPayRequery.
            DissDialog();
            GardanexApplication.api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void apliayPay(final String olderInfo){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // mContext must be an Activity here. payV2 blocks until the user finishes, so it
                // runs on its own thread and posts the result map to mHandler as SDK_PAY_FLAG.
                PayTask alipay = new PayTask((Activity) mContext);
                Map<String, String> result = alipay.payV2(olderInfo, true);
                Message msg= new Message();
                msg.what =SDK_PAY_FLAG;
                msg.obj =result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 订单支付结果查询。间隔为2的指数方式
     */
    private void queryTimer() {
         // Ticks every second after a one-second delay. Each tick posts the current countdown and
         // then decrements it, and the handler cancels this timer on the zero tick.
         timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = PAY_RESULT_QUERY;
                msg.arg1 = mQueryTime--;
                LogUtil.i("----mQueryTime:"+mQueryTime);
                mHandler.sendMessage(msg);
            }
        };
        timer.schedule(timerTask,1000,1000);
    }

    /**
     * 等待对话框
     */
    private void ShowDialog(){
        // Each call creates a new dialog and replaces the field, so DissDialog closes only the
        // most recent one.
        transparentDialog = new TransparentDialog(mContext,R.style.dialog);
        Window window = transparentDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        transparentDialog.ShowTransparentDialog(mContext.getResources().getString(R.string.wait));
    }

    /**
     * dismiss对话框
     */
    private void DissDialog(){
        // Does nothing until ShowDialog has created a dialog.
        if (transparentDialog !=null){
            transparentDialog.dismiss();
        }
    }

    class WXPayRequery extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("--------------WXPayRequery--------------");
            // Reopens the wait dialog, which packWxReq closed, and confirms the order with the
            // server.
            ShowDialog();
            queryPayResult();
        }
    }
    public void unRegister(){
        LogUtil.i("--------------unRegister--------------");
        // Nulling the field makes repeated calls do nothing instead of unregistering twice.
        if (wxPayRequery !=null){
            mContext.unregisterReceiver(wxPayRequery);
            wxPayRequery = null;
        }
    }

    private void getWxPayResult() {
        // The server checks the order with WeChat; a reply of code 0 or 523 leads back to
        // queryPayResult.
        JSONObject object = HvnRequestJson.getWxQueryJson(mOid);
        ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_WX_QUERY,object, HvnUrl.getWxQueryUrl(),null,null,mHandler));
    }
}
