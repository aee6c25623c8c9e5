/*
 * Shows a rewarded ad over the activity, attaching a ShowAdCallback for full-screen events before
 * show so it is in place when the ad appears.
 */
package net.oblelix.activity.home

import com.google.android.gms.ads.rewarded.RewardedAd

import app.home.callbacks.ShowAdCallback

import net.oblelix.api.model.game.Game

class ShowRewardedAdAction(private val ad: RewardedAd, private val activity: HomeActivity, private val game: Game) : () -> Unit {
    override fun invoke() {
        ad.fullScreenContentCallback = ShowAdCallback(activity, game)
        ad.show(activity, com.google.android.datatransport.runtime.scheduling.jobscheduling.RewardEarnedListener(game, activity, 3))
    }
}
