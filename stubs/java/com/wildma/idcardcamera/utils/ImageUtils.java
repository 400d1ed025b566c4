// Stand-in for the IDCardCamera library's ImageUtils: only the members this app calls.
package com.wildma.idcardcamera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Picture helpers. Results are new bitmaps; inputs are never changed or recycled. */
public class ImageUtils {
    private static final int MAX_UPLOAD_SIDE = 2048;

    /** Decodes the file with the largest power-of-two sample that keeps it at least w x h. */
    public static Bitmap compressByResolution(String path, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= Math.max(w, 1) && o.outHeight / (sample * 2) >= Math.max(h, 1)) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        o.inMutable = true;
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, o);
    }

    /**
     * A new bitmap turned clockwise by the given degrees. Right angles move the pixels exactly;
     * other angles go through a Matrix.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degrees) {
        if (degrees % 90 != 0) {
            Matrix m = new Matrix();
            m.setRotate(degrees);
            Bitmap out = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
            return out == src ? src.copy(Bitmap.Config.ARGB_8888, true) : out;
        }
        int turns = ((degrees / 90) % 4 + 4) % 4;
        int w = src.getWidth(), h = src.getHeight();
        int nw = turns % 2 == 0 ? w : h, nh = turns % 2 == 0 ? h : w;
        int[] in = pixels(src);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int nx = turns == 0 ? x : turns == 1 ? h - 1 - y : turns == 2 ? w - 1 - x : y;
                int ny = turns == 0 ? y : turns == 1 ? x : turns == 2 ? h - 1 - y : w - 1 - x;
                out[ny * nw + nx] = in[y * w + x];
            }
        }
        return fromPixels(out, nw, nh);
    }

    /** A copy fit for upload: longest side at most 2048 px, aspect ratio kept. */
    public static Bitmap getMatrixBitmap(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int longest = Math.max(w, h);
        if (longest <= MAX_UPLOAD_SIDE) return src.copy(Bitmap.Config.ARGB_8888, true);
        float scale = (float) MAX_UPLOAD_SIDE / longest;
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    /** A sharpened copy (3x3 Laplacian kernel 0,-1,0 / -1,5,-1 / 0,-1,0; edges repeat). */
    public static Bitmap sharpenImageAmeliorate(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = pixels(src);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = in[y * w + x];
                int up = in[Math.max(y - 1, 0) * w + x];
                int down = in[Math.min(y + 1, h - 1) * w + x];
                int left = in[y * w + Math.max(x - 1, 0)];
                int right = in[y * w + Math.min(x + 1, w - 1)];
                out[y * w + x] = (c & 0xFF000000)
                        | sharpen(c, up, down, left, right, 16)
                        | sharpen(c, up, down, left, right, 8)
                        | sharpen(c, up, down, left, right, 0);
            }
        }
        return fromPixels(out, w, h);
    }

    /** A black-and-white copy, thresholded on grey by Otsu's method. */
    public static Bitmap opencvBinBitmap(Bitmap src) {
        int[] px = pixels(src);
        int[] hist = new int[256];
        for (int i = 0; i < px.length; i++) {
            px[i] = luma(px[i]);
            hist[px[i]]++;
        }
        double sumAll = 0;
        for (int t = 0; t < 256; t++) sumAll += (double) t * hist[t];
        double sumBack = 0, best = -1;
        long weightBack = 0;
        int threshold = 0;
        for (int t = 0; t < 256; t++) {
            weightBack += hist[t];
            if (weightBack == 0) continue;
            long weightFore = px.length - weightBack;
            if (weightFore == 0) break;
            sumBack += (double) t * hist[t];
            double diff = sumBack / weightBack - (sumAll - sumBack) / weightFore;
            double between = (double) weightBack * weightFore * diff * diff;
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        for (int i = 0; i < px.length; i++) px[i] = px[i] > threshold ? 0xFFFFFFFF : 0xFF000000;
        return fromPixels(px, src.getWidth(), src.getHeight());
    }

    /** A grey copy: R = G = B = luma, alpha kept. */
    public static Bitmap opencvGrayBitmap(Bitmap src) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            int g = luma(px[i]);
            px[i] = (px[i] & 0xFF000000) | (g << 16) | (g << 8) | g;
        }
        return fromPixels(px, src.getWidth(), src.getHeight());
    }

    /** Writes the bitmap (quality 100), creating parent folders; false when nothing was written. */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled() || path == null) return false;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    private static int[] pixels(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    private static Bitmap fromPixels(int[] px, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private static int luma(int c) {
        int v = (int) (0.299 * ((c >> 16) & 0xFF) + 0.587 * ((c >> 8) & 0xFF) + 0.114 * (c & 0xFF) + 0.5);
        return Math.min(v, 255);
    }

    private static int sharpen(int c, int a, int b, int d, int e, int shift) {
        int v = 5 * ((c >> shift) & 0xFF) - ((a >> shift) & 0xFF) - ((b >> shift) & 0xFF)
                - ((d >> shift) & 0xFF) - ((e >> shift) & 0xFF);
        return Math.max(0, Math.min(255, v)) << shift;
    }
}
