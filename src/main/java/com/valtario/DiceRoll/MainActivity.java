/*
 * Runs a dice-rolling screen that shows one to five dice, animates rolls, and lets the user
 * restyle dice type, face art, spot colour, die background and page theme. onCreate reads five
 * style strings from the "DiceRoll" preferences, turns them into drawable and colour resource ids
 * by name, and paints all fifteen die slots. plusClicked and minusClicked only switch which slot
 * layout is visible, while mainClicked counts taps to pace ads and starts one self-rescheduling
 * roll chain per visible die. showMenu builds option lists whose listeners save a choice and
 * rebuild the menu, and closeMenu applies the saved style back to the dice. onBackPressed and
 * onResume go through PremiumHelper for the rating dialog and the remove-ads button.
 */
package com.valtario.DiceRoll;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.FaceImage;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import names.ResourceName;

import rate.RateHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import premium.DelayedInterstitialJob;
import premium.PremiumHelper;
import premium.Preferences;
import premium.RateDialogCallback;

import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import config.ConfigStore;
import config.Configuration;

import launch.InternalLaunch;

import purchase.PurchaseLauncher;

/**
 * Keeps all screen state in public fields. The style strings dType, dSpot, topColor, bgColor and
 * theme are the working copy of the stored preferences. They are what onCreate, closeMenu and the
 * roll methods read.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Number of dice shown. It stays between 1 and 5 because the minus button is disabled at 1 and
     * the plus button at 5, and mainClicked and the plus/minus handlers branch on its exact value.
     */
    public Integer cells = 1;
    /**
     * Frame counters for the five roll chains. rollGroupN keeps rescheduling itself while its
     * counter is below 6, and mainClicked zeroes the counters of the visible dice before starting
     * their chains.
     */
    public Integer rollsGroup1 = 0;
    public Integer rollsGroup2 = 0;
    public Integer rollsGroup3 = 0;
    public Integer rollsGroup4 = 0;
    public Integer rollsGroup5 = 0;
    /**
     * Drawable id given to every die background, looked up by the name bgColor + "bg" + dType. The
     * initial value is the one the default strings produce, "defaultbgd6", and onCreate overwrites
     * it before first use.
     */
    public int bgRes = R.drawable.defaultbgd6;
    /**
     * Drawable id shown in the tm image view. It is recomputed from theme in onCreate and
     * closeMenu.
     */
    public int themeRes = R.drawable.defaultpattern;
    /**
     * Resolves a colour resource by name in this package at run time, so style strings such as
     * "white" or "lBlue" can be stored and used directly. getIdentifier returns 0 when no resource
     * of that name exists.
     */
    public static int getColorId(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }
    /**
     * Same name-based lookup for drawables, used for die backgrounds and theme images whose names
     * are built from the style strings. A missing name yields 0, so every background and dice type
     * pair, and every theme except "default", needs a drawable of the built name.
     */
    public static int getDrawableId(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }
    /**
     * Remove-ads button. onResume hides it with GONE for premium users, and showMenu and closeMenu
     * toggle it.
     */
    public Button removeAds;
    public Button settings;
    /**
     * tm shows themeRes. td is the dice-count label and also takes the theme text colour, as does
     * tt.
     */
    public ImageView tm;
    public TextView td;
    public TextView tt;
    /**
     * me and pl step the dice count down and up. At the ends of the 1..5 range one of them is
     * disabled and given alpha 0.
     */
    public Button me;
    public Button pl;
    /**
     * Menu button. Its background is tinted with the theme text colour, and it is hidden while the
     * menu is open.
     */
    public Button mnu;
    /**
     * Holds the mainLayout root view found in onCreate.
     */
    public View LL;
    /**
     * Decides whether a back press opens the rate dialog or goes to the back-press handler. The
     * dialog appears only when the configuration enables rating on back press and the rate mode
     * allows it, and then the activity stays open for this press. Otherwise handleBackPress
     * reports whether the activity may close, and the default back behaviour runs only when it
     * says yes.
     */
    @Override
    public final void onBackPressed() {
        PremiumHelper premiumHelper = PremiumHelper.Companion.getInstance();
        RateHelper rateHelper = premiumHelper.rateHelper;
        Configuration configuration = rateHelper.configuration;
        // Stays false when the rate dialog is shown, so the activity is not finished on the same
        // press that opened the dialog.
        boolean closeActivity = false;
        boolean showRate;
        // With RATE_ON_BACK_PRESS off, the rate mode is never read and the press goes straight to
        // the back-press handler.
        if (configuration.getBoolean(Configuration.RATE_ON_BACK_PRESS).booleanValue()) {
            RateHelper.RateMode rateMode = configuration.get(Configuration.RATE_MODE);
            showRate = true;
            // ALL always shows the dialog, NONE never does, and VALIDATE_INTENT depends on stored
            // state. Any other enum constant throws NoWhenBranchMatchedException instead of
            // falling through silently.
            switch (rateMode) {
                case VALIDATE_INTENT: {
                    // Only asks again when a positive rate intent was stored
                    Preferences preferences = rateHelper.preferences;
                    // areEqual is a null-safe equality test. A missing "rate_intent" key reads as
                    // the empty string, which is not "positive", so no dialog appears until that
                    // value has been stored.
                    showRate = Intrinsics.areEqual(ConfigStore.Reader.getString(preferences, "rate_intent", ""), "positive");
                    break;
                }
                case ALL:
                    break;
                case NONE:
                    showRate = false;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            showRate = false;
        }
        if (showRate) {
            RateHelper.showRateDialog(this, new RateDialogCallback(this, premiumHelper));
        } else {
            // The handler's boolean result alone decides whether super.onBackPressed runs below.
            closeActivity = premiumHelper.backPressHandler.handleBackPress(this);
        }
        if (closeActivity) {
            super.onBackPressed();
        }
    }
    /**
     * Dice type name. onCreate overwrites this initial value with the stored one, which defaults
     * to "d6". The size branches compare it with exact lowercase names, so only strings from
     * diceTypeOptions select a die size.
     */
    public String dType = "D6";
    /**
     * Colour resource name used to tint every face view through getColorId.
     */
    public String topColor = "white";
    /**
     * First part of the background drawable name. For example, "red" with dType "d8" gives
     * "redbgd8".
     */
    public String bgColor = "default";
    /**
     * Face-art name, used only when dType is "d6". Every other dice type uses the "num" art.
     */
    public String dSpot = "snowflake";
    /**
     * Theme name. It is both the theme drawable name (except "default") and the key into
     * themeTextColours.
     */
    public String theme = "default";
    /**
     * Maps each theme name to the colour resource name used for labels and icon tints. Every theme
     * in themeOptions needs a key here, because the looked-up value is passed straight into
     * getColorId.
     */
    public final HashMap<String, String> themeTextColours = new HashMap<>();

    /**
     * The option lists double as stored preference values and as parts of resource names. Renaming
     * a theme, background, colour or type entry therefore also means renaming the matching
     * drawable or colour resource, and changing the size branches for types.
     */
    public final List<String> themeOptions = Arrays.asList("default", "bluepattern", "waves", "whitepattern", "blackpattern", "redthemesnowflake");
    public final List<String> backgroundOptions = Arrays.asList("default", "lblue", "dblue", "red", "green", "purple", "yellow", "grey");
    public final List<String> spotTypeOptions = Arrays.asList("default", "star", "snowflake", "football", "lightning", "heart");
    public final List<String> spotColourOptions = Arrays.asList("white", "red", "green", "yellow", "lBlue", "dBlue", "purple", "pink", "grey", "black");
    /**
     * Each entry is matched by the size branches and forms the tail of the background name. For
     * example, "d12" with background "green" looks up "greenbgd12".
     */
    public final List<String> diceTypeOptions = Arrays.asList("d4", "d6", "d8", "d10", "d12", "d20");
    /**
     * One adapter per option list, rebuilt on every showMenu call. Each adapter edits one style
     * setting through its listener.
     */
    public OptionAdapter spotsAdapter;
    public OptionAdapter bgAdapter;
    public OptionAdapter colourAdapter;
    public OptionAdapter themeAdapter;
    public OptionAdapter typeAdapter;

    /**
     * Reads the five stored style strings, derives resource ids from them, paints every die slot
     * in all five layouts, and then shows the one-die layout. cells is set to 1 here rather than
     * read from preferences, so the screen always starts with one die.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LL = findViewById(R.id.mainLayout);
        // The same private "DiceRoll" file is written by mainClicked (tap count) and by the menu
        // listeners (style strings).
        SharedPreferences prefs = getSharedPreferences("DiceRoll", MODE_PRIVATE);
        // Filled before the first themeTextColours.get call below. Each of the six themeOptions
        // entries maps to either "black" or "white".
        themeTextColours.put("default","black");
        themeTextColours.put("redthemesnowflake","white");
        themeTextColours.put("bluepattern","white");
        themeTextColours.put("waves","white");
        themeTextColours.put("whitepattern","black");
        themeTextColours.put("blackpattern","white");
        // Stored values win over the field initialisers. The second arguments apply only when a
        // key has never been written.
        dType = prefs.getString("activeDiceType", "d6");
        dSpot = prefs.getString("activeSpotType", "default");
        topColor = prefs.getString("activeSpotColour", "white");
        bgColor = prefs.getString("activeBg", "default");
        theme = prefs.getString("activeTheme", "default");
        // Example: bgColor "default" and dType "d6" give "defaultbgd6", while "purple" with "d4"
        // gives "purplebgd4".
        bgRes = getDrawableId(this, bgColor + "bg" + dType);
        // Theme names are used directly as drawable names. Each entry in themeOptions must also
        // exist as a drawable, except "default", a reserved word that no resource can carry.
        themeRes = theme.equals("default") ? R.drawable.defaultpattern : getDrawableId(this, theme);

        // Every view field is bound here before any is used below. The menu views are bound too,
        // so that showMenu and closeMenu can use them later.
        removeAds = findViewById(R.id.remove_ads);
        settings = findViewById(R.id.settings);
        tm = findViewById(R.id.theme);
        td = findViewById(R.id.textView);
        tt = findViewById(R.id.taptoRollText);
        me = findViewById(R.id.minus);
        pl = findViewById(R.id.plus);
        mnu = findViewById(R.id.menuButton);
        oneDiceOneBg = findViewById(R.id.oneDiceOneBg);
        twoDiceOneBg = findViewById(R.id.twoDiceOneBg);
        twoDiceTwoBg = findViewById(R.id.twoDiceTwoBg);
        threeDiceOneBg = findViewById(R.id.threeDiceOneBg);
        threeDiceTwoBg = findViewById(R.id.threeDiceTwoBg);
        threeDiceThreeBg = findViewById(R.id.threeDiceThreeBg);
        fourDiceOneBg = findViewById(R.id.fourDiceOneBg);
        fourDiceTwoBg = findViewById(R.id.fourDiceTwoBg);
        fourDiceThreeBg = findViewById(R.id.fourDiceThreeBg);
        fourDiceFourBg = findViewById(R.id.fourDiceFourBg);
        fiveDiceOneBg = findViewById(R.id.fiveDiceOneBg);
        fiveDiceTwoBg = findViewById(R.id.fiveDiceTwoBg);
        fiveDiceThreeBg = findViewById(R.id.fiveDiceThreeBg);
        fiveDiceFourBg = findViewById(R.id.fiveDiceFourBg);
        fiveDiceFiveBg = findViewById(R.id.fiveDiceFiveBg);
        oneDiceOneSpots = findViewById(R.id.oneDiceOneSpots);
        twoDiceOneSpots = findViewById(R.id.twoDiceOneSpots);
        twoDiceTwoSpots = findViewById(R.id.twoDiceTwoSpots);
        threeDiceOneSpots = findViewById(R.id.threeDiceOneSpots);
        threeDiceTwoSpots = findViewById(R.id.threeDiceTwoSpots);
        threeDiceThreeSpots = findViewById(R.id.threeDiceThreeSpots);
        fourDiceOneSpots = findViewById(R.id.fourDiceOneSpots);
        fourDiceTwoSpots = findViewById(R.id.fourDiceTwoSpots);
        fourDiceThreeSpots = findViewById(R.id.fourDiceThreeSpots);
        fourDiceFourSpots = findViewById(R.id.fourDiceFourSpots);
        fiveDiceOneSpots = findViewById(R.id.fiveDiceOneSpots);
        fiveDiceTwoSpots = findViewById(R.id.fiveDiceTwoSpots);
        fiveDiceThreeSpots = findViewById(R.id.fiveDiceThreeSpots);
        fiveDiceFourSpots = findViewById(R.id.fiveDiceFourSpots);
        fiveDiceFiveSpots = findViewById(R.id.fiveDiceFiveSpots);
        mainMenuClose = findViewById(R.id.closeMenu);
        SpotsMenu = findViewById(R.id.SpotsRecyclerView);
        BgMenu = findViewById(R.id.BgRecyclerView);
        ColorMenu = findViewById(R.id.colorRecyclerView);
        ThemeMenu = findViewById(R.id.ThemeRecyclerView);
        TypeMenu = findViewById(R.id.TypeRecyclerView);
        MenuBg = findViewById(R.id.menuBg);
        MenuBorder = findViewById(R.id.menuBorder);

        // The menu starts hidden. showMenu and closeMenu are the only places in this class that
        // toggle these three views.
        mainMenuClose.setVisibility(View.INVISIBLE);
        MenuBg.setVisibility(View.INVISIBLE);
        MenuBorder.setVisibility(View.INVISIBLE);
        // All fifteen backgrounds get the same image, hidden layouts included, so switching the
        // dice count needs no repaint.
        oneDiceOneBg.setImageResource(bgRes);
        twoDiceOneBg.setImageResource(bgRes);
        twoDiceTwoBg.setImageResource(bgRes);
        threeDiceOneBg.setImageResource(bgRes);
        threeDiceTwoBg.setImageResource(bgRes);
        threeDiceThreeBg.setImageResource(bgRes);
        fourDiceOneBg.setImageResource(bgRes);
        fourDiceTwoBg.setImageResource(bgRes);
        fourDiceThreeBg.setImageResource(bgRes);
        fourDiceFourBg.setImageResource(bgRes);
        fiveDiceOneBg.setImageResource(bgRes);
        fiveDiceTwoBg.setImageResource(bgRes);
        fiveDiceThreeBg.setImageResource(bgRes);
        fiveDiceFourBg.setImageResource(bgRes);
        fiveDiceFiveBg.setImageResource(bgRes);
        // Picks the largest face and the art name. d4 gives 4 and "num", d6 gives 6 and dSpot, and
        // any other type falls into the else with "num" and is then raised by the ifs below. For
        // example, "d10" goes to 4, then to 10. An unrecognised type stays at 4 with "num".
        int oneMax;
        String p;
        // matches requires the whole string to fit the pattern, and these patterns hold no regex
        // metacharacters, so each test is an exact comparison.
        if (dType.matches("d4")) {
            oneMax = 4;
            p = "num";
        } else if (dType.matches("d6")) {
            oneMax = 6;
            p=dSpot;
        } else {
            oneMax = 4;
            p = "num";
        }
        if (dType.matches("d8")) {
            oneMax = 8;
        }
        if (dType.matches("d10")) {
            oneMax = 10;
        }
        if (dType.matches("d12")) {
            oneMax = 12;
        }
        if (dType.matches("d20")) {
            oneMax = 20;
        }
        // Each die starts showing its largest face in every layout, hidden or not; for example, 20
        // for a d20. FaceImage.show gets that value, the prefix ResourceName.prefix builds from p,
        // this activity and the target view.
        FaceImage.show(oneMax, ResourceName.prefix(p), this, oneDiceOneSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, twoDiceOneSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, twoDiceTwoSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, threeDiceOneSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, threeDiceTwoSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, threeDiceThreeSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fourDiceOneSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fourDiceTwoSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fourDiceThreeSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fourDiceFourSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fiveDiceOneSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fiveDiceTwoSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fiveDiceThreeSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fiveDiceFourSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fiveDiceFiveSpots);


        // The theme image is set once here; closeMenu sets it again after a theme change.
        tm.setImageResource(themeRes);
        // MULTIPLY multiplies each pixel by the chosen colour, so white parts of the face art take
        // the colour exactly and black parts stay black. The colour id is looked up by name again
        // for each of the fifteen views.
        oneDiceOneSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        twoDiceOneSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        twoDiceTwoSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        threeDiceOneSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        threeDiceTwoSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        threeDiceThreeSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fourDiceOneSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fourDiceTwoSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fourDiceThreeSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fourDiceFourSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fiveDiceOneSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fiveDiceTwoSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fiveDiceThreeSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fiveDiceFourSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fiveDiceFiveSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);

        // Both labels take the colour named for the current theme. For example, "waves" maps to
        // "white" and "whitepattern" to "black".
        td.setTextColor(ContextCompat.getColor(this, getColorId(this, themeTextColours.get(theme))));
        tt.setTextColor(ContextCompat.getColor(this, getColorId(this, themeTextColours.get(theme))));

        // Tints the shared menu drawable that the menu button background is set from below
        DrawableCompat.setTint(AppCompatResources.getDrawable(this, R.drawable.menu), ContextCompat.getColor(this, getColorId(this, themeTextColours.get(theme))));

        // Each icon is tinted with the theme text colour before it becomes a button background
        // below.
        Drawable remove = AppCompatResources.getDrawable(this, R.drawable.ic_remove_ads);
        DrawableCompat.setTint(remove, ContextCompat.getColor(this, getColorId(this, themeTextColours.get(theme))));

        // This local Drawable shadows the settings Button field, which is why the field is reached
        // through this.settings below.
        Drawable settings = AppCompatResources.getDrawable(this, R.drawable.ic_settings);
        DrawableCompat.setTint(settings, ContextCompat.getColor(this, getColorId(this, themeTextColours.get(theme))));

        mnu.setBackgroundResource(R.drawable.menu);
        this.removeAds.setBackground(remove);
        this.settings.setBackground(settings);

        // Starts in the one-die layout: minus disabled and transparent, plus enabled, and only the
        // first layout's background and face visible. The cells == 1 branch of minusClicked
        // repeats this block.
        cells = 1;
        td.setText(R.string.oneDiceTxt);
        me.setEnabled(false);
        me.setAlpha(0f);
        pl.setEnabled(true);
        pl.setAlpha(1f);
        oneDiceOneBg.setVisibility(View.VISIBLE);
        twoDiceOneBg.setVisibility(View.INVISIBLE);
        twoDiceTwoBg.setVisibility(View.INVISIBLE);
        threeDiceOneBg.setVisibility(View.INVISIBLE);
        threeDiceTwoBg.setVisibility(View.INVISIBLE);
        threeDiceThreeBg.setVisibility(View.INVISIBLE);
        fourDiceOneBg.setVisibility(View.INVISIBLE);
        fourDiceTwoBg.setVisibility(View.INVISIBLE);
        fourDiceThreeBg.setVisibility(View.INVISIBLE);
        fourDiceFourBg.setVisibility(View.INVISIBLE);
        fiveDiceOneBg.setVisibility(View.INVISIBLE);
        fiveDiceTwoBg.setVisibility(View.INVISIBLE);
        fiveDiceThreeBg.setVisibility(View.INVISIBLE);
        fiveDiceFourBg.setVisibility(View.INVISIBLE);
        fiveDiceFiveBg.setVisibility(View.INVISIBLE);
        oneDiceOneSpots.setVisibility(View.VISIBLE);
        twoDiceOneSpots.setVisibility(View.INVISIBLE);
        twoDiceTwoSpots.setVisibility(View.INVISIBLE);
        threeDiceOneSpots.setVisibility(View.INVISIBLE);
        threeDiceTwoSpots.setVisibility(View.INVISIBLE);
        threeDiceThreeSpots.setVisibility(View.INVISIBLE);
        fourDiceOneSpots.setVisibility(View.INVISIBLE);
        fourDiceTwoSpots.setVisibility(View.INVISIBLE);
        fourDiceThreeSpots.setVisibility(View.INVISIBLE);
        fourDiceFourSpots.setVisibility(View.INVISIBLE);
        fiveDiceOneSpots.setVisibility(View.INVISIBLE);
        fiveDiceTwoSpots.setVisibility(View.INVISIBLE);
        fiveDiceThreeSpots.setVisibility(View.INVISIBLE);
        fiveDiceFourSpots.setVisibility(View.INVISIBLE);
        fiveDiceFiveSpots.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs each time the screen comes back to the foreground, so the button reflects the premium
     * state on every return. GONE also removes the button from layout, unlike the INVISIBLE used
     * by showMenu.
     */
    @Override
    public final void onResume() {
        super.onResume();

        PremiumHelper premiumHelper = PremiumHelper.Companion.getInstance();
        boolean isPurchased = premiumHelper.isPremium();

        removeAds.setVisibility(isPurchased ? View.GONE : View.VISIBLE);
    }

    /**
     * Handles a roll tap. It updates the stored tap count that paces ads, then restarts the roll
     * chain of each visible die. Chains for dice beyond cells are not started, so the positions
     * they drive keep their last faces.
     */
    public void mainClicked(View view) {
        SharedPreferences prefs = getSharedPreferences("DiceRoll", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Example: the first tap reads 0, and 0 % 3 == 0 takes the delayed branch. Taps reading 1
        // and 2 take the direct branch, and the one reading 3 takes the delayed branch again.
        int count = prefs.getInt("count", 0);

        if (count % 3 == 0) {
            PremiumHelper premiumHelper = PremiumHelper.Companion.getInstance();

            // Runs DelayedInterstitialJob on this activity's lifecycle scope, so the coroutine is
            // cancelled when the activity is destroyed. The values 2000 and -1 are passed to the
            // job's constructor.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DelayedInterstitialJob(2000, premiumHelper, this, -1, null, null));
        } else {
            PremiumHelper premiumHelper = PremiumHelper.Companion.getInstance();

            // On the other taps, PremiumHelper is asked for an interstitial right away.
            premiumHelper.showInterstitialAd(this, null, false, true);
        }

        // The count is stored after the ad branch, so the check above uses the value from before
        // this tap. apply queues the write without blocking the UI thread.
        count = count + 1;
        editor.putInt("count", count);
        editor.apply();

        // Each branch zeroes the counters before starting the chains, so every chain gets a full
        // six frames. If a chain from an earlier tap still has a frame pending, both chains
        // advance the same counter and both stop once it reaches 6.
        if (cells == 1) {
            rollsGroup1 = 0;
            rollGroup1();
        } else if (cells == 2) {
            rollsGroup1 = 0;
            rollsGroup2 = 0;
            rollGroup1();
            rollGroup2();
        } else if (cells == 3) {
            rollsGroup1 = 0;
            rollsGroup2 = 0;
            rollsGroup3 = 0;
            rollGroup1();
            rollGroup2();
            rollGroup3();
        } else if (cells == 4) {
            rollsGroup1 = 0;
            rollsGroup2 = 0;
            rollsGroup3 = 0;
            rollsGroup4 = 0;
            rollGroup1();
            rollGroup2();
            rollGroup3();
            rollGroup4();
        } else if (cells == 5) {
            rollsGroup1 = 0;
            rollsGroup2 = 0;
            rollsGroup3 = 0;
            rollsGroup4 = 0;
            rollsGroup5 = 0;
            rollGroup1();
            rollGroup2();
            rollGroup3();
            rollGroup4();
            rollGroup5();
        }
    }

    /**
     * Animates the first die. Each call shows a fresh random face on the first-die view of every
     * layout, counts the frame, and reposts itself 100 ms later until six frames have run. The
     * last face shown is the result, and no value is kept anywhere else.
     */
    public final void rollGroup1() {
        int oneMax = 4;
        String p = "num";
        // Unlike onCreate, each type is assigned directly here. An unrecognised dType keeps the
        // initial 4 and "num".
        if (dType.matches("d4")) {
            oneMax = 4;
            p = "num";
        } else if (dType.matches("d6")) {
            oneMax = 6;
            p=dSpot;
        } else if (dType.matches("d8")) {
            oneMax = 8;
            p = "num";
        } else if (dType.matches("d10")) {
            oneMax = 10;
            p = "num";
        } else if (dType.matches("d12")) {
            oneMax = 12;
            p = "num";
        } else if (dType.matches("d20")) {
            oneMax = 20;
            p = "num";
        }
        // Calls with counter values 0 to 5 pass, so a roll shows six faces at about 0, 100, 200,
        // 300, 400 and 500 ms. The seventh call does nothing and ends the chain.
        if (rollsGroup1 < 6) {
            Random r = new Random();
            // nextInt(oneMax) gives 0 to oneMax - 1, so adding 1 yields 1 to oneMax; for example,
            // 1 to 6 for a d6 or 1 to 20 for a d20.
            int diceRoll = r.nextInt(oneMax) + 1;
            // Hidden layouts get the same face, so changing the dice count after a roll keeps the
            // first die's value on screen.
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, oneDiceOneSpots);
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, twoDiceOneSpots);
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, threeDiceOneSpots);
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, fourDiceOneSpots);
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, fiveDiceOneSpots);
            rollsGroup1++;
            // A Handler on the main looper runs the next frame on the UI thread, where the face
            // views may be changed.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.rollGroup1();
                }
            }, 100);
        }
    }

    /**
     * Same frame loop as rollGroup1, for the second die, which exists only in the layouts of two
     * to five dice. It has its own counter, so it runs alongside the other chains.
     */
    public final void rollGroup2() {
        int oneMax = 4;
        String p = "num";
        if (dType.matches("d4")) {
            oneMax = 4;
            p = "num";
        } else if (dType.matches("d6")) {
            oneMax = 6;
            p=dSpot;
        } else if (dType.matches("d8")) {
            oneMax = 8;
            p = "num";
        } else if (dType.matches("d10")) {
            oneMax = 10;
            p = "num";
        } else if (dType.matches("d12")) {
            oneMax = 12;
            p = "num";
        } else if (dType.matches("d20")) {
            oneMax = 20;
            p = "num";
        }
        // rollsGroup2 is reset only by mainClicked, so this chain never restarts by itself.
        if (rollsGroup2 < 6) {
            Random r = new Random();
            int diceRoll = r.nextInt(oneMax) + 1;
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, twoDiceTwoSpots);
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, threeDiceTwoSpots);
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, fourDiceTwoSpots);
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, fiveDiceTwoSpots);
            rollsGroup2++;
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.rollGroup2();
                }
            }, 100);
        }
    }

    /**
     * Same frame loop for the third die, written to the three-, four- and five-dice layouts.
     */
    public final void rollGroup3() {
        int oneMax = 4;
        String p = "num";
        if (dType.matches("d4")) {
            oneMax = 4;
            p = "num";
        } else if (dType.matches("d6")) {
            oneMax = 6;
            p=dSpot;
        } else if (dType.matches("d8")) {
            oneMax = 8;
            p = "num";
        } else if (dType.matches("d10")) {
            oneMax = 10;
            p = "num";
        } else if (dType.matches("d12")) {
            oneMax = 12;
            p = "num";
        } else if (dType.matches("d20")) {
            oneMax = 20;
            p = "num";
        }
        if (rollsGroup3 < 6) {
            Random r = new Random();
            int diceRoll = r.nextInt(oneMax) + 1;
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, threeDiceThreeSpots);
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, fourDiceThreeSpots);
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, fiveDiceThreeSpots);
            rollsGroup3++;
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.rollGroup3();
                }
            }, 100);
        }
    }

    /**
     * Same frame loop for the fourth die, written to the four- and five-dice layouts.
     */
    public final void rollGroup4() {
        int oneMax = 4;
        String p = "num";
        if (dType.matches("d4")) {
            oneMax = 4;
            p = "num";
        } else if (dType.matches("d6")) {
            oneMax = 6;
            p=dSpot;
        } else if (dType.matches("d8")) {
            oneMax = 8;
            p = "num";
        } else if (dType.matches("d10")) {
            oneMax = 10;
            p = "num";
        } else if (dType.matches("d12")) {
            oneMax = 12;
            p = "num";
        } else if (dType.matches("d20")) {
            oneMax = 20;
            p = "num";
        }
        if (rollsGroup4 < 6) {
            Random r = new Random();
            int diceRoll = r.nextInt(oneMax) + 1;
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, fourDiceFourSpots);
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, fiveDiceFourSpots);
            rollsGroup4++;
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.rollGroup4();
                }
            }, 100);
        }
    }

    /**
     * Same frame loop for the fifth die, which appears only in the five-dice layout.
     */
    public final void rollGroup5() {
        int oneMax = 4;
        String p = "num";
        if (dType.matches("d4")) {
            oneMax = 4;
            p = "num";
        } else if (dType.matches("d6")) {
            oneMax = 6;
            p=dSpot;
        } else if (dType.matches("d8")) {
            oneMax = 8;
            p = "num";
        } else if (dType.matches("d10")) {
            oneMax = 10;
            p = "num";
        } else if (dType.matches("d12")) {
            oneMax = 12;
            p = "num";
        } else if (dType.matches("d20")) {
            oneMax = 20;
            p = "num";
        }
        if (rollsGroup5 < 6) {
            Random r = new Random();
            int diceRoll = r.nextInt(oneMax) + 1;
            FaceImage.show(diceRoll, ResourceName.prefix(p), this, fiveDiceFiveSpots);
            rollsGroup5++;
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.rollGroup5();
                }
            }, 100);
        }
    }

    /**
     * Lowers the dice count and shows only the layout for the new count. There is no cells == 5
     * branch because a decrement in the range 1..5 never lands on 5. At 1 the minus button is
     * disabled, which keeps the count from reaching 0.
     */
    public void minusClicked(View view) {
        cells--;

        // Every branch sets both buttons, so stepping down from five dice makes plus enabled and
        // opaque again.
        if(cells == 2) {
            td.setText(R.string.twoDiceTxt);
            me.setEnabled(true);
            me.setAlpha(1f);
            pl.setEnabled(true);
            pl.setAlpha(1f);
            oneDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceOneBg.setVisibility(View.VISIBLE);
            twoDiceTwoBg.setVisibility(View.VISIBLE);
            threeDiceOneBg.setVisibility(View.INVISIBLE);
            threeDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceOneBg.setVisibility(View.INVISIBLE);
            fourDiceTwoBg.setVisibility(View.INVISIBLE);
            fourDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceOneBg.setVisibility(View.INVISIBLE);
            fiveDiceTwoBg.setVisibility(View.INVISIBLE);
            fiveDiceThreeBg.setVisibility(View.INVISIBLE);
            fiveDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceFiveBg.setVisibility(View.INVISIBLE);
            oneDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceOneSpots.setVisibility(View.VISIBLE);
            twoDiceTwoSpots.setVisibility(View.VISIBLE);
            threeDiceOneSpots.setVisibility(View.INVISIBLE);
            threeDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceOneSpots.setVisibility(View.INVISIBLE);
            fourDiceTwoSpots.setVisibility(View.INVISIBLE);
            fourDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceOneSpots.setVisibility(View.INVISIBLE);
            fiveDiceTwoSpots.setVisibility(View.INVISIBLE);
            fiveDiceThreeSpots.setVisibility(View.INVISIBLE);
            fiveDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceFiveSpots.setVisibility(View.INVISIBLE);
        } else if(cells == 3) {
            td.setText(R.string.threeDiceTxt);
            me.setEnabled(true);
            me.setAlpha(1f);
            pl.setEnabled(true);
            pl.setAlpha(1f);
            oneDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceOneBg.setVisibility(View.VISIBLE);
            threeDiceTwoBg.setVisibility(View.VISIBLE);
            threeDiceThreeBg.setVisibility(View.VISIBLE);
            fourDiceOneBg.setVisibility(View.INVISIBLE);
            fourDiceTwoBg.setVisibility(View.INVISIBLE);
            fourDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceOneBg.setVisibility(View.INVISIBLE);
            fiveDiceTwoBg.setVisibility(View.INVISIBLE);
            fiveDiceThreeBg.setVisibility(View.INVISIBLE);
            fiveDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceFiveBg.setVisibility(View.INVISIBLE);
            oneDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceOneSpots.setVisibility(View.VISIBLE);
            threeDiceTwoSpots.setVisibility(View.VISIBLE);
            threeDiceThreeSpots.setVisibility(View.VISIBLE);
            fourDiceOneSpots.setVisibility(View.INVISIBLE);
            fourDiceTwoSpots.setVisibility(View.INVISIBLE);
            fourDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceOneSpots.setVisibility(View.INVISIBLE);
            fiveDiceTwoSpots.setVisibility(View.INVISIBLE);
            fiveDiceThreeSpots.setVisibility(View.INVISIBLE);
            fiveDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceFiveSpots.setVisibility(View.INVISIBLE);
        } else if(cells == 4) {
            td.setText(R.string.fourDiceTxt);
            me.setEnabled(true);
            me.setAlpha(1f);
            pl.setEnabled(true);
            pl.setAlpha(1f);
            oneDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceOneBg.setVisibility(View.INVISIBLE);
            threeDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceOneBg.setVisibility(View.VISIBLE);
            fourDiceTwoBg.setVisibility(View.VISIBLE);
            fourDiceThreeBg.setVisibility(View.VISIBLE);
            fourDiceFourBg.setVisibility(View.VISIBLE);
            fiveDiceOneBg.setVisibility(View.INVISIBLE);
            fiveDiceTwoBg.setVisibility(View.INVISIBLE);
            fiveDiceThreeBg.setVisibility(View.INVISIBLE);
            fiveDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceFiveBg.setVisibility(View.INVISIBLE);
            oneDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceOneSpots.setVisibility(View.INVISIBLE);
            threeDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceOneSpots.setVisibility(View.VISIBLE);
            fourDiceTwoSpots.setVisibility(View.VISIBLE);
            fourDiceThreeSpots.setVisibility(View.VISIBLE);
            fourDiceFourSpots.setVisibility(View.VISIBLE);
            fiveDiceOneSpots.setVisibility(View.INVISIBLE);
            fiveDiceTwoSpots.setVisibility(View.INVISIBLE);
            fiveDiceThreeSpots.setVisibility(View.INVISIBLE);
            fiveDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceFiveSpots.setVisibility(View.INVISIBLE);
        } else if(cells == 1) {
            td.setText(R.string.oneDiceTxt);
            me.setEnabled(false);
            me.setAlpha(0f);
            pl.setEnabled(true);
            pl.setAlpha(1f);
            oneDiceOneBg.setVisibility(View.VISIBLE);
            twoDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceOneBg.setVisibility(View.INVISIBLE);
            threeDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceOneBg.setVisibility(View.INVISIBLE);
            fourDiceTwoBg.setVisibility(View.INVISIBLE);
            fourDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceOneBg.setVisibility(View.INVISIBLE);
            fiveDiceTwoBg.setVisibility(View.INVISIBLE);
            fiveDiceThreeBg.setVisibility(View.INVISIBLE);
            fiveDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceFiveBg.setVisibility(View.INVISIBLE);
            oneDiceOneSpots.setVisibility(View.VISIBLE);
            twoDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceOneSpots.setVisibility(View.INVISIBLE);
            threeDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceOneSpots.setVisibility(View.INVISIBLE);
            fourDiceTwoSpots.setVisibility(View.INVISIBLE);
            fourDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceOneSpots.setVisibility(View.INVISIBLE);
            fiveDiceTwoSpots.setVisibility(View.INVISIBLE);
            fiveDiceThreeSpots.setVisibility(View.INVISIBLE);
            fiveDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceFiveSpots.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Raises the dice count and shows only the layout for the new count, mirroring minusClicked.
     * There is no cells == 1 branch because an increment from 1 or more lands on 2 to 5.
     */
    public void plusClicked(View view) {
        cells++;

        // Stepping up from one die re-enables minus and restores its alpha.
        if(cells == 2) {
            td.setText(R.string.twoDiceTxt);
            me.setEnabled(true);
            me.setAlpha(1f);
            pl.setEnabled(true);
            pl.setAlpha(1f);
            oneDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceOneBg.setVisibility(View.VISIBLE);
            twoDiceTwoBg.setVisibility(View.VISIBLE);
            threeDiceOneBg.setVisibility(View.INVISIBLE);
            threeDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceOneBg.setVisibility(View.INVISIBLE);
            fourDiceTwoBg.setVisibility(View.INVISIBLE);
            fourDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceOneBg.setVisibility(View.INVISIBLE);
            fiveDiceTwoBg.setVisibility(View.INVISIBLE);
            fiveDiceThreeBg.setVisibility(View.INVISIBLE);
            fiveDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceFiveBg.setVisibility(View.INVISIBLE);
            oneDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceOneSpots.setVisibility(View.VISIBLE);
            twoDiceTwoSpots.setVisibility(View.VISIBLE);
            threeDiceOneSpots.setVisibility(View.INVISIBLE);
            threeDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceOneSpots.setVisibility(View.INVISIBLE);
            fourDiceTwoSpots.setVisibility(View.INVISIBLE);
            fourDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceOneSpots.setVisibility(View.INVISIBLE);
            fiveDiceTwoSpots.setVisibility(View.INVISIBLE);
            fiveDiceThreeSpots.setVisibility(View.INVISIBLE);
            fiveDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceFiveSpots.setVisibility(View.INVISIBLE);
        } else if(cells == 3) {
            td.setText(R.string.threeDiceTxt);
            me.setEnabled(true);
            me.setAlpha(1f);
            pl.setEnabled(true);
            pl.setAlpha(1f);
            oneDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceOneBg.setVisibility(View.VISIBLE);
            threeDiceTwoBg.setVisibility(View.VISIBLE);
            threeDiceThreeBg.setVisibility(View.VISIBLE);
            fourDiceOneBg.setVisibility(View.INVISIBLE);
            fourDiceTwoBg.setVisibility(View.INVISIBLE);
            fourDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceOneBg.setVisibility(View.INVISIBLE);
            fiveDiceTwoBg.setVisibility(View.INVISIBLE);
            fiveDiceThreeBg.setVisibility(View.INVISIBLE);
            fiveDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceFiveBg.setVisibility(View.INVISIBLE);
            oneDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceOneSpots.setVisibility(View.VISIBLE);
            threeDiceTwoSpots.setVisibility(View.VISIBLE);
            threeDiceThreeSpots.setVisibility(View.VISIBLE);
            fourDiceOneSpots.setVisibility(View.INVISIBLE);
            fourDiceTwoSpots.setVisibility(View.INVISIBLE);
            fourDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceOneSpots.setVisibility(View.INVISIBLE);
            fiveDiceTwoSpots.setVisibility(View.INVISIBLE);
            fiveDiceThreeSpots.setVisibility(View.INVISIBLE);
            fiveDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceFiveSpots.setVisibility(View.INVISIBLE);
        } else if(cells == 4) {
            td.setText(R.string.fourDiceTxt);
            me.setEnabled(true);
            me.setAlpha(1f);
            pl.setEnabled(true);
            pl.setAlpha(1f);
            oneDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceOneBg.setVisibility(View.INVISIBLE);
            threeDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceOneBg.setVisibility(View.VISIBLE);
            fourDiceTwoBg.setVisibility(View.VISIBLE);
            fourDiceThreeBg.setVisibility(View.VISIBLE);
            fourDiceFourBg.setVisibility(View.VISIBLE);
            fiveDiceOneBg.setVisibility(View.INVISIBLE);
            fiveDiceTwoBg.setVisibility(View.INVISIBLE);
            fiveDiceThreeBg.setVisibility(View.INVISIBLE);
            fiveDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceFiveBg.setVisibility(View.INVISIBLE);
            oneDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceOneSpots.setVisibility(View.INVISIBLE);
            threeDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceOneSpots.setVisibility(View.VISIBLE);
            fourDiceTwoSpots.setVisibility(View.VISIBLE);
            fourDiceThreeSpots.setVisibility(View.VISIBLE);
            fourDiceFourSpots.setVisibility(View.VISIBLE);
            fiveDiceOneSpots.setVisibility(View.INVISIBLE);
            fiveDiceTwoSpots.setVisibility(View.INVISIBLE);
            fiveDiceThreeSpots.setVisibility(View.INVISIBLE);
            fiveDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceFiveSpots.setVisibility(View.INVISIBLE);
        } else if(cells == 5) {
            td.setText(R.string.fiveDiceTxt);
            me.setEnabled(true);
            me.setAlpha(1f);
            pl.setEnabled(false);
            pl.setAlpha(0f);
            oneDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceOneBg.setVisibility(View.INVISIBLE);
            twoDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceOneBg.setVisibility(View.INVISIBLE);
            threeDiceTwoBg.setVisibility(View.INVISIBLE);
            threeDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceOneBg.setVisibility(View.INVISIBLE);
            fourDiceTwoBg.setVisibility(View.INVISIBLE);
            fourDiceThreeBg.setVisibility(View.INVISIBLE);
            fourDiceFourBg.setVisibility(View.INVISIBLE);
            fiveDiceOneBg.setVisibility(View.VISIBLE);
            fiveDiceTwoBg.setVisibility(View.VISIBLE);
            fiveDiceThreeBg.setVisibility(View.VISIBLE);
            fiveDiceFourBg.setVisibility(View.VISIBLE);
            fiveDiceFiveBg.setVisibility(View.VISIBLE);
            oneDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceOneSpots.setVisibility(View.INVISIBLE);
            twoDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceOneSpots.setVisibility(View.INVISIBLE);
            threeDiceTwoSpots.setVisibility(View.INVISIBLE);
            threeDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceOneSpots.setVisibility(View.INVISIBLE);
            fourDiceTwoSpots.setVisibility(View.INVISIBLE);
            fourDiceThreeSpots.setVisibility(View.INVISIBLE);
            fourDiceFourSpots.setVisibility(View.INVISIBLE);
            fiveDiceOneSpots.setVisibility(View.VISIBLE);
            fiveDiceTwoSpots.setVisibility(View.VISIBLE);
            fiveDiceThreeSpots.setVisibility(View.VISIBLE);
            fiveDiceFourSpots.setVisibility(View.VISIBLE);
            fiveDiceFiveSpots.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Starts the purchase flow through PurchaseLauncher with this activity, "main" and -1.
     * onResume hides this button again once the user is premium.
     */
    public void removeAds(View v) {

        PremiumHelper.Companion.getInstance();
        PurchaseLauncher.Companion.launch(this, "main", -1);
    }

    /**
     * InternalLaunch.prepare is called on this activity before SettingsActivity is started with an
     * explicit intent.
     */
    public void settingsClicked(View v) {
        InternalLaunch.prepare(this);
        Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(settingsIntent);
    }
    /**
     * Menu views bound in onCreate. showMenu shows the close button and the two cards, closeMenu
     * hides them again, and each RecyclerView holds one option list.
     */
    public Button mainMenuClose;
    public RecyclerView SpotsMenu;
    public RecyclerView BgMenu;
    public RecyclerView ColorMenu;
    public RecyclerView ThemeMenu;
    public RecyclerView TypeMenu;
    public CardView MenuBg;
    public CardView MenuBorder;

    /**
     * Opens the menu from a view event. It delegates to showMenu, which the option listeners also
     * call to rebuild the lists.
     */
    public void openMenu(View view) {
        showMenu();
    }
    /**
     * Applies the style strings the menu may have changed to every die and control, then swaps the
     * menu back for the main controls. Every face is reset to its largest value, so the last
     * roll's faces are replaced.
     */
    public void closeMenu(View view) {
        getSharedPreferences("DiceRoll", MODE_PRIVATE);
        // Recomputed because bgColor, dType or theme may have changed in the menu. For example,
        // switching to d8 with a red background looks up "redbgd8".
        bgRes = getDrawableId(this, bgColor + "bg" + dType);
        themeRes = theme.equals("default") ? R.drawable.defaultpattern : getDrawableId(this, theme);

        // Same face-size selection as onCreate, so a type or spot-art change takes effect here.
        int oneMax;
        String p;
        if (dType.matches("d4")) {
            oneMax = 4;
            p = "num";
        } else if (dType.matches("d6")) {
            oneMax = 6;
            p=dSpot;
        } else {
            oneMax = 4;
            p = "num";
        }
        if (dType.matches("d8")) {
            oneMax = 8;
        }
        if (dType.matches("d10")) {
            oneMax = 10;
        }
        if (dType.matches("d12")) {
            oneMax = 12;
        }
        if (dType.matches("d20")) {
            oneMax = 20;
        }
        FaceImage.show(oneMax, ResourceName.prefix(p), this, oneDiceOneSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, twoDiceOneSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, twoDiceTwoSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, threeDiceOneSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, threeDiceTwoSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, threeDiceThreeSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fourDiceOneSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fourDiceTwoSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fourDiceThreeSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fourDiceFourSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fiveDiceOneSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fiveDiceTwoSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fiveDiceThreeSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fiveDiceFourSpots);
        FaceImage.show(oneMax, ResourceName.prefix(p), this, fiveDiceFiveSpots);

        // Applies a theme chosen in the menu to the tm image.
        tm.setImageResource(themeRes);

        // Background images are set on all fifteen slots again so a new background or dice type
        // reaches hidden layouts as well.
        oneDiceOneBg.setImageResource(bgRes);
        twoDiceOneBg.setImageResource(bgRes);
        twoDiceTwoBg.setImageResource(bgRes);
        threeDiceOneBg.setImageResource(bgRes);
        threeDiceTwoBg.setImageResource(bgRes);
        threeDiceThreeBg.setImageResource(bgRes);
        fourDiceOneBg.setImageResource(bgRes);
        fourDiceTwoBg.setImageResource(bgRes);
        fourDiceThreeBg.setImageResource(bgRes);
        fourDiceFourBg.setImageResource(bgRes);
        fiveDiceOneBg.setImageResource(bgRes);
        fiveDiceTwoBg.setImageResource(bgRes);
        fiveDiceThreeBg.setImageResource(bgRes);
        fiveDiceFourBg.setImageResource(bgRes);
        fiveDiceFiveBg.setImageResource(bgRes);

        // The spot colour is reapplied because topColor may have changed in the colour list.
        oneDiceOneSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        twoDiceOneSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        twoDiceTwoSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        threeDiceOneSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        threeDiceTwoSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        threeDiceThreeSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fourDiceOneSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fourDiceTwoSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fourDiceThreeSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fourDiceFourSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fiveDiceOneSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fiveDiceTwoSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fiveDiceThreeSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fiveDiceFourSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);
        fiveDiceFiveSpots.setColorFilter(ContextCompat.getColor(this, getColorId(this, topColor)), PorterDuff.Mode.MULTIPLY);

        // The theme text colour is recomputed from the possibly new theme and applied to labels,
        // menu button and icons.
        td.setTextColor(ContextCompat.getColor(this, getColorId(this, themeTextColours.get(theme))));
        tt.setTextColor(ContextCompat.getColor(this, getColorId(this, themeTextColours.get(theme))));
        // This multiplies the button's current background by the theme colour.
        mnu.getBackground().setColorFilter(ContextCompat.getColor(this, getColorId(this, themeTextColours.get(theme))), PorterDuff.Mode.MULTIPLY);
        Drawable remove = AppCompatResources.getDrawable(this, R.drawable.ic_remove_ads);
        DrawableCompat.setTint(remove, ContextCompat.getColor(this, getColorId(this, themeTextColours.get(theme))));
        Drawable settings = AppCompatResources.getDrawable(this, R.drawable.ic_settings);
        DrawableCompat.setTint(settings, ContextCompat.getColor(this, getColorId(this, themeTextColours.get(theme))));
        // Reached through this. because the local Drawable named settings shadows the field.
        this.removeAds.setBackground(remove);
        this.settings.setBackground(settings);
        mnu.setVisibility(View.VISIBLE);
        // Only non-premium users get the button back; for premium users it stays as showMenu left
        // it.
        PremiumHelper premiumHelper = PremiumHelper.Companion.getInstance();
        if (!premiumHelper.isPremium()) {
            removeAds.setVisibility(View.VISIBLE);
        }
        this.settings.setVisibility(View.VISIBLE);
        pl.setVisibility(View.VISIBLE);
        me.setVisibility(View.VISIBLE);
        mainMenuClose.setVisibility(View.INVISIBLE);
        MenuBg.setVisibility(View.INVISIBLE);
        MenuBorder.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the main controls, shows the menu, and rebuilds all five option lists from the current
     * style strings. Each adapter receives the option list, then spot, theme, background, type and
     * colour in that order, with "change" in the slot of the setting that list edits.
     */
    public final void showMenu() {
        mnu.setVisibility(View.INVISIBLE);
        removeAds.setVisibility(View.INVISIBLE);
        settings.setVisibility(View.INVISIBLE);
        pl.setVisibility(View.INVISIBLE);
        me.setVisibility(View.INVISIBLE);
        mainMenuClose.setVisibility(View.VISIBLE);
        MenuBg.setVisibility(View.VISIBLE);
        MenuBorder.setVisibility(View.VISIBLE);

        spotsAdapter = new OptionAdapter(this, spotTypeOptions, "change", theme, bgColor, dType, topColor);
        // Saves the choice, updates the working field, and calls showMenu again so every list is
        // rebuilt with the new value. The dice themselves change only in closeMenu.
        spotsAdapter.listener = selectedOption -> {
            SharedPreferences prefs = getSharedPreferences("DiceRoll", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("activeSpotType", selectedOption);
            editor.apply();
            dSpot = selectedOption;
            showMenu();
        };

        // The background choice becomes the first part of the drawable name that closeMenu builds.
        bgAdapter = new OptionAdapter(this, backgroundOptions, dSpot, theme, "change", dType, topColor);
        bgAdapter.listener = selectedOption -> {
            SharedPreferences prefs = getSharedPreferences("DiceRoll", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("activeBg", selectedOption);
            editor.apply();
            bgColor = selectedOption;
            showMenu();
        };

        // The colour choice must name a colour resource, since closeMenu passes it to getColorId.
        colourAdapter = new OptionAdapter(this, spotColourOptions, dSpot, theme, bgColor, dType, "change");
        colourAdapter.listener = selectedOption -> {
            SharedPreferences prefs = getSharedPreferences("DiceRoll", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("activeSpotColour", selectedOption);
            editor.apply();
            this.topColor = selectedOption;
            showMenu();
        };

        // The theme choice also selects the text colour that closeMenu applies through
        // themeTextColours.
        themeAdapter = new OptionAdapter(this, themeOptions, dSpot, "change", bgColor, dType, topColor);
        themeAdapter.listener = selectedOption -> {

            SharedPreferences prefs = getSharedPreferences("DiceRoll", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("activeTheme", selectedOption);
            editor.apply();
            theme = selectedOption;
            showMenu();
        };

        // A new dice type changes the face range, the art name and the background name suffix on
        // the next closeMenu.
        typeAdapter = new OptionAdapter(this, diceTypeOptions, dSpot, theme, bgColor, "change", topColor);
        typeAdapter.listener = selectedOption -> {
            SharedPreferences prefs = getSharedPreferences("DiceRoll", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("activeDiceType", selectedOption);
            editor.apply();
            dType = selectedOption;
            showMenu();
        };

        // New horizontal layout managers are created on every call and replace the earlier ones.
        TypeMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        SpotsMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ColorMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        BgMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ThemeMenu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Setting new adapters replaces the lists and listeners from any earlier showMenu call.
        TypeMenu.setAdapter(typeAdapter);
        SpotsMenu.setAdapter(spotsAdapter);
        ColorMenu.setAdapter(colourAdapter);
        BgMenu.setAdapter(bgAdapter);
        ThemeMenu.setAdapter(themeAdapter);
    }

    /**
     * Fifteen background views, one per die slot across the five layouts (1 + 2 + 3 + 4 + 5). Each
     * name gives the layout size, then the die position.
     */
    public ImageView oneDiceOneBg;
    public ImageView twoDiceOneBg;
    public ImageView twoDiceTwoBg;
    public ImageView threeDiceOneBg;
    public ImageView threeDiceTwoBg;
    public ImageView threeDiceThreeBg;
    public ImageView fourDiceOneBg;
    public ImageView fourDiceTwoBg;
    public ImageView fourDiceThreeBg;
    public ImageView fourDiceFourBg;
    public ImageView fiveDiceOneBg;
    public ImageView fiveDiceTwoBg;
    public ImageView fiveDiceThreeBg;
    public ImageView fiveDiceFourBg;
    public ImageView fiveDiceFiveBg;
    /**
     * The matching fifteen face views. rollGroupN writes to every view at position N; for example,
     * rollGroup2 writes to the second die of the two- to five-dice layouts.
     */
    public ImageView oneDiceOneSpots;
    public ImageView twoDiceOneSpots;
    public ImageView twoDiceTwoSpots;
    public ImageView threeDiceOneSpots;
    public ImageView threeDiceTwoSpots;
    public ImageView threeDiceThreeSpots;
    public ImageView fourDiceOneSpots;
    public ImageView fourDiceTwoSpots;
    public ImageView fourDiceThreeSpots;
    public ImageView fourDiceFourSpots;
    public ImageView fiveDiceOneSpots;
    public ImageView fiveDiceTwoSpots;
    public ImageView fiveDiceThreeSpots;
    public ImageView fiveDiceFourSpots;
    public ImageView fiveDiceFiveSpots;
}
