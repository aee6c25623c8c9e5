package app.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.browse.DispatchClickListener
import app.save.SlotStore
import net.oblelix.PicoPico
import net.oblelix.R
import net.oblelix.api.model.game.Game

/**
 * A dialog for selecting a save slot.
 */
class SaveSlotDialog : BaseDialogFragment() {

    /**
     * Dismisses the given dialog.
     */
    class DismissAction(private val dialog: SaveSlotDialog) : () -> Unit {
        /** {@inheritDoc} */
        override operator fun invoke() {
            // Dismissing through this writes the selected slot first if one was chosen, then
            // notifies the listener.
            dialog.dismissFragment()
        }
    }

    /**
     * A listener for [SaveSlotDialog].
     */
    interface SaveSlotListener {
        /**
         * Called when the user saves their game.
         */
        fun onSave()

        /**
         * Called when the dialog is cancelled without a save.
         */
        fun onCancel()
    }

    /** Listener for this dialog. */
    lateinit var listener: SaveSlotListener

    /** The game whose save slots are being presented. */
    lateinit var game: Game

    /** The thumbnail of the current game state. */
    lateinit var thumbnail: Bitmap

    /** The current game state. */
    lateinit var payload: ByteArray

    /** Image views used to display save thumbnails. */
    lateinit var thumbnails: Array<ImageView>

    /** Text views used to display save dates. */
    lateinit var dates: Array<TextView>

    /** Click areas of the three slots. */
    lateinit var clicks: Array<View>

    /** Storage of the game's save slots. */
    lateinit var slot: SlotStore

    /** The index of the selected slot. */
    var selectedSlot = NO_SLOT

    /** {@inheritDoc} */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.dialog_choose_save_slot, container, false)
        val code = requireArguments().getString("game_code")
        val postLoginResponse = PicoPico.postLoginResponse
        // If there is no login response or no game with the "game_code" argument, no view is
        // created.
        this.game = postLoginResponse?.games?.find {
            it.code == code
        } ?: return null
        this.thumbnails = arrayOf(view.findViewById(R.id.slot1_thumbnail),
                view.findViewById(R.id.slot2_thumbnail),
                view.findViewById(R.id.slot3_thumbnail))
        this.dates = arrayOf(view.findViewById(R.id.slot1_date),
                view.findViewById(R.id.slot2_date),
                view.findViewById(R.id.slot3_date))
        this.clicks = arrayOf(view.findViewById(R.id.slot1_click),
                view.findViewById(R.id.slot2_click),
                view.findViewById(R.id.slot3_click))
        val containers = arrayOf(view.findViewById<View>(R.id.slot_container_1),
                view.findViewById<View>(R.id.slot_container_2),
                view.findViewById<View>(R.id.slot_container_3))
        slot = SlotStore(context, game)
        // The store numbers slots 1 to 3, while the view arrays are 0-based, so array index i
        // shows slot i + 1.
        val loadedSlots = arrayOf(slot.getSlot(1), slot.getSlot(2), slot.getSlot(3))

        // Display all save slots
        for (i in 0..2) {
            val entry = loadedSlots[i]
            // An empty slot hides its thumbnail and date, but its container below still gets a
            // click listener, so it can be chosen.
            if (entry == null) {
                thumbnails[i].visibility = View.INVISIBLE
                dates[i].visibility = View.INVISIBLE
            } else {
                thumbnails[i].setImageBitmap(entry.thumbnail)
                dates[i].text = entry.date
                thumbnails[i].visibility = View.VISIBLE
                dates[i].visibility = View.VISIBLE
            }
            containers[i].setOnClickListener(DispatchClickListener(this, i, 3))
        }
        return view
    }

    /** {@inheritDoc} */
    override fun dismissFragment() {
        // NO_SLOT is 0, which is never a slot number because slots start at 1.
        if (selectedSlot != NO_SLOT) {
            slot.writeToSlot(selectedSlot, thumbnail, payload)

            // Show the new thumbnail and date of the written slot.
            val slotIndex = selectedSlot - 1
            thumbnails[slotIndex].setImageBitmap(thumbnail)
            // The date is read back from the store after the write, so it shows the stored value.
            dates[slotIndex].text = slot.getSlot(selectedSlot)?.date
            listener.onSave()
        } else {
            listener.onCancel()
        }
        // The listener has already been called by this point, for either a save or a cancel.
        super.dismissFragment()
    }

    companion object {
        /**
         * The index used if no slot is selected.
         */
        const val NO_SLOT = 0
    }
}
