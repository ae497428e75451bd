package com.ralnovia;

import static org.junit.Assert.assertEquals;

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

        showsWithTitle(main, R.id.nav_transactions, TransactionsFragment.class, "Transactions");
        showsWithTitle(main, R.id.nav_other, OtherTransactions.class, "Other Transactions");
        showsWithTitle(main, R.id.nav_goal, InvestmentGoalFragment.class, "Set Your Goal");
        showsWithTitle(main, R.id.nav_profile, ProfileFragment.class, "Profile");
        showsWithTitle(main, R.id.nav_more, MoreFragment.class, "More");
        showsWithTitle(main, R.id.nav_home, Home.class, "Home");
    }

    private static void showsWithTitle(MainActivity main, int navId, Class<? extends Fragment> cls, String title) {
        main.findViewById(navId).performClick();
        shown(main, cls);
        assertEquals(title, text(main.getWindow().getDecorView(), R.id.toolbar_title));
    }
}
