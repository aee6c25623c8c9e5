/*
 * Receives the unlink result code and defers its handling to NiconicoUnlinkCallback through the
 * activity's runDelayedUi.
 */
package app.profile

import net.oblelix.activity.home.HomeActivity

class NiconicoUnlinkHandler(
    val activity: HomeActivity,
    val fragment: ProfileFragment
) : (Int) -> Unit {
    override fun invoke(code: Int) {
        activity.runDelayedUi(NiconicoUnlinkCallback(code, activity, fragment))
    }
}
