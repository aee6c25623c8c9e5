package app.anim

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat

/** Shows a view at a start alpha and starts a fade of [target]; the caller sets the end alpha. */
object ViewAnimations {
    @JvmStatic
    fun animate(view: View, visibility: Int, alpha: Float, target: View, durationMs: Long): ViewPropertyAnimatorCompat {
        view.visibility = visibility
        view.alpha = alpha
        return ViewCompat.animate(target).setDuration(durationMs)
    }
}
