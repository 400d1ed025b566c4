package com.gardanex.imageocr.useract;

import java.util.Map;

/**
 * The answer of the Alipay SDK's payV2: "resultStatus" ("9000" paid, "6001" cancelled) and
 * "result".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
