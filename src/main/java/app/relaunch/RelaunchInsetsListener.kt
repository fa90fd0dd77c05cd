/*
 * When the window insets report a display cutout, the listener checks whether the first cutout
 * rectangle overlaps the relaunch activity's close button. If it does, the button's horizontal
 * constraint moves to the opposite side of the parent.
 */
package app.relaunch

import android.graphics.Rect
import android.view.View
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity

/**
 * Re-anchors the close button when it overlaps the first display cutout.
 */
class RelaunchInsetsListener(val activity: RelaunchPremiumActivity) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        // The close button's insets listener is cleared first, so if this object is that listener,
        // it acts on the first insets dispatch only.
        activity.buttonClose.setOnApplyWindowInsetsListener(null)

        val cutout = insets.displayCutout
        // With no cutout, or an empty list of rectangles, nothing moves.
        if (cutout != null && !cutout.boundingRects.isEmpty()) {
            val firstCutoutRect = cutout.boundingRects[0]
            val buttonCloseRect = Rect(
                activity.buttonClose.left,
                activity.buttonClose.top,
                activity.buttonClose.right,
                activity.buttonClose.bottom
            )
            if (firstCutoutRect.intersects(
                    buttonCloseRect.left,
                    buttonCloseRect.top,
                    buttonCloseRect.right,
                    buttonCloseRect.bottom
                )
            ) {
                val lp = activity.buttonClose.layoutParams as ConstraintLayout.LayoutParams
                // Each branch sets one side and clears the other.
                if (cutout.boundingRects[0].left == 0) {
                    // A cutout starting at x 0, such as left 0 and right 120, sends the button to
                    // the right edge; any other cutout sends it left.
                    lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    lp.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                } else {
                    lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    lp.rightToRight = ConstraintLayout.LayoutParams.UNSET
                }
                activity.buttonClose.layoutParams = lp
            }
        }
        // The insets are returned unchanged, so other handlers still receive them.
        return insets
    }
}
