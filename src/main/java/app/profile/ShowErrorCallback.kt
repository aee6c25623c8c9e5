package app.profile

import net.oblelix.activity.home.HomeActivity

/**
 * Shows the API error for [code]
 */
class ShowErrorCallback(
        val code: Int,
        val activity: HomeActivity) : () -> Unit {

    /**
     * Holds the code so the error can be queued with runDelayedUi.
     */
    override operator fun invoke() {
        activity.showApiError(code)
    }
}
