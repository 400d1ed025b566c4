/*
 * Shows up to three bundled sample images for the document type passed in the "mType" extra and
 * lets the user pick one. Each type decodes one, two or three mipmap resources into bitmap1 to
 * bitmap3 and hides the ImageViews it does not use. Tapping a shown image copies its bitmap into
 * the static ExperienseRegActivity.mBitmap, sets result code 100 and finishes. The decoded
 * originals are recycled in onDestroy, so the picked image has to be a copy that outlives them.
 */
package com.gardanex.imageocr.useract;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.utils.RecogTypeEnum;
import com.siberiadante.titlelayoutlib.TitleBarLayout;

public class ExperienseMoreImg extends BaseActivity {

    private RecogTypeEnum mRegType;

    /**
     * Views and bitmaps pair up by index: ivImage1 shows bitmap1, ivImage2 shows bitmap2, ivImage3
     * shows bitmap3.
     */
    private ImageView ivImage1;
    private ImageView ivImage2;
    private ImageView ivImage3;

    /**
     * Owned by this activity: decoded in initView and recycled in onDestroy, where any field left
     * null is skipped.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;

    private TitleBarLayout titleBarLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experiense_image);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        Intent intent = getIntent();
        if (intent != null) {
            // The type arrives as a Serializable extra under "mType"; initView switches on it, so
            // it must be set before that call.
            mRegType = (RecogTypeEnum) intent.getSerializableExtra("mType");
        }
        initView();
    }

    private void initView() {
        ivImage1 = findViewById(R.id.iv_experiense_image_1);
        ivImage2 = findViewById(R.id.iv_experiense_image_2);
        ivImage3 = findViewById(R.id.iv_experiense_image_3);

        // Image counts per type: railway ticket and business licence one each, identity and bank
        // card two, driver and vehicle card three. In each listed case the views beyond that count
        // are set to GONE, so only views showing a decoded bitmap can be tapped.
        switch (mRegType) {
            case RAILYWAY_CARD:
                bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.trainticket);
                ivImage1.setImageBitmap(bitmap1);
                ivImage2.setVisibility(View.GONE);
                ivImage3.setVisibility(View.GONE);
                break;

            case IDENTITY_CARD:
                bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.idcard);
                bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.idcard1);
                ivImage1.setImageBitmap(bitmap1);
                ivImage2.setImageBitmap(bitmap2);
                ivImage3.setVisibility(View.GONE);
                break;

            case DRIVER_CARD:

                bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.drivercard);
                bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.drivercard1);
                bitmap3 = BitmapFactory.decodeResource(getResources(), R.mipmap.drivercard2);
                ivImage1.setImageBitmap(bitmap1);
                ivImage2.setImageBitmap(bitmap2);
                ivImage3.setImageBitmap(bitmap3);
                break;
            case DRIVING_CARD:
                bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.vehiclecard);
                bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.vehiclecard1);
                bitmap3 = BitmapFactory.decodeResource(getResources(), R.mipmap.vehiclecard2);
                ivImage1.setImageBitmap(bitmap1);
                ivImage2.setImageBitmap(bitmap2);
                ivImage3.setImageBitmap(bitmap3);
                break;
            case BARNK_CARD:
                bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.bankcard);
                bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.bankcard1);
                ivImage1.setImageBitmap(bitmap1);
                ivImage2.setImageBitmap(bitmap2);
                ivImage3.setVisibility(View.GONE);
                break;
            case BUSSINESS_CARD:
                bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.businesslicense);
                ivImage1.setImageBitmap(bitmap1);
                ivImage2.setVisibility(View.GONE);
                ivImage3.setVisibility(View.GONE);
                break;

        }
        ivImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copy builds an independent bitmap with the same config, so it stays usable after
                // onDestroy recycles bitmap1.
                ExperienseRegActivity.mBitmap = bitmap1.copy(bitmap1.getConfig(), true);
                // The launching activity gets 100 as the result code, while the picked bitmap
                // travels through the static field rather than a result intent.
                ExperienseMoreImg.this.setResult(100);
                finish();

            }
        });
        ivImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExperienseRegActivity.mBitmap = bitmap2.copy(bitmap2.getConfig(), true);
                ExperienseMoreImg.this.setResult(100);
                finish();
            }
        });
        ivImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExperienseRegActivity.mBitmap = bitmap3.copy(bitmap3.getConfig(), true);
                ExperienseMoreImg.this.setResult(100);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // recycle frees the decoded pixel memory at once instead of waiting for garbage
        // collection, and nulling each field drops the reference to the now unusable bitmap.
        super.onDestroy();
        if (bitmap1 != null){
            bitmap1.recycle();
            bitmap1 = null;
        }
        if (bitmap2 != null){
            bitmap2.recycle();
            bitmap2 = null;
        }
        if (bitmap3 != null){
            bitmap3.recycle();
            bitmap3 = null;
        }
    }
}
