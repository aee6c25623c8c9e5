package app.browse

import app.api.ApiCallback
import app.api.EventTokenCallback
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.activity.home.SaveDataCallback
import net.oblelix.api.model.game.Event
import net.oblelix.api.model.game.EventType
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.ScoreRanking
import net.oblelix.api.model.user.PostLoginResponse
import java.net.HttpURLConnection

class RankingLoadCallback(
    private val activity: HomeActivity,
    private val event: Event,
    private val fragment: ScoreBoardFragment
) : (Any?) -> Unit {
    /**
     * The result is save data as a ByteArray. Null leads to a delayed server-error action.
     * Otherwise the event must be ScoreAttack (else 403) and its game must exist (else 404) before
     * rankings are requested. It may be called on the download's thread, so whatever shows on
     * screen goes through runDelayedUi.
     */
    override fun invoke(result: Any?) {
        val data: ByteArray? = result as ByteArray?
        if (data == null) {
            val action = ServerErrorAction(activity)
            activity.runDelayedUi(action)
            return
        } else {
            // Read now, so the selection at the time the data arrived is what SaveDataCallback
            // receives.
            val selectedRanking: ScoreRanking? = fragment.selectedRanking
            val refresh = FragmentRefreshLambda(fragment)
            if (event.type !== EventType.ScoreAttack) {
                activity.runDelayedUi { activity.showApiError(HttpURLConnection.HTTP_FORBIDDEN) }
                return
            } else {
                val response: PostLoginResponse? = PicoPico.postLoginResponse
                val list: List<Game>? = response?.games
                var game: Game? = null
                if (list != null) {
                    val iterator: Iterator<Game> = list.iterator()
                    while (true) {
                        if (!iterator.hasNext()) {
                            break
                        }
                        val next: Game = iterator.next()
                        if (next.id == event.gameId) {
                            game = next
                            break
                        }
                    }
                } else {
                    game = null
                }
                if (game != null) {
                    // The progress indicator is shown before the asynchronous ranking request is
                    // queued.
                    activity.runDelayedUi { activity.showProgress() }
                    val saveCallback = SaveDataCallback(activity, data, game, event, selectedRanking, refresh)
                    val gameId = event.gameId
                    val kind: String = "ranking"
                    // An event token of type "ranking" for the event's game. The token callback
                    // passes the result to SaveDataCallback.
                    val call = PicoPico.api.service.postGamesEvents(gameId, kind)
                    val tokenCallback: EventTokenCallback = EventTokenCallback(saveCallback)
                    call.enqueue(ApiCallback(tokenCallback))
                    return
                } else {
                    activity.runDelayedUi { activity.showApiError(HttpURLConnection.HTTP_NOT_FOUND) }
                    return
                }
            }
        }
    }
}
