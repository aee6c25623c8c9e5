package shared.app.activity

import app.settings.SetUserId
import app.settings.SetUserSecret
import java.net.HttpURLConnection
import net.oblelix.activity.DirectLaunchActivity
import net.oblelix.api.model.user.UserValidationData

/** Result of registering a new user: keeps its id and secret, then starts the session with them. */
class LoginCallback(private val activity: DirectLaunchActivity) : (Int, UserValidationData?) -> Unit {
    override fun invoke(status: Int, data: UserValidationData?) {
        if (HttpURLConnection.HTTP_CREATED != status) {
            DirectLaunchActivity.showErrorDialog(activity, status)
            return
        }
        activity.settings.update(SetUserId(data!!.id))
        activity.settings.update(SetUserSecret(data.secret))
        DirectLaunchActivity.startSession(activity)
    }
}
