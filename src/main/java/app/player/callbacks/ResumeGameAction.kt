package app.player.callbacks

import net.oblelix.activity.player.PlayerActivity

class ResumeGameAction(val activity: PlayerActivity) : () -> Unit {

    /**
     * Sets mode 1, refreshes the buttons, then logs through runWhenResumed.
     */
    override fun invoke() {

        activity.mode = 1
        activity.releaseLpfs()
        activity.updateButtons()
        activity.runWhenResumed(StartPlayingLogAction)
    }

}
