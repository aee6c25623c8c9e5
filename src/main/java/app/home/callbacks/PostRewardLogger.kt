/*
 * Builds a message from the reward value and logs it under the PicoPico tag only when
 * AppConfig.DEBUG is set.
 */
package app.home.callbacks

import android.util.Log
import config.AppConfig

object PostRewardLogger : (Int) -> Unit {
    override fun invoke(value: Int) {
        var str = "postReward: " + value
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", str)
        }
    }

}
