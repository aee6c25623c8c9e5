package app.player.callbacks

import net.oblelix.activity.player.PlayerActivity

class ResumeGameAction(val activity: PlayerActivity) : () -> Unit {

    /**
     * Sets PLAY mode, refreshes the buttons, then logs through runWhenResumed.
     */
    override fun invoke() {

        activity.mode = PlayerActivity.Mode.PLAY
        activity.releaseLpfs()
        activity.updateButtons()
        activity.runWhenResumed(StartPlayingLogAction)
    }

}
