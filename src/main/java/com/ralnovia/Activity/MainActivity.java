/*
 * Hosts every main screen. onCreate installs the toolbar with its own title hidden, wires the six
 * navigation buttons to this activity as their click listener, and shows Home on a fresh start.
 * Each tap builds a new fragment and swaps it into the container. Fragments call setToolbarTitle
 * to put their name in the toolbar's text view, so Home and the other screens assume this activity
 * hosts them.
 */
package com.ralnovia.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralnovia.Fragment.Home;
import com.ralnovia.Fragment.InvestmentGoalFragment;
import com.ralnovia.Fragment.MoreFragment;
import com.ralnovia.Fragment.OtherTransactions;
import com.ralnovia.Fragment.ProfileFragment;
import com.ralnovia.Fragment.TransactionsFragment;
import com.ralnovia.R;

/**
 * The main screen: a toolbar whose title the shown fragment sets, the fragment, and one button per
 * fragment. Home shows first.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar's own title is turned off so that only toolbar_title, set by the
        // fragments, shows text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        findViewById(R.id.nav_home).setOnClickListener(this);
        findViewById(R.id.nav_transactions).setOnClickListener(this);
        findViewById(R.id.nav_other).setOnClickListener(this);
        findViewById(R.id.nav_goal).setOnClickListener(this);
        findViewById(R.id.nav_profile).setOnClickListener(this);
        findViewById(R.id.nav_more).setOnClickListener(this);

        // After recreation the fragment manager restores the fragment that was showing. Replacing
        // it with Home here would discard that restored screen.
        if (savedInstanceState == null) {
            showFragment(new Home());
        }
    }

    /**
     * Called by the shown fragment, as Home does in onCreateView. It fails if called before
     * onCreate has found toolbar_title.
     */
    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    private void showFragment(Fragment fragment) {
        // replace without addToBackStack keeps no history, so Back leaves the activity rather than
        // returning to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onClick(View view) {
        // Every tap builds a fresh fragment, even for the screen already shown, so that screen
        // reloads its data.
        switch (view.getId()) {
            case R.id.nav_home:
                showFragment(new Home());
                break;
            case R.id.nav_transactions:
                showFragment(new TransactionsFragment());
                break;
            case R.id.nav_other:
                showFragment(new OtherTransactions());
                break;
            case R.id.nav_goal:
                showFragment(new InvestmentGoalFragment());
                break;
            case R.id.nav_profile:
                showFragment(new ProfileFragment());
                break;
            case R.id.nav_more:
                showFragment(new MoreFragment());
                break;
        }
    }
}
