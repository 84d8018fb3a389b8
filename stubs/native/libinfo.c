/*
 * Stand-in for the maker's native diagnosis engine and VCI libraries (a device and the engine that
 * commands it, not rebuilt here). Built by build/prepare.sh and installed under every name that
 * LibInfoTool loads. This file: the library-information natives the start path calls.
 */
#include <jni.h>

#define STUB_VERSION "stub-1.0"

static jstring version(JNIEnv *env) { return (*env)->NewStringUTF(env, STUB_VERSION); }

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_libinfo_LibInfoForJni_JniGetLibVersion4PubFunction(JNIEnv *env, jobject self)
{ return version(env); }

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_libinfo_LibInfoForJni_JniGetLibVersion4Comm(JNIEnv *env, jobject self)
{ return version(env); }

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_libinfo_LibInfoForJni_JniGetLibVersion4DiagDas(JNIEnv *env, jobject self)
{ return version(env); }

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_libinfo_LibInfoForJni_JniGetLibVersion4AutoVin(JNIEnv *env, jobject self)
{ return version(env); }

static jint cpu_arch_type = 2;

JNIEXPORT void JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_utils_DiagUtilsForJni_setCurrentCpuArchType(JNIEnv *env, jclass cls, jint type)
{ cpu_arch_type = type; }
