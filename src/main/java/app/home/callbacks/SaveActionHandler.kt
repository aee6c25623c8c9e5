/*
 * Handles the actions offered by a save preview dialog for one save. Most actions first fade the
 * dialog container and do their real work in the ViewFadeRunnable end action, so profile pages,
 * sharing and new dialogs only start once the fade has finished. Rename and remove look the save
 * up in PicoPico.postLoginResponse before any request is sent. If the save is missing there, or it
 * is an event save being renamed, HTTP_FORBIDDEN is reported locally and no request is made.
 */
package app.home.callbacks

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.anim.ViewAnimations
import app.api.ApiCallback
import app.api.StatusCallback
import app.api.TitleUpdateCallback
import app.cache.ViewFadeRunnable
import app.dialog.ConfirmDialog
import app.dialog.SavePreviewDialog
import app.dialog.TextEditDialog
import app.profile.ProfileFragment
import app.util.CommonUtils
import java.net.HttpURLConnection.HTTP_FORBIDDEN
import java.net.HttpURLConnection.HTTP_OK
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.PutSaveRequest
import net.oblelix.api.model.save.Save

/**
 * titleCallback is handed to StatusCodeHandler when a rename is sent. completeCallback runs only
 * after a delete comes back with HTTP_OK.
 */
class SaveActionHandler(
    private val activity: HomeActivity,
    private val save: Save,
    private val titleCallback: (String) -> Unit,
    private val completeCallback: () -> Unit
) : SavePreviewDialog.SaveActionListener {

    override fun onProfile() {
        val container = activity.dialogContainer
        val animator = CommonUtils.animateView(
            3,
            container,
            300,  // durationMs
            0f
        )

        // The dialog is dismissed and the profile page is pushed only inside the end action, after
        // the fade. The save owner's userId is passed as the Long argument "user_id".
        animator.withEndAction(ViewFadeRunnable(container, {
            activity.dialog?.dismissFragment()
            val userId = save.userId
            val fragment: Fragment = ProfileFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putLong("user_id", userId)
            activity.pushPage(fragment)
        }, 1))
    }

    override fun onEdit() {
        val title = activity.getString(R.string.update_save_title)
        val hint = activity.getString(R.string.post_save_hint)
        val label = activity.getString(R.string.update)

        // The edit dialog opens prefilled with the current save.title, and onSubmit receives the
        // edited text.
        activity.dialog = TextEditDialog.newInstance(activity, title, hint, label, true, false, 4, 256, save.title, object : TextEditDialog.OnSubmitListener {
            override fun onSubmit(text: String) {
                val container = activity.dialogContainer
                val animator = CommonUtils.animateView(
                    3,
                    container,
                    300,
                    0f
                )

                animator.withEndAction(ViewFadeRunnable(container, {
                    // Submitting the unchanged title sends no request and shows no progress, so
                    // the only effect is the fade.
                    if (text != save.title) {
                        activity.showProgress()
                        val api = PicoPico.api
                        val saveId = save.saveId
                        val callback = StatusCodeHandler(text, titleCallback, activity)
                        // The refusal for a save that is not in postedSaves goes through the same
                        // StatusCodeHandler as a server reply, so both cases are handled by one
                        // path.
                        val postedSave = PicoPico.postLoginResponse?.postedSaves?.find { it.saveId == saveId }
                        if (postedSave != null) {
                            // Only posted saves that are not part of an event can be renamed
                            val eventSave = PicoPico.postLoginResponse?.eventSaves?.find { it.saveId == postedSave.saveId }
                            if (eventSave == null) {
                                // The new title is sent with an empty second field in
                                // PutSaveRequest, and the reply reaches StatusCodeHandler through
                                // TitleUpdateCallback.
                                api.service.putSave(saveId.toString(), PutSaveRequest(text, ""))
                                    .enqueue(ApiCallback(TitleUpdateCallback(postedSave, text, callback)))
                            } else {
                                callback.invoke(HTTP_FORBIDDEN)
                            }
                        } else {
                            callback.invoke(HTTP_FORBIDDEN)
                        }
                    }
                }, 1))
            }
        })
    }

    override fun onShare() {
        val container = activity.dialogContainer
        val animator = CommonUtils.animateView(
            3,
            container,
            300,
            0f
        )

        animator.withEndAction(ViewFadeRunnable(container, {
            activity.dialog?.dismissFragment()

            HomeActivity.shareSave(activity, save)
        }, 1))
    }

    override fun onReport() {
        val container = activity.dialogContainer
        val animator = CommonUtils.animateView(3, container, 300, 0f)

        animator.withEndAction(ViewFadeRunnable(container, {
            activity.dialog?.dismissFragment()


            // This handler fades the container back to alpha 1 after dismissing, so the report
            // dialog that replaces the old one can be seen.
            ViewAnimations.animate(container, 0, 0f, container, 300).alpha(1f)

            // The save is named by its id with an "sv" prefix, so saveId 42 shows as "sv42".
            val title = activity.getString(R.string.report_savedata, "sv${save.saveId}")
            activity.dialog = TextEditDialog.newInstance(activity, title, activity.getString(R.string.report_hint), activity.getString(
                R.string.report_send),
                false,
                true,
                8,
                1024,
                "",
                ReportSubmitCallback(activity, save)
            )
        }, 1))
    }

    override fun onRemove() {

        // The save counts as an event save if any entry in eventSaves has the same saveId, and
        // that picks the stronger confirmation text.
        val isEvent = PicoPico.postLoginResponse?.eventSaves?.find { e -> e.saveId == save.saveId } != null
        val message = if (isEvent) {
            activity.getString(R.string.remove_confirm_event, "sv${save.saveId}")
        } else {
            activity.getString(R.string.remove_confirm, "sv${save.saveId}")
        }

        activity.showMessageDialog(message, object : ConfirmDialog.Listener {
            override fun onCancel() {}

            override fun onResult(success: Boolean) {
                if (success) {
                    activity.showProgress()
                    val api = PicoPico.api
                    val saveId = save.saveId

                    // Both the local refusal and the server reply end here. Any code other than
                    // 200 shows an API error, and 200 runs completeCallback.
                    val callback: (Int) -> Unit = { code ->
                        activity.runDelayedUi {
                            if (HTTP_OK != code) activity.showApiError(code) else completeCallback()
                        }
                    }

                    // Search for saves where saveId matches
                    val saveToRemove = PicoPico.postLoginResponse?.postedSaves?.find { it.saveId == saveId }

                    // The function returns before either list is changed, so nothing needs to be
                    // restored.
                    if (saveToRemove == null) {
                        callback.invoke(HTTP_FORBIDDEN)
                        return
                    }

                    // Remove the save locally before the request
                    val currentLogin = PicoPico.postLoginResponse
                    // A refused delete puts these entries back.
                    currentLogin?.postedSaves?.remove(saveToRemove)
                    // The matching event entry is kept in a variable so it can be added back if
                    // the delete fails.
                    val eventSaveToRemove = currentLogin?.eventSaves?.find { e -> e.saveId == saveToRemove.saveId }
                    if (eventSaveToRemove != null) {
                        currentLogin?.eventSaves?.remove(eventSaveToRemove)
                    }

                    // Both lists are already updated when the request goes out, so the save has
                    // disappeared locally before the server answers.
                    api.service.deleteSave(saveId.toString())
                        .enqueue(ApiCallback(StatusCallback { code ->
                            if (HTTP_OK != code) {
                                currentLogin?.postedSaves?.add(saveToRemove)
                                eventSaveToRemove?.let { currentLogin?.eventSaves?.add(it) }
                            }
                            // The callback is reached for every status code, after any entries
                            // have been restored.
                            callback(code)
                        }))
                }
            }
        })
    }
}
