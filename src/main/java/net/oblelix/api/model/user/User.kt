package net.oblelix.api.model.user

import android.content.Context
import android.widget.ImageView
import com.google.gson.annotations.SerializedName
import com.squareup.picasso.Picasso
import java.util.Date

/**
 * Gson sets these fields by reflection, so non-null Kotlin types such as name are not checked
 * while parsing.
 */
data class User(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    var name: String,
    @SerializedName("registerDate")
    private val registerDateRaw: Long,
    @SerializedName("loginDate")
    private val loginDateRaw: Long,
    @SerializedName("iconUrl")
    var iconUrl: String?,
    @SerializedName("largeIconUrl")
    var largeIconUrl: String?,
    @SerializedName("twitter")
    private var twitter: String?,
    @SerializedName("niconico")
    var niconico: String?,
    @SerializedName("twitch")
    var twitch: String?,
    @SerializedName("email")
    private val email: String?
) {
    /**
     * A new Date is built on each read, reading the raw value as milliseconds since the epoch.
     */
    val loginDate: Date
        get() = Date(this.loginDateRaw)

    val registerDate: Date
        get() = Date(this.registerDateRaw)

    /**
     * Function uses Picasso to load the icon from URL straightly into [targetImageView].
     * If [iconUrl] is unavailable, a default asset image is used.
     *
     * @param context Context instance associated with the call. If it is null, the image of [targetImageView] is cleared.
     * @param targetImageView ImageView as a target of the icon loading, the icon will be loaded straightly into that [ImageView].
     */
    fun loadIcon(context: Context?, targetImageView: ImageView) {
        if (context != null)
            // An empty URL counts as missing, the same as null, so both load the bundled default
            // asset.
            Picasso.get().load(if (!iconUrl.isNullOrEmpty()) iconUrl else "file:///android_asset/image/profile_default_user.png").into(targetImageView)
        else
            targetImageView.setImageDrawable(null)
    }

    /**
     * Function loads a large version of the icon for a user. If [largeIconUrl] is unavailable, then [iconUrl] is used instead. If both sources are not available, then a default asset image is used.
     * Picasso loads the icon into [targetImageView] straightly.
     *
     * @param context Context instance associated with the call. If it is null, the image of [targetImageView] is cleared.
     * @param targetImageView ImageView as a target of the icon loading, the icon will be loaded straightly into that [ImageView].
     */
    fun loadLargeIcon(context: Context?, targetImageView: ImageView) {
        if (context != null)
            // Fallback order: largeIconUrl, then iconUrl, then the default asset. Empty strings
            // are skipped like null.
            Picasso.get().load(
                if (!largeIconUrl.isNullOrEmpty()) largeIconUrl
                else if (!iconUrl.isNullOrEmpty()) iconUrl
                else "file:///android_asset/image/profile_default_user.png"
            ).into(targetImageView)
        else
            targetImageView.setImageDrawable(null)
    }
}
