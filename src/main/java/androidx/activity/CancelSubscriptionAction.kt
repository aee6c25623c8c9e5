/*
 * Opens the store's subscription page through an ACTION_VIEW intent when run, and shows a message
 * instead when nothing on the device can handle it.
 */
package androidx.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

/** The menu's "cancel subscription" step (kind 10): opens the store's subscription page. */
class CancelSubscriptionAction(private val activity: HomeActivity, val kind: Int) : Runnable {
    override fun run() {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")))
        } catch (e: ActivityNotFoundException) {
            // startActivity throws ActivityNotFoundException when no installed app resolves the
            // view intent, so the user gets a message rather than a crash.
            activity.showMessage(activity.getString(R.string.browser_not_found))
        }
    }
}
