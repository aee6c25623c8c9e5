/*
 * Dismisses the fragment held in the activity's movieState, and does nothing when that is null.
 */
package app.player.callbacks

import net.oblelix.activity.player.PlayerActivity

class DismissDialogAction(private val activity: PlayerActivity) : () -> Unit {

    override fun invoke() {
        activity.movieState?.dismissFragment()
    }

}
