/*
 * Stand-in for the native C SDK's card side (libqcf.so): the secure SIM card and its key platform,
 * a device and a sign-in service that can't be had here. It keeps the card's connection, PIN and
 * key pool, the platform's tokens, groups and keys, and the key handles, in this process.
 * Codes are SDKConstant.CSDK's.
 */
#include "qcf.h"
#include "stubcrypto.h"

#include <pthread.h>
#include <stdlib.h>

#define RET_OK 0x00000000
#define RET_NOT_INIT 0x000A0001
#define RET_PARAMTER_ERROR 0x000A0002
#define RET_SPM_VERIFY_ERROR 0x000A0008
#define RET_AUTH_TOKEN_ERROR 0x000A0021
#define RET_SESSION_KEY_NOT_EXIST 0x000A0025
#define RET_KEY_NOT_ENOUGH 0x000A0027
#define RET_KEY_LEN_ERROR 0x000A002A
#define RET_GROUP_ID_NOT_EXIST 0x000A0032
#define RET_GROUP_MEMBERS_OVER_LIMIT 0x000A0039
#define RET_CSP_MAC_FAIL 0x000A0E0D
#define RET_SPM_CHANGE_PIN_FAILED 0x000A1001
#define RET_MEMORY_ERROR 0x000AFFFD

#define KEY_POOL_TOTAL 1048576L /* bytes of key the card holds */
#define TOKEN_VALIDITY 7200     /* seconds */
#define MAX_TOKENS 32
#define MAX_HANDLES 256
#define MAX_KEYS 128
#define MAX_GROUPS 64
#define MAX_MEMBERS 100 /* SDKConstant.MAX_GROUP_MEMBER_COUNT */
#define MAX_KEY_LEN 256

#define ADD_MEMBERS 1
#define REMOVE_MEMBERS 2

struct handle { char id[17]; uint8_t key[MAX_KEY_LEN]; int len; };
/* a platform key by its name: a key id, an app session id or a group id, so both peers get it */
struct key { char name[160]; uint8_t key[MAX_KEY_LEN]; int len; };
struct group { char id[17]; int key_len; int count; char members[MAX_MEMBERS][64]; };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int connected;
static char card_id[20];
static uint8_t card_secret[16];
static char card_pin[64] = "12345678"; /* SDKConstant.PIN_USER */
static long pool_used;
static char package_name[256], app_path[256];
static char phone[64], account[128], pin[64];
static int app_type = -1, has_pin;
static char tokens[MAX_TOKENS][33];
static int token_next;
static struct handle handles[MAX_HANDLES];
static struct key keys[MAX_KEYS];
static struct group groups[MAX_GROUPS];

static void answer(char *out, size_t n, int code, const char *msg) {
    snprintf(out, n, "{\"result\":%d,\"msg\":\"%s\"}", code, msg);
}

static void keep(char *dest, size_t size, const char *value) {
    snprintf(dest, size, "%s", value ? value : "");
}

static int ready(char *out, size_t n) {
    if (!connected) answer(out, n, RET_NOT_INIT, "超级SIM卡未初始化");
    return connected;
}

static int token_ok(const char *token, char *out, size_t n) {
    if (!ready(out, n)) return 0;
    for (int i = 0; token && i < MAX_TOKENS; i++) {
        if (tokens[i][0] && strcmp(tokens[i], token) == 0) return 1;
    }
    answer(out, n, RET_AUTH_TOKEN_ERROR, "token无效");
    return 0;
}

static struct handle *find_handle(const char *id) {
    for (int i = 0; id && i < MAX_HANDLES; i++) {
        if (handles[i].id[0] && strcmp(handles[i].id, id) == 0) return &handles[i];
    }
    return NULL;
}

static struct group *find_group(const char *id) {
    for (int i = 0; id && i < MAX_GROUPS; i++) {
        if (groups[i].id[0] && strcmp(groups[i].id, id) == 0) return &groups[i];
    }
    return NULL;
}

/* the named key, drawn from the card's pool the first time it is asked for */
static struct key *named_key(const char *name, int len, char *out, size_t n) {
    struct key *free_slot = NULL;
    for (int i = 0; i < MAX_KEYS; i++) {
        if (keys[i].name[0] && strcmp(keys[i].name, name) == 0) return &keys[i];
        if (!keys[i].name[0] && !free_slot) free_slot = &keys[i];
    }
    if (len <= 0 || len > MAX_KEY_LEN) {
        answer(out, n, RET_KEY_LEN_ERROR, "密钥长度错误");
        return NULL;
    }
    if (pool_used + len > KEY_POOL_TOTAL) {
        answer(out, n, RET_KEY_NOT_ENOUGH, "密钥不足");
        return NULL;
    }
    if (!free_slot || random_bytes(free_slot->key, len) != 0) {
        answer(out, n, RET_MEMORY_ERROR, "没有空间保存密钥");
        return NULL;
    }
    keep(free_slot->name, sizeof free_slot->name, name);
    free_slot->len = len;
    pool_used += len;
    return free_slot;
}

/* a new handle bound to the key */
static void hand_out(const struct key *key, char *out, size_t n) {
    for (int i = 0; i < MAX_HANDLES; i++) {
        if (!handles[i].id[0]) {
            random_hex(8, handles[i].id);
            memcpy(handles[i].key, key->key, key->len);
            handles[i].len = key->len;
            snprintf(out, n, "{\"result\":0,\"msg\":\"成功\",\"keyHandle\":\"%s\"}", handles[i].id);
            return;
        }
    }
    answer(out, n, RET_MEMORY_ERROR, "没有空间保存密钥句柄");
}

static void apply_named_key(const char *name, int len, char *out, size_t n) {
    struct key *key = named_key(name, len, out, n);
    if (key) hand_out(key, out, n);
}

/* the card's mac over a key request: key id, auth data and the hash of the caller's random */
static void mac_of(const char *key_id, const char *auth, const char *hash, char mac[17]) {
    char text[512];
    uint8_t digest[8];
    int len = snprintf(text, sizeof text, "%s|%s|%s", key_id, auth, hash);
    store64(digest, siphash(card_secret, (const uint8_t *)text, len < (int)sizeof text ? len : sizeof text - 1));
    to_hex(digest, 8, mac);
}

/* parses "type,account;type,account" into the group's members, adding or removing them */
static int change_members(struct group *g, int action, const char *members) {
    char list[8192];
    keep(list, sizeof list, members);
    for (char *save = NULL, *m = strtok_r(list, ";", &save); m; m = strtok_r(NULL, ";", &save)) {
        if (strlen(m) >= sizeof g->members[0] || strchr(m, ',') == NULL) return RET_PARAMTER_ERROR;
        int at = -1;
        for (int i = 0; i < g->count; i++) {
            if (strcmp(g->members[i], m) == 0) at = i;
        }
        if (action == ADD_MEMBERS && at < 0) {
            if (g->count == MAX_MEMBERS) return RET_GROUP_MEMBERS_OVER_LIMIT;
            strcpy(g->members[g->count++], m);
        } else if (action == REMOVE_MEMBERS && at >= 0) {
            strcpy(g->members[at], g->members[--g->count]);
        }
    }
    return RET_OK;
}

static void derive_key(const struct handle *h, const char *public_key, uint8_t k[16]) {
    memset(k, 0, 16);
    for (int i = 0; i < h->len; i++) k[i % 16] ^= h->key[i];
    if (public_key) {
        uint64_t mix = siphash(k, (const uint8_t *)public_key, strlen(public_key));
        for (int i = 0; i < 16; i++) k[i] ^= (uint8_t)(mix >> (8 * (i % 8))) ^ (i < 8 ? 0 : 0xff);
    }
}

static uint64_t tag_of(const uint8_t k[16], const uint8_t *data, size_t len) {
    uint8_t mac_key[16];
    for (int i = 0; i < 16; i++) mac_key[i] = k[i] ^ 0x5c;
    return siphash(mac_key, data, len);
}

/* prefix, then an 8-byte nonce, the data under the key stream, and an 8-byte tag over all before it */
static unsigned char *seal(const uint8_t k[16], const uint8_t *prefix, size_t prefix_len,
                           const unsigned char *in, size_t len, size_t *out_len) {
    size_t total = prefix_len + 8 + len + 8;
    unsigned char *out = malloc(total);
    if (!out || random_bytes(out + prefix_len, 8) != 0) {
        free(out);
        return NULL;
    }
    memcpy(out, prefix, prefix_len);
    uint64_t nonce = load64(out + prefix_len);
    for (size_t i = 0; i < len; i++) out[prefix_len + 8 + i] = in[i] ^ stream_byte(k, nonce, i);
    store64(out + total - 8, tag_of(k, out, total - 8));
    *out_len = total;
    return out;
}

static unsigned char *unseal(const uint8_t k[16], size_t prefix_len, const unsigned char *in, size_t len, size_t *out_len) {
    if (len < prefix_len + 16 || tag_of(k, in, len - 8) != load64(in + len - 8)) return NULL;
    size_t body = len - prefix_len - 16;
    unsigned char *out = malloc(body ? body : 1);
    if (!out) return NULL;
    uint64_t nonce = load64(in + prefix_len);
    for (size_t i = 0; i < body; i++) out[i] = in[prefix_len + 8 + i] ^ stream_byte(k, nonce, i);
    *out_len = body;
    return out;
}

const char *qcf_inner_version(void) {
    return "1.0.0-stand-in";
}

void qcf_version(char *out, size_t n) {
    snprintf(out, n, "{\"result\":0,\"msg\":\"成功\",\"major\":1,\"minor\":0,\"build\":0,\"revision\":0}");
}

int qcf_set_package_name(const char *name) {
    pthread_mutex_lock(&lock);
    keep(package_name, sizeof package_name, name);
    pthread_mutex_unlock(&lock);
    return 0;
}

int qcf_set_app_path(const char *path) {
    pthread_mutex_lock(&lock);
    keep(app_path, sizeof app_path, path);
    pthread_mutex_unlock(&lock);
    return 0;
}

void qcf_init_se(char *out, size_t n) {
    pthread_mutex_lock(&lock);
    if (!card_id[0]) {
        strcpy(card_id, "SIM");
        if (random_hex(8, card_id + 3) != 0 || random_bytes(card_secret, 16) != 0) card_id[0] = '\0';
    }
    connected = card_id[0] != '\0';
    if (connected) answer(out, n, RET_OK, "成功");
    else answer(out, n, RET_NOT_INIT, "连接超级SIM卡失败");
    pthread_mutex_unlock(&lock);
}

void qcf_spm_info(char *out, size_t n) {
    pthread_mutex_lock(&lock);
    if (ready(out, n)) snprintf(out, n, "{\"result\":0,\"msg\":\"成功\",\"cardID\":\"%s\"}", card_id);
    pthread_mutex_unlock(&lock);
}

void qcf_set_init_param(const char *phone_number, int type, const char *app_account, const char *app_pin, char *out, size_t n) {
    pthread_mutex_lock(&lock);
    keep(phone, sizeof phone, phone_number);
    keep(account, sizeof account, app_account);
    keep(pin, sizeof pin, app_pin);
    app_type = type;
    has_pin = app_pin != NULL;
    answer(out, n, RET_OK, "成功");
    pthread_mutex_unlock(&lock);
}

void qcf_auth(char *out, size_t n) {
    pthread_mutex_lock(&lock);
    if (!ready(out, n)) {
    } else if (!phone[0] || !account[0] || app_type == -1) {
        answer(out, n, RET_PARAMTER_ERROR, "认证参数不完整");
    } else if (has_pin && strcmp(pin, card_pin) != 0) {
        answer(out, n, RET_SPM_VERIFY_ERROR, "PIN码验证失败");
    } else {
        char *token = tokens[token_next];
        token_next = (token_next + 1) % MAX_TOKENS;
        random_hex(16, token);
        snprintf(out, n, "{\"result\":0,\"msg\":\"成功\",\"token\":\"%s\",\"validity\":\"%d\"}", token, TOKEN_VALIDITY);
    }
    pthread_mutex_unlock(&lock);
}

void qcf_calc_key_auth_mac(const char *token, const char *key_id, const char *auth, const char *random, char *out, size_t n) {
    pthread_mutex_lock(&lock);
    if (!token_ok(token, out, n)) {
    } else if (!key_id || !auth) {
        answer(out, n, RET_PARAMTER_ERROR, "参数错误");
    } else {
        static const uint8_t no_key[16];
        char hash[17], mac[17];
        uint8_t digest[8];
        store64(digest, siphash(no_key, (const uint8_t *)(random ? random : ""), random ? strlen(random) : 0));
        to_hex(digest, 8, hash);
        mac_of(key_id, auth, hash, mac);
        snprintf(out, n, "%s,%s,%s", auth, hash, mac);
    }
    pthread_mutex_unlock(&lock);
}

void qcf_apply_key_with_key_id(const char *token, const char *key_id, const char *auth, const char *mix, const char *mac, char *out, size_t n) {
    pthread_mutex_lock(&lock);
    char name[160];
    if (!token_ok(token, out, n)) {
    } else if (!key_id || !key_id[0]) {
        answer(out, n, RET_PARAMTER_ERROR, "参数错误");
    } else {
        int mac_ok = 1;
        if (auth || mix || mac) {
            char expected[17];
            mac_of(key_id, auth ? auth : "", mix ? mix : "", expected);
            mac_ok = mac && strcmp(mac, expected) == 0;
        }
        if (!mac_ok) {
            answer(out, n, RET_CSP_MAC_FAIL, "密钥认证码校验失败");
        } else {
            snprintf(name, sizeof name, "K:%s", key_id);
            apply_named_key(name, 16, out, n);
        }
    }
    pthread_mutex_unlock(&lock);
}

void qcf_apply_key_with_session_id(const char *token, const char *session_id, int key_len, char *out, size_t n) {
    pthread_mutex_lock(&lock);
    char name[160];
    if (!token_ok(token, out, n)) {
    } else if (key_len <= 0 || key_len > MAX_KEY_LEN) {
        answer(out, n, RET_KEY_LEN_ERROR, "密钥长度错误");
    } else {
        snprintf(name, sizeof name, "S:%s", session_id ? session_id : "");
        apply_named_key(name, key_len, out, n);
    }
    pthread_mutex_unlock(&lock);
}

void qcf_apply_key_with_group_id(const char *token, const char *group_id, char *out, size_t n) {
    pthread_mutex_lock(&lock);
    char name[160];
    struct group *g = NULL;
    if (!token_ok(token, out, n)) {
    } else if ((g = find_group(group_id)) == NULL) {
        answer(out, n, RET_GROUP_ID_NOT_EXIST, "组ID不存在");
    } else {
        snprintf(name, sizeof name, "G:%s", g->id);
        apply_named_key(name, g->key_len, out, n);
    }
    pthread_mutex_unlock(&lock);
}

void qcf_key_info(char *out, size_t n) {
    pthread_mutex_lock(&lock);
    if (ready(out, n)) {
        snprintf(out, n, "{\"result\":0,\"msg\":\"成功\",\"total\":%ld,\"used\":%ld}", KEY_POOL_TOTAL, pool_used);
    }
    pthread_mutex_unlock(&lock);
}

void qcf_finish(char *out, size_t n) {
    pthread_mutex_lock(&lock);
    connected = 0;
    memset(tokens, 0, sizeof tokens);
    memset(handles, 0, sizeof handles);
    answer(out, n, RET_OK, "成功");
    pthread_mutex_unlock(&lock);
}

unsigned char *qcf_crypt(const char *handle, const char *public_key, int encrypt, int wrap,
                         const unsigned char *in, size_t len, size_t *out_len) {
    unsigned char *result = NULL;
    uint8_t k[16];
    pthread_mutex_lock(&lock);
    const struct handle *h = connected ? find_handle(handle) : NULL;
    if (h && encrypt) {
        /* a wrapped cipher starts with the target's public key, so that decryption finds it */
        size_t pk_len = wrap && public_key ? strlen(public_key) : 0;
        uint8_t prefix[2 + 1024];
        if (pk_len < 1024) {
            prefix[0] = (uint8_t)(pk_len >> 8);
            prefix[1] = (uint8_t)pk_len;
            memcpy(prefix + 2, public_key ? public_key : "", pk_len);
            derive_key(h, wrap ? public_key : NULL, k);
            result = seal(k, prefix, wrap ? 2 + pk_len : 0, in, len, out_len);
        }
    } else if (h) {
        char pk[1024] = "";
        size_t pk_len = wrap && len >= 2 ? ((size_t)in[0] << 8 | in[1]) : 0;
        if (!wrap || (len >= 2 + pk_len && pk_len < sizeof pk)) {
            memcpy(pk, in + 2, wrap ? pk_len : 0);
            pk[pk_len] = '\0';
            derive_key(h, wrap ? pk : NULL, k);
            result = unseal(k, wrap ? 2 + pk_len : 0, in, len, out_len);
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

void qcf_export_key(const char *handle, char *out, size_t n) {
    pthread_mutex_lock(&lock);
    const struct handle *h = NULL;
    if (!ready(out, n)) {
    } else if ((h = find_handle(handle)) == NULL) {
        answer(out, n, RET_SESSION_KEY_NOT_EXIST, "会话密钥不存在");
    } else {
        char hex[2 * MAX_KEY_LEN + 1];
        to_hex(h->key, h->len, hex);
        snprintf(out, n, "{\"result\":0,\"msg\":\"成功\",\"key\":\"%s\"}", hex);
    }
    pthread_mutex_unlock(&lock);
}

void qcf_destroy_key(const char *handle, char *out, size_t n) {
    pthread_mutex_lock(&lock);
    struct handle *h = NULL;
    if (!ready(out, n)) {
    } else if ((h = find_handle(handle)) == NULL) {
        answer(out, n, RET_SESSION_KEY_NOT_EXIST, "会话密钥不存在");
    } else {
        memset(h, 0, sizeof *h);
        answer(out, n, RET_OK, "成功");
    }
    pthread_mutex_unlock(&lock);
}

void qcf_create_group(const char *token, int key_len, const char *members, char *out, size_t n) {
    pthread_mutex_lock(&lock);
    struct group *g = NULL;
    for (int i = 0; i < MAX_GROUPS && !g; i++) {
        if (!groups[i].id[0]) g = &groups[i];
    }
    if (!token_ok(token, out, n)) {
    } else if (key_len <= 0 || key_len > MAX_KEY_LEN) {
        answer(out, n, RET_KEY_LEN_ERROR, "密钥长度错误");
    } else if (!g) {
        answer(out, n, RET_MEMORY_ERROR, "没有空间保存组");
    } else {
        struct group created;
        memset(&created, 0, sizeof created);
        created.key_len = key_len;
        int ret = change_members(&created, ADD_MEMBERS, members);
        if (ret != RET_OK) {
            answer(out, n, ret, "组成员错误");
        } else {
            random_hex(8, created.id);
            *g = created;
            snprintf(out, n, "{\"result\":0,\"msg\":\"成功\",\"groupID\":\"%s\"}", g->id);
        }
    }
    pthread_mutex_unlock(&lock);
}

void qcf_update_group_members(const char *token, const char *group_id, int action, const char *members, char *out, size_t n) {
    pthread_mutex_lock(&lock);
    struct group *g = NULL;
    if (!token_ok(token, out, n)) {
    } else if ((g = find_group(group_id)) == NULL) {
        answer(out, n, RET_GROUP_ID_NOT_EXIST, "组ID不存在");
    } else if (action != ADD_MEMBERS && action != REMOVE_MEMBERS) {
        answer(out, n, RET_PARAMTER_ERROR, "变更类型错误");
    } else {
        struct group updated = *g;
        int ret = change_members(&updated, action, members);
        if (ret != RET_OK) {
            answer(out, n, ret, "组成员错误");
        } else {
            *g = updated;
            snprintf(out, n, "{\"result\":0,\"msg\":\"成功\",\"membersCount\":%d}", g->count);
        }
    }
    pthread_mutex_unlock(&lock);
}

long qcf_change_pin(const char *old_pin, const char *new_pin) {
    long ret = RET_OK;
    pthread_mutex_lock(&lock);
    if (!connected) {
        ret = RET_NOT_INIT;
    } else if (!old_pin || strcmp(old_pin, card_pin) != 0) {
        ret = RET_SPM_CHANGE_PIN_FAILED;
    } else if (!new_pin || !new_pin[0] || strlen(new_pin) >= sizeof card_pin) {
        ret = RET_PARAMTER_ERROR;
    } else {
        keep(card_pin, sizeof card_pin, new_pin);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}
