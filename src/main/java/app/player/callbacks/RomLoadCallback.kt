package app.player.callbacks

import config.AppConfig
import android.util.Log
import net.oblelix.activity.player.PlayerActivity

class RomLoadCallback(val activity: PlayerActivity) : (ByteArray?) -> Unit {
    override fun invoke(rom: ByteArray?) {
        // With a null ROM no threads start. The failure is logged only in debug builds.
        if (rom != null) {
            activity.game.rom= rom
            activity.startThreads(rom)
        } else if (AppConfig.DEBUG) {
            Log.e("PicoPico", "Runner cannot startup (ROM not found)")
        }

    }
}
