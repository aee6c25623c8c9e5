/*
 * Logs "Start playing" under the PicoPico tag only when AppConfig.DEBUG is true.
 */
package app.player.callbacks

import android.util.Log
import config.AppConfig

object StartPlayingLogAction : () -> Unit {
    override fun invoke() {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "Start playing")
        }
    }

}
