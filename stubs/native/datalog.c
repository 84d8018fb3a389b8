/*
 * Stand-in for the maker's native libraries (see libinfo.c): the datalogging part.
 *
 * ServerForJni: the engine's TCP message client that the datalog record and chat link use
 * (comm/connection/CommWithUpdateConnection). A real TCP client: JniConnect opens a socket and
 * returns its handle, JniSend writes one frame, JniReceive waits up to 200 ms for one frame and
 * hands it to ServerForJni.OnMsgRcv (a closed link goes to OnException with -1), JniDisconnect
 * closes it. A frame is type, flag and body length as 32-bit big-endian numbers, then the body
 * (UTF-8); the chat stand-in (stubs/server/java/standin/chat) speaks the same. The string
 * encryption of the XML values is a plain hex encoding of the UTF-8 bytes.
 *
 * DatalogForJni: the engine's datalog writer, handed on to the Java class
 * standin.datalog.DatalogRecorder (start, stop and report, stop at the session's end, the VCI and
 * software line added to the datalog being packed).
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_LINKS 16

static int links[MAX_LINKS];
static int links_ready = 0;
static pthread_mutex_t links_lock = PTHREAD_MUTEX_INITIALIZER;

static int link_fd(int h)
{
    int fd = -1;
    pthread_mutex_lock(&links_lock);
    if (links_ready && h >= 0 && h < MAX_LINKS) {
        fd = links[h];
    }
    pthread_mutex_unlock(&links_lock);
    return fd;
}

static void close_link(int h)
{
    int fd = -1;
    pthread_mutex_lock(&links_lock);
    if (links_ready && h >= 0 && h < MAX_LINKS) {
        fd = links[h];
        links[h] = -1;
    }
    pthread_mutex_unlock(&links_lock);
    if (fd >= 0) {
        shutdown(fd, SHUT_RDWR);
        close(fd);
    }
}

static int write_all(int fd, const unsigned char *p, size_t n)
{
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w <= 0) {
            return -1;
        }
        p += w;
        n -= (size_t) w;
    }
    return 0;
}

static int read_all(int fd, unsigned char *p, size_t n)
{
    while (n > 0) {
        ssize_t r = recv(fd, p, n, 0);
        if (r <= 0) {
            return -1;
        }
        p += r;
        n -= (size_t) r;
    }
    return 0;
}

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = (unsigned char) (v >> 24);
    p[1] = (unsigned char) (v >> 16);
    p[2] = (unsigned char) (v >> 8);
    p[3] = (unsigned char) v;
}

static uint32_t get32(const unsigned char *p)
{
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

JNIEXPORT jint JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_server_ServerForJni_JniConnect(JNIEnv *env, jclass cls, jstring host, jint port)
{
    struct sockaddr_in addr;
    const char *name;
    int fd, h, ok;

    if (host == NULL) {
        return -1;
    }
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons((uint16_t) port);
    name = (*env)->GetStringUTFChars(env, host, NULL);
    ok = inet_pton(AF_INET, name, &addr.sin_addr) == 1;
    (*env)->ReleaseStringUTFChars(env, host, name);
    if (!ok) {
        return -1;
    }
    fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) {
        return -1;
    }
    if (connect(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0) {
        close(fd);
        return -1;
    }
    pthread_mutex_lock(&links_lock);
    if (!links_ready) {
        for (h = 0; h < MAX_LINKS; h++) {
            links[h] = -1;
        }
        links_ready = 1;
    }
    for (h = 0; h < MAX_LINKS && links[h] >= 0; h++) {
    }
    if (h < MAX_LINKS) {
        links[h] = fd;
    }
    pthread_mutex_unlock(&links_lock);
    if (h == MAX_LINKS) {
        close(fd);
        return -1;
    }
    return h;
}

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_server_ServerForJni_JniSend(JNIEnv *env, jclass cls, jint h, jint type, jint flag, jstring body)
{
    unsigned char header[12];
    const char *text = "";
    size_t len;
    int fd = link_fd(h), rc;

    if (fd < 0) {
        return JNI_FALSE;
    }
    if (body != NULL) {
        text = (*env)->GetStringUTFChars(env, body, NULL);
    }
    len = strlen(text);
    put32(header, (uint32_t) type);
    put32(header + 4, (uint32_t) flag);
    put32(header + 8, (uint32_t) len);
    rc = write_all(fd, header, sizeof(header)) == 0 && write_all(fd, (const unsigned char *) text, len) == 0;
    if (body != NULL) {
        (*env)->ReleaseStringUTFChars(env, body, text);
    }
    return rc ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_server_ServerForJni_JniReceive(JNIEnv *env, jclass cls, jint h)
{
    struct pollfd pfd;
    unsigned char header[12];
    unsigned char *body;
    uint32_t len;
    int fd = link_fd(h);
    jmethodID method;

    if (fd < 0) {
        usleep(200 * 1000);
        return;
    }
    pfd.fd = fd;
    pfd.events = POLLIN;
    pfd.revents = 0;
    if (poll(&pfd, 1, 200) <= 0) {
        return;
    }
    if (read_all(fd, header, sizeof(header)) != 0 || (len = get32(header + 8)) > (16u << 20)
            || (body = malloc(len + 1)) == NULL) {
        close_link(h);
        method = (*env)->GetStaticMethodID(env, cls, "OnException", "(IIIILjava/lang/String;)V");
        if (method != NULL) {
            (*env)->CallStaticVoidMethod(env, cls, method, h, 0, 0, -1, (*env)->NewStringUTF(env, "link closed"));
        }
        return;
    }
    if (read_all(fd, body, len) != 0) {
        free(body);
        close_link(h);
        return;
    }
    body[len] = 0;
    method = (*env)->GetStaticMethodID(env, cls, "OnMsgRcv", "(IIILjava/lang/String;)V");
    if (method != NULL) {
        (*env)->CallStaticVoidMethod(env, cls, method, h, (jint) get32(header), (jint) get32(header + 4),
                                     (*env)->NewStringUTF(env, (const char *) body));
    }
    free(body);
}

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_server_ServerForJni_JniDisconnect(JNIEnv *env, jclass cls, jint h)
{
    int was_open = link_fd(h) >= 0;
    close_link(h);
    return was_open ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_server_ServerForJni_JniStringEncrypt(JNIEnv *env, jclass cls, jbyteArray in)
{
    static const char digits[] = "0123456789abcdef";
    jsize n = in == NULL ? 0 : (*env)->GetArrayLength(env, in), i;
    jbyte *src = n > 0 ? (*env)->GetByteArrayElements(env, in, NULL) : NULL;
    char *hex = malloc((size_t) n * 2 + 1);
    jbyteArray out;

    for (i = 0; i < n; i++) {
        hex[2 * i] = digits[((unsigned char) src[i]) >> 4];
        hex[2 * i + 1] = digits[((unsigned char) src[i]) & 15];
    }
    if (src != NULL) {
        (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    }
    out = (*env)->NewByteArray(env, n * 2);
    (*env)->SetByteArrayRegion(env, out, 0, n * 2, (const jbyte *) hex);
    free(hex);
    return out;
}

static int hex_value(int c)
{
    if (c >= '0' && c <= '9') {
        return c - '0';
    }
    if (c >= 'a' && c <= 'f') {
        return c - 'a' + 10;
    }
    if (c >= 'A' && c <= 'F') {
        return c - 'A' + 10;
    }
    return -1;
}

/* An empty or malformed input decrypts to the single 0 byte that stringDecrypt reads as "". */
JNIEXPORT jbyteArray JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_server_ServerForJni_JniStringDecrypt(JNIEnv *env, jclass cls, jbyteArray in)
{
    jsize n = in == NULL ? 0 : (*env)->GetArrayLength(env, in), i;
    jbyte *src = n > 0 ? (*env)->GetByteArrayElements(env, in, NULL) : NULL;
    jbyte *plain = malloc((size_t) n / 2 + 1);
    jsize len = n / 2;
    jbyteArray out;

    for (i = 0; i < len; i++) {
        int hi = hex_value(src[2 * i]), lo = hex_value(src[2 * i + 1]);
        if (hi < 0 || lo < 0) {
            break;
        }
        plain[i] = (jbyte) (hi * 16 + lo);
    }
    if (n == 0 || n % 2 != 0 || i < len) {
        len = 1;
        plain[0] = 0;
    }
    if (src != NULL) {
        (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    }
    out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, plain);
    free(plain);
    return out;
}

#define RECORDER_CLASS "standin/datalog/DatalogRecorder"

static jboolean recorder_call(JNIEnv *env, const char *name, jbyteArray arg)
{
    jclass cls = (*env)->FindClass(env, RECORDER_CLASS);
    jmethodID m;

    if (cls == NULL) {
        return JNI_FALSE;
    }
    if (arg != NULL) {
        m = (*env)->GetStaticMethodID(env, cls, name, "([B)Z");
        return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m, arg);
    }
    m = (*env)->GetStaticMethodID(env, cls, name, "()Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, cls, m);
}

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_datalog_DatalogForJni_JniStartDataLogging(JNIEnv *env, jclass cls)
{
    return recorder_call(env, "start", NULL);
}

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_datalog_DatalogForJni_JniStopDataLogging(JNIEnv *env, jclass cls)
{
    return recorder_call(env, "stop", NULL);
}

JNIEXPORT void JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_datalog_DatalogForJni_JniStopAllDataLog(JNIEnv *env, jclass cls)
{
    jclass recorder = (*env)->FindClass(env, RECORDER_CLASS);
    jmethodID m = recorder == NULL ? NULL : (*env)->GetStaticMethodID(env, recorder, "stopAll", "()V");
    if (m != NULL) {
        (*env)->CallStaticVoidMethod(env, recorder, m);
    }
}

JNIEXPORT jboolean JNICALL
Java_com_zalrivo_mobvdt200_jnilibs_datalog_DatalogForJni_JniAddDataLoggingInfo(JNIEnv *env, jclass cls, jbyteArray name)
{
    return name == NULL ? JNI_FALSE : recorder_call(env, "addInfo", name);
}
