/*
 * Displays one recognition result. It inflates the field layout that matches the recognition type,
 * shows the static ExperienseRegActivity.mBitmap, and passes the raw JSON reply to
 * InitRegResult.initView together with the mContent buffer. The copy button puts mContent on the
 * clipboard as plain text and confirms with a toast.
 */
package com.gardanex.imageocr.useract;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.customview.ShapeCornerBgView;
import com.gardanex.imageocr.utils.RecogTypeEnum;

public class ExperienseResultActivity extends BaseActivity {
    private RecogTypeEnum mRegType;
    private String mResult,mPath;
    private ImageView imageView;
    private Bitmap bitmap,mOrgBitmap;
    /**
     * The order must match index = getValue() - 2: value 2 selects identity, 3 driving, and so on
     * up to 7 for railway. Values below 2 are clamped to 0, and values above 7 throw
     * ArrayIndexOutOfBoundsException.
     */
    private int [] ids = new int[]{R.layout.layout_reg_identity,R.layout.layout_reg_driving,R.layout.layout_reg_driver,
                                R.layout.layout_reg_bank,R.layout.layout_reg_business,R.layout.layout_reg_railyway};
    private int index = 0;
    /**
     * Filled through InitRegResult.initView; its text at click time is what the copy button puts
     * on the clipboard.
     */
    private StringBuffer mContent =new StringBuffer();
    private ShapeCornerBgView shapeCornerBgView ;
    private LinearLayout llpratent ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experiense_reginfo);
        llpratent =findViewById(R.id.ll_reg_parent);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        Intent intent = getIntent();
        if (intent!=null){
            mRegType = (RecogTypeEnum) intent.getSerializableExtra("mRegType");
            mResult=intent.getStringExtra("result");
            index = mRegType.getValue() - 2;
           if (index<0){
                index = 0;
            }
        }
        imageView = findViewById(R.id.iv_reg_info_img);
        LayoutInflater inflater= LayoutInflater.from(this);
        // With a null root, the layout's own root layout parameters are dropped, and addView then
        // applies the parent's defaults.
        View view=inflater.inflate(ids[index],null);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llpratent.addView(view);
        imageView.setImageBitmap(ExperienseRegActivity.mBitmap);
        InitRegResult.initView(view,mRegType,mResult,mContent);
        shapeCornerBgView=findViewById(R.id.sc_reginfo_copy);
        shapeCornerBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The label is null; the buffer is passed as a CharSequence and becomes the clip's
                // plain text.
                ClipData clipData = ClipData.newPlainText(null,mContent);
                clipboard.setPrimaryClip(clipData);
                Toast.makeText(ExperienseResultActivity.this,"复制成功!",Toast.LENGTH_SHORT).show();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (mOrgBitmap!=null){
            mOrgBitmap.recycle();
            mOrgBitmap = null;
        }
    }
}
