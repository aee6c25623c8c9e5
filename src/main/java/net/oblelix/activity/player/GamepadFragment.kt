/*
 * Draws an on-screen gamepad over the player and turns multi-touch input on it into a pressed-key
 * state. onCreateView reads the fragment arguments and settings, binds the views, picks
 * per-machine and per-game labels and key masks, and starts any auto-fire timers; it must run
 * before updateLayout, onTouch or applyAutoFire, which use the lateinit views. Each touch event
 * updates touchPoints, then onTouch rebuilds a fresh Key from all live pointers and hands it to
 * updateKeyImages, which applies maskKeys, redraws only changed keys and records them in
 * displayedKeys. Auto-fire timers run on their own thread, flip flags and post redraws to the UI
 * thread, and are cancelled by applyAutoFire and onDestroy.
 */
package net.oblelix.activity.player

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import app.base.BaseFragment
import app.home.callbacks.GlobalLayoutListener
import app.player.callbacks.ButtonImageVisibilityRunnable
import app.settings.SettingsStore
import java.util.Timer
import java.util.TimerTask
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.game.Game
import net.oblelix.api.model.game.KindType
import config.AppConfig

/**
 * Registers itself as the touch listener of root, so all pad input arrives through onTouch.
 */
class GamepadFragment : BaseFragment(), View.OnTouchListener {

	/**
	 * Host callbacks: onTouch calls onHajaFire, and updateKeyImages calls onKeyboardShow.
	 */
	interface PadListener {
		val hitArea: Rect

		fun onReset()

		fun onKeyboardShow()

		fun onHajaFire()
	}

	/**
	 * Mutable button set; callers copy() a template before changing it, because updateKeyImages
	 * writes the mask into the Key it is given.
	 */
	data class Key(
			var up: Boolean, var down: Boolean,
			var left: Boolean, var right: Boolean,
			var select: Boolean, var start: Boolean,
			var a: Boolean, var b: Boolean)

	lateinit var root: View

	/**
	 * Last visibility passed to setRootVisibility, so updateLayout can reapply it after changing
	 * layout params.
	 */
	var rootVisibility = 0

	/**
	 * While either is 0, updateLayout returns at once and onTouch returns false without consuming
	 * the touch.
	 */
	var screenWidth = 0
	var screenHeight = 0

	lateinit var cursorContainer: View
	lateinit var buttonContainer: View
	lateinit var ctrlContainer: View
	lateinit var hyperContainer: View
	lateinit var cursorUpContainer: View
	lateinit var cursorDownContainer: View
	lateinit var cursorLeftContainer: View
	lateinit var cursorRightContainer: View

	lateinit var cursorUpImage: ImageView
	lateinit var cursorDownImage: ImageView
	lateinit var cursorLeftImage: ImageView
	lateinit var cursorRightImage: ImageView
	lateinit var buttonAContainer: View
	lateinit var buttonBContainer: View
	lateinit var buttonAImage: ImageView
	lateinit var buttonBImage: ImageView
	lateinit var ctrlSelect: View
	lateinit var ctrlStartContainer: View
	lateinit var ctrlSelectImage: ImageView
	lateinit var ctrlStartImage: ImageView
	lateinit var hyperLeft: ImageView
	lateinit var hyperRight: ImageView

	lateinit var autoFireLeft: ImageView
	lateinit var autoFireRight: ImageView

	var listener: GamepadFragment.PadListener? = null

	/**
	 * Hit rectangles in root coordinates, refreshed from the containers' current positions at the
	 * start of every onTouch; hyperBounds is set only in hyper mode, the other three only outside
	 * it.
	 */
	val cursorBounds = Rect()
	val buttonBounds = Rect()
	val ctrlBounds = Rect()
	val hyperBounds = Rect()

	/**
	 * Last known position of each active pointer, keyed by pointer id; onTouch adds on down,
	 * updates on move and removes on up or cancel.
	 */
	val touchPoints = SparseArray<Point>()

	/**
	 * Template with nothing pressed; onTouch copies it for each event, and passing it directly is
	 * harmless because masking only ever sets fields to false.
	 */
	val noKeys = Key(
			up = false, down = false, left = false, right = false,
			select = false, start = false,
			a = false, b = false)

	/**
	 * Passed to updateKeyImages once in onCreateView while maskKeys is still all false; after
	 * masks are set, the same call would clear fields of this shared instance.
	 */
	val allKeys = Key(
			up = true, down = true, left = true, right = true,
			select = true, start = true,
			a = true, b = true)

	/**
	 * A true field marks the key as disabled: it is never reported pressed and its image is
	 * swapped for a mask drawable. Filled in by onCreateView.
	 */
	val maskKeys = Key(
			up = false, down = false, left = false, right = false,
			select = false, start = false,
			a = false, b = false)

	/**
	 * What the key images currently show; updateKeyImages compares against it to redraw only
	 * changes, and onTouch and the auto-fire task read it.
	 */
	val displayedKeys = noKeys.copy()
	/**
	 * Read by the auto-fire task with displayedKeys; a side keeps toggling while either one says
	 * its button is held.
	 */
	val lastKeys = noKeys.copy()

	/**
	 * Pointer that owns the cursor pad; once captured it keeps steering even if it slides outside
	 * cursorBounds, and is released after an event in which that pointer is gone.
	 */
	var dpadPointerId: Int? = null
	/**
	 * Set only when the key mask is exactly 3, which replaces the normal pad with the hyper
	 * container's two halves.
	 */
	var hyperMode = false
	var hajaMode = false

	/**
	 * Per-side timer and its toggle flag; the flags are flipped on the timer thread by
	 * startAutoFireTimer's task.
	 */
	var autoFireLeftTimer: Timer? = null
	var autoFireLeftOn = false
	var autoFireRightTimer: Timer? = null
	var autoFireRightOn = false

	/**
	 * Key codes for each button, overwritten from the settings preferences in onCreateView.
	 */
	var buttonAKeyCode = KeyEvent.KEYCODE_BUTTON_A
	var buttonBKeyCode = KeyEvent.KEYCODE_BUTTON_B
	var startKeyCode = KeyEvent.KEYCODE_BUTTON_START
	var selectKeyCode = KeyEvent.KEYCODE_BUTTON_SELECT

	/**
	 * swapButtonLabels picks the A/B label order for MSX1 games without an explicit rule;
	 * needsKeyboard makes every select change call onKeyboardShow.
	 */
	var swapButtonLabels = false
	var needsKeyboard = false
	// ASCII ESC (27) once an escape key is assigned
	var escapeKeyCode = 0

	lateinit var game: Game
	var settings: SettingsStore? = null

	/**
	 * Derived from analog_stick_sensitivity: the default 75 gives (100 - 75) / 100 = 0.25, and 100
	 * gives 0.
	 */
	var deadZone = 0f

	var isScoreAttack = false

	/**
	 * The JVM name is changed because a function setRootVisibility(Int) would clash with the JVM
	 * setter of the rootVisibility property.
	 */
	@JvmName("applyRootVisibility")
	fun setRootVisibility(v: Int) {
		root.visibility = v
		rootVisibility = v
	}

	// Toggles the auto-fire state `interval` times per second
	fun startAutoFireTimer(interval: Int, left: Boolean): Timer {
		// Non-daemon timer: its thread keeps running until cancel, which applyAutoFire and
		// onDestroy do.
		val timer = Timer(false)
		val task = object : TimerTask() {
			override fun run() {
				// Runs on the timer thread; view changes go through runOnUiThread, and nothing is
				// posted once the fragment has no activity.
				if (left) {
					// Once the side's button is released, the flag is reset and the runnable is
					// posted again on every tick; the timer itself keeps running.
					if (!displayedKeys.b && !lastKeys.b) {
						autoFireLeftOn = false
						activity?.runOnUiThread(ButtonImageVisibilityRunnable(this@GamepadFragment, 1))
						return
					}
					// Each tick flips the flag, so 2n ticks per second give n on/off cycles.
					autoFireLeftOn = !autoFireLeftOn
					activity?.runOnUiThread(ButtonImageVisibilityRunnable(this@GamepadFragment, 0))
				} else {
					if (!displayedKeys.a && !lastKeys.a) {
						autoFireRightOn = false
						activity?.runOnUiThread(ButtonImageVisibilityRunnable(this@GamepadFragment, 3))
						return
					}
					autoFireRightOn = !autoFireRightOn
					activity?.runOnUiThread(ButtonImageVisibilityRunnable(this@GamepadFragment, 2))
				}
			}
		}
		// First run and period are both 1000 / interval ms with integer division: 8 gives 125 ms,
		// 32 gives 31 ms; interval must be positive, since 0 would divide by zero.
		timer.schedule(task, 1000L / interval, 1000L / interval)
		return timer
	}

	fun updateLayout(gameScreenRect: Rect, iconSize: Int, iconMargin: Int) {
		// Nothing is laid out until both the screen size and the game screen rect are nonzero.
		if (screenWidth == 0 || screenHeight == 0 || gameScreenRect.width() == 0 || gameScreenRect.height() == 0) {
			return
		}
		// Keep each pad within 35% of the root width
		var w: Int = iconSize
		// Example: root width 1000 with iconSize 400 gives w = 350, while iconSize 300 stays 300.
		if (root.width * 0.35 < iconSize) {
			w = (root.width * 0.35).toInt()
		}
		// Both pads are square, which onTouch relies on when it uses half the width as the centre
		// on both axes.
		var params = RelativeLayout.LayoutParams(w, w)
		params.addRule(RelativeLayout.CENTER_VERTICAL, 1)
		params.marginStart = iconMargin
		cursorContainer.layoutParams = params

		params = RelativeLayout.LayoutParams(w, w)
		params.addRule(RelativeLayout.CENTER_VERTICAL, 1)
		params.addRule(RelativeLayout.ALIGN_PARENT_END, 1)
		params.marginEnd = iconMargin
		buttonContainer.layoutParams = params

		// The control bar is the game screen width plus 96 dp on each side and 56 dp tall; e.g. a
		// 600 px game screen at 2 px per dp gives 600 + 384 = 984 px.
		val marginH = PicoPico.sizeUtility.dpToPx(96.0) * 2
		params = RelativeLayout.LayoutParams(gameScreenRect.width() + marginH, PicoPico.sizeUtility.dpToPx(56.0))
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1)
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 1)
		ctrlContainer.layoutParams = params

		// Reapplies the stored visibility after the params change.
		setRootVisibility(rootVisibility)
	}

	/**
	 * Always stops both timers first, so repeated calls never leave an old timer running. A
	 * setting of 4, 8 or 16 shows the matching badge and ticks at twice that rate (4 gives 8
	 * ticks, i.e. 4 on/off cycles per second); 0 hides the badge; any other value leaves the badge
	 * as it was and starts no timer.
	 */
	fun applyAutoFire(left: Int, right: Int) {
		autoFireLeftTimer?.cancel()
		autoFireLeftTimer?.purge()
		autoFireLeftTimer = null
		autoFireLeftOn = false
		autoFireRightTimer?.cancel()
		autoFireRightTimer?.purge()
		autoFireRightTimer = null
		autoFireRightOn = false
		when (left) {
			4 -> {
				autoFireLeft.visibility = View.VISIBLE
				autoFireLeft.setImageResource(R.drawable.gamepad_autofire_04)
				autoFireLeftTimer = startAutoFireTimer(8, true)
			}
			8 -> {
				autoFireLeft.visibility = View.VISIBLE
				autoFireLeft.setImageResource(R.drawable.gamepad_autofire_08)
				autoFireLeftTimer = startAutoFireTimer(16, true)
			}
			16 -> {
				autoFireLeft.visibility = View.VISIBLE
				autoFireLeft.setImageResource(R.drawable.gamepad_autofire_16)
				autoFireLeftTimer = startAutoFireTimer(32, true)
			}
			0 -> autoFireLeft.visibility = View.GONE
		}
		when (right) {
			4 -> {
				autoFireRight.visibility = View.VISIBLE
				autoFireRight.setImageResource(R.drawable.gamepad_autofire_04)
				autoFireRightTimer = startAutoFireTimer(8, false)
			}
			8 -> {
				autoFireRight.visibility = View.VISIBLE
				autoFireRight.setImageResource(R.drawable.gamepad_autofire_08)
				autoFireRightTimer = startAutoFireTimer(16, false)
			}
			16 -> {
				autoFireRight.visibility = View.VISIBLE
				autoFireRight.setImageResource(R.drawable.gamepad_autofire_16)
				autoFireRightTimer = startAutoFireTimer(32, false)
			}
			0 -> autoFireRight.visibility = View.GONE
		}
	}

	/**
	 * Returns true only when a normal-mode image changed; in hyper mode only A and B are compared
	 * and redrawn, and the result is always false.
	 */
	fun updateKeyImages(newKeys: Key): Boolean {
		// Masked fields are cleared in the caller's Key itself.
		newKeys.a = if (maskKeys.a) false else newKeys.a
		newKeys.b = if (maskKeys.b) false else newKeys.b
		newKeys.start = if (maskKeys.start) false else newKeys.start
		newKeys.select = if (maskKeys.select) false else newKeys.select
		newKeys.up = if (maskKeys.up) false else newKeys.up
		newKeys.down = if (maskKeys.down) false else newKeys.down
		newKeys.left = if (maskKeys.left) false else newKeys.left
		newKeys.right = if (maskKeys.right) false else newKeys.right

		var display = false
		if (hyperMode) {
			if (displayedKeys.b != newKeys.b) {
				displayedKeys.b = newKeys.b
				hyperLeft.setImageResource(if (newKeys.b) R.drawable.gamepad_key_hyper_on else R.drawable.gamepad_key_hyper_off)
			}
			if (displayedKeys.a != newKeys.a) {
				displayedKeys.a = newKeys.a
				hyperRight.setImageResource(if (newKeys.a) R.drawable.gamepad_key_hyper_on else R.drawable.gamepad_key_hyper_off)
			}
		} else {
			if (displayedKeys.up != newKeys.up) {
				displayedKeys.up = newKeys.up
				// A pressed key hides its off image; a released key shows it again.
				cursorUpImage.visibility = if (newKeys.up) View.INVISIBLE else View.VISIBLE
				display = true
			}
			if (displayedKeys.down != newKeys.down) {
				displayedKeys.down = newKeys.down
				cursorDownImage.visibility = if (newKeys.down) View.INVISIBLE else View.VISIBLE
				display = true
			}
			if (displayedKeys.left != newKeys.left) {
				displayedKeys.left = newKeys.left
				cursorLeftImage.visibility = if (newKeys.left) View.INVISIBLE else View.VISIBLE
				display = true
			}
			if (displayedKeys.right != newKeys.right) {
				displayedKeys.right = newKeys.right
				cursorRightImage.visibility = if (newKeys.right) View.INVISIBLE else View.VISIBLE
				display = true
			}
			if (displayedKeys.a != newKeys.a) {
				displayedKeys.a = newKeys.a
				buttonAImage.visibility = if (newKeys.a) View.INVISIBLE else View.VISIBLE
				display = true
			}
			if (displayedKeys.b != newKeys.b) {
				displayedKeys.b = newKeys.b
				buttonBImage.visibility = if (newKeys.b) View.INVISIBLE else View.VISIBLE
				display = true
			}
			if (displayedKeys.start != newKeys.start) {
				displayedKeys.start = newKeys.start
				ctrlStartImage.visibility = if (newKeys.start) View.INVISIBLE else View.VISIBLE
				display = true
			}
			if (displayedKeys.select != newKeys.select) {
				displayedKeys.select = newKeys.select
				ctrlSelectImage.visibility = if (newKeys.select) View.INVISIBLE else View.VISIBLE
				display = true
				// Fires on both press and release of select, because only the change is tested.
				if (needsKeyboard) {
					listener?.onKeyboardShow()
				}
			}
		}
		return display
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		super.onCreateView(inflater, container, savedInstanceState)
		// game_code and mode are required arguments; a missing one throws here.
		val gameCode = requireArguments().getString("game_code")!!
		val mode = requireArguments().getString("mode")!!
		isScoreAttack = requireArguments().getBoolean("is_score_attack")

		val layout = inflater.inflate(R.layout.fragment_player_pad, container, false)

		settings = SettingsStore(context)
		val sensitivity = settings?.prefs?.getInt("analog_stick_sensitivity", 75) ?: 75
		deadZone = (100 - sensitivity) / 100f

		// Throws if the login response, its game list or a game with this code is absent.
		game = PicoPico.postLoginResponse?.games?.firstOrNull { it.code == gameCode }!!

		root = layout.findViewById(R.id.container)
		cursorContainer = layout.findViewById(R.id.container_cursor)
		buttonContainer = layout.findViewById(R.id.container_button)
		ctrlContainer = layout.findViewById(R.id.container_ctrl)
		cursorUpContainer = layout.findViewById(R.id.cursor_up)
		cursorDownContainer = layout.findViewById(R.id.cursor_down)
		cursorLeftContainer = layout.findViewById(R.id.cursor_left)
		cursorRightContainer = layout.findViewById(R.id.cursor_right)
		cursorUpImage = layout.findViewById(R.id.cursor_up_image_off)
		cursorDownImage = layout.findViewById(R.id.cursor_down_image_off)
		cursorLeftImage = layout.findViewById(R.id.cursor_left_image_off)
		cursorRightImage = layout.findViewById(R.id.cursor_right_image_off)
		buttonAContainer = layout.findViewById(R.id.button_a)
		buttonBContainer = layout.findViewById(R.id.button_b)
		buttonAImage = layout.findViewById(R.id.button_a_image_off)
		buttonBImage = layout.findViewById(R.id.button_b_image_off)
		ctrlSelect = layout.findViewById(R.id.ctrl_select)
		ctrlStartContainer = layout.findViewById(R.id.ctrl_start)
		ctrlSelectImage = layout.findViewById(R.id.ctrl_select_image_off)
		ctrlStartImage = layout.findViewById(R.id.ctrl_start_image_off)
		hyperContainer = layout.findViewById(R.id.container_hyper)
		hyperLeft = layout.findViewById(R.id.button_hyper_left)
		hyperRight = layout.findViewById(R.id.button_hyper_right)

		root.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(this, 2))
		// gamepad_button_alpha is a percentage: 100 gives alpha 1.0, and 40 gives 0.4.
		root.alpha = 1f * (settings?.prefs?.getInt("gamepad_button_alpha", 100)
				?: 100) / 100f
		root.isClickable = true
		// Runs every key image through both states while displayedKeys, maskKeys, hyperMode and
		// needsKeyboard still hold their defaults, so each normal-mode image ends up explicitly
		// VISIBLE and no keyboard callback fires; this must stay before the mask and machine setup
		// below.
		updateKeyImages(allKeys)
		updateKeyImages(noKeys)

		root.setOnTouchListener(this)
		root.isFocusable = false

		val prefs = context?.getSharedPreferences("settings", Context.MODE_PRIVATE)
		// Each assignment falls back to the standard gamepad key code when unset or when there is
		// no context.
		buttonAKeyCode = prefs?.getInt("gamepad_assign_button_a", KeyEvent.KEYCODE_BUTTON_A) ?: KeyEvent.KEYCODE_BUTTON_A
		buttonBKeyCode = prefs?.getInt("gamepad_assign_button_b", KeyEvent.KEYCODE_BUTTON_B) ?: KeyEvent.KEYCODE_BUTTON_B
		startKeyCode = prefs?.getInt("gamepad_assign_button_start", KeyEvent.KEYCODE_BUTTON_START) ?: KeyEvent.KEYCODE_BUTTON_START
		selectKeyCode = prefs?.getInt("gamepad_assign_button_select", KeyEvent.KEYCODE_BUTTON_SELECT) ?: KeyEvent.KEYCODE_BUTTON_SELECT

		val buttonANavi = root.findViewById<ImageView>(R.id.button_a_navi)
		val buttonBNavi = root.findViewById<ImageView>(R.id.button_b_navi)
		val ctrlSelectNavi = root.findViewById<ImageView>(R.id.ctrl_select_navi)
		val ctrlStartNavi = root.findViewById<ImageView>(R.id.ctrl_start_navi)
		val cursorUpNavi = root.findViewById<ImageView>(R.id.cursor_up_navi)
		val cursorDownNavi = root.findViewById<ImageView>(R.id.cursor_down_navi)
		val cursorLeftNavi = root.findViewById<ImageView>(R.id.cursor_left_navi)
		val cursorRightNavi = root.findViewById<ImageView>(R.id.cursor_right_navi)

		// Labels depend on the machine kind; kinds other than these three keep the layout's own
		// labels.
		if (game.kind?.id == KindType.GameGear) {
			// INVISIBLE rather than GONE keeps the select slot's space in the bar.
			ctrlSelect.visibility = View.INVISIBLE
			buttonBNavi.setImageResource(R.drawable.gamepad_navi_1)
			buttonANavi.setImageResource(R.drawable.gamepad_navi_2)
		} else if (game.kind?.id == KindType.MSX1) {
			// Sets the select/start labels and flags per game; unlisted games get the
			// keyboard/space setup, and msx_deepdung1 only hides the control bar, leaving both
			// flags false.
			when {
				game.code == "msx_ds4" -> {
					ctrlSelectNavi.setImageResource(R.drawable.gamepad_navi_esc)
					ctrlStartNavi.setImageResource(R.drawable.gamepad_navi_return)
					escapeKeyCode = 27
					needsKeyboard = false
					swapButtonLabels = true
				}
				game.code == "msx_courageous" -> {
					ctrlSelectNavi.setImageResource(R.drawable.gamepad_navi_esc)
					ctrlStartNavi.setImageResource(R.drawable.gamepad_navi_space)
					escapeKeyCode = 27
					needsKeyboard = false
					swapButtonLabels = false
				}
				game.code == "msx_borfes" -> {
					ctrlSelectNavi.setImageResource(R.drawable.gamepad_navi_esc)
					ctrlStartNavi.setImageResource(R.drawable.gamepad_navi_return)
					escapeKeyCode = 27
					needsKeyboard = false
					swapButtonLabels = false
				}
				game.code == "msx_aramo" || game.code == "msx_triton" -> {
					ctrlSelectNavi.setImageResource(R.drawable.gamepad_navi_keyboard)
					ctrlStartNavi.setImageResource(R.drawable.gamepad_navi_return)
					needsKeyboard = true
					swapButtonLabels = false
				}
				game.code == "msx_psychicwar" -> {
					ctrlSelectNavi.setImageResource(R.drawable.gamepad_navi_keyboard)
					ctrlStartNavi.setImageResource(R.drawable.gamepad_navi_f1)
					needsKeyboard = true
					swapButtonLabels = false
				}
				game.code == "msx_haja" -> {
					hajaMode = true
					ctrlSelectNavi.setImageResource(R.drawable.gamepad_navi_keyboard)
					ctrlStartNavi.setImageResource(R.drawable.gamepad_navi_map)
					needsKeyboard = true
					swapButtonLabels = false
				}
				game.code == "msx_deepdung1" -> {
					ctrlContainer.visibility = View.INVISIBLE
				}
				else -> {
					ctrlSelectNavi.setImageResource(R.drawable.gamepad_navi_keyboard)
					ctrlStartNavi.setImageResource(R.drawable.gamepad_navi_space)
					needsKeyboard = true
					swapButtonLabels = false
				}
			}
			when {
				game.code == "msx_borfes" -> {
					buttonBNavi.setImageResource(R.drawable.gamepad_navi_b)
					buttonANavi.setImageResource(R.drawable.gamepad_navi_a)
				}
				game.code == "msx_courageous" -> {
					buttonBNavi.setImageResource(R.drawable.gamepad_navi_a)
					buttonANavi.setImageResource(R.drawable.gamepad_navi_b)
				}
				swapButtonLabels -> {
					buttonBNavi.setImageResource(R.drawable.gamepad_navi_1)
					buttonANavi.setImageResource(R.drawable.gamepad_navi_2)
				}
				else -> {
					buttonBNavi.setImageResource(R.drawable.gamepad_navi_2)
					buttonANavi.setImageResource(R.drawable.gamepad_navi_1)
				}
			}
		} else if (game.kind?.id == KindType.MSX2) {
			ctrlSelectNavi.setImageResource(R.drawable.gamepad_navi_esc)
			ctrlStartNavi.setImageResource(R.drawable.gamepad_navi_space)
			escapeKeyCode = 27
			needsKeyboard = false
			swapButtonLabels = true
		}

		// Key mask: a cleared bit hides the key
		val keyMask = requireArguments().getInt("key_mask")
		// Example: key_mask 0xFF leaves every key enabled; 0x03 enables only A and B and turns on
		// hyper mode; 0 falls through to per-game defaults.
		maskKeys.apply {
			if (keyMask != 0) {
				a = (keyMask and 0x01) == 0
				b = (keyMask and 0x02) == 0
				select = (keyMask and 0x04) == 0
				start = (keyMask and 0x08) == 0
				up = (keyMask and 0x10) == 0
				down = (keyMask and 0x20) == 0
				left = (keyMask and 0x40) == 0
				right = (keyMask and 0x80) == 0
				hyperMode = keyMask == 3
			} else {
				hyperMode = false
				// True means disabled, so bmarine loses select, up and down, and msx_haja loses A
				// and B.
				when (gameCode) {
					"bmarine" -> {
						a = false
						b = false
						select = true
						start = false
						up = true
						down = true
						left = false
						right = false
					}
					"msx_haja" -> {
						a = true
						b = true
						select = false
						start = false
						up = false
						down = false
						left = false
						right = false
					}
					"cosmic" -> {
						a = false
						b = true
						select = true
						start = false
						up = false
						down = false
						left = false
						right = false
					}
					else -> {
						a = false
						b = false
						select = false
						start = false
						up = false
						down = false
						left = false
						right = false
					}
				}
			}
		}
		// Hyper mode shows only the hyper container; otherwise each disabled key loses its label
		// and shows a mask image.
		if (hyperMode) {
			hyperContainer.visibility = View.VISIBLE
			buttonContainer.visibility = View.GONE
			cursorContainer.visibility = View.GONE
			ctrlContainer.visibility = View.GONE
		} else {
			hyperContainer.visibility = View.GONE
			if (maskKeys.a) {
				buttonANavi.setImageDrawable(null)
				buttonAImage.setImageResource(R.drawable.gamepad_key_normal_mask)
			}
			if (maskKeys.b) {
				buttonBNavi.setImageDrawable(null)
				buttonBImage.setImageResource(R.drawable.gamepad_key_normal_mask)
			}
			if (maskKeys.select) {
				ctrlSelectNavi.setImageDrawable(null)
				ctrlSelectImage.setImageResource(R.drawable.gamepad_key_ctrl_mask)
			}
			if (maskKeys.start) {
				ctrlStartNavi.setImageDrawable(null)
				ctrlStartImage.setImageResource(R.drawable.gamepad_key_ctrl_mask)
			}
			if (maskKeys.up) {
				cursorUpNavi.setImageDrawable(null)
				cursorUpImage.setImageResource(R.drawable.gamepad_key_cursor_mask)
			}
			if (maskKeys.down) {
				cursorDownNavi.setImageDrawable(null)
				cursorDownImage.setImageResource(R.drawable.gamepad_key_cursor_mask)
			}
			if (maskKeys.left) {
				cursorLeftNavi.setImageDrawable(null)
				cursorLeftImage.setImageResource(R.drawable.gamepad_key_cursor_mask)
			}
			if (maskKeys.right) {
				cursorRightNavi.setImageDrawable(null)
				cursorRightImage.setImageResource(R.drawable.gamepad_key_cursor_mask)
			}
		}

		// Bound here because applyAutoFire, just below, uses these lateinit views.
		autoFireLeft = layout.findViewById(R.id.auto_fire_left)
		autoFireRight = layout.findViewById(R.id.auto_fire_right)

		// Score attack forces auto-fire off regardless of preferences.
		if (isScoreAttack) {
			applyAutoFire(0, 0)
		} else {
			val autoLeft = prefs?.getInt("gamepad_auto_left", 0) ?: 0
			val autoRight = prefs?.getInt("gamepad_auto_right", 0) ?: 0
			applyAutoFire(autoLeft, autoRight)
		}

		// Mode "watch" hides the pad; any other mode shows it.
		setRootVisibility(if (mode == "watch") View.GONE else View.VISIBLE)

		return layout
	}

	/**
	 * Cancels both timers so their threads stop and no more runnables are posted.
	 */
	override fun onDestroy() {
		autoFireLeftTimer?.cancel()
		autoFireLeftTimer?.purge()
		autoFireLeftTimer = null
		autoFireLeftOn = false
		autoFireRightTimer?.cancel()
		autoFireRightTimer?.purge()
		autoFireRightTimer = null
		autoFireRightOn = false

		super.onDestroy()
	}

	/**
	 * Rebuilds the whole key state from every live pointer on each event instead of tracking
	 * single presses, then redraws through updateKeyImages; returns true so root keeps receiving
	 * the gesture.
	 */
	override fun onTouch(view: View?, event: MotionEvent?): Boolean {
		if (screenWidth == 0 || screenHeight == 0) {
			return false
		}
		if (hyperMode) {
			hyperBounds.set(hyperContainer.left, hyperContainer.top, hyperContainer.right, hyperContainer.bottom)
		} else {
			cursorBounds.set(cursorContainer.left, cursorContainer.top, cursorContainer.right, cursorContainer.bottom)
			buttonBounds.set(buttonContainer.left, buttonContainer.top, buttonContainer.right, buttonContainer.bottom)
			ctrlBounds.set(ctrlContainer.left, ctrlContainer.top, ctrlContainer.right, ctrlContainer.bottom)
		}

		val action = event?.actionMasked
		if (event != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_BUTTON_PRESS)) {
			val actionId = event.getPointerId(event.actionIndex)
			// An IllegalArgumentException here drops the new pointer; it is logged only in debug
			// builds.
			try {
				touchPoints.append(actionId, Point(event.getX(event.actionIndex).toInt(), event.getY(event.actionIndex).toInt()))
			} catch (e: IllegalArgumentException) {
				if (AppConfig.DEBUG) {
					Log.w("PicoPico", "Ignore an IllegalArgumentException onTouch ($e)")
				}
			}
		} else if (event != null && action == MotionEvent.ACTION_MOVE) {
			// Move events carry every pointer; only ids already recorded are updated.
			for (i in 0 until event.pointerCount) {
				val actionId = event.getPointerId(i)
				touchPoints.get(actionId)?.x = event.getX(i).toInt()
				touchPoints.get(actionId)?.y = event.getY(i).toInt()
			}
		} else if (event != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_BUTTON_RELEASE)) {
			val actionId = event.getPointerId(event.actionIndex)
			// Only the pointer at actionIndex is removed; ACTION_CANCEL ends every pointer.
			if (action == MotionEvent.ACTION_CANCEL) touchPoints.clear() else touchPoints.remove(actionId)
		}

		// Fresh copy, so the shared noKeys template is never altered.
		val noKeysNew = noKeys.copy()
		val cx: Double = cursorBounds.width() / 2.0
		val bx: Int = buttonBounds.width() / 2
		val bxj: Int = buttonBounds.width() / 20
		val tx: Int = ctrlBounds.width() / 2
		// haja limits onHajaFire to once per event, even with several pointers on start.
		var haja = false
		var hit = false
		// Touch points
		for (i in 0 until touchPoints.size()) {
			val id = touchPoints.keyAt(i)
			val x = touchPoints[id]!!.x
			val y = touchPoints[id]!!.y

			// A pointer whose x is below half the hyper width presses B, otherwise A; other areas
			// are not checked in this mode.
			if (hyperMode) {
				if (hyperBounds.contains(x, y)) {
					if (x < hyperBounds.width() / 2) {
						noKeysNew.b = true
					} else {
						noKeysNew.a = true
					}
				}
				continue
			}

			// The first pointer that lands on the cursor pad keeps driving it
			if (dpadPointerId == null && cursorBounds.contains(x, y)) {
				dpadPointerId = id
			}
			if (dpadPointerId != null && id == dpadPointerId) {
				// Angle around the pad centre, mapped to overlapping direction sectors
				var rad = Math.atan2(x - cursorBounds.left - cx, y - cursorBounds.top - cx) + Math.PI / 2.0
				// rad is brought into [0, 2π). Right of centre gives π, below π/2, above 3π/2 and
				// left 0; the sectors are down 30°–150°, right 130°–240°, up 210°–330° and left
				// 300°–60°, so a touch at 135° presses both down and right.
				while (Math.PI * 2.0 <= rad) rad -= Math.PI * 2.0
				while (rad < 0.0) rad += Math.PI * 2.0
				if (!noKeysNew.down) {
					noKeysNew.down = Math.PI / 6.0 <= rad && rad <= Math.PI * 5.0 / 6.0
				}
				if (!noKeysNew.right) {
					noKeysNew.right = Math.PI * 13.0 / 18.0 <= rad && rad <= Math.PI * 24.0 / 18.0
				}
				if (!noKeysNew.up) {
					noKeysNew.up = Math.PI * 21.0 / 18.0 <= rad && rad <= Math.PI * 33.0 / 18.0
				}
				if (!noKeysNew.left) {
					noKeysNew.left =
							rad <= Math.PI / 3.0 || Math.PI * 30.0 / 18.0 <= rad
				}
				// hit records that the captured pointer is still down; continue stops it from also
				// pressing buttons.
				hit = true
				continue
			}

			if (buttonBounds.contains(x, y)) {
				// The halves overlap by width/20 on each side: for width 200, bx is 100 and bxj
				// 10, so left < 110 presses B, left > 90 presses A, and between them both are
				// pressed.
				val left = x - buttonBounds.left
				if (left < bx + bxj) {
					noKeysNew.b = true
				}
				if (bx - bxj < left) {
					noKeysNew.a = true
				}
				continue
			}

			if (ctrlBounds.contains(x, y)) {
				// The left half of the control bar is select, the right half start.
				if (x - ctrlBounds.left < tx) {
					noKeysNew.select = true
				} else {
					// onHajaFire is called only when start goes from shown-released to pressed.
					if (hajaMode && !displayedKeys.start && !haja) {
						listener?.onHajaFire()
						haja = true
					}
					noKeysNew.start = true
				}
			}
		}
		// If the captured pointer was not among the live points, the pad is freed for the next
		// pointer.
		if (!hit) {
			dpadPointerId = null
		}
		// performClick is called only when a normal-mode image changed.
		if (updateKeyImages(noKeysNew) && view != null) {
			view.performClick()
		}
		return true
	}
}
