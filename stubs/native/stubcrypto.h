/*
 * Shared by the native stand-ins in stubs/native (they stand in for devices: the secure SIM card
 * with its key platform, and the USB key). SipHash-2-4 is their keyed digest; keys come from
 * /dev/urandom. A stand-in's cipher, not the devices' SM4.
 */
#ifndef STUBCRYPTO_H
#define STUBCRYPTO_H

#include <stdint.h>
#include <stdio.h>
#include <string.h>

#define ROTL(x, b) (uint64_t)(((x) << (b)) | ((x) >> (64 - (b))))
#define SIPROUND                                                          \
    do {                                                                  \
        v0 += v1; v1 = ROTL(v1, 13); v1 ^= v0; v0 = ROTL(v0, 32);          \
        v2 += v3; v3 = ROTL(v3, 16); v3 ^= v2;                            \
        v0 += v3; v3 = ROTL(v3, 21); v3 ^= v0;                            \
        v2 += v1; v1 = ROTL(v1, 17); v1 ^= v2; v2 = ROTL(v2, 32);          \
    } while (0)

static uint64_t load64(const uint8_t *p) {
    uint64_t v = 0;
    for (int i = 7; i >= 0; i--) v = (v << 8) | p[i];
    return v;
}

static void store64(uint8_t *p, uint64_t v) {
    for (int i = 0; i < 8; i++) p[i] = (uint8_t)(v >> (8 * i));
}

/* SipHash-2-4 of m under the 16-byte key k */
static uint64_t siphash(const uint8_t k[16], const uint8_t *m, size_t len) {
    uint64_t k0 = load64(k), k1 = load64(k + 8);
    uint64_t v0 = k0 ^ 0x736f6d6570736575ULL, v1 = k1 ^ 0x646f72616e646f6dULL;
    uint64_t v2 = k0 ^ 0x6c7967656e657261ULL, v3 = k1 ^ 0x7465646279746573ULL;
    size_t i, full = len - len % 8;
    for (i = 0; i < full; i += 8) {
        uint64_t mi = load64(m + i);
        v3 ^= mi; SIPROUND; SIPROUND; v0 ^= mi;
    }
    uint64_t b = (uint64_t)len << 56;
    for (size_t j = 0; j < len % 8; j++) b |= (uint64_t)m[full + j] << (8 * j);
    v3 ^= b; SIPROUND; SIPROUND; v0 ^= b;
    v2 ^= 0xff; SIPROUND; SIPROUND; SIPROUND; SIPROUND;
    return v0 ^ v1 ^ v2 ^ v3;
}

/* byte i of the key stream that key k draws for nonce */
static uint8_t stream_byte(const uint8_t k[16], uint64_t nonce, size_t i) {
    uint8_t block[16];
    store64(block, nonce);
    store64(block + 8, i / 8);
    return (uint8_t)(siphash(k, block, 16) >> (8 * (i % 8)));
}

static int random_bytes(uint8_t *buf, size_t len) {
    FILE *f = fopen("/dev/urandom", "rb");
    if (f == NULL) return -1;
    size_t got = fread(buf, 1, len, f);
    fclose(f);
    return got == len ? 0 : -1;
}

static void to_hex(const uint8_t *in, size_t len, char *out) {
    static const char digits[] = "0123456789ABCDEF";
    for (size_t i = 0; i < len; i++) {
        out[2 * i] = digits[in[i] >> 4];
        out[2 * i + 1] = digits[in[i] & 0xf];
    }
    out[2 * len] = '\0';
}

/* a fresh random hex string of len bytes (2 * len digits) */
static int random_hex(size_t len, char *out) {
    uint8_t buf[64];
    if (len > sizeof buf || random_bytes(buf, len) != 0) return -1;
    to_hex(buf, len, out);
    return 0;
}

#endif
