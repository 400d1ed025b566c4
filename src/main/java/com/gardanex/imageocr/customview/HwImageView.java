package com.gardanex.imageocr.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.gardanex.imageocr.R;

@SuppressWarnings("ALL")
public class HwImageView extends AppCompatImageView {
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int COLORDRAWABLE_DIMENSION = 2;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private final Paint paint = new Paint();
    private final Paint mBitmapPaint = new Paint();
    // Static, since the superclass constructor calls setScaleType before instance fields are set.
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;
    private Bitmap bitmap;
    private CharSequence mText;
    private int mColor;
    private int mSize;
    boolean bitmapCreated = false;

    public HwImageView(Context context) {
        super(context);
    }

    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour defaults to black and the text size to 45px.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HwImageView);
        mColor = a.getColor(R.styleable.HwImageView_hwTextColor, DEFAULT_BORDER_COLOR);
        mText = a.getString(R.styleable.HwImageView_hwText);
        mSize = a.getDimensionPixelSize(R.styleable.HwImageView_hwTextSize, 45);
        a.recycle();
        paint.setColor(mColor);
        paint.setTextSize(mSize);

    }


    /**
     * This constructor reads no attributes, so mText and the paint settings keep their defaults.
     */
    public HwImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On the first draw, the drawable is replaced once by a half-size bitmap copy.
        // invalidate() redraws with it, and the flag stops it being rebuilt on each draw.
        if (!bitmapCreated) {
            Drawable drawable = getDrawable();
            bitmap = getBitmapFromDrawable(drawable);
            setImageBitmap(bitmap);
            invalidate();
            bitmapCreated = true;
        }
        // The text baseline is at x = 20 and half the bitmap height. For example, a 200px-tall
        // drawable gives a 100px bitmap and a baseline at 50. With no drawable or no text attribute
        // nothing is drawn.
        if (bitmap != null && mText != null) {
            canvas.drawText(mText.toString(), 20, bitmap.getHeight() / 2, paint);
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any requested scale type is ignored in favour of CENTER_CROP.
        super.setScaleType(SCALE_TYPE);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class is told only half the new height.
        super.onSizeChanged(w, h / 2, oldw, oldh);
        invalidate();
    }

    /**
     * Returns a copy at half the intrinsic size, so 300x200 becomes 150x100, and at least 1x1 for a
     * drawable with no or a 1px intrinsic size. Returns null for a null drawable or when memory
     * runs out.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {

        if (drawable == null) {
            return null;
        }

        try {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth() / 2),
                    Math.max(1, drawable.getIntrinsicHeight() / 2), BITMAP_CONFIG);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

}
