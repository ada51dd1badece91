package com.lordelor.antiintrudersecuritysystemfree;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * About text with the privacy-policy link, and the FAQs; opened with "isClickedHelp" it starts at
 * the FAQs.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        if (getIntent().getBooleanExtra("isClickedHelp", false)) {
            final ScrollView scrollView = findViewById(R.id.scrollView);
            final View faqView = findViewById(R.id.textViewFaq);
            scrollView.post(() -> scrollView.scrollTo(0, faqView.getTop()));
        }
    }
}
