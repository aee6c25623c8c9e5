/*
 * Turns a TextEditDialog submission into a report on one Save: the user's text is followed by a
 * block listing the save's link, ids, title and formatted register date. After dialogContainer's
 * animation ends, the dialog is dismissed, progress is shown and postSavesReports is enqueued. The
 * response code goes through StatusCallback to ResponseCodeHandler.
 */
package app.home.callbacks

import app.api.ApiCallback
import app.api.StatusCallback
import app.cache.DateFormatter
import app.cache.ViewFadeRunnable
import app.dialog.TextEditDialog
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.save.PostSavesReportsRequest
import net.oblelix.api.model.save.Save

class ReportSubmitCallback (private val activity: HomeActivity,
                            private val save: Save) : TextEditDialog.OnSubmitListener {

    override fun onSubmit(text: String) {
        // The body is built before the animation starts, so the save fields are read at submit
        // time; for example, a saveId of 42 gives the line SaveID: sv42.
        val content = "$text\n\n[Target Posted Save Data]\n" +
                "- URI: https://www.arcade-host.example/saves/data.php?id=${save.saveId}\n" +
                "- SaveID: sv${save.saveId}\n" +
                "- UserID: ${save.userId}\n" +
                "- Title: ${save.title}\n" +
                "- RegisterDate: ${DateFormatter.formatDateTime(save.registerDate)}\n"
        activity.dialogContainer.animateView(
            3, 300L, 0f)
            .withEndAction(ViewFadeRunnable(activity.dialogContainer, {
                activity.dialog?.dismissFragment()
                activity.showProgress()
                PicoPico.api.service.postSavesReports(save.saveId,
                    PostSavesReportsRequest(content))
                    .enqueue(ApiCallback(StatusCallback(ResponseCodeHandler(activity))))
            }, 1))
    }
}
