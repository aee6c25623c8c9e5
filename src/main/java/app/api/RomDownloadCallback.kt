/*
 * Handles a ROM download. On success the bytes are written through an encrypting stream into a
 * file obtained from PicoApiClient.createEncryptedFile, stored on the game and passed to the
 * callback. Transport failures and non-2xx responses deliver null without touching the file or the
 * game.
 */
package app.api

import android.content.Context
import net.oblelix.api.model.game.Game
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import security.SecureFile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets

class RomDownloadCallback(
    val callback: (ByteArray?) -> Unit,
    val client: PicoApiClient,
    val context: Context,
    val file: File,
    val game: Game
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        callback.invoke(null)
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            response.close()
            callback.invoke(null)
        } else {
            val data = response.body?.bytes()
            if (data != null) {
                val securityFile = PicoApiClient.createEncryptedFile(context, file)
                // This shadows the constructor's file, so the write goes to the file held by the
                // encrypted wrapper and not to the original path.
                val file = securityFile.file

                // ファイルが既に存在したらIOEを投げる。
                if (file.exists()) {
                    throw IOException(
                        "output file already exists, please use a new file: "
                            + file.name
                    )
                } else {
                    val output = FileOutputStream(file)
                    val dst = securityFile.encryptor.newEncryptingStream(
                        output,
                        file.name.toByteArray(StandardCharsets.UTF_8)
                    )
                    val writer = SecureFile.EncryptedFileWriter(output.fd, dst)
                    writer.use { it.write(data) }
                }
            }

            // This also runs when the body was absent, so game.rom becomes null in that case.
            game.rom = data
            callback.invoke(data)
        }
    }
}
