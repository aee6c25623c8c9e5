/*
 * Builds the Twitch authorize address, with the redirect pointing at https plus the redirect host.
 */
package app.dialog

import android.net.Uri

class TwitchOAuthDialog : OAuthDialog() {
  override fun getRedirectHost(): String = "oauth-callback.example"
  override fun getCodeParameter(): String = "code"

  /**
   * getCodeParameter feeds response_type here, so changing it changes both the request and the
   * parameter read back.
   */
  override fun getStartUri(): Uri {
    return Uri.Builder()
      .scheme("https")
      .authority("id.twitch.tv")
      .path("/oauth2/authorize")
      .appendQueryParameter("client_id", "YOUR_TWITCH_CLIENT_ID")
      .appendQueryParameter("redirect_uri", "https://${getRedirectHost()}")
      .appendQueryParameter("response_type", getCodeParameter())
      .appendQueryParameter("scope", "user:read:email")
      .build()
  }
}
