/*
 * Shows the image file named by the "path" extra in a crop view and lets the user rotate it in
 * 90-degree steps or restore it. On confirm it saves the cropped result as a JPEG and opens
 * CameraEffectActivity with that file's path and a time string. Decoding, rotating and confirming
 * each show a wait dialog and then run on a worker thread. mHandler closes the dialog after decode
 * and rotate, and confirm closes it itself. The decoded bitmap stays in mSrcBitmap as the base for
 * every rotation, while bitmap holds the latest decoded or cropped image.
 */
package com.gardanex.imageocr.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.customview.TransparentDialog;
import com.gardanex.imageocr.utils.LogUtil;
import com.gardanex.imageocr.utils.TimeUtil;
import com.isseiaoki.simplecropview.CropImageView;
import com.wildma.idcardcamera.global.Constant;
import com.wildma.idcardcamera.utils.FileUtils;
import com.wildma.idcardcamera.utils.ImageUtils;

public class CameraCropActivity extends BaseActivity implements View.OnClickListener {
    private CropImageView cropImageView;

    /**
     * Set to the newest instance in onCreate; CameraEffectActivity.save calls finish on it, so it
     * refers to whichever crop screen was created last.
     */
    public static CameraCropActivity install;
    private TransparentDialog transparentDialog;
    private TextView tvNext;
    private TextView tvRotate;
    private TextView tvOrg;
    private com.wildma.idcardcamera.crop.CropImageView mCropImageView;
    private Bitmap mSrcBitmap;
    private Bitmap mCropBitmap;
    /**
     * Absolute rotation in degrees applied to mSrcBitmap, kept to 0, 90, 180 or 270 by onClick and
     * reset to 0 when the original is restored.
     */
    private int mRotateAlg = 0;
    private String imagePath = "";
    private Bitmap bitmap;
    private static final int GET_ROTATE_BITMAP_TYPE = 1;
    private static final int GET_FINALY_BITMAP_TYPE = 0;
    /**
     * Built on the main thread, so it runs there. Every message, whatever its what value, first
     * closes the wait dialog. Only GET_FINALY_BITMAP_TYPE also shows the decoded bitmap and
     * deletes test.jpg from external storage; GET_ROTATE_BITMAP_TYPE just closes the dialog,
     * because the rotated image was already set.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DissDialog();
            switch (msg.what) {
                case GET_FINALY_BITMAP_TYPE:
                    cropImageView.setImageBitmap(bitmap);
                    FileUtils.deleteFile(Environment.getExternalStorageDirectory() + "/test.jpg");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_crop);
        install = this;
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.page_buttom_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.page_buttom_color));
        mCropImageView = (com.wildma.idcardcamera.crop.CropImageView) findViewById(R.id.crop_image_view);
        tvNext = findViewById(R.id.tv_crop_next);
        tvRotate = findViewById(R.id.tv_crop_rotate);
        tvOrg = findViewById(R.id.tv_crop_org);
        cropImageView = findViewById(R.id.cropImageView);
        tvOrg.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvRotate.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra("path");
            getBitmap(path);
        }
    }

    private void getBitmap(String path) {
        ShowDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first pass reads only the image size into outWidth and outHeight, without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                LogUtil.i("----width:" + options.outWidth + "   heigh:" + options.outHeight);
                // Integer division against a 1080 by 1920 target, keeping the smaller of the two
                // ratios. For a photo 3024 wide and 4032 tall, 4032/1920 = 2 and 3024/1080 = 2, so
                // inSampleSize is 2. For 4032 wide and 3024 tall, 3024/1920 = 1 and 4032/1080 = 3,
                // so 1 is used. BitmapFactory rounds the value down to a power of two.
                int heghRatio = options.outHeight / 1920;
                int widthRatio = options.outWidth / 1080;
                if (heghRatio > widthRatio)
                    options.inSampleSize = widthRatio;
                else
                    options.inSampleSize = heghRatio;
                // An image smaller than the target in either direction gives a ratio of 0, which
                // is raised to 1 so the file decodes at full size.
                if (options.inSampleSize < 1)
                    options.inSampleSize = 1;
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
                // The same object is kept as the unrotated source for rotate and restore.
                mSrcBitmap = bitmap;
                // decodeFile gives null for a missing or unreadable file; the dialog still closes.
                if (bitmap != null)
                    LogUtil.i("----bitmap width:" + bitmap.getWidth() + "   bitmap heigh:" + bitmap.getHeight());
                mHandler.sendEmptyMessage(GET_FINALY_BITMAP_TYPE);
            }
        }.start();
    }

    private void confirm() {
        // Runs on the worker thread started in onClick and crops from whatever image the view
        // currently holds, rotated or not.
        bitmap = cropImageView.getCroppedBitmap();
        compressImage();
        DissDialog();
        if (FileUtils.createOrExistsDir(Constant.DIR_ROOT)) {
            StringBuffer buffer = new StringBuffer();
            // The file name never changes, so each confirm overwrites the previous crop, and
            // onDestroy deletes it when this screen goes away.
            imagePath = buffer.append(Constant.DIR_ROOT).append("hvnocr.jpg").toString();
            // If the directory can't be made or the save fails, no next screen opens, and the
            // dialog has already been closed.
            if (ImageUtils.save(bitmap, imagePath, Bitmap.CompressFormat.JPEG)) {
                Intent intent = new Intent(this, CameraEffectActivity.class);
                String time = TimeUtil.getcurTimeYMDHM();
                intent.putExtra("path", imagePath);
                intent.putExtra("time", time);
                startActivity(intent);
            }
        }
    }

    public void rotaingImageView(final int angle, final Bitmap bitmap) {
        ShowDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The view may only be changed on the main thread, hence runOnUiThread. It is
                // posted before the message that closes the dialog.
                final Bitmap resizedBitmap = ImageUtils.rotateBitmap(bitmap, angle);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cropImageView.setImageBitmap(resizedBitmap);
                    }
                });
                mHandler.sendEmptyMessage(GET_ROTATE_BITMAP_TYPE);
            }
        }).start();
    }

    private void compressImage() {
        bitmap = ImageUtils.getMatrixBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_crop_next:
                ShowDialog();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        confirm();
                    }
                }.start();
                break;
            case R.id.tv_crop_org:
                mRotateAlg = 0;
                cropImageView.setImageBitmap(mSrcBitmap);
                break;
            case R.id.tv_crop_rotate:
                // Steps through 0, 90, 180, 270 and back to 0. The angle is applied afresh to
                // mSrcBitmap each time, so rotations don't stack on an already rotated bitmap.
                mRotateAlg = (mRotateAlg + 90) % 360;
                rotaingImageView(mRotateAlg, mSrcBitmap);
                break;
        }
    }

    private void ShowDialog() {
        // Each call builds a new dialog and replaces the field, so DissDialog closes the one shown
        // last.
        transparentDialog = new TransparentDialog(this, R.style.dialog);
        Window window = transparentDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        transparentDialog.ShowTransparentDialog(getResources().getString(R.string.wait));
    }

    private void DissDialog() {
        if (transparentDialog != null) {
            transparentDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (mCropBitmap != null) {
            mCropBitmap.recycle();
            mCropBitmap = null;
        }
        // imagePath stays empty until confirm builds it, so a file is deleted only after confirm
        // has set the path.
        if (imagePath.length() > 0)
            FileUtils.deleteFile(imagePath);
        if (mSrcBitmap != null) {
            mSrcBitmap.recycle();
            mSrcBitmap = null;
        }
        System.gc();
    }

    private void photoClip(Uri uri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "false");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }
}
