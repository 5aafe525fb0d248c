// Stand-in for Alipay's PayTask (billing): it never pays and always answers "user cancelled"
// (resultStatus 6001); not the real Alipay SDK, which would call Alipay's own servers.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Always unpaid: resultStatus "6001", result "", memo a short text. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        System.out.println("[PayTask stand-in] payV2 order " + orderInfo + " -> 6001 (not paid)");
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "stand-in: payment not made");
        return result;
    }
}
