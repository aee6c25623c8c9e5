/*
 * Called with the loaded ROM bytes for a game. It stores them on the game, then on the UI thread
 * either launches the player with the passed settings or, when loading gave null, calls deletePlay
 * and shows a communication error.
 */
package app.home.callbacks

import java.io.File
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.player.PlayerActivity
import net.oblelix.api.model.game.Game

class RomLoadedHandler(
    private val gameId: Long,
    private val romFile: File?,
    private val saveFile: File?,
    private val menuPosX: Int?,
    private val menuPosY: Int?,
    private val stateIndex: Int?,
    private val volume: Int?,
    private val speed: Int?,
    private val activity: HomeActivity,
    private val game: Game
) : (ByteArray?) -> Unit {

    override fun invoke(rom: ByteArray?) {
        // The ROM is stored before the UI hop even when it is null, so game.rom is cleared on a
        // failed load.
        game.rom = rom
        activity.runDelayedUi {
            if (rom == null) {
                // The status code from deletePlay is discarded through IntIgnorer, so the error
                // message appears whatever that call returns.
                PicoPico.api.deletePlay(
                    game,
                    gameId,
                    IntIgnorer
                )
                activity.showCommunicationError()
            } else {
                activity.gamePlayLauncher.launch(
                    PlayerActivity.createIntent(
                        activity,
                        game,
                        gameId,
                        romFile,
                        saveFile,
                        menuPosX,
                        menuPosY,
                        stateIndex,
                        volume,
                        speed
                    )
                )
            }
        }
    }
}
