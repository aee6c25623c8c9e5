/*
 * Fixed two-argument variant built on CompletionContinuation. Both members are final, and toString
 * uses the lambda form only while completion is null.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class TwoArgSuspendLambda(completion: Continuation<Any?>?) : CompletionContinuation(completion), FunctionBase<Any?> {

    final override val arity: Int = 2

    final override fun toString(): String {
        return if (completion == null)
            Reflection.renderLambdaToString(
                this
            )
        else
            super.toString()
    }
}
