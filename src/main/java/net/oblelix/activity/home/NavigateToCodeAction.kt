package net.oblelix.activity.home

/**
 * No-argument action that shows the home activity's API error for the status code given at
 * construction.
 */
class NavigateToCodeAction(private val code: Int, private val activity: HomeActivity)
    : () -> Unit {
    override fun invoke() {
        activity.showApiError(code)
    }
}
