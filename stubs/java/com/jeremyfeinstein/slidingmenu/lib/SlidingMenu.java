// Stand-in for the SlidingMenu library: only the members this app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the activity's content ("above") and a menu ("behind"). When shut the menu is gone;
 * when open the menu fills the left side and the content is shifted right by the menu's width
 * (view width minus the behind offset).
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;

    private int shadowWidth;
    private Drawable shadow;
    private int behindOffset;
    private View above;
    private View behind;
    private boolean showing;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    /** Only LEFT is supported. */
    public void setMode(int mode) {
    }

    /** Opening is done by toggle(). */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int dimenRes) {
        shadowWidth = getResources().getDimensionPixelSize(dimenRes);
        invalidate();
    }

    public void setShadowDrawable(int drawableRes) {
        shadow = getContext().getDrawable(drawableRes);
        invalidate();
    }

    public void setBehindOffsetRes(int dimenRes) {
        behindOffset = getResources().getDimensionPixelSize(dimenRes);
        if (behind != null) {
            ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
            behind.requestLayout();
        }
        if (showing && above != null) above.setTranslationX(menuWidth());
    }

    /** No animation, so nothing fades. */
    public void setFadeDegree(float degree) {
    }

    /** Moves the window's content into this view and puts this view into the decor view. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        above = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout below the content; it stays hidden until toggle() opens it. */
    public void setMenu(int layoutRes) {
        if (behind != null) removeView(behind);
        behind = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = behindOffset;
        behind.setVisibility(showing ? VISIBLE : GONE);
        addView(behind, 0, lp);
    }

    public void toggle() {
        showing = !showing;
        if (behind != null) behind.setVisibility(showing ? VISIBLE : GONE);
        if (above != null) above.setTranslationX(showing ? menuWidth() : 0);
        invalidate();
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (showing && above != null) above.setTranslationX(menuWidth());
    }

    /** Draws the shadow just left of the shifted content while the menu is open. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showing && shadow != null && shadowWidth > 0 && above != null) {
            int edge = (int) (above.getLeft() + above.getTranslationX());
            shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
            shadow.draw(canvas);
        }
    }
}
