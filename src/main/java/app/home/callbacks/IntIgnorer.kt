/*
 * Callback for status codes that takes any Int and does nothing.
 */
package app.home.callbacks

object IntIgnorer : (Int) -> Unit {
    override fun invoke(value: Int) {
    }
}
