// Stand-in for the ads library's premium offer screen: buy asks the billing stand-in, which
// answers unpaid, and buttonClose closes the screen.
package com.zipoapps.premiumhelper.ui.relaunch

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.relaunch.RelaunchInsetsListener
import com.valtario.DiceRoll.R
import premium.PremiumHelper

class RelaunchPremiumActivity : AppCompatActivity() {
    lateinit var buttonClose: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_relaunch_premium)
        buttonClose = findViewById<View>(R.id.buttonClose)
        buttonClose.setOnApplyWindowInsetsListener(RelaunchInsetsListener(this))
        buttonClose.setOnClickListener { finish() }
        findViewById<View>(R.id.buttonPurchase).setOnClickListener {
            if (!PremiumHelper.getInstance().purchase(this)) {
                Toast.makeText(this, "Unpaid: nothing was unlocked", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
