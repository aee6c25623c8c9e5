/*
 * Stores the emulator's current state and an immutable RGB_565 copy of its screenshot on the
 * activity. It then shows a white cover view that fades from half to zero opacity over 500 ms, and
 * FadeInListener reacts when the fade ends.
 */
package app.player.callbacks

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.animation.AlphaAnimation
import net.oblelix.activity.player.PlayerActivity

class CaptureScreenshotAction(val activity: PlayerActivity) : () -> Unit {

    override fun invoke() {
        // emulatorFragment must be non-null here, or the !! throws before anything is stored.
        activity.saveBytes = activity.emulatorFragment!!.emulatorState
        activity.quickSaveThumbnail = activity.emulatorFragment!!.screenshot.copy(Bitmap.Config.RGB_565, false)
        val wipeAnimation = AlphaAnimation(0.5f, 0.0f)
        wipeAnimation.duration = 500L
        wipeAnimation.fillAfter = true
        wipeAnimation.setAnimationListener(FadeInListener(activity))

        activity.screenCoverView.setBackgroundColor(Color.WHITE)
        activity.screenCoverView.visibility = View.VISIBLE
        activity.screenCoverView.startAnimation(wipeAnimation)
    }

}
