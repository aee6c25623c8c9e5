/*
 * Reports the outcome of a report request on the home activity: 200 or 201 shows the
 * report_succeed message, and any other code, for example 404, goes to showApiError.
 */
package app.home.callbacks

import java.net.HttpURLConnection.HTTP_CREATED
import java.net.HttpURLConnection.HTTP_OK
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

class ReportResultAction(
    private val code: Int,
    private val activity: HomeActivity
) : () -> Unit {

    override fun invoke() {
        if (
            HTTP_OK != code &&
            HTTP_CREATED != code
        ) {
            activity.showApiError(code)
        } else {
            activity.showMessage(activity.getString(R.string.report_succeed))
        }
    }
}
