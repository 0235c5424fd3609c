/*
 * Builds a readable signature string for a Method from its name, its parameter types' simple names
 * and its return type's simple name.
 */
package com.quadavio.nativebridge.utils;

import java.lang.reflect.Method;

public class ReflectUtil {
    /**
     * 获取一个函数的签名
     * @param method 需要获取签名的函数
     * @return 函数签名
     */
    public static String getSignature(Method method){
        // For example, int sum(int a, String b) gives "sum:(int,String)int", and a no-argument
        // void run() gives "run:()void".
        return method.getName() + ":" + "(" + ReflectUtil.parameterAsString(method) + ")" + method.getReturnType().getSimpleName();
    }

    /**
     * 获取参数类型列表
     * @param method 需要获取参数类型列表的函数
     * @return 参数类型列表
     */
    private static String parameterAsString(Method method){
        Class<?>[] paramTypes = method.getParameterTypes();
        if(paramTypes.length == 0){
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // The first name is written without a comma, so the loop can put a comma before each later
        // one.
        builder.append(paramTypes[0].getSimpleName());

        for(int i = 1; i < paramTypes.length; i++){
            builder.append(",").append(paramTypes[i].getSimpleName());
        }

        return builder.toString();
    }
}
