/*
 * Checks MainActivity's bottom navigation: it opens on Home, and each nav button swaps in its
 * fragment and sets the toolbar title. showsWithTitle clicks the button, waits for the fragment,
 * checks the title and returns the fragment's view for any further wait.
 */
package com.ralnovia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Fragment.Home;
import com.ralnovia.Fragment.InvestmentGoalFragment;
import com.ralnovia.Fragment.MoreFragment;
import com.ralnovia.Fragment.OtherTransactions;
import com.ralnovia.Fragment.ProfileFragment;
import com.ralnovia.Fragment.TransactionsFragment;

import org.junit.Test;

public class MainScreenTest extends AppTestCase {
    @Test
    public void opensOnHomeAndEachNavButtonShowsItsFragmentWithItsTitle() {
        loginAs("1");
        MainActivity main = start(MainActivity.class);
        shown(main, Home.class);
        assertEquals("Home", text(main.getWindow().getDecorView(), R.id.toolbar_title));

        // A screen whose replies are still on their way is left only once they are in, as a user
        // would after a look at its figures.
        final View transactions = showsWithTitle(main, R.id.nav_transactions, TransactionsFragment.class, "Transactions");
        // A non-empty list means the transactions reply has been applied.
        waitFor(() -> ((ListView) transactions.findViewById(R.id.listView)).getCount() > 0);
        final View other = showsWithTitle(main, R.id.nav_other, OtherTransactions.class, "Other Transactions");
        waitFor(() -> other.findViewById(R.id.layout_sms).getVisibility() == View.VISIBLE);
        final View goal = showsWithTitle(main, R.id.nav_goal, InvestmentGoalFragment.class, "Set Your Goal");
        waitFor(() -> goal.findViewById(R.id.layout_list).getVisibility() == View.VISIBLE);
        showsWithTitle(main, R.id.nav_profile, ProfileFragment.class, "Profile");
        showsWithTitle(main, R.id.nav_more, MoreFragment.class, "More");
        // Ending on Home checks that going back to the first screen also restores its title.
        showsWithTitle(main, R.id.nav_home, Home.class, "Home");
    }

    private static View showsWithTitle(MainActivity main, int navId, Class<? extends Fragment> cls, String title) {
        main.findViewById(navId).performClick();
        // shown hands back the fragment for the given class, and its view is what the callers wait
        // on.
        View view = shown(main, cls).getView();
        assertEquals(title, text(main.getWindow().getDecorView(), R.id.toolbar_title));
        return view;
    }
}
