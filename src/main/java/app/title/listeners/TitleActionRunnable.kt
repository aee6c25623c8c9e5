/*
 * Runs one title-screen step chosen by the `action` code given at construction. Code 1 fades in
 * the dialog container and shows the license dialog. Code 2 reposts code 3 to the UI thread, and
 * code 3 opens `HomeActivity` and finishes the title. Codes 0, 4 and 5 start the login. Every
 * other code connects the billing client, or goes straight to the SKU query when it is already
 * ready. That query continues through `PurchaseHandler`.
 */
package app.title.listeners

import android.content.Intent
import android.os.Bundle
import android.util.Log

import kotlin.jvm.internal.Ref

import app.dialog.LicenseAgreementDialog
import app.dialog.TitleFragmentAction
import config.AppConfig
import app.anim.ViewAnimations
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.title.TitleActivity

/**
 * TitleActivityの処理を種別（[action]）ごとに実行する。
 */
internal class TitleActionRunnable(private val activity: TitleActivity, private val action: Int) : Runnable {
    
    override fun run() {
        when (action) {
            
            // show license agreement dialog
            1 -> {
                val dialogContainer = activity.dialogContainer
                // The container fades in to alpha 1 over 300 ms before the dialog is attached.
                ViewAnimations.animate(dialogContainer, 0, 0f, dialogContainer, 300L).alpha(1f)
                
                val listener = DialogDismissListener(activity)
                
                // show dialog
                PicoPico.playSoundEffect(2)
                val dialog = LicenseAgreementDialog()
                // Agreeing runs `DialogDismissListener`, which fades the container out and saves
                // the agreement.
                dialog.agreeListener = listener
                
                val args = Bundle()
                args.putInt("root_width", activity.retryCount)
                args.putInt("root_height", activity.sequenceIndex)
                dialog.arguments = args
                
                dialog.manager = activity.supportFragmentManager
                // The dialog is shown later through `runDelayedUi`, while `activity.dialog` is
                // assigned right away, so `TitleClickListener` sees it as a
                // `LicenseAgreementDialog` and leaves it open.
                activity.runDelayedUi(TitleFragmentAction(activity, dialog))
                activity.dialog = dialog
            }
            
            // open HomeActivity on the UI thread
            2 -> activity.runOnUiThread(TitleActionRunnable(activity, 3))
            
            
            // start Login process
            0, 4, 5 -> activity.startLogin(true)
            
            
            // open HomeActivity
            3 -> {
                val intent = Intent(activity, HomeActivity::class.java)
                // `FLAG_ACTIVITY_CLEAR_TOP` clears activities above an existing `HomeActivity` in
                // the task instead of stacking another on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(intent)
                // Finishing removes the title screen, so back does not return to it.
                activity.finish()
            }
            
            
            // init Billing Client
            else -> {
                if (AppConfig.DEBUG) {
                    Log.d("PicoPico", "Login Ph.1: startup BillingClient")
                }
                when {
                    // check PlayStore Connection
                    PicoPico.billing.isReady -> {
                        if (AppConfig.DEBUG) {
                            Log.d("PicoPico", "BillingClient is ready")
                        }
                        // A client that is already connected skips `startConnection` and its
                        // listener, so the retry flag is never created.
                        activity.queryPicoPlanSku()
                    }
                    else                     -> {
                        var retry = true // cleared once the setup succeeds
                        if (AppConfig.DEBUG) {
                            Log.d("PicoPico", "start connection with PlayStore")
                        }
                        // The flag starts true, so a disconnect before a successful setup shows
                        // the stop error; `BillingSetupListener` clears it on `OK`.
                        PicoPico.billing.startConnection(BillingSetupListener(Ref.BooleanRef().also { it.element = retry }, activity))
                    }
                }
            }
        }
    }
}
