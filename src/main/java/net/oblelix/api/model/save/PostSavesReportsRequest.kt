package net.oblelix.api.model.save

import com.google.gson.annotations.SerializedName

/**
 * セーブ報告リクエスト送信パラメータ.
 */
data class PostSavesReportsRequest(

        /** 報告理由. */
        @SerializedName("description")
        val description: String
)
