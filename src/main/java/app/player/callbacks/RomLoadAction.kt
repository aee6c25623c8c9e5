/*
 * Starts the emulator threads when the game's ROM is already in memory. Otherwise it asks the API
 * to load it, with RomLoadCallback handling the result.
 */
package app.player.callbacks

import net.oblelix.PicoPico
import net.oblelix.activity.player.PlayerActivity

class RomLoadAction(private val activity: PlayerActivity) : () -> Unit {

    override fun invoke() {

        val rom = activity.game.rom
        if (rom != null) {
            activity.startThreads(rom)
        } else {
            val api = PicoPico.api
            val game = activity.game
            api.loadRom(activity, game, RomLoadCallback(activity))
        }
    }

}
