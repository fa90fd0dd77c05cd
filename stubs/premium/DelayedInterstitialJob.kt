// Stand-in for the ads library's delayed interstitial: a suspend block that waits its delay, then
// requests the interstitial. The timeout and completion arguments are the library's; unused here.
package premium

import android.app.Activity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedInterstitialJob(val delayMillis: Long, val premiumHelper: PremiumHelper, val activity: Activity,
                             timeout: Int, val callback: Any?, completion: Continuation<Unit>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMillis)
        premiumHelper.showInterstitialAd(activity, callback, false, true)
    }
}
