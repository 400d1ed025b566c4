// Stand-in for the IDCardCamera library's crop CropImageView: only the members this app calls.
package com.wildma.idcardcamera.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A plain container; the app only finds it by id. */
public class CropImageView extends FrameLayout {
    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
