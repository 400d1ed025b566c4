/*
 * Provides a row of two text views, left and right, inflated from a shared item layout. The text,
 * colour and size of each side are read from XML attributes in the two-argument constructor, with
 * 15dp black on the left and 15dp green on the right as defaults. The setters change only the
 * shown text, and getContent joins both sides.
 */
package com.gardanex.imageocr.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardanex.imageocr.R;
import com.siberiadante.titlelayoutlib.utils.TransitionTools;

public class HwRegRelativeLayout extends RelativeLayout {

    private static final int LEFT_TEXT_SIZE = 15;
    private static final int LEFT_TEXT_COLOR = Color.BLACK;
    private static final int RIGHT_TEXT_COLOR = Color.GREEN;
    private static final int RIGHT_TEXT_SIZE = 15;
    private String mLeftText;
    private String mRightText;
    private int mLeftColor;
    private int mRightColor;
    private int mLeftTextSize;
    private int mRightTextSize;
    private TextView tvLeft;
    private TextView tvRight;


    /**
     * This constructor inflates nothing, so tvLeft and tvRight stay null and the setters and
     * getContent would throw.
     */
    public HwRegRelativeLayout(Context context) {
        super(context);
    }

    public HwRegRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // These are the fallback sizes in pixels, used when the XML gives no leftTextSize or
        // rightTextSize.
        mLeftTextSize = TransitionTools.dip2px(context, LEFT_TEXT_SIZE);
        mRightTextSize = TransitionTools.dip2px(context, RIGHT_TEXT_SIZE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwLinearLayout);
        //将子布局添加到本类中
        View v = LayoutInflater.from(context).inflate(R.layout.experiense_reg_item, null);
        // The item is inflated with no parent, so its root's layout params are dropped, and
        // addView gives it default ones.
        addView(v);
        tvLeft = v.findViewById(R.id.tv_reg_item_left);
        tvRight = v.findViewById(R.id.tv_reg_item_right);
        mLeftColor = a.getColor(R.styleable.HwLinearLayout_leftTextColor, LEFT_TEXT_COLOR);
        mLeftTextSize = a.getDimensionPixelSize(R.styleable.HwLinearLayout_leftTextSize, mLeftTextSize);
        mLeftText = a.getString(R.styleable.HwLinearLayout_leftText);
        mRightColor = a.getColor(R.styleable.HwLinearLayout_rightTextColor, RIGHT_TEXT_COLOR);
        mRightTextSize = a.getDimensionPixelSize(R.styleable.HwLinearLayout_rightTextSize, mRightTextSize);
        mRightText = a.getString(R.styleable.HwLinearLayout_rightText);
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        tvLeft.setText(mLeftText);
        tvLeft.setTextColor(mLeftColor);
        // setTextSize(float) takes sp, so the pixel size is converted back; for example, a 15dp
        // default ends up as about 15sp at the default font scale.
        tvLeft.setTextSize(TransitionTools.px2sp(context, mLeftTextSize));
        tvRight.setText(mRightText);
        tvRight.setTextSize(TransitionTools.px2sp(context, mRightTextSize));
        tvRight.setTextColor(mRightColor);
    }

    public void setmLeftText(String mLeftText) {
        tvLeft.setText(mLeftText);
    }

    public void setmRightText(String mRightText) {
        tvRight.setText(mRightText);
    }


    /**
     * Joins the two texts with no separator; for example, "Name:" and "Bob" give "Name:Bob".
     */
    public String getContent(){
        return tvLeft.getText().toString()+tvRight.getText().toString();
    }
}
