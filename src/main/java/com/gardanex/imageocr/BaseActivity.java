package com.gardanex.imageocr;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens: each one is kept on ActivityStack while it exists, so that a logout or
 * an expired session can close every open screen at once.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getScreenManager().popActivity(this);
    }
}
