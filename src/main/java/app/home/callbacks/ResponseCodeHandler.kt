/*
 * Hands a report response code to ReportResultAction, which runs on the activity through
 * runDelayedUi.
 */
package app.home.callbacks

import net.oblelix.activity.home.HomeActivity

class ResponseCodeHandler (private val activity: HomeActivity) : (Int) -> Unit {

    override fun invoke(code: Int) {
        activity.runDelayedUi(ReportResultAction(code, activity))
    }
}
