/*
 * Stand-in for the native C SDK's card side (libqcf.so): the secure SIM card and its key platform,
 * a device and a sign-in service that can't be had here. libCSdkImpl.so's JNI functions call it.
 * Answers are the C SDK's JSON texts, written into out (n bytes).
 */
#ifndef QCF_H
#define QCF_H

#include <stddef.h>

const char *qcf_inner_version(void);
void qcf_version(char *out, size_t n);
int qcf_set_package_name(const char *name);
int qcf_set_app_path(const char *path);
void qcf_init_se(char *out, size_t n);
void qcf_spm_info(char *out, size_t n);
void qcf_set_init_param(const char *phone, int type, const char *account, const char *pin, char *out, size_t n);
void qcf_auth(char *out, size_t n);
void qcf_calc_key_auth_mac(const char *token, const char *key_id, const char *auth, const char *random, char *out, size_t n);
void qcf_apply_key_with_key_id(const char *token, const char *key_id, const char *auth, const char *mix, const char *mac, char *out, size_t n);
void qcf_apply_key_with_session_id(const char *token, const char *session_id, int key_len, char *out, size_t n);
void qcf_apply_key_with_group_id(const char *token, const char *group_id, char *out, size_t n);
void qcf_key_info(char *out, size_t n);
void qcf_finish(char *out, size_t n);
/* encrypt or decrypt (with the target's public key wrapped in, when wrap is set); NULL on failure, else malloc'd */
unsigned char *qcf_crypt(const char *handle, const char *public_key, int encrypt, int wrap,
                         const unsigned char *in, size_t len, size_t *out_len);
void qcf_export_key(const char *handle, char *out, size_t n);
void qcf_destroy_key(const char *handle, char *out, size_t n);
void qcf_create_group(const char *token, int key_len, const char *members, char *out, size_t n);
void qcf_update_group_members(const char *token, const char *group_id, int action, const char *members, char *out, size_t n);
long qcf_change_pin(const char *old_pin, const char *new_pin);

#endif
