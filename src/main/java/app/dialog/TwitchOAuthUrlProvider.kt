package app.dialog

import android.net.Uri

class TwitchOAuthUrlProvider : TabsController() {
  override val redirectHost: String = "oauth-callback.example"
  override val codeParameter: String = "code"

  /**
   * redirect_uri is built from redirectHost, and response_type reuses codeParameter, so changing
   * either override changes this request too.
   */
  override fun getStartUri(): Uri {
    return Uri.Builder()
      .scheme("https")
      .path("id.twitch.tv/oauth2/authorize")
      .appendQueryParameter("client_id", "YOUR_TWITCH_CLIENT_ID")
      .appendQueryParameter("redirect_uri", "https://$redirectHost")
      .appendQueryParameter("response_type", codeParameter)
      .appendQueryParameter("scope", "user:read:email")
      .build()
  }
}
