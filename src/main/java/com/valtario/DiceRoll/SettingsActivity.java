/*
 * Screen that the main screen's settings control opens. It only inflates activity_settings, so
 * whatever it shows comes from that layout.
 */
package com.valtario.DiceRoll;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
