/*
 * Handles a long press on a save slot. The slot's overlay flashes exactly as on a tap. Inside a
 * HomeActivity, it then fades in the dialog container and opens a confirm dialog, with the post
 * and remove labels as its positive and negative buttons. The choice is routed through
 * SaveDialogCallback.
 */
package app.browse

import android.view.View
import androidx.core.view.ViewCompat
import app.cache.ViewFadeRunnable
import app.dialog.ConfirmDialog
import app.home.callbacks.ConfirmDialogCallback
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

internal class SaveSlotLongClickListener(private val owner: GamePortalFragment,
                                         private val slot: Int) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        val slotView = owner.slotClicks[slot]
        slotView?.let {
            // flash the slot and hide it again
            it.visibility = View.VISIBLE
            it.alpha = 0.7f
            val animator = ViewCompat.animate(it).setDuration(200L)
            animator.alpha(0f)
            animator.withEndAction(ViewFadeRunnable(it, null, 3))
        }

        /**
         * Save slot dialog
         */
        val activity = owner.activity
        if (activity is HomeActivity) {

            // Slots are zero-based but shown one-based, so slot 0 is labelled as save slot 1.
            val msg = owner.getString(R.string.save_slot, slot + 1)
            val positive = owner.getString(R.string.post_save_slot)
            val negative = owner.getString(R.string.remove_save_slot)
            val callback = SaveDialogCallback(owner, slot)

            // fade in the dialog container
            val container = activity.dialogContainer
            container.visibility = View.VISIBLE
            container.alpha = 0f
            ViewCompat.animate(container).setDuration(300L).alpha(1f)

            val dialogAction = ConfirmDialogCallback(activity, callback)

            activity.dialog = ConfirmDialog.create(activity, msg, positive, negative, true, dialogAction)
        }

        // Returning true consumes the long press, so no ordinary click fires after it.
        return true
    }
}
