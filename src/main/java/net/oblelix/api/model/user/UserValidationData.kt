package net.oblelix.api.model.user

import com.google.gson.annotations.SerializedName

/**
 * Container of a pair of an ID and a secret code.
 */
data class UserValidationData(
    @SerializedName("id")
    val id: Long,
    @SerializedName("secret")
    val secret: String
)
