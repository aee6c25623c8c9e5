package app.settings

/**
 * Where the app's web API is. A setting: the system property "picopico.api.baseUrl" (scheme, host
 * and port, no trailing slash), by default the API server on this machine.
 */
object ApiConfig {
    val baseUrl: String = System.getProperty("picopico.api.baseUrl") ?: "http://127.0.0.1:18080"
    const val userAgent = "PicoPico/2023.08.31 (Android)"
}
