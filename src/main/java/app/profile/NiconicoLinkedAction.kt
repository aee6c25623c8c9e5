/*
 * Redraws the host profile's preview with the newly linked Niconico id in the host's linkedColor.
 */
package app.profile

/**
 * ニコニコアカウント連携後にプロフィールの表示を更新するアクション。
 */
class NiconicoLinkedAction(
    private val linkedId: String?,
    private val host: ProfileFragment
) : () -> Unit {

    override fun invoke() {
        host.updatePreview(
            2,
            linkedId,
            host.linkedColor
        )
    }
}
