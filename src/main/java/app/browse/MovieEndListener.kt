/*
 * Game-play listener that only logs, in debug builds, the frame where playback ended.
 */
package app.browse

import android.util.Log
import config.AppConfig
import net.oblelix.activity.home.HomeActivity

class MovieEndListener: HomeActivity.GamePlayListener {
    override fun onPlayFinished(frameCount: Int, gameSize: Long?) {
        if(AppConfig.DEBUG) Log.d("PicoPico", "End playing movie at frame:$frameCount")
    }
}
