/*
 * Static helpers that hide or show an activity's soft keyboard through InputMethodManager. They
 * keep no state.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard of an activity's focused view.
 */
public class KeyboardUtils {
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token covers the whole window, so this hides the keyboard whichever
        // view has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view nothing is shown. SHOW_IMPLICIT also leaves the system free to
        // decline.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
