/*
 * Shows the static photo-taking tips screen, using the same background and status-bar colour as
 * the other recognition screens.
 */
package com.gardanex.imageocr.useract;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.R;

public class ExperienseTips extends BaseActivity
{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_tips);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
    }
}
