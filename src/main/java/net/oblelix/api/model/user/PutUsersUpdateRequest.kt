/*
 * Request body that sends a single name string under the key "name".
 */
package net.oblelix.api.model.user

import com.google.gson.annotations.SerializedName

data class PutUsersUpdateRequest(
        @SerializedName("name") val name: String,
)
