package androidx.appcompat.app

import android.content.Intent
import android.webkit.WebResourceRequest
import app.home.callbacks.WebViewFragment
import net.oblelix.activity.title.TitleActivity

/**
 * The app's UI-thread steps posted by [kind]: 13 opens an external site of WebViewFragment in the
 * browser; 18 reports a failed billing setup on the title screen.
 */
class UiThreadAction(val first: Any?, val second: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            13 -> {
                val request = first as WebResourceRequest
                val fragment = second as WebViewFragment
                fragment.startActivity(Intent(Intent.ACTION_VIEW, request.url))
            }
            18 -> {
                val activity = first as TitleActivity
                activity.removeFragment()
                activity.showPlayStopError()
            }
        }
    }
}
