/*
 * Holds a genre from JSON, exposing a shortened id and a name chosen by locale.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

import java.util.Locale

data class Genre(
    @SerializedName("id") private val idRaw: String,
    @SerializedName("jp") private val jp: String,
    @SerializedName("en") private val en: String
) {
    /**
     * Keeps the first three characters, so "12345" gives "123"; an id shorter than three throws.
     */
    val id: String
        get() = idRaw.substring(startIndex = 0, endIndex = 3)

    val name: String
        get() = when (Locale.getDefault().language) {
            "ja" -> jp
            else -> en
        }
}
