/*
 * Static helpers used across the app: a hash combiner, a fade animation that also plays a sound
 * effect, fragment transactions with custom animations, small string builders, and mappings from
 * int codes to names.
 */
package app.util

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import net.oblelix.PicoPico

object CommonUtils {
	@JvmStatic
	fun combineHash(id: Long, a: Int, b: Int): Int {
		// With id 5, a 2 and b 3, this gives (2 + 5) * 3 = 21, because a Long's hashCode equals
		// its value when the value fits in 32 bits. Large products wrap around.
		return (a + id.hashCode()) * b
	}

	@JvmStatic
	fun animateView(effectId: Int, v: View, latency: Long, alpha: Float): ViewPropertyAnimatorCompat {
		PicoPico.playSoundEffect(effectId)
		val propertyAnimator = ViewCompat.animate(v)
		propertyAnimator.setDuration(latency)
		propertyAnimator.alpha(alpha)
		return propertyAnimator
	}

	@JvmStatic
	fun createTransaction(
			fm: FragmentManager,
			fragmentManager: FragmentManager,
			enter: Int,
			exit: Int): FragmentTransaction {
		// Only the second manager opens the transaction; the extension below passes its receiver
		// for both.
		val transaction = fragmentManager.beginTransaction()
		transaction.setCustomAnimations(enter, exit)
		return transaction
	}

	fun FragmentManager.createTransaction(enter: Int, exit: Int): FragmentTransaction = createTransaction(this, this, enter, exit)

	@JvmStatic
	fun concat(head: String, tail: String): String {
		return StringBuilder(head)
				.append(tail)
				.toString()
	}

	@JvmStatic
	fun appendIntAndString(b: StringBuilder, a: Int, s: String): String {
		// Appends to the caller's builder, so the builder keeps the added text after return.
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
	fun getAccountKindName(value: Int): String {
		// Codes outside the listed ones return the four-letter string "null", not a null
		// reference.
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
		return when (value) {
			1 -> "Play"
			2 -> "Watch"
			3 -> "Record"
			else -> "null"
		}
	}

	@JvmStatic
	fun getConstraintName(value: Int): String {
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
