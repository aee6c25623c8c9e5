/*
 * Response wrapper whose only field is the user, read from "user".
 */
package net.oblelix.api.model.user

import com.google.gson.annotations.SerializedName

data class GetUserResponse(
        @SerializedName("user") val user: User,
)
