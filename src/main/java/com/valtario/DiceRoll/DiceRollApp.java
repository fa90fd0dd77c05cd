/*
 * Runs once per process before any activity is created, so PremiumHelper is initialised before
 * MainActivity or the offer screen asks for its instance.
 */
package com.valtario.DiceRoll;

import android.app.Application;

import premium.PremiumHelper;

public class DiceRollApp extends Application {
    /**
     * Sets up the premium helper at start; its preferences need the application's Context.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        PremiumHelper.Companion.init(this);
    }
}
