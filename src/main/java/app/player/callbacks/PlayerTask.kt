/*
 * Runnable holding several player steps, chosen by an action code. Action 0 blocks its thread in a
 * 50 ms sleep loop while activity.running holds, so it must not run on the UI thread. The other
 * codes work on views and are posted to it, as MovieControlTimerTask does for 9. Actions 2 and 3
 * build the end dialog and store it in movieState, which PlayerClickListener's dismiss tap checks.
 */
package app.player.callbacks

import config.AppConfig
import app.anim.ViewAnimations
import android.util.Log
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import app.api.ApiCallback
import app.api.IntCallbackAdapter
import app.cache.ViewFadeRunnable
import app.dialog.GameOverDialog
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.player.PlayerActivity

class PlayerTask(
    val activity: PlayerActivity,
    val action: Int
) : Runnable {
    override fun run() {
        when(action){
            0 ->{
                // Starts at the current time, so the first heartbeat goes out only after more than
                // 300000 ms, not at startup.
                var lastHeartBeatTime:Long = System.currentTimeMillis()
                // Exits on the first poll after running turns false; no heartbeat is sent on exit.
                while (activity.running) {
                    Thread.sleep(50L)
                    val currentTimeMillis:Long = System.currentTimeMillis()
                    if (300000L < currentTimeMillis - lastHeartBeatTime) {
                        // send a heartbeat every five minutes
                        val api = PicoPico.api
                        val game = activity.game
                        val playId = activity.playId
                        val logger = PlayerActivity.HeartBeatLogger
                        val heartBeatCall =
                            api.service.putPlay(game.id, playId)
                        val adapter =
                            IntCallbackAdapter(logger)
                        heartBeatCall.enqueue(ApiCallback(adapter))
                        // Resets the interval from this poll, so gaps between heartbeats are just
                        // over 300000 ms, plus up to one 50 ms poll.
                        lastHeartBeatTime = currentTimeMillis
                    }
                }
                if (AppConfig.DEBUG) {
                    Log.d("PicoPico", "Heartbeat thread will be ended")
                }
            }
            1 ->{
                    activity.updatePauseResumeIcon()

            }
            2 ->{
                val dialogContainer = activity.dialogContainer
                ViewAnimations.animate(dialogContainer, 0, 0.0f, dialogContainer, 300L).alpha(1.0f)
                val emulatorFragment = activity.emulatorFragment
                // A missing emulator fragment counts as score 0, which beats previousScore only if
                // that is negative.
                val score = emulatorFragment?.score ?: 0L
                val color: Int
                val messageId: Int
                // The score must be strictly greater: 120 after a previous 120 shows
                // score_not_updated in the text2 color.
                if (activity.previousScore < score) {
                    color = ResourcesCompat.getColor(activity.resources, R.color.accent, null)
                    messageId = R.string.score_updated
                } else {
                    color = ResourcesCompat.getColor(activity.resources, R.color.text2, null)
                    messageId = R.string.score_not_updated
                }
                val message = activity.getString(messageId)
                val title = activity.getString(R.string.time_up)
                // Storing the dialog in movieState lets PlayerClickListener action 0 fade it out
                // later.
                activity.movieState = GameOverDialog.GameOverDialogFactory.create(
                    activity,
                    title,
                    message,
                    color,
                    GameOverDialogCallback(activity)
                )
            }
            // This matches action 2 except for the game_over title.
            3 ->{
                val dialogContainer = activity.dialogContainer
                ViewAnimations.animate(dialogContainer, 0, 0.0f, dialogContainer, 300L).alpha(1.0f)
                val emulatorFragment = activity.emulatorFragment
                val score = emulatorFragment?.score ?: 0L
                val color: Int
                val messageId: Int
                if (activity.previousScore < score) {
                    color = ResourcesCompat.getColor(activity.resources, R.color.accent, null)
                    messageId = R.string.score_updated
                } else {
                    color = ResourcesCompat.getColor(activity.resources, R.color.text2, null)
                    messageId = R.string.score_not_updated
                }
                val message = activity.getString(messageId)
                val title = activity.getString(R.string.game_over)
                activity.movieState = GameOverDialog.GameOverDialogFactory.create(
                    activity,
                    title,
                    message,
                    color,
                    GameOverDialogCallback(activity)
                )
            }
            4 ->{
                activity.finishWithoutCleanup()

            }
            5 ->{
                activity.updatePauseResumeIcon()
                // Actions 5 and 6 differ only in the label; updatePauseResumeIcon picks the icon.
                activity.setMovieLeftText("Playing Movie")
            }
            6 ->{
                activity.updatePauseResumeIcon()
                activity.setMovieLeftText("Pausing Movie")
            }
            7 ->{
                val screenCoverView=activity.screenCoverView
                // Actions 7 and 8 hide the cover with INVISIBLE, which keeps its layout space,
                // then queue a no-op listener for when the player resumes.
                screenCoverView.setVisibility(View.INVISIBLE)
                activity.runWhenResumed(FadeOutListener.FadeOutEndNoOp)
            }
            8 ->{
                // Shows the stored quick-save thumbnail before the cover is lifted.
                activity.quickLoadThumbnailView.setImageBitmap(activity.quickSaveThumbnail)
                activity.quickLoadThumbnailView.setVisibility(View.VISIBLE)
                val screenCoverView = activity.screenCoverView
                screenCoverView.visibility= View.INVISIBLE
                activity.runWhenResumed(FadeInListener.FadeInEndNoOp)

            }
            else ->{
                // While the user is seeking, the countdown holds because seekPosition is left
                // unchanged.
                if (!activity.seeking) {
                    // Each 500 ms tick subtracts 500, so a seekPosition of 3000 reaches 0 on the
                    // sixth tick and the controller fades out.
                    activity.seekPosition=activity.seekPosition - 500
                    if (activity.seekPosition <= 0) {
                        val onActionComplete=
                            {
                            activity.cancelHideTimer()
                                if (AppConfig.DEBUG) {
                                    Log.d("PicoPico", "Movie controller was hidden")
                                }
                            }
                        val containerView = activity.movieControlContainer
                        ViewCompat.animate(containerView).setDuration(300L).alpha(0.0f)
                            .withEndAction(
                                ViewFadeRunnable(containerView, onActionComplete,1)
                            )
                    } else {
                        // Above zero the controller stays, and its time display is refreshed from
                        // writtenFrames.
                        activity.updateMovieTime(activity.writtenFrames)
                    }
                }




            }
        }
    }
}
