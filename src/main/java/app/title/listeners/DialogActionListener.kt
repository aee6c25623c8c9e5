/*
 * Handles the three choices from the account dialog. Each one first fades the dialog container
 * out, then re-enables touch on the title screen inside the fade's end action before doing its own
 * step. Both login choices fade the container back in and open an OAuth dialog, passing
 * retryCount, sequenceIndex and a code listener for that service. Creating an account calls
 * startLogin(false) instead.
 */
package app.title.listeners

import android.view.View
import app.anim.ViewAnimations
import app.cache.ViewFadeRunnable
import app.dialog.AccountDialog
import app.dialog.NiconicoOAuthDialog
import app.dialog.OAuthDialog
import app.dialog.TwitchOAuthDialog
import app.util.CommonUtils
import net.oblelix.activity.title.TitleActivity

// Each action fades the current dialog out before opening the next step.
internal class DialogActionListener(private val activity: TitleActivity) : AccountDialog.AccountDialogListener {
    override fun onTwitchLogin() {
        val container = activity.dialogContainer

        CommonUtils.animateView(3, container, 300L, 0f)
            .withEndAction(ViewFadeRunnable(container, {
                TitleActivity.enableTouch(activity)

                // The container is read again when the fade ends, made visible at alpha 0, and
                // faded to 1 over 300 ms, so the OAuth dialog opens inside a shown container.
                val twitchContainer = activity.dialogContainer
                ViewAnimations.animate(twitchContainer, View.VISIBLE, 0f, twitchContainer, 300L)
                    .alpha(1f)

                val twitchDialog = TwitchOAuthDialog()

                // The Twitch code listener receives the OAuth result and carries the login on from
                // there.
                OAuthDialog.Launcher.show(
                    activity,
                    twitchDialog,
                    activity.retryCount,
                    activity.sequenceIndex,
                    TwitchCodeListener(activity)
                )

                // activity.dialog is set only after show() returns.
                activity.dialog = twitchDialog
            }, 1))
    }

    override fun onNiconicoLogin() {
        val container = activity.dialogContainer

        CommonUtils.animateView(3, container, 300L, 0f)
            .withEndAction(ViewFadeRunnable(container, {
                TitleActivity.enableTouch(activity)

                val niconicoContainer = activity.dialogContainer
                // Mirrors the Twitch path; only the dialog and the code listener differ.
                ViewAnimations.animate(niconicoContainer, View.VISIBLE, 0f, niconicoContainer, 300L)
                    .alpha(1f)

                val niconicoDialog = NiconicoOAuthDialog()

                OAuthDialog.Launcher.show(
                    activity,
                    niconicoDialog,
                    activity.retryCount,
                    activity.sequenceIndex,
                    NiconicoCodeListener(activity)
                )

                activity.dialog = niconicoDialog
            }, 1))
    }

    override fun onCreateAccount() {
        val container = activity.dialogContainer

        CommonUtils.animateView(3, container, 300L, 0f)
            .withEndAction(ViewFadeRunnable(container, {
                TitleActivity.enableTouch(activity)

                // Unlike the two login paths, this one does not fade the container back in.
                activity.startLogin(false)
            }, 1))
    }

}
