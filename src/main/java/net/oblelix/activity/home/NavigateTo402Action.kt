package net.oblelix.activity.home

/**
 * No-argument action that makes the home activity show its API error for status 402.
 */
class NavigateTo402Action(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.showApiError(402)
    }
}
