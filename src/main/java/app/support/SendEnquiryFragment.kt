/*
 * Builds the support enquiry screen, which has a message field and a reply email field. Text
 * watchers keep message, email and their validity flags current, and they enable the send button
 * only when both fields are valid. The email is preloaded from the settings key
 * support_email_address and written back on every edit. A click on send goes to HomeClickHandler
 * with this fragment. Keyboard Done and unhandled keys go to the listeners attached at the end of
 * onCreateView.
 */
package app.support

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.base.BaseFragment
import app.home.callbacks.HomeClickHandler
import app.settings.SetSupportEmailAddress
import app.settings.SettingsStore
import net.oblelix.R

class SendEnquiryFragment: BaseFragment() {

	lateinit var settings: SettingsStore

	lateinit var edit: EditText
	lateinit var mail: EditText

	/**
	 * Each watcher recomputes the send button from both flags, so a change in either field can
	 * enable or disable it.
	 */
	var messageValid: Boolean = false
	var mailValid: Boolean = false
	var message: String = ""
	var email: String = ""

	@SuppressLint("ClickableViewAccessibility")
	@Suppress("UNUSED_ANONYMOUS_PARAMETER", "UNUSED_VARIABLE")
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val self = this
		super.onCreateView(inflater, container, savedInstanceState)
		// settings must exist before the email preload below reads its prefs.
		settings = SettingsStore(context)

		val contentView = inflater.inflate(
			R.layout.fragment_send_enquiry,
			container,
			false
		)

		val sendButton = contentView.findViewById<Button>(R.id.send)
		val sendHandler = HomeClickHandler(self, HomeClickHandler.DO_CLICK_KIND_ENQUIRY_FRAGMENT_SEND)
		sendButton.setOnClickListener(sendHandler)
		// The button starts off because messageValid is false until the message watcher first
		// fires.
		sendButton.isEnabled = false

		val guide = contentView.findViewById<TextView>(R.id.guide)

		edit = contentView.findViewById<EditText>(R.id.edit)
		val messageTextWatcher = object: TextWatcher {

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
				// Lengths from 4 to 1023 pass. For example, 3 characters is invalid, 1023 is valid
				// and 1024 is invalid, which matches the limit in the counter.
				self.messageValid = 4 <= length && length < 1024
				val sendEnabled = self.messageValid && self.mailValid
				sendButton.isEnabled = sendEnabled

				// Typing 12 characters, for example, shows "12 / 1023".
				val guideText = "%d / 1023".format(self.message.length)
				guide.text = guideText

				val guideTextColor =
					if (self.messageValid) {
						Color.WHITE
					} else {
						Color.RED
					}
				guide.setTextColor(guideTextColor)
			}
		}
		edit.addTextChangedListener(messageTextWatcher)

		mail = contentView.findViewById<EditText>(R.id.mail)

		// A missing key and null prefs both give an empty string, which leaves mailValid false.
		email = (settings.prefs?.getString("support_email_address", "") ?: "")
		// This runs before the mail watcher is attached below, so the preload neither saves the
		// value again nor touches the button.
		mail.setText(email, TextView.BufferType.NORMAL)
		mailValid = (
			0 < email.length
				&& Patterns.EMAIL_ADDRESS.matcher(email).matches()
		)

		val mailTextWatcher = object: TextWatcher {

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

			@Suppress("UNUSED_PARAMETER")
			override fun afterTextChanged(editable: Editable?) {
				val email = editable.toString()
				self.email = email
				// Every keystroke is saved, including invalid addresses, so the last typed text is
				// what gets preloaded next time.
				self.settings.update(SetSupportEmailAddress(email))
				val mailValid =
					0 < email.length
						&& Patterns.EMAIL_ADDRESS.matcher(email).matches()
				self.mailValid = mailValid
				val sendEnabled = self.messageValid && self.mailValid
				sendButton.isEnabled = sendEnabled
			}
		}
		mail.addTextChangedListener(mailTextWatcher)

		val inputMethodManager = activity
			?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

		edit.setOnEditorActionListener(DoneKeyListener(inputMethodManager, self, 0))
		mail.setOnEditorActionListener(DoneKeyListener(inputMethodManager, self, 1))

		// OnUnhandledKeyEventListener exists only from API 28 (P), so older devices skip it. Both
		// fields share one listener.
		if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
			val unhandledKeyListener = UnhandledKeyListener(1)
			mail.addOnUnhandledKeyEventListener(unhandledKeyListener)
			edit.addOnUnhandledKeyEventListener(unhandledKeyListener)
		}

		return contentView
	}

}
