/*
 * Advances the title animation by one tick per call, driving every effect from the activity's
 * shared timerOffset counter. The counter is bumped first, then read modulo 100 for the logo
 * letters and the prompt fade and modulo 40 for the sprite frames, while both background layers
 * move on every tick. isQuickTransition selects dash sprites, triples the scroll step and keeps
 * the prompt hidden.
 */
package app.title.listeners

import androidx.core.view.ViewCompat
import net.oblelix.R
import net.oblelix.activity.title.TitleActivity

// Per-tick title animation: logo letters, blinking "tap to start", character sprite and scrolling background.
internal class AnimateBackgroundAction(private val activity: TitleActivity) : () -> Unit {
    override fun invoke() {
        activity.timerOffset += 1L

        // The tick counter is treated as unsigned for the cycle arithmetic.
        when (activity.timerOffset.toULong() % 100uL) {
            // Letters 0 to 3 start five ticks apart at 3 to 18, and letters 4 to 7 at 35 to 50,
            // once per 100-tick cycle.
            3uL -> TitleActivity.animateLogoText(activity, 0)
            8uL -> TitleActivity.animateLogoText(activity, 1)
            13uL -> TitleActivity.animateLogoText(activity, 2)
            18uL -> TitleActivity.animateLogoText(activity, 3)
            35uL -> TitleActivity.animateLogoText(activity, 4)
            40uL -> TitleActivity.animateLogoText(activity, 5)
            45uL -> TitleActivity.animateLogoText(activity, 6)
            50uL -> TitleActivity.animateLogoText(activity, 7)
        }

        when (activity.timerOffset.toULong() % 100uL) {
            20uL -> {
                // The prompt fades out over 450 ms at tick 20 and back in at tick 50, on the same
                // tick as letter 7.
                ViewCompat.animate(activity.tapToStart)
                    .setDuration(450L)
                    .alpha(0f)
            }
            50uL -> {
                if (!activity.isQuickTransition) {
                    ViewCompat.animate(activity.tapToStart)
                        .setDuration(450L)
                        .alpha(1f)
                }
            }
        }

        if (activity.timerOffset.toULong() % 8uL == 0uL) {
            // Checked only on every eighth tick, so t = 24 gives 24 % 40 / 8 = 3, the fourth
            // frame, and t = 48 gives 8 / 8 = 1, the second frame.
            when (activity.timerOffset.toULong() % 40uL / 8uL) {
                0uL -> activity.characters.setImageResource(
                    if (activity.isQuickTransition) R.drawable.anime_dash_1 else R.drawable.anime_walk_1
                )
                1uL -> activity.characters.setImageResource(
                    if (activity.isQuickTransition) R.drawable.anime_dash_2 else R.drawable.anime_walk_2
                )
                2uL -> activity.characters.setImageResource(
                    if (activity.isQuickTransition) R.drawable.anime_dash_3 else R.drawable.anime_walk_3
                )
                3uL -> activity.characters.setImageResource(
                    if (activity.isQuickTransition) R.drawable.anime_dash_4 else R.drawable.anime_walk_4
                )
                4uL -> activity.characters.setImageResource(
                    if (activity.isQuickTransition) R.drawable.anime_dash_5 else R.drawable.anime_walk_5
                )
            }
        }

        val bg0 = activity.background0
        bg0.x = (if (activity.isQuickTransition) bg0.x + 3 else bg0.x + 1.0f)

        val bg1 = activity.background1
        bg1.x = bg0.x + (-activity.retryCount).toFloat()

        // Wrap both background layers once the first has scrolled a full width.
        if (activity.retryCount.toFloat() <= bg0.x) {
            // Shifting both layers by retryCount keeps the gap between them. With retryCount 1000
            // and bg0 moving from 999 to 1002, bg1 is 2, then both shift to 2 and -998.
            bg0.x -= activity.retryCount
            bg1.x -= activity.retryCount
        }
    }

}
