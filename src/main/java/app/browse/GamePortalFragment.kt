package app.browse

import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseFragment
import app.cache.DateFormatter
import app.save.SaveSlot
import app.save.SlotStore
import config.AppConfig
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.activity.home.HomeActivity
import net.oblelix.api.model.game.Game
import java.util.Timer

/**
 * Portal for one game: cartridge label, manual and help links, a free-play notice, save slot 0
 * plus slots 1 to 3, and a blinking "tap to start".
 */
class GamePortalFragment : BaseFragment() {

    companion object {

        const val INITIAL_BLINK_TICK = 0

        /**
         * Gets a portal fragment.
         *
         * @param  game  The game.
         * @return  The fragment.
         */
        fun newInstance(game: Game): GamePortalFragment {
            val fragment = GamePortalFragment()
            val args = Bundle()
            // Only the code is stored. onCreateView reads it back under the same key and looks the
            // game up again, so the fragment can be rebuilt from its arguments.
            args.putString("game_code", game.code)
            fragment.arguments = args
            return fragment
        }
    }

    /** Runs after the cartridge's press animation; there is nothing more to do then. */
    object UnitSupplier : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Set in onCreateView once the lookup succeeds. If the lookup fails no view is made and this
     * stays unset.
     */
    lateinit var game: Game
    lateinit var slot: SlotStore

    lateinit var saveThumbnail0: ImageView
    lateinit var saveThumbnails: Array<ImageView>
    lateinit var saveDates: Array<TextView>
    lateinit var slotClicks: Array<View>
    lateinit var tapToStart: View
    var blinkTick = INITIAL_BLINK_TICK
    var blinkTimer: Timer? = null

    /**
     * Refreshes save slots.
     */
    fun refreshSlots() {
        // Load save slots.
        slot = SlotStore(context, game)

        // Set the 1st slot.
        val slot0 = slot.getSlot(0)
        // An empty slot 0 keeps its view and only loses its image.
        if (slot0 == null)
            saveThumbnail0.setImageDrawable(null)
        else saveThumbnail0.setImageBitmap(slot0.thumbnail)

        // Set other slot controls.
        arrayOf(
            slot.getSlot(1),
            slot.getSlot(2),
            slot.getSlot(3)
        ).forEachIndexed { index: Int, save: SaveSlot? ->
            if (save == null) {
                // The slot is empty, hide the controls.
                saveThumbnails[index].visibility = View.INVISIBLE
                // INVISIBLE rather than GONE keeps the space, so the other slots do not shift.
                saveDates[index].visibility = View.INVISIBLE
                saveThumbnails[index].setOnClickListener(null)
            } else {
                // The slot has data, show the controls to set values.
                saveThumbnails[index].setImageBitmap(save.thumbnail)
                saveThumbnails[index].visibility = View.VISIBLE
                saveDates[index].text = save.date
                saveDates[index].visibility = View.VISIBLE
                // The listeners get the array index 0 to 2. The slot number is index + 1, e.g.
                // index 2 is slot 3.
                saveThumbnails[index].setOnClickListener(SaveSlotClickListener(this, index, save))
                saveThumbnails[index].setOnLongClickListener(
                    SaveSlotLongClickListener(this, index)
                )
            }
        }
    }

    /**
     * Plays a game, either from a blank state or using a save file.
     *
     * @param  save  The save data or null if not restoring.
     */
    fun playGame(save: SaveSlot?) {
        PicoPico.playSoundEffect(4)
        // Play only when the game is free or a purchase is in progress. Otherwise the 402 error is
        // shown instead.
        if (game.isFree || PicoPico.purchaseInProgress) {
            // If the host is not a HomeActivity, nothing starts.
            val activity = activity as? HomeActivity
            activity?.startGame(
                game,
                save?.saveFile,
                null,
                0,
                null,
                null,
                null,
                null,
                object : HomeActivity.GamePlayListener {
                    override fun onPlayFinished(frames: Int, score: Long?) {
                        if (AppConfig.DEBUG)
                            Log.d("PicoPico", "finished playing (score: $score, frames: $frames)")
                        // Reload the slots so saves made during play appear.
                        refreshSlots()
                    }
                })
        } else {
            // The game is not free, so it cannot be played without purchase.
            (activity as? HomeActivity)?.showApiError(402)
        }
    }

    /**
     * Creates a view of the fragment.
     *
     * @param inflater the layout inflater
     * @param container the view group
     * @param savedInstanceState the saved state of the instance
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = run {

        super.onCreateView(inflater, container, savedInstanceState)

        // Initialize values.
        val cartridgeId = requireArguments().getString("game_code")
        if (AppConfig.DEBUG)
            Log.d("PicoPico", "make portal: $cartridgeId")
        // With no login response or no game matching the code, no view is returned.
        val game = PicoPico.postLoginResponse?.games?.find { it.code == cartridgeId }
            ?: return null
        this.game = game

        // Set view objects.
        val v = inflater.inflate(R.layout.fragment_game_portal, container, false)

        // Set a cartridge.
        val image = v.findViewById<ImageView>(R.id.cartridge_image)
        game.labelIntoImageView(image)
        image.setOnClickListener(com.google.android.material.snackbar.SharedClickListener(image, this, 1))
        image.setOnLongClickListener(LongClickHandler(image, this, 0))

        // Set links.
        val book = v.findViewById<View>(R.id.book)
        // Hidden when there is no manual, though the listener is still attached.
        book.visibility = if (game.manualUrl != null)
            View.VISIBLE
        else View.GONE
        book.setOnClickListener(MenuClickListener(this, 0))
        v.findViewById<View>(R.id.help).setOnClickListener(MenuClickListener(this, 1))
        v.findViewById<Button>(R.id.button_search_about_this_game).setOnClickListener(
            MenuClickListener(this, 2)
        )
        v.findViewById<Button>(R.id.button_search_savedata).setOnClickListener(
            MenuClickListener(this, 3)
        )

        // Write free end.
        val freePlayLimit = v.findViewById<TextView>(R.id.free_play_limit)
        // While a purchase is in progress the notice is always hidden.
        if (PicoPico.purchaseInProgress) {
            freePlayLimit.visibility = View.GONE
        } else {
            if (game.isFree) {
                // Show the limit only within two weeks of the end of free play.
                if (14 * DateUtils.DAY_IN_MILLIS >=
                        game.freeEnd - System.currentTimeMillis()
                ) {
                    freePlayLimit.text = getString(
                        R.string.free_play_limit,
                        DateFormatter.formatDateTime(game.freeEnd)
                    )
                } else freePlayLimit.visibility = View.GONE
            } else {
                freePlayLimit.visibility = View.GONE
            }
        }

        // Show the score attack button.
        val scoreAttack = v.findViewById<Button>(R.id.score_attack)
        scoreAttack.visibility = if (game.isSupportScoreAttack)
            View.VISIBLE
        else View.GONE
        scoreAttack.setOnClickListener(MenuClickListener(this, 4))

        // Retrieve references of sub controls.
        saveThumbnail0 = v.findViewById(R.id.slot0_thumbnail)
        // Order must match slots 1 to 3, since refreshSlots indexes these arrays by position.
        saveThumbnails = arrayOf(
            v.findViewById(R.id.slot1_thumbnail),
            v.findViewById(R.id.slot2_thumbnail),
            v.findViewById(R.id.slot3_thumbnail)
        )
        saveDates = arrayOf(
            v.findViewById(R.id.slot1_date),
            v.findViewById(R.id.slot2_date),
            v.findViewById(R.id.slot3_date)
        )
        slotClicks = arrayOf(
            v.findViewById(R.id.slot1_click),
            v.findViewById(R.id.slot2_click),
            v.findViewById(R.id.slot3_click)
        )
        tapToStart = v.findViewById(R.id.tap_to_start)

        // Refresh save slots.
        refreshSlots()

        // Launch the blink timer.
        tapToStart.alpha = 1.0f
        // Each new view starts the blink from its first tick.
        blinkTick = INITIAL_BLINK_TICK
        val blinkTask = TapToStartBlinkLambda(this)
        // A daemon timer, so it never keeps the process alive. The first run is after 2000 ms,
        // then every 100 ms.
        val timer = Timer(true)
        timer.schedule(PortalBlinkTask(this, blinkTask), 2000, 100)
        // Kept so onDestroyView can stop it. Each onCreateView creates a new timer.
        blinkTimer = timer

        // Return the view.
        v
    }

    /**
     * Called after the view is destroyed.
     */
    override fun onDestroyView() {

        // Stop the blink timer.
        blinkTimer?.cancel()
        blinkTimer?.purge()
        // Cleared so a repeated call does nothing and the next view starts its own timer.
        blinkTimer = null

        // Call the super function.
        super.onDestroyView()
    }
}
