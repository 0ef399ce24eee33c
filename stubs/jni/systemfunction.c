/*
 * Stand-in for the game's native library behind SystemFunction.nativeInit/nativeDestroy: it
 * starts and ends a native environment and says so on standard error.
 */
#include <jni.h>
#include <stdio.h>

static int started = 0;

JNIEXPORT void JNICALL Java_com_common_android_ext_SystemFunction_nativeInit(JNIEnv *env, jobject self) {
    started++;
    fprintf(stderr, "native environment started (%d running)\n", started);
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_common_android_ext_SystemFunction_nativeDestroy(JNIEnv *env, jobject self) {
    if (started > 0)
        started--;
    fprintf(stderr, "native environment ended (%d running)\n", started);
    fflush(stderr);
}
