/*
 * Redraws the host profile's preview with the newly linked Twitch id in the host's linkedColor.
 */
package app.profile

/**
 * Twitchアカウント連携後にプロフィールの表示を更新するアクション。
 */
internal class TwitchLinkedAction(
    private val linkedId: String?,
    private val host: ProfileFragment
) : () -> Unit {

    override fun invoke() {
        host.updatePreview(
            3,
            linkedId,
            host.linkedColor
        )
    }
}
