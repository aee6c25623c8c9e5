/*
 * A deferred action that shows the API error for a stored response code when run.
 */
package app.home.callbacks

import net.oblelix.activity.home.HomeActivity

class ShowIconErrorAction(
    private val code: Int,
    private val activity: HomeActivity,
) : () -> Unit {

    /**
     * Only forwards code to showApiError.
     */
    override fun invoke() {
        activity.showApiError(code)
    }
}
