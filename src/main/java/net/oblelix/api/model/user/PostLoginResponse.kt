/*
 * Bundles what login returns: the session, the lists of games, kinds, genres, holders and events,
 * the user's pins, the user as my, the app versions and two save lists.
 */
package net.oblelix.api.model.user

import com.google.gson.annotations.SerializedName

import net.oblelix.api.model.app.Versions
import net.oblelix.api.model.game.Event
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.Genre
import net.oblelix.api.model.game.Holder
import net.oblelix.api.model.game.Kind
import net.oblelix.api.model.save.Save

data class PostLoginResponse(
        @SerializedName("session") val session: String,
        @SerializedName("games") var games: List<Game>,
        @SerializedName("kinds") val kinds: List<Kind>,
        @SerializedName("genres") val genres: List<Genre>,
        @SerializedName("holders") val holders: List<Holder>,
        @SerializedName("pins") val pins: List<Pin>,
        @SerializedName("user") val my: User,
        @SerializedName("versions") val versions: Versions,
        @SerializedName("events") var events: List<Event>,
        @SerializedName("postedSaves") val postedSaves: MutableList<Save>,
        @SerializedName("eventSaves") val eventSaves: MutableList<Save>,
)
