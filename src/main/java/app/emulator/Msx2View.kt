package app.emulator

import config.AppConfig
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import net.oblelix.api.model.game.KindType
import net.oblelix.jni.Msx2Emulator

/**
 * The MSX2 screen, like Msx1View. The context takes the code, the ROM, six BIOS images and three
 * ints, the last the gain; the app holds no MSX2 BIOS images, so those go as null and the two
 * middle ints as 0. MSX2 has no caps, kana or position natives.
 */
class Msx2View(context: Context) : EmulatorView(context) {

    private var emulatorContext: Long = 0
    private val vram = Bitmap.createBitmap(256, 240, Bitmap.Config.RGB_565)
    private val visibleRect = Rect(0, 0, 256, 240)

    override val type = KindType.MSX2

    override val score: Long
        get() = Msx2Emulator.getScore(emulatorContext)

    override val isGameOver: Boolean
        get() = Msx2Emulator.isGameOver(emulatorContext)

    override val isCapsLocking: Boolean
        get() = false

    override val isKanaLocking: Boolean
        get() = false

    override fun release() {
        releaseContext()
    }

    override fun updateGain(gain: Int) {
        if (this.gain != gain) {
            this.gain = gain
            Msx2Emulator.updateGain(emulatorContext, gain)
        }
    }

    override fun applyGain(gain: Int) {
        this.gain = gain
    }

    override fun loadRom(rom: ByteArray?, code: String): Boolean {
        releaseContext()
        emulatorContext = Msx2Emulator.createContext(code, rom, null, null, null, null, null, null, 0, 0, gain)
        return emulatorContext != 0L
    }

    override val frame: Bitmap
        get() = vram

    override val displayRect: Rect
        get() = visibleRect

    override fun reset() {
        if (0L != emulatorContext) {
            Msx2Emulator.reset(emulatorContext)
        }
    }

    override fun runFrames(frames: Int, blips: Int) {
        if (0L != emulatorContext) {
            Msx2Emulator.tick(emulatorContext, frames, 0, blips, vram)
            drawFrame(vram, visibleRect)
        }
    }

    override fun skipFrames(frames: Int, blips: Int) {
        Msx2Emulator.skip(emulatorContext, frames, 0, blips, vram)
        drawFrame(vram, visibleRect)
    }

    override fun saveState(): ByteArray {
        return Msx2Emulator.saveState(emulatorContext)
    }

    override fun restoreState(data: ByteArray): Boolean {
        val result = Msx2Emulator.loadState(emulatorContext, data)
        if (result) {
            // As for MSX1: a zero-frame skip draws the state, then it is loaded again.
            skipFrames(0, 0)
            Msx2Emulator.loadState(emulatorContext, data)
            drawFrame(vram, visibleRect)
        }
        return result
    }

    fun releaseContext() {
        if (0L != emulatorContext) {
            if (AppConfig.DEBUG) {
                Log.d("PicoPico", "destroy MSX2 emulator context: $emulatorContext")
            }
            Msx2Emulator.releaseContext(emulatorContext)
            emulatorContext = 0
        }
    }
}
