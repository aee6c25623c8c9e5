package app.player.callbacks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import app.base.BaseFragment
import com.google.android.material.snackbar.SharedClickListener
import net.oblelix.R

/**
 * The MSX on-screen keyboard. The emulator loop sends the code of the key held (keyCode). Caps
 * and kana are the machine's own locks: their buttons press keys 31 and 26, and the loop sets
 * capsOn and kanaOn from the machine. Shift and the symbol page (symbolsOn, toggled by SharedClickListener)
 * belong to the keyboard. The pages are buttonContainer (letters), kanaRows and symbolRows.
 */
class KeyboardFragment : BaseFragment() {

    interface KeyboardListener {
        fun hideKeyboard()
    }

    /** One key: its button and the code it sends. */
    class KeyItem(val view: Button, val code: Int)

    lateinit var listener: KeyboardListener
    var pressedKey = 0
    var pressedButton: KeyItem? = null
    var shiftOn = false
    var capsOn = false
    var kanaOn = false
    var symbolsOn = false
    lateinit var buttons: List<KeyItem>
    lateinit var kanaButtons: List<KeyItem>
    var symbolButtons: List<KeyItem>? = null
    lateinit var buttonContainer: View
    var kanaRows: View? = null
    var symbolRows: View? = null
    lateinit var shiftButton: Button
    lateinit var capsButton: Button
    lateinit var kanaButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_keyboard, container, false)
        val keys = view.findViewById<LinearLayout>(R.id.key_rows)
        val kana = view.findViewById<LinearLayout>(R.id.kana_rows)
        val symbols = view.findViewById<LinearLayout>(R.id.symbol_rows)
        buttonContainer = keys
        kanaRows = kana
        symbolRows = symbols
        buttons = listOf("1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm").flatMap { addRow(keys, it) } +
                addRow(keys, listOf("ESC" to 27, "SPACE" to 32, "BS" to 8, "RET" to 13))
        // Half-width katakana are sent as their JIS X 0201 codes (U+FF66 is 0xA6).
        kanaButtons = listOf("ｱｲｳｴｵｶｷｸｹｺ", "ｻｼｽｾｿﾀﾁﾂﾃﾄ", "ﾅﾆﾇﾈﾉﾊﾋﾌﾍﾎ", "ﾏﾐﾑﾒﾓﾔﾕﾖﾜｦ", "ﾗﾘﾙﾚﾛﾝ")
                .flatMap { row -> addRow(kana, row.map { it.toString() to it.code - 0xFEC0 }) }
        symbolButtons = listOf("!\"#$%&'()=", "-^\\@[];:,.", "/<>?_{}|~+").flatMap { addRow(symbols, it) }
        shiftButton = view.findViewById(R.id.key_shift)
        capsButton = view.findViewById(R.id.key_caps)
        kanaButton = view.findViewById(R.id.key_kana)
        shiftButton.setOnClickListener(KeyButtonClickListener(this, 0))
        capsButton.setOnClickListener(KeyButtonClickListener(this, 1))
        kanaButton.setOnClickListener(KeyButtonClickListener(this, 2))
        view.findViewById<View>(R.id.key_close).setOnClickListener(KeyButtonClickListener(this, 3))
        val symbolsButton = view.findViewById<Button>(R.id.key_symbols)
        symbolsButton.setOnClickListener(SharedClickListener(this, symbolsButton, 8))
        return view
    }

    private fun addRow(container: LinearLayout, keys: String): List<KeyItem> =
            addRow(container, keys.map { it.toString() to it.code })

    private fun addRow(container: LinearLayout, keys: List<Pair<String, Int>>): List<KeyItem> {
        val row = LinearLayout(context)
        container.addView(row)
        return keys.map { (label, code) ->
            val button = Button(context)
            button.text = label
            button.minWidth = 0
            button.setOnTouchListener(KeyButtonTouchListener(this))
            row.addView(button, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            KeyItem(button, code)
        }
    }

    /** The code to send: the key held (a capital with shift), else a caps or kana press; 0 for none. */
    fun keyCode(): Int {
        val code = pressedButton?.code ?: return pressedKey
        return if (shiftOn && code in 'a'.code..'z'.code) code - 32 else code
    }

    /** Shows the letters in capitals when exactly one of shift and caps is on. */
    fun refresh() {
        val capitals = shiftOn != capsOn
        for (key in buttons) {
            if (key.code in 'a'.code..'z'.code) {
                key.view.text = (if (capitals) key.code - 32 else key.code).toChar().toString()
            }
        }
    }

    companion object {
        fun updateSwitch(button: Button, on: Boolean) {
            button.setBackgroundResource(if (on) R.color.key_on else R.color.key_off)
        }
    }
}
