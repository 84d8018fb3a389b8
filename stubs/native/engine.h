/*
 * Stand-in for the maker's native diagnosis engine (see engine.c): the macros with which a C file
 * of the stand-in forwards a native of the app to the Java side of the engine stand-in
 * (stubs/java/standin/engine/Engine.java). One line per native, e.g.
 *     ENGINE_EVENT_I(diagnose_MenuForJni, JniMenuOnItemClick, "Menu", "Item")
 * CLS is the class under com.zalrivo.mobvdt200.jnilibs with '_' for '.', NAME the native's name.
 * A click reaches Engine.event(screen, what, a, b, data); a setter Engine.set(key, value); a
 * getter answers Engine.get(key).
 */
#ifndef ENGINE_STANDIN_H
#define ENGINE_STANDIN_H
#include <jni.h>

#define ENGINE_FN(CLS, NAME) Java_com_zalrivo_mobvdt200_jnilibs_##CLS##_##NAME

/* Engine.event(screen, what, a, b, data) as a Java string (NULL when Java answers null). */
jstring engine_event(JNIEnv *env, const char *screen, const char *what, jint a, jint b, jobject data);
/* Engine.set(key, value) / Engine.get(key). */
void engine_set(JNIEnv *env, const char *key, jstring value);
void engine_set_int(JNIEnv *env, const char *key, jlong value);
jstring engine_get(JNIEnv *env, const char *key);
/* a String[2] of the two strings (data of a click with two string arguments) */
jobject engine_strings2(JNIEnv *env, jstring s1, jstring s2);
/* 1 when the Java string equals "true". */
jboolean engine_true(JNIEnv *env, jstring s);

/* clicks: no argument, one int, two ints, an int and a byte[]/String, a boolean, a long */
#define ENGINE_EVENT(CLS, NAME, SCREEN, WHAT) \
    JNIEXPORT void JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls) \
    { engine_event(env, SCREEN, WHAT, 0, 0, NULL); }
#define ENGINE_EVENT_I(CLS, NAME, SCREEN, WHAT) \
    JNIEXPORT void JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls, jint a) \
    { engine_event(env, SCREEN, WHAT, a, 0, NULL); }
#define ENGINE_EVENT_II(CLS, NAME, SCREEN, WHAT) \
    JNIEXPORT void JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls, jint a, jint b) \
    { engine_event(env, SCREEN, WHAT, a, b, NULL); }
#define ENGINE_EVENT_IO(CLS, NAME, SCREEN, WHAT) \
    JNIEXPORT void JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls, jint a, jobject data) \
    { engine_event(env, SCREEN, WHAT, a, 0, data); }
#define ENGINE_EVENT_O(CLS, NAME, SCREEN, WHAT) \
    JNIEXPORT void JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls, jobject data) \
    { engine_event(env, SCREEN, WHAT, 0, 0, data); }
#define ENGINE_EVENT_Z(CLS, NAME, SCREEN, WHAT) \
    JNIEXPORT void JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls, jboolean a) \
    { engine_event(env, SCREEN, WHAT, a, 0, NULL); }
#define ENGINE_EVENT_J(CLS, NAME, SCREEN, WHAT) \
    JNIEXPORT void JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls, jlong a) \
    { engine_event(env, SCREEN, WHAT, (jint) a, 0, NULL); }
/* a click whose answer the app reads: a boolean ("true") or a string */
#define ENGINE_EVENT_RZ(CLS, NAME, SCREEN, WHAT) \
    JNIEXPORT jboolean JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls) \
    { return engine_true(env, engine_event(env, SCREEN, WHAT, 0, 0, NULL)); }
#define ENGINE_EVENT_RS_SS(CLS, NAME, SCREEN, WHAT) \
    JNIEXPORT jstring JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls, jstring s1, jstring s2) \
    { return engine_event(env, SCREEN, WHAT, 0, 0, engine_strings2(env, s1, s2)); }

/* values handed to the engine before or during a session */
#define ENGINE_SET_S(CLS, NAME, KEY) \
    JNIEXPORT void JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls, jstring v) \
    { engine_set(env, KEY, v); }
#define ENGINE_SET_I(CLS, NAME, KEY) \
    JNIEXPORT void JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls, jint v) \
    { engine_set_int(env, KEY, v); }
#define ENGINE_SET_Z(CLS, NAME, KEY) \
    JNIEXPORT void JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls, jboolean v) \
    { engine_set_int(env, KEY, v); }
#define ENGINE_GET_S(CLS, NAME, KEY) \
    JNIEXPORT jstring JNICALL ENGINE_FN(CLS, NAME)(JNIEnv *env, jclass cls) \
    { return engine_get(env, KEY); }

/* A native another area may also write: defined weak here, so a strong definition wins. */
#define ENGINE_WEAK __attribute__((weak))

#endif
