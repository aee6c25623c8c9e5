/*
 * Suspend lambda base that records its arity. While it has no completion, it renders itself
 * through Reflection as a lambda rather than as a continuation.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class SuspendLambda : InterceptedContinuation, FunctionBase<Any?> {

    constructor(arity: Int) : this(
        arity,
        null
    )

    constructor(arity: Int, completion: Continuation<Any?>?) : super(completion) {
        this.arity = arity
    }

    override val arity: Int

    override fun toString(): String {
        return if (completion == null)
            Reflection.renderLambdaToString(
                this
            )
        else
            super.toString()
    }
}
