// Stand-in for the ads library's internal-launch guard: prepare marks the next activity start as
// the app's own, so that no relaunch offer or ad would follow it.
package launch

import android.app.Activity

object InternalLaunch {
    var preparedBy: Activity? = null
        private set

    @JvmStatic
    fun prepare(activity: Activity) {
        preparedBy = activity
    }
}
