/*
 * Looks up `Throwable.addSuppressed(Throwable)` once by reflection, the first time
 * `SuppressedMethodHolder` is touched, and `addSuppressed` invokes that cached `Method` on each
 * call. `createStrategy` returns a new `DefaultStrategy`, and subclasses may override either
 * method.
 */
package app.exceptions

import java.lang.reflect.Method

import strategy.DefaultStrategy
import strategy.Strategy

open class ThrowableHelper {
    
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When the lookup found no matching method, the safe call skips the invocation and the
        // exception is not attached.
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }
    
    open fun createStrategy(): Strategy = DefaultStrategy()
    
    object SuppressedMethodHolder {
        
        @JvmField
        val addSuppressedMethod: Method?
        
        init {
            var tmpAddSuppressedMethod: Method? = null
            var hasGetSuppressedMethod = false
            // `methods` lists only public methods, including inherited ones, so only a public
            // `addSuppressed` with exactly one `Throwable` parameter qualifies.
            for (m in Throwable::class.java.methods) {
                when {
                    // the first matching addSuppressed(Throwable) wins
                    tmpAddSuppressedMethod == null && m.name == "addSuppressed" &&
                        m.parameterTypes.let { it.size == 1 && it[0] == Throwable::class.java }
                    -> tmpAddSuppressedMethod = m
                    
                    m.name == "getSuppressed" -> hasGetSuppressedMethod = true
                }
            }
            // The field is assigned once here and stays null when no match was found.
            addSuppressedMethod = tmpAddSuppressedMethod
        }
    }
}
