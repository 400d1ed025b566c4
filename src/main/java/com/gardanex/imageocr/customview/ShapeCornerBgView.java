package com.gardanex.imageocr.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A word button with rounded corners. Its fill starts as the colour given by android:background
 * (white when none) and changes with setBgColor; a disabled button is drawn faded.
 */
public class ShapeCornerBgView extends TextView {
    private final GradientDrawable mShape = new GradientDrawable();

    public ShapeCornerBgView(Context context) {
        this(context, null);
    }

    public ShapeCornerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int color = getBackground() instanceof ColorDrawable
                ? ((ColorDrawable) getBackground()).getColor() : 0xFFFFFFFF;
        mShape.setCornerRadius(6 * density);
        mShape.setStroke((int) density, 0x22000000);
        mShape.setColor(color);
        setBackground(mShape);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void setBgColor(int color) {
        mShape.setColor(color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
