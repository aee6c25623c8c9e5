package com.google.android.datatransport.runtime.scheduling.jobscheduling

import app.api.ApiCallback
import app.home.callbacks.PostRewardLogger
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Game

/**
 * The rewarded ad's reward (kind 3): marks the next play of [game] as a "CM" play, which
 * ShowAdCallback starts when the ad closes, and reports the reward.
 */
class RewardEarnedListener(private val game: Game, private val activity: HomeActivity, val kind: Int) : OnUserEarnedRewardListener {
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        activity.romMode = "CM"
        activity.game = game
        PicoPico.api.service.postRewards(game.id).enqueue(ApiCallback<Void>(PostRewardLogger))
    }
}
