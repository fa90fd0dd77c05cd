// Stand-in for the ads, billing and rating library's entry point. It shows no ads and sells
// nothing: interstitial requests are only counted, and every purchase answers unpaid.
package premium

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import com.applovin.exoplayer2.a.CallbackAdapter
import com.valtario.DiceRoll.R
import config.Configuration
import rate.RateHelper

class PremiumHelper private constructor(context: Context) {
    @JvmField val preferences = Preferences(context)
    @JvmField val rateHelper = RateHelper(Configuration(), preferences)
    @JvmField val backPressHandler = BackPressHandler()
    @JvmField val analytics = Analytics()

    /** False for every user; only a test's own call sets it. */
    var isPremium = false

    var interstitialRequests = 0
        private set

    fun showInterstitialAd(activity: Activity, callback: Any?, force: Boolean, countRequest: Boolean) {
        interstitialRequests++
    }

    /** The billing stand-in: a purchase always answers unpaid. */
    fun purchase(activity: Activity) = false

    companion object {
        private lateinit var instance: PremiumHelper

        fun init(context: Context) {
            instance = PremiumHelper(context)
        }

        fun getInstance() = instance
    }
}

/** Keeps each logged event's name; sends nothing. */
class Analytics {
    val events = ArrayList<String>()

    fun logEvent(name: String) {
        events.add(name)
    }
}

/** Asks before the app is left: the exit-confirm dialog. */
class BackPressHandler {
    private var exitDialog: Dialog? = null

    /**
     * Shows the exit-confirm dialog and returns false; returns true, to close the activity, when
     * that activity's dialog is already showing. A back press on the dialog or its exit button
     * closes the activity too.
     */
    fun handleBackPress(activity: Activity): Boolean {
        val shown = exitDialog
        if (shown != null && shown.isShowing && shown.ownerActivity === activity) {
            shown.dismiss()
            return true
        }
        val root = activity.layoutInflater.inflate(R.layout.exit_confirm_dialog, null)
        ViewCompat.setOnApplyWindowInsetsListener(root, CallbackAdapter(root))
        val dialog = Dialog(activity)
        dialog.setOwnerActivity(activity)
        dialog.setContentView(root)
        dialog.setOnCancelListener { activity.finish() }
        root.findViewById<View>(R.id.confirm_exit_button).setOnClickListener {
            dialog.dismiss()
            activity.finish()
        }
        dialog.show()
        exitDialog = dialog
        return false
    }
}
