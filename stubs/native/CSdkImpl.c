/*
 * Stand-in for the native C SDK's JNI side (libCSdkImpl.so): the natives SDKImplC calls, handed on
 * to the card and key platform stand-in in libqcf.so. The card maker's code is 6 unless the Java
 * system property qct.provider, or else the environment variable QCT_PROVIDER, names another;
 * it is read at every call.
 */
#include <jni.h>
#include <stdlib.h>

#include "qcf.h"

#define JNIFN(type, name) JNIEXPORT type JNICALL Java_com_telverel_qct_1sdk_SDKImplC_##name
#define OUT_SIZE 1024

static const char *chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

/* the answer of a card call that takes no argument */
static jstring ask(JNIEnv *env, void (*call)(char *, size_t)) {
    char out[OUT_SIZE];
    call(out, sizeof out);
    return (*env)->NewStringUTF(env, out);
}

static jbyteArray to_java(JNIEnv *env, unsigned char *data, size_t len) {
    jbyteArray result = NULL;
    if (data) {
        result = (*env)->NewByteArray(env, (jsize)len);
        (*env)->SetByteArrayRegion(env, result, 0, (jsize)len, (const jbyte *)data);
        free(data);
    }
    return result;
}

static jbyteArray crypt_bytes(JNIEnv *env, jstring handle, jstring public_key, int encrypt, int wrap, jbyteArray in) {
    const char *h = chars(env, handle), *pk = chars(env, public_key);
    jsize len = in ? (*env)->GetArrayLength(env, in) : 0;
    jbyte *data = in ? (*env)->GetByteArrayElements(env, in, NULL) : NULL;
    size_t out_len = 0;
    unsigned char *out = qcf_crypt(h, pk, encrypt, wrap, (const unsigned char *)data, (size_t)len, &out_len);
    if (data) (*env)->ReleaseByteArrayElements(env, in, data, JNI_ABORT);
    release(env, handle, h);
    release(env, public_key, pk);
    return to_java(env, out, out_len);
}

JNIFN(jint, QCFI_1getProvider)(JNIEnv *env, jclass cls) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "qct.provider"));
    const char *setting = value ? chars(env, value) : getenv("QCT_PROVIDER");
    int provider = setting ? atoi(setting) : 6;
    if (value) release(env, value, setting);
    return provider;
}

JNIFN(jstring, QCFI_1GetSDKInnerVersion)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, qcf_inner_version());
}

JNIFN(jstring, QCF_1GetSDKVersion)(JNIEnv *env, jclass cls) {
    return ask(env, qcf_version);
}

static jlong set_name(JNIEnv *env, jstring name, int (*setter)(const char *)) {
    const char *c = chars(env, name);
    int ret = setter(c);
    release(env, name, c);
    return ret;
}

JNIFN(jint, QCFI_1setAppPackageName)(JNIEnv *env, jclass cls, jstring name) {
    return (jint)set_name(env, name, qcf_set_package_name);
}

JNIFN(jlong, whty_1setPackageName)(JNIEnv *env, jclass cls, jstring name) {
    return set_name(env, name, qcf_set_package_name);
}

JNIFN(jlong, quantum_1setPackageName)(JNIEnv *env, jclass cls, jstring name) {
    return set_name(env, name, qcf_set_package_name);
}

JNIFN(jlong, chinacore_1setAPPPath)(JNIEnv *env, jclass cls, jstring path) {
    return set_name(env, path, qcf_set_app_path);
}

JNIFN(jstring, QCFI_1InitSE)(JNIEnv *env, jclass cls) {
    return ask(env, qcf_init_se);
}

JNIFN(jstring, QCF_1GetSPMInfo)(JNIEnv *env, jclass cls) {
    return ask(env, qcf_spm_info);
}

JNIFN(jstring, QCFI_1SetInitParam)(JNIEnv *env, jclass cls, jstring phone, jint type, jstring account, jstring pin) {
    char out[OUT_SIZE];
    const char *p = chars(env, phone), *a = chars(env, account), *n = chars(env, pin);
    qcf_set_init_param(p, type, a, n, out, sizeof out);
    release(env, phone, p);
    release(env, account, a);
    release(env, pin, n);
    return (*env)->NewStringUTF(env, out);
}

JNIFN(jstring, QCF_1Auth)(JNIEnv *env, jclass cls) {
    return ask(env, qcf_auth);
}

JNIFN(jstring, QCF_1CalcKeyAuthMAC)(JNIEnv *env, jclass cls, jstring token, jstring key_id, jstring auth, jstring random) {
    char out[OUT_SIZE];
    const char *t = chars(env, token), *k = chars(env, key_id), *a = chars(env, auth), *r = chars(env, random);
    qcf_calc_key_auth_mac(t, k, a, r, out, sizeof out);
    release(env, token, t);
    release(env, key_id, k);
    release(env, auth, a);
    release(env, random, r);
    return (*env)->NewStringUTF(env, out);
}

JNIFN(jstring, QCF_1ApplyKeyWithKeyID)(JNIEnv *env, jclass cls, jstring token, jstring key_id, jstring auth, jstring mix, jstring mac) {
    char out[OUT_SIZE];
    const char *t = chars(env, token), *k = chars(env, key_id), *a = chars(env, auth), *x = chars(env, mix), *m = chars(env, mac);
    qcf_apply_key_with_key_id(t, k, a, x, m, out, sizeof out);
    release(env, token, t);
    release(env, key_id, k);
    release(env, auth, a);
    release(env, mix, x);
    release(env, mac, m);
    return (*env)->NewStringUTF(env, out);
}

JNIFN(jstring, QCF_1ApplyKeyWithSessionID)(JNIEnv *env, jclass cls, jstring token, jint business_type, jint peer_app_type,
                                           jstring peer_app_acc, jstring app_session_id, jint role, jint key_len) {
    char out[OUT_SIZE];
    const char *t = chars(env, token), *s = chars(env, app_session_id);
    qcf_apply_key_with_session_id(t, s, key_len, out, sizeof out);
    release(env, token, t);
    release(env, app_session_id, s);
    return (*env)->NewStringUTF(env, out);
}

JNIFN(jstring, QCF_1ApplyKeyWithGroupID)(JNIEnv *env, jclass cls, jstring token, jstring group_id) {
    char out[OUT_SIZE];
    const char *t = chars(env, token), *g = chars(env, group_id);
    qcf_apply_key_with_group_id(t, g, out, sizeof out);
    release(env, token, t);
    release(env, group_id, g);
    return (*env)->NewStringUTF(env, out);
}

JNIFN(jstring, QCF_1GetSPMKeyInfo)(JNIEnv *env, jclass cls) {
    return ask(env, qcf_key_info);
}

JNIFN(jstring, QCF_1Finish)(JNIEnv *env, jclass cls) {
    return ask(env, qcf_finish);
}

JNIFN(jbyteArray, QCF_1Encrypt)(JNIEnv *env, jclass cls, jstring handle, jbyteArray plain) {
    return crypt_bytes(env, handle, NULL, 1, 0, plain);
}

JNIFN(jbyteArray, QCF_1Decrypt)(JNIEnv *env, jclass cls, jstring handle, jbyteArray cipher) {
    return crypt_bytes(env, handle, NULL, 0, 0, cipher);
}

JNIFN(jbyteArray, QCF_1EncryptWithWrap)(JNIEnv *env, jclass cls, jstring handle, jstring public_key, jbyteArray plain) {
    return crypt_bytes(env, handle, public_key, 1, 1, plain);
}

JNIFN(jbyteArray, QCF_1DecryptWithWrap)(JNIEnv *env, jclass cls, jstring handle, jbyteArray cipher) {
    return crypt_bytes(env, handle, NULL, 0, 1, cipher);
}

JNIFN(jstring, QCF_1ExportKey)(JNIEnv *env, jclass cls, jstring handle, jint key_type) {
    char out[OUT_SIZE];
    const char *h = chars(env, handle);
    qcf_export_key(h, out, sizeof out);
    release(env, handle, h);
    return (*env)->NewStringUTF(env, out);
}

JNIFN(jstring, QCF_1DestoryKey)(JNIEnv *env, jclass cls, jstring handle) {
    char out[OUT_SIZE];
    const char *h = chars(env, handle);
    qcf_destroy_key(h, out, sizeof out);
    release(env, handle, h);
    return (*env)->NewStringUTF(env, out);
}

JNIFN(jstring, QCFI_1CreateGroup)(JNIEnv *env, jclass cls, jstring token, jint key_len, jint authority, jstring members) {
    char out[OUT_SIZE];
    const char *t = chars(env, token), *m = chars(env, members);
    qcf_create_group(t, key_len, m, out, sizeof out);
    release(env, token, t);
    release(env, members, m);
    return (*env)->NewStringUTF(env, out);
}

JNIFN(jstring, QCF_1UpdateGroupMembers)(JNIEnv *env, jclass cls, jstring token, jstring group_id, jint action, jstring members) {
    char out[OUT_SIZE];
    const char *t = chars(env, token), *g = chars(env, group_id), *m = chars(env, members);
    qcf_update_group_members(t, g, action, m, out, sizeof out);
    release(env, token, t);
    release(env, group_id, g);
    release(env, members, m);
    return (*env)->NewStringUTF(env, out);
}

JNIFN(jlong, QCFI_1ChangePIN)(JNIEnv *env, jclass cls, jstring old_pin, jstring new_pin) {
    const char *o = chars(env, old_pin), *n = chars(env, new_pin);
    long ret = qcf_change_pin(o, n);
    release(env, old_pin, o);
    release(env, new_pin, n);
    return ret;
}
