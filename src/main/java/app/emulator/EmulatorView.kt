/*
 * Base surface for the emulator cores: subclasses wrap a native context and fill a bitmap, while
 * this class paces and draws frames, counts frames per second and runs the play loop. run loads
 * the ROM under the fragment's lock, then each turn feeds movie-log or pad and keyboard input to
 * the activity and posts lock, fps and score changes to the UI thread. surfaceChanged sets
 * screenRect, the letterboxed target that drawFrame scales into; until then it is empty. Attaching
 * registers the surface callbacks and detaching releases the core.
 */
package app.emulator

import config.AppConfig
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.player.callbacks.ButtonStateUpdater
import app.player.callbacks.PlayerTask
import app.player.callbacks.ScorePreviewUpdater
import net.oblelix.activity.player.GamepadFragment
import net.oblelix.activity.player.PlayerActivity
import net.oblelix.api.model.game.KindType
import net.oblelix.jni.LPFS
import java.io.IOException

abstract class EmulatorView(context: Context) : SurfaceView(context), SurfaceHolder.Callback {

    internal var surfaceReady = false

    private val paint = Paint()
    private val screenRect = Rect()
    /**
     * Per-frame target intervals in milliseconds, cycled by frameIndex; 17 + 17 + 16 gives 50 ms
     * per three frames, about 60 frames per second.
     */
    private val frameDelays = longArrayOf(17, 17, 16)
    var gain = 100
    private var frameIndex = 0
    private var lastFrameTime: Long = 0
    private var lastSecond: Long = 0
    private var framesThisSecond = 0
    var fps = 0
        private set

    abstract val type: KindType?

    abstract val score: Long

    abstract val isGameOver: Boolean

    abstract fun release()

    abstract fun updateGain(gain: Int)

    abstract fun applyGain(gain: Int)

    @Throws(IOException::class)
    abstract fun loadRom(rom: ByteArray?, code: String): Boolean

    abstract val frame: Bitmap

    abstract val displayRect: Rect

    abstract fun reset()

    abstract fun runFrames(frames: Int, blips: Int)

    abstract fun skipFrames(frames: Int, blips: Int)

    abstract fun saveState(): ByteArray

    abstract fun restoreState(data: ByteArray): Boolean

    abstract val isCapsLocking: Boolean

    abstract val isKanaLocking: Boolean

    fun drawFrame(vram: Bitmap, drawRect: Rect) {

        // From API 26 the whole surface is locked with a hardware canvas; older versions lock only
        // screenRect as the dirty area.
        val canvas =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) holder?.lockHardwareCanvas() else holder?.lockCanvas(
                screenRect
            )
        // A null canvas, as when the surface is not valid, returns before pacing and fps counting,
        // so that call neither sleeps nor counts a frame.
        if (canvas == null) return

        canvas.drawColor(-0x1000000)
        canvas.drawBitmap(vram, drawRect, screenRect, paint)

        holder.unlockCanvasAndPost(canvas)


        // Pace frames with a 17/17/16 ms cycle
        val now = System.currentTimeMillis()
        val et = now - lastFrameTime
        if (et < 16)
            // Sleeps the rest of the current slot: e.g. et 5 at frameIndex 0 sleeps 17 - 5 = 12
            // ms. Every slot is at least 16, so the sleep is always positive. At 16 ms or more
            // nothing sleeps, yet the slot still advances.
            Thread.sleep(frameDelays[frameIndex] - et)
        frameIndex = (frameIndex + 1) % 3

        framesThisSecond++
        val sec = now / 1000
        // Frames are bucketed by whole seconds of now; when the bucket changes, the count, which
        // already includes this frame, becomes fps and restarts at zero.
        if (sec != lastSecond) {
            lastSecond = sec
            fps = framesThisSecond
            framesThisSecond = 0
        }

        lastFrameTime = System.currentTimeMillis()
    }

    /**
     * The emulator loop, on the player's emulator thread until the player stops running. It loads
     * the ROM at the stored game volume and restores the start state, then plays one frame per
     * turn. An action parked by runWhenPaused or runWhenResumed flips the pause and runs on the UI
     * thread; no frame runs while paused.
     */
    fun run(rom: ByteArray) {
        val activity = context as PlayerActivity
        val fragment = activity.emulatorFragment ?: return
        synchronized(fragment.lock) {
            // Uses the saved volume_game preference, falling back to 100 when prefs are null or
            // the key is missing.
            applyGain(activity.settings.prefs?.getInt("volume_game", 100) ?: 100)
            if (!loadRom(rom, activity.game.code)) return
            activity.dumpFrame?.let { restoreState(it) }
        }
        var shownFps = -1
        var shownScore = -1L
        while (activity.running) {
            val action = activity.pendingAction
            if (action != null) {
                activity.pendingAction = null
                // Each parked action toggles the pause, so successive actions alternate pausing
                // and resuming; the slot is cleared first so an action runs only once.
                activity.paused = !activity.paused
                activity.runOnUiThread { action() }
            }
            if (activity.paused) {
                Thread.sleep(16L)
                continue
            }

            if (activity.mode == PlayerActivity.Mode.WATCH) {
                val tick = LPFS.readTick(activity.lpfsContext)
                // On a null tick the loop pauses itself and posts PlayerTask with 1 to the UI
                // thread; later turns just sleep in the paused branch.
                if (tick == null) {
                    // The movie has ended: it stays paused on its last frame.
                    activity.paused = true
                    activity.runOnUiThread(PlayerTask(activity, 1))
                    continue
                }
                // Bytes 4 and 5 of the tick are masked to 0..255 before use, and byte 4 also goes
                // through convertFromLog.
                activity.onFrame(activity.convertFromLog(tick[4].toInt() and 0xFF), tick[5].toInt() and 0xFF)
                activity.updateMovieTime(activity.writtenFrames)
            } else {
                val pad = activity.padFragment
                // The MSX key: the on-screen keyboard's, else ESC while select is held on a pad
                // whose select is ESC.
                var extra = activity.gameState?.keyCode() ?: 0
                if (extra == 0 && pad != null && pad.displayedKeys.select) extra = pad.escapeKeyCode
                activity.onFrame(padKeys(pad), extra)
            }

            // The keyboard's caps and kana toggles follow the machine's locks.
            activity.gameState?.let { keyboard ->
                val locks = synchronized(fragment.lock) { Pair(isCapsLocking, isKanaLocking) }
                if (keyboard.view != null && locks.first != keyboard.capsOn) {
                    keyboard.capsOn = locks.first
                    activity.runOnUiThread(ButtonStateUpdater(keyboard, 0))
                }
                if (keyboard.view != null && locks.second != keyboard.kanaOn) {
                    keyboard.kanaOn = locks.second
                    activity.runOnUiThread(ButtonStateUpdater(keyboard, 1))
                }
            }
            if (fps != shownFps) {
                shownFps = fps
                val text = "$fps fps"
                activity.runOnUiThread { activity.frameRate.text = text }
            }
            // The score preview refreshes only while the activity has movie frames, and it reads
            // the fragment's score rather than this view's.
            if (activity.hasMovieFrames()) {
                val score = fragment.score
                if (score != shownScore) {
                    shownScore = score
                    activity.runOnUiThread(ScorePreviewUpdater(activity, score))
                }
            }
        }
    }

    /**
     * The pad as NES joypad bits: A 0x01, B 0x02, select 0x04, start 0x08, up 0x10, down 0x20,
     * left 0x40, right 0x80. Auto-fire releases A or B in the phases where it shows it released.
     */
    private fun padKeys(pad: GamepadFragment?): Int {
        val keys = pad?.displayedKeys ?: return 0
        var bits = 0
        // Auto-fire on the right clears A: A and up held give 0x11, or 0x10 while autoFireRightOn
        // is set. Left auto-fire does the same to B.
        if (keys.a && !pad.autoFireRightOn) bits = bits or 0x01
        if (keys.b && !pad.autoFireLeftOn) bits = bits or 0x02
        if (keys.select) bits = bits or 0x04
        if (keys.start) bits = bits or 0x08
        if (keys.up) bits = bits or 0x10
        if (keys.down) bits = bits or 0x20
        if (keys.left) bits = bits or 0x40
        if (keys.right) bits = bits or 0x80
        return bits
    }

    /*
     * SurfaceHolder.Callback
     */

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "surface created (isHardwareAccelerated: $isHardwareAccelerated)")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            holder.surface.setFrameRate(60f, Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "surface changed: width=$width, height=$height, format=$format")
        }

        // Fit the frame into the surface, keeping its aspect ratio and centering it
        val fullRect = displayRect
        val totalViewWidth = fullRect.width()
        val totalViewHeight = fullRect.height()

        // Both ratios are surface size over frame size, and the smaller one scales both axes. E.g.
        // a 160x144 frame on 1080x1920 gives 6.75 and about 13.33, so the height becomes 972 and
        // the rect is (0, 474, 1080, 1446).
        val scaleFactor = width.toDouble() / totalViewWidth.toDouble()
        val aspectRatio = height.toDouble() / totalViewHeight.toDouble()

        if (scaleFactor < aspectRatio) {
            val scaledHeight = (totalViewHeight.toDouble() * scaleFactor).toInt()
            val yCenteringOffset = (height - scaledHeight) / 2
            screenRect.set(0, yCenteringOffset, width, yCenteringOffset + scaledHeight)
        } else {
            val scaledWidth = (totalViewWidth.toDouble() * aspectRatio).toInt()
            val xCenteringOffset = (width - scaledWidth) / 2
            screenRect.set(xCenteringOffset, 0, xCenteringOffset + scaledWidth, height)
        }

        // Draws the current bitmap at once so the resized surface shows a frame; this call also
        // goes through drawFrame's pacing.
        drawFrame(frame, fullRect)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "surface destroyed")
        }
    }

    /*
     * SurfaceView
     */

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyGain(gain)
        holder.addCallback(this)
        surfaceReady = true
    }

    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }


}
