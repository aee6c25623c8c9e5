/*
 * Applies a loaded user to the profile page, or shows an error when loading produced no user.
 */
package app.profile

import net.oblelix.api.model.user.User
import net.oblelix.activity.home.HomeActivity

class UserLoadedCallback(val user: User?, val activity: HomeActivity, val fragment: ProfileFragment) : () -> Unit {

    override fun invoke() {

        if (user == null) {

            // A null user is reported as code 500.
            activity.showApiError(500)

        } else {

            fragment.user = user
            fragment.buildItems()
            fragment.list.adapter?.notifyDataSetChanged()
            fragment.showUser()
        }
    }
}
