/*
 * Robolectric tests that launch MainActivity through the manifest's launcher intent and check what
 * it draws and saves. Each test seeds the app's SharedPreferences file "DiceRoll", launches,
 * drives views with clicks, and moves the main looper clock with idle. It then compares drawable
 * resource names, colour filters, visibility and stored keys. Drawable names come from
 * Robolectric's record of the resource each drawable was built from, so expectations are names
 * such as "num_20" or "redbgd20", not pixels.
 */
package com.valtario.DiceRoll

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.applovin.exoplayer2.a.CallbackAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import premium.PremiumHelper
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Starts the app as Android does: the manifest's launcher intent. */
fun launchApp(): ActivityController<MainActivity> {
    // getLaunchIntentForPackage needs an activity declared as the launcher in the manifest;
    // without one the !! fails the test. setup() then drives the activity through create, start
    // and resume.
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/**
 * Advances the main looper clock by millis and runs every task due by then. The default of 0 runs
 * only what is already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    // Each test gets fresh preferences, but launches within one test share them, so values such as
    // "count" add up across those launches.
    private val prefs = context.getSharedPreferences("DiceRoll", Context.MODE_PRIVATE)

    // commit writes synchronously, so the choices are stored before the next launch reads them.
    private fun store(vararg choices: Pair<String, String>) {
        val editor = prefs.edit()
        choices.forEach { editor.putString(it.first, it.second) }
        editor.commit()
    }

    // Throws if the view has no drawable or the drawable did not come from a resource.
    private fun drawableName(view: ImageView) =
        context.resources.getResourceEntryName(shadowOf(view.drawable).createdFromResId)

    // PorterDuffColorFilter compares by colour and mode, so assertEquals matches the filter the
    // app set when both the colour and MULTIPLY agree.
    private fun tint(colour: Int) = PorterDuffColorFilter(ContextCompat.getColor(context, colour), PorterDuff.Mode.MULTIPLY)

    /** The ids of the die images shown, background and spots. */
    private fun shownDice(activity: MainActivity): List<String> {
        // Only visible ImageView children of LL count, with R.id.theme left out. Names come in
        // pairs per die, such as oneDiceOneBg and oneDiceOneSpots.
        val layout = activity.LL as ViewGroup
        return (0 until layout.childCount).map { layout.getChildAt(it) }
            .filter { it is ImageView && it.id != R.id.theme && it.visibility == View.VISIBLE }
            .map { context.resources.getResourceEntryName(it.id) }
    }

    // NATIVE graphics mode makes decor.draw render real pixels, so the PNG shows the screen.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun launchDrawsStoredChoicesAndWritesPicture() {
        store("activeDiceType" to "d20", "activeBg" to "red", "activeSpotColour" to "green", "activeTheme" to "waves")
        val activity = launchApp().get()
        idle()

        // With one die, only the first pair shows. The d20 type uses "num_" faces at their highest
        // value, 20, and the background "red" + "bg" + "d20".
        assertEquals(listOf("oneDiceOneBg", "oneDiceOneSpots"), shownDice(activity))
        assertEquals("num_20", drawableName(activity.oneDiceOneSpots))
        assertEquals("redbgd20", drawableName(activity.oneDiceOneBg))
        assertEquals("waves", drawableName(activity.tm))
        assertEquals(tint(R.color.green), activity.oneDiceOneSpots.colorFilter)
        assertEquals("1 Dice", activity.td.text.toString())
        // removeAds is visible because nothing in this test makes the user premium.
        assertEquals(View.VISIBLE, activity.removeAds.visibility)

        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // FileOutputStream throws FileNotFoundException if the target directory does not exist.
        FileOutputStream(File("target/main-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun rollLeavesEveryShownDieOnAFaceOfItsType() {
        // The stored spot style "heart" should apply only to d6; d4 and d20 must still show "num_"
        // faces.
        for ((type, prefix, faces) in listOf(Triple("d4", "num_", 4), Triple("d6", "heart_", 6), Triple("d20", "num_", 20))) {
            store("activeDiceType" to type, "activeSpotType" to "heart")
            val activity = launchApp().get()
            // Four clicks of pl take the count from 1 to 5, as
            // plusAndMinusStepTheDiceCountBetweenOneAndFive expects, so all five fiveDice views
            // are checked.
            repeat(4) { activity.pl.performClick() }
            activity.findViewById<View>(R.id.mainBut).performClick()
            // Advances 600 ms so that anything the roll posts with a delay up to then has run
            // before the faces are read.
            idle(600)
            for (die in listOf(activity.fiveDiceOneSpots, activity.fiveDiceTwoSpots, activity.fiveDiceThreeSpots,
                    activity.fiveDiceFourSpots, activity.fiveDiceFiveSpots)) {
                val name = drawableName(die)
                // toInt throws on a non-numeric tail, which also fails the test. The name is the
                // assertion message, so a failure shows the drawable.
                assertTrue(name, name.startsWith(prefix) && name.removePrefix(prefix).toInt() in 1..faces)
            }
        }
        // Three launches with one roll each leave the stored count at 3.
        assertEquals(3, prefs.getInt("count", 0))
    }

    // The request count is read right after each tap, before idle(2000) runs any delayed job. Tap
    // 1 (stored 0) reads 0 and its job then brings it to 1. Taps 2 and 3 (stored 1 and 2) read 2
    // and 3. Tap 4 (stored 3) reads 3, and its job then brings it to 4.
    @Test
    fun rollRequestsTheInterstitialTwoSecondsLaterOnEveryThirdCount() {
        val activity = launchApp().get()
        val helper = PremiumHelper.getInstance()
        val requestsRightAfterTap = (0 until 4).map {
            activity.findViewById<View>(R.id.mainBut).performClick()
            val requests = helper.interstitialRequests
            idle(2000)
            requests
        }
        // Stored counts 0 and 3 wait for the delayed job; 1 and 2 request at once.
        assertEquals(listOf(0, 2, 3, 3), requestsRightAfterTap)
        assertEquals(4, helper.interstitialRequests)
    }

    @Test
    fun plusAndMinusStepTheDiceCountBetweenOneAndFive() {
        val activity = launchApp().get()
        val words = listOf("one", "two", "three", "four", "five")
        // Pairs pl with the expected counts 2 to 5, then me with 4 down to 1, so both limits are
        // reached and left.
        val steps = (2..5).map { activity.pl to it } + (4 downTo 1).map { activity.me to it }
        for ((button, count) in steps) {
            button.performClick()
            assertEquals("$count Dice", activity.td.text.toString())
            val shown = shownDice(activity)
            // Each die shows two images, background and spots, so count 3 expects six names, all
            // starting with "three".
            assertEquals(2 * count, shown.size)
            assertTrue(shown.toString(), shown.all { it.startsWith(words[count - 1]) })
            // At 5, pl must be both disabled and fully transparent; at 1, me must be.
            assertEquals(count < 5, activity.pl.isEnabled)
            assertEquals(if (count < 5) 1f else 0f, activity.pl.alpha)
            assertEquals(count > 1, activity.me.isEnabled)
            assertEquals(if (count > 1) 1f else 0f, activity.me.alpha)
        }
    }

    // idle(100) lets the RecyclerView lay out its rows. findViewHolderForAdapterPosition returns
    // null for a row not laid out, and the !! then fails.
    private fun pick(list: RecyclerView, position: Int) {
        idle(100)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun menuPicksAreSavedAndDrawnOnClose() {
        val activity = launchApp().get()
        // With nothing stored, the theme is "default", drawn with defaultpattern.
        assertEquals("defaultpattern", drawableName(activity.tm))
        activity.mnu.performClick()
        assertEquals(View.VISIBLE, activity.MenuBg.visibility)
        assertEquals(View.INVISIBLE, activity.pl.visibility)
        assertEquals(activity.diceTypeOptions.size, activity.TypeMenu.adapter!!.itemCount)
        assertEquals(activity.spotTypeOptions.size, activity.SpotsMenu.adapter!!.itemCount)
        assertEquals(activity.backgroundOptions.size, activity.BgMenu.adapter!!.itemCount)
        assertEquals(activity.spotColourOptions.size, activity.ColorMenu.adapter!!.itemCount)
        assertEquals(activity.themeOptions.size, activity.ThemeMenu.adapter!!.itemCount)

        val spotsBefore = activity.spotsAdapter
        // Position 1 of the spot list is "star". A pick saves at once and replaces the list's
        // adapter.
        pick(activity.SpotsMenu, 1)
        assertEquals("star", prefs.getString("activeSpotType", null))
        assertNotSame(spotsBefore, activity.spotsAdapter)
        // BgMenu position 4 and ColorMenu position 1 store "green" and "red", as checked below.
        pick(activity.BgMenu, 4)
        pick(activity.ColorMenu, 1)
        idle(100)
        // Theme tile 0 previews option "default", so it shows defaultpattern.
        assertEquals("defaultpattern", drawableName(activity.ThemeMenu.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.optionTheme)))
        pick(activity.ThemeMenu, 1)
        assertEquals(listOf("green", "red", "bluepattern"), listOf("activeBg", "activeSpotColour", "activeTheme").map { prefs.getString(it, null) })

        activity.mainMenuClose.performClick()
        // The type stays at the unstored d6, which uses the spot style at its highest face, 6,
        // giving "star_6" and "greenbgd6".
        assertEquals("star_6", drawableName(activity.oneDiceOneSpots))
        assertEquals("greenbgd6", drawableName(activity.oneDiceOneBg))
        assertEquals("bluepattern", drawableName(activity.tm))
        assertEquals(tint(R.color.red), activity.oneDiceOneSpots.colorFilter)
        assertEquals(ContextCompat.getColor(context, R.color.white), activity.td.currentTextColor)
        assertEquals(View.INVISIBLE, activity.MenuBg.visibility)
        for (control in listOf(activity.mnu, activity.pl, activity.me, activity.settings, activity.removeAds)) {
            assertEquals(View.VISIBLE, control.visibility)
        }
    }

    @Test
    fun diceTypeByPositionIsSavedAndDrawn() {
        val activity = launchApp().get()
        // Index 5 saves "d20". The menu stays open until mainMenuClose redraws the die with the
        // new type and the unchanged theme.
        CallbackAdapter(activity).onDiceTypeSelected(5)
        assertEquals("d20", prefs.getString("activeDiceType", null))
        assertEquals(View.VISIBLE, activity.MenuBg.visibility)
        activity.mainMenuClose.performClick()
        assertEquals("num_20", drawableName(activity.oneDiceOneSpots))
        assertEquals("defaultpattern", drawableName(activity.tm))
    }
}
