/*
 * Collects text within length limits. newInstance plays sound effect 2 and packs the title, hint,
 * button text, flags, limits and initial text into the arguments. It also keeps the submit
 * listener as a field and schedules the dialog through runDelayedUi. onCreateView rebuilds the UI
 * from those arguments, and a text watcher keeps currentText and the enabled state of the submit
 * button in step with the edit box.
 */
package app.dialog

import android.content.Context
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
import app.home.callbacks.HomeClickHandler
import app.support.EditorActionListener
import app.support.UnhandledKeyListener
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity

class TextEditDialog : BaseDialogFragment() {

  companion object Builder {

    fun newInstance(
      activity: HomeActivity,
      title: String?,
      hint: String?,
      buttonText: String?,
      publicNotice: Boolean,
      multiLine: Boolean,
      minimumLength: Int,
      maximumLength: Int,
      initialText: String,
      listener: OnSubmitListener?)
      : TextEditDialog {
      PicoPico.playSoundEffect(2)
      val dialog = TextEditDialog()
      dialog.manager = activity.supportFragmentManager
      // The listener is not part of the arguments; it lives only on this instance.
      dialog.listener = listener
      dialog.arguments = Bundle()
      dialog.arguments?.putString("title", title)
      dialog.arguments?.putString("hint", hint)
      dialog.arguments?.putString("button_text", buttonText)
      dialog.arguments?.putBoolean("public_notice", publicNotice)
      dialog.arguments?.putBoolean("multi_line", multiLine)
      dialog.arguments?.putInt("minimum_length", minimumLength)
      dialog.arguments?.putInt("maximum_length", maximumLength)
      dialog.arguments?.putString("initial_text", initialText)
      activity.runDelayedUi(DialogContainerAction(activity, dialog))
      return dialog
    }
  }

  interface OnSubmitListener {
    fun onSubmit(text: String)
  }

  lateinit var editText: EditText
  lateinit var submitButton: Button
  var listener: OnSubmitListener? = null
  var currentText = ""
  var minLength = 0
  var maxLength = 0

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    val title = requireArguments().getString("title")
    val hint = requireArguments().getString("hint")
    val buttonText = requireArguments().getString("button_text")
    val publicNotice = requireArguments().getBoolean("public_notice")
    val multiLine = requireArguments().getBoolean("multi_line")
    minLength = requireArguments().getInt("minimum_length")
    maxLength = requireArguments().getInt("maximum_length")
    val rootView = inflater.inflate(R.layout.dialog_text_edit, container, false)
    rootView.findViewById<TextView>(R.id.title).text = title

    rootView.findViewById<View>(R.id.public_notice).visibility = if (publicNotice) View.VISIBLE else View.GONE

    submitButton = rootView.findViewById(R.id.enter)
    submitButton.text = buttonText
    submitButton.isEnabled = false
    editText = rootView.findViewById(R.id.edit)
    // The watcher is attached after this setText, so the initial text neither fills currentText
    // nor enables submit. Both wait for the first edit, even when the initial text already fits
    // the limits.
    editText.setText(requireArguments().getString("initial_text") ?: "")
    editText.hint = hint
    editText.isSingleLine = !multiLine
    editText.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      override fun afterTextChanged(s: Editable?) {
        currentText = s.toString()
        // Both bounds are inclusive and count String.length: with limits 1 and 20, empty text
        // disables the button, 3 characters enable it, and 21 characters disable it.
        submitButton.isEnabled = minLength <= currentText.length && currentText.length <= maxLength
      }
    })
    // The manager is null when the fragment has no activity or the service is not an
    // InputMethodManager; the editor listener receives it as it is.
    val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    editText.setOnEditorActionListener(EditorActionListener(inputMethodManager, this, 1))
    // addOnUnhandledKeyEventListener exists only from API 28, so older devices skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      editText.addOnUnhandledKeyEventListener(UnhandledKeyListener(1))
    }
    // Submit clicks go through HomeClickHandler with code 9; the license dialog's agree button
    // uses the same handler type with 8.
    submitButton.setOnClickListener(HomeClickHandler(this, 9))
    return rootView
  }
}
