package app.home.callbacks

import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.user.User

class UserFetchCallback(
    private val activity: HomeActivity,
    private val onDone: () -> Unit,
) : (Int, User?) -> Unit {

    /**
     * code goes on to UpdateUserAction, which shows it only when user is null.
     */
    override fun invoke(code: Int, user: User?) {
        activity.runDelayedUi(UpdateUserAction(user, activity, code, onDone))
    }
}
