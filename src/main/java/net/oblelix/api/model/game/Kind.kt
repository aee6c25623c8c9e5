/*
 * Holds a KindType id with two labels and picks one of them through name each time it is read.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

import java.util.Locale

data class Kind(
    @SerializedName("id") val id: KindType,
    @SerializedName("jp") private val jp: String,
    @SerializedName("en") private val en: String,
) {
    /**
     * Recomputed on every access from the current default locale: language "ja" yields jp, and any
     * other language yields en.
     */
    val name: String
        get() = if (Locale.getDefault().language == "ja") jp else en
}
