/*
 * Routes taps on the player screen to one action, chosen by the constructor's code. Screenshot,
 * load and refresh work goes to runWhenPaused or runWhenResumed instead of running inside onClick.
 * Visual changes are 300 ms animations whose end work passes through ViewFadeRunnable. Opening the
 * controller (4) starts a 500 ms Timer, whose PlayerTask countdown hides the controller again, and
 * action 3 restarts that countdown.
 */
package app.player.callbacks

import app.util.CommonUtils
import config.AppConfig
import app.anim.ViewAnimations
import android.util.Log
import android.view.View
import androidx.core.view.ViewCompat
import app.cache.ViewFadeRunnable
import net.oblelix.PicoPico
import net.oblelix.activity.player.PlayerActivity
import java.util.Timer

/**
 * action selects the behaviour: 0 dismisses the open dialog, 1 runs a quick save, 2 uses
 * saveBytes, 3 and 4 work on the movie controller, and any other value hides the controller.
 */
class PlayerClickListener(val activity: PlayerActivity,val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(action){

            // fade out the open dialog
            0->{
                // Acts only when a dialog is stored in movieState; otherwise the tap does nothing.
                if (activity.movieState != null) {
                    val dialogContainer: View = activity.dialogContainer
                    val dismissAction = DismissDialogAction(activity)
                    // DismissDialogAction is handed to the fade listener rather than run now.
                    CommonUtils.animateView(3, dialogContainer, 300L, 0.0f)
                        .withEndAction(ViewFadeRunnable(dialogContainer, dismissAction, 1))
                }
            }
            1->{
                PicoPico.Globals.playSoundEffect(7)
                activity.runWhenPaused(CaptureScreenshotAction(activity))
            }
            2->{
                // The property is read again into a local because Kotlin cannot smart-cast another
                // object's mutable property; the local keeps the non-null array handed to
                // LoadStateAction.
                if(activity.saveBytes != null ){
                    PicoPico.Globals.playSoundEffect(7)
                    val bytes=activity.saveBytes
                    if(bytes!=null) {
                        activity.runWhenPaused(LoadStateAction(activity, bytes))
                    }
                }
            }
            3->{
                PicoPico.Globals.playSoundEffect(7)
                // Resetting seekPosition to UNDO_TIME and stamping lastSeekTick restarts the
                // countdown that PlayerTask's default branch decrements.
                activity.seekPosition= activity.UNDO_TIME
                activity.lastSeekTick = System.currentTimeMillis()
                // The deferred action depends on the pause state: a paused player gets
                // ScheduleUiUpdateAction once resumed, and a running one gets
                // ScheduleUiRefreshAction once paused.
                if (activity.paused) {
                    activity.runWhenResumed(
                        PlayerActivity.ScheduleUiUpdateAction(
                            activity
                        )
                    )
                } else {
                    activity.runWhenPaused(
                        PlayerActivity.ScheduleUiRefreshAction(
                            activity
                        )
                    )
                }
            }


            // open movie controller
            4 ->{
                if (AppConfig.DEBUG) {
                    Log.d("PicoPico", "Open movie controller")
                }
                activity.updatePauseResumeIcon()
                activity.updateMovieTime(activity.writtenFrames)
                // cancelHideTimer runs before hideTimer is overwritten, so the earlier Timer is
                // handled while it is still referenced.
                activity.cancelHideTimer()
                activity.seekPosition= activity.UNDO_TIME
                activity.lastSeekTick = System.currentTimeMillis()
                val hideTimer = Timer()
                activity.hideTimer= hideTimer
                // The first tick comes after 500 ms and then every 500 ms on the Timer's own
                // thread; each tick removes 500 from seekPosition.
                hideTimer.schedule(
                    MovieControlTimerTask(
                        activity
                    ), 500L,500L)
                val movieControlContainer: View = activity.movieControlContainer
                ViewAnimations.animate(
                    movieControlContainer,
                    0,
                    0.0f,
                    movieControlContainer,
                    300L
                ).alpha(1.0f)
            }
            // hide movie controller
            else ->{
                val movieControlContainer: View = activity.movieControlContainer
                val action =PlayerActivity.HideMovieControllerAction(activity)
                ViewCompat.animate(
                    movieControlContainer).setDuration(300L).alpha(0.0f).withEndAction(
                        ViewFadeRunnable(movieControlContainer, action,1)
                )


            }
        }

    }
}
