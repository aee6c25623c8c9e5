/*
 * Posts PlayerTask(activity, 8) to the UI thread when an animation ends; its start and repeat
 * callbacks do nothing.
 */
package app.player.callbacks

import android.view.animation.Animation
import net.oblelix.activity.player.PlayerActivity

class FadeInListener(val activity: PlayerActivity) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {

    }

    object FadeInEndNoOp : () -> Unit {
        override fun invoke() {
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        activity.runOnUiThread(PlayerTask(activity, 8))
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

}
