/*
 * Stand-in for native_lib, the JNI library that com.taltetro.util.LibUtil loads and whose
 * binary is not in the sources. Each method keeps its caller's contract in the plainest form:
 * CreateRequest gives the request text (a header line "<app version>;<device id>" and the JSON),
 * NewEncrypt/NewDecrypt are inverses (hex of the UTF-8 bytes), GetMD5String is MD5 (through
 * java.security.MessageDigest), Init succeeds, GetDeviceInfo/GetAppId give this device's id
 * (system property pos.device.id, default POS-TEST-0001), the others hand their text back as it is.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jstring device_id(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, "pos.device.id"), (*env)->NewStringUTF(env, "POS-TEST-0001"));
}

/* UTF-8 bytes of a Java string, through String.getBytes("UTF-8") */
static jbyteArray utf8(JNIEnv *env, jstring text) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, text, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring from_utf8(JNIEnv *env, jbyteArray bytes) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, string, init, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

static jstring hex(JNIEnv *env, jbyteArray bytes) {
    jsize n = (*env)->GetArrayLength(env, bytes);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    char *out = malloc(2 * n + 1);
    for (jsize i = 0; i < n; i++) sprintf(out + 2 * i, "%02x", (unsigned char) b[i]);
    out[2 * n] = 0;
    (*env)->ReleaseByteArrayElements(env, bytes, b, JNI_ABORT);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_taltetro_util_LibUtil_GetMyTest(JNIEnv *env, jobject self) {
    (void) self;
    return (*env)->NewStringUTF(env, "native_lib stand-in");
}

JNIEXPORT jbyteArray JNICALL Java_com_taltetro_util_LibUtil_CreateRequest(JNIEnv *env, jobject self,
        jstring version, jstring json) {
    (void) self;
    jclass builder = (*env)->FindClass(env, "java/lang/StringBuilder");
    jobject sb = (*env)->NewObject(env, builder, (*env)->GetMethodID(env, builder, "<init>", "()V"));
    jmethodID append = (*env)->GetMethodID(env, builder, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
    (*env)->CallObjectMethod(env, sb, append, version);
    (*env)->CallObjectMethod(env, sb, append, (*env)->NewStringUTF(env, ";"));
    (*env)->CallObjectMethod(env, sb, append, device_id(env));
    (*env)->CallObjectMethod(env, sb, append, (*env)->NewStringUTF(env, "\n"));
    (*env)->CallObjectMethod(env, sb, append, json);
    jstring text = (jstring) (*env)->CallObjectMethod(env, sb,
            (*env)->GetMethodID(env, builder, "toString", "()Ljava/lang/String;"));
    return utf8(env, text);
}

JNIEXPORT jstring JNICALL Java_com_taltetro_util_LibUtil_GetMD5String(JNIEnv *env, jobject self, jstring text) {
    (void) self;
    jclass digest = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject md5 = (*env)->CallStaticObjectMethod(env, digest,
            (*env)->GetStaticMethodID(env, digest, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "MD5"));
    jbyteArray sum = (jbyteArray) (*env)->CallObjectMethod(env, md5,
            (*env)->GetMethodID(env, digest, "digest", "([B)[B"), utf8(env, text));
    return hex(env, sum);
}

JNIEXPORT jstring JNICALL Java_com_taltetro_util_LibUtil_DeCardData(JNIEnv *env, jobject self, jstring text) {
    (void) env; (void) self;
    return text;
}

JNIEXPORT jstring JNICALL Java_com_taltetro_util_LibUtil_commDataDecrypt(JNIEnv *env, jobject self, jstring text) {
    (void) env; (void) self;
    return text;
}

JNIEXPORT jint JNICALL Java_com_taltetro_util_LibUtil_Init(JNIEnv *env, jobject self, jstring logId, jstring key) {
    (void) env; (void) self; (void) logId; (void) key;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_taltetro_util_LibUtil_GetDeviceInfo(JNIEnv *env, jobject self) {
    (void) self;
    return device_id(env);
}

JNIEXPORT jstring JNICALL Java_com_taltetro_util_LibUtil_GetAppId(JNIEnv *env, jobject self) {
    (void) self;
    return device_id(env);
}

JNIEXPORT jstring JNICALL Java_com_taltetro_util_LibUtil_RsaAlipayEncrypt(JNIEnv *env, jobject self, jstring text) {
    (void) env; (void) self;
    return text;
}

JNIEXPORT jstring JNICALL Java_com_taltetro_util_LibUtil_NewEncrypt(JNIEnv *env, jobject self, jstring text) {
    (void) self;
    return hex(env, utf8(env, text));
}

JNIEXPORT jstring JNICALL Java_com_taltetro_util_LibUtil_NewDecrypt(JNIEnv *env, jobject self, jstring text) {
    (void) self;
    const char *in = (*env)->GetStringUTFChars(env, text, NULL);
    jsize n = (jsize) (strlen(in) / 2);
    jbyteArray bytes = (*env)->NewByteArray(env, n);
    jbyte *b = (*env)->GetByteArrayElements(env, bytes, NULL);
    for (jsize i = 0; i < n; i++) {
        unsigned int v = 0;
        sscanf(in + 2 * i, "%2x", &v);
        b[i] = (jbyte) v;
    }
    (*env)->ReleaseByteArrayElements(env, bytes, b, 0);
    (*env)->ReleaseStringUTFChars(env, text, in);
    return from_utf8(env, bytes);
}
