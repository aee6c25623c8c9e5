/*
 * Runs a NES core through native calls that share one context handle, and draws frames into a
 * fixed 256x240 RGB_565 bitmap. loadRom must be called first. Until it has been called the handle
 * is 0, and reset and runFrames do nothing. A gain set by applyGain reaches the core only when the
 * next context is created. updateGain also pushes a changed value to a running core.
 * releaseContext frees the handle and sets it back to 0, so releasing twice does nothing.
 */
package app.emulator

import config.AppConfig
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import net.oblelix.api.model.game.KindType
import net.oblelix.jni.NesEmulator

/**
 * The NES (Family Computer) screen. The context is created with the gain and the ROM is loaded
 * into it afterwards; skip runs a frame without drawing, so the picture is fetched with getVRAM.
 */
class FamilyComputerView(context: Context) : EmulatorView(context) {

    private var emulatorContext: Long = 0
    private val vram = Bitmap.createBitmap(256, 240, Bitmap.Config.RGB_565)
    private val visibleRect = Rect(0, 0, 256, 240)

    override val type = KindType.FamilyComputer

    override val score: Long
        get() = NesEmulator.getScore(emulatorContext)

    override val isGameOver: Boolean
        get() = NesEmulator.isGameOver(emulatorContext)

    override val isCapsLocking: Boolean
        get() = false

    override val isKanaLocking: Boolean
        get() = false

    override fun release() {
        releaseContext()
    }

    override fun updateGain(gain: Int) {
        // Only a changed value reaches the core; setting the same gain again makes no native call.
        if (this.gain != gain) {
            this.gain = gain
            NesEmulator.updateGain(emulatorContext, gain)
        }
    }

    override fun applyGain(gain: Int) {
        this.gain = gain
    }

    override fun loadRom(rom: ByteArray?, code: String): Boolean {
        releaseContext()
        emulatorContext = NesEmulator.createContext(gain)
        // When creation returns 0, the ROM is never loaded and false is returned. When creation
        // succeeds but loadRom fails, the handle stays set.
        return emulatorContext != 0L && NesEmulator.loadRom(emulatorContext, rom, code)
    }

    override val frame: Bitmap
        get() = vram

    override val displayRect: Rect
        get() = visibleRect

    override fun reset() {
        if (0L != emulatorContext) {
            NesEmulator.reset(emulatorContext)
        }
    }

    override fun runFrames(frames: Int, blips: Int) {
        if (0L != emulatorContext) {
            NesEmulator.tick(emulatorContext, frames, vram)
            drawFrame(vram, visibleRect)
        }
    }

    override fun skipFrames(frames: Int, blips: Int) {
        NesEmulator.skip(emulatorContext, frames)
    }

    override fun saveState(): ByteArray {
        return NesEmulator.saveState(emulatorContext)
    }

    override fun restoreState(data: ByteArray): Boolean {
        val result = NesEmulator.loadState(emulatorContext, data)
        if (result) {
            // A restored state has not been drawn yet. The picture is copied out now so the screen
            // shows the restored state at once, without waiting for the next tick.
            NesEmulator.getVRAM(emulatorContext, vram)
            drawFrame(vram, visibleRect)
        }
        return result
    }

    fun releaseContext() {
        if (0L != emulatorContext) {
            if (AppConfig.DEBUG) {
                Log.d("PicoPico", "destroy NES emulator context: $emulatorContext")
            }
            NesEmulator.releaseContext(emulatorContext)
            emulatorContext = 0
        }
    }
}
