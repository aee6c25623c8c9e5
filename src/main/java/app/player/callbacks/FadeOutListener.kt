/*
 * Posts PlayerTask(activity, 7) to the UI thread when the animation set by LoadStateAction ends;
 * start and repeat do nothing.
 */
package app.player.callbacks

import android.view.animation.Animation
import net.oblelix.activity.player.PlayerActivity

class FadeOutListener(val activity: PlayerActivity) : Animation.AnimationListener {

    object FadeOutEndNoOp : () -> Unit {
        override fun invoke() {

        }

    }

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        activity.runOnUiThread(PlayerTask(activity, 7))
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

}
