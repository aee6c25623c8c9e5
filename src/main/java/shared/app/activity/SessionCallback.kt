package shared.app.activity

import app.api.ApiCallback
import java.net.HttpURLConnection
import net.oblelix.PicoPico
import net.oblelix.activity.DirectLaunchActivity
import net.oblelix.activity.player.PlayerActivity
import net.oblelix.api.model.game.PostPlayResponse

/**
 * Result of the login: starts a play of the game whose code came in the "game" extra, loads its
 * ROM and opens the player for request 0x09DD. Errors go to the activity's error dialog.
 */
class SessionCallback(private val activity: DirectLaunchActivity) : (Int) -> Unit {
    override fun invoke(status: Int) {
        if (HttpURLConnection.HTTP_OK != status) {
            DirectLaunchActivity.showErrorDialog(activity, status)
            return
        }
        val game = PicoPico.postLoginResponse?.games?.firstOrNull { it.code == activity.gameId }
        if (game == null) {
            DirectLaunchActivity.showErrorDialog(activity, HttpURLConnection.HTTP_NOT_FOUND)
            return
        }
        // The same rule as the game portal: a game that is not free needs premium.
        if (!game.isFree && !PicoPico.purchaseInProgress) {
            DirectLaunchActivity.showErrorDialog(activity, HttpURLConnection.HTTP_PAYMENT_REQUIRED)
            return
        }
        PicoPico.api.service.postPlay(game.id).enqueue(ApiCallback { code: Int, play: PostPlayResponse? ->
            if (HttpURLConnection.HTTP_OK != code || play == null) {
                DirectLaunchActivity.showErrorDialog(activity, code)
            } else {
                activity.game = game
                activity.pendingId = play.playId
                PicoPico.api.loadRom(activity, game) { rom: ByteArray? ->
                    game.rom = rom
                    activity.runDelayedUi {
                        if (rom == null) {
                            DirectLaunchActivity.showErrorDialog(activity, 0)
                        } else {
                            val intent = PlayerActivity.createIntent(activity, game, play.playId, null, null, null, null, null, null, null)
                            activity.startActivityForResult(intent, 0x09DD)
                        }
                    }
                }
            }
        })
    }
}
