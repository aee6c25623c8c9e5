/*
 * Response wrapper holding the created UserValidationData under the "created" key.
 */
package net.oblelix.api.model.user

import com.google.gson.annotations.SerializedName

data class PostRegisterResponse(
        @SerializedName("created") val created: UserValidationData,
)
