package net.oblelix

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.server.StandInServer

/**
 * Android's part at process start that Robolectric leaves out. Before the application is made
 * (a Robolectric plug-in, listed in META-INF/services): the device's media player plays the app's
 * sounds, and the device key store is there. After: the manifest's content providers (Picasso's,
 * Firebase's), which Robolectric does not start, and the stand-in API server (stubs/server) on the
 * port of ApiConfig.baseUrl. Used by the tests and the start command.
 */
class AndroidStart : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(Int.MAX_VALUE / 2, 0) }
        stubs.keystore.AndroidKeyStoreStandIn.install()
    }

    companion object {
    private var server: StandInServer? = null

    fun prepare(app: Application) {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("local").setProjectId("local").build())
        }
        startServer()
    }

    /** Runs the main looper until [done] holds (answers of the server come back on it), at most [ms]. */
    fun waitFor(ms: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The browser's part of a sign-in: the provider's page (the stand-in's) sends the OAuth dialog's web view to its redirect host with a code. */
    fun signIn(oauth: app.dialog.OAuthDialog, provider: String) {
        val web = oauth.requireView().findViewById<android.webkit.WebView>(R.id.web_view)
        org.junit.Assert.assertEquals(oauth.getStartUri().toString(), org.robolectric.Shadows.shadowOf(web).lastLoadedUrl)
        val page = java.net.URL("${app.settings.ApiConfig.baseUrl}/oauth/$provider/authorize?redirect_uri=" +
            android.net.Uri.encode(oauth.getStartUri().getQueryParameter("redirect_uri"))).openConnection() as java.net.HttpURLConnection
        page.instanceFollowRedirects = false
        val redirect = object : android.webkit.WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse(page.getHeaderField("Location"))
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf<String, String>()
        }
        org.junit.Assert.assertTrue(org.robolectric.Shadows.shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect))
    }

    /** Starts the stand-in server once per process; a second class loader finds the port taken and uses that one. */
    fun startServer() {
        if (server != null) return
        val port = java.net.URI(app.settings.ApiConfig.baseUrl).port
        server = try {
            StandInServer.start(port)
        } catch (e: java.io.UncheckedIOException) {
            null
        }
    }
}
}
