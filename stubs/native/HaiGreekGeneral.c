/* Stand-in for the native library libHaiGreekGeneral.so: returns the file's text as it is, without decoding. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

/*
 * Reads the whole file at path. Returns a malloc'd buffer and its length in *len,
 * or NULL when the file cannot be opened or read.
 */
static char *read_file(const char *path, long *len)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return NULL;
    size_t cap = 8192, n = 0, got;
    char *buf = malloc(cap);
    while (buf != NULL && (got = fread(buf + n, 1, cap - n, f)) > 0) {
        n += got;
        if (n == cap) {
            char *bigger = realloc(buf, cap * 2);
            if (bigger == NULL) {
                free(buf);
                buf = NULL;
                break;
            }
            buf = bigger;
            cap *= 2;
        }
    }
    if (buf != NULL && ferror(f)) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    *len = (long) n;
    return buf;
}

/*
 * utis.NativeUtil: public static native String getDeviceAttrInfo(String attrName, String value);
 * attrName is the file path; value (the type id) is not needed to read the file.
 * Returns the file's text decoded as UTF-8, or null when it cannot be read.
 */
JNIEXPORT jstring JNICALL
Java_com_galdarix_ubic_haigeek_hardTestTool_utis_NativeUtil_getDeviceAttrInfo(
        JNIEnv *env, jclass clazz, jstring path, jstring typeId)
{
    (void) clazz;
    (void) typeId;
    if (path == NULL)
        return NULL;
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    if (cpath == NULL)
        return NULL; /* OutOfMemoryError pending */
    long len = 0;
    char *data = read_file(cpath, &len);
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (data == NULL)
        return NULL;

    jstring result = NULL;
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) len);
    if (bytes != NULL) {
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) len, (const jbyte *) data);
        jclass stringClass = (*env)->FindClass(env, "java/lang/String");
        jmethodID ctor = stringClass == NULL ? NULL
                : (*env)->GetMethodID(env, stringClass, "<init>", "([BLjava/lang/String;)V");
        jstring charset = ctor == NULL ? NULL : (*env)->NewStringUTF(env, "UTF-8");
        if (charset != NULL)
            result = (jstring) (*env)->NewObject(env, stringClass, ctor, bytes, charset);
        if (charset != NULL)
            (*env)->DeleteLocalRef(env, charset);
        if (stringClass != NULL)
            (*env)->DeleteLocalRef(env, stringClass);
        (*env)->DeleteLocalRef(env, bytes);
    }
    free(data);
    return result;
}
