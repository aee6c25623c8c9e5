package app.home.callbacks

import app.dialog.ConfirmDialog
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.Save

/** Answer to "share the save just posted?": shares it on yes; the post succeeded either way. */
class ShareSaveAction(private val callback: (Boolean) -> Unit, private val activity: HomeActivity, private val save: Save?) : ConfirmDialog.Listener {
    override fun onResult(value: Boolean) {
        if (value && save != null) HomeActivity.shareSave(activity, save)
        callback(true)
    }

    override fun onCancel() = callback(true)
}
