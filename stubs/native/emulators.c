/* Stand-in for the emulator cores of libnative-lib.so (not the real emulators). */
/*
 * One small engine serves all four consoles (GameGear, MSX1, MSX2, NES). It is not an emulator:
 * each frame moves a 16x16 square with the direction keys over a background whose colour comes
 * from a hash of the ROM/BIOS bytes, with a light band that scrolls with the frame count.
 *
 * Input keys are pad bits: A 0x01, B 0x02, select 0x04, start 0x08, up 0x10, down 0x20,
 * left 0x40, right 0x80. MSX "extra" is the keyboard code (0 = none).
 *
 * Rules, the same on every console:
 * - score: +1 for each frame played, +50 for each new press of A, B or a keyboard key;
 * - game over: the square is pushed against an edge of the screen; the square then stops, the
 *   picture darkens and the score stays; reset starts again;
 * - MSX caps lock toggles on a press of keyboard code 31 (the keyboard's CAPS key), kana lock on
 *   26 (its KANA key);
 * - MSX position: the square's centre on a 72x40 cell map.
 *
 * A state is 32 bytes, big-endian: "ES", console, version 1, ROM hash (4), frame (4), x (4),
 * y (4), score (8), last keys, last extra, flags (1 game over, 2 caps, 4 kana), 0.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define CONSOLE_GG 1
#define CONSOLE_MSX1 2
#define CONSOLE_MSX2 3
#define CONSOLE_NES 4

#define SQUARE 16
#define STATE_SIZE 32
#define KEY_CAPS 31
#define KEY_KANA 26

struct emu {
    int console;
    int width, height;
    unsigned char *images[7];
    int image_count;
    uint32_t hash;
    int gain;
    uint32_t frame;
    int x, y;
    int64_t score;
    int keys, extra;
    int game_over, caps, kana;
};

static uint32_t hash_bytes(uint32_t h, const unsigned char *p, int n)
{
    int i;
    for (i = 0; i < n; i++) {
        h ^= p[i];
        h *= 16777619u;
    }
    return h;
}

static void emu_reset(struct emu *e)
{
    e->frame = 0;
    e->x = (e->width - SQUARE) / 2;
    e->y = (e->height - SQUARE) / 2;
    e->score = 0;
    e->keys = 0;
    e->extra = 0;
    e->game_over = 0;
    e->caps = 0;
    e->kana = 0;
}

static struct emu *emu_new(int console, int width, int height, int gain)
{
    struct emu *e = calloc(1, sizeof(struct emu));
    if (e == NULL)
        return NULL;
    e->console = console;
    e->width = width;
    e->height = height;
    e->gain = gain;
    e->hash = 2166136261u;
    emu_reset(e);
    return e;
}

/* Copies one ROM/BIOS image into the context and folds it into the hash. */
static int emu_add_image(JNIEnv *env, struct emu *e, jbyteArray data)
{
    int n;
    unsigned char *copy;
    if (data == NULL)
        return 1;
    n = (*env)->GetArrayLength(env, data);
    copy = malloc(n > 0 ? n : 1);
    if (copy == NULL)
        return 0;
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)copy);
    e->hash = hash_bytes(e->hash, copy, n);
    e->images[e->image_count++] = copy;
    return 1;
}

static void emu_free(struct emu *e)
{
    int i;
    if (e == NULL)
        return;
    for (i = 0; i < e->image_count; i++)
        free(e->images[i]);
    free(e);
}

static void emu_step(struct emu *e, int keys, int extra)
{
    int pressed = keys & ~e->keys;
    int nx = e->x, ny = e->y;

    e->frame++;
    if (extra != 0 && extra != e->extra) {
        if (extra == KEY_CAPS)
            e->caps = !e->caps;
        else if (extra == KEY_KANA)
            e->kana = !e->kana;
    }
    if (!e->game_over) {
        if (keys & 0x10) ny -= 2;
        if (keys & 0x20) ny += 2;
        if (keys & 0x40) nx -= 2;
        if (keys & 0x80) nx += 2;
        if (nx < 0 || ny < 0 || nx > e->width - SQUARE || ny > e->height - SQUARE) {
            e->game_over = 1;
            nx = nx < 0 ? 0 : (nx > e->width - SQUARE ? e->width - SQUARE : nx);
            ny = ny < 0 ? 0 : (ny > e->height - SQUARE ? e->height - SQUARE : ny);
        } else {
            e->score += 1;
            if (pressed & 0x03)
                e->score += 50;
            if (extra != 0 && extra != e->extra)
                e->score += 50;
        }
        e->x = nx;
        e->y = ny;
    }
    e->keys = keys;
    e->extra = extra;
}

/* Draws the picture into an android.graphics.Bitmap through its Java methods. */
static void emu_draw(JNIEnv *env, struct emu *e, jobject bitmap)
{
    jclass cls;
    jmethodID get_width, get_height, set_pixels;
    jintArray array;
    jint *pixels;
    int w, h, px, py;
    uint32_t bg, band, square;

    if (bitmap == NULL)
        return;
    cls = (*env)->GetObjectClass(env, bitmap);
    get_width = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    get_height = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    set_pixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    (*env)->DeleteLocalRef(env, cls);
    if (get_width == NULL || get_height == NULL || set_pixels == NULL)
        return;
    w = (*env)->CallIntMethod(env, bitmap, get_width);
    if ((*env)->ExceptionCheck(env))
        return;
    h = (*env)->CallIntMethod(env, bitmap, get_height);
    if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0)
        return;

    bg = e->hash & 0x7F7F7F;
    if (e->game_over)
        bg = (bg >> 1) & 0x7F7F7F;
    band = bg + 0x303030;
    if (e->game_over)
        square = 0xE02020;
    else if (e->keys & 0x01)
        square = 0xFFE040;
    else if (e->keys & 0x02)
        square = 0x40E0FF;
    else
        square = 0xFFFFFF;

    array = (*env)->NewIntArray(env, w * h);
    if (array == NULL)
        return;
    pixels = (*env)->GetIntArrayElements(env, array, NULL);
    if (pixels == NULL)
        return;
    for (py = 0; py < h; py++) {
        int fy = py * e->height / h;
        int in_band = (uint32_t)(fy + e->height - e->frame % e->height) % e->height < 8;
        for (px = 0; px < w; px++) {
            int fx = px * e->width / w;
            uint32_t c;
            if (fx >= e->x && fx < e->x + SQUARE && fy >= e->y && fy < e->y + SQUARE)
                c = square;
            else
                c = in_band ? band : bg;
            pixels[py * w + px] = (jint)(0xFF000000u | c);
        }
    }
    (*env)->ReleaseIntArrayElements(env, array, pixels, 0);
    (*env)->CallVoidMethod(env, bitmap, set_pixels, array, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, array);
}

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = v >> 24;
    p[1] = v >> 16;
    p[2] = v >> 8;
    p[3] = v;
}

static uint32_t get32(const unsigned char *p)
{
    return ((uint32_t)p[0] << 24) | ((uint32_t)p[1] << 16) | ((uint32_t)p[2] << 8) | p[3];
}

/* Returns the state's bytes; an empty array when there is no context. */
static jbyteArray emu_save(JNIEnv *env, struct emu *e)
{
    unsigned char s[STATE_SIZE];
    jbyteArray out;
    if (e == NULL)
        return (*env)->NewByteArray(env, 0);
    memset(s, 0, sizeof(s));
    s[0] = 'E';
    s[1] = 'S';
    s[2] = e->console;
    s[3] = 1;
    put32(s + 4, e->hash);
    put32(s + 8, e->frame);
    put32(s + 12, (uint32_t)e->x);
    put32(s + 16, (uint32_t)e->y);
    put32(s + 20, (uint32_t)((uint64_t)e->score >> 32));
    put32(s + 24, (uint32_t)e->score);
    s[28] = e->keys;
    s[29] = e->extra;
    s[30] = (e->game_over ? 1 : 0) | (e->caps ? 2 : 0) | (e->kana ? 4 : 0);
    out = (*env)->NewByteArray(env, STATE_SIZE);
    if (out != NULL)
        (*env)->SetByteArrayRegion(env, out, 0, STATE_SIZE, (jbyte *)s);
    return out;
}

/* Restores a state from emu_save; false if it is not one of this console and ROM. */
static jboolean emu_load(JNIEnv *env, struct emu *e, jbyteArray data)
{
    unsigned char s[STATE_SIZE];
    int x, y;
    if (e == NULL || data == NULL || (*env)->GetArrayLength(env, data) != STATE_SIZE)
        return JNI_FALSE;
    (*env)->GetByteArrayRegion(env, data, 0, STATE_SIZE, (jbyte *)s);
    x = (int)get32(s + 12);
    y = (int)get32(s + 16);
    if (s[0] != 'E' || s[1] != 'S' || s[2] != e->console || s[3] != 1 || get32(s + 4) != e->hash
            || x < 0 || y < 0 || x > e->width - SQUARE || y > e->height - SQUARE || s[30] > 7)
        return JNI_FALSE;
    e->frame = get32(s + 8);
    e->x = x;
    e->y = y;
    e->score = (int64_t)(((uint64_t)get32(s + 20) << 32) | get32(s + 24));
    e->keys = s[28];
    e->extra = s[29];
    e->game_over = s[30] & 1;
    e->caps = (s[30] & 2) != 0;
    e->kana = (s[30] & 4) != 0;
    return JNI_TRUE;
}

/* Pad bits to the play log and back: the two nibbles swap (up, down, left, right, A, B,
 * select, start in the log). Only the low byte is kept, as the log stores one byte. */
static jint swap_nibbles(jint v)
{
    return ((v >> 4) & 0x0F) | ((v & 0x0F) << 4);
}

#define EMU(ctx) ((struct emu *)(intptr_t)(ctx))

/* GameGear */

JNIEXPORT jlong JNICALL Java_net_oblelix_jni_GameGearEmulator_createContext(JNIEnv *env, jclass cls,
        jstring code, jbyteArray rom, jint gain)
{
    struct emu *e = emu_new(CONSOLE_GG, 160, 144, gain);
    if (e == NULL || !emu_add_image(env, e, rom)) {
        emu_free(e);
        return 0;
    }
    return (jlong)(intptr_t)e;
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_GameGearEmulator_releaseContext(JNIEnv *env, jclass cls, jlong ctx)
{
    emu_free(EMU(ctx));
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_GameGearEmulator_tick(JNIEnv *env, jclass cls, jlong ctx,
        jint keys, jobject bitmap)
{
    if (ctx == 0)
        return;
    emu_step(EMU(ctx), keys, 0);
    emu_draw(env, EMU(ctx), bitmap);
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_GameGearEmulator_skip(JNIEnv *env, jclass cls, jlong ctx,
        jint keys, jobject bitmap)
{
    Java_net_oblelix_jni_GameGearEmulator_tick(env, cls, ctx, keys, bitmap);
}

JNIEXPORT jbyteArray JNICALL Java_net_oblelix_jni_GameGearEmulator_saveState(JNIEnv *env, jclass cls, jlong ctx)
{
    return emu_save(env, EMU(ctx));
}

JNIEXPORT jboolean JNICALL Java_net_oblelix_jni_GameGearEmulator_loadState(JNIEnv *env, jclass cls, jlong ctx,
        jbyteArray data)
{
    return emu_load(env, EMU(ctx), data);
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_GameGearEmulator_updateGain(JNIEnv *env, jclass cls, jlong ctx, jint gain)
{
    if (ctx != 0)
        EMU(ctx)->gain = gain;
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_GameGearEmulator_reset(JNIEnv *env, jclass cls, jlong ctx)
{
    if (ctx != 0)
        emu_reset(EMU(ctx));
}

JNIEXPORT jint JNICALL Java_net_oblelix_jni_GameGearEmulator_convertFromPlayLog(JNIEnv *env, jclass cls, jint v)
{
    return swap_nibbles(v);
}

JNIEXPORT jint JNICALL Java_net_oblelix_jni_GameGearEmulator_convertToPlayLog(JNIEnv *env, jclass cls, jint v)
{
    return swap_nibbles(v);
}

/* MSX1: createContext(code, rom, bios, gain) as Msx1View calls it */

JNIEXPORT jlong JNICALL Java_net_oblelix_jni_Msx1Emulator_createContext(JNIEnv *env, jclass cls,
        jstring code, jbyteArray rom, jbyteArray bios, jint gain)
{
    struct emu *e = emu_new(CONSOLE_MSX1, 256, 240, gain);
    if (e == NULL || !emu_add_image(env, e, rom) || !emu_add_image(env, e, bios)) {
        emu_free(e);
        return 0;
    }
    return (jlong)(intptr_t)e;
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_Msx1Emulator_releaseContext(JNIEnv *env, jclass cls, jlong ctx)
{
    emu_free(EMU(ctx));
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_Msx1Emulator_tick(JNIEnv *env, jclass cls, jlong ctx,
        jint keys, jint unused, jint extra, jobject bitmap)
{
    if (ctx == 0)
        return;
    emu_step(EMU(ctx), keys, extra);
    emu_draw(env, EMU(ctx), bitmap);
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_Msx1Emulator_skip(JNIEnv *env, jclass cls, jlong ctx,
        jint keys, jint unused, jint extra, jobject bitmap)
{
    Java_net_oblelix_jni_Msx1Emulator_tick(env, cls, ctx, keys, unused, extra, bitmap);
}

JNIEXPORT jbyteArray JNICALL Java_net_oblelix_jni_Msx1Emulator_saveState(JNIEnv *env, jclass cls, jlong ctx)
{
    return emu_save(env, EMU(ctx));
}

JNIEXPORT jboolean JNICALL Java_net_oblelix_jni_Msx1Emulator_loadState(JNIEnv *env, jclass cls, jlong ctx,
        jbyteArray data)
{
    return emu_load(env, EMU(ctx), data);
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_Msx1Emulator_updateGain(JNIEnv *env, jclass cls, jlong ctx, jint gain)
{
    if (ctx != 0)
        EMU(ctx)->gain = gain;
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_Msx1Emulator_reset(JNIEnv *env, jclass cls, jlong ctx)
{
    if (ctx != 0)
        emu_reset(EMU(ctx));
}

JNIEXPORT jint JNICALL Java_net_oblelix_jni_Msx1Emulator_convertToPlayLog(JNIEnv *env, jclass cls, jint v)
{
    return swap_nibbles(v);
}

JNIEXPORT jint JNICALL Java_net_oblelix_jni_Msx1Emulator_convertFromPlayLog(JNIEnv *env, jclass cls, jint v)
{
    return swap_nibbles(v);
}

JNIEXPORT jlong JNICALL Java_net_oblelix_jni_Msx1Emulator_getScore(JNIEnv *env, jclass cls, jlong ctx)
{
    return ctx != 0 ? EMU(ctx)->score : 0;
}

JNIEXPORT jint JNICALL Java_net_oblelix_jni_Msx1Emulator_getPositionX(JNIEnv *env, jclass cls, jlong ctx)
{
    return ctx != 0 ? (EMU(ctx)->x + SQUARE / 2) * 72 / EMU(ctx)->width : 0;
}

JNIEXPORT jint JNICALL Java_net_oblelix_jni_Msx1Emulator_getPositionY(JNIEnv *env, jclass cls, jlong ctx)
{
    return ctx != 0 ? (EMU(ctx)->y + SQUARE / 2) * 40 / EMU(ctx)->height : 0;
}

JNIEXPORT jboolean JNICALL Java_net_oblelix_jni_Msx1Emulator_isGameOver(JNIEnv *env, jclass cls, jlong ctx)
{
    return ctx != 0 && EMU(ctx)->game_over;
}

JNIEXPORT jboolean JNICALL Java_net_oblelix_jni_Msx1Emulator_isKanaLocking(JNIEnv *env, jclass cls, jlong ctx)
{
    return ctx != 0 && EMU(ctx)->kana;
}

JNIEXPORT jboolean JNICALL Java_net_oblelix_jni_Msx1Emulator_isCapsLocking(JNIEnv *env, jclass cls, jlong ctx)
{
    return ctx != 0 && EMU(ctx)->caps;
}

/* MSX2: seven images, then three ints; the last is taken as the gain, as for MSX1 */

JNIEXPORT jlong JNICALL Java_net_oblelix_jni_Msx2Emulator_createContext(JNIEnv *env, jclass cls,
        jstring code, jbyteArray image1, jbyteArray image2, jbyteArray image3, jbyteArray image4,
        jbyteArray image5, jbyteArray image6, jbyteArray image7, jint type1, jint type2, jint gain)
{
    struct emu *e = emu_new(CONSOLE_MSX2, 256, 240, gain);
    if (e == NULL || !emu_add_image(env, e, image1) || !emu_add_image(env, e, image2)
            || !emu_add_image(env, e, image3) || !emu_add_image(env, e, image4)
            || !emu_add_image(env, e, image5) || !emu_add_image(env, e, image6)
            || !emu_add_image(env, e, image7)) {
        emu_free(e);
        return 0;
    }
    return (jlong)(intptr_t)e;
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_Msx2Emulator_releaseContext(JNIEnv *env, jclass cls, jlong ctx)
{
    emu_free(EMU(ctx));
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_Msx2Emulator_tick(JNIEnv *env, jclass cls, jlong ctx,
        jint keys, jint unused, jint extra, jobject bitmap)
{
    if (ctx == 0)
        return;
    emu_step(EMU(ctx), keys, extra);
    emu_draw(env, EMU(ctx), bitmap);
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_Msx2Emulator_skip(JNIEnv *env, jclass cls, jlong ctx,
        jint keys, jint unused, jint extra, jobject bitmap)
{
    Java_net_oblelix_jni_Msx2Emulator_tick(env, cls, ctx, keys, unused, extra, bitmap);
}

JNIEXPORT jbyteArray JNICALL Java_net_oblelix_jni_Msx2Emulator_saveState(JNIEnv *env, jclass cls, jlong ctx)
{
    return emu_save(env, EMU(ctx));
}

JNIEXPORT jboolean JNICALL Java_net_oblelix_jni_Msx2Emulator_loadState(JNIEnv *env, jclass cls, jlong ctx,
        jbyteArray data)
{
    return emu_load(env, EMU(ctx), data);
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_Msx2Emulator_updateGain(JNIEnv *env, jclass cls, jlong ctx, jint gain)
{
    if (ctx != 0)
        EMU(ctx)->gain = gain;
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_Msx2Emulator_reset(JNIEnv *env, jclass cls, jlong ctx)
{
    if (ctx != 0)
        emu_reset(EMU(ctx));
}

JNIEXPORT jint JNICALL Java_net_oblelix_jni_Msx2Emulator_convertToPlayLog(JNIEnv *env, jclass cls, jint v)
{
    return swap_nibbles(v);
}

JNIEXPORT jint JNICALL Java_net_oblelix_jni_Msx2Emulator_convertFromPlayLog(JNIEnv *env, jclass cls, jint v)
{
    return swap_nibbles(v);
}

JNIEXPORT jlong JNICALL Java_net_oblelix_jni_Msx2Emulator_getScore(JNIEnv *env, jclass cls, jlong ctx)
{
    return ctx != 0 ? EMU(ctx)->score : 0;
}

JNIEXPORT jboolean JNICALL Java_net_oblelix_jni_Msx2Emulator_isGameOver(JNIEnv *env, jclass cls, jlong ctx)
{
    return ctx != 0 && EMU(ctx)->game_over;
}

/* NES: createContext(gain); loadRom gives the ROM; skip runs one frame without drawing */

JNIEXPORT jlong JNICALL Java_net_oblelix_jni_NesEmulator_createContext(JNIEnv *env, jclass cls, jint gain)
{
    return (jlong)(intptr_t)emu_new(CONSOLE_NES, 256, 240, gain);
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_NesEmulator_releaseContext(JNIEnv *env, jclass cls, jlong ctx)
{
    emu_free(EMU(ctx));
}

JNIEXPORT jboolean JNICALL Java_net_oblelix_jni_NesEmulator_loadRom(JNIEnv *env, jclass cls, jlong ctx,
        jbyteArray rom, jstring code)
{
    struct emu *e = EMU(ctx);
    int i;
    if (e == NULL || rom == NULL || (*env)->GetArrayLength(env, rom) == 0)
        return JNI_FALSE;
    for (i = 0; i < e->image_count; i++)
        free(e->images[i]);
    e->image_count = 0;
    e->hash = 2166136261u;
    if (!emu_add_image(env, e, rom))
        return JNI_FALSE;
    emu_reset(e);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_NesEmulator_tick(JNIEnv *env, jclass cls, jlong ctx,
        jint keys, jobject bitmap)
{
    if (ctx == 0)
        return;
    emu_step(EMU(ctx), keys, 0);
    emu_draw(env, EMU(ctx), bitmap);
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_NesEmulator_skip(JNIEnv *env, jclass cls, jlong ctx, jint keys)
{
    if (ctx != 0)
        emu_step(EMU(ctx), keys, 0);
}

JNIEXPORT jbyteArray JNICALL Java_net_oblelix_jni_NesEmulator_saveState(JNIEnv *env, jclass cls, jlong ctx)
{
    return emu_save(env, EMU(ctx));
}

JNIEXPORT jboolean JNICALL Java_net_oblelix_jni_NesEmulator_loadState(JNIEnv *env, jclass cls, jlong ctx,
        jbyteArray data)
{
    return emu_load(env, EMU(ctx), data);
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_NesEmulator_updateGain(JNIEnv *env, jclass cls, jlong ctx, jint gain)
{
    if (ctx != 0)
        EMU(ctx)->gain = gain;
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_NesEmulator_reset(JNIEnv *env, jclass cls, jlong ctx)
{
    if (ctx != 0)
        emu_reset(EMU(ctx));
}

JNIEXPORT void JNICALL Java_net_oblelix_jni_NesEmulator_getVRAM(JNIEnv *env, jclass cls, jlong ctx, jobject bitmap)
{
    if (ctx != 0)
        emu_draw(env, EMU(ctx), bitmap);
}

JNIEXPORT jlong JNICALL Java_net_oblelix_jni_NesEmulator_getScore(JNIEnv *env, jclass cls, jlong ctx)
{
    return ctx != 0 ? EMU(ctx)->score : 0;
}

JNIEXPORT jboolean JNICALL Java_net_oblelix_jni_NesEmulator_isGameOver(JNIEnv *env, jclass cls, jlong ctx)
{
    return ctx != 0 && EMU(ctx)->game_over;
}
