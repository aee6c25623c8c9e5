package app.dialog

import android.view.View

/**
 * A class that represents click events for the save slot preview dialog.
 */
class SavePreviewClickListener(private val owner: SavePreviewDialog,
        private val kind: Int) : View.OnClickListener {
    /** {@inheritDoc} */
    override fun onClick(button: View?) {
        // Kinds 0 to 3 are the edit, remove, profile and report buttons, and any other value is share.
        // With no listener set, the dialog is still dismissed.
        when (kind) {
            0 -> {
                owner.listener?.onEdit()
                owner.dismissFragment()
            }
            1 -> {
                owner.listener?.onRemove()
                owner.dismissFragment()
            }
            2 -> {
                owner.listener?.onProfile()
                owner.dismissFragment()
            }
            3 -> {
                owner.listener?.onReport()
                owner.dismissFragment()
            }
            else -> {
                owner.listener?.onShare()
                owner.dismissFragment()
            }
        }
    }
}
