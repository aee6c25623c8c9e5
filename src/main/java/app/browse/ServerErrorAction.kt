/*
 * Callback that shows the activity's API error for status 500.
 */
package app.browse

import net.oblelix.activity.home.HomeActivity

class ServerErrorAction(private val activity: HomeActivity): ()->Unit {
    override fun invoke() {
        activity.showApiError(500)
    }
}
