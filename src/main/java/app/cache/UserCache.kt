/*
 * Looks up users by id: first the logged-in user, then cached entries younger than ten minutes,
 * then the server, whose result is cached. The callback runs right away on the first two paths and
 * from the server callback on the last.
 */
package app.cache

import android.util.Log
import config.AppConfig
import app.model.CachedUser
import net.oblelix.PicoPico
import net.oblelix.api.model.user.User

class UserCache {
  init {
    User(0L, "", 0L, 0L, null, null, null, null, null, null)
  }

  val cache = ArrayList<CachedUser>(0)

  fun fetchUser(id: Long?, callback: (User?) -> Unit) {
    if (id == null) {
      callback(null)
      return
    }

    if (id == PicoPico.postLoginResponse?.my?.id) {
      callback(PicoPico.postLoginResponse?.my)
      return
    }

    val cTime = System.currentTimeMillis()
    // Drop entries cached ten minutes ago or earlier
    cache.removeIf { (cTime - it.timestamp) >= 600000L }

    val userFromCache = cache.find { it.user.id == id }?.user
    if (userFromCache != null) {
      callback(userFromCache)
    } else {
      PicoPico.api.fetchUser(id) { status, userFromServer ->
        val message = "Finish receive user data (status: $status)"
        if (AppConfig.DEBUG) {
          Log.d("PicoPico", message)
        }

        if (userFromServer != null) {
          // The entry is stamped with cTime from before the request; overlapping fetches for one
          // id can each add an entry, and find returns the earliest.
          cache.add(CachedUser(cTime, userFromServer))
        }

        callback(userFromServer)
      }
    }
  }

  companion object {
    var instance: UserCache? = null
  }
}
