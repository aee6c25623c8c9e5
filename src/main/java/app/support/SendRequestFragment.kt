/*
 * Builds the support request screen, which has a single message field. Its text watcher stores the
 * text in message, enables send only for 4 to 1023 characters, and shows a counter coloured by
 * validity. A click on send goes to HomeClickHandler with this fragment. Done hides the keyboard
 * through EditorActionListener, and on API 28 and above unhandled keys go to UnhandledKeyListener.
 */
package app.support

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.home.callbacks.HomeClickHandler
import net.oblelix.R

class SendRequestFragment: BaseFragment() {

	var message: String = ""

	@SuppressLint("ClickableViewAccessibility")
	@Suppress("UNUSED_ANONYMOUS_PARAMETER", "UNUSED_VARIABLE")
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val self = this
		super.onCreateView(inflater, container, savedInstanceState)
		val contentView = inflater.inflate(
			R.layout.fragment_send_request,
			container,
			false
		)

		val sendButton = contentView.findViewById<Button>(R.id.send)
		val sendHandler = HomeClickHandler(self, HomeClickHandler.DO_CLICK_KIND_REQUEST_FRAGMENT_SEND)
		sendButton.setOnClickListener(sendHandler)
		// The button stays off until the watcher first sees a valid length.
		sendButton.isEnabled = false

		val guide = contentView.findViewById<TextView>(R.id.guide)

		val editText = contentView.findViewById<EditText>(R.id.edit)
		val textWatcher = object: TextWatcher {

			@Suppress("UNUSED_PARAMETER")
			override fun onTextChanged(
				charSequence: CharSequence?,
				start: Int,
				prev: Int,
				after: Int
			) {
				// nop
			}

			@Suppress("UNUSED_PARAMETER")
			override fun beforeTextChanged(
				charSequence: CharSequence?,
				start: Int,
				prev: Int,
				after: Int
			) {
				// nop
			}

			override fun afterTextChanged(editable: Editable?) {
				val message = editable.toString()
				self.message = message

				val length = self.message.length
				// For example, "hi" (2 characters) disables sending, and 1024 characters disables
				// it too.
				val enabled = 4 <= length && length < 1024
				sendButton.isEnabled = enabled

				val guideText = "%d / 1023".format(self.message.length)
				guide.text = guideText

				val guideTextColor =
					if (sendButton.isEnabled) {
						Color.WHITE
					} else {
						Color.RED
					}
				guide.setTextColor(guideTextColor)
			}
		}
		editText.addTextChangedListener(textWatcher)

		val inputMethodManager = activity
			?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
		// kind 0 makes EditorActionListener treat the target as the EditText itself.
		val editorActionListener = EditorActionListener(inputMethodManager, editText, 0)
		editText.setOnEditorActionListener(editorActionListener)

		// The unhandled key listener API needs API 28 (P).
		if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
			val unhandledKeyListener = UnhandledKeyListener(0)
			editText.addOnUnhandledKeyEventListener(unhandledKeyListener)
		}

		return contentView
	}

}
