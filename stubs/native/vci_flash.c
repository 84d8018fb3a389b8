/*
 * Stand-in for the maker's native VCI library (see libinfo.c and vci_connect.c): direct access to
 * the VCI box for reading its identity and flashing its firmware. checkDevice opens the box over
 * the Bluetooth link, closeDevice closes it; doUpgrade flashes a firmware image file and reports
 * through VciForJni.onFlashStart / onFlashProgress(percent) / onFlashFailed(code) /
 * onFlashCompleted. A stand-in image is a text file whose first line is
 * "VCI firmware V<version>"; after flashing, the box reports that version.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define IMAGE_HEADER "VCI firmware "

/* error codes of doUpgrade (also handed to onFlashFailed) */
#define FLASH_NOT_OPEN 1
#define FLASH_NO_FILE 2
#define FLASH_BAD_IMAGE 3

extern pthread_mutex_t vci_lock;
extern char vci_firmware[32];
extern int vci_linked;
extern int vci_device_open;
int vci_bt_open(JNIEnv *env);
void vci_bt_close(JNIEnv *env);
const char *vci_serial(void);

static void callback(JNIEnv *env, jclass cls, const char *name, int has_arg, jint arg)
{
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, has_arg ? "(I)V" : "()V");
    if (m != NULL) {
        if (has_arg) {
            (*env)->CallStaticVoidMethod(env, cls, m, arg);
        } else {
            (*env)->CallStaticVoidMethod(env, cls, m);
        }
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static jstring when_open(JNIEnv *env, const char *value)
{
    int open;
    pthread_mutex_lock(&vci_lock);
    open = vci_device_open;
    pthread_mutex_unlock(&vci_lock);
    return (*env)->NewStringUTF(env, open ? value : "");
}

JNIEXPORT jint JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_checkDevice(JNIEnv *env, jclass cls)
{
    int open;
    pthread_mutex_lock(&vci_lock);
    if (!vci_device_open) {
        if (vci_linked) {
            vci_device_open = 1;
            vci_linked = 0;
        } else {
            vci_device_open = vci_bt_open(env);
        }
    }
    open = vci_device_open;
    pthread_mutex_unlock(&vci_lock);
    return open ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_getSignature(JNIEnv *env, jclass cls)
{
    int open;
    pthread_mutex_lock(&vci_lock);
    open = vci_device_open;
    pthread_mutex_unlock(&vci_lock);
    return open ? 0 : -1;
}

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_getVersionName(JNIEnv *env, jclass cls)
{
    char name[64];
    pthread_mutex_lock(&vci_lock);
    snprintf(name, sizeof name, "%s%s", IMAGE_HEADER, vci_firmware);
    pthread_mutex_unlock(&vci_lock);
    return when_open(env, name);
}

JNIEXPORT jstring JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_getSerialNumber(JNIEnv *env, jclass cls)
{ return when_open(env, vci_serial()); }

JNIEXPORT jint JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_closeDevice(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&vci_lock);
    if (vci_device_open) {
        vci_bt_close(env);
        vci_device_open = 0;
    }
    pthread_mutex_unlock(&vci_lock);
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_vci_VciForJni_doUpgrade(JNIEnv *env, jclass cls, jstring jpath)
{
    char line[64] = "";
    char version[32] = "";
    int open, step;
    const char *path;
    FILE *image;

    pthread_mutex_lock(&vci_lock);
    open = vci_device_open;
    pthread_mutex_unlock(&vci_lock);
    if (!open) {
        callback(env, cls, "onFlashFailed", 1, FLASH_NOT_OPEN);
        return FLASH_NOT_OPEN;
    }
    path = jpath == NULL ? NULL : (*env)->GetStringUTFChars(env, jpath, NULL);
    image = path == NULL ? NULL : fopen(path, "rb");
    if (path != NULL) {
        (*env)->ReleaseStringUTFChars(env, jpath, path);
    }
    if (image == NULL) {
        callback(env, cls, "onFlashFailed", 1, FLASH_NO_FILE);
        return FLASH_NO_FILE;
    }
    if (fgets(line, sizeof line, image) != NULL && strncmp(line, IMAGE_HEADER "V", strlen(IMAGE_HEADER) + 1) == 0) {
        sscanf(line + strlen(IMAGE_HEADER), "%31s", version);
    }
    fclose(image);
    if (version[0] == '\0') {
        callback(env, cls, "onFlashFailed", 1, FLASH_BAD_IMAGE);
        return FLASH_BAD_IMAGE;
    }

    /* the image is written in ten blocks; the progress is the share written, in percent */
    callback(env, cls, "onFlashStart", 0, 0);
    for (step = 1; step <= 10; step++) {
        usleep(20000);
        callback(env, cls, "onFlashProgress", 1, step * 10);
    }
    pthread_mutex_lock(&vci_lock);
    strcpy(vci_firmware, version);
    pthread_mutex_unlock(&vci_lock);
    callback(env, cls, "onFlashCompleted", 0, 0);
    return 0;
}
