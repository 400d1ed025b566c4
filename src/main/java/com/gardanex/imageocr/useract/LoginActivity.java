/*
 * Runs a login screen where a phone number receives a verification code and the number plus the
 * code are then sent to the server to log in. Button clicks and text watchers post messages to one
 * main-thread handler, which sets button states, shows the resend countdown and passes network
 * replies to parseResult. A successful login stores or updates the local Account and the
 * application-wide token and user name, then requests member info. The member-info reply rewrites
 * the stored member types and opens MainActivity. The wait dialog is shown before each network
 * request and dismissed on each reply path that ends the flow.
 */
package com.gardanex.imageocr.useract;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.MainActivity;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.customview.ClearEditText;
import com.gardanex.imageocr.customview.ShapeCornerBgView;
import com.gardanex.imageocr.customview.TransparentDialog;
import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.bean.MemberInfo;
import com.gardanex.imageocr.database.dao.AccountDao;
import com.gardanex.imageocr.database.dao.MemberDao;
import com.gardanex.imageocr.server.ImageOcrSetting;
import com.gardanex.imageocr.utils.ChannelEnum;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.ConnectionDetector;
import com.gardanex.imageocr.utils.HvnRequestJson;
import com.gardanex.imageocr.utils.HvnUrl;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.MyRunnable;
import com.gardanex.imageocr.utils.ThreadPoolUtils;
import com.siberiadante.titlelayoutlib.TitleBarLayout;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.EventUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarLayout titleBarLayout;
    private ClearEditText cePhone, ceAuth;
    private ShapeCornerBgView scSendBth, scLoginBtn;
    /**
     * True while the phone field holds exactly 11 characters; the code-field watcher reads it to
     * choose the button state without checking the phone text again.
     */
    private boolean bSendBgChange = false;
    private AccountDao accountDao;
    private Account account;
    /**
     * Number of the current login, read by parseResult to find the matching Account row in both
     * the login and the member-info branches.
     */
    private String mUsername;
    /**
     * Null while no countdown runs; the handler clears it when the countdown ends, and startTimer
     * replaces it.
     */
    private Timer resetTimer;
    /**
     * Holds the most recent wait dialog, so DissDialog can close it from any reply path.
     */
    private TransparentDialog transparentDialog;

    /**
     * Runs on the main thread and makes every UI change here. Each request message first dismisses
     * the wait dialog; button-state and countdown ones leave it. what 0 to 2 set button states and
     * 3 is a countdown tick. The request codes carry request results under "result", and
     * Configs.REQUEST_ERROR shows the request error toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any code above 3 closes the wait dialog, so the three button states and the
            // countdown tick leave it showing.
            if (msg.what > 3) {
                DissDialog();
            }
            switch (msg.what) {
                // State 0 disables both buttons, state 1 enables only sending, and state 2 enables
                // both and gives the login button its active colour.
                case 0:
                    scLoginBtn.setEnabled(false);
                    scLoginBtn.setBgColor(getResources().getColor(R.color.button_no_faouse_color));
                    scSendBth.setEnabled(false);
                    break;
                case 1:
                    scLoginBtn.setEnabled(false);
                    scLoginBtn.setBgColor(getResources().getColor(R.color.button_no_faouse_color));
                    scSendBth.setEnabled(true);
                    break;
                case 2:
                    scLoginBtn.setEnabled(true);
                    scLoginBtn.setBgColor(getResources().getColor(R.color.title_color));
                    scSendBth.setEnabled(true);
                    break;
                case 3:
                    // arg1 falls by one per tick from 59. The first negative value cancels the
                    // timer and re-enables sending. A send during the countdown cancels the running
                    // timer before it starts a fresh one, so only one timer ever ticks.
                    if (msg.arg1 < 0) {
                        scSendBth.setEnabled(true);
                        scSendBth.setText(getResources().getText(R.string.reset_send_code));
                        resetTimer.cancel();
                        resetTimer = null;
                    } else {
                        scSendBth.setEnabled(false);
                        scSendBth.setText(getResources().getText(R.string.reset_send_code) + "(" + msg.arg1 + ")");
                    }
                    break;
                // The network runnables deliver the raw reply text under "result"; the message
                // code tells parseResult which request answered.
                case Configs.REQUEST_SEND_AUTH_CODE:
                case Configs.REQUEST_PHONE_LOGIN:
                case Configs.REQUEST_MEMBER_INFO:
                    String result = msg.getData().getString("result");
                    parseResult(result, msg.what);
                    break;
                case Configs.REQUEST_ERROR:
                    DissDialog();
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        titleBarLayout = findViewById(R.id.tb_loginact_title);
        cePhone = findViewById(R.id.ce_loginact_phone);
        ceAuth = findViewById(R.id.ce_loginact_auth);
        //如果禁用代表还没有输入ce_phone
        scSendBth = findViewById(R.id.sc_loginact_send);
        //如果禁用 代表还没有输入sc_send确认code
        scLoginBtn = findViewById(R.id.sc_loginact_btn);
        scSendBth.setOnClickListener(this);
        scLoginBtn.setOnClickListener(this);
        scLoginBtn.setEnabled(false);
        scSendBth.setEnabled(false);
        titleBarLayout.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listenTextChange();
        // The DAO must exist before the loop below, which logs every online account out so that
        // only the coming login can mark one online.
        accountDao = new AccountDao(this);
        MyCheckPermission();
        List<Account> list = accountDao.getAllOnLineAccount();
        if (list != null && list.size() > 0) {
            for (Account account : list) {
                account.setStrUserState(false);
                accountDao.updataUserAccount(account);
            }
        }
        // On a first start on the TOUTIAO channel, the analytics user id is cleared here and set
        // again after member info arrives.
        if (ImageOcrSetting.getIsFirstStart(this) == 0) {
            if (GardanexApplication.mChannnel == ChannelEnum.TOUTIAO) {
                TeaAgent.setUserUniqueID(null);            //清除字节点用户登录id
            }
        }
    }


    /*** 判断读写权限***/
    private void MyCheckPermission() {
        PackageManager pm = getPackageManager();
        boolean permission_readStorage = (pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", getPackageName()))
                == PackageManager.PERMISSION_GRANTED;
        boolean permission_writeStorage = (pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()))
                == PackageManager.PERMISSION_GRANTED;
        if (!permission_readStorage || !permission_writeStorage) {
            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The request code 1 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(LoginActivity.this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                //回调中遍历权限，看最终用户是允许还是拒绝某权限
                int size = 0;
                // An empty result array means the request was interrupted, which is treated like a
                // denial.
                if (grantResults == null || grantResults.length == 0) {
                    Toast.makeText(LoginActivity.this, "一些必要权限未打开，可能导致APP无法使用!", Toast.LENGTH_SHORT).show();
                    finish();
                }
                if (grantResults != null) {
                    // Counts denied permissions; with both storage permissions denied the count is
                    // 2, and any non-zero count closes the screen.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            LogUtil.i("--------readResult-------------");
                            size += 1;
                        }
                    }
                }
                LogUtil.i("--------size-------------" + size);
                if (size != 0) {
                    Toast.makeText(LoginActivity.this, "一些必要权限未打开，可能导致APP无法使用!", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sc_loginact_send:
                mUsername = cePhone.getText().toString();
                // The pattern needs a leading 1, then one or more of 3, 5, 6, 7, 8 or 9, then nine
                // digits; "13812345678" matches because the repeat backtracks to take only the 3.
                // Since the watcher enables this button only at exactly 11 characters, only
                // 11-digit numbers reach this check.
                Pattern p = Pattern.compile("[1][356789]+\\d{9}");
                Matcher mp = p.matcher(mUsername);
                if (mp.matches()) {
                    getAuthCode(mUsername);
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.user_phone_is_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sc_loginact_btn:
                loginToServer();
                break;
        }
    }

    //获取验证码
    private void getAuthCode(String phone) {
        // The countdown starts before the request is sent, so it runs even when the send later
        // fails.
        if (new ConnectionDetector(this).isConnectingTOInternet()) {
            startTimer();
            ShowDialog();
            JSONObject json = HvnRequestJson.getAuthCodeJson(phone);
            // MyRunnable runs the request on the pool and posts the reply to mHandler under
            // REQUEST_SEND_AUTH_CODE.
            ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_SEND_AUTH_CODE, json, HvnUrl.getLoginCodeUrl(), null, null, mHandler));
        } else {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    //登录
    private void loginToServer() {
        if (new ConnectionDetector(this).isConnectingTOInternet()) {
            ShowDialog();
            // The account is stored under the number that logs in, not the one a code was sent to.
            mUsername = cePhone.getText().toString();
            JSONObject json = HvnRequestJson.getLoginJson(mUsername, ceAuth.getText().toString());
            ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_PHONE_LOGIN, json, HvnUrl.getLoginUrl(), null, null, mHandler));
        } else {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    //开启定时器
    private void startTimer() {
        // Cancelling the old timer first keeps two countdowns from posting ticks at the same time.
        if (resetTimer != null) {
            resetTimer.cancel();
        }
        resetTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            // The field lives in the task, so a fresh task restarts the count at 59.
            int i = 59;

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 3;
                // Posts the current count and then lowers it: 59, 58 and on down to 0, then -1 on
                // the 61st tick, which makes the handler stop the timer.
                msg.arg1 = i--;
                mHandler.sendMessage(msg);
            }
        };
        // The first tick comes one second after the start, then one each second; the ticks run on
        // the timer thread, so they go through the handler to reach the views.
        resetTimer.schedule(timerTask, 1000, 1000);
    }

    //处理请求结果
    private void parseResult(String res, int type) {
        try {
            JSONObject result = new JSONObject(res);
            // The code arrives as a string and is parsed as a number; 0 means success.
            int code = Integer.valueOf(result.getString("code"));
            if (code == 0) {//说明接口请求成功
                // A successful send-code result needs no further step here, since the countdown is
                // already running.
                if (type == Configs.REQUEST_PHONE_LOGIN) {//如果是登录的结果
                    // Reuses the row for this number if one exists, so logging in again only
                    // refreshes the token and the online flag.
                    Account account = accountDao.getAccountByName(mUsername);
                    if (account == null) {
                        account = new Account();
                        account.setStrToken(result.getString("token"));
                        account.setStrUserName(mUsername);
                        account.setStrUserState(true);
                        account.setStrUserType(0);
                        accountDao.add(account);
                    } else {
                        account.setStrUserState(true);
                        account.setStrToken(result.getString("token"));
                        accountDao.updataUserAccount(account);

                    }
                    // getMemberInfo reads these application-wide values, so they must be set
                    // before it is called.
                    GardanexApplication.mToken = account.getStrToken();
                    GardanexApplication.mUserName = mUsername;
                    getMemberInfo();//登陆成功 获取会员信息
                } else if (type == Configs.REQUEST_MEMBER_INFO) {//如果是获取会员信息的结果
                    Account account = accountDao.getAccountByName(mUsername);
                    account.setExpireDate(result.getString("expireDate"));
                    account.setExpireDay(result.getString("expireDay"));
                    account.setUserTypeName(result.getString("userTypeName"));
                    // An empty type name stores user type 0, and any other name stores 1.
                    if (account.getUserTypeName().length() == 0) {
                        account.setStrUserType(0);
                    } else {
                        account.setStrUserType(1);
                    }
                    accountDao.updataUserAccount(account);
                    MemberDao memberDao = new MemberDao(this);
                    // The stored member types are cleared before each entry from the reply is
                    // added, so the table holds only the latest list.
                    memberDao.clearAllData();
                    JSONArray memType = result.getJSONArray("memberTypes");
                    for (int i = 0; i < memType.length(); i++) {
                        JSONObject object = memType.getJSONObject(i);
                        String sn = object.getString("typeSn");
                        String name = object.getString("typeName");
                        String price = object.getString("typePrice");
                        MemberInfo memberInfo = new MemberInfo();
                        memberInfo.setStrType(sn);
                        memberInfo.setStrName(name);
                        memberInfo.setStrPrice(price);
                        // Description and VIP type both take the type name, since the reply gives
                        // no separate fields for them.
                        memberInfo.setStrDesc(name);
                        memberInfo.setStrVipType(name);
                        memberDao.add(memberInfo);
                        LogUtil.i("---sn:" + sn + "   name:" + name + "    price:" + price);
                    }
                    DissDialog();
                    // Mirrors the check in onCreate: on a first start on the TOUTIAO channel, the
                    // registration is reported and the analytics id is set to the logged-in
                    // number.
                    if (ImageOcrSetting.getIsFirstStart(this) == 0) {
                        if (GardanexApplication.mChannnel == ChannelEnum.TOUTIAO) {
                            EventUtils.setRegister("mobile", true);     //设置字节点注册上报
                            TeaAgent.setUserUniqueID(GardanexApplication.mUserName);            //设置字节点用户登录id
                        }
                    }
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen, so going back from MainActivity does not
                    // return here.
                    finish();
                }
            } else if (code >= 400 && code < 500) {
                DissDialog();
                // 413 is shown as a wrong verification code only for a login reply; other 4xx
                // codes show the parameter-error text.
                if (type == Configs.REQUEST_PHONE_LOGIN && code == 413) {
                    Toast.makeText(this, "验证码错误!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.request_para_error), Toast.LENGTH_SHORT).show();
                }
            } else if (code >= 500 || code == 110) {
                DissDialog();
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.request_server_error), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON or lacks a required key ends here with the generic
            // request-error toast.
            DissDialog();
            e.printStackTrace();
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
        }
    }

    //获取会员信息
    private void getMemberInfo() {
        // Uses the token and user name stored in GardanexApplication by the login branch of
        // parseResult.
        JSONObject json = HvnRequestJson.getMemberInfoJson(GardanexApplication.mUserName, GardanexApplication.mToken);
        ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_MEMBER_INFO, json, HvnUrl.getMemberInfoUrl(), null, null, mHandler));
    }

    private void listenTextChange() {
        cePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.i("----------:" + s.toString());
                // With 11 phone characters and a non-empty code field, the state is 2; with 11
                // characters and an empty code field, it is 1; any other length gives 0, which
                // blocks sending.
                if (!(ceAuth.getText().length() == 0) && s.toString().length() == 11) {
                    bSendBgChange = true;
                    mHandler.sendEmptyMessage(2);
                } else if (s.toString().length() == 11) {
                    bSendBgChange = true;
                    mHandler.sendEmptyMessage(1);
                } else {
                    bSendBgChange = false;
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
        ceAuth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The phone length is taken from bSendBgChange, so typing a code only unlocks
                // login once the phone field holds 11 characters.
                if (!(ceAuth.getText().length() == 0) && bSendBgChange) {
                    mHandler.sendEmptyMessage(2);
                } else if (bSendBgChange) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void ShowDialog() {
        // A new dialog is built for each request and replaces the stored reference.
        transparentDialog = new TransparentDialog(this, R.style.dialog);
        Window window = transparentDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        transparentDialog.ShowTransparentDialog(getResources().getString(R.string.wait));
    }

    //取消弹出框
    private void DissDialog() {
        // The check skips the dismissal when no request has shown a dialog yet.
        if (transparentDialog != null) {
            transparentDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        // If the first-start flag is 1 and no user name was ever set, the stored first-start
        // setting becomes 1 on leaving the screen.
        if (Configs.mFirstStart == 1 && GardanexApplication.mUserName.length() == 0) {
            ImageOcrSetting.setIsFirstStart(1);
        }
        // Stopping the timer keeps it from posting ticks to this handler after the activity is
        // gone.
        if (resetTimer != null) {
            resetTimer.cancel();
        }
        super.onDestroy();
    }
}
