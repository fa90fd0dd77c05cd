package app.ui

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.valtario.DiceRoll.R
import premium.PremiumHelper
import rating.RateUtils

/**
 * Click listener for the rate dialog.
 *
 * @param rateEnabled If set, the click only closes the dialog.
 * @param dialog Instance of the RateBarDialog
 * @param dialogView Root view for the rate dialog. Used to find the negative button.
 * @param recyclerView Linked recycler view of the dialog. Used to get adapter informations.
 */
class RateDialogClickListener(val rateEnabled: Boolean, val dialog: RateBarDialog,
                                                              val dialogView: View, val recyclerView: RecyclerView) : View.OnClickListener {

    override fun onClick(view: View) {

        // When rateEnabled is true this whole block is skipped and only the trailing call runs.
        if (!rateEnabled) {

            val activity = dialog.activity as AppCompatActivity?
            if (activity == null) {
                // Without an activity only the negative button click happens, and the early return
                // also skips the trailing call.
                dialogView.findViewById<View>(R.id.rate_dialog_negative_button)
                    .performClick()
                return
            }

            dialogView.findViewById<View>(R.id.rate_dialog_negative_button)
                .performClick()

            // Both values must be non-null here, or this throws after the negative button click
            // has already run.
            val supportFragmentManager = dialog.supportFragmentManager!!
            val fragmentRequestKey = dialog.fragmentRequestKey!!

            RateUtils.launchRateFlow(activity, supportFragmentManager,
            fragmentRequestKey)

            // The selected reaction index is zero-based
            val rating =
                (recyclerView.adapter as RateBarDialog.ReactionsAdapter).selectedPosition + 1
            dialog.onRatingSelected(rating, "rate")

            // Only ratings above 4 count as positive, so selectedPosition 4 gives 5 (positive) and
            // 3 gives 4 (negative). Only the positive branch logs an analytics event.
            if (rating > 4) {
                PremiumHelper.getInstance()
                    .preferences.setRateResult("positive")
                PremiumHelper.getInstance()
                    .analytics.logEvent("Rate_us_positive")
            } else {
                PremiumHelper.getInstance()
                    .preferences.setRateResult("negative")
            }
        }

        dialog.dismiss()
    }
}
