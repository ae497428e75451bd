package com.ralnovia.Activity;

import agency.tango.materialintroscreen.MaterialIntroActivity;
import agency.tango.materialintroscreen.SlideFragmentBuilder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ralnovia.R;

public class IntroActivity extends MaterialIntroActivity {

    SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "firstTime" defaults to true, so the slides show on first launch. Once it is stored as
        // false, o() runs at once and the slides are skipped.
        if(!preferences.getBoolean("firstTime",true)){
            o();
        }
        else{
            SlideFragmentBuilder slide1 = new SlideFragmentBuilder();
            slide1.a(R.color.colorPrimaryDark);
            slide1.b(R.color.colorPrimary);
            slide1.c(R.drawable.logo);
            slide1.b("Headline 1");
            slide1.a("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua.");
            // Slides appear in the order they are added.
            a(slide1.a());

            SlideFragmentBuilder slide2 = new SlideFragmentBuilder();
            slide2.a(R.color.colorPrimaryDark);
            slide2.b(R.color.colorPrimary);
            slide2.c(R.drawable.logo);
            slide2.b("Headline 2");
            slide2.a("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua.");
            a(slide2.a());


            SlideFragmentBuilder slide3 = new SlideFragmentBuilder();
            slide3.a(R.color.colorPrimaryDark);
            slide3.b(R.color.colorPrimary);
            slide3.c(R.drawable.logo);
            slide3.b("Headline 3");
            slide3.a("Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua.");
            a(slide3.a());

        }
    }

    @Override
    public void o() {
        Intent main = new Intent(getApplicationContext(),Login_Activity.class);
        startActivity(main);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("firstTime", false);
        editor.apply();

        super.o();
    }
}
