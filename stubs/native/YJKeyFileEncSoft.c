/*
 * Stand-in for the native USB-key library libYJKeyFileEncSoft.so (a device that can't be had
 * here), with the functions QuantumUtils calls through JNA. The config file names the keys, one
 * "device=NAME" line each; every key has its own secret, drawn in this process, that signs, wraps
 * and derives. Errors are negative (ERR_ below) and getUSBKeyErrMsg tells the last one in words.
 * Buffers the caller passes: a signature takes 64 bytes, WKA, WKB and WK 16 each.
 */
#include "stubcrypto.h"

#include <stdlib.h>

#define ERR_CONFIG -101
#define ERR_NOT_OPEN -102
#define ERR_NO_DEVICE -103
#define ERR_NO_SESSION -104
#define ERR_PARAM -105
#define ERR_VERIFY -106
#define ERR_DECRYPT -107

#define MAX_DEVS 8
#define NAME_LEN 64
#define SIGN_LEN 64
#define WK_LEN 16
#define TEXT_LEN 1024
#define PRINTABLE 95 /* ' ' to '~' */

static char cfg_path[512];
static char devs[MAX_DEVS][NAME_LEN];
static int dev_count;
static int opened;
static int conn = -1;
static char session[33];
static uint8_t master[16];
static int have_master;
static char encr_pub[TEXT_LEN], encr_priv[TEXT_LEN], encr_pwd[TEXT_LEN], symm_key[TEXT_LEN], eka[TEXT_LEN], ekb[TEXT_LEN];
static char prepared_for[TEXT_LEN];
static uint8_t prepared_key[16];
static char err_msg[256] = "没有错误";
static char text[TEXT_LEN];

static int fail(int code, const char *msg) {
    snprintf(err_msg, sizeof err_msg, "%s(%d)", msg, code);
    return code;
}

static int keep(char *dest, const char *value) {
    if (!value || strlen(value) >= TEXT_LEN) return fail(ERR_PARAM, "参数为空或过长");
    strcpy(dest, value);
    return 0;
}

/* the device's own secret: the same for the same name in this process */
static void secret_of(int dev, uint8_t k[16]) {
    if (!have_master) have_master = random_bytes(master, 16) == 0;
    uint64_t a = siphash(master, (const uint8_t *)devs[dev], strlen(devs[dev]));
    store64(k, a);
    store64(k + 8, siphash(master, k, 8));
}

static int session_ok(const char *handle) {
    if (conn < 0 || !handle || strcmp(handle, session) != 0) return fail(ERR_NO_SESSION, "会话句柄无效");
    return 0;
}

/* 64 bytes: eight digests of the message under the secret, each with its own first key byte */
static void sign(const uint8_t k[16], const char *msg, uint8_t sig[SIGN_LEN]) {
    uint8_t kj[16];
    memcpy(kj, k, 16);
    for (int j = 0; j < SIGN_LEN / 8; j++) {
        kj[0] = k[0] ^ (uint8_t)(j + 1);
        store64(sig + 8 * j, siphash(kj, (const uint8_t *)msg, strlen(msg)));
    }
}

static void public_key_of(const uint8_t k[16], char out[33]) {
    uint8_t pub[16];
    store64(pub, siphash(k, (const uint8_t *)"sign-public-0", 13));
    store64(pub + 8, siphash(k, (const uint8_t *)"sign-public-1", 13));
    to_hex(pub, 16, out);
}

static int hex_value(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    return -1;
}

/* len bytes from 2 * len hex digits; -1 when they are not hex */
static int from_hex(const char *hex, uint8_t *out, size_t len) {
    for (size_t i = 0; i < len; i++) {
        int hi = hex_value(hex[2 * i]), lo = hi < 0 ? -1 : hex_value(hex[2 * i + 1]);
        if (lo < 0) return -1;
        out[i] = (uint8_t)(hi << 4 | lo);
    }
    return 0;
}

/* the data key under the device's secret, as 32 hex digits, and back */
static void wrap_key(uint8_t key[16]) {
    uint8_t k[16];
    secret_of(conn, k);
    for (int i = 0; i < 16; i++) key[i] ^= stream_byte(k, 0, i);
}

int setUSBKeyEnv(const char *lpCfgFile) {
    FILE *f = lpCfgFile ? fopen(lpCfgFile, "r") : NULL;
    if (!f) return fail(ERR_CONFIG, "无法读取配置文件");
    char line[256];
    int count = 0;
    while (fgets(line, sizeof line, f) && count < MAX_DEVS) {
        line[strcspn(line, "\r\n")] = '\0';
        if (strncmp(line, "device=", 7) == 0 && line[7] && strlen(line + 7) < NAME_LEN) strcpy(devs[count++], line + 7);
    }
    fclose(f);
    if (count == 0) return fail(ERR_CONFIG, "配置文件中没有设备");
    dev_count = count;
    snprintf(cfg_path, sizeof cfg_path, "%s", lpCfgFile);
    return 0;
}

int initUSBKey(void) {
    if (dev_count == 0) return fail(ERR_CONFIG, "尚未加载配置文件");
    opened = 1;
    return 0;
}

const char *getUSBKeyDevs(void) {
    if (!opened) {
        fail(ERR_NOT_OPEN, "USBKey尚未打开");
        return NULL;
    }
    text[0] = '\0';
    for (int i = 0; i < dev_count; i++) {
        if (i > 0) strcat(text, ",");
        strcat(text, devs[i]);
    }
    return text;
}

int connUSBKeyDev(const char *lpDevStr) {
    if (!opened) return fail(ERR_NOT_OPEN, "USBKey尚未打开");
    for (int i = 0; lpDevStr && i < dev_count; i++) {
        if (strcmp(devs[i], lpDevStr) == 0) {
            if (random_hex(16, session) != 0) return fail(ERR_NO_DEVICE, "无法建立会话");
            conn = i;
            return 0;
        }
    }
    return fail(ERR_NO_DEVICE, "设备不在列表中");
}

const char *getUSBKeySess(void) {
    if (conn < 0) {
        fail(ERR_NO_SESSION, "尚未连接设备");
        return NULL;
    }
    return session;
}

int closeUSBKey(void) {
    opened = 0;
    conn = -1;
    session[0] = '\0';
    return 0;
}

const char *getUSBKeyErrMsg(void) {
    return err_msg;
}

const char *getUSBKeyDbginfo(void) {
    snprintf(text, sizeof text, "config=%s;devices=%d;opened=%d;device=%s;session=%s", cfg_path, dev_count, opened,
             conn < 0 ? "" : devs[conn], session);
    return text;
}

const char *getUSBKeySignPubkey(const char *lpDevName) {
    uint8_t k[16];
    if (session_ok(lpDevName) != 0) return NULL;
    secret_of(conn, k);
    public_key_of(k, text);
    return text;
}

int msgUSBKeySignature(const char *lpDevName, const char *lpMsg, uint8_t *lpSign) {
    uint8_t k[16];
    if (session_ok(lpDevName) != 0) return ERR_NO_SESSION;
    if (!lpMsg || !lpSign) return fail(ERR_PARAM, "参数为空");
    secret_of(conn, k);
    sign(k, lpMsg, lpSign);
    return SIGN_LEN;
}

int msgUSBKeyVerifysign(const char *lpPubkey, const char *lpMsg, const uint8_t *lpSign) {
    uint8_t k[16], sig[SIGN_LEN];
    char pub[33];
    if (!lpPubkey || !lpMsg || !lpSign) return fail(ERR_PARAM, "参数为空");
    for (int i = 0; i < dev_count; i++) {
        secret_of(i, k);
        public_key_of(k, pub);
        if (strcmp(pub, lpPubkey) == 0) {
            sign(k, lpMsg, sig);
            return memcmp(sig, lpSign, SIGN_LEN) == 0 ? 0 : fail(ERR_VERIFY, "验签失败");
        }
    }
    return fail(ERR_VERIFY, "没有这个签名公钥");
}

int setUSBKeyEncrKeypair(const char *lpDevName, const char *lpPubkey, const char *lpPrivkey, const char *lpPwd) {
    if (session_ok(lpDevName) != 0) return ERR_NO_SESSION;
    return keep(encr_pub, lpPubkey) || keep(encr_priv, lpPrivkey) || keep(encr_pwd, lpPwd) ? ERR_PARAM : 0;
}

int setUSBKeySymmKey(const char *lpDevName, const char *lpCipherSymmKey) {
    if (session_ok(lpDevName) != 0) return ERR_NO_SESSION;
    return keep(symm_key, lpCipherSymmKey);
}

int setUSBKeyEncrKeys(const char *handle, const char *lpPubKey, const char *lpPriKey, const char *lpEKA, const char *lpEKB) {
    if (session_ok(handle) != 0) return ERR_NO_SESSION;
    return keep(encr_pub, lpPubKey) || keep(encr_priv, lpPriKey) || keep(eka, lpEKA) || keep(ekb, lpEKB) ? ERR_PARAM : 0;
}

const char *getUSBKeyEncrPubkey(const char *lpDevName) {
    if (session_ok(lpDevName) != 0) return NULL;
    if (!encr_pub[0]) {
        fail(ERR_PARAM, "尚未导入加密密钥对");
        return NULL;
    }
    return encr_pub;
}

int prepUSBKeySymmKey(const char *lpPubKey) {
    if (!lpPubKey || !lpPubKey[0]) return fail(ERR_PARAM, "公钥为空");
    if (keep(prepared_for, lpPubKey) != 0) return ERR_PARAM;
    return random_bytes(prepared_key, 16) == 0 ? 0 : fail(ERR_PARAM, "无法生成对称密钥");
}

int genwk(const char *lpPubKey, uint8_t *WKA, uint8_t *WKB) {
    if (session_ok(lpPubKey) != 0) return ERR_NO_SESSION;
    if (!WKA || !WKB || random_bytes(WKA, WK_LEN) != 0 || random_bytes(WKB, WK_LEN) != 0) return fail(ERR_PARAM, "无法生成WK分量");
    return 0;
}

int getwk(const char *lpPubKey, const uint8_t *WKA, const uint8_t *WKB, uint8_t *WK) {
    uint8_t k[16], halves[2 * WK_LEN];
    if (session_ok(lpPubKey) != 0) return ERR_NO_SESSION;
    if (!WKA || !WKB || !WK) return fail(ERR_PARAM, "参数为空");
    memcpy(halves, WKA, WK_LEN);
    memcpy(halves + WK_LEN, WKB, WK_LEN);
    secret_of(conn, k);
    store64(WK, siphash(k, halves, sizeof halves));
    k[0] ^= 1;
    store64(WK + 8, siphash(k, halves, sizeof halves));
    return 0;
}

/* the characters of each UTF-8 length: printable ASCII, U+0080..U+07FF, the rest of the BMP
 * without surrogates, U+10000..U+10FFFF */
static const uint32_t CLASS_SIZE[4] = {PRINTABLE, 0x780, 0xF000, 0x100000};

/* reads one character of text: its byte length, and its index within its class; 0 if not text */
static size_t read_char(const uint8_t *p, size_t left, uint32_t *index) {
    static const uint32_t lowest[4] = {0, 0x80, 0x800, 0x10000};
    size_t n = p[0] < 0x80 ? 1 : (p[0] & 0xE0) == 0xC0 ? 2 : (p[0] & 0xF0) == 0xE0 ? 3 : (p[0] & 0xF8) == 0xF0 ? 4 : 0;
    if (n == 0 || n > left) return 0;
    uint32_t cp = n == 1 ? p[0] : p[0] & (0x7F >> n);
    for (size_t j = 1; j < n; j++) {
        if ((p[j] & 0xC0) != 0x80) return 0;
        cp = cp << 6 | (p[j] & 0x3F);
    }
    if (n == 1 && (cp < ' ' || cp > '~')) return 0;
    if (cp < lowest[n - 1] || cp > 0x10FFFF || (cp >= 0xD800 && cp < 0xE000)) return 0;
    *index = n == 1 ? cp - ' ' : n == 3 && cp >= 0xE000 ? cp - 0x1000 : cp - lowest[n - 1];
    return n;
}

static void write_char(uint8_t *p, size_t n, uint32_t index) {
    static const uint8_t lead[4] = {0, 0xC0, 0xE0, 0xF0};
    uint32_t cp = n == 1 ? index + ' ' : n == 2 ? index + 0x80 : n == 3 ? index + (index >= 0xD000 ? 0x1000 : 0x800) : index + 0x10000;
    for (size_t j = n - 1; j > 0; j--, cp >>= 6) p[j] = (uint8_t)(0x80 | (cp & 0x3F));
    p[0] = (uint8_t)(lead[n - 1] | cp);
}

/* moves each character of text forward (or back) within its class by the key stream, so the
 * result is text of the same byte length; -1 if in is not text */
static int shift_text(const uint8_t key[16], uint32_t nonce, const uint8_t *in, size_t len, uint8_t *out, int back) {
    for (size_t i = 0, n; i < len; i += n) {
        uint32_t index;
        if ((n = read_char(in + i, len - i, &index)) == 0) return -1;
        uint32_t size = CLASS_SIZE[n - 1];
        uint32_t step = (stream_byte(key, nonce, i) | stream_byte(key, nonce, i + 1) << 8 | (uint32_t)stream_byte(key, nonce, i + 2) << 16) % size;
        write_char(out + i, n, (index + (back ? size - step : step)) % size);
    }
    return 0;
}

/*
 * kek: the new data key, wrapped by the device, as 32 hex digits. cipher: 8 hex digits of nonce,
 * the UTF-8 text under the key stream, still text of the same byte length, 8 hex digits of tag:
 * 16 + length.
 */
int encMegaData(const char *lpPubKey, int cipher_len, const char *cipher, uint8_t *lpMsg, uint8_t *lpCipher) {
    uint8_t key[16], nonce_bytes[8] = {0};
    if (session_ok(lpPubKey) != 0) return ERR_NO_SESSION;
    if (!cipher || !lpMsg || !lpCipher) return fail(ERR_PARAM, "参数为空");
    size_t len = strlen(cipher);
    if (cipher_len >= 0 && (size_t)cipher_len < len) len = (size_t)cipher_len;
    if (random_bytes(key, 16) != 0 || random_bytes(nonce_bytes, 4) != 0) return fail(ERR_PARAM, "无法生成密钥");
    uint32_t nonce = (uint32_t)load64(nonce_bytes);
    char *out = (char *)lpCipher;
    snprintf(out, 9, "%08X", nonce);
    if (shift_text(key, nonce, (const uint8_t *)cipher, len, lpCipher + 8, 0) != 0) return fail(ERR_PARAM, "只能加密UTF-8文本");
    snprintf(out + 8 + len, 9, "%08X", (uint32_t)siphash(key, (const uint8_t *)cipher, len));
    wrap_key(key);
    to_hex(key, 16, (char *)lpMsg);
    return (int)(16 + len);
}

int decMegaData(const char *lpPubKey, int cipher_len, const char *cipher, const char *name, uint8_t *lpMsg) {
    uint8_t key[16];
    unsigned int nonce, tag;
    if (session_ok(lpPubKey) != 0) return ERR_NO_SESSION;
    if (!cipher || !name || !lpMsg) return fail(ERR_PARAM, "参数为空");
    size_t clen = strlen(cipher);
    if (cipher_len >= 0 && (size_t)cipher_len < clen) clen = (size_t)cipher_len;
    if (clen < 16 || strlen(name) != 32 || from_hex(name, key, 16) != 0
        || sscanf(cipher, "%8X", &nonce) != 1 || sscanf(cipher + clen - 8, "%8X", &tag) != 1) {
        return fail(ERR_PARAM, "密文或密钥格式错误");
    }
    wrap_key(key);
    size_t len = clen - 16;
    if (shift_text(key, nonce, (const uint8_t *)cipher + 8, len, lpMsg, 1) != 0) return fail(ERR_DECRYPT, "密文错误");
    lpMsg[len] = '\0';
    if ((uint32_t)siphash(key, lpMsg, len) != tag) {
        memset(lpMsg, 0, len);
        return fail(ERR_DECRYPT, "密钥错误，解密失败");
    }
    return (int)len;
}
