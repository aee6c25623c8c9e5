/*
 * Builds a JSON properties file in the app cache directory that describes a movie or save upload.
 * Each companion factory checks its inputs and fills a PostSaveProperty with fixed platform and
 * owner strings and the logged-in user's id from PicoPico.postLoginResponse. It then calls
 * writeFile, which serializes through PicoPico.gson as UTF-8. A factory returns null when the
 * context, save slot or login id is missing, or when writing fails.
 */
package net.oblelix.api.model.save

import android.content.Context

import com.google.gson.annotations.SerializedName

import java.io.File
import java.io.FileOutputStream

import net.oblelix.PicoPico

import app.save.SaveSlot

/**
 * セーブをポストするための情報.
 */
class PostSaveProperty(

        @SerializedName("platform")
        val platform: String,

        @SerializedName("gameId")
        val gameId: String,

        @SerializedName("parentId")
        val parentId: Long?,

        @SerializedName("title")
        val title: String,

        @SerializedName("description")
        val description: String,

        @SerializedName("ownerType")
        val ownerType: String,

        @SerializedName("ownerId")
        val ownerId: Long,

        @SerializedName("payload")
        val payload: String,

        @SerializedName("frames")
        val frames: Int?,

        @SerializedName("retries")
        val retries: Int?
) {

    companion object {

        /**
         * JSONファイルを作成.
         *
         * @param context システムコンテキスト
         * @param gameId ゲームID
         * @param frames フレーム数
         * @param retries リトライ回数
         * @param title タイトル
         *
         * @return 作成したJSONファイル
         */
        fun makeFileForMovie(context: Context?, gameId: Long, frames: Int, retries: Int, title: String): File? {
            if (context == null) {
                return null
            }
            val folder = context.cacheDir.toString()

            // ownerId uses an elvis return, so without a logged-in user's id the method returns
            // null before any file is created.
            val payload = PostSaveProperty(
                    platform = "rt",
                    gameId = gameId.toString(),
                    parentId = 0,
                    title = title,
                    description = "Android",
                    ownerType = "rt",
                    ownerId = PicoPico.postLoginResponse?.my?.id ?: return null,
                    payload = "lpfs",
                    frames = frames,
                    retries = retries
            )

            // The file name is fixed, so each call replaces the movie properties file written by
            // the previous call.
            val file = File("$folder/post_movie_properties.json")
            if (!payload.writeFile(file)) {
                // Removes any partly written file, so a failed write leaves no file behind and the
                // caller gets null.
                file.delete()
                return null
            }
            return file
        }

        /**
         * JSONファイルを作成.
         *
         * @param context システムコンテキスト
         * @param gameId ゲームID
         * @param saveSlot セーブデータ
         * @param title タイトル
         *
         * @return 作成したJSONファイル
         */
        fun makeFileFromSaveData(context: Context?, gameId: Long, saveSlot: SaveSlot?, title: String): File? {
            if (saveSlot == null) {
                return null
            }
            if (context == null) {
                return null
            }
            val folder = context.cacheDir.toString()

            // Unlike the movie variant, payload is data and frames and retries are zero, and
            // saveSlot is only checked for null here.
            val payload = PostSaveProperty(
                    platform = "rt",
                    gameId = gameId.toString(),
                    parentId = 0,
                    title = title,
                    description = "Android",
                    ownerType = "rt",
                    ownerId = PicoPico.postLoginResponse?.my?.id ?: return null,
                    payload = "data",
                    frames = 0,
                    retries = 0
            )

            val file = File("$folder/post_save_properties.json")
            if (!payload.writeFile(file)) {
                file.delete()
                return null
            }
            return file
        }
    }

    /**
     * @suppress
     */
    private fun writeFile(file: File): Boolean {
        // Any exception from serialization or the stream is caught and returned as false, which
        // the factories turn into deleting the file and returning null.
        return try {
            val gson = PicoPico.gson
            val jsonString: String = gson.toJson(this, PostSaveProperty::class.java)
            // use closes the stream even when write throws.
            FileOutputStream(file).use { out -> out.write(jsonString.toByteArray(Charsets.UTF_8)) }
            true
        } catch (e: Exception) {
            false
        }
    }

}
