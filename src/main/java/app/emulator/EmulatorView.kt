package app.emulator

import config.AppConfig
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.core.view.u0_2
import java.io.IOException

abstract class EmulatorView(context: Context) : SurfaceView(context), SurfaceHolder.Callback {

    internal var surfaceReady = false

    private val paint = Paint()
    private val screenRect = Rect()
    private val frameDelays = longArrayOf(17, 17, 16)
    var gain = 100
    private var frameIndex = 0
    private var lastFrameTime: Long = 0
    private var lastSecond: Long = 0
    private var framesThisSecond = 0
    var fps = 0
        private set

    abstract val type: EmulatorType?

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

    abstract fun saveState2(): ByteArray

    abstract fun restoreState(data: ByteArray): Boolean

    abstract val isCapsLocking: Boolean

    abstract val isKanaLocking: Boolean

    fun drawFrame(vram: Bitmap, drawRect: Rect) {

        val canvas =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) holder?.lockHardwareCanvas() else holder?.lockCanvas(
                screenRect
            )
        // There is no surface to draw on, so this frame is skipped along with its pacing.
        if (canvas == null) return

        // Opaque black fills the bars outside screenRect.
        canvas.drawColor(-0x1000000)
        canvas.drawBitmap(vram, drawRect, screenRect, paint)

        holder.unlockCanvasAndPost(canvas)


        // Pace frames with a 17/17/16 ms cycle
        val now = System.currentTimeMillis()
        val et = now - lastFrameTime
        if (et < 16)
            // et is below 16 and every delay is at least 16, so the sleep is always at least 1 ms;
            // e.g. et=10 at index 0 sleeps 7 ms.
            Thread.sleep(frameDelays[frameIndex] - et)
        frameIndex = (frameIndex + 1) % 3

        framesThisSecond++
        val sec = now / 1000
        if (sec != lastSecond) {
            lastSecond = sec
            // fps holds the frame count of the wall-clock second that just ended.
            fps = framesThisSecond
            framesThisSecond = 0
        }

        // Taken after the sleep, so the next frame's elapsed time excludes this frame's pacing.
        lastFrameTime = System.currentTimeMillis()
    }

    /*
     * SurfaceHolder.Callback
     */

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "surface created (isHardwareAccelerated: $isHardwareAccelerated)")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            u0_2.r(holder.surface)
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

        val scaleFactor = width.toDouble() / totalViewWidth.toDouble()
        val aspectRatio = height.toDouble() / totalViewHeight.toDouble()

        // The smaller of the two ratios limits the scale. E.g. a 160x144 frame on a 1080x1920
        // surface: 6.75 < 13.33, so it is 972 high, centred at y=474.
        if (scaleFactor < aspectRatio) {
            val scaledHeight = (totalViewHeight.toDouble() * scaleFactor).toInt()
            val yCenteringOffset = (height - scaledHeight) / 2
            screenRect.set(0, yCenteringOffset, width, yCenteringOffset + scaledHeight)
        } else {
            val scaledWidth = (totalViewWidth.toDouble() * aspectRatio).toInt()
            val xCenteringOffset = (width - scaledWidth) / 2
            screenRect.set(xCenteringOffset, 0, xCenteringOffset + scaledWidth, height)
        }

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
        // The native context is freed before the view detaches.
        release()
        super.onDetachedFromWindow()
    }


}
