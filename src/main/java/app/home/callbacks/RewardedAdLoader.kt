/*
 * When PicoPico.loginPending is false, schedules an AdMobFailureAction on the activity. Otherwise
 * it clears the activity's romMode and starts loading a rewarded ad, and the load result goes to a
 * RewardedAdCallback built with the same activity and game.
 */
package app.home.callbacks

import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Game

class RewardedAdLoader(val activity: HomeActivity, val game: Game) : () -> Unit {
    override fun invoke() {
        if (!PicoPico.loginPending) {
            activity.runDelayedUi(AdMobFailureAction(activity))
        } else {
            var request = AdManagerAdRequest.Builder().build()
            activity.romMode = null
            RewardedAd.load(
                activity, "YOUR_REWARDED_AD_UNIT_ID", request, RewardedAdCallback(
                    activity, game
                )
            )
        }
    }
}
