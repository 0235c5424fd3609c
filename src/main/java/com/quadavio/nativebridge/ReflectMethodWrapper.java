/*
 * Pairs a reflected method with its signature string, computed once by ReflectUtil at
 * construction. matchMethod returns the method only on an exact, case-sensitive string match and
 * returns null otherwise.
 */
package com.quadavio.nativebridge;

import com.quadavio.nativebridge.utils.ReflectUtil;
import com.quadavio.nativebridge.utils.ULog;

import java.lang.reflect.Method;

public class ReflectMethodWrapper {

    private final static String TAG = "#ULog:ReflectMethodWrapper";

    private final Method method;
    private final String methodSignature;

    public ReflectMethodWrapper(Method method) {
        this.method = method;
        methodSignature = ReflectUtil.getSignature(method);
    }

    public Method matchMethod(String methodSignature) {
        if (this.methodSignature.equals(methodSignature)) {
            ULog.i(TAG, "matchMethod():match " + methodSignature);
            return method;
        }
        return null;
    }
}
