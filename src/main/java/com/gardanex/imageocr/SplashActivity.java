/*
 * Splash screen that sends background requests while it shows for one second, then routes the user
 * to LoginActivity or MainActivity. onCreate loads the online account and sends the first-start
 * notification request; when there is an account, it also sends the member-info request. Each
 * request runs on ThreadPoolUtils and comes back to mHandler as a message whose what code matches
 * the request. mHandler saves member info into the account and member table, or signs the user out
 * on code 424. The delayed message 0 then calls init, which does nothing once bIsVal is false.
 */
package com.gardanex.imageocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.bean.MemberInfo;
import com.gardanex.imageocr.database.dao.AccountDao;
import com.gardanex.imageocr.database.dao.MemberDao;
import com.gardanex.imageocr.server.ImageOcrSetting;
import com.gardanex.imageocr.useract.LoginActivity;
import com.gardanex.imageocr.useract.SoftUpdate;
import com.gardanex.imageocr.utils.ChannelEnum;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.ConnectionDetector;
import com.gardanex.imageocr.utils.HvnRequestJson;
import com.gardanex.imageocr.utils.HvnUrl;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.MyRunnable;
import com.gardanex.imageocr.utils.ThreadPoolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Online account read in onCreate; null when nobody is signed in. In that case getMemberInfo
     * is not called, which the REQUEST_MEMBER_INFO case depends on, because it uses account
     * without a null check.
     */
    private Account account;
    private AccountDao accountDao;

    /**
     * Cleared only by a 424 member-info reply, so that init does not navigate after the handler
     * has already opened LoginActivity.
     */
    private boolean bIsVal = true;
    /**
     * Created on the main thread without an explicit Looper, so every reply posted from the pool
     * threads is handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    init();
                    break;
                case Configs.REQUEST_MEMBER_INFO: {
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("result");
                    try {
                        JSONObject resjson = new JSONObject(result);
                        int code = Integer.valueOf(resjson.getString("code"));
                        if (code == 0) {
                            account.setExpireDate(resjson.getString("expireDate"));
                            account.setExpireDay(resjson.getString("expireDay"));
                            account.setUserTypeName(resjson.getString("userTypeName"));
                            // An empty userTypeName stores user type 0, and any non-empty name
                            // stores 1; for example, "" gives 0.
                            if(account.getUserTypeName().length() == 0){
                                account.setStrUserType(0);
                            }else {
                                account.setStrUserType(1);
                            }
                            accountDao.updataUserAccount(account);

                            // The table is emptied before it is refilled, so after a full pass it
                            // holds exactly this reply's memberTypes; a JSONException partway
                            // through leaves only the entries added so far.
                            MemberDao memberDao = new MemberDao(SplashActivity.this);
                            memberDao.clearAllData();

                            JSONArray memType = resjson.getJSONArray("memberTypes");
                            JSONObject object;
                            for (int i = 0; i < memType.length(); i++) {
                                object = memType.getJSONObject(i);
                                String sn = object.getString("typeSn");
                                String name = object.getString("typeName");
                                String price = object.getString("typePrice");

                                MemberInfo memberInfo = new MemberInfo();
                                memberInfo.setStrType(sn);
                                memberInfo.setStrName(name);
                                memberInfo.setStrPrice(price);
                                // typeName is stored as the name, the description and the VIP type
                                // alike.
                                memberInfo.setStrDesc(name);
                                memberInfo.setStrVipType(name);

                                memberDao.add(memberInfo);
                                LogUtil.i("---sn:"+sn+"   name:"+name+"    price:"+price);
                            }
                        }else if(code == 424){
                            bIsVal = false;
                            account.setStrToken("");
                            account.setStrUserState(false);
                            accountDao.updataUserAccount(account);

                            GardanexApplication.mUserName = "";
                            GardanexApplication.mUserType = 0;

                            //清除所有activity
                            ActivityStack.getScreenManager().clearAllActivity();

                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case Configs.REQUEST_DOWN_NOTIFY_INFO:{
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("result");
                    LogUtil.i("---------"+result);
                    try {
                        JSONObject resjson = new JSONObject(result);
                        int code = Integer.valueOf(resjson.getString("code"));
                        // Only a reply code of 0 sets Configs.mFirstStart to 1; any other code
                        // leaves it unchanged.
                        if(code == 0){
                            //激活成功并上传
                            Configs.mFirstStart = 1;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aplash);

        accountDao = new AccountDao(this);
        account = accountDao.getOnLineAccount();

        // Both requests are sent before the delayed message is queued, and their replies are
        // handled in whatever order they arrive, possibly after init has already moved on.
        getDownNotify();
        if (account != null) {
            //获取会员信息
            getMemberInfo();
        }

        // 延迟后进入下一个页面
        mHandler.sendEmptyMessageDelayed(0, 1000);


        // The version check starts alongside the one-second delay and does not wait for either
        // request.
        SoftUpdate softUpdate = new SoftUpdate(this, 0);
        softUpdate.checkVersion();
    }

    private void init() {
        if (bIsVal) {
            if (account == null) {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                //会员信息添加本地
                MemberDao memberDao = new MemberDao(this);

                // The three default plans (19.9, 99 and 388) are inserted only when the month
                // entry is missing; only that entry is checked, so if it exists, missing year or
                // five-year entries are not re-added.
                MemberInfo memberInfo = memberDao.getMemberInfoBySn(Configs.mSnMonth);
                if(memberInfo == null)
                {
                    // One object is reused for all three add calls, with its fields overwritten
                    // between them, so each add must have used the values before the next set
                    // calls.
                    MemberInfo memberInfo1 = new MemberInfo();
                    memberInfo1.setStrType(Configs.mSnMonth);  //sn
                    memberInfo1.setStrVipType("包月");         //显示
                    memberInfo1.setStrDesc("包月");            //说明
                    memberInfo1.setStrPrice("19.9");           //价格
                    memberInfo1.setStrName("包月");
                    memberDao.add(memberInfo1);

                    memberInfo1.setStrType(Configs.mSnYear);  //sn
                    memberInfo1.setStrVipType("包年");         //显示
                    memberInfo1.setStrDesc("包年");            //说明
                    memberInfo1.setStrPrice("99");           //价格
                    memberInfo1.setStrName("包年");
                    memberDao.add(memberInfo1);

                    memberInfo1.setStrType(Configs.mSnALT);  //sn
                    memberInfo1.setStrVipType("五年");         //显示
                    memberInfo1.setStrDesc("五年");            //说明
                    memberInfo1.setStrPrice("388");           //价格
                    memberInfo1.setStrName("五年");
                    memberDao.add(memberInfo1);

                    LogUtil.i("---------add success---------------");
                }

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void getMemberInfo() {
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        // With no connection, no request is sent, and the stored account fields and member table
        // keep their earlier values.
        if (connectionDetector.isConnectingTOInternet()) {
            JSONObject json = HvnRequestJson.getMemberInfoJson(account.getStrUserName(), account.getStrToken());
            ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_MEMBER_INFO, json, HvnUrl.getMemberInfoUrl(), null, null, mHandler));
        }
    }

    private void getDownNotify(){
        ConnectionDetector connectionDetector = new ConnectionDetector(this);
        if (connectionDetector.isConnectingTOInternet()) {
            //判断是否是第一次启动的
            if(ImageOcrSetting.getIsFirstStart(this) == 0){
                JSONObject json;
                // Channel TOUTIAO sends "1" and every other channel sends "2".
                if(GardanexApplication.mChannnel == ChannelEnum.TOUTIAO){
                    //头条推广渠道
                    json = HvnRequestJson.getDownNotifyJson("1");
                }else {
                    //正常信息,不同渠道直接获取的包上下载
                    json = HvnRequestJson.getDownNotifyJson("2");
                }

                LogUtil.i("----"+json);
                ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_DOWN_NOTIFY_INFO,
                        json, HvnUrl.getDownNotify(), null, null, mHandler));
            }else {
                Configs.mFirstStart = 1;
            }
        }
    }
}
