/*
 * Handles the server response to a receipt verification. A non-200 status removes the fragment and
 * shows an error dialog with that code. A 200 status records the validity flag and keeps the
 * receipt only when valid, then leaves the title screen.
 */
package app.title.listeners

import android.util.Log

import java.net.HttpURLConnection

import config.AppConfig
import net.oblelix.PicoPico
import net.oblelix.activity.title.TitleActivity
import net.oblelix.api.model.iap.Receipt

/**
 * レシート検証の応答処理。
 *
 * @property activity the TitleActivity
 * @property verifyReceipt 検証対象のレシート
 */
class ReceiptVerificationCallback(private val activity: TitleActivity, private val verifyReceipt: Receipt) :
    (Int, Boolean) -> Unit {
    override fun invoke(code: Int, valid: Boolean) {
        // Any status other than 200, including 201 or 204, is treated as an error, and the title
        // screen stays open.
        if (HttpURLConnection.HTTP_OK != code) {
            activity.removeFragment()
            TitleActivity.showErrorDialog(activity, code)
        } else {
            PicoPico.purchaseInProgress = valid
            // A new `Receipt` is built from only the store and payload of the verified one; an
            // expired subscription clears the stored receipt.
            PicoPico.receipt = if (valid) Receipt(verifyReceipt.store, verifyReceipt.payload) else null
            if (!valid && AppConfig.DEBUG) {
                Log.d("PicoPico", "subscription has expired")
            }
            activity.finishTitleAndLaunchHome()
        }
    }
}
