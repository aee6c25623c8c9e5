/*
 * Wraps the list of license entries found under the JSON key "oss_licenses".
 */
package net.oblelix.api.model

import com.google.gson.annotations.SerializedName

data class OssLicenses(
    @SerializedName("oss_licenses") val ossLicenses: List<OssLicense>
)
