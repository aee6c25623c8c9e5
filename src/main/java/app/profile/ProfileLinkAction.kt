/*
 * For the two account kinds, builds a view intent by appending `value` to the site's user URL and
 * starts it through the fragment. Any other kind, including the default 2, writes `value` into the
 * name header and the name row's preview.
 */
package app.profile

import android.content.Intent
import android.net.Uri

// kind 0 opens the Twitch page, 1 the niconico page, anything else shows the new user name.
class ProfileLinkAction(val value: String, val profileFragment: ProfileFragment, val kind: Int = 2) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val intent = Intent(Intent.ACTION_VIEW)
                val urlString = "https://www.twitch.tv/${value}"
                intent.data = Uri.parse(urlString)
                profileFragment.startActivity(intent)
                return
            }
            1 -> {
                val intent = Intent(Intent.ACTION_VIEW)
                val urlString = "https://www.nicovideo.jp/user/${value}"
                intent.data = Uri.parse(urlString)
                profileFragment.startActivity(intent)
                return
            }
            else -> {
                profileFragment.userNameText.text = value
                // A null colour keeps the row's colour. When the name row is absent, which is the
                // case when viewing someone else, nothing changes.
                profileFragment.updatePreview(1, value, null)
                return
            }
        }
    }
}
