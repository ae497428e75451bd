// Stand-in for material-intro-screen (agency.tango.android:material-intro-screen), which is not
// served here; it holds only the members the app calls. Views are built in code.
package agency.tango.materialintroscreen;

import android.os.Bundle;

public class SlideFragmentBuilder {
    private final Bundle args = new Bundle();

    public SlideFragmentBuilder backgroundColor(int colorRes) {
        args.putInt(SlideFragment.BACKGROUND_COLOR, colorRes);
        return this;
    }

    public SlideFragmentBuilder buttonsColor(int colorRes) {
        args.putInt(SlideFragment.BUTTONS_COLOR, colorRes);
        return this;
    }

    public SlideFragmentBuilder image(int drawableRes) {
        args.putInt(SlideFragment.IMAGE, drawableRes);
        return this;
    }

    public SlideFragmentBuilder title(String title) {
        args.putString(SlideFragment.TITLE, title);
        return this;
    }

    public SlideFragmentBuilder description(String description) {
        args.putString(SlideFragment.DESCRIPTION, description);
        return this;
    }

    public SlideFragment build() {
        SlideFragment slide = new SlideFragment();
        slide.setArguments(new Bundle(args));
        return slide;
    }
}
