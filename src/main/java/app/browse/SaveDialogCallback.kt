package app.browse

import android.util.Log
import android.view.View
import app.dialog.ConfirmDialog
import app.dialog.TextEditDialog
import app.home.callbacks.SaveDialogListener
import config.AppConfig
import app.anim.ViewAnimations
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

/**
 * A handler for callback from the save dialog.
 */
class SaveDialogCallback(
    private val fragment: GamePortalFragment,
    private val index: Int
) : ConfirmDialog.Listener {



    /**
     * Marks the slot as posted once posting has succeeded. index is the 0-based slot button, and
     * the slot number is index + 1.
     */
    class MarkPostedCallback(private val fragment: GamePortalFragment, private val index: Int) :
        (Boolean) -> Unit {

        /**
         * Called with the result of posting.
         *
         * @param result  The result.
         */
        override fun invoke(result: Boolean) {
            if (result) {
                // index is 0-based, so the slot file is index + 1, the same file
                // onConfirm checks.
                val path = fragment.slot.getSlotFile(index + 1)
                path?.let {
                    // The marker must be exactly "POSTED" to match the check in onConfirm. A
                    // failed post writes nothing, so the slot can be posted again.
                    path.writeText("POSTED")
                }
            }
        }
    }


    /**
     * Called when the dialog was cancelled.
     */
    override fun onCancel() {}


    /**
     * Called when an option was chosen.
     *
     * @param post  True to post the save data, false to remove it.
     */
    override fun onResult(post: Boolean) {
        if (post) {
            if (AppConfig.DEBUG)
                Log.d("PicoPico", "Post save data: game=${fragment.game.code}, index=$index")

            // Inside run, activity and getString belong to the fragment, while index is this
            // callback's own.
            fragment.run {
                val slotIndex = index + 1
                val path = fragment.slot.getSlotFile(slotIndex)
                val posted = if (path != null && path.exists()) {
                    val buffer = path.readBytes()
                    // The whole file is compared. A missing file or any other content counts as
                    // not posted.
                    String(buffer, Charsets.UTF_8) == "POSTED"
                } else false
                if (posted) {
                    val main = activity as? HomeActivity
                    main?.showMessage(getString(R.string.already_posted))
                } else {
                    val save = fragment.slot.getSlot(slotIndex)
                    // An empty slot leaves without opening the dialog.
                    save ?: return

                    val main = activity as? HomeActivity
                    if (main != null) {
                        val game = fragment.game
                        // Passes the 0-based index, because the callback adds 1 itself.
                        val callback = MarkPostedCallback(fragment, index)

                        // Fade in the dialog container and open the post dialog.
                        val container = main.dialogContainer
                        // The container is faded in before the dialog is placed in it.
                        ViewAnimations.animate(container, View.VISIBLE, 0f, container, 300L).alpha(1f)
                        main.dialog = TextEditDialog.newInstance(
                            main,
                            main.getString(R.string.post_save_title),
                            main.getString(R.string.post_save_hint),
                            main.getString(R.string.post_save_slot),
                            true,
                            false,
                            4,
                            256,
                            "",
                            SaveDialogListener(
                                main,
                                game,
                                save,
                                callback
                            )
                        )
                    }
                }
            }
        } else {
            if (AppConfig.DEBUG)
                Log.d("PicoPico", "Remove save data: game=${fragment.game.code}, index=$index")

            fragment.run {
                val slotIndex = index + 1
                slot.saves[slotIndex].saveFile?.delete()
                slot.saves[slotIndex].date = null
                slot.saves[slotIndex].thumbnail = null
                // The marker file is removed too, so a later save in this slot is not reported as
                // already posted.
                slot.getSlotFile(slotIndex)?.delete()
                // Rebuilds the slot store from disk and hides the emptied slot.
                refreshSlots()
            }
        }
    }
}
