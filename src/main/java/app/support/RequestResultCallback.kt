/*
 * Reacts to the status code of a sent support request inside activity.runDelayedUi. Codes 200, 201
 * and 0 count as success, so it shows the request_succeed text and goes back. Any other code goes
 * to showApiError.
 */
package app.support

import java.net.HttpURLConnection
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

class RequestResultCallback(
	val activity: HomeActivity,
	val fragment: SendRequestFragment
)
	: (Int) -> Unit {

	@Suppress("UNUSED_PARAMETER", "ReplaceArrayEqualityOpWithArraysEquals")
	override fun invoke(code: Int) {
		activity.runDelayedUi {
			if (when (code) {
				HttpURLConnection.HTTP_OK,
				HttpURLConnection.HTTP_CREATED,
				0 -> true
				else -> false
			}) {
				val sentMessage = fragment.getString(R.string.request_succeed)
				activity.showMessage(text = sentMessage)
				activity.handleBack(animate = true)
			} else {
				activity.showApiError(code = code)
			}
		}
	}
}
