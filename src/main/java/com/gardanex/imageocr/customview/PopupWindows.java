/*
 * Shows a bottom sheet with two action buttons, an optional description line and a cancel button,
 * covering the whole parent. Building the popup shows it at once at the bottom of the parent. The
 * button texts, and the optional size for the first button, are applied after the popup is shown.
 * Taps on the two action buttons go to the PopupClickBtnFirst and PopupClickBtnSecond listeners,
 * which are read when the tap happens, so they can be set after construction. Cancel and taps
 * outside only dismiss the popup.
 */
package com.gardanex.imageocr.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardanex.imageocr.R;

@SuppressWarnings("unused")
public class PopupWindows extends PopupWindow {


    /**
     * These listeners are public, so they can be set directly or through the setters. A null
     * listener turns its button into a no-op.
     */
    public PopupClickBtnFirst popupClickBtnFirst;
    public PopupClickBtnSecond popupClickBtnSecond;
    private TextView tvButtonFirst, tvItemDesc, tvDescLine;
    private String strBtn1, strBtn2;

    /**
     * fSize is in sp, because it goes to TextView.setTextSize(float). A value of 0 or less keeps
     * the size from the layout. The popup is visible as soon as this constructor returns.
     */
    public PopupWindows(Context mContext, View parent, final String strBtn1, final String strBtn2, final float fSize) {
        super(parent);
        View view = View.inflate(mContext, R.layout.item_popupwindow, null);
        view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
        RelativeLayout ll_popup = view.findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
        this.strBtn1 = strBtn1;
        this.strBtn2 = strBtn2;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable lets the popup take key and touch focus, which the outside-touch
        // dismissal relies on.
        setFocusable(true);
        //  点击弹出菜单外的区域时让弹出菜单消失
        setOutsideTouchable(true);
        setContentView(view);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        update();

        tvButtonFirst = view.findViewById(R.id.item_popupwindows_camera);
        tvButtonFirst.setText(this.strBtn1);
        if(fSize > 0){
            tvButtonFirst.setTextSize(fSize);
        }
        TextView bt2 = view.findViewById(R.id.item_popupwindows_Photo);
        bt2.setText(this.strBtn2);
        TextView bt3 = view.findViewById(R.id.item_popupwindows_cancel);

        tvButtonFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupClickBtnFirst != null) {
                    popupClickBtnFirst.onClickFirstButton();
                }
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupClickBtnSecond != null) {
                    popupClickBtnSecond.onClickSecondButton();
                }
            }
        });
        // Cancel dismisses without calling either listener.
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });


        tvItemDesc = view.findViewById(R.id.item_popupwindows_desc);
        tvDescLine = view.findViewById(R.id.item_popupwindows_desc_line);
        // The description and its divider stay hidden unless setDialogDesc is called, and that
        // call shows both.
        tvItemDesc.setVisibility(View.GONE);
        tvDescLine.setVisibility(View.GONE);
    }

    public void setDialogDesc(final String strDesc) {
        tvItemDesc.setText(strDesc);
        tvItemDesc.setVisibility(View.VISIBLE);
        tvDescLine.setVisibility(View.VISIBLE);
    }

    public void setPopupClickBtnFirst(PopupClickBtnFirst listener) {
        this.popupClickBtnFirst = listener;
    }

    public void setPopupClickBtnSecond(PopupClickBtnSecond listener) {
        this.popupClickBtnSecond = listener;
    }

    public interface PopupClickBtnFirst {
        void onClickFirstButton();
    }

    public interface PopupClickBtnSecond {
        void onClickSecondButton();
    }

    /**
     * Recolours only the first button's text; the second and cancel buttons keep their layout
     * colours.
     */
    public void setButtonColor(int color){
        tvButtonFirst.setTextColor(color);
    }

}
