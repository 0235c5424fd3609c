package com.quadavio.platform.hgsdk.module.pay.alipay;

import java.util.Map;

/**
 * The map that Alipay's payV2 answers: resultStatus and result (and a memo).
 */
public class AliPayResult {
    private String resultStatus;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
