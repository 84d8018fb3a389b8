/*
 * Stand-in for the maker's native libraries (see libinfo.c): the key store and the engine's log
 * switch. The database stand-in (stubs/java/net/sqlcipher) does not encrypt, so the key is only
 * handed on.
 */
#include <jni.h>

static jboolean log_switch = JNI_FALSE;

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_utils_SecureForJni_getPwd(JNIEnv *env, jclass cls, jint type)
{
    char key[32] = "mobvdt-key-";
    key[11] = (char) ('0' + (type % 10));
    key[12] = 0;
    return (*env)->NewStringUTF(env, key);
}

JNIEXPORT void JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_utils_LogForJni_SetLogSwitch(JNIEnv *env, jclass cls, jboolean open)
{
    log_switch = open;
}
