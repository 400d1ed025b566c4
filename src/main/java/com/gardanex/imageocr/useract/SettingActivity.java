/*
 * Settings screen with three rows. About and feedback open their own screens. Update checks
 * connectivity and, on Android 8.0 and later, permission to install packages, then runs an
 * interactive SoftUpdate check. When permission is missing it opens the system page for this app
 * and resumes the check in onActivityResult.
 */
package com.gardanex.imageocr.useract;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gardanex.imageocr.BaseActivity;
import com.gardanex.imageocr.R;
import com.gardanex.imageocr.utils.ConnectionDetector;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlAboutUs;
    private RelativeLayout rlFeedback;
    private RelativeLayout rlUpdate;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The decor background and the status bar both take the title line color, so the screen
        // matches its header.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.title_line_color));
        getWindow().setStatusBarColor(getResources().getColor(R.color.title_line_color));
        init();
    }

    private void init() {
        rlAboutUs = findViewById(R.id.rl_settings_about_us);
        rlFeedback = findViewById(R.id.rl_settings_feedback);
        rlUpdate = findViewById(R.id.rl_settings_update);
        rlUpdate.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_settings_about_us:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_settings_feedback:
                Intent intentFeedback = new Intent(this, FeedBackActivity.class);
                startActivity(intentFeedback);
                break;
            case R.id.rl_settings_update:
                ConnectionDetector connectionDetector = new ConnectionDetector(this);
                // Offline taps only show a toast; SoftUpdate repeats the connectivity check
                // itself.
                if (connectionDetector.isConnectingTOInternet()) {
                    // Without install permission the user is sent to this app's unknown-sources
                    // settings page. Request code 100001 ties that page's return to
                    // onActivityResult.
                    if (!isGranted()) {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent1 = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        startActivityForResult(intent1, 100001);
                    } else {
                        // Flag 1 selects the interactive mode, with a progress dialog, toasts and
                        // an update prompt.
                        SoftUpdate softUpdate = new SoftUpdate(this, 1);
                        softUpdate.checkVersion();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    private boolean isGranted() {
        // Below Android 8.0 there is no per-app install permission to ask for, so the check always
        // passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100001) {//安装来源未知
            // Only API 26 and above launch this request. A cancelled result shows a toast that
            // online update needs the permission; any other result runs the update check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "安装权限未允许将无法进行在线更新!", Toast.LENGTH_SHORT).show();
                } else {
                    SoftUpdate softUpdate = new SoftUpdate(this, 1);
                    softUpdate.checkVersion();
                }
            }
        }
    }
}
