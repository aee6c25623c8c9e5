/*
 * Holds one save as mapped by Gson from JSON. Its game and its type are computed on each read
 * instead of being stored.
 */
package net.oblelix.api.model.save

import com.google.gson.annotations.SerializedName

import net.oblelix.PicoPico
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.user.PostLoginResponse

data class Save(
        @SerializedName("saveId") val saveId: Long,
        @SerializedName("gameId") val gameId: Long,
        @SerializedName("ownerId") val userId: Long,
        @SerializedName("title")
        var title: String,
        @SerializedName("thumbnailUrl") val thumbnailUrl: String,

        @SerializedName("payload")
        private val payload: String,    // "lpfs" marks a movie save

        @SerializedName("frames") val frames: Int,
        @SerializedName("retries") val retries: Int,
        @SerializedName("register") val registerDate: Long
) {
    /**
     * Searches the games list of the login response currently held by PicoPico on every read. It
     * is null when no response is held or no game has this gameId, and replacing that list changes
     * the result.
     */
    val game: Game? get() = PicoPico.postLoginResponse?.games?.find { it.id == gameId }
    val type: SaveType get() = if (payload == "lpfs") SaveType.Movie else SaveType.Normal
}
