package app.api

import net.oblelix.PicoPico
import net.oblelix.api.model.save.Save

/**
 * Adds a fetched save to the posted saves of the login response, then passes it on.
 */
class PostedSaveCallback(
    val callback: (Int, Save?) -> Unit
) : (Int, Save?) -> Unit {
    override fun invoke(status: Int, save: Save?) {
        if (save != null) {
            // Nothing is recorded when there is no login response or its list is null.
            PicoPico.postLoginResponse?.postedSaves?.add(save)
        }
        // Runs even when the save is null, so the caller always gets the status.
        callback.invoke(status, save)
    }
}
