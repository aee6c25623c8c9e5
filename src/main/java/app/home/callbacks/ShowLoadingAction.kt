/*
 * Sets logoutOnResume to true, animates dialogContainer toward alpha 1 and stores an ErrorDialog
 * built with the given text as activity.dialog.
 */
package app.home.callbacks

import app.anim.ViewAnimations
import app.dialog.ErrorDialog
import net.oblelix.activity.home.HomeActivity

class ShowLoadingAction(private val activity: HomeActivity,
                        private val text: String) : () -> Unit {
    override fun invoke() {
        activity.logoutOnResume = true
        ViewAnimations.animate(activity.dialogContainer, 0, 0f,
            activity.dialogContainer, 300L).alpha(1f)
        activity.dialog = ErrorDialog.Builder.newInstance(activity, text)
    }
}
