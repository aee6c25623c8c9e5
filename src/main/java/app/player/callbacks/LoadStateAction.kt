/*
 * Loads a saved state into the emulator, then covers the screen in opaque black that fades to
 * transparent over 500 ms, with FadeOutListener handling the end.
 */
package app.player.callbacks

import android.graphics.Color
import android.view.View
import android.view.animation.AlphaAnimation
import net.oblelix.activity.player.PlayerActivity

class LoadStateAction(
        val activity: PlayerActivity,
        val data: ByteArray) : () -> Unit {
    override fun invoke() {
        val emulatorFragment = activity.emulatorFragment

        // With no fragment, loading is skipped but the fade still plays.
        if (emulatorFragment != null) {
            emulatorFragment.loadState(data)
        }

        val wipeAnimation = AlphaAnimation(1.0f, 0.0f)
        wipeAnimation.duration = 500L
        // fillAfter keeps the cover at alpha 0 once the fade finishes.
        wipeAnimation.fillAfter = true
        wipeAnimation.setAnimationListener(FadeOutListener(activity))

        activity.screenCoverView.setBackgroundColor(Color.BLACK)
        activity.screenCoverView.visibility = View.VISIBLE
        activity.screenCoverView.startAnimation(wipeAnimation)
    }

}
