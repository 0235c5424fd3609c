package com.quadavio.nativebridge;

/**
 * 注意!!!!
 * Java与C#交互只能传递基础类型，所有方法的回调，请统一使用String类型。
 * 业务数据可通过json序列化/反序列化来处理。
 */
public interface HGNativeCallback {

    /**
     * 结果回调
     *
     * @param result 回调结果
     */
    void onResult(String result);

}
