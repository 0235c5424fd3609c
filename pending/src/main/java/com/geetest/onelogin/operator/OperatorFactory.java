/*
 * Decides which operator authenticator to build from the operator code in an AuthContext. A static
 * table maps keys to SdkChecker objects, each naming an SDK class. When the class loads, each
 * checker probes its SDK once and stores the result, and later lookups only read that stored flag.
 * isSupported admits the codes CM, CU and CT. createOperator also picks between two CU keys using
 * the unicom SDK type from the operator config, and it returns null when the chosen SDK is not
 * available.
 */
package com.geetest.onelogin.operator;

import com.geetest.onelogin.network.DebugLog;
import com.geetest.onelogin.network.ErrorReporter;
import com.geetest.onelogin.operator.cmcc.CmccOperator;
import com.geetest.onelogin.operator.cmcc.CmccSdkChecker;
import com.geetest.onelogin.operator.telecom.TelecomAuthenticator;
import com.geetest.onelogin.operator.unicom.UnicomAuthenticator;
import com.geetest.onelogin.core.AuthContext;

import java.util.HashMap;
import java.util.Map;

public class OperatorFactory {

    /**
     * Filled in the static block and only read afterwards; the "CU_WO" key is never accepted by
     * isSupported.
     */
    private static final Map<String, SdkChecker> checkers = new HashMap<>();

    static {
        checkers.put("CM", new CmccSdkChecker("com.cmic.gen.sdk.auth.GenAuthnHelper"));
        checkers.put("CU", new SdkChecker("com.sdk.mobile.manager.login.cucc.UiOauthManager"));
        checkers.put("CU_WO", new SdkChecker("com.unigeetest.xiaowo.account.shield.UniAccountHelper"));
        checkers.put("CT", new SdkChecker("cn.com.chinatelecom.account.api.CtAuth"));
        // One try surrounds the whole loop, so an exception from one checker stops the probing.
        // Because HashMap iteration order is unspecified, which remaining checkers never get
        // setAvailable called is not fixed.
        try {
            for (Map.Entry<String, SdkChecker> entry : checkers.entrySet()) {
                SdkChecker checker = entry.getValue();
                checker.setAvailable(checker.checkAvailable());
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * The containsKey guard makes an unknown key return false instead of calling isAvailable on a
     * null value.
     */
    private static boolean isOperatorAvailable(String key) {
        return checkers.containsKey(key) && checkers.get(key).isAvailable();
    }

    /**
     * 判断 sdk 是否可用(存在或者经过检测)
     * 
     * @param operatorType CM | CU | CT
     * @return true | false
     */
    public static boolean isSupported(String operatorType) {
        if (!"CM".equals(operatorType)
            && !"CU".equals(operatorType)
            && !"CT".equals(operatorType)) {
            return false;
        }
        // For CU this reads the "CU" entry whatever the unicom SDK type is.
        return isOperatorAvailable(operatorType);
    }

    /**
     * 构建 OperatorAuth{@link OperatorAuth}
     * 
     * @return null or not
     */
    public static OperatorAuth createOperator(AuthContext authContext) {
        String operatorType = authContext.getOperatorType();
        OperatorAuth operator;
        // A null operatorType throws NullPointerException at this switch.
        switch (operatorType) {
            case "CM":
                operator = isOperatorAvailable("CM") ?
                    new CmccOperator(authContext) :
                    null;
                break;
            // Any unicom SDK type other than "0" checks the "CU" key, and both keys lead to the
            // same UnicomAuthenticator.create call.
            case "CU":
                // "0" 时使用沃账号 SDK
                operator = isOperatorAvailable(
                    authContext.getOperatorConfig().getUnicomSdkType().equals("0") ?
                        "CU_WO" :
                        "CU") ?
                    UnicomAuthenticator.create(authContext) :
                    null;
                break;
            case "CT":
                operator = isOperatorAvailable("CT") ?
                    new TelecomAuthenticator(authContext) :
                    null;
                break;
            default:
                operator = null;
        }
        // The log line also records null when no available SDK matched.
        DebugLog.log("build operator: " + operator);
        return operator;
    }
}
