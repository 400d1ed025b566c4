/*
 * Runs the membership purchase flow through a chain of dialogs and popups. vipDialog lets the user
 * pick a plan, which sets mType, and openVipDialog then offers direct payment or a discount code.
 * A discount code is sent to the server on a pool thread while a TransparentDialog waits. mHandler
 * then stores the discounted price and shows it before moving on to gotoPayVipDialog.
 * gotoPayVipDialog maps mType to a plan serial and a price and hands them to MemberShipUtil;
 * mType, mSaleCode and mSalePrice are shared by all these steps and persist for the life of the
 * instance.
 */
package com.gardanex.imageocr.customview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.gardanex.imageocr.R;
import com.gardanex.imageocr.database.bean.MemberInfo;
import com.gardanex.imageocr.database.dao.MemberDao;
import com.gardanex.imageocr.useract.HeighUserActivity;
import com.gardanex.imageocr.useract.MemberShipUtil;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.HvnRequestJson;
import com.gardanex.imageocr.utils.HvnUrl;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.MyRunnable;
import com.gardanex.imageocr.utils.ThreadPoolUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹框管理类
 */

public class VipDiaglog {
    /**
     * Plan index shared by the dialogs: 0 is one month, 1 is twelve months, 2 is five years. It is
     * set by setVipType or by the plan picker.
     */
    private int mType;
    private Context mContext;
    private View parent;
    private TransparentDialog transparentDialog;

    /**
     * Stays empty until a discount lookup succeeds; once set, it replaces the stored plan price in
     * every later gotoPayVipDialog call on this instance.
     */
    private String mSalePrice = "";
    /**
     * Holds the code as the user typed it, spaces included, and is passed to every later payment.
     */
    private String mSaleCode = "";

    public VipDiaglog(Context context, View view) {
        mContext = context;
        parent = view;
    }

    public void setVipType(int Type) {
        mType = Type;
    }

    public void vipDialog(String desc, boolean flag) {
        final CustomDialog customDialog = new CustomDialog(mContext, R.style.custom_dialog, flag, 2);
        customDialog.show();
        customDialog.setVipDesc(desc);
        customDialog.setOnVipSelectClickListener(new CustomDialog.VipSelectClickListener() {
            @Override
            public void vipSelect(int vipType) {
                // VIP_OTHER opens the upgrade screen, the plan codes choose year/month/five-year,
                // and VIP_CANCEL closes. The codes are not in mType order, e.g. VIP_YEAR gives 1
                // and VIP_MONTH gives 0.
                switch (vipType) {
                    case Configs.VIP_OTHER:
                        Intent intent = new Intent(mContext, HeighUserActivity.class);
                        mContext.startActivity(intent);
                        customDialog.dismiss();
                        break;
                    case Configs.VIP_YEAR:
                        //一年会员
                        mType = 1;
                        customDialog.setVipSelectType(1);
                        openVipDialog(customDialog);
                        break;
                    case Configs.VIP_MONTH:
                        //一月会员
                        mType = 0;
                        customDialog.setVipSelectType(0);
                        openVipDialog(customDialog);
                        break;
                    case Configs.VIP_ALL:
                        //五年会员
                        mType = 2;
                        customDialog.setVipSelectType(2);
                        openVipDialog(customDialog);
                        break;
                    case Configs.VIP_CANCEL:
                        customDialog.dismiss();
                        break;

                }

            }

        });
    }

    public void openVipDialog(final CustomDialog customDialog) {
        // The first button goes to payment at the stored price, or at a discount price found
        // earlier; the second asks for a merchant discount code.
        final PopupWindows buypopupWindows = new PopupWindows(mContext, parent,
                mContext.getResources().getString(R.string.vip_buy_direct),
                mContext.getResources().getString(R.string.vip_buy_sale), 0f);
        buypopupWindows.setPopupClickBtnFirst(new PopupWindows.PopupClickBtnFirst() {
            @Override
            public void onClickFirstButton() {
                gotoPayVipDialog(customDialog);
                buypopupWindows.dismiss();
            }
        });
        buypopupWindows.setPopupClickBtnSecond(new PopupWindows.PopupClickBtnSecond() {
            @Override
            public void onClickSecondButton() {
                // This new dialog shadows the parameter, and only this one is closed when a code
                // is accepted.
                final CustomDialog customDialog = new CustomDialog(mContext, R.style.custom_dialog, false, 0);
                customDialog.show();
                customDialog.setDescText("输入商家折扣码", false);
                customDialog.setRightText(mContext.getResources().getString(R.string.action_complete));
                customDialog.setEditDefaultText("商家折扣码", true);
                buypopupWindows.dismiss();
                customDialog.setOnEnsureClickListener(new CustomDialog.EnsureClickListener() {
                    @Override
                    public void ensure(String content) {
                        // Input that is empty or only spaces is ignored and the dialog stays open.
                        // For example "  " does nothing, while " A1 " is stored unchanged as " A1
                        // ".
                        if (content.replace(" ", "").length() != 0) {
                            mSaleCode = content;
                            customDialog.dismiss();
                            getSalePrice();
                        }
                    }
                });
            }
        });
    }


    public void gotoPayVipDialog(final CustomDialog customDialog) {
        final PopupWindows popupWindows = new PopupWindows(mContext, parent,
                mContext.getResources().getString(R.string.wx_pay),
                mContext.getResources().getString(R.string.apliay_pay), 0f);
        // The serial and text follow mType: 0 gives "OM", 1 gives "OY", 2 gives "ALF". Any other
        // value keeps "OM" and leaves the description unset.
        String typsSn = "OM";
        MemberDao memberDao = new MemberDao(mContext);

        if (mType == 0) {
            popupWindows.setDialogDesc("汉王识文高级会员一个月");
            typsSn = "OM";
        } else if (mType == 1) {
            popupWindows.setDialogDesc("汉王识文高级会员12个月");
            typsSn = "OY";
        } else if (mType == 2) {
            popupWindows.setDialogDesc("汉王识文五年高级会员");
            typsSn = "ALF";
        }


        final String finalTypsSn = typsSn;
        // The plan's stored price is the default; a non-empty mSalePrice from a discount lookup
        // takes its place.
        MemberInfo memberInfo = memberDao.getMemberInfoBySn(typsSn);
        String mPrice = memberInfo.getStrPrice();
        if (mSalePrice.length() > 0) {
            mPrice = mSalePrice;
        }
        final String finalMPrice = mPrice;
        popupWindows.setPopupClickBtnFirst(new PopupWindows.PopupClickBtnFirst() {
            @Override
            public void onClickFirstButton() {
                // "1" and "2" select the payment way as documented on gotoPay. customDialog is
                // null when this is reached from showSalePrice, hence the check.
                gotoPay("1", finalTypsSn, finalMPrice);
                popupWindows.dismiss();
                if (customDialog != null) {
                    customDialog.dismiss();
                }

            }
        });
        popupWindows.setPopupClickBtnSecond(new PopupWindows.PopupClickBtnSecond() {
            @Override
            public void onClickSecondButton() {
                gotoPay("2", finalTypsSn, finalMPrice);
                popupWindows.dismiss();
                if (customDialog != null) {
                    customDialog.dismiss();
                }
            }
        });
    }


    /**
     * 调用支付系统
     *
     * @param type 1==微信支付 2==支付宝支付
     */
    public void gotoPay(String type, String sn, String price) {
        MemberShipUtil memberShipUtil = new MemberShipUtil(mContext);
        memberShipUtil.setPayFee(price);
        memberShipUtil.setPayWay(type);
        memberShipUtil.setTypeSn(sn);
        memberShipUtil.setSaleCode(mSaleCode);
        LogUtil.i("----------price::" + price);
        // mSaleCode is sent with every payment, and stays empty when no code was entered.
        memberShipUtil.memberAplayShip();
    }

    /**
     * 获取折后价格
     */
    private void getSalePrice() {
        // The wait dialog opened here is closed by mHandler when any reply arrives.
        ShowDialog();
        // Same mapping as in gotoPayVipDialog, except that an unknown mType falls back to "OY"
        // here.
        String typsSn = "OY";
        if (mType == 0) {
            typsSn = "OM";
        } else if (mType == 1) {
            typsSn = "OY";
        } else if (mType == 2) {
            typsSn = "ALF";
        }
        JSONObject json = HvnRequestJson.getSaleInfoJson(typsSn, mSaleCode);
        // mHandler handles Configs.REQUEST_ERROR as a request failure.
        ThreadPoolUtils.execute(new MyRunnable(Configs.REQUEST_GET_SALE_INFO, json, HvnUrl.getSaleInfo(), null, null, mHandler));
    }

    private void showSalePrice() {
        final CustomDialog customDialog = new CustomDialog(mContext, R.style.custom_dialog, false, 1);
        customDialog.show();
        // "折扣后金额" plus the newline is 6 characters, so the spans starting at index 6 cover only
        // the price and "元". With mSalePrice "99" the text is 9 characters long and the spans
        // cover 6..9, that is "99元", drawn in sale_color at 70 px.
        Spannable salePrice = new SpannableString("折扣后金额\n" + mSalePrice + "元");
        salePrice.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.sale_color)), 6, salePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        salePrice.setSpan(new AbsoluteSizeSpan(70), 6, salePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        LogUtil.i("-----" + salePrice);
        customDialog.setDescText(salePrice, true);
        customDialog.setRightText("支付");
        customDialog.setOnEnsureClickListener(new CustomDialog.EnsureClickListener() {
            @Override
            public void ensure(String content) {
                customDialog.dismiss();
                // Passes null because no plan dialog is left to close; mSalePrice is now set, so
                // the payment popup uses the discounted price.
                gotoPayVipDialog(null);
            }
        });
    }

    private void ShowDialog() {
        transparentDialog = new TransparentDialog(mContext, R.style.dialog);
        Window window = transparentDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        transparentDialog.ShowTransparentDialog(mContext.getResources().getString(R.string.wait));
    }

    private void DissDialog() {
        if (transparentDialog != null) {
            transparentDialog.dismiss();
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this object. Every message first closes the wait dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DissDialog();
            String result = msg.getData().getString("result");
            switch (msg.what) {
                case Configs.REQUEST_ERROR:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.request_server_error), Toast.LENGTH_SHORT).show();
                    break;
                case Configs.REQUEST_GET_SALE_INFO:
                    try {
                        JSONObject resultJ = new JSONObject(result);
                        // Codes are checked in order: 0 succeeds, and 424 asks for a new login
                        // before the 4xx range can catch it. 440 means a wrong discount code,
                        // other 4xx codes are parameter errors, and 5xx and 110 are server errors;
                        // any other code shows nothing.
                        int code = Integer.valueOf(resultJ.getString("code"));
                        if (code == 0) {
                            mSalePrice = resultJ.getString("discountPrice");
                            showSalePrice();
                        } else if (code == 424) {
                            Toast.makeText(mContext, "请退出账户,重新登录!", Toast.LENGTH_SHORT).show();
                        } else if (code >= 400 && code < 500) {
                            if (code == 440) {
                                Toast.makeText(mContext, "折扣码不正确,请重新输入!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.request_para_error), Toast.LENGTH_SHORT).show();
                            }
                        } else if (code >= 500 || code == 110) {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.request_server_error), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };


}
