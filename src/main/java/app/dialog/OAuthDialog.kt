package app.dialog

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import app.base.HostActivity
import app.util.CommonUtils
import net.oblelix.PicoPico
import net.oblelix.R

/**
 * A dialog that shows an OAuth login page in a web view.
 */
abstract class OAuthDialog : BaseDialogFragment() {

    /**
     * Opens the Oauth login dialog generically.
     */
    object Launcher {
        /**
         * Shows [dialog] over [activity], sized from the given root dimensions.
         */
        @JvmStatic
        fun show(activity: HostActivity, dialog: OAuthDialog, rootWidth: Int,
                rootHeight: Int, listener: UrlListener?) {
            PicoPico.Globals.playSoundEffect(2)
            dialog.listener = listener
            // The root sizes go into the arguments before the transaction, so onCreateView can
            // read them with requireArguments().
            dialog.arguments = Bundle()
            dialog.arguments?.putInt("root_width", rootWidth)
            dialog.arguments?.putInt("root_height", rootHeight)
            // The dialog keeps the activity's fragment manager as its manager.
            dialog.manager = activity.supportFragmentManager
            // Put the dialog into the activity's dialog container.
            activity.runDelayedUi {
                val manager = activity.supportFragmentManager
                val transaction = CommonUtils.createTransaction(manager, manager,
                        R.anim.zoom_in, R.anim.zoom_out)
                transaction.replace(R.id.dialog_container, dialog)
                transaction.commit()
            }
        }
    }

    /**
     * A listener for the result of an OAuth authentication request.
     */
    interface UrlListener {
        /**
         * Called with the code found in the redirect address.
         * @param code The OAuth code
         */
        fun onResult(code: String)
    }

    /** The listener for the result of the OAuth authentication attempt. */
    var listener: UrlListener? = null

    @SuppressLint("SetJavaScriptEnabled")
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val dialog = inflater.inflate(R.layout.dialog_oauth2, container, false)
        val windowContainer = dialog.findViewById<View>(R.id.container)
        val rootWidth = requireArguments().getInt("root_width")
        val rootHeight = requireArguments().getInt("root_height")
        // The window is 85% of the root in each dimension and centered. For a 1000 x 2000 root it
        // is 850 x 1700, with a left margin of 75 and a top margin of 150.
        val containerHeight = (rootHeight * 0.85).toInt()
        val containerWidth = (rootWidth * 0.85).toInt()
        val params = RelativeLayout.LayoutParams(containerWidth, containerHeight)
        params.topMargin = (rootHeight - containerHeight) / 2
        params.leftMargin = (rootWidth - containerWidth) / 2
        windowContainer.layoutParams = params
        val webView = dialog.findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?,
                    request: WebResourceRequest?): Boolean {
                val url = request?.url
                val host = url?.host
                // Only the host is compared, so any path or scheme on the redirect host matches.
                if (host == getRedirectHost()) {
                    // If the code parameter is absent, the listener is not called, but the
                    // redirect is still consumed.
                    val code = request!!.url?.getQueryParameter(getCodeParameter())
                    code?.let { listener?.onResult(it) }
                    // Returning true stops the web view from loading the redirect address itself.
                    return true
                }
                // Every other address loads normally inside the web view.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        webView.loadUrl(getStartUri().toString())
        return dialog
    }

    /**
     * Returns the address to the start of the OAuth authentication.
     */
    abstract fun getStartUri(): Uri

    /**
     * Returns the hostname that we will be directed to when authentication is
     * complete.
     */
    abstract fun getRedirectHost(): String?

    /**
     * Returns the parameter that will carry the OAuth code when authentication is
     * complete.
     */
    abstract fun getCodeParameter(): String?
}
