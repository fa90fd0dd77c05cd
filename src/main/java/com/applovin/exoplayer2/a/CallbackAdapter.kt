/*
 * Adapts one target object to several unrelated callback interfaces. Each override casts the
 * target to the type it needs, so a callback succeeds only when the target really has that type.
 * The dice callback stores the chosen type and shows the menu. The insets callback lifts a
 * confirmation message above the system bars. The continuation completes with the target.
 */
package com.applovin.exoplayer2.a

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.graphics.Insets
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.applovin.exoplayer2.l.p_2
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.valtario.DiceRoll.DiceTypePicker
import com.valtario.DiceRoll.MainActivity
import com.valtario.DiceRoll.R
import ta.e_2
import u2.m_2

/**
 * Callback adapter that forwards each callback it implements to the provided target.
 *
 * @param target The object that receives the callback.
 */
class CallbackAdapter(val target: Any) : p_2.a_2, w2.b_2.a_2, DiceTypePicker.Listener,
    ta.u_2.a_2, SuccessContinuation<Any?, Any?>, OnApplyWindowInsetsListener {

    override fun invoke(listener: Any?) {
        a_2.P(target as b_2.a_2, listener as b_2)
    }

    override fun onDiceTypeSelected(position: Int) {
        val mainActivity = target as MainActivity

        // The position indexes diceTypeOptions directly, so an out-of-range position throws.
        val diceType = mainActivity.diceTypeOptions[position]
        mainActivity.dType = diceType

        // Also save the new dice type to preferences
        val sharedPref = mainActivity.getSharedPreferences("DiceRoll", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putString("activeDiceType", diceType)
        // apply commits in memory at once and writes to disk in the background, without blocking
        // the calling thread.
        editor.apply()
        mainActivity.showMenu()
    }

    override fun g(): Int {
        return e_2.f(target as e_2)
    }

    override fun f(): Any? {
        for (key in (target as m_2).b.D()) {
            target.c.a(key, 1)
        }
        return null
    }

    override fun then(result: Any?): Task<Any?> {
        val settings = target as com.google.firebase.remoteconfig.internal.a_2.a_3
        // The result is ignored, and the task completes immediately with the target itself.
        return Tasks.forResult(settings)
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val view = target as View

        val allInsets = insets.getInsets(-1)
        val stableInsets = insets.getInsetsIgnoringVisibility(-9)

        // Nothing is changed when both queried values equal Insets.NONE and there is no cutout.
        if (!(allInsets == Insets.NONE && stableInsets == Insets.NONE && insets.displayCutout == null)) {
            // Removing the listener means the margin is adjusted once, on the first insets that
            // are not all empty.
            ViewCompat.setOnApplyWindowInsetsListener(view, null)
            val message = view.findViewById<View>(R.id.confirm_exit_text)

            val messageParams = message.layoutParams as LinearLayout.LayoutParams
            // Adjust margin to keep bottom visible
            messageParams.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

            // Reassigning the params requests a layout, so the new margin takes effect.
            message.layoutParams = messageParams
        }
        return insets
    }
}
