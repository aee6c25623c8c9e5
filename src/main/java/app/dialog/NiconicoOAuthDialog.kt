package app.dialog

import android.net.Uri

/** The niconico sign-in (OpenID Connect) shown in an OAuthDialog; the code comes back to the redirect host. */
class NiconicoOAuthDialog : OAuthDialog() {
  override fun getRedirectHost(): String = "oauth-callback.example"
  override fun getCodeParameter(): String = "code"

  override fun getStartUri(): Uri {
    return Uri.Builder()
      .scheme("https")
      .authority("oauth.nicovideo.jp")
      .path("/oauth2/authorize")
      .appendQueryParameter("client_id", "YOUR_NICONICO_CLIENT_ID")
      .appendQueryParameter("redirect_uri", "https://${getRedirectHost()}")
      .appendQueryParameter("response_type", getCodeParameter())
      .appendQueryParameter("scope", "openid profile")
      .build()
  }
}
