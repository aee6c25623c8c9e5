package support

import android.util.Log
import config.AppConfig
import net.oblelix.activity.home.HomeActivity

/** Result of the menu's test save-data play: only logged. */
class MenuLaunchCallback : HomeActivity.GamePlayListener {
    override fun onPlayFinished(frames: Int, score: Long?) {
        if (AppConfig.DEBUG) Log.d("PicoPico", "finish playing the test save data: score=$score, frames=$frames")
    }
}
