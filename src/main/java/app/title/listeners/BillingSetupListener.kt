/*
 * Receives the result of a `BillingClient.startConnection` call made from the title screen. A
 * successful setup clears the shared retry flag and moves on to the SKU query. Any other response
 * code is passed to `UiThreadAction` on the UI thread. A later disconnect shows the stop error
 * only while the flag is still set, that is, before a successful setup.
 */
package app.title.listeners

import android.util.Log

import androidx.appcompat.app.UiThreadAction

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

import kotlin.jvm.internal.Ref

import config.AppConfig
import net.oblelix.activity.title.TitleActivity

/**
 * startup BillingClient.
 *
 * @property activity the TitleActivity
 */
class BillingSetupListener(private val retryFlag: Ref.BooleanRef, private val activity: TitleActivity) : BillingClientStateListener {
    /**
     * Google Play Storeとの接続完了を通知する。
     *
     * @param br 通信結果
     */

    override fun onBillingSetupFinished(br: BillingResult) {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "billingResult: code=${br.responseCode} msg=${br.debugMessage}")
        }
        // Only `OK` leads on to the SKU query; every other code, including a cancelled or
        // unavailable service, takes the error branch.
        when (br.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // Clearing the flag before querying means a disconnect after a good setup no
                // longer removes the fragment or shows the stop error.
                retryFlag.element = false
                activity.queryPicoPlanSku()
            }
            else                                 -> {
                activity.runOnUiThread(UiThreadAction(activity, br, 18))
            }
        }
    }
    
    
    /**
     * Google Play Storeとの接続中断を通知する。
     */
    override fun onBillingServiceDisconnected() {
        // `TitleActionRunnable` creates the flag set to true, so a disconnect before setup
        // finishes is reported to the user.
        if (retryFlag.element) {
            activity.removeFragment()
            activity.showPlayStopError()
        }
    }
}
