package net.oblelix.api.model.save

import com.google.gson.annotations.SerializedName

/**
 * セーブデータ詳細情報取得APIレスポンスペイロード.
 */
data class GetSaveResponse(

        /** セーブデータ詳細情報. */
        @SerializedName("save")
        val save: Save
)
