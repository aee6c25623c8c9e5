/*
 * Handles the text submitted from a TextEditDialog by fading out the activity's dialog container
 * and then uploading the chosen save slot through PicoPico.api. After the fade, a progress
 * indicator appears. One result function then receives every outcome: the server's reply through
 * SaveResponseHandler, or -1 when the save file, game, metadata or thumbnail is missing.
 */
package app.home.callbacks

import android.util.Log
import android.view.View
import config.AppConfig
import app.api.ApiCallback
import app.api.SaveResponseHandler
import app.cache.ViewFadeRunnable
import app.dialog.TextEditDialog
import app.util.CommonUtils
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.save.PostSaveProperty
import net.oblelix.api.model.save.Save
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import app.save.SaveSlot
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection.HTTP_CREATED
import java.net.HttpURLConnection.HTTP_OK
import java.util.zip.GZIPOutputStream

class SaveDialogListener(val activity: HomeActivity, val game: Game?, val saveData: SaveSlot?, val callback: (Boolean) -> Unit) : TextEditDialog.OnSubmitListener {
    override fun onSubmit(text: String) {
        var dialogContainer: View = activity.dialogContainer
        CommonUtils.animateView(
            3, dialogContainer, 300L, 0.0f
        ).withEndAction(ViewFadeRunnable(dialogContainer, action@{
            activity.showProgress()
            var api = PicoPico.api
            // Every path ends here. A code of 200 or 201 counts as success. Any other code,
            // including the local -1, shows the API error and calls callback(false).
            var result: (Int, Save?) -> Unit = fun(responseCode: Int, save: Save?) {
                activity.runDelayedUi(fun() {
                    if (HTTP_OK == responseCode || HTTP_CREATED == responseCode) {
                        var message = "Post save data succeed: saveId=${save?.saveId}"

                        if (AppConfig.DEBUG) {
                            Log.d("PicoPico", message)
                        }

                        // On success the callback is not called here; it is handed to
                        // ShareSaveAction together with the returned save.
                        activity.showMessageDialog(activity.getString(R.string.are_you_share_save), ShareSaveAction(
                            callback, activity, save
                        ))
                    } else {
                        activity.showApiError(responseCode)
                        callback(false)
                    }
                })
            }

            if (saveData?.saveFile == null) {
                result(-1, null)
            } else {
                if (game == null) {
                    result(-1, null)
                } else {
                    // Builds the JSON metadata file from the game id, the slot and the submitted
                    // text. A null result ends the upload with code -1.
                    var saveProp = PostSaveProperty.makeFileFromSaveData(activity.baseContext,
                        game.id, saveData, text) ?: return@action result(-1, null)
                    var data = saveProp.asRequestBody("application/json".toMediaTypeOrNull())
                    var stream = ByteArrayOutputStream()
                    // The save body is gzip-compressed in memory as 48 zero bytes followed by the
                    // slot file's bytes. close must run before toByteArray so that the gzip
                    // trailer is included.
                    var gzip = GZIPOutputStream(stream)
                    gzip.write(ByteArray(0x30)) // 48
                    gzip.write(saveData.saveFile!!.readBytes())
                    gzip.close()
                    var body = stream.toByteArray().toRequestBody(
                        "image/*".toMediaTypeOrNull(),
                        0,
                        stream.size()
                    )
                    // A slot without a thumbnail path also fails with -1, so the upload needs both
                    // the save file and the thumbnail.
                    var thumbnailBody = saveData?.thumbnailPath?.let { File(it).asRequestBody("image/*".toMediaTypeOrNull()) } ?: return@action result(
                        -1, null)

                    var call = api.service.postSave(
                        data, body, null, thumbnailBody

                    )

                    var handler = SaveResponseHandler(result, api)

                    call.enqueue(ApiCallback(handler))
                    // Register a callback to be invoked when a response has been received from the remote source
                }
            }
        }, 1))
    }
}
