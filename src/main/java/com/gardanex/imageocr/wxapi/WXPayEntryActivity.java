/*
 * The WeChat SDK callback arrives through the app-wide api object. For pay responses the activity
 * only sends the WX_PAY_RESULT_QUERY broadcast, whatever errCode says, and then closes.
 */
package com.gardanex.imageocr.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardanex.imageocr.GardanexApplication;
import com.gardanex.imageocr.utils.Configs;
import com.gardanex.imageocr.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果的入口：微信 SDK 把支付结果交给本 Activity，
 * 由 MemberShipUtil 收到广播后向服务器查询订单的支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false result means the intent was not for the SDK, so no callback will come and the
        // activity closes at once.
        if (!GardanexApplication.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.i("----WXPayEntryActivity onResp type:" + resp.getType() + "  errCode:" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            sendBroadcast(new Intent(Configs.WX_PAY_RESULT_QUERY));
        }
        // Finishes after every response type, so this screen never stays open.
        finish();
    }
}
