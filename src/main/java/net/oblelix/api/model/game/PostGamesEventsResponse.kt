/*
 * Gson maps a response body that holds only one eventToken string.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

data class PostGamesEventsResponse(
    @SerializedName("eventToken") val eventToken: String,
)
