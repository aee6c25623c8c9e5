/*
 * Handles the outcome of a Niconico link request. Status 200 or 201 counts as success: the linked
 * id is written into the cached login response and into the host's user, then a
 * NiconicoLinkedAction is passed to runDelayedUi. Any other status is logged when AppConfig.DEBUG
 * is set, and a NiconicoErrorAction is passed instead.
 */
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

    override fun invoke(statusCode: Int, niconicoUser: NiconicoUser?) {
        if (statusCode == HttpURLConnection.HTTP_OK ||
            statusCode == HttpURLConnection.HTTP_CREATED) {

            // ニコニコアカウントを連携した、状態を更新する。
            val linkedId = niconicoUser?.id
            PicoPico.postLoginResponse?.my?.niconico = linkedId
            host.user?.niconico = linkedId

            activity.runDelayedUi(NiconicoLinkedAction(linkedId, host))
        } else {
            if (AppConfig.DEBUG) Log.e("PicoPico", "link niconico error: $statusCode")
            activity.runDelayedUi(NiconicoErrorAction(statusCode, activity, host))
        }
    }
}
