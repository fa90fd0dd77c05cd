// Stand-in for the billing library's purchase launcher: opens the premium offer screen. The
// source tag and theme are the library's; the stand-in has one offer screen.
package purchase

import android.app.Activity
import android.content.Intent
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity

class PurchaseLauncher {
    companion object {
        fun launch(activity: Activity, source: String, theme: Int) {
            activity.startActivity(Intent(activity, RelaunchPremiumActivity::class.java))
        }
    }
}
