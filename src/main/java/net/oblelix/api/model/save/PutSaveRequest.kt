package net.oblelix.api.model.save

import com.google.gson.annotations.SerializedName

/**
 * セーブデータ編集パラメータ.
 */
data class PutSaveRequest(

        /** セーブデータタイトル. */
        @SerializedName("title")
        val title: String,

        /** セーブデータ説明文. */
        @SerializedName("description")
        val description: String
)
