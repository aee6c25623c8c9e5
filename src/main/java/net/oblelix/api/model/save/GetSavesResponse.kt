package net.oblelix.api.model.save

import com.google.gson.annotations.SerializedName

/**
 * セーブレコード.
 */
data class GetSavesResponse(

        /** セーブレコード群. */
        @SerializedName("saves")
        val saves: List<Save>
)
