package app.dialog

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

/**
 * A dialog for choosing the save slot (1 to 3) to load; only slots holding a save can be chosen.
 * Dismissing it hands the chosen slot's state to the listener, or tells it nothing was chosen.
 */
class LoadSlotDialog : BaseDialogFragment() {

    /**
     * Dismisses the dialog once the chosen slot has flashed.
     */
    class NotifyAction(private val dialog: LoadSlotDialog) : () -> Unit {
        override fun invoke() {
            dialog.dismissFragment()
        }
    }

    interface LoadSlotListener {
        fun onDialogDismissed()

        fun onSlotChosen(data: ByteArray?)
    }

    lateinit var listener: LoadSlotListener

    lateinit var slot: SlotStore

    /** Flash overlays of the three slots. */
    lateinit var clicks: Array<View?>

    /** The chosen slot, 0 while none is. */
    var slotIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.dialog_choose_save_slot, container, false)
        val code = requireArguments().getString("game_code")
        val game = PicoPico.postLoginResponse?.games?.find { it.code == code } ?: return null
        val thumbnails = arrayOf<ImageView>(view.findViewById(R.id.slot1_thumbnail),
                view.findViewById(R.id.slot2_thumbnail), view.findViewById(R.id.slot3_thumbnail))
        val dates = arrayOf<TextView>(view.findViewById(R.id.slot1_date),
                view.findViewById(R.id.slot2_date), view.findViewById(R.id.slot3_date))
        clicks = arrayOf(view.findViewById(R.id.slot1_click),
                view.findViewById(R.id.slot2_click), view.findViewById(R.id.slot3_click))
        val containers = arrayOf<View>(view.findViewById(R.id.slot_container_1),
                view.findViewById(R.id.slot_container_2), view.findViewById(R.id.slot_container_3))
        slot = SlotStore(context, game)
        for (i in 0..2) {
            val entry = slot.getSlot(i + 1)
            if (entry == null) {
                thumbnails[i].visibility = View.INVISIBLE
                dates[i].visibility = View.INVISIBLE
            } else {
                thumbnails[i].setImageBitmap(entry.thumbnail)
                dates[i].text = entry.date
                containers[i].setOnClickListener(DispatchClickListener(this, i, 2))
            }
        }
        return view
    }

    override fun dismissFragment() {
        if (slotIndex != 0) {
            listener.onSlotChosen(slot.getSlot(slotIndex)?.saveFile?.readBytes())
        } else {
            listener.onDialogDismissed()
        }
        super.dismissFragment()
    }
}
