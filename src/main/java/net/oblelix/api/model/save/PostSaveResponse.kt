package net.oblelix.api.model.save

import com.google.gson.annotations.SerializedName

/**
 * セーブポストレスポンス.
 */
data class PostSaveResponse(

        /** セーブID. */
        @SerializedName("saveId")
        val saveId: Long
)
