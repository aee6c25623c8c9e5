/*
 * Loads the URL from the fragment arguments in a WebView and shows a progress view from each page
 * start until that page finishes. A navigation whose host contains any name in the external_sites
 * argument is blocked and handed to a UiThreadAction; all other navigations load normally. Console
 * messages from the page go to Logcat in debug builds.
 */
package app.home.callbacks

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.UiThreadAction
import app.base.BaseFragment
import config.AppConfig
import net.oblelix.R

class WebViewFragment : BaseFragment() {

    companion object {
        private const val LOG_TAG = "PicoPico"
    }

    /**
     * These names are matched as substrings of a requested host. When the list is null or empty,
     * no navigation is diverted.
     */
    private var externalSites: Array<String>? = null
    /**
     * This is assigned in onCreateView before the WebViewClient is attached, so that client's
     * callbacks always find it set.
     */
    private lateinit var progress: View
    private lateinit var webView: WebView

    /**
     * The clients and settings are all in place before the arguments are read and loadUrl is
     * called.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflate the layout and show the progress until the page has loaded
        return inflater.inflate(R.layout.fragment_web_view, container, false).apply {
            progress = findViewById(R.id.progress)
            progress.visibility = View.VISIBLE

            webView = findViewById(R.id.web_view)
            webView.apply {
                webChromeClient = ConsoleLogChromeClient()
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        val msg = "onPageFinished: $url"
                        if (AppConfig.DEBUG) {
                            Log.d(LOG_TAG, msg)
                        }
                        this@WebViewFragment.progress.visibility = View.INVISIBLE
                        super.onPageFinished(view, url)
                    }

                    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                        val msg = "onPageStarted: $url"
                        if (AppConfig.DEBUG) {
                            Log.d(LOG_TAG, msg)
                        }
                        // The progress view is shown again on each new page start, because an
                        // earlier onPageFinished may have hidden it.
                        this@WebViewFragment.progress.visibility = View.VISIBLE
                        super.onPageStarted(view, url, favicon)
                    }

                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        // Look for the first external site that the requested host matches
                        val uri = request?.url
                        val host = uri?.host
                        val message = "check external site: $host"
                        if (AppConfig.DEBUG) {
                            Log.d(LOG_TAG, message)
                        }
                        // The match is a substring test on the host: an entry "ab" matches the
                        // host "x.ab.y". A null host never matches, because contains then yields
                        // null rather than true.
                        val site = externalSites?.firstOrNull { n -> host?.contains(n) == true }
                        return if (null != site) {
                            val log = "detect external site: $site"
                            if (AppConfig.DEBUG) {
                                Log.d(LOG_TAG, log)
                            }
                            // Returning true stops the WebView from loading the URL. If the
                            // fragment has no activity, nothing runs, but the load is still
                            // blocked.
                            activity?.runOnUiThread(UiThreadAction(request, this@WebViewFragment, 13))
                            true
                        } else {
                            // With no match, the default handling is kept and the WebView loads
                            // the URL itself.
                            super.shouldOverrideUrlLoading(view, request)
                        }
                    }
                }
                settings.apply {
                    allowContentAccess = true
                    allowFileAccess = true
                    javaScriptEnabled = true
                    setSupportZoom(false)
                }

                externalSites = requireArguments().getStringArray("external_sites")
                // requireArguments throws if the fragment has no arguments, and the !! throws if
                // url is missing. A missing external_sites leaves externalSites null.
                loadUrl(requireArguments().getString("url")!!)
            }
        }
    }

    /**
     * Log console message to LogCat for debugging
     */
    class ConsoleLogChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // When consoleMessage is null, each field prints as null. The text is built even when
            // not in a debug build.
            val message = "level=${consoleMessage?.messageLevel()?.name}, message=${consoleMessage?.message()}, source=${consoleMessage?.sourceId()}"
            if (AppConfig.DEBUG) {
                Log.d(LOG_TAG, message)
            }
            return super.onConsoleMessage(consoleMessage)
        }
    }
}
