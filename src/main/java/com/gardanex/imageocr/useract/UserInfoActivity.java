/*
 * Shows the signed-in user's account screen and handles upgrading and logging out. onCreate sets
 * the layout and the DAO, init binds the views, and onStart reloads the stored account to pick
 * which views show for its user type. Logging out runs in this order: a popup button checks the
 * network, logout shows a waiting dialog and posts the request to a thread pool with mHandler, and
 * mHandler closes the dialog and passes the reply to parseResult. When the reply reports success,
 * parseResult clears the saved login, empties the activity stack and opens the login screen.
 */
package com.gardanex.imageocr.useract;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.imageocr.ActivityStack;
import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.customview.PopupWindows;
import com.gardanex.imageocr.customview.ShapeCornerBgView;
import com.gardanex.imageocr.customview.TransparentDialog;
import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.dao.AccountDao;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.ConnectionDetector;
import com.gardanex.imageocr.utils.HvnRequestJson;
import com.gardanex.imageocr.utils.HvnUrl;
import com.gardanex.imageocr.utils.MyRunnable;
import com.gardanex.imageocr.utils.ThreadPoolUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明：用户信息界面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvUsername, tvUsertype, tvVipDate;
    private LinearLayout llVipInfo;
    private RelativeLayout rlUpdate;
    private ShapeCornerBgView scLogout;
    private PopupWindows popupWindows;
    private AccountDao accountDao;
    /**
     * Replaced by each ShowDialog call, so DissDialog only closes the most recent dialog.
     */
    private TransparentDialog transparentDialog;
    /**
     * Loaded again on every onStart, and parseResult later edits and saves this same object when
     * logout succeeds.
     */
    private Account account;
    private TextView tvLine;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        //状态栏醒目标题栏
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        accountDao = new AccountDao(this);
        init();
    }

    private void init() {
        tvUsername = findViewById(R.id.tv_userinfo_phone);
        tvUsertype = findViewById(R.id.tv_userinfo_type);
        llVipInfo = findViewById(R.id.ll_userinfo_vip_msg);
        tvVipDate = findViewById(R.id.tv_userinfo_date);
        tvLine = findViewById(R.id.tv_userinfo_line);
        rlUpdate = findViewById(R.id.rl_userinfo_update);
        rlUpdate.setOnClickListener(this);
        findViewById(R.id.rl_userinfo_renew).setOnClickListener(this);
        scLogout = findViewById(R.id.sc_userinfo_logout);
        scLogout.setOnClickListener(this);
        // The name is set only once here, while the type and expiry fields are refreshed in every
        // onStart.
        tvUsername.setText(GardanexApplication.mUserName);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running this in onStart rather than onCreate updates the type after returning from the
        // upgrade screen opened by onClick.
        initUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void initUserInfo() {
        // The row is looked up by the application-wide user name that parseResult empties on
        // logout. If the type matches none of the four constants, no branch runs and the views
        // keep their current visibility.
        account = accountDao.getAccountByName(GardanexApplication.mUserName);
        // A normal user keeps the upgrade row but hides the VIP block and divider.
        if (account.getStrUserType() == Configs.NORMAL_USER_TYPE) {
            tvUsertype.setText(getResources().getString(R.string.userinfo_type_nomal));
            llVipInfo.setVisibility(View.GONE);
            tvLine.setVisibility(View.GONE);
        } else if (account.getStrUserType() == Configs.VIP_MONTH_USER_TYPE || account.getStrUserType() == Configs.VIP_YEAR_USER_TYPE) {
            tvUsertype.setText(getResources().getString(R.string.userinfo_type_vip));
            rlUpdate.setVisibility(View.GONE);
            tvLine.setVisibility(View.VISIBLE);
            tvVipDate.setText(account.getExpireDate());
        } else if (account.getStrUserType() == Configs.VIP_ALL_USER_TYPE) {
            tvUsertype.setText(getResources().getString(R.string.userinfo_type_alf));
            rlUpdate.setVisibility(View.GONE);
            tvLine.setVisibility(View.VISIBLE);
            llVipInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sc_userinfo_logout:
                // A new popup anchored to the logout button is built on each click. Only its
                // second button gets a listener.
                popupWindows = new PopupWindows(this, scLogout, getResources().getString(R.string.logout_tips), getResources().getString(R
                        .string.logout), 12);
                popupWindows.setPopupClickBtnSecond(new PopupWindows.PopupClickBtnSecond() {
                    @Override
                    public void onClickSecondButton() {
                        // The network is checked here and again inside logout(). On success the
                        // popup is dismissed as soon as logout() returns, while the request is
                        // still running.
                        if (new ConnectionDetector(getApplicationContext()).isConnectingTOInternet()) {
                            logout();
                            //关闭退出登录弹窗
                            popupWindows.dismiss();
                        } else {
                            //网络不可用
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.network_not_connected), Toast
                                            .LENGTH_SHORT).show();
                                    popupWindows.dismiss();
                                }
                            });
                        }

                    }
                });
                break;
            case R.id.rl_userinfo_renew:
            case R.id.rl_userinfo_update:
                // Renew and upgrade both open the same screen.
                Intent intent = new Intent(this, HeighUserActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void logout() {
        if (new ConnectionDetector(this).isConnectingTOInternet()) {
            ShowDialog();
            JSONObject json = HvnRequestJson.getLogoutJson(GardanexApplication.mUserName);
            // mHandler routes the reply to parseResult. The waiting dialog shown just above is
            // closed when mHandler receives any message.
            ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_ACCOUNT_LOGOUT, json, HvnUrl.getLogoutUrl(), null, null, mHandler));
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with no Looper argument during construction, so it handles messages on the thread
     * that built the activity. Message codes other than the two below are ignored, but the dialog
     * is still closed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DissDialog();
            switch (msg.what) {
                //请求出错
                case Configs.REQUEST_ERROR:
                    Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                    break;
                //注销请求返回
                case Configs.REQUEST_ACCOUNT_LOGOUT:
                    // The logout reply is read from the message's data bundle under the key
                    // "result".
                    String result = msg.getData().getString("result");
                    parseResult(result);
                    break;
            }
        }
    };

    //解析注销返回的json数据
    private void parseResult(String res) {
        JSONObject json = null;
        try {
            json = new JSONObject(res);
            // The code arrives as a string and is parsed to an int. Only 0, 400 to 499, 500 and
            // up, and 110 are handled, so a code such as 300 leaves the screen unchanged with no
            // message.
            int code = Integer.valueOf(json.getString("code"));

            if (code == 0) {
                // The stored account is saved with an empty token and a logged-out state before
                // the name is cleared.
                account.setStrToken("");
                account.setStrUserState(false);
                accountDao.updataUserAccount(account);
                //清空用户名
                GardanexApplication.mUserName = "";
                //清空界面，返回登录界面
                ActivityStack.getScreenManager().clearAllActivity();
                Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else if (code >= 400 && code < 500) {
                //参数错误
                DissDialog();
                Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.request_para_error), Toast.LENGTH_SHORT).show();
            } else if (code >= 500 || code == 110) {
                //服务端出错
                DissDialog();
                Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.request_server_error), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            DissDialog();
            e.printStackTrace();
        }
    }

    private void ShowDialog() {
        transparentDialog = new TransparentDialog(this, R.style.dialog);
        Window window = transparentDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        // The dialog shows the wait text until DissDialog runs.
        transparentDialog.ShowTransparentDialog(getResources().getString(R.string.wait));
    }

    private void DissDialog() {
        // The field stays null until ShowDialog has run once.
        if (transparentDialog != null) {
            transparentDialog.dismiss();
        }
    }
}
