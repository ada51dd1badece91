/*
 * Checks an entered PIN against the stored one, decrypted with AesCrypto from AppPreferences' CD
 * and RN values on every tap, and on a match stops SecurityService and closes.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The PIN screen that SecurityService opens when the alarm goes off. The right PIN stops the
 * service, whose onDestroy stops the alarm and marks security inactive.
 */
public class PinActivity extends AppCompatActivity {

    AppPreferences preferences = new AppPreferences(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        final TextInputEditText textInputEditTextPin = findViewById(R.id.editTextPin);
        findViewById(R.id.buttonOk).setOnClickListener(v -> {
            String pin = textInputEditTextPin.getText().toString();
            String presentCd = "";
            // If decryption throws, presentCd stays empty, so every 4-digit entry is refused with
            // "Wrong PIN".
            try {
                presentCd = new AesCrypto().decrypt(preferences.getCd(), preferences.getRn());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same order as the set-PIN dialog: empty, then length, then comparison; e.g. "4321"
            // against a stored "1234" sets "Wrong PIN" and leaves the service running.
            if (pin.isEmpty()) {
                textInputEditTextPin.setError("Enter PIN", null);
            } else if (pin.length() != 4) {
                textInputEditTextPin.setError("Enter 4-digit PIN", null);
            } else if (!pin.equals(presentCd)) {
                textInputEditTextPin.setError("Wrong PIN", null);
            } else {
                stopService(new Intent(PinActivity.this, SecurityService.class));
                finish();
            }
        });
    }
}
