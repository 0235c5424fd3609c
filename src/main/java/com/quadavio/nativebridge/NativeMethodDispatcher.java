/*
 * Lets C# call static Java methods by class name and signature string, with the arguments given as
 * a JSON array. The methods of a class are wrapped and cached on first use, the one with the
 * matching signature is found, each JSON value is converted to its declared parameter type, and
 * the method is invoked. Callback parameters become HGNativeCallback objects that carry a sequence
 * number. On a result they hop to the main thread and hand the data back by UnitySendMessage or a
 * native C function, according to the CallbackType the caller chose.
 */
package com.quadavio.nativebridge;

import android.content.Context;

import com.quadavio.nativebridge.utils.ActivityCompat;
import com.quadavio.nativebridge.utils.ThreadExecutor;
import com.quadavio.nativebridge.utils.ULog;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeMethodDispatcher {
    private static final String TAG = "NativeMethodDispatcher";

    private static final String NATIVE_CALLBACK_GAME_OBJECT = "NATIVE_CALLBACK_GAME_OBJECT";

    /**
     * Per-class cache of wrappers for every declared method. It is filled on the first call for a
     * given class and never cleared.
     */
    private static final Map<String, ReflectMethodWrapper[]> cachedMethodMap = new ConcurrentHashMap<String, ReflectMethodWrapper[]>();

    /**
     * Typed entry points for synchronous calls. A null result, whether from a failed lookup,
     * conversion or invocation, becomes false or 0, and the target must return the matching boxed
     * type for the cast to succeed. These calls pass UNKNOWN as the callback type, so a callback
     * created for them ends in the default branch of notifyCallBackResult.
     */
    @SuppressWarnings("unused")
    public static boolean callBoolNativeMethod(String className, String methodSignature, String params) {
        Boolean flag = (Boolean) callNativeMethod(className, methodSignature, params, CallbackType.UNKNOWN);
        if (flag != null) {
            return flag;
        }
        return false;
    }

    @SuppressWarnings("unused")
    public static int callIntNativeMethod(String className, String methodSignature, String params) {
        Integer ret = (Integer) callNativeMethod(className, methodSignature, params, CallbackType.UNKNOWN);
        if (ret != null) {
            return ret;
        }
        return 0;
    }

    public static long callLongNativeMethod(String className, String methodSignature, String params) {
        Long ret = (Long) callNativeMethod(className, methodSignature, params, CallbackType.UNKNOWN);
        if (ret != null) {
            return ret;
        }
        return 0;
    }

    private static <T> T callNativeMethod(String className, String methodSignature, String params, CallbackType callbackType) {
        ULog.d(TAG, "callNativeMethod():className: " + className);
        ULog.d(TAG, "callNativeMethod(): methodSignature: " + methodSignature);
        ULog.d(TAG, "callNativeMethod(): paramJson: " + params);
        ULog.d(TAG, "callNativeMethod(): callbackType: " + callbackType.type);

        try {
            JSONArray jsParams;
            // A null or blank params string is treated as an empty array. That only suits methods
            // with no parameters, since each parameter reads its value by index.
            if (params == null || params.trim().isEmpty()) {
                jsParams = new JSONArray();
            } else {
                jsParams = new JSONArray(params);
            }

            ReflectMethodWrapper[] wrappers;
            if (cachedMethodMap.containsKey(className)) {
                wrappers = cachedMethodMap.get(className);
            } else {
                Method[] methods = Class.forName(className).getDeclaredMethods();
                wrappers = new ReflectMethodWrapper[methods.length];
                for (int i = 0; i < methods.length; i++) {
                    wrappers[i] = new ReflectMethodWrapper(methods[i]);
                }
                cachedMethodMap.put(className, wrappers);
            }
            // find if has the method
            Method targetMethod = null;
            // The first wrapper whose signature string equals methodSignature wins; with no match
            // the call logs and returns null.
            for (ReflectMethodWrapper wrapper : wrappers) {
                targetMethod = wrapper.matchMethod(methodSignature);
                if (targetMethod != null) {
                    break;
                }
            }

            // The method is invoked with a null receiver, so only static methods can be called.
            // Exceptions thrown by the call itself also land in the outer catch.
            if (targetMethod != null) {
                Class<?>[] parameterTypes = targetMethod.getParameterTypes();
                Object[] callParams = new Object[parameterTypes.length];

                // Each parameter, including a Context, consumes the JSON value at its own index,
                // so the array must be at least as long as the parameter list. A shorter array
                // makes jsParams.get throw, and the outer catch returns null.
                for (int i = 0; i < parameterTypes.length; i++) {
                    Object param = jsParams.get(i);
                    try {
                        callParams[i] = castParam2TargetType(param, parameterTypes[i], methodSignature, callbackType);
                    } catch (ClassCastException e) {
                        ULog.e(TAG, "callNativeMethod():" + methodSignature + " param " + (i + 1) + " cast " + param + " to " + parameterTypes[i].getSimpleName() + " exception:\n" + e.getMessage());
                        return null;
                    }
                }
                //noinspection unchecked
                return (T) targetMethod.invoke(null, callParams);
            } else {
                ULog.e(TAG, "callNativeMethod():not find method " + methodSignature);
            }
        } catch (Exception e) {
            ULog.e(TAG, "callNativeMethod():" + e.getClass().getName() + ": " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("unused")
    public static String callStringNativeMethod(String className, String methodSignature, String params) {
        return (String) callNativeMethod(className, methodSignature, params, CallbackType.UNKNOWN);
    }

    /**
     * Hands the call to ThreadExecutor.postOnAsync and returns at once without the result. The int
     * id picks how callbacks among the arguments report back, and an unknown id is mapped to
     * UNKNOWN.
     */
    public static void callVoidNativeMethod(final String className, final String methodSignature, final String params, int callbackTypeId) {
        final CallbackType callbackType = CallbackType.getType(callbackTypeId);
        ThreadExecutor.postOnAsync(new Runnable() {
            public void run() {
                NativeMethodDispatcher.callNativeMethod(className, methodSignature, params, callbackType);
            }
        });

    }

    /**
     * Converts one JSON value to a declared parameter type. int and boolean need exactly an
     * Integer or a Boolean, while long, float and double accept any Number. A Context parameter
     * ignores its value and receives the current activity, and an HGNativeCallback parameter reads
     * its value as the int sequence code. Any failure is rethrown as ClassCastException, so the
     * caller logs the position and returns null.
     */
    private static Object castParam2TargetType(Object param, Class<?> targetType, final String methodSignature, final CallbackType callbackType) {
        try {
            if (targetType.equals(int.class)) {
                return (int) param;
            } else if (targetType.equals(boolean.class)) {
                return (boolean) param;
            } else if (targetType.equals(long.class)) {
                return ((Number) param).longValue();
            } else if (targetType.equals(float.class)) {
                return ((Number) param).floatValue();
            } else if (targetType.equals(double.class)) {
                return ((Number) param).doubleValue();
            } else if (targetType.equals(Context.class)) {
                return ActivityCompat.getCurrentActivity();
            } else if (targetType.equals(HGNativeCallback.class)) {
                final int actionSeqCode = (int) param;

                // The callback keeps callbackType and the sequence code, so a result from any
                // thread is posted to the main thread and then routed. For example, sequence 7
                // with UNITY_SEND_MESSAGE reaches sendUnityMessage(7, result).
                return new HGNativeCallback() {
                    @Override
                    public void onResult(final String callbackResult) {
                        NativeBridgeSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeMethodDispatcher.notifyCallBackResult(callbackType, actionSeqCode, callbackResult);
                            }
                        });
                    }
                };
            } else {
                return targetType.cast(param);
            }
        } catch (Exception e) {
            throw new ClassCastException(e.getMessage());
        }
    }

    public static void destroy() {
        ThreadExecutor.destroy();
    }

    /**
     * 通知回调结果
     *
     * @param callbackType  回调方式
     * @param actionSeqCode 回调序号
     * @param data          回调数据
     */
    public static void notifyCallBackResult(CallbackType callbackType, int actionSeqCode, String data) {
        ULog.d(TAG, "notifyCallBackResult():callbackType=" + callbackType.type + " actionSeqCode=" + actionSeqCode + " data=" + data);
        // Only UNITY_SEND_MESSAGE and NATIVE_C_FUNCTION deliver data here; UNITY_POLLING returns
        // without using it, and UNKNOWN is only logged.
        switch (callbackType) {
            case UNITY_SEND_MESSAGE:
                // 调用UnitySendMessage处理回调数据
                sendUnityMessage(actionSeqCode, data);
                break;
            case NATIVE_C_FUNCTION:
                // 通过native方法回调
                nativeCallbackResult(actionSeqCode, data);
                break;
            case UNITY_POLLING:
                // 等待C#层调用pollCallbackResult拉取回调数据
                break;
            default:
                ULog.e(TAG, "notifyCallBackResult():unknown callback type");
                break;
        }
    }

    /**
     * 通过native方法回调结果
     */
    public static native void nativeCallbackResult(int actionIndex, String resultJson);

    /**
     * 供C#层主动拉取回调数据，当前返回空字符串
     *
     * @return 回调数据
     */
    @SuppressWarnings("unused")
    public static String pollCallbackResult() {

        return "";
    }

    /**
     * 调用UnitySendMessage处理回调数据
     *
     * @param actionIndex 回调序号
     * @param resultJson  回调数据
     */
    public static void sendUnityMessage(int actionIndex, String resultJson) {
        ULog.d(TAG, "sendUnityMessage():actionIndex=" + actionIndex + " resultData=" + resultJson);
        try {
            // The payload is wrapped as, for example, {"actionIndex":7,"resultData":"..."}.
            // resultData is stored as a string, so a JSON result is nested as escaped text rather
            // than as an object.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("actionIndex", actionIndex);
            jsonObject.put("resultData", resultJson);
            UnityPlayer.UnitySendMessage(NATIVE_CALLBACK_GAME_OBJECT, "OnHandleMessage", jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ULog.e(TAG, "HGNativeCallback():callbackGame exception: " + e);
        }
    }
}
