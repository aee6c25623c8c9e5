package app.home.callbacks

import net.oblelix.activity.home.HomeActivity

class SelectPageAction(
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
