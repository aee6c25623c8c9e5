package app.util

import b3.a_2
import kotlinx.coroutines.internal.k_2
import java.util.Arrays
import java.util.ServiceConfigurationError

// Library internals (kotlinx main-dispatcher loader, kotlin Intrinsics) that app/util/CommonUtils.kt
// held; no job reaches them and they stay out of the build (see README.md).
object CommonUtilsLibrary {
	@JvmStatic
	fun createServiceIterator(): Iterator<k_2> {
		try {
			// The iterator always yields exactly one element.
			return Arrays.asList<k_2>(a_2()).iterator()
		} catch (e: Throwable) {
			throw ServiceConfigurationError(e.message, e)
		}
	}

	@JvmStatic
	fun throwNpe(param: Int, argument: Int, type: Class<*>?) {
		throw NullPointerException()
	}

	// A value of 0 stands for a missing value.
	@JvmStatic
	fun checkParameterNotNull(value: Int, parameterName: String) {
		// Only exactly zero fails; negative values pass.
		if (value == 0) {
			val exception = NullPointerException(kotlin.jvm.internal.g_2.i(parameterName))
			kotlin.jvm.internal.g_2.j(kotlin.jvm.internal.g_2::class.java.name, exception)
			throw exception
		}
	}

	@JvmStatic
	fun throwNullParameter(target: Any?, param: Int, argument: Int, extra: Int) {
		throw NullPointerException()
	}

}
