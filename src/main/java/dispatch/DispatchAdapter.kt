/*
 * Handles the result of a finished game launch on HomeActivity. It clears the activity's pending
 * game and share id, deletes the play record through the API, and passes frames and score to the
 * pending play listener once.
 */
package dispatch

import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.home.callbacks.PlayRecordCallback
import config.AppConfig
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity

// The game-result callback of HomeActivity.gamePlayLauncher.
class DispatchAdapter(val target: Any, val kind: Int) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        val activity = target as HomeActivity
        val message = "Detected the end of playing: ${activity.game?.code}"
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", message)
        }

        val game = activity.game
        val streamKey = activity.sharedSaveId

        // Both fields are cleared before the other steps, so a repeated callback with no pending
        // game does nothing.
        if (game != null && streamKey != null) {
            activity.game = null
            activity.sharedSaveId = null

            PicoPico.api.deletePlay(game, streamKey, PlayRecordCallback)

            // Without result data, score stays null while frames falls back to 0.
            val score = result.data?.getLongExtra("score", 0L)
            val frames = result.data?.getIntExtra("frames", 0) ?: 0
            val finishMessage = "onFinishPlaying (score = $score, frames = $frames)"
            if (AppConfig.DEBUG) {
                Log.d("PicoPico", finishMessage)
            }

            val listener = activity.gamePlayListener
            listener?.onPlayFinished(frames, score)
            activity.gamePlayListener = null
        }
    }

}
