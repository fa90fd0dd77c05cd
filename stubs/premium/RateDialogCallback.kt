// Stand-in for the rating library's rate-dialog callback: when the rate dialog closes, the back
// press that opened it goes on to the back-press handler.
package premium

import android.app.Activity

class RateDialogCallback(val activity: Activity, val premiumHelper: PremiumHelper) {
    fun onDialogClosed() {
        if (premiumHelper.backPressHandler.handleBackPress(activity)) {
            activity.finish()
        }
    }
}
