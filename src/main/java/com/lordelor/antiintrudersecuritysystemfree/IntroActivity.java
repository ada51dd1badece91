/*
 * Shows the intro as a ViewPager whose adapter, IntroPagerAdapter, gets a fixed list of three
 * IntroItem slides, each with a title, a description, a drawable and a color resource used as the
 * background.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

/**
 * Intro slides shown on the first start; back returns to the main screen.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The list order is the slide order: MainActivityTest checks that the first page's title
        // is "Arm with a PIN".
        viewPager.setAdapter(new IntroPagerAdapter(this, Arrays.asList(
                new IntroItem("Arm with a PIN", "Set a 4-digit PIN with the activation button; the same button arms the app.", R.drawable.pincolor, R.color.colorPrimaryDark),
                new IntroItem("Alarm when moved", "When the phone is moved, the alarm sounds and the PIN screen comes up. Only your PIN stops it.", R.drawable.alarmblue, R.color.colorTimerRed),
                new IntroItem("Intruder's photo", "With the security camera on, the front camera takes the intruder's photo.", R.drawable.cam, R.color.colorPrimary))));
    }
}
