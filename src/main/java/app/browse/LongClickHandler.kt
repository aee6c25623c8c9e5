/*
 * Handles long presses for two cases chosen by kind. For GAME_PORTAL, target is the cover
 * ImageView and secondary the GamePortalFragment: the image shrinks and then fades, any cached ROM
 * file is deleted, and the game is played from slot 0. For any other kind, target is a
 * SaveListFragment and secondary a Save, for which a SavePreviewDialog with rename and delete
 * callbacks is set up.
 */
package app.browse

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.Save
import app.cache.ViewFadeRunnable
import app.api.PicoApiClient
import config.AppConfig
import app.dialog.HomeReplaceDialogAction
import app.dialog.SavePreviewDialog
import app.home.callbacks.SaveActionHandler
import app.profile.DeleteSaveAction
import app.profile.SaveListFragment
import app.profile.TitleEditCallback

class LongClickHandler(private val target: Any?, private val secondary: Any?, private val kind: Int): View.OnLongClickListener {
    companion object {
        private const val GAME_PORTAL = 0
    }

    override fun onLongClick(view: View?): Boolean {
        return when(kind) {
            GAME_PORTAL -> {
                // The casts throw if target or secondary have other types; only the image may be
                // null, and then no animation runs.
                val container = target as ImageView?
                val fragment = secondary as GamePortalFragment
                if(container != null) {
                    ViewCompat.animate(container).apply {
                        setDuration(60L)
                        scaleX(0.3f)
                        scaleY(0.3f)
                        // Shrinks to 30% over 60 ms, then hands the view to ViewFadeRunnable.
                        withEndAction(ViewFadeRunnable(container, GamePortalFragment.UnitSupplier, 0))
                    }
                }
                // Feedback and ROM deletion need a context, but playGame below runs either way.
                fragment.context?.apply {
                    PicoPico.Globals.playFeedback()
                    // Deletes only when the path is an existing regular file; the debug log is
                    // written only if deletion succeeds.
                    PicoApiClient.getCacheFile(this, fragment.game).let { rom ->
                        if (rom.isFile && rom.delete()) {
                            val msg = "Deleted ROM file of ${fragment.game.code}"
                            if (AppConfig.DEBUG) Log.d("PicoPico", msg)
                        }
                    }
                }
                fragment.playGame(fragment.slot.getSlot(0))
                true
            }
            else -> {
                val fragment = target as SaveListFragment
                // A null save returns false and leaves the press unconsumed. With a save, true is
                // returned even if the host is not a HomeActivity.
                val save = secondary as Save?
                if(save != null) {
                    (fragment.activity as? HomeActivity)?.let { activity ->
                        val titleCallback = TitleEditCallback(fragment, save)
                        val deleteCallback = DeleteSaveAction(fragment, save)
                        // fade in the dialog container
                        val dialogContainer = activity.dialogContainer
                        dialogContainer.visibility = View.VISIBLE
                        // Reset to 0 before the 300 ms animation so the container fades in from
                        // transparent.
                        dialogContainer.alpha = 0f
                        ViewCompat.animate(dialogContainer).setDuration(300L).alpha(1f)
                        val handler = SaveActionHandler(activity, save, titleCallback, deleteCallback)
                        PicoPico.Globals.playSoundEffect(2)
                        SavePreviewDialog().apply {
                            manager = activity.supportFragmentManager
                            listener = handler
                            arguments = Bundle().apply {
                                // The dialog gets the save as Gson JSON under save_json, not as an
                                // object.
                                val saveJson = PicoPico.gson.toJson(save)
                                putString("save_json", saveJson)
                            }
                        }.also {
                            // The dialog is kept in activity.dialog and passed to runDelayedUi
                            // inside a HomeReplaceDialogAction.
                            activity.runDelayedUi(HomeReplaceDialogAction(activity, it))
                            activity.dialog = it
                        }
                    }
                    true
                } else {
                    false
                }
            }
        }
    }
}
