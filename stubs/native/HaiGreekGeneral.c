/* Stand-in for the native library libHaiGreekGeneral.so: returns the file's text as it is, without decoding. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

/*
 * utis.NativeUtil: public static native String getDeviceAttrInfo(String path, String typeId);
 * typeId is not needed to read the file.
 * Returns the file's text decoded as UTF-8, or null when it cannot be opened.
 */
JNIEXPORT jstring JNICALL
Java_com_galdarix_ubic_haigeek_hardTestTool_utis_NativeUtil_getDeviceAttrInfo(
        JNIEnv *env, jclass clazz, jstring path, jstring typeId)
{
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(cpath, "rb");
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (f == NULL)
        return NULL;
    fseek(f, 0, SEEK_END);
    long len = ftell(f);
    rewind(f);
    char *data = malloc(len > 0 ? len : 1);
    len = (long) fread(data, 1, len, f);
    fclose(f);

    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) len);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (const jbyte *) data);
    free(data);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, string, ctor, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}
