/*
 * Links a user to a game; date wraps the raw long in a new Date on every read.
 */
package net.oblelix.api.model.user

import com.google.gson.annotations.SerializedName

import java.util.Date

data class Pin(
        @SerializedName("userId") val userId: Long,
        @SerializedName("gameId") val gameId: Long,
        @SerializedName("date") private val dateRaw: Long,
) {
        val date: Date get() = Date(dateRaw)
}
