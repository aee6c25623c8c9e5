/*
 * Function object that starts the player screen for one game through the home activity's
 * gamePlayLauncher. It passes the ROM and save files, menu position, state index, volume and speed
 * unchanged to PlayerActivity.createIntent, and any of those values may be null.
 */
package app.home.callbacks

import java.io.File
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.player.PlayerActivity
import net.oblelix.api.model.game.Game

class LaunchPlayerAction(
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
) : () -> Unit {

    override fun invoke() {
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
