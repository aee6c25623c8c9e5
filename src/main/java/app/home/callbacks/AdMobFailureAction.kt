/*
 * When invoked, shows the HomeActivity a fixed message that the ad video cannot play.
 */
package app.home.callbacks

import net.oblelix.activity.home.HomeActivity

class AdMobFailureAction(private val activity: HomeActivity) : () -> Unit {

    override fun invoke() = activity.showMessage("Unable to play the ad video because AdMob failed to initialize.")
}
