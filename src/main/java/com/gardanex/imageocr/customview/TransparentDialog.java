/*
 * Shows a wait dialog with a spinning image and a line of text, built from the transparent_dialog
 * layout. ShowTransparentDialog starts an endless rotation, sets the text and shows the dialog.
 * While it is open, setUpdateShowMsg, setUpdateImage and setRedeemTips change the text, or stop
 * the spin and swap the picture. Dismiss stops the rotation and frees any decoded bitmap before it
 * closes the dialog.
 */
package com.gardanex.imageocr.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanex.imageocr.R;
import com.gardanex.imageocr.utils.LogUtil;

public class TransparentDialog extends Dialog {
    private Context mContext;
    private TextView tvDialogDesc;
    private ImageView ivDialogImage;
    private RotateAnimation rotate;
    private Bitmap bitmap;

    public TransparentDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TransparentDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mContext = context;
        init();
    }

    /**
     * Both constructors call this, so the text and image views exist before any show or update
     * method runs. Touches outside the window do not cancel the dialog.
     */
    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.transparent_dialog, null);
        setContentView(view);
        tvDialogDesc = view.findViewById(R.id.tv_transparent_desc);
        ivDialogImage = view.findViewById(R.id.iv_transparent_image);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 自定义dismiss
     */
    public void Dismiss() {
        if (rotate != null) {
            rotate.cancel();
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        dismiss();
    }

    /**
     * 开启过度界面
     */
    public void ShowTransparentDialog(String desc) {
        // One full turn about the image centre each second (1000 ms), at constant speed, repeating
        // until it is cancelled.
        rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(1000);
        rotate.setRepeatCount(RotateAnimation.INFINITE);//设置重复次数  //动画的重复次数
        rotate.setFillAfter(true);//设置动画结束后保持当前的位置（即不返回到动画开始前的位置）
        rotate.setStartOffset(10);//执行前的等待时间
        // The animation is attached with setAnimation, so it begins when the image is drawn after
        // show() below.
        ivDialogImage.setAnimation(rotate);
        tvDialogDesc.setText(desc);
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener returns true for every key, so any key that reaches it is consumed;
                // the back check only logs the first press.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    // 自己控制操作
                    LogUtil.i("----------back---------");

                }
                return true;
            }
        });
        show();

    }

    /**
     * Back events return true before the base dispatch, so neither default back handling nor the
     * key listener sees them, and back never closes the dialog.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                LogUtil.i("-----------------KEYCODE_BACK----------");
                result = true;
                break;
            default:
                result = super.dispatchKeyEvent(event);
                break;
        }
        return result;
    }

    /**
     * 更新显示内容
     */
    public void setUpdateShowMsg(String msg) {
        tvDialogDesc.setText(msg);
    }

    /**
     * 更新动画
     */
    public void setUpdateImage(int index) {
        if (rotate != null) {
            rotate.cancel();
        }
        ivDialogImage.setBackground(null);
        bitmap = BitmapFactory.decodeResource(mContext.getResources(), index);
        ivDialogImage.setImageBitmap(bitmap);
    }

    /**
     * 激活码消息提示
     */
    public void setRedeemTips(String content) {
        if (rotate != null) {
            rotate.cancel();
        }
        ivDialogImage.setBackground(null);
        tvDialogDesc.setText(content);
    }


}
