// Stand-in for the store's in-app review flow: opens the app's page in the store.
package rating

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

object RateUtils {
    fun launchRateFlow(activity: AppCompatActivity, supportFragmentManager: FragmentManager, fragmentRequestKey: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
    }
}
