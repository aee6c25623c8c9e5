/*
 * When gamepad assignment finishes, runs dialogContainer's animation and, in its end action,
 * dismisses the activity's current dialog if one is set.
 */
package app.home.callbacks

import app.cache.ViewFadeRunnable
import app.dialog.GamepadAssignDialog
import net.oblelix.activity.home.HomeActivity

class DialogDismissCallback(private val activity: HomeActivity)
    : GamepadAssignDialog.AssignListener {

    override fun onAssignFinished() {
        activity.dialogContainer.animateView(
            3, 300L, 0f)
            .withEndAction(ViewFadeRunnable(activity.dialogContainer, {
                activity.dialog?.dismissFragment()
            }, 1))
    }
}
