/*
 * Receives the unlink result code and defers its handling to TwitchUnlinkCallback through the
 * activity's runDelayedUi.
 */
package app.profile

import net.oblelix.activity.home.HomeActivity

class TwitchUnlinkHandler(
    val activity: HomeActivity,
    val fragment: ProfileFragment
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        activity.runDelayedUi(TwitchUnlinkCallback(code, activity, fragment))
    }
}
