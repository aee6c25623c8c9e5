package app.home.callbacks

import net.oblelix.activity.home.HomeActivity

class ShowIconErrorAction(
    private val index: Int,
    private val activity: HomeActivity,
) : () -> Unit {

    /**
     * Only forwards index to showApiError.
     */
    override fun invoke() {
        activity.showApiError(index)
    }
}
