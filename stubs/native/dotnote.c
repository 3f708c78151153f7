/*
 * Stand-in for libdotnote, the native library com.minobex.document.Dnt loads for its archive
 * password (Dnt.GetPassword). The real library can't be had. This one returns an empty string:
 * no key is made up, and archives are written and read without a password.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_minobex_document_Dnt_GetPassword(JNIEnv *env, jclass cls)
{
	(void) cls;
	return (*env)->NewStringUTF(env, "");
}
