package app.home.callbacks

import android.view.View
import androidx.core.view.ViewPropertyAnimatorCompat
import app.util.CommonUtils

/** CommonUtils.animateView on this view: plays the sound and starts the fade. */
fun View.animateView(effectId: Int, latency: Long, alpha: Float): ViewPropertyAnimatorCompat =
    CommonUtils.animateView(effectId, this, latency, alpha)
