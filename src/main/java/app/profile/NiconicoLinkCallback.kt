package app.profile

import android.util.Log
import config.AppConfig
import java.net.HttpURLConnection
import net.oblelix.PicoPico
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.user.NiconicoUser

/**
 * ニコニコアカウント連携の結果を受け取るコールバック。
 */
internal class NiconicoLinkCallback(
    private val activity: HomeActivity,
    private val host: ProfileFragment
) : (Int, NiconicoUser?) -> Unit {

    override fun invoke(result1: Int, result2: NiconicoUser?) {
        // Only 200 and 201 count as success. Any other code, including redirects, is handled as an
        // error.
        if (result1 == HttpURLConnection.HTTP_OK ||
            result1 == HttpURLConnection.HTTP_CREATED) {

            // ニコニコアカウントを連携した、状態を更新する。
            val linkedId = result2?.id
            // Both the cached login response and the shown user get the id, so they stay in
            // agreement.
            PicoPico.postLoginResponse?.my?.niconico = linkedId
            host.user?.niconico = linkedId

            activity.runDelayedUi(NiconicoLinkRetryAction(linkedId, host))
        } else {
            if (AppConfig.DEBUG) Log.e("PicoPico", "link niconico error: $result1")
            activity.runDelayedUi(NiconicoErrorAction(result1, activity, host))
        }
    }
}
