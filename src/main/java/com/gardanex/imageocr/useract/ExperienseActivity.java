/*
 * Shows a menu of six document types. Tapping one stores the matching RecogTypeEnum and opens
 * ExperienseRegActivity with it as the Serializable extra "mRegType".
 */
package com.gardanex.imageocr.useract;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.utils.RecogTypeEnum;

public class ExperienseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The last chosen type, kept across clicks; a click whose id matches no case sends the
     * previous choice, or null if nothing was chosen before.
     */
    private RecogTypeEnum mRegType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experiense);
        // Paints both the window background and the status bar with the title line colour;
        // setStatusBarColor needs API 21 or higher.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        initView();
    }

    /**
     * Makes this activity the click listener for all six entries, so every tap is routed to
     * onClick.
     */
    private void initView() {
        findViewById(R.id.hv_experiense_railay).setOnClickListener(this);
        findViewById(R.id.hv_experiense_business).setOnClickListener(this);
        findViewById(R.id.hv_experiense_identity).setOnClickListener(this);
        findViewById(R.id.hv_experiense_bank).setOnClickListener(this);
        findViewById(R.id.hv_experiense_driver).setOnClickListener(this);
        findViewById(R.id.hv_experiense_driving).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hv_experiense_railay:
                mRegType = RecogTypeEnum.RAILYWAY_CARD;
                break;
            case R.id.hv_experiense_business:
                mRegType = RecogTypeEnum.BUSSINESS_CARD;
                break;
            case R.id.hv_experiense_identity:
                mRegType = RecogTypeEnum.IDENTITY_CARD;
                break;
            case R.id.hv_experiense_bank:
                mRegType = RecogTypeEnum.BARNK_CARD;
                break;
            case R.id.hv_experiense_driver:
                mRegType = RecogTypeEnum.DRIVER_CARD;
                break;
            case R.id.hv_experiense_driving:
                mRegType = RecogTypeEnum.DRIVING_CARD;
                break;
            default:
                break;
        }
        Intent intent = new Intent(ExperienseActivity.this, ExperienseRegActivity.class);
        // The enum travels as a Serializable extra, so the receiving activity must read it with
        // this exact key.
        intent.putExtra("mRegType", mRegType);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
