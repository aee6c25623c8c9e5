package net.oblelix.activity.home

import java.net.HttpURLConnection

/**
 * No-argument action that shows the home activity's API error for HTTP 404, not found.
 */
class NavigateTo404Action(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.showApiError(HttpURLConnection.HTTP_NOT_FOUND)
    }
}
