/*
 * Shows a dialog with a horizontal row of reactions and two buttons, and passes results out by two
 * routes. The rate button's RateDialogClickListener gets this dialog, its root view and the
 * reaction list. onRatingSelected posts a rating and its source as a Bundle under
 * fragmentRequestKey on supportFragmentManager. Every way of closing the dialog, the negative
 * button included, reaches onDismiss, which tells callback. The three public fields are plain
 * properties set by whoever shows the dialog, so a fragment recreated by the framework starts with
 * them null.
 */
package app.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtario.DiceRoll.R
import premium.RateDialogCallback

/**
 * Asks the user for a reaction to the app. The rate button runs [RateDialogClickListener]; the
 * negative button closes the dialog. When the dialog closes, [callback] is told.
 */
class RateBarDialog : DialogFragment() {

    /**
     * Must be set before onRatingSelected runs. It and fragmentRequestKey are read with !!, so a
     * null throws NullPointerException there.
     */
    var supportFragmentManager: FragmentManager? = null
    var fragmentRequestKey: String? = null
    /**
     * May stay null; then nobody is told when the dialog closes.
     */
    var callback: RateDialogCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.rate_dialog, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rate_dialog_reactions)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = ReactionsAdapter(resources.getStringArray(R.array.reactions))
        // In PremiumFlowsTest, a tap here with rateEnabled = false records the picked reaction and
        // opens the store. A listener built with true only closes the dialog.
        view.findViewById<View>(R.id.rate_dialog_positive_button)
            .setOnClickListener(RateDialogClickListener(rateEnabled = false, this, view, recyclerView))
        view.findViewById<View>(R.id.rate_dialog_negative_button).setOnClickListener { dismiss() }
        return view
    }

    /**
     * Hands the rating and where it came from to whoever listens for [fragmentRequestKey].
     */
    fun onRatingSelected(rating: Int, source: String) {
        val result = Bundle()
        result.putInt("rating", rating)
        result.putString("source", source)
        // The Bundle reaches the listener registered under the same key on this manager. For
        // example, PremiumFlowsTest listens on "rate_request" and reads rating 5.
        supportFragmentManager!!.setFragmentResult(fragmentRequestKey!!, result)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The fragment's own dismissal runs first, then the callback, which in the tests goes on
        // to open the exit-confirm dialog.
        super.onDismiss(dialog)
        callback?.onDialogClosed()
    }

    /**
     * The reactions to pick from; the picked one is highlighted.
     */
    class ReactionsAdapter(val reactions: Array<String>) : RecyclerView.Adapter<ReactionsAdapter.ViewHolder>() {
        /**
         * -1 means nothing is picked: no position equals it, so every row binds white until a tap.
         */
        var selectedPosition = -1

        class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_reaction, parent, false) as TextView)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.text.text = reactions[position]
            holder.text.setBackgroundColor(ContextCompat.getColor(holder.text.context,
                if (position == selectedPosition) R.color.yellow else R.color.white))
            holder.text.setOnClickListener {
                // The position is read at tap time because the bound position goes stale if rows
                // move. A row that is no longer bound gives NO_POSITION, -1, which clears the
                // highlight.
                selectedPosition = holder.bindingAdapterPosition
                // Rebinds every row, so the previously picked row turns white and the new one
                // yellow.
                notifyDataSetChanged()
            }
        }

        override fun getItemCount() = reactions.size
    }
}
