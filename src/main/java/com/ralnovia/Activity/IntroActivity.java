/*
 * Shows a three-slide introduction the first time the app runs, then moves to the login screen.
 * onCreate reads "firstTime" from the default shared preferences. onFinish starts Login_Activity,
 * stores the flag as false and then lets the library finish, so later launches pass straight
 * through. onFinish needs preferences, which onCreate assigns before either path.
 */
package com.ralnovia.Activity;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.SlideFragmentBuilder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralnovia.R;

public class IntroActivity extends MaterialIntroActivity {

    /**
     * Assigned in onCreate before any call to onFinish, which writes to it.
     */
    SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "firstTime" defaults to true, so the slides show on first launch. Once it is stored as
        // false, onFinish() runs at once and the slides are skipped.
        if(!preferences.getBoolean("firstTime",true)){
            onFinish();
        }
        else{
            // The three slides are built the same way, with colour, image, title and text, and
            // appear in the order they are added.
            SlideFragmentBuilder slide1 = new SlideFragmentBuilder();
            slide1.backgroundColor(R.color.colorPrimaryDark);
            slide1.buttonsColor(R.color.colorPrimary);
            slide1.image(R.drawable.logo);
            slide1.title("Headline 1");
            slide1.description("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua.");
            addSlide(slide1.build());

            SlideFragmentBuilder slide2 = new SlideFragmentBuilder();
            slide2.backgroundColor(R.color.colorPrimaryDark);
            slide2.buttonsColor(R.color.colorPrimary);
            slide2.image(R.drawable.logo);
            slide2.title("Headline 2");
            slide2.description("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua.");
            addSlide(slide2.build());


            SlideFragmentBuilder slide3 = new SlideFragmentBuilder();
            slide3.backgroundColor(R.color.colorPrimaryDark);
            slide3.buttonsColor(R.color.colorPrimary);
            slide3.image(R.drawable.logo);
            slide3.title("Headline 3");
            slide3.description("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua.");
            addSlide(slide3.build());

        }
    }

    @Override
    public void onFinish() {
        Intent main = new Intent(getApplicationContext(),Login_Activity.class);
        startActivity(main);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("firstTime", false);
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // quick relaunch still reads false.
        editor.apply();

        super.onFinish();
    }
}
