/*
 * Native part of the app: hands Java the comic service address, which the build sets with
 * -DIMAN360_SERVICE_URL (pom.xml, property comic.server.url).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_quaviro_Iman360MiniJNI_getSomeThings(JNIEnv *env, jclass clazz)
{
	return (*env)->NewStringUTF(env, IMAN360_SERVICE_URL);
}
