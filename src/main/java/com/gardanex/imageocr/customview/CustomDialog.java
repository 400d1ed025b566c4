/*
 * Builds a full-screen dialog that shows one of two panels. One is a text-input panel: the confirm
 * button checks the typed name and hands it to an EnsureClickListener. The other is a VIP plan
 * picker: each plan button reports a Configs code to a VipSelectClickListener, and the prices come
 * from MemberDao. The views are bound in init, which runs from onCreate, so the public setters
 * only work once the dialog has been created or shown. Before that, their fields are still null.
 */
package com.gardanex.imageocr.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.database.bean.MemberInfo;
import com.gardanex.imageocr.database.dao.MemberDao;
import com.gardanex.imageocr.useract.HeighUserActivity;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.LogUtil;

public class CustomDialog extends Dialog {

    private EnsureClickListener mEnsureClickListener;
    private ClearEditText editText;
    private LinearLayout llEdit, llInput, llVip;
    private TextView tvDesc, tvEnsure;
    private RelativeLayout rlEnsure;

    private Context mContext;
    private ShapeCornerBgView sbYear, sbMonth, sbAll, sbExchange;
    /**
     * Fixed at construction, and it decides which panel init makes visible: false shows the input
     * panel, true shows the VIP panel and its cancel icon.
     */
    private boolean bVip = false;
    /**
     * Type 0 asks for the soft keyboard when the dialog opens. Type 1 makes setDescText move the
     * input panel down when the edit row is hidden. Any other value does neither.
     */
    private int mDialogType = 0;
    private TextView tvVipDesc, tvVipOther, tvVipTitle;
    private ImageView ivVipCancel;

    public CustomDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * The theme goes to Dialog. The vip flag and dialogType are only read later, in init and
     * setDescText.
     */
    public CustomDialog(Context context, int theme, boolean vip, int dialogType) {
        super(context, theme);
        mContext = context;
        bVip = vip;
        mDialogType = dialogType;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.custom_dialog, null);
        setContentView(view);
        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
        RelativeLayout ll_popup = view.findViewById(R.id.ll_dialog_all);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));


        Window dialogWindow = getWindow();
        // The cast means the context passed in must be an Activity, or a ClassCastException is
        // thrown here.
        WindowManager manager = ((Activity) mContext).getWindowManager();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setGravity(Gravity.CENTER);
        Display d = manager.getDefaultDisplay(); // 获取屏幕宽、高用
        p.width = d.getWidth(); // 宽度设置全屏
        p.height = d.getHeight(); // 高度设置全屏
        if (mDialogType == 0) {
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The window only picks up changes made to p through this call.
        dialogWindow.setAttributes(p);


        llInput = view.findViewById(R.id.ll_dialog_item_input);
        llVip = view.findViewById(R.id.ll_dialog_vip);
        ivVipCancel = view.findViewById(R.id.iv_dialog_vip_cancel);
        // Exactly one of the two panels is visible at a time. The confirm and cancel rows are
        // bound in both modes.
        if (!bVip) {
            llVip.setVisibility(View.GONE);
            ivVipCancel.setVisibility(View.GONE);
            llInput.setVisibility(View.VISIBLE);
        } else {
            llInput.setVisibility(View.GONE);
            llVip.setVisibility(View.VISIBLE);
            ivVipCancel.setVisibility(View.VISIBLE);
        }
        editText = view.findViewById(R.id.et_dialog_input_content);
        rlEnsure = view.findViewById(R.id.rl_dialog_ensure);
        tvEnsure = view.findViewById(R.id.tv_dialog_ensure);
        llEdit = view.findViewById(R.id.ll_dialog_edit);
        tvDesc = view.findViewById(R.id.tv_dialog_input_desc);

        rlEnsure.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, not even the length check. The dialog
                // is never dismissed here, so the listener must dismiss it.
                if (mEnsureClickListener != null) {
                    // A visible edit row means input mode. Once setDescText(..., true) has hidden
                    // it, confirm passes an empty string with no checks.
                    if (llEdit.getVisibility() == View.VISIBLE) {

                        // Spaces are stripped both for measuring and for the value passed on, so
                        // "my file" reaches the listener as "myfile".
                        String sContent = editText.getText().toString().replace(" ", "");
                        // The limit is checked against this weighted length, not the char count.
                        int length = getTextLength(sContent);
                        if (length == 0) {
                            Toast.makeText(mContext, mContext.getResources().getText(R.string.app_file_empty), Toast.LENGTH_SHORT).show();
                        } else if (length > Configs.FILE_NAME_MAX_LENGTH) {
                            Toast.makeText(mContext, mContext.getResources().getText(R.string.app_file_length), Toast.LENGTH_SHORT).show();
                        } else {
                            mEnsureClickListener.ensure(sContent);
                        }
                    } else {
                        mEnsureClickListener.ensure("");
                    }
                }
            }
        });
        // Cancel only dismisses the dialog and tells neither listener.
        view.findViewById(R.id.rl_dialog_cancel).setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // isNotEmojiCharacter returns true for the allowed ranges. If any char in the inserted chunk
        // falls outside them, the whole chunk is dropped by returning "". Returning null keeps the
        // input unchanged. A char never exceeds 0xFFFF, so surrogate halves (0xD800–0xDFFF) and
        // 0xFFFE/0xFFFF are rejected.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    char codePoint = source.charAt(i);
                    if (!isNotEmojiCharacter(codePoint))
                        // 含有表情等字符时丢弃本次输入
                        return "";
                }
                return null;
            }
        }});

        tvVipTitle = view.findViewById(R.id.tv_vip_title_tips);
        tvVipDesc = view.findViewById(R.id.tv_dialog_vip_desc);
        tvVipOther = view.findViewById(R.id.tv_dialog_vip_other);
        sbYear = view.findViewById(R.id.sc_dialog_year);
        sbMonth = view.findViewById(R.id.sc_dialog_month);
        sbAll = view.findViewById(R.id.sc_dialog_all);
        sbExchange = view.findViewById(R.id.sc_dialog_go_setting);
        tvVipOther.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVipSelectClickListener != null) {
                    mVipSelectClickListener.vipSelect(Configs.VIP_OTHER);
                }
            }
        });
        // setFlags replaces the paint's whole flag set, so after this the underline flag is the
        // only one set.
        tvVipOther.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线命令


        MemberDao memberDao = new MemberDao(mContext);
        // Prices are read once, when the dialog is built, and looked up by each plan's serial
        // number in Configs. Each looked-up price is filled into the dialog_year, dialog_month or
        // dialog_alf format string.
        MemberInfo memberInfo = memberDao.getMemberInfoBySn(Configs.mSnYear);

        sbYear.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVipSelectClickListener != null) {
                    mVipSelectClickListener.vipSelect(Configs.VIP_YEAR);
                }
            }
        });
        sbYear.setText(mContext.getResources().getString(R.string.dialog_year, memberInfo.getStrPrice()));

        sbMonth.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mVipSelectClickListener != null) {
                    mVipSelectClickListener.vipSelect(Configs.VIP_MONTH);
                }
            }
        });
        // memberInfo is reused for each plan; every lookup replaces the previous one.
        memberInfo = memberDao.getMemberInfoBySn(Configs.mSnMonth);
        sbMonth.setText(mContext.getResources().getString(R.string.dialog_month, memberInfo.getStrPrice()));

        sbAll.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mVipSelectClickListener != null) {
                    mVipSelectClickListener.vipSelect(Configs.VIP_ALL);
                }
            }
        });

        memberInfo = memberDao.getMemberInfoBySn(Configs.mSnALT);
        sbAll.setText(mContext.getResources().getString(R.string.dialog_alf, memberInfo.getStrPrice()));

        ivVipCancel.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVipSelectClickListener != null) {
                    mVipSelectClickListener.vipSelect(Configs.VIP_CANCEL);
                }
            }
        });

        // This button bypasses the listener: it starts HeighUserActivity from the dialog's context
        // and then closes the dialog.
        sbExchange.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, HeighUserActivity.class);
                mContext.startActivity(intent);
                dismiss();
            }
        });

    }


    /**
     * 设置右键文字
     */
    public void setRightText(final String strName) {
        // Only relabels the confirm button; what a tap does is unchanged.
        tvEnsure.setText(strName);
    }

    public void setTextDescMult() {
        // Adds 10px of extra spacing and a 1.5x multiplier. setDescText resets the padding that is
        // set here, so this must be called after setDescText for that padding to stay.
        tvDesc.setLineSpacing(10f, 1.5f);
        tvDesc.setPadding(10, 20, 10, -70);
    }

    /**
     * 设置中心显示内容文字
     */
    public void setDescText(final CharSequence strDesc, final boolean bEdit) {
        tvDesc.setText(strDesc);

        // The padding is always reset to 10, 20, 10, 0, whatever setTextDescMult set before.
        tvDesc.setPadding(10, 20, 10, 0);
        // With bEdit true the edit row is hidden, which turns the confirm button into a plain
        // "ensure with empty text" button.
        if(bEdit){
            llEdit.setVisibility(View.GONE);
            if(mDialogType == 1){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llInput.getLayoutParams();
                // The margin is a third of the screen height plus 150px; on a 1920px-tall screen
                // that is 640 + 150 = 790.
                layoutParams.topMargin = GardanexApplication.screenHeight/3+150;
                LogUtil.i("-----height:" + llInput.getHeight() + "   dst:" + layoutParams.topMargin);
                llInput.setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * 设置默认输入文字
     */
    public void setEditDefaultText(final String sContent, boolean bTip) {
        // When bTip is false, sContent is set as real text and fully selected so typing replaces
        // it, so it must not be null; the input filter may drop it, so the field's own text is
        // selected. When bTip is true, it is only a hint.
        if(!bTip) {
            editText.setText(sContent);
            editText.setSelection(0, editText.getText().length());
        }else{
            editText.setHint(sContent);
        }
    }

    /**
     * 设置VIP选项的选中状态颜色
     */
    public void setVipSelectType(final int nType) {
        // Type 0 highlights month, 1 highlights year and 2 highlights the all plan. The chosen
        // button gets a title_color background with white text, and the other two get the reverse.
        // Any other value leaves the colours as they were.
        switch (nType) {
            case 0:
                sbMonth.setBgColor(mContext.getResources().getColor(R.color.title_color));
                sbAll.setBgColor(mContext.getResources().getColor(R.color.white));
                sbYear.setBgColor(mContext.getResources().getColor(R.color.white));

                sbYear.setTextColor(mContext.getResources().getColor(R.color.title_color));
                sbAll.setTextColor(mContext.getResources().getColor(R.color.title_color));
                sbMonth.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case 1:
                sbMonth.setBgColor(mContext.getResources().getColor(R.color.white));
                sbAll.setBgColor(mContext.getResources().getColor(R.color.white));
                sbYear.setBgColor(mContext.getResources().getColor(R.color.title_color));
                sbYear.setTextColor(mContext.getResources().getColor(R.color.white));
                sbAll.setTextColor(mContext.getResources().getColor(R.color.title_color));
                sbMonth.setTextColor(mContext.getResources().getColor(R.color.title_color));
                break;
            case 2:
                sbMonth.setBgColor(mContext.getResources().getColor(R.color.white));
                sbAll.setBgColor(mContext.getResources().getColor(R.color.title_color));
                sbYear.setBgColor(mContext.getResources().getColor(R.color.white));
                sbYear.setTextColor(mContext.getResources().getColor(R.color.title_color));
                sbAll.setTextColor(mContext.getResources().getColor(R.color.white));
                sbMonth.setTextColor(mContext.getResources().getColor(R.color.title_color));
                break;
        }
    }

    /**
     * Returns the all-plan button, so a caller can change its visibility or position.
     */
    public View getVisibButton() {
        return sbAll;
    }

    public void setVipDesc(final String strDesc) {
        tvVipDesc.setText(strDesc);
    }

    public void setVipTitle(final String strDesc) {
        tvVipTitle.setText(strDesc);
    }

    /**
     * This and the next two setters overwrite the price labels that init filled in from MemberDao.
     */
    public void setVipYaerDesc(final String strDesc) {
        sbYear.setText(strDesc);
    }

    public void setVipMonthDesc(final String strDesc) {
        sbMonth.setText(strDesc);
    }

    public void setVipAllDesc(final String strDesc) {
        sbAll.setText(strDesc);
    }

    /**
     * Among the control characters only NUL, tab, newline and carriage return pass, so a char such
     * as 0x1 or 0x1F is rejected.
     */
    private boolean isNotEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF)
        );
    }

    private VipSelectClickListener mVipSelectClickListener;

    /**
     * Both listeners are read when a tap happens, so they may be set before or after the dialog is
     * shown.
     */
    public void setOnEnsureClickListener(final EnsureClickListener listener) {
        mEnsureClickListener = listener;
    }

    public void setOnVipSelectClickListener(final VipSelectClickListener listener) {
        mVipSelectClickListener = listener;
    }

    public interface EnsureClickListener {
        void ensure(String sContent);
    }

    /**
     * nType codes: Configs.VIP_OTHER for the other text, VIP_YEAR, VIP_MONTH and VIP_ALL for the
     * plans, VIP_CANCEL for the cancel icon.
     */
    public interface VipSelectClickListener {
        void vipSelect(int nType);
    }

    /**
     * Chars below 128 count 1 and all others count 2; for example, "ab文件" gives 1 + 1 + 2 + 2 = 6.
     * An empty string gives 0, which the confirm handler treats as empty input.
     */
    private int getTextLength(final String text) {
        int len = 0;
        for (int i = 0; i < text.length(); i++) {
            int tmp = text.charAt(i);
            if (tmp < 128) {
                len++;
            } else {
                len += 2;
            }
        }
        return len;
    }


}
