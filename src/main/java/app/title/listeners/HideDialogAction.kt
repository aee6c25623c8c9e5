/*
 * Re-enables touch on the title screen when it is run.
 */
package app.title.listeners

import net.oblelix.activity.title.TitleActivity

/**
 * hide dialog Action.
 */
internal class HideDialogAction(private val activity: TitleActivity) : () -> Unit {

    override fun invoke() {
        TitleActivity.enableTouch(activity)
    }
}
