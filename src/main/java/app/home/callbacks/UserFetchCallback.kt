package app.home.callbacks

import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.user.User

class UserFetchCallback(
    private val activity: HomeActivity,
    private val onDone: () -> Unit,
) : (Int, User?) -> Unit {

    /**
     * intValue becomes UpdateUserAction's page, which is used only when user is null.
     */
    override fun invoke(intValue: Int, user: User?) {
        activity.runDelayedUi(UpdateUserAction(user, activity, intValue, onDone))
    }
}
