/*
 * Routes clicks from many home-screen views through one listener: the constructor fixes an integer
 * kind and an untyped target, and onClick casts the target to the type that kind expects, so a
 * mismatched pair throws ClassCastException on the first click. The branches cover footer
 * navigation, closing the shared dialog container, pager headers, opening the icon dialog, license
 * agreement, sending request and enquiry messages, and loading event snapshots. Several branches
 * share state held on HomeActivity, chiefly its dialog field and dialogContainer view.
 */
package app.home.callbacks

import android.util.Log
import android.view.View
import app.api.FileDownloadCallback
import app.browse.AllGamesFragment
import app.browse.ScoreBoardFragment
import app.cache.ViewFadeRunnable
import config.AppConfig
import app.anim.ViewAnimations
import app.dialog.LicenseAgreementDialog
import app.dialog.SelectIconDialog
import app.dialog.ShowDialogAction
import app.dialog.TextEditDialog
import app.browse.RankingLoadCallback
import app.profile.ProfileFragment
import app.support.EnquiryResultCallback
import app.support.RequestResultCallback
import app.support.SendEnquiryFragment
import app.support.SendRequestFragment
import app.util.CommonUtils
import net.oblelix.PicoPico
import net.oblelix.activity.home.FooterButtonFragment
import net.oblelix.activity.home.FooterFragment
import net.oblelix.activity.home.HomeActivity
import okhttp3.Request
import java.io.File

/**
 * target must be the object whose view was clicked, of the class the matching branch casts to;
 * doKind picks that branch.
 */
class HomeClickHandler(private val target: Any, private val doKind: Int) : View.OnClickListener {

    companion object {
        internal const val DO_CLICK_KIND_FOOTER_BUTTON = 0
        internal const val DO_CLICK_KIND_FOOTER = 1
        internal const val DO_CLICK_KIND_DIALOG_CONTAINER = 2
        internal const val DO_CLICK_KIND_GAME_SELECT_HEADER = 3
        internal const val DO_CLICK_KIND_PROFILE_USER_ICON_EDIT = 7
        internal const val DO_CLICK_KIND_LICENSE_AGREEMENT_DIALOG_AGREE = 8
        internal const val DO_CLICK_KIND_REQUEST_FRAGMENT_SEND = 6
        internal const val DO_CLICK_KIND_ENQUIRY_FRAGMENT_SEND = 5
        internal const val DO_CLICK_KIND_EVENT_SNAPSHOT_DOWNLOAD = 4
    }

    override fun onClick(v: View) {
        val globals = PicoPico.Globals
        when (doKind) {
            DO_CLICK_KIND_FOOTER_BUTTON -> {
                val page = target as FooterButtonFragment
                page.listener.onPageSelected(page.type, page)
            }
            DO_CLICK_KIND_FOOTER -> {
                val fragment = (target as FooterFragment)
                fragment.listener.onClose()
            }
            DO_CLICK_KIND_DIALOG_CONTAINER -> {
                val activity = target as HomeActivity
                // With no dialog recorded on the activity, a tap on the container does nothing.
                if (activity.dialog == null) return
                val dialogContainer = activity.dialogContainer
                val action = HomeActivity.PendingActionsTask(activity)
                // The pending-actions task is passed to the runnable set as the animation's end
                // action, so it comes only after the fade ends.
                CommonUtils.animateView(3, dialogContainer, 300L, 0f)
                        .withEndAction(ViewFadeRunnable(dialogContainer, action, 1))
            }
            DO_CLICK_KIND_GAME_SELECT_HEADER -> {
                val fragment = target as AllGamesFragment
                // The clicked view's position in headers is used as the page number, e.g. the
                // third header selects page 2.
                val selected = fragment.headers.indexOf(v)
                fragment.pager.currentItem = selected
                fragment.moveSelectionBar(selected)
            }
            DO_CLICK_KIND_PROFILE_USER_ICON_EDIT -> {
                val fragment = target as ProfileFragment
                // Each branch that needs the hosting HomeActivity returns silently if the fragment
                // is not attached to one.
                val activity = (fragment.activity as? HomeActivity) ?: return
                val onRefreshIcon = ProfileFragment.UserRefreshAction(fragment)
                val dialogContainer = activity.dialogContainer
                // The container is animated to full opacity before the dialog is shown.
                ViewAnimations.animate(dialogContainer, 0, 0f, dialogContainer, 300L).alpha(1f)
                val listener = SelectIconCallback(activity, onRefreshIcon)
                globals.playSoundEffect(2)
                val dialog = SelectIconDialog()
                dialog.listener = listener
                val manager = activity.supportFragmentManager
                dialog.manager = manager
                // The dialog is shown on a later UI pass, but it is stored on activity.dialog at
                // once, so a container click (kind 2) already treats it as open.
                activity.runDelayedUi(ShowDialogAction(activity, dialog))
                activity.dialog = dialog
            }
            DO_CLICK_KIND_LICENSE_AGREEMENT_DIALOG_AGREE -> {
                val dialog = target as LicenseAgreementDialog
                // Does nothing when no agree listener is set.
                dialog.agreeListener?.onAgree()
            }
            DO_CLICK_KIND_REQUEST_FRAGMENT_SEND -> {
                val fragment = target as SendRequestFragment
                val activity = (fragment.activity as? HomeActivity) ?: return
                globals.playSoundEffect(8)
                activity.showProgress()


                // Without a receipt the text is the message plus a blank line, e.g. "Hi" becomes
                // "Hi\n\n"; otherwise "[Receipt] " and the receipt's original JSON follow, printed
                // as "null" if payload or JSON is null.
                val message = if (PicoPico.receipt == null) {
                    "${fragment.message}\n\n"
                } else {
                    val receipt = PicoPico.receipt?.payload?.originalJson

                    "${fragment.message}\n\n[Receipt] $receipt"
                }

                // Requests and enquiries share sendEnquiry and differ only in message format and
                // result callback.
                PicoPico.api.sendEnquiry(message, RequestResultCallback(activity, fragment))
            }
            DO_CLICK_KIND_ENQUIRY_FRAGMENT_SEND -> {
                val fragment = (target as SendEnquiryFragment)
                val activity = (fragment.activity as? HomeActivity) ?: return
                globals.playSoundEffect(8)
                activity.showProgress()

                // An enquiry also carries the email, e.g. message "Hi" and email "a@b" give
                // "Hi\n\n[Email] a@b\n" before any receipt line.
                val message = if (PicoPico.receipt == null) {
                    "${fragment.message}\n\n[Email] ${fragment.email}\n"
                } else {
                    val receipt = PicoPico.receipt?.payload?.originalJson
                    "${fragment.message}\n\n[Email] ${fragment.email}\n[Receipt] $receipt"
                }

                PicoPico.api.sendEnquiry(message, EnquiryResultCallback(activity, fragment))
            }
            DO_CLICK_KIND_EVENT_SNAPSHOT_DOWNLOAD -> {
                val fragment = target as ScoreBoardFragment
                val activity = (fragment.activity as? HomeActivity) ?: return
                // No event on the fragment means no snapshot to load, and no progress is shown.
                val event = fragment.event ?: return
                globals.playSoundEffect(4)
                activity.showProgress()
                val api = PicoPico.api
                val onLoaded = RankingLoadCallback(activity, event, fragment)
                val dir = File("${activity.cacheDir}/event_snapshots")
                if (!dir.exists()) {
                    dir.mkdir()
                }
                // a non-empty cached snapshot is used instead of downloading it again
                val snapshot = File("${dir.path}/${event.type}_${event.gameId}_${event.board}.dat")
                if (snapshot.exists() && 0L < snapshot.length()) {
                    // The cached bytes reach the callback straight away on the click thread.
                    onLoaded.invoke(app.compat2.CommonUtils.readBytes(snapshot))
                } else {
                    if (AppConfig.DEBUG) {
                        Log.d("PicoPico", "send acquire an event snapshot request")
                    }
                    val request = Request.Builder().url(event.snapshotUrl).build()
                    // The download is handed the same callback and the cache file as target;
                    // OkHttp completes enqueued calls on its own worker thread.
                    api.httpClient.newCall(request).enqueue(FileDownloadCallback(onLoaded, snapshot))
                }
            }
            // every other kind submits the text edit dialog
            else -> {
                val dialog = target as TextEditDialog
                val listener = dialog.listener
                listener?.onSubmit(dialog.currentText)
                // The dialog is dismissed even when no listener was set.
                dialog.dismissFragment()
            }
        }
    }
}
