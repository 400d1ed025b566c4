/*
 * Shows the membership price options and the online account's membership state, and lets the user
 * pick a plan, open the purchase dialog, visit an external product page or redeem a code. Prices
 * come from MemberDao records looked up by the Configs serials and are styled by getShowText. The
 * membership text is redrawn in onStart and on every UPDATE_VIP_INFO broadcast, and that receiver
 * lives from onCreate to onDestroy. A redeem request runs on the thread pool and answers through
 * mHandler. parseResult then chains a member-info request and, on success, stores the new expiry
 * and type in the account table and in GardanexApplication.mUserType.
 */
package com.gardanex.imageocr.useract;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.customview.CustomDialog;
import com.gardanex.imageocr.customview.ShapeCornerBgView;
import com.gardanex.imageocr.customview.TransparentDialog;
import com.gardanex.imageocr.customview.VipDiaglog;
import com.gardanex.imageocr.database.bean.Account;
import com.gardanex.imageocr.database.bean.MemberInfo;
import com.gardanex.imageocr.database.dao.AccountDao;
import com.gardanex.imageocr.database.dao.MemberDao;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.ConnectionDetector;
import com.gardanex.imageocr.utils.HvnRequestJson;
import com.gardanex.imageocr.utils.HvnUrl;
import com.gardanex.imageocr.utils.MyRunnable;
import com.gardanex.imageocr.utils.ThreadPoolUtils;
import com.siberiadante.titlelayoutlib.TitleBarLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class HeighUserActivity extends BaseActivity implements View.OnClickListener {
    private ShapeCornerBgView scVipYear, scVipMonth, scVipAll;
    /**
     * Plan chosen on the price buttons, as set in onClick: 0 month, 1 year, 2 all-time. It is
     * passed to VipDiaglog when the open button is tapped and starts at 1, the year value.
     */
    private int mVipType = 1;
    private ShapeCornerBgView scShop;
    private ShapeCornerBgView scVipOpen;
    private TextView tvVipTime;
    private LinearLayout llVipPrice;
    private TitleBarLayout titleBarLayout;
    /**
     * Created by ShowDialog for a redeem and kept for the member-info reply that follows, which
     * writes its result tip into it.
     */
    private TransparentDialog transparentDialog;
    private Account account;
    private AccountDao accountDao;
    /**
     * Registered in register and unregistered in onDestroy, where it is set to null so it is
     * unregistered only once.
     */
    private UpdateVipInfo updateVipInfo;
    private IntentFilter intentFilter;
    private SpannableString ssShowMonth;
    private SpannableString ssShowYear;
    private SpannableString ssShowAll;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_user);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.vip_title_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.vip_title_color));
        init();
        register();
    }

    private void register() {
        updateVipInfo = new UpdateVipInfo();
        intentFilter = new IntentFilter(Configs.UPDATE_VIP_INFO);
        registerReceiver(updateVipInfo, intentFilter);
    }

    @SuppressLint("StringFormatInvalid")
    private void init() {
        accountDao = new AccountDao(this);
        MemberDao memberDao = new MemberDao(this);
        scVipYear = findViewById(R.id.sc_vip_user_year);
        scVipMonth = findViewById(R.id.sc_vip_user_month);
        scVipAll = findViewById(R.id.sc_vip_user_all);
        // Each of the three plans is read by its serial, and its price string is filled into a
        // format resource. A record must exist for each serial, since getStrPrice is called on the
        // result directly.
        MemberInfo memberInfo = memberDao.getMemberInfoBySn(Configs.mSnMonth);
        ssShowMonth = getShowText(getResources().getString(R.string.vip_month_price, memberInfo.getStrPrice()));

        memberInfo = memberDao.getMemberInfoBySn(Configs.mSnYear);
        ssShowYear = getShowText(getResources().getString(R.string.vip_year_price, memberInfo.getStrPrice()));

        memberInfo = memberDao.getMemberInfoBySn(Configs.mSnALT);
        ssShowAll = getShowText(getResources().getString(R.string.vip_all_price, memberInfo.getStrPrice()));

        scVipOpen = findViewById(R.id.sc_vip_open);
        tvVipTime = findViewById(R.id.tv_vip_user_time_desc);
        llVipPrice = findViewById(R.id.ll_vip_user_price);
        titleBarLayout = findViewById(R.id.title_vip_user_one);
        findViewById(R.id.sc_vip_goto_shop).setOnClickListener(this);
        scVipYear.setText(ssShowYear);
        scVipMonth.setText(ssShowMonth);
        scVipAll.setText(ssShowAll);
        scVipYear.setOnClickListener(this);
        scVipAll.setOnClickListener(this);
        scVipMonth.setOnClickListener(this);
        scVipOpen.setOnClickListener(this);
        // The title bar's right text starts the redeem flow.
        titleBarLayout.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeemVip();

            }
        });

    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, so a state changed elsewhere, for example
        // after the purchase dialog or the product page, shows on return.
        super.onStart();
        initUserInfo();
    }

    /**
     * Month and year members get the same text with days left and expiry date. All-time members
     * get a fixed text and lose the open button and the price row. Any other type leaves the text
     * as laid out.
     */
    private void initUserInfo() {
        account = accountDao.getOnLineAccount();
        if (account.getStrUserType() == Configs.VIP_MONTH_USER_TYPE)
        {
            tvVipTime.setText(getResources().getString(R.string.vip_date_desc,
                    account.getExpireDay(),
                    account.getExpireDate()));
        } else if (account.getStrUserType() == Configs.VIP_YEAR_USER_TYPE)
        {
            tvVipTime.setText(getResources().getString(R.string.vip_date_desc,
                    account.getExpireDay(),
                    account.getExpireDate()));
        } else if (account.getStrUserType() == Configs.VIP_ALL_USER_TYPE)
        {
            tvVipTime.setText(getResources().getString(R.string.vip_alf_desc));
            scVipOpen.setVisibility(View.GONE);
            llVipPrice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sc_vip_goto_shop:
                // The product page opens through a generic VIEW intent only when a connection is
                // detected; otherwise only a toast is shown.
                ConnectionDetector cd=new ConnectionDetector(this);
                if(cd.isConnectingTOInternet())
                {
                    Uri uri=Uri.parse("https://item.m.jd.com/product/100005855488.html?PTAG=17053.1.1&utm_source=weixin&ut" +
                            "m_medium=weixin&utm_campaign=t_1000072672_17053_001");
                    Intent intent =new Intent("android.intent.action.VIEW",uri);
                    startActivity(intent);
                }else
                    Toast.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
                break;
            case R.id.sc_vip_open:
                // The dialog gets the plan last picked, or year if none was picked.
                VipDiaglog vipDiaglog = new VipDiaglog(HeighUserActivity.this, scVipOpen);
                vipDiaglog.setVipType(mVipType);
                vipDiaglog.openVipDialog(null);
                break;
            case R.id.sc_vip_user_all:
                // Each price button sets mVipType, gives itself the line color and resets the
                // other two to the plain background, so one option is highlighted at a time.
                mVipType = 2;
                scVipYear.setBgColor(getResources().getColor(R.color.vip_price_bg_color));
                scVipMonth.setBgColor(getResources().getColor(R.color.vip_price_bg_color));
                scVipAll.setBgColor(getResources().getColor(R.color.vip_price_line_color));
                break;
            case R.id.sc_vip_user_month:
                mVipType = 0;
                scVipYear.setBgColor(getResources().getColor(R.color.vip_price_bg_color));
                scVipMonth.setBgColor(getResources().getColor(R.color.vip_price_line_color));
                scVipAll.setBgColor(getResources().getColor(R.color.vip_price_bg_color));
                break;
            case R.id.sc_vip_user_year:
                mVipType = 1;
                scVipYear.setBgColor(getResources().getColor(R.color.vip_price_line_color));
                scVipMonth.setBgColor(getResources().getColor(R.color.vip_price_bg_color));
                scVipAll.setBgColor(getResources().getColor(R.color.vip_price_bg_color));
                break;
        }
    }
    /**
     * Styles a two-line price label. Everything before the first newline is 15sp in the time
     * color, the ¥ sign is 15sp in the price color, and everything after it is 20sp bold in the
     * price color. For "Month\n¥9.9", firstpos is 5 and lastpos 6, so 0–5 is the title, 6–7 the
     * sign and 7–10 the amount. The text must contain a newline and a ¥ sign, because indexOf
     * returns -1 otherwise.
     */
    private SpannableString getShowText(String text)
    {
        SpannableString showText=new SpannableString(text);
        int firstpos=text.indexOf("\n");
        int lastpos=text.indexOf("¥");
        showText.setSpan(new AbsoluteSizeSpan(15,true),0,firstpos,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vip_time_color)),0,firstpos,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showText.setSpan(new AbsoluteSizeSpan(15,true),lastpos,lastpos+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vip_price_color)),lastpos,lastpos+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showText.setSpan(new AbsoluteSizeSpan(20,true),lastpos+1,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showText.setSpan(new TypefaceSpan("default-bold"),lastpos+1,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vip_price_color)),lastpos+1,text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return showText;
    }

    private void redeemVip() {
        final CustomDialog customDialog = new CustomDialog(this, R.style.custom_dialog,false,0);
        customDialog.show();
        customDialog.setDescText("请输入兑换码", false);
        customDialog.setEditDefaultText("请输入兑换码", true);
        // The input dialog closes before the request is sent, and the entered text is passed on
        // unchanged as the code.
        customDialog.setOnEnsureClickListener(new CustomDialog.EnsureClickListener() {
            @Override
            public void ensure(String content) {
                customDialog.dismiss();
                redeemVipToServer(content);
            }
        });

    }

    private void redeemVipToServer(String code) {
        ConnectionDetector detector = new ConnectionDetector(this);
        // The wait dialog is only shown once a connection is found; without one the user gets a
        // toast and nothing is sent.
        if (detector.isConnectingTOInternet()) {
            ShowDialog();
            JSONObject json = HvnRequestJson.getRedeemJson(code);
            ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_USER_REDEEM, json, HvnUrl.getRedeemUrl(), null, null, this.mHandler));
        } else
            Toast.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
    }

    private void getMemberInfo() {
        // Sent after a successful redeem with the application-wide user name and token. It opens
        // no dialog of its own, so the redeem's wait dialog stays on screen for this reply.
        JSONObject json = HvnRequestJson.getMemberInfoJson(GardanexApplication.mUserName, GardanexApplication.mToken);
        ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_MEMBER_INFO, json, HvnUrl.getMemberInfoUrl(), null, null, this.mHandler));
    }

    /**
     * A successful redeem chains a member-info request. The wait dialog opened for the redeem
     * stays up across both replies and finally shows the result tip.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // request failed
                case Configs.REQUEST_ERROR:
                    // Failures close the wait dialog without a message.
                    DissDialog();
                    break;
                // redeem or member info request answered
                case Configs.REQUEST_USER_REDEEM:
                case Configs.REQUEST_MEMBER_INFO:
                    String result = msg.getData().getString("result");
                    parseResult(result, msg.what);
                    break;
            }
        }
    };

    /**
     * Parses the numeric "code" field. On a redeem, 0 triggers getMemberInfo; on member info, 0
     * updates the stored account. Codes 438 and 439 on a redeem write a tip into the wait dialog
     * and let an outside tap dismiss it. Other codes from 400 to 499 show a parameter toast and
     * leave the dialog open. 500 and above or 110 close the dialog with a server toast, and any
     * other code does nothing.
     */
    private void parseResult(String res, int type) {
        try {
            JSONObject result = new JSONObject(res);

            int code = Integer.valueOf(result.getString("code"));
            if (code == 0) {
                if (type == Configs.REQUEST_USER_REDEEM) {
                    getMemberInfo();
                } else if (type == Configs.REQUEST_MEMBER_INFO) {
                    // The account is reread from the database, so the reply's fields are written
                    // onto the current stored row.
                    Account account = accountDao.getOnLineAccount();

                    account.setExpireDate(result.getString("expireDate"));
                    account.setExpireDay(result.getString("expireDay"));
                    account.setUserTypeName(result.getString("userTypeName"));
                    // An empty type name gives user type 0 and any other name gives type 1, and
                    // that value is also copied into GardanexApplication.mUserType.
                    if (account.getUserTypeName().length() == 0) {
                        account.setStrUserType(0);
                    } else {
                        account.setStrUserType(1);
                    }
                    GardanexApplication.mUserType = account.getStrUserType();
                    accountDao.updataUserAccount(account);
                    // The redraw runs before the tip, so the screen behind the dialog already
                    // shows the new expiry.
                    initUserInfo();
                    // The wait text is replaced by the success tip, and the dialog stays until the
                    // user taps outside it.
                    transparentDialog.setRedeemTips("您已升级为高级会员");
                    transparentDialog.setCanceledOnTouchOutside(true);
                }
            } else if (code >= 400 && code < 500) {
                if (type == Configs.REQUEST_USER_REDEEM) {
                    // These two redeem codes return here, so no parameter toast follows the tip.
                    if (code == 438) {
                        transparentDialog.setRedeemTips("已是终身会员");
                        transparentDialog.setCanceledOnTouchOutside(true);
                        return;
                    } else if (code == 439) {
                        transparentDialog.setRedeemTips("兑换码无效\n" +
                                "或已被使用");
                        transparentDialog.setCanceledOnTouchOutside(true);
                        return;
                    }
                }
                Toast.makeText(this, getResources().getString(R.string.request_para_error), Toast.LENGTH_SHORT).show();
            } else if (code >= 500 || code == 110) {
                DissDialog();
                Toast.makeText(this, getResources().getString(R.string.request_server_error), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            DissDialog();
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the field with a new dialog, and the window attributes are read and
     * written back unchanged.
     */
    private void ShowDialog() {
        transparentDialog = new TransparentDialog(this, R.style.dialog);
        Window window = transparentDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        transparentDialog.ShowTransparentDialog(getResources().getString(R.string.wait));
    }

    /**
     * Dismisses without clearing the field; the null check covers a call made before any dialog
     * exists.
     */
    private void DissDialog() {
        if (transparentDialog != null) {
            transparentDialog.dismiss();
        }
    }

    /**
     * Any Configs.UPDATE_VIP_INFO broadcast rereads the online account and redraws the membership
     * text.
     */
    class UpdateVipInfo extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            initUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that register added in onCreate.
        super.onDestroy();
        if (updateVipInfo != null) {
            unregisterReceiver(updateVipInfo);
            updateVipInfo = null;
        }
    }
}
