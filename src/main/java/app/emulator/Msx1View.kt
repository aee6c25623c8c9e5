/*
 * MSX1 core behind EmulatorView. Like the Game Gear view it owns one native context handle made in
 * loadRom, but it also reads the MSX1J.BIN BIOS asset and passes it with the ROM, and it draws
 * into a 256x240 bitmap. Score, game-over, caps and kana state and the X and Y positions all come
 * from the native core, so run's keyboard-lock sync and score preview see live values here.
 */
package app.emulator

import config.AppConfig
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import net.oblelix.api.model.game.KindType
import net.oblelix.jni.Msx1Emulator
import java.io.IOException

class Msx1View(context: Context) : EmulatorView(context) {

    private var emulatorContext: Long = 0
    private val vram = Bitmap.createBitmap(256, 240, Bitmap.Config.RGB_565)
    /**
     * Read from assets on the first loadRom and kept for later loads, so the file is opened once
     * per view.
     */
    private var bios: ByteArray? = null
    private val visibleRect = Rect(0, 0, 256, 240)

    override val type: KindType
        get() = KindType.MSX1

    override val score: Long
        get() = Msx1Emulator.getScore(emulatorContext)

    override val isGameOver: Boolean
        get() = Msx1Emulator.isGameOver(emulatorContext)

    override val isCapsLocking: Boolean
        get() = Msx1Emulator.isCapsLocking(emulatorContext)

    override val isKanaLocking: Boolean
        get() = Msx1Emulator.isKanaLocking(emulatorContext)


    /**
     * Read from the core on every access; no value is cached.
     */
    val positionX: Int
        get() = Msx1Emulator.getPositionX(emulatorContext)

    val positionY: Int
        get() = Msx1Emulator.getPositionY(emulatorContext)

    override fun release() {
        releaseContext()
    }

    override fun updateGain(gain: Int) {
        if (this.gain != gain) {
            this.gain = gain
            Msx1Emulator.updateGain(emulatorContext, gain)
        }
    }

    override fun applyGain(gain: Int) {
        this.gain = gain
    }

    @Throws(IOException::class)
    override fun loadRom(rom: ByteArray?, code: String): Boolean {

        releaseContext()

        if (null == bios) {
            // The asset read may throw IOException, which loadRom declares; bios then stays null,
            // so the next load tries again.
            val input = context.assets.open("MSX1J.BIN")
            bios = input.readBytes()
        }

        emulatorContext = Msx1Emulator.createContext(code, rom, bios, gain)

        return emulatorContext != 0L
    }

    override val frame: Bitmap
        get() = vram

    override val displayRect: Rect
        get() = visibleRect

    override fun reset() {
        if (0L != emulatorContext) {
            Msx1Emulator.reset(emulatorContext)
        }
    }

    override fun runFrames(frames: Int, blips: Int) {
        if (0L != emulatorContext) {
            // The third argument is always 0 here; blips is passed through as given.
            Msx1Emulator.tick(emulatorContext, frames, 0, blips, vram)
            drawFrame(vram, visibleRect)
        }
    }

    override fun skipFrames(frames: Int, blips: Int) {
        Msx1Emulator.skip(emulatorContext, frames, 0, blips, vram)
        drawFrame(vram, visibleRect)
    }

    override fun saveState(): ByteArray {
        return Msx1Emulator.saveState(emulatorContext)
    }

    /**
     * Same sequence as the Game Gear view: load, skip zero frames, load again, draw. It returns
     * whether the first load succeeded.
     */
    override fun restoreState(data: ByteArray): Boolean {
        val result = Msx1Emulator.loadState(emulatorContext, data)
        if (result) {
            skipFrames(0, 0)
            Msx1Emulator.loadState(emulatorContext, data)
            drawFrame(vram, visibleRect)
        }
        return result
    }

    fun releaseContext() {
        if (0L != emulatorContext) {
            if (AppConfig.DEBUG) {
                Log.d("PicoPico", "destroy MSX1 emulator context: $emulatorContext")
            }
            Msx1Emulator.releaseContext(emulatorContext)
            emulatorContext = 0
        }
    }
}
