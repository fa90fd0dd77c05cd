// Stand-in for the rating library's helper: the rate configuration and preferences, and the rate
// dialog.
package rate

import androidx.appcompat.app.AppCompatActivity
import app.ui.RateBarDialog
import config.Configuration
import premium.Preferences
import premium.RateDialogCallback

class RateHelper(@JvmField val configuration: Configuration, @JvmField val preferences: Preferences) {
    enum class RateMode { NONE, VALIDATE_INTENT, ALL }

    companion object {
        const val DIALOG_TAG = "RateBarDialog"

        @JvmStatic
        fun showRateDialog(activity: AppCompatActivity, callback: RateDialogCallback) {
            val dialog = RateBarDialog()
            dialog.supportFragmentManager = activity.supportFragmentManager
            dialog.fragmentRequestKey = "rate_request"
            dialog.callback = callback
            dialog.show(activity.supportFragmentManager, DIALOG_TAG)
        }
    }
}
