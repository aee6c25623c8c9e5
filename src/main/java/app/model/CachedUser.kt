package app.model

import net.oblelix.api.model.user.User

/** A user fetched at [timestamp] (ms), kept by UserCache. */
class CachedUser(val timestamp: Long, val user: User)
