/*
 * Shows a menu of five fixed titles and turns a tap on each into a screen change. onCreateView
 * inflates the layout, sets the toolbar title through the hosting MainActivity, loads the shared
 * preferences into a static field and then wires the list. The click listener dispatches on the
 * tapped position: it opens the password screen, opens one of three web pages in WebActivity, or
 * shows the logout dialog from the shared app utilities. The order of menuItems and the cases of
 * that switch have to stay aligned.
 */
package com.ralnovia.Fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.adapter.TitleArrayAdapter;
import app.util.AppConstants;

import com.ralnovia.Activity.ChangePassActivity;
import com.ralnovia.Activity.MainActivity;
import com.ralnovia.Activity.WebActivity;
import com.ralnovia.R;

public class MoreFragment extends Fragment {
    static SharedPreferences prefs;
    /**
     * Indexes 0 to 4 here line up with cases 0 to 4 in the click listener, so inserting or
     * reordering a title shifts which action each row triggers.
     */
    String[] menuItems = new String[]{"Change Password", "Privacy Policy", "Terms & Condition", "About Us", "Logout"};


    ListView listView;

    TitleArrayAdapter menuAdapter;

    /**
     * Starts WebActivity with the page address and the heading in the WEB_URL and TITLE extras of
     * the intent.
     */
    private void openWebPage(String url, String title) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("WEB_URL", url);
        startActivity(intent);
    }

    private void setupListView(View view) {
        listView = (ListView) view.findViewById(R.id.list);

        menuAdapter = new TitleArrayAdapter(menuItems, getActivity());
        listView.setAdapter(menuAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final String item = (String) listView.getItemAtPosition(position);
                // Dispatch goes by position, not by the row text read above; a position outside 0
                // to 4 matches no case and does nothing.
                switch (position) {
                    case 0:
                        openChangePassword();
                        break;
                    case 1:
                        openWebPage("https://www.backend.example/ralnovia/welcome/privacy_policy", "Privacy Policy");
                        break;

                    case 2:
                        openWebPage("https://www.backend.example/ralnovia/welcome/terms", "Terms & Conditions");
                        break;

                    case 3:
                        openWebPage("https://www.backend.example/ralnovia/welcome/about", "About Us");
                        break;
                    case 4:
                        AppConstants.appUtils.showLogoutDialog(getActivity());
                        break;
                }
            }

        });
    }

    private void openChangePassword() {
        Intent i = new Intent(getActivity(), ChangePassActivity.class);
        startActivity(i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // The cast below requires the host activity to be a MainActivity; any other host throws
        // ClassCastException before the list is set up.
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.cap_more));

        prefs = getActivity().getSharedPreferences("APP_SHARED", android.content.Context.MODE_PRIVATE);

        String userId = prefs.getString("user_id", null);
        setupListView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView returns, so this activity title is applied after
        // the toolbar title set there.
        getActivity().setTitle("HOME");
    }
}
