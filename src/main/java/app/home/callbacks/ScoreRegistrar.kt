/*
 * Acts on a register-high-score confirmation in two chained network steps. The movie file is
 * gzipped and uploaded as a new save together with a JSON property file, the slot-0 thumbnail and
 * an "[]" extra part. When a save id comes back, the score is posted as a new ranking or put over
 * an existing one, carrying the save id and event token. On ranking success the old ranking's save
 * is dropped from the cached event saves and onDone runs; any failure shows an error on
 * uiActivity.
 */
package app.home.callbacks

import android.util.Log
import app.api.ApiCallback
import app.api.StatusCallback
import app.api.SaveResponseHandler
import config.AppConfig
import app.dialog.ConfirmDialog
import app.compat2.CommonUtils
import app.save.SlotStore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.net.HttpURLConnection
import java.util.zip.GZIPOutputStream
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Event
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.PostGamesRankingsRequest
import net.oblelix.api.model.game.ScoreRanking
import net.oblelix.api.model.save.PostSaveProperty
import net.oblelix.api.model.save.Save
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * activity backs the slot store and property file, while uiActivity shows progress, errors and
 * results.
 */
class ScoreRegistrar(
        private val activity: HomeActivity,

        private val game: Game,
        private val uiActivity: HomeActivity,

        private val file: File?,
        private val board: Int,
        private val score: Long,
        private val event: Event,
        private val ranking: ScoreRanking?,
        private val eventToken: String,
        private val onDone: () -> Unit) :
        ConfirmDialog.Listener {

    override fun onResult(value: Boolean) {
        // A declined confirmation sends nothing.
        if (!value) {
            if (AppConfig.DEBUG) {
                Log.d("PicoPico", "Cancel register high score")
            }
            return
        }

        val store = SlotStore(activity, game)
        // Without a slot-0 thumbnail path the method returns before progress is shown, so no
        // upload starts.
        val thumbnail = File(store.getSlot(0)?.thumbnailPath ?: run {
            if (AppConfig.DEBUG) {
                Log.e("PicoPico", "Cannot get thumbnail file")
            }
            return
        })
        uiActivity.showProgress()

        val api = PicoPico.api
        val message = "High Score: $score"
        // Called with a status code and the saved record; a null save marks a failed upload and
        // its code is shown as an error.
        val onResult: (Int, Save?) -> Unit = { code, save ->
            if (null == save) {
                uiActivity.runDelayedUi(ShowErrorResultAction(code, uiActivity))
            } else {
                val postedMessage = "Posted movie data (sv${save.saveId})"
                if (AppConfig.DEBUG) {
                    Log.d("PicoPico", postedMessage)
                }
                val rankingApi = PicoPico.api
                val gameId = event.gameId
                val saveId = save.saveId
                val board = event.board
                val previousScore = ranking?.score
                // previousScore is null when there was no earlier ranking, and that picks POST
                // over PUT below.
                val post = PostGamesRankingsRequest(saveId, score, previousScore, eventToken)
                val onRankingResult: (Int) -> Unit = {
                    uiActivity.runDelayedUi {
                        // Both 200 and 201 count as success.
                        if ((HttpURLConnection.HTTP_OK != it) &&
                                (HttpURLConnection.HTTP_CREATED != it)) {
                            uiActivity.showApiError(it)
                        } else {
                            if (AppConfig.DEBUG) {
                                Log.d("PicoPico", "Succeed register high score")
                            }

                            // Only when the replaced ranking had a save id, the cached event saves
                            // are filtered by a predicate built from that id.
                            ranking?.saveId?.let { old ->
                                val eventSaves = PicoPico.postLoginResponse?.eventSaves
                                eventSaves?.apply {
                                    val matcher = SaveIdPredicate(old)
                                    removeIf(FilterPredicate({ matcher(it as Save) }, 0))
                                }
                            }

                            onDone.invoke()
                        }
                    }
                }
                if (null == previousScore) {
                    rankingApi.service.postGamesRankings(gameId, board, post)
                            .enqueue(ApiCallback(StatusCallback(onRankingResult)))
                } else {
                    rankingApi.service.putGamesRankings(gameId, board, post)
                            .enqueue(ApiCallback(StatusCallback(onRankingResult)))
                }
            }
        }
        val propertyFile = if (null == file) null else
            PostSaveProperty.makeFileForMovie(activity, game.id, board, 0, message)
        // With no movie file, onResult gets code -1 and no save, so the error path runs and no
        // request is sent.
        if ((null == file) || (null == propertyFile)) {
            onResult(-1, null)
            return
        }
        val prop =
                propertyFile.asRequestBody("application/json".toMediaTypeOrNull())
        val out = ByteArrayOutputStream()
        val os: OutputStream = GZIPOutputStream(out)
        os.write(CommonUtils.readBytes(file))
        // The gzip stream must be closed before toByteArray so its trailer is in the output.
        os.close()
        val movieBytes = out.toByteArray()
        val movieBody = movieBytes
                .toRequestBody("image/*".toMediaTypeOrNull(), 0, out.size())
        val thumbnailBody = thumbnail.asRequestBody("image/*".toMediaTypeOrNull())
        val emptyBytes = "[]".toByteArray()
        val extraBody = emptyBytes
                .toRequestBody("image/*".toMediaTypeOrNull(), 0, emptyBytes.size)
        val postApi = api.service.postSave(prop, movieBody, extraBody, thumbnailBody)
        // The handler is given onResult, which starts the ranking step after the upload.
        val saveUploadCallback = SaveResponseHandler(onResult, api)
        postApi.enqueue(ApiCallback(saveUploadCallback))
    }

    /**
     * A cancel only logs.
     */
    override fun onCancel() {
        if (AppConfig.DEBUG) {
            Log.d("PicoPico", "Cancel register high score")
        }
    }
}
