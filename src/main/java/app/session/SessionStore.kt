/*
 * Holds four shared objects chosen by constructor. The no-argument form fills three fields from
 * `a_2(256, 0)` and the fourth with a 32-element null array. The context form builds stores on the
 * application context with one shared executor, so they do not keep an activity alive.
 */
package app.session

import android.content.Context
import storage.ContextStore
import storage.TypedContextStore
import tasks.WorkExecutor

/**
 * Holds four shared objects: empty pools when created without arguments,
 * otherwise stores bound to the application context.
 */
class SessionStore {

    /**
     * All four fields are typed `Any`, so callers must cast them to whichever type the chosen
     * constructor stored.
     */
    val primaryCache: Any
    val secondaryCache: Any
    /**
     * These two are `var`, unlike the first two, so they can be replaced after construction.
     */
    var tertiaryCache: Any
    var cacheSlots: Any

    constructor() {
        primaryCache = kotlinx.coroutines.internal.a_2(256, 0)
        secondaryCache = kotlinx.coroutines.internal.a_2(256, 0)
        tertiaryCache = kotlinx.coroutines.internal.a_2(256, 0)
        // Every element starts as null; nothing here fills the slots.
        cacheSlots = arrayOfNulls<CacheSlot>(32)
    }

    constructor(context: Context, executor: WorkExecutor) {

        // The three `TypedContextStore` instances differ only by their third argument: 0, 1 and 2.
        val primary: Any = TypedContextStore(
            context.applicationContext,
            executor,
            0
        )
        val secondary: Any = TypedContextStore(
            context.applicationContext,
            executor,
            1
        )
        val tertiary: Any = ContextStore(
            context.applicationContext,
            executor
        )
        val options: Any = TypedContextStore(
            context.applicationContext,
            executor,
            2
        )

        primaryCache = primary
        secondaryCache = secondary
        tertiaryCache = tertiary
        cacheSlots = options
    }
}
