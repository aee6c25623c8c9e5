/*
 * A stateless set of static helpers. It widens primitive classes to their boxed wrappers and
 * builds or unwraps the objects passed to createCoroutine and intercepted by branching on their
 * runtime types. failure wraps a throwable, and throwOnFailure throws it again. As a Transformer,
 * it maps each input through zzc().
 */
package app.compat2

// Library internals (kotlin stdlib, coroutines, Play Billing datatransport) that
// app/compat2/CommonUtils.kt held; no job reaches them and they stay out of the build (see README.md).

import android.os.Bundle
import android.os.Parcel
import app.coroutine.BaseContinuation
import app.coroutine.InterceptedContinuation
import app.files.ExposedByteStream
import com.google.android.datatransport.Transformer
import com.google.android.gms.internal.play_billing.zzfz
import functional.Callback2
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.util.LinkedHashMap
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.math.max
import kotlin.math.pow

object CommonUtilsLibrary : Transformer<Any?, Any?> {
    @JvmStatic
    fun wrapperClass(type: x2.c_2<*>): Class<*> {
        val c = (type as ClassBasedDeclarationContainer).jClass
        // Only primitive classes are mapped: int gives java.lang.Integer and void gives
        // java.lang.Void. A reference class such as String, or a primitive name not listed, comes
        // back unchanged.
        return if (c.isPrimitive) {
            return when(c.name) {
                "boolean" -> java.lang.Boolean::class.java
                "byte" -> java.lang.Byte::class.java
                "char" -> java.lang.Character::class.java
                "double" -> java.lang.Double::class.java
                "float" -> java.lang.Float::class.java
                "int" -> java.lang.Integer::class.java
                "long" -> java.lang.Long::class.java
                "short" -> java.lang.Short::class.java
                "void" -> java.lang.Void::class.java
                else -> c
            }
        } else {
            c
        }
    }
    @JvmStatic
    fun createCoroutine(t: Any?, completion: k2.d_2<Any?>, block: Callback2): k2.d_2<*> {
        // A BaseContinuation block builds the result itself. Any other block is wrapped by one of
        // two constructors, chosen by whether the completion's context is that very instance,
        // compared by identity, not equals.
        return if (block is BaseContinuation) {
            block.create(t, completion)
        } else {
            val context: k2.f_2 = completion.context
            if (context === k2.g_2.a) {
                l2.b_2(t, completion, block)
            } else {
                l2.c_2(completion, context, block, t)
            }
        }
    }
    @JvmStatic
    fun intercepted(continuation: k2.d_2<Any?>): k2.d_2<Any?> {
        var d = continuation
        if (continuation is InterceptedContinuation) {
            val intercepted = continuation.intercepted()
            // A null from intercepted() keeps the original, so the result is never null.
            if (intercepted != null) {
                d = intercepted
            }
        }
        return d
    }
    @JvmStatic
    fun addSuppressed(e: Throwable, exception: Throwable) {
        // Passing the same throwable as both arguments does nothing.
        if (e !== exception) {
            n2.b_2.a.a(e, exception)
        }
    }
    @JvmStatic
    fun prepareState(state: i2.e_2): i2.e_2 {
        val backing = state.a
        backing.c()
        backing.m = true
        return state
    }
    /**
     * A non-zzfz input throws ClassCastException.
     */
    override fun apply(any: Any?): Any? {
        return (any as zzfz).zzc()
    }
    @JvmStatic
    fun failure(exception: Throwable): g2.e_2.a_2 {
        return g2.e_2.a_2(exception)
    }
    @JvmStatic
    fun throwOnFailure(o: Any?) {
        // Only the wrapper type throws its held exception; any other value, null included, returns
        // normally.
        if (o is g2.e_2.a_2) throw o.a
    }

}
