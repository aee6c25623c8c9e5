/*
 * Deferred action that, when invoked, shows the activity's API error for its stored code.
 */
package app.home.callbacks

import net.oblelix.activity.home.HomeActivity

class ShowSaveDataErrorAction(val code: Int, val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.showApiError(code)
    }
}
