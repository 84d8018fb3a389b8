/*
 * Stand-in for the maker's native VCI library (see libinfo.c): the VCI box and the link to it.
 * The box is reached over the Bluetooth transport that the app hands the native side
 * (BluetoothForJni: the first bonded "AP..." device whose name holds "AP-CAP"). It is not
 * connected until the app connects it (JniConnect, or auto-connect once the app switches it on),
 * and stays connected while that link is up. Its serial number, registration password and
 * firmware version are fixed here (README); a flash (vci_flash.c) changes the firmware version.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define VCI_SERIAL "CAP100000001"
#define VCI_REGISTER_PWD "K7Q2M9"

/* shared with vci_flash.c */
pthread_mutex_t vci_lock = PTHREAD_MUTEX_INITIALIZER;
char vci_firmware[32] = "V1.00";
/* the link of normal use (connect / auto-connect) */
int vci_linked = 0;
/* the box opened for direct access (checkDevice .. closeDevice) */
int vci_device_open = 0;
static int auto_connect = 0;

static jboolean bt_call(JNIEnv *env, const char *name, const char *sig, jobject arg, jint *status)
{
    jboolean ok = JNI_FALSE;
    jclass cls = (*env)->FindClass(env, "com/zalrivo/mobvdt200/jnilibs/bluetooth/BluetoothForJni");
    if (cls != NULL) {
        jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
        if (m != NULL) {
            if (status != NULL) {
                *status = (*env)->CallStaticIntMethod(env, cls, m, arg);
            } else {
                ok = (*env)->CallStaticBooleanMethod(env, cls, m);
            }
        }
        (*env)->DeleteLocalRef(env, cls);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    return ok;
}

/* Opens the Bluetooth link to the box: true when the socket is connected. */
int vci_bt_open(JNIEnv *env)
{
    return bt_call(env, "openBlueTooth", "()Z", NULL, NULL) == JNI_TRUE;
}

void vci_bt_close(JNIEnv *env)
{
    bt_call(env, "closeBlueTooth", "()Z", NULL, NULL);
}

/* An empty frame: the transport answers 0 while the socket is open and the box still bonded. */
static int bt_alive(JNIEnv *env)
{
    jint status = 1;
    bt_call(env, "sendToBlueTooth", "([B)I", NULL, &status);
    return status == 0;
}

static jboolean link_state(JNIEnv *env)
{
    jboolean r;
    pthread_mutex_lock(&vci_lock);
    if (vci_linked && !bt_alive(env)) {
        vci_bt_close(env);
        vci_linked = 0;
    }
    if (!vci_linked && auto_connect && !vci_device_open) {
        vci_linked = vci_bt_open(env);
    }
    r = vci_linked ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&vci_lock);
    return r;
}

/* The box answers its information while it is reachable (linked or opened). */
static jstring info(JNIEnv *env, const char *value)
{
    int reachable;
    pthread_mutex_lock(&vci_lock);
    reachable = vci_linked || vci_device_open;
    pthread_mutex_unlock(&vci_lock);
    return (*env)->NewStringUTF(env, reachable ? value : "");
}

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JniConnect(JNIEnv *env, jclass cls)
{
    jboolean r;
    pthread_mutex_lock(&vci_lock);
    if (!vci_linked && !vci_device_open) {
        vci_linked = vci_bt_open(env);
    }
    r = vci_linked ? JNI_TRUE : JNI_FALSE;
    pthread_mutex_unlock(&vci_lock);
    return r;
}

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JniDisconnect(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&vci_lock);
    if (vci_linked) {
        vci_bt_close(env);
        vci_linked = 0;
    }
    pthread_mutex_unlock(&vci_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JniSetAutoConnect(JNIEnv *env, jclass cls, jboolean on)
{
    pthread_mutex_lock(&vci_lock);
    auto_connect = on ? 1 : 0;
    pthread_mutex_unlock(&vci_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JniIsJ2534Connected(JNIEnv *env, jclass cls)
{ return link_state(env); }

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_IsVCIConnected(JNIEnv *env, jclass cls)
{ return link_state(env); }

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JnigetSerial(JNIEnv *env, jclass cls)
{ return info(env, VCI_SERIAL); }

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JnigetRegisterPwd(JNIEnv *env, jclass cls)
{ return info(env, VCI_REGISTER_PWD); }

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JniGetVCIInfoFirmwareVersion(JNIEnv *env, jclass cls)
{
    char version[32];
    pthread_mutex_lock(&vci_lock);
    strcpy(version, vci_firmware);
    pthread_mutex_unlock(&vci_lock);
    return info(env, version);
}

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JniGetVCIInfoPassthruVersion(JNIEnv *env, jclass cls)
{ return info(env, "V1.00"); }

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_JniGetVCIInfoCommVersion(JNIEnv *env, jclass cls)
{ return info(env, "V1.00"); }

/* The serial number as the direct-access probe reads it (see vci_flash.c). */
const char *vci_serial(void)
{
    return VCI_SERIAL;
}
