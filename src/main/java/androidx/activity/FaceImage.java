/*
 * Sets an ImageView to one die-face drawable. The resource name is the face style's prefix joined
 * to the face number, and MainActivity.getDrawableId turns that name into an id.
 */
package androidx.activity;

import android.content.Context;
import android.widget.ImageView;

import com.valtario.DiceRoll.MainActivity;

public final class FaceImage {
    /**
     * Shows one die face: the drawable named by the face style's prefix followed by the face
     * number, for example "num_20".
     */
    public static void show(int face, String prefix, Context context, ImageView imageView) {
        imageView.setImageResource(MainActivity.getDrawableId(context, prefix + face));
    }
}
