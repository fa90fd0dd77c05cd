/*
 * Declares only the callback contract. A pick arrives as an index into the dice-type options, and
 * MainActivityTest expects index 5 to select "d20".
 */
package com.valtario.DiceRoll;

/**
 * Picks a dice type by its position in MainActivity.diceTypeOptions. Nothing opens a picker
 * yet; its Listener is how a pick reaches the activity.
 */
public class DiceTypePicker {
    public interface Listener {
        void onDiceTypeSelected(int position);
    }
}
