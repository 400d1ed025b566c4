// Stand-in for the TitleLayout library's TitleBarLayout: only the members this app calls.
package com.siberiadante.titlelayoutlib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.siberiadante.titlelayoutlib.utils.TransitionTools;

/**
 * A title bar: back image and text on the left, a centred title, text and image on the right.
 * The child views are built in code from the tbl_* layout attributes.
 */
public class TitleBarLayout extends RelativeLayout {
    private static final int TEXT_COLOR = Color.parseColor("#333333");

    private final ImageView backView;
    private final TextView leftText;
    private final TextView titleText;
    private final TextView rightText;
    private final ImageView rightImage;

    public TitleBarLayout(Context context) {
        this(context, null);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarLayout);
        CharSequence title = a.getText(R.styleable.TitleBarLayout_tbl_title);
        CharSequence left = a.getText(R.styleable.TitleBarLayout_tbl_left_text);
        CharSequence right = a.getText(R.styleable.TitleBarLayout_tbl_right_text);
        int rightImageRes = a.getResourceId(R.styleable.TitleBarLayout_tbl_right_image, 0);
        boolean showBack = a.getBoolean(R.styleable.TitleBarLayout_tbl_show_back, true);
        a.recycle();

        int pad = TransitionTools.dip2px(context, 12);

        backView = new ImageView(context);
        backView.setId(generateViewId());
        backView.setImageResource(R.drawable.tbl_back);
        backView.setScaleType(ImageView.ScaleType.CENTER);
        backView.setPadding(pad, pad / 2, pad, pad / 2);
        backView.setVisibility(showBack ? VISIBLE : GONE);
        // With no listener of the screen's own, the back image closes the screen.
        if (context instanceof Activity) backView.setOnClickListener(v -> ((Activity) context).finish());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(backView, lp);

        leftText = sideText(context, left, pad);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RIGHT_OF, backView.getId());
        lp.addRule(CENTER_VERTICAL);
        lp.alignWithParent = true;
        addView(leftText, lp);

        rightImage = new ImageView(context);
        rightImage.setId(generateViewId());
        rightImage.setScaleType(ImageView.ScaleType.CENTER);
        rightImage.setPadding(pad, pad / 2, pad, pad / 2);
        if (rightImageRes != 0) rightImage.setImageResource(rightImageRes);
        rightImage.setVisibility(rightImageRes != 0 ? VISIBLE : GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(rightImage, lp);

        rightText = sideText(context, right, pad);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(LEFT_OF, rightImage.getId());
        lp.addRule(CENTER_VERTICAL);
        lp.alignWithParent = true;
        addView(rightText, lp);

        titleText = new TextView(context);
        titleText.setTextColor(TEXT_COLOR);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(title);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(titleText, lp);
    }

    private static TextView sideText(Context context, CharSequence text, int pad) {
        TextView tv = new TextView(context);
        tv.setId(generateViewId());
        tv.setTextColor(TEXT_COLOR);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setSingleLine(true);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setText(text);
        tv.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        return tv;
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    /** Clicks on the back image and on the left text. */
    public void setLeftClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
        leftText.setOnClickListener(listener);
    }

    public void setTitleClickListener(OnClickListener listener) {
        titleText.setOnClickListener(listener);
    }

    public void setRightTextClickListener(OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightImageClickListener(OnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    public void setLeftTextViewVisible(int visibility) {
        leftText.setVisibility(visibility);
    }

    public void setRightTextViewVisible(int visibility) {
        rightText.setVisibility(visibility);
    }

    public void setLeftBackViewVisible(int visibility) {
        backView.setVisibility(visibility);
    }
}
