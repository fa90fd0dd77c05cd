/*
 * Builds one preview tile per option for one list of the customise menu. Each tile stacks a theme
 * image, a background drawable and a face image tinted by a colour. Exactly the setting given as
 * "change" takes the tile's option, and the rest keep the values passed in. Because those values
 * are final, a new pick only reaches the previews when the activity builds a fresh adapter;
 * MainActivityTest checks that spotsAdapter is replaced after a pick. A tap sends the tile's
 * option string to listener.
 */
package com.valtario.DiceRoll;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.activity.FaceImage;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import names.ResourceName;

/**
 * One list of the customise menu. Each item previews its option on a die drawn with the other
 * current settings; the setting passed as "change" is the one this list edits.
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {
    public interface Listener {
        void onOptionSelected(String selectedOption);
    }

    /**
     * Must be set before any tile is tapped: the click handler calls it with no null check, so a
     * null here throws NullPointerException.
     */
    public Listener listener;
    private final Context context;
    private final List<String> options;
    private final String spot;
    private final String theme;
    private final String bg;
    private final String type;
    private final String colour;

    /**
     * Pass "change" for the setting this list edits. Any other string is used unchanged on every
     * tile, for example bg "red" on all tiles of the dice-type list.
     */
    public OptionAdapter(Context context, List<String> options, String spot, String theme, String bg, String type, String colour) {
        this.context = context;
        this.options = options;
        this.spot = spot;
        this.theme = theme;
        this.bg = bg;
        this.type = type;
        this.colour = colour;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView theme;
        final ImageView bg;
        final ImageView spots;

        ViewHolder(View itemView) {
            super(itemView);
            theme = itemView.findViewById(R.id.optionTheme);
            bg = itemView.findViewById(R.id.optionBg);
            spots = itemView.findViewById(R.id.optionSpots);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String option = options.get(position);
        String spot = pick(this.spot, option);
        // type is a name such as "d20". The characters after its first one give both the face
        // number and the background suffix. For example, "d20" with bg "red" gives face 20 and
        // drawable "redbgd20". A type that is not one character followed by digits makes parseInt
        // throw NumberFormatException.
        String type = pick(this.type, option);
        String theme = pick(this.theme, option);
        // Theme "default" is drawn with defaultpattern; any other theme is looked up by its own
        // name, such as "bluepattern".
        holder.theme.setImageResource(theme.equals("default") ? R.drawable.defaultpattern : MainActivity.getDrawableId(context, theme));
        holder.bg.setImageResource(MainActivity.getDrawableId(context, pick(bg, option) + "bg" + type));
        // As on the main screen, the die shows its highest face, and only a d6 uses the spot style.
        FaceImage.show(Integer.parseInt(type.substring(1)), ResourceName.prefix(type.equals("d6") ? spot : "num"), context, holder.spots);
        // MULTIPLY tints the face drawable by the colour. The colour name goes to a resource id
        // through getColorId, then to an ARGB value.
        holder.spots.setColorFilter(ContextCompat.getColor(context, MainActivity.getColorId(context, pick(colour, option))), PorterDuff.Mode.MULTIPLY);
        // option is captured per bind, so a tap always reports the option of the tile that was
        // bound, even after the holder is reused.
        holder.itemView.setOnClickListener(v -> listener.onOptionSelected(option));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Returns the tile's option for the edited setting and the fixed value otherwise. For example,
     * pick("change", "star") gives "star" and pick("d6", "star") gives "d6".
     */
    private static String pick(String setting, String option) {
        return setting.equals("change") ? option : setting;
    }
}
