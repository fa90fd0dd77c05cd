/*
 * Robolectric tests of the flows around PremiumHelper: the remove-ads offer, the offer's close
 * button near a display cutout, the settings launch, and what a back press on the main screen
 * opens. launchWith sets the rate helper's Configuration after launch, and the new values take
 * effect at the next back press. backOpensRateDialog presses back and checks that exactly one of
 * the rate dialog or the exit-confirm dialog appeared, without finishing the activity. Values held
 * by PremiumHelper, such as analytics events and the stored rate result, carry over between
 * launches within one test.
 */
package com.valtario.DiceRoll

import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.view.DisplayCutout
import android.view.View
import android.view.WindowInsets
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import app.relaunch.RelaunchInsetsListener
import app.ui.RateBarDialog
import app.ui.RateDialogClickListener
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity
import config.ConfigStore
import config.Configuration
import launch.InternalLaunch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import premium.PremiumHelper
import rate.RateHelper

@RunWith(RobolectricTestRunner::class)
class PremiumFlowsTest {
    /**
     * A getter, so every use calls getInstance afresh.
     */
    private val helper get() = PremiumHelper.getInstance()

    /**
     * Null when the dialog was never shown or has been dismissed.
     */
    private fun rateDialog(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentByTag(RateHelper.DIALOG_TAG) as RateBarDialog?

    private fun exitDialog(): Dialog? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.confirm_exit_text) != null }

    /**
     * set overrides the parameter's default for the rest of the test, since the helper is the same
     * across launches.
     */
    private fun launchWith(mode: RateHelper.RateMode, rateOnBackPress: Boolean = true): MainActivity {
        val activity = launchApp().get()
        helper.rateHelper.configuration.set(Configuration.RATE_ON_BACK_PRESS, rateOnBackPress)
        helper.rateHelper.configuration.set(Configuration.RATE_MODE, mode)
        return activity
    }

    /** Presses back and tells whether the rate dialog opened; when it did not, the exit-confirm dialog did. */
    private fun backOpensRateDialog(activity: MainActivity): Boolean {
        activity.onBackPressed()
        idle()
        val rate = rateDialog(activity) != null
        // Exactly one of the two dialogs must be showing after the first back press.
        assertEquals(!rate, exitDialog() != null)
        assertFalse(activity.isFinishing)
        return rate
    }

    @Test
    fun removeAdsOpensTheOfferWhichStaysUnpaid() {
        val main = launchApp()
        main.get().removeAds.performClick()
        // nextStartedActivity removes the intent it returns, so each call sees the next one
        // started.
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals(RelaunchPremiumActivity::class.java.name, intent.component!!.className)
        val offer = Robolectric.buildActivity(RelaunchPremiumActivity::class.java, intent).setup().get()
        offer.findViewById<View>(R.id.buttonPurchase).performClick()
        assertEquals("Unpaid: nothing was unlocked", ShadowToast.getTextOfLatestToast())
        assertFalse(helper.isPremium)
        // Pausing and resuming makes the screen check premium state again. Unpaid, the button
        // stays visible; after isPremium is set to true it becomes GONE.
        main.pause().resume()
        assertEquals(View.VISIBLE, main.get().removeAds.visibility)
        offer.buttonClose.performClick()
        assertTrue(offer.isFinishing)

        helper.isPremium = true
        main.pause().resume()
        assertEquals(View.GONE, main.get().removeAds.visibility)
    }

    @Test
    fun offerCloseButtonMovesAwayFromACutoutOverIt() {
        val offer = Robolectric.buildActivity(RelaunchPremiumActivity::class.java).setup().get()
        idle()
        val button = offer.buttonClose
        // Builds a cutout whose top safe inset is rect.bottom and whose bounding rect is rect. It
        // then calls the listener directly, as the system would on an insets change.
        fun applyCutout(rect: Rect): ConstraintLayout.LayoutParams {
            val cutout = DisplayCutout(android.graphics.Insets.of(0, rect.bottom, 0, 0), null, rect, null, null)
            RelaunchInsetsListener(offer).onApplyWindowInsets(button, WindowInsets.Builder().setDisplayCutout(cutout).build())
            idle()
            return button.layoutParams as ConstraintLayout.LayoutParams
        }
        // The layout puts the button top right: a cutout over it there sends it left.
        var params = applyCutout(Rect(button.left, 0, button.right, button.bottom))
        // In ConstraintLayout.LayoutParams, 0 is PARENT_ID and -1 is UNSET. [0, -1] therefore
        // means pinned to the parent's left edge and no longer to its right.
        assertEquals(listOf(0, -1), listOf(params.leftToLeft, params.rightToRight))
        // After layout, the button sits at the left edge, x = 0.
        assertEquals(0, button.left)
        // A cutout from the left edge over it sends it right.
        params = applyCutout(Rect(0, 0, button.right, button.bottom))
        assertEquals(listOf(-1, 0), listOf(params.leftToLeft, params.rightToRight))
        // A cutout elsewhere leaves it.
        params = applyCutout(Rect(0, button.bottom + 10, 10, button.bottom + 20))
        assertEquals(listOf(-1, 0), listOf(params.leftToLeft, params.rightToRight))
    }

    @Test
    fun settingsPreparesAnInternalLaunchAndOpensSettings() {
        val activity = launchApp().get()
        activity.settings.performClick()
        // The screen must mark itself as the preparer of an internal launch before it starts
        // SettingsActivity.
        assertSame(activity, InternalLaunch.preparedBy)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        // A non-null resolve means the manifest declares SettingsActivity.
        assertNotNull(RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0))
        Robolectric.buildActivity(SettingsActivity::class.java, intent).setup()
    }

    @Test
    fun backPressOpensTheRateDialogByRateModeAndIntent() {
        // RateMode ALL opens the rate dialog. NONE never does, and neither does ALL with
        // RATE_ON_BACK_PRESS false. VALIDATE_INTENT opens it only once a "positive" rate result is
        // stored.
        assertTrue(backOpensRateDialog(launchWith(RateHelper.RateMode.ALL)))
        assertFalse(backOpensRateDialog(launchWith(RateHelper.RateMode.NONE)))
        assertFalse(backOpensRateDialog(launchWith(RateHelper.RateMode.ALL, rateOnBackPress = false)))
        assertFalse(backOpensRateDialog(launchWith(RateHelper.RateMode.VALIDATE_INTENT)))
        helper.preferences.setRateResult("positive")
        assertTrue(backOpensRateDialog(launchWith(RateHelper.RateMode.VALIDATE_INTENT)))
    }

    @Test
    fun exitConfirmClosesOnASecondBackPressOrItsExitButton() {
        var activity = launchWith(RateHelper.RateMode.NONE)
        backOpensRateDialog(activity)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        activity = launchWith(RateHelper.RateMode.NONE)
        backOpensRateDialog(activity)
        exitDialog()!!.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)

        activity = launchWith(RateHelper.RateMode.NONE)
        backOpensRateDialog(activity)
        exitDialog()!!.findViewById<View>(R.id.confirm_exit_button).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closingTheRateDialogHandsTheBackPressOn() {
        val activity = launchWith(RateHelper.RateMode.ALL)
        backOpensRateDialog(activity)
        // The negative button dismisses the rate dialog. Its onDismiss callback then opens the
        // exit-confirm dialog, handing the back press on.
        rateDialog(activity)!!.requireView().findViewById<View>(R.id.rate_dialog_negative_button).performClick()
        idle()
        assertNull(rateDialog(activity))
        assertNotNull(exitDialog())
    }

    /** Opens the rate dialog with a back press, picks a reaction and taps rate. */
    private fun rate(reaction: Int): Pair<MainActivity, Int?> {
        val activity = launchWith(RateHelper.RateMode.ALL)
        var rating: Int? = null
        // rating stays null unless a result is posted under "rate_request".
        activity.supportFragmentManager.setFragmentResultListener("rate_request", activity) { _, result -> rating = result.getInt("rating") }
        backOpensRateDialog(activity)
        val view = rateDialog(activity)!!.requireView()
        view.findViewById<RecyclerView>(R.id.rate_dialog_reactions).findViewHolderForAdapterPosition(reaction)!!.itemView.performClick()
        view.findViewById<View>(R.id.rate_dialog_positive_button).performClick()
        idle()
        assertNull(rateDialog(activity))
        return activity to rating
    }

    /**
     * Reads "rate_intent" from PremiumHelper's preferences; "" means no rate result was stored.
     */
    private fun rateResult() = ConfigStore.Reader.getString(helper.preferences, "rate_intent", "")

    @Test
    fun rateButtonStoresTheReactionAndOpensTheStore() {
        // Reaction 4 gives rating 5, stores "positive", opens the store with ACTION_VIEW and logs
        // one event. Reaction 3 gives rating 4 and stores "negative" but logs nothing more, so the
        // list still holds one event.
        val (activity, rating) = rate(4)
        assertEquals(5, rating)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertEquals("positive", rateResult())
        assertEquals(listOf("Rate_us_positive"), helper.analytics.events)

        assertEquals(4, rate(3).second)
        assertEquals("negative", rateResult())
        assertEquals(listOf("Rate_us_positive"), helper.analytics.events)
    }

    @Test
    fun rateButtonWithRateEnabledOnlyCloses() {
        val activity = launchWith(RateHelper.RateMode.ALL)
        backOpensRateDialog(activity)
        val dialog = rateDialog(activity)!!
        val view = dialog.requireView()
        // With rateEnabled true, a click closes the dialog and does nothing else: no store intent
        // and no stored result.
        RateDialogClickListener(true, dialog, view, view.findViewById(R.id.rate_dialog_reactions)).onClick(view)
        idle()
        assertNull(rateDialog(activity))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("", rateResult())
    }

    @Test
    fun exitConfirmMessageKeepsClearOfTheSystemBars() {
        val activity = launchWith(RateHelper.RateMode.NONE)
        activity.onBackPressed()
        val message = exitDialog()!!.findViewById<View>(R.id.confirm_exit_text)
        val root = message.parent as View
        val margin = (message.layoutParams as LinearLayout.LayoutParams).bottomMargin
        // Empty insets must leave the message's bottom margin as the layout set it.
        ViewCompat.dispatchApplyWindowInsets(root, WindowInsetsCompat.Builder().build())
        assertEquals(margin, (message.layoutParams as LinearLayout.LayoutParams).bottomMargin)
        // A 48 px bottom system-bar inset must leave the message with a bottom margin of exactly
        // 48.
        ViewCompat.dispatchApplyWindowInsets(root, WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 0, 0, 48)).build())
        assertEquals(48, (message.layoutParams as LinearLayout.LayoutParams).bottomMargin)
    }
}
