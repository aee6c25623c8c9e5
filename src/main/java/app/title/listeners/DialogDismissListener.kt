/*
 * Handles the agree event of the license dialog. It fades the dialog container to alpha 0 over 300
 * ms. When the fade ends, `ViewFadeRunnable` runs `DismissAndNotifyAction`, which re-enables touch
 * and records the agreement in preferences.
 */
package app.title.listeners

import app.cache.ViewFadeRunnable
import app.dialog.LicenseAgreementDialog
import app.settings.SetLicenseAgreement
import app.util.CommonUtils
import net.oblelix.activity.title.TitleActivity

/**
 * dialog dismiss listener.
 */
internal class DialogDismissListener(private val activity: TitleActivity) : LicenseAgreementDialog.OnAgreeListener {

    override fun onAgree() {
        val dialogContainer = activity.dialogContainer
        CommonUtils.animateView(3, dialogContainer, 300L, 0f).withEndAction(
            ViewFadeRunnable(dialogContainer, DismissAndNotifyAction(activity), 1))
    }

    private class DismissAndNotifyAction(private val activity: TitleActivity) :
        () -> Unit {

        override fun invoke() {
            TitleActivity.enableTouch(activity)
            val preferences = activity.preferences
            // When `preferences` is null the agreement is not stored, so the license check will
            // show the dialog again next time.
            preferences?.update(SetLicenseAgreement())
        }
    }
}
