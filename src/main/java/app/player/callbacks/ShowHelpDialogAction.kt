/*
 * Animates the dialog container to alpha 1 and builds the help dialog sized to the player's root.
 * It stores the dialog in movieState, where DismissDialogAction can reach it.
 */
package app.player.callbacks

import app.anim.ViewAnimations
import app.dialog.HelpDialogFragment
import net.oblelix.activity.player.PlayerActivity

class ShowHelpDialogAction(private val activity: PlayerActivity) : () -> Unit {

    override fun invoke() {

        ViewAnimations.animate(activity.dialogContainer, 0, 0.0f, activity.dialogContainer,
            300
        ).alpha(1.0f)
        activity.movieState = HelpDialogFragment.Factory().create(
            activity,
            activity.root.width,
            activity.root.height,
            activity.game,
            HelpDialogCallback(activity)
        )
    }

}
