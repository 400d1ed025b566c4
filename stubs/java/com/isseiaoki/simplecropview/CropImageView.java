// Stand-in for the SimpleCropView library's CropImageView: only the members this app calls.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap with a crop frame whose corners the user drags. The frame is kept in bitmap
 * coordinates and starts as the whole picture.
 */
public class CropImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private Bitmap bitmap;
    private RectF frame;
    private int corner = -1; // 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchRadius = 32 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        frame = bm == null ? null : new RectF(0, 0, bm.getWidth(), bm.getHeight());
        corner = -1;
        invalidate();
    }

    /** A new bitmap of the part inside the crop frame, or null when there is no bitmap. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || frame == null) return null;
        int left = clamp(Math.round(frame.left), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round(frame.top), 0, bitmap.getHeight() - 1);
        int w = clamp(Math.round(frame.right) - left, 1, bitmap.getWidth() - left);
        int h = clamp(Math.round(frame.bottom) - top, 1, bitmap.getHeight() - top);
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, left, top, w, h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Maps bitmap coordinates to view coordinates, as ImageView draws the picture. */
    private Matrix bitmapToView() {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(getDrawable().getBounds()), Matrix.ScaleToFit.FILL);
        m.postConcat(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || frame == null || getDrawable() == null) return super.onTouchEvent(event);
        Matrix toView = bitmapToView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] pts = {frame.left, frame.top, frame.right, frame.top,
                        frame.right, frame.bottom, frame.left, frame.bottom};
                toView.mapPoints(pts);
                corner = -1;
                float best = touchRadius;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(pts[2 * i] - event.getX(), pts[2 * i + 1] - event.getY());
                    if (d <= best) {
                        best = d;
                        corner = i;
                    }
                }
                // Only the four corners can be grabbed here; a touch inside the frame goes on to
                // ImageView, whereas SimpleCropView's own view also lets the user drag the whole
                // frame.
                if (corner < 0) return super.onTouchEvent(event);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (corner < 0) return super.onTouchEvent(event);
                Matrix toBitmap = new Matrix();
                toView.invert(toBitmap);
                float[] p = {event.getX(), event.getY()};
                toBitmap.mapPoints(p);
                float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
                float x = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
                float y = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
                if (corner == 0 || corner == 3) frame.left = Math.min(x, frame.right - min);
                else frame.right = Math.max(x, frame.left + min);
                if (corner == 0 || corner == 1) frame.top = Math.min(y, frame.bottom - min);
                else frame.bottom = Math.max(y, frame.top + min);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (corner < 0) return super.onTouchEvent(event);
                corner = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || frame == null || getDrawable() == null) return;
        RectF r = new RectF();
        bitmapToView().mapRect(r, frame);
        // Only a plain white outline is drawn here, while SimpleCropView also dims the area
        // outside the frame and draws handles and guide lines.
        canvas.drawRect(r, paint);
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
