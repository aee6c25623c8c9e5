/*
 * Wraps a ConfirmDialog.Listener. A result reaches the delegate only from the end action of
 * dialogContainer's animation, while a cancel is forwarded to it immediately.
 */
package app.home.callbacks

import app.cache.ViewFadeRunnable
import app.dialog.ConfirmDialog
import net.oblelix.activity.home.HomeActivity

class ConfirmDialogCallback(private val activity: HomeActivity,
                            private val delegate: ConfirmDialog.Listener)
    : ConfirmDialog.Listener {

    override fun onResult(value: Boolean) {
        activity.dialogContainer.animateView(
            3, 300L, 0f)
            .withEndAction(ViewFadeRunnable(activity.dialogContainer, {
                delegate.onResult(value)
            }, 1))
    }

    override fun onCancel() = delegate.onCancel()
}
