/*
 * Shows the license dialog on the UI thread unless the stored agreement flag is already true.
 */
package app.title.listeners

import net.oblelix.activity.title.TitleActivity

/**
 * execute license check.
 */
internal class LicenseCheckAction(private val activity: TitleActivity) : () -> Unit {

    override fun invoke() {
        // The `animating` flag is set and never cleared here, so only the first call on an
        // activity goes further.
        if (!activity.animating) {
            activity.animating = true
            val preferences = activity.preferences
            // A missing `preferences` or `prefs` compares as not true, so the dialog is shown.
            val done = preferences?.prefs?.getBoolean("license_agreement_2020_11_07", false) == true
            if (!done) {
                activity.runOnUiThread(TitleActionRunnable(activity, 1))
            }
        }
    }
}
