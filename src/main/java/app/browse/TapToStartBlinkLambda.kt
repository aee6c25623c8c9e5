/*
 * Each call moves a 20-tick cycle forward on the tap-to-start view. Tick 0 starts a 300 ms fade
 * out and tick 5 starts a fade back in. The counter then wraps to 0.
 */
package app.browse

import androidx.core.view.ViewCompat

internal class TapToStartBlinkLambda(private val fragment: GamePortalFragment) : () -> Unit {
    override fun invoke() {
        when (fragment.blinkTick) {
            0 -> ViewCompat.animate(fragment.tapToStart).setDuration(300).alpha(0f)
            5 -> ViewCompat.animate(fragment.tapToStart).setDuration(300).alpha(1f)
        }
        fragment.blinkTick = (fragment.blinkTick + 1) % 20
    }
}
