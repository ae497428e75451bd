// Stand-in for material-intro-screen (agency.tango.android:material-intro-screen), which is not
// served here; it holds only the members the app calls. Views are built in code.
package agency.tango.materialintroscreen;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/** One slide: background colour, image, title and description, all passed in its arguments. */
public class SlideFragment extends Fragment {
    static final String BACKGROUND_COLOR = "background_color";
    static final String BUTTONS_COLOR = "buttons_color";
    static final String IMAGE = "image";
    static final String TITLE = "title";
    static final String DESCRIPTION = "description";

    public SlideFragment() {
    }

    /** Colour resource of the slide's background (0 if none). */
    public int backgroundColor() {
        return getArguments() == null ? 0 : getArguments().getInt(BACKGROUND_COLOR);
    }

    /** Colour resource of the activity's buttons while this slide shows (0 if none). */
    public int buttonsColor() {
        return getArguments() == null ? 0 : getArguments().getInt(BUTTONS_COLOR);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        layout.setPadding(pad, pad, pad, pad);
        if (backgroundColor() != 0) {
            layout.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), backgroundColor()));
        }

        ImageView image = new ImageView(inflater.getContext());
        if (args.getInt(IMAGE) != 0) {
            image.setImageResource(args.getInt(IMAGE));
        }
        layout.addView(image);

        TextView title = new TextView(inflater.getContext());
        title.setText(args.getString(TITLE));
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, pad, 0, pad / 2);
        layout.addView(title);

        TextView description = new TextView(inflater.getContext());
        description.setText(args.getString(DESCRIPTION));
        description.setTextColor(Color.WHITE);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setGravity(Gravity.CENTER);
        layout.addView(description);
        return layout;
    }
}
