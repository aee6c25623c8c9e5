/*
 * Invokes the callback when run. Kind 4 and unlisted kinds skip a null callback, while other kinds
 * throw NullPointerException on null.
 */
package app.settings

class ProcedureRunnable(private val callback: (() -> Unit)?, private val kind: Int) : Runnable {
	override fun run() {
		when (kind) {
			0 -> callback!!.invoke()
			1 -> callback!!.invoke()
			2 -> callback!!.invoke()
			3 -> callback!!.invoke()
			4 -> callback?.invoke()
			5 -> callback!!.invoke()
			6 -> callback!!.invoke()
			else -> callback?.invoke()
		}
	}
}
