/*
 * Game Gear core behind EmulatorView. loadRom creates a native context handle, later
 * GameGearEmulator calls take it, and each run or skip renders into a 160x144 RGB_565 bitmap that
 * drawFrame scales onto the surface. Score, game-over and both keyboard locks are fixed at 0 or
 * false.
 */
package app.emulator

import config.AppConfig
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import net.oblelix.api.model.game.KindType
import net.oblelix.jni.GameGearEmulator

class GameGearView(context: Context) : EmulatorView(context) {

    private var emulatorContext: Long = 0
    /**
     * Filled by the native tick and skip calls; its size matches visibleRect, which surfaceChanged
     * uses as the frame size.
     */
    private val vram = Bitmap.createBitmap(160, 144, Bitmap.Config.RGB_565)
    private val visibleRect = Rect(0, 0, 160, 144)

    override val type = KindType.GameGear

    override val score: Long
        get() = 0

    override val isGameOver: Boolean
        get() = false

    override val isCapsLocking: Boolean
        get() = false

    override val isKanaLocking: Boolean
        get() = false

    override fun release() {
        releaseContext()
    }

    /**
     * Calls into the core only when the value changes, so repeating the same volume makes no
     * native call.
     */
    override fun updateGain(gain: Int) {
        if (this.gain != gain) {
            this.gain = gain
            GameGearEmulator.updateGain(emulatorContext, gain)
        }
    }

    /**
     * Only stores the value; it reaches the core when loadRom creates the next context.
     */
    override fun applyGain(gain: Int) {
        this.gain = gain
    }

    override fun loadRom(rom: ByteArray?, code: String): Boolean {

        releaseContext()

        emulatorContext = GameGearEmulator.createContext(code, rom, gain)

        // A zero handle means creation failed; reset and runFrames do nothing while the handle is
        // zero.
        return emulatorContext != 0L
    }

    override val frame: Bitmap
        get() = vram

    override val displayRect: Rect
        get() = visibleRect

    override fun reset() {
        if (0L != emulatorContext) {
            GameGearEmulator.reset(emulatorContext)
        }
    }

    override fun runFrames(frames: Int, blips: Int) {
        if (0L != emulatorContext) {
            GameGearEmulator.tick(emulatorContext, frames, vram)
            drawFrame(vram, visibleRect)
        }
    }

    override fun skipFrames(frames: Int, blips: Int) {
        GameGearEmulator.skip(emulatorContext, frames, vram)
        drawFrame(vram, visibleRect)
    }

    override fun saveState(): ByteArray {
        return GameGearEmulator.saveState(emulatorContext)
    }

    /**
     * On success it skips zero frames to refresh the bitmap, loads the same state again, then
     * draws, and it returns whether the first load succeeded.
     */
    override fun restoreState(data: ByteArray): Boolean {
        val result = GameGearEmulator.loadState(emulatorContext, data)
        if (result) {
            skipFrames(0, 0)
            GameGearEmulator.loadState(emulatorContext, data)
            drawFrame(vram, visibleRect)
        }
        return result
    }

    fun releaseContext() {
        if (0L != emulatorContext) {
            if (AppConfig.DEBUG) {
                Log.d("PicoPico", "destroy GameGear emulator context: $emulatorContext")
            }
            GameGearEmulator.releaseContext(emulatorContext)
            emulatorContext = 0
        }
    }
}
