/*
 * Chains a second request after posting a save: the new save's id is fetched and recorded before
 * the original handler is called.
 */
package app.api

import net.oblelix.api.model.save.Save
import net.oblelix.api.model.save.PostSaveResponse

class SaveResponseHandler(
    val handler: (Int, Save?) -> Unit,
    val client: PicoApiClient
) : (Int, PostSaveResponse?) -> Unit {
    override fun invoke(status: Int, response: PostSaveResponse?) {
        if (response != null) {
            // The handler then receives the status of this follow-up fetch, not of the post.
            // `PostedSaveCallback` appends a non-null save to the login response's `postedSaves`
            // first.
            client.fetchSave(
                response.saveId,
                PostedSaveCallback(handler)
            )
        } else {
            // A missing post body skips the fetch and reports the post's own status with a null
            // save.
            handler.invoke(status, null)
        }
    }
}
