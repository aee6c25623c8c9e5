/*
 * Adds a JSON Accept header and the app User-Agent to each OkHttp request, plus a session cookie
 * once the stored login response holds a session. header() replaces any values already set under
 * the same name.
 */
package app.settings

import net.oblelix.PicoPico
import okhttp3.Interceptor
import okhttp3.Response

class SessionHeaderInterceptor : Interceptor {
	override fun intercept(chain: Interceptor.Chain): Response {
		val builder = chain.request()
				.newBuilder()
				.header("Accept", "application/json")
				.header("User-Agent", ApiConfig.userAgent)
		val responseBody = PicoPico.postLoginResponse
		val session = responseBody?.session
		if (session != null) {
			builder.header("Cookie", "session=" + session)
		}
		val request = builder.build()
		return chain.proceed(request)
	}
}
