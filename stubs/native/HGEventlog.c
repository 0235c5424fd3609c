/*
 * Stand-in for the analytics SDK's HGEventlog native library (no registry serves it) behind
 * com.quadavio.eventlog.utils.NativeLibLoader: the device's graphics query. It answers as a device
 * with no Vulkan driver does, every field of "instance|api|loader|vendor" empty.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_quadavio_eventlog_utils_NativeLibLoader_getVulkanVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "|||");
}
