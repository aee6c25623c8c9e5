/* Stand-in for the emulator cores of libnative-lib.so (not the real emulators): this file is LPFS, the app's play-log file format. */
/*
 * An LPFS file holds the ticks (one per frame: the play-log key and the MSX keyboard code) and
 * the dumps (emulator states) of one recorded play. All numbers are big-endian.
 *
 *   header  "LPF1"
 *   tick    'T', frame (4), key (1), extra (1)
 *   dump    'D', frame (4), length (4), state (length bytes)
 *
 * Records follow in the order written. createContext opens an existing non-empty file for
 * reading (the whole file is read into memory) and otherwise creates the file for writing;
 * writes are ignored in read mode and reads answer null in write mode. releaseContext closes
 * the file, so a recording is complete once its context is released. The work directory the
 * app passes is not needed.
 *
 * readTick answers the next tick as 6 bytes: frame (4), key, extra. readDump finds the last
 * dump at or before a frame, puts its frame into the 4-byte array given and moves the tick
 * reader to the record after that dump (the app writes dump 0 before tick 0 and dump n after
 * tick n); with no such dump it answers null, puts 0 and moves the reader to the start.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define HEADER_SIZE 4

struct lpfs {
    FILE *out;
    unsigned char *data;
    long size;
    long pos;
};

#define LPFS(ctx) ((struct lpfs *)(intptr_t)(ctx))

static uint32_t get32(const unsigned char *p)
{
    return ((uint32_t)p[0] << 24) | ((uint32_t)p[1] << 16) | ((uint32_t)p[2] << 8) | p[3];
}

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = v >> 24;
    p[1] = v >> 16;
    p[2] = v >> 8;
    p[3] = v;
}

/* Reads the record at pos; answers the position after it, or -1 at the end or on a cut record. */
static long read_record(struct lpfs *f, long pos, int *tag, uint32_t *frame, long *body, uint32_t *length)
{
    const unsigned char *p = f->data + pos;
    long left = f->size - pos;
    if (left < 5)
        return -1;
    *tag = p[0];
    *frame = get32(p + 1);
    *body = pos + 5;
    if (*tag == 'T') {
        *length = 2;
        return left < 7 ? -1 : pos + 7;
    }
    if (*tag == 'D') {
        if (left < 9)
            return -1;
        *length = get32(p + 5);
        *body = pos + 9;
        return (uint32_t)(left - 9) < *length ? -1 : pos + 9 + (long)*length;
    }
    return -1;
}

static jbyteArray new_bytes(JNIEnv *env, const unsigned char *p, long n)
{
    jbyteArray out = (*env)->NewByteArray(env, (jsize)n);
    if (out != NULL)
        (*env)->SetByteArrayRegion(env, out, 0, (jsize)n, (const jbyte *)p);
    return out;
}

static struct lpfs *open_file(const char *path)
{
    struct lpfs *f = calloc(1, sizeof(struct lpfs));
    FILE *in;
    if (f == NULL)
        return NULL;
    in = fopen(path, "rb");
    if (in != NULL) {
        fseek(in, 0, SEEK_END);
        f->size = ftell(in);
        fseek(in, 0, SEEK_SET);
        if (f->size > 0) {
            f->data = malloc(f->size);
            if (f->data == NULL || fread(f->data, 1, f->size, in) != (size_t)f->size
                    || f->size < HEADER_SIZE || memcmp(f->data, "LPF1", HEADER_SIZE) != 0) {
                fclose(in);
                free(f->data);
                free(f);
                return NULL;
            }
            fclose(in);
            f->pos = HEADER_SIZE;
            return f;
        }
        fclose(in);
    }
    f->out = fopen(path, "wb");
    if (f->out == NULL || fwrite("LPF1", 1, HEADER_SIZE, f->out) != HEADER_SIZE) {
        if (f->out != NULL)
            fclose(f->out);
        free(f);
        return NULL;
    }
    return f;
}

JNIEXPORT jlong JNICALL Java_net_oblelix_jni_LPFS_createContext(JNIEnv *env, jclass cls, jstring path, jstring workDir)
{
    const char *p;
    struct lpfs *f;
    if (path == NULL)
        return 0;
    p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL)
        return 0;
    f = open_file(p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return (jlong)(intptr_t)f;
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_LPFS_releaseContext(JNIEnv *env, jclass cls, jlong ctx)
{
    struct lpfs *f = LPFS(ctx);
    if (f == NULL)
        return;
    if (f->out != NULL)
        fclose(f->out);
    free(f->data);
    free(f);
}

JNIEXPORT jbyteArray JNICALL Java_net_oblelix_jni_LPFS_readDumpFrame0(JNIEnv *env, jclass cls, jlong ctx)
{
    struct lpfs *f = LPFS(ctx);
    long pos, next, body;
    int tag;
    uint32_t frame, length;
    if (f == NULL || f->data == NULL)
        return NULL;
    for (pos = HEADER_SIZE; (next = read_record(f, pos, &tag, &frame, &body, &length)) >= 0; pos = next) {
        if (tag == 'D' && frame == 0)
            return new_bytes(env, f->data + body, length);
    }
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_net_oblelix_jni_LPFS_readDump(JNIEnv *env, jclass cls, jlong ctx, jint frame,
        jbyteArray outFrame)
{
    struct lpfs *f = LPFS(ctx);
    long pos, next, body, found = -1, found_body = 0;
    int tag;
    uint32_t at, length, found_frame = 0, found_length = 0;
    unsigned char b[4];
    if (f == NULL || f->data == NULL)
        return NULL;
    for (pos = HEADER_SIZE; (next = read_record(f, pos, &tag, &at, &body, &length)) >= 0; pos = next) {
        if (tag == 'D' && (int64_t)at <= frame) {
            found = next;
            found_body = body;
            found_frame = at;
            found_length = length;
        }
    }
    put32(b, found_frame);
    if (outFrame != NULL && (*env)->GetArrayLength(env, outFrame) >= 4)
        (*env)->SetByteArrayRegion(env, outFrame, 0, 4, (jbyte *)b);
    if (found < 0) {
        f->pos = HEADER_SIZE;
        return NULL;
    }
    f->pos = found;
    return new_bytes(env, f->data + found_body, found_length);
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_LPFS_writeDump(JNIEnv *env, jclass cls, jlong ctx, jint frame,
        jbyteArray state)
{
    struct lpfs *f = LPFS(ctx);
    unsigned char head[9];
    jsize n;
    jbyte *bytes;
    if (f == NULL || f->out == NULL || state == NULL)
        return;
    n = (*env)->GetArrayLength(env, state);
    head[0] = 'D';
    put32(head + 1, (uint32_t)frame);
    put32(head + 5, (uint32_t)n);
    bytes = (*env)->GetByteArrayElements(env, state, NULL);
    if (bytes == NULL)
        return;
    fwrite(head, 1, sizeof(head), f->out);
    fwrite(bytes, 1, n, f->out);
    (*env)->ReleaseByteArrayElements(env, state, bytes, JNI_ABORT);
}

JNIEXPORT jbyteArray JNICALL Java_net_oblelix_jni_LPFS_readTick(JNIEnv *env, jclass cls, jlong ctx)
{
    struct lpfs *f = LPFS(ctx);
    long next, body;
    int tag;
    uint32_t frame, length;
    if (f == NULL || f->data == NULL)
        return NULL;
    while ((next = read_record(f, f->pos, &tag, &frame, &body, &length)) >= 0) {
        f->pos = next;
        if (tag == 'T')
            return new_bytes(env, f->data + body - 4, 6);
    }
    return NULL;
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_LPFS_writeTick2(JNIEnv *env, jclass cls, jlong ctx, jint frame,
        jint key, jint extra)
{
    struct lpfs *f = LPFS(ctx);
    unsigned char r[7];
    if (f == NULL || f->out == NULL)
        return;
    r[0] = 'T';
    put32(r + 1, (uint32_t)frame);
    r[5] = key & 0xFF;
    r[6] = extra & 0xFF;
    fwrite(r, 1, sizeof(r), f->out);
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_LPFS_writeTick(JNIEnv *env, jclass cls, jlong ctx, jint frame, jint key)
{
    Java_net_oblelix_jni_LPFS_writeTick2(env, cls, ctx, frame, key, 0);
}
