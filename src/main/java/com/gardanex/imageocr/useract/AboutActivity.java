/*
 * Fills the about layout and paints the window and the status bar in the title line colour. The
 * version line is filled from GardanexApplication.AppVer.
 */
package com.gardanex.imageocr.useract;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.R;

/**
 * 关于页面: the app's name and version.
 */
public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        TextView tvVersion = findViewById(R.id.tv_about_version);
        // about_version is a format string, and AppVer is its one argument.
        tvVersion.setText(getResources().getString(R.string.about_version, GardanexApplication.AppVer));
    }
}
