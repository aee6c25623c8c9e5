/*
 * Shows the terms of service in a WebView. The box is sized to 85% of a caller-supplied root size
 * and centered by margins, and the agree button is routed to HomeClickHandler.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import app.home.callbacks.HomeClickHandler
import net.oblelix.R
import java.util.Locale

class LicenseAgreementDialog : BaseDialogFragment() {
  interface OnAgreeListener {
    fun onAgree()
  }

  companion object {
    @JvmField
    val UNUSED_INT = 0
  }

  var agreeListener: OnAgreeListener? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    val rootView = inflater.inflate(R.layout.dialog_license_agreement, container, false)
    val containerView: View = rootView.findViewById(R.id.container)
    val actualWidth = requireArguments().getInt("root_width")
    val actualHeight = requireArguments().getInt("root_height")
    // Example: a root of 1000 x 2000 gives an 850 x 1700 box with margins 75 and 150, which
    // centers it; missing size arguments read as 0 and give a zero-sized box.
    val targetHeight = (actualHeight * 0.85).toInt()
    val targetWidth = (actualWidth * 0.85).toInt()
    val params = RelativeLayout.LayoutParams(targetWidth, targetHeight)
    params.topMargin = (actualHeight - targetHeight) / 2
    params.leftMargin = (actualWidth - targetWidth) / 2
    containerView.layoutParams = params

    val webView = rootView.findViewById<WebView>(R.id.web_view)
    // Only a Japanese default locale picks the Japanese page; every other language gets the
    // English one.
    val url = if (Locale.getDefault().language == "ja") "file:///android_asset/terms_of_service_jp.html" else "file:///android_asset/terms_of_service_en.html"
    webView.loadUrl(url)

    rootView.findViewById<View>(R.id.agree).setOnClickListener(HomeClickHandler(this, 8))

    return rootView
  }
}
