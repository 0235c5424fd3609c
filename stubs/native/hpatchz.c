/*
 * Stand-in for the hpatchz native library (no registry serves it) behind com.github.zenrono.HPatch.
 * It applies the diff format that the stand-in file server (stubs/server/standin/FileServer.java)
 * produces, not HDiffPatch's own formats.
 *
 * File diff: "SDF1", u64 old size, u64 FNV-1a hash of the old file, u64 new size, then ops until 'E':
 *   'C' u64 offset u64 length   copy that range of the old file
 *   'A' u64 length <bytes>      add these bytes
 * Folder diff: "SDD1", then entries until a zero name length:
 *   u16 name length, name (path below the folder), u64 diff length, file diff of oldDir/name
 *   (an absent old file reads as empty); the result is written to outDir/name.
 * Integers are big-endian. Results: 0 done, 1 bad argument, 2 old file unreadable, 3 diff
 * unreadable, 4 diff malformed, 5 output not writable, 6 old file not the one the diff was made
 * from, 24 no space.
 */
#include <errno.h>
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static int read_u64(FILE *in, uint64_t *value) {
    unsigned char b[8];
    if (fread(b, 1, 8, in) != 8) return 0;
    *value = 0;
    for (int i = 0; i < 8; i++) *value = (*value << 8) | b[i];
    return 1;
}

static int write_error(void) {
    return errno == ENOSPC ? 24 : 5;
}

/* Copies length bytes from in to out; 4 when in ends early. */
static int copy_bytes(FILE *in, FILE *out, uint64_t length) {
    char buffer[65536];
    while (length > 0) {
        size_t chunk = length < sizeof buffer ? (size_t) length : sizeof buffer;
        if (fread(buffer, 1, chunk, in) != chunk) return 4;
        if (fwrite(buffer, 1, chunk, out) != chunk) return write_error();
        length -= chunk;
    }
    return 0;
}

/* Size and FNV-1a hash of the whole old file (NULL: empty). */
static void measure(FILE *old, uint64_t *size, uint64_t *hash) {
    *size = 0;
    *hash = 14695981039346656037ULL;
    for (int c; old != NULL && (c = fgetc(old)) != EOF; (*size)++) *hash = (*hash ^ (unsigned char) c) * 1099511628211ULL;
}

/* Applies one file diff read from diff to old (may be NULL: empty), writing out_path. */
static int apply_file(FILE *old, FILE *diff, const char *out_path) {
    char magic[4];
    uint64_t old_size, old_hash, size, hash, new_size, offset, length, written = 0;
    if (fread(magic, 1, 4, diff) != 4 || memcmp(magic, "SDF1", 4) != 0 || !read_u64(diff, &old_size)
            || !read_u64(diff, &old_hash) || !read_u64(diff, &new_size)) return 4;
    measure(old, &size, &hash);
    if (size != old_size || hash != old_hash) return 6;
    FILE *out = fopen(out_path, "wb");
    if (out == NULL) return write_error();
    int result = 0;
    for (int op; result == 0 && (op = fgetc(diff)) != 'E';) {
        if (op == 'C' && read_u64(diff, &offset) && read_u64(diff, &length)) {
            result = old == NULL || fseeko(old, (off_t) offset, SEEK_SET) != 0 ? 4 : copy_bytes(old, out, length);
        } else if (op == 'A' && read_u64(diff, &length)) {
            result = copy_bytes(diff, out, length);
        } else {
            result = 4;
        }
        written += length;
    }
    if (fclose(out) != 0 && result == 0) result = write_error();
    if (result == 0 && written != new_size) result = 4;
    return result;
}

static int patch_file(const char *old_path, const char *diff_path, const char *out_path) {
    FILE *old = fopen(old_path, "rb");
    if (old == NULL) return 2;
    FILE *diff = fopen(diff_path, "rb");
    if (diff == NULL) {
        fclose(old);
        return 3;
    }
    int result = apply_file(old, diff, out_path);
    fclose(diff);
    fclose(old);
    return result;
}

static int patch_dir(const char *old_dir, const char *diff_path, const char *out_dir) {
    FILE *diff = fopen(diff_path, "rb");
    if (diff == NULL) return 3;
    char magic[4], name[4096], old_path[8192], out_path[8192];
    int result = fread(magic, 1, 4, diff) == 4 && memcmp(magic, "SDD1", 4) == 0 ? 0 : 4;
    mkdir(out_dir, 0755);
    while (result == 0) {
        unsigned char b[2];
        uint64_t length;
        if (fread(b, 1, 2, diff) != 2) result = 4;
        size_t name_length = (size_t) b[0] << 8 | b[1];
        if (result != 0 || name_length == 0) break;
        if (name_length >= sizeof name || fread(name, 1, name_length, diff) != name_length || !read_u64(diff, &length)) {
            result = 4;
            break;
        }
        name[name_length] = '\0';
        snprintf(old_path, sizeof old_path, "%s/%s", old_dir, name);
        snprintf(out_path, sizeof out_path, "%s/%s", out_dir, name);
        long start = ftell(diff);
        FILE *old = fopen(old_path, "rb");
        result = apply_file(old, diff, out_path);
        if (old != NULL) fclose(old);
        if (result == 0 && ftell(diff) != start + (long) length) result = 4;
    }
    fclose(diff);
    return result;
}

typedef int (*patcher)(const char *, const char *, const char *);

static jint call(JNIEnv *env, patcher run, jstring old_name, jstring diff_name, jstring out_name) {
    if (old_name == NULL || diff_name == NULL || out_name == NULL) return 1;
    const char *old_path = (*env)->GetStringUTFChars(env, old_name, NULL);
    const char *diff_path = (*env)->GetStringUTFChars(env, diff_name, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, out_name, NULL);
    jint result = run(old_path, diff_path, out_path);
    (*env)->ReleaseStringUTFChars(env, old_name, old_path);
    (*env)->ReleaseStringUTFChars(env, diff_name, diff_path);
    (*env)->ReleaseStringUTFChars(env, out_name, out_path);
    return result;
}

JNIEXPORT jint JNICALL Java_com_github_zenrono_HPatch_patch(JNIEnv *env, jclass type, jstring old_name,
        jstring diff_name, jstring out_name, jlong cache_size) {
    return call(env, patch_file, old_name, diff_name, out_name);
}

JNIEXPORT jint JNICALL Java_com_github_zenrono_HPatch_patchDir(JNIEnv *env, jclass type, jstring old_dir,
        jstring diff_name, jstring out_dir, jlong cache_size) {
    return call(env, patch_dir, old_dir, diff_name, out_dir);
}
