/*
 * Reacts to the lifecycle events of a full-screen ad shown for a given game and logs each event
 * only in debug builds. Dismissal is the only event that can start the game. A failure to show the
 * ad tells the user with the play_with_cm_error message.
 */
package app.home.callbacks

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import config.AppConfig
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Game
import app.save.SaveSlot
import app.save.SlotStore
import java.io.File

class ShowAdCallback(val activity: HomeActivity, val game: Game) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "Ad dismissed")
        }
        // The game starts only if the activity still has a game and its romMode is "CM". It then
        // downloads and starts with slot 0's save file, or with null when slot 0 is absent.
        if (activity.game != null && "CM" == activity.romMode) {
            var slot: SaveSlot? = SlotStore(activity, game).getSlot(0)
            var saveFile: File? = if (slot != null) slot.saveFile else null
            activity.downloadAndStart(saveFile, null, null, null, null, null, null)
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        if (AppConfig.DEBUG) {
            Log.e("PicoPico", "Failed to show ad: $adError")
        }
        activity.showMessage(activity.getString(R.string.play_with_cm_error))
    }

    override fun onAdImpression() {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "Ad impression")
        }
    }

    override fun onAdShowedFullScreenContent() {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "Ad showed")
        }
    }
}
