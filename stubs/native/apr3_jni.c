/*
 * Stand-in for libapr3_jni, the pen maker's native driver that HidUsbCollector, UsbApr and
 * PGCControl load. The real library decodes the serial pen's data and calls back into Java; that
 * code is not available. This stand-in only lets the library load and the Java side run: the
 * register, start and stop calls made on the USB serial path return without doing anything, so
 * no coordinates come from the serial pen. The STF writer calls of PGCControl are not provided.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_rallavio_sdk_adp601_hid_HidUsbCollector_RegisterCallBackCoord(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_rallavio_sdk_adp601_hid_HidUsbCollector_SetCallBackStartFlag(JNIEnv *env, jobject self, jboolean flag)
{
}

JNIEXPORT void JNICALL Java_com_rallavio_sdk_adp601_hid_UsbApr_UpdateEEpromdata(JNIEnv *env, jobject self, jbyteArray data, jint length)
{
}

JNIEXPORT void JNICALL Java_com_rallavio_sdk_adp601_hid_UsbApr_StartNative(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_rallavio_sdk_adp601_hid_UsbApr_Stopthread(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_rallavio_sdk_adp601_hid_UsbApr_readfunctionregister(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNICALL Java_com_rallavio_sdk_adp601_hid_UsbApr_writefunctionregister(JNIEnv *env, jobject self)
{
}

JNIEXPORT jstring JNICALL Java_com_rallavio_sdk_adp601_hid_UsbApr_stringFromJNIppp(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "apr3_jni stand-in");
}
