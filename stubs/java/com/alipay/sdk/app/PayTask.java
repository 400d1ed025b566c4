// Stand-in for the Alipay SDK's PayTask: only the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** A billing stand-in that never takes a payment: every order comes back unpaid. */
public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Always answers "6001" (the user did not pay); never "9000". */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Payment is not available in this build.");
        return result;
    }
}
