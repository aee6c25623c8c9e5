/*
 * When invoked, shows the activity's API error for the stored status code.
 */
package app.browse

import net.oblelix.activity.home.HomeActivity

internal class ErrorDialogLambda(private val code: Int, private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.showApiError(code)
    }
}
