/*
 * Handles taps on the title screen according to the `action` code. Code 0 clears quick transition
 * and fades out any open dialog except the license dialog, re-enabling touch afterwards. With no
 * dialog, nothing else happens. Every other code starts the login.
 */
package app.title.listeners

import android.view.View

import app.cache.ViewFadeRunnable
import app.dialog.LicenseAgreementDialog
import app.util.CommonUtils
import net.oblelix.activity.title.TitleActivity

internal class TitleClickListener(private val activity: TitleActivity, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                activity.isQuickTransition = false
                // A null `dialog` skips the fade.
                activity.dialog?.let { dialog ->
                    when (dialog) {
                        is LicenseAgreementDialog -> {
                            // 使用許諾ダイアログはここでは閉じない
                        }
                        else                 -> {
                            activity.dialogContainer.let {
                                // Fades the container to alpha 0 over 300 ms, then
                                // `HideDialogAction` re-enables touch.
                                CommonUtils.animateView(3, it, 300L, 0f).withEndAction(ViewFadeRunnable(it, HideDialogAction(activity), 1))
                            }
                        }
                    }
                }
            }
            else -> {
                activity.startLogin(true)
            }
        }
    }
}
