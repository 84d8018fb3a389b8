/*
 * Stand-in for the maker's native VCI library (see libinfo.c): the link to the VCI box. The
 * stand-in box is always present, so the link is up whenever it was connected or auto-connect is
 * on (the library's default).
 */
#include <jni.h>

static jboolean connected = JNI_TRUE;

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JniConnect(JNIEnv *env, jclass cls)
{ connected = JNI_TRUE; return JNI_TRUE; }

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JniDisconnect(JNIEnv *env, jclass cls)
{ connected = JNI_FALSE; return JNI_TRUE; }

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JniSetAutoConnect(JNIEnv *env, jclass cls, jboolean on)
{
    if (on) {
        connected = JNI_TRUE;
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JniIsJ2534Connected(JNIEnv *env, jclass cls)
{ return connected; }

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_IsVCIConnected(JNIEnv *env, jclass cls)
{ return connected; }
