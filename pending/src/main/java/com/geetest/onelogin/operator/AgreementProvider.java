/*
 * Supplies the operator agreement links and, for an operator code, an AgreementConfig that pairs
 * the agreement name and attribute from the shared SdkConfig with the matching link.
 */
package com.geetest.onelogin.operator;

import com.geetest.onelogin.config.SdkConfig;
import com.geetest.onelogin.core.SdkContext;

/**
 * 运营商协议 url 和协议配置提供类
 */
public class AgreementProvider {

    /**
     * Builds a new array on each call, in CM, CU, CT order; getAgreementConfig repeats the same
     * three links literally, so a changed link must be updated in both places.
     */
    public static String[] getAgreementUrls() {
        return new String[] {
            "https://wap.cmpassport.com/resources/html/contract.html",
            "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true",
            "https://e.189.cn/sdk/agreement/detail.do?hidetop=true"};
    }

    public static AgreementConfig getAgreementConfig(String operatorType) {
        AgreementConfig agreementConfig = null;
        // SdkConfig is fetched from the SdkContext singleton on every call, so each result uses
        // the name and attribute values held at that moment.
        SdkConfig sdkConfig = SdkContext.getInstance().getSdkConfig();
        // A switch on a String throws NullPointerException when operatorType is null, and the
        // codes are matched case-sensitively.
        switch (operatorType) {
            case "CM":
                agreementConfig = new AgreementConfig(
                    sdkConfig.cmAgreementName,
                    sdkConfig.cmAgreementAttr,
                    "https://wap.cmpassport.com/resources/html/contract.html");
                break;
            case "CU":
                agreementConfig =
                    new AgreementConfig(
                        sdkConfig.cuAgreementName,
                        sdkConfig.cuAgreementAttr,
                        "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                break;
            case "CT":
                agreementConfig =
                    new AgreementConfig(
                        sdkConfig.ctAgreementName,
                        sdkConfig.ctAgreementAttr,
                        "https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
                break;
            // Any other code, for example "CU_WO" or "cm", leaves agreementConfig null, so the
            // caller receives null.
            default:
                break;
        }
        return agreementConfig;
    }

}
