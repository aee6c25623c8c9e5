/*
 * Holds the single description field of an enquiry, read from JSON by Gson.
 */
package net.oblelix.api.model.game

import com.google.gson.annotations.SerializedName

data class EnquiryData(
    @SerializedName("description") val description: String
)
