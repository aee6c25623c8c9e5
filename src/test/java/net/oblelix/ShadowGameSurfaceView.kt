package net.oblelix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewTreeObserver
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView
import java.util.concurrent.locks.ReentrantLock

/**
 * The device's part of a SurfaceView, which Robolectric leaves out: once the view is laid out its
 * surface exists (surfaceCreated, then surfaceChanged with the view's size), and its holder locks a
 * canvas over a bitmap of that size, one drawer at a time, counting the frames posted.
 */
@Implements(SurfaceView::class)
class ShadowGameSurfaceView : ShadowSurfaceView() {
    val surfaceHolder = Holder()

    @Implementation
    override fun getHolder(): SurfaceHolder = surfaceHolder

    override fun getFakeSurfaceHolder(): FakeSurfaceHolder = surfaceHolder

    @Implementation
    override fun onAttachedToWindow() {
        realView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val w = realView.width
            val h = realView.height
            if (w > 0 && h > 0 && surfaceHolder.screen?.run { width != w || height != h } != false) {
                val created = surfaceHolder.screen == null
                surfaceHolder.screen = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
                if (created) surfaceHolder.callbacks.forEach { it.surfaceCreated(surfaceHolder) }
                surfaceHolder.emitSurfaceChanged(PixelFormat.RGB_565, w, h)
            }
        })
    }

    class Holder : FakeSurfaceHolder() {
        @Volatile var screen: Bitmap? = null
        @Volatile var posted = 0
        private val lock = ReentrantLock()
        private val surface = Surface(SurfaceTexture(0))

        override fun getSurface(): Surface = surface

        override fun lockCanvas(): Canvas? = lockCanvas(null)

        override fun lockHardwareCanvas(): Canvas? = lockCanvas(null)

        override fun lockCanvas(dirty: Rect?): Canvas? {
            val bitmap = screen ?: return null
            lock.lock()
            return Canvas(bitmap)
        }

        override fun unlockCanvasAndPost(canvas: Canvas) {
            posted++
            lock.unlock()
        }

        override fun getSurfaceFrame(): Rect = Rect(0, 0, screen?.width ?: 0, screen?.height ?: 0)
    }
}
