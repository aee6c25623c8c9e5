package app.util

import android.view.View
import androidx.core.view.d0_2
import androidx.core.view.k0_2
import androidx.fragment.app.v_2
import b3.a_2
import kotlinx.coroutines.internal.k_2
import net.oblelix.PicoPico
import java.util.Arrays
import java.util.ServiceConfigurationError

object CommonUtils {
	@JvmStatic
	fun combineHash(id: Long, a: Int, b: Int): Int {
		// Long.hashCode folds the two halves of id, so for id=5, a=2, b=3 the result is (2+5)*3 =
		// 21; overflow wraps silently.
		return (a + id.hashCode()) * b
	}

	@JvmStatic
	fun animateView(effectId: Int, v: View, latency: Long, alpha: Float): k0_2 {
		// The sound effect is played at call time, before the returned object is configured.
		PicoPico.playSoundEffect(effectId)
		val propertyAnimator = d0_2.a(v)
		propertyAnimator.e(latency)
		propertyAnimator.a(alpha)
		return propertyAnimator
	}

	@JvmStatic
	fun createTransaction(
			fm: v_2,
			fragmentManager: v_2,
			enter: Int,
			exit: Int): androidx.fragment.app.a_2 {
		val transaction = androidx.fragment.app.a_2(fragmentManager)
		transaction.g(enter, exit)
		return transaction
	}

	@JvmStatic
	fun concat(head: String, tail: String): String {
		return StringBuilder(head)
				.append(tail)
				.toString()
	}

	@JvmStatic
	fun appendIntAndString(b: StringBuilder, a: Int, s: String): String {
		b.append(a)
		b.append(s)
		return b.toString()
	}

	@JvmStatic
	fun appendStringAndChar(b: StringBuilder, s: String, c: Char): String {
		b.append(s)
		b.append(c)
		return b.toString()
	}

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

	@JvmStatic
	fun getAccountKindName(value: Int): String {
		// Values outside 1..4 give the literal string "null", not a null reference.
		return when (value) {
			1 -> "UserName"
			2 -> "NiconicoAccount"
			3 -> "TwitchAccount"
			4 -> "PostedSaves"
			else -> "null"
		}
	}

	@JvmStatic
	fun getPlayModeName(value: Int): String {
		// Values outside 1..3 give the literal string "null", not a null reference.
		return when (value) {
			1 -> "Play"
			2 -> "Watch"
			3 -> "Record"
			else -> "null"
		}
	}

	@JvmStatic
	fun getConstraintName(value: Int): String {
		// Zero and values above 8 give the literal string "null".
		return when (value) {
			0x00000001 -> "UNKNOWN"
			0x00000002 -> "HORIZONTAL_DIMENSION"
			0x00000003 -> "VERTICAL_DIMENSION"
			0x00000004 -> "LEFT"
			0x00000005 -> "RIGHT"
			0x00000006 -> "TOP"
			0x00000007 -> "BOTTOM"
			0x00000008 -> "BASELINE"
			else -> "null"
		}
	}
}
