/*
 * Logs the frame count and the possibly null score when a play finishes, but only while
 * AppConfig.DEBUG is set.
 */
package app.profile

import android.util.Log
import config.AppConfig
import net.oblelix.activity.home.HomeActivity

/**
 * ゲーム終了時にログを出力するリスナー。
 */
internal class GameFinishLogger : HomeActivity.GamePlayListener {

    override fun onPlayFinished(frames: Int, score: Long?) {
        val message = "finish playing: score=$score, frames=$frames"
        if (AppConfig.DEBUG)
            Log.d("PicoPico", message)
    }
}
