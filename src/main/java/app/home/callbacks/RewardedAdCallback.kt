/*
 * Receives the outcome of loading a rewarded ad for one game and moves it onto the activity
 * through runDelayedUi. A failure shows the play_with_cm_error string. A loaded ad goes, with the
 * activity and the game, to ShowRewardedAdAction. Both paths log details only when AppConfig.DEBUG
 * is set.
 */
package app.home.callbacks

import android.util.Log
import config.AppConfig
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.ShowRewardedAdAction
import net.oblelix.api.model.game.Game

class RewardedAdCallback(private val activity: HomeActivity,
                         private val game: Game) : RewardedAdLoadCallback() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        if (AppConfig.DEBUG) {
            Log.e("PicoPico", "Failed to load ad: $error")
        }
        activity.runDelayedUi {
            activity.showMessage(activity.getString(R.string.play_with_cm_error))
        }
    }

    override fun onAdLoaded(ad: RewardedAd) {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "Load ad succeed: ${ad.adUnitId}")
        }
        activity.runDelayedUi(ShowRewardedAdAction(ad, activity, game))
    }
}
