/*
 * Drives arming from the main screen. The activation button's listener picks one of three paths
 * from AppPreferences: while activated it opens PinActivity, on the first launch it shows the
 * set-PIN dialog, and otherwise it arms at once through activate(). The dialog encrypts and stores
 * the PIN, clears the first-launch flag and then calls activate(), which starts SecurityService as
 * a foreground service. onResume and onPause record in the preferences whether this screen is in
 * front, and onResume redraws the button label from the activated flag.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import java.util.UUID;

/**
 * Main screen. The activation button sets the PIN at the first activation, arms the app by
 * starting SecurityService, and while security is active opens the PIN screen to disarm it.
 */
public class MainActivity extends AppCompatActivity {

    AppPreferences preferences = new AppPreferences(this);
    Button activateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activateButton = findViewById(R.id.buttonActivate);
        // The activated check comes first, so while security is on a tap opens the PIN screen
        // instead of starting the service again.
        activateButton.setOnClickListener(v -> {
            if (preferences.isActivated()) {
                startActivity(new Intent(MainActivity.this, PinActivity.class));
            } else if (preferences.isFirstLaunch()) {
                showSetPinDialog();
            } else {
                activate();
            }
        });
        findViewById(R.id.buttonSettings).setOnClickListener(v -> startActivity(new Intent(MainActivity.this, SettingActivity.class)));

        // SecurityService posts its notifications on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("channel1", "Security", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Checked only when savedInstanceState is null, so recreating the activity, e.g. after a
        // rotation, does not start the intro again.
        if (savedInstanceState == null && preferences.isFirstLaunch()) {
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        preferences.setAppForegroundState(true);
        // Redrawn on each resume because the activated flag can change while this screen is
        // hidden, e.g. when the right PIN on PinActivity stops the service.
        activateButton.setText(preferences.isActivated() ? "Security is Active, Tap to Disarm" : "Activate Security");
    }

    @Override
    protected void onPause() {
        preferences.setAppForegroundState(false);
        super.onPause();
    }

    public void activate() {
        ContextCompat.startForegroundService(this, new Intent(this, SecurityService.class));
        activateButton.setText("Security is Active, Tap to Disarm");
    }

    /**
     * The PIN and its confirmation, on pin_layout. The PIN is stored the way SettingActivity
     * stores a changed one: AesCrypto-encrypted under "CD", with the key under "RN".
     */
    public void showSetPinDialog() {
        final View viewLocal = getLayoutInflater().inflate(R.layout.pin_layout, null);
        final TextInputEditText textInputEditTextPin = viewLocal.findViewById(R.id.editTextPin);
        final TextInputEditText textInputEditTextConfirmPin = viewLocal.findViewById(R.id.editTextPinConfirm);
        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this, R.style.myDialog)
                .setMessage("Set PIN")
                .setView(viewLocal)
                .setPositiveButton("Ok", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // Replaced after show() so that a refused PIN keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String pin = textInputEditTextPin.getText().toString();
            String confirmPin = textInputEditTextConfirmPin.getText().toString();
            // Checks stop at the first failure: empty, then length, then match; e.g. "12"/"12"
            // fails the length check before the confirmation is compared.
            if (pin.isEmpty()) {
                textInputEditTextPin.setError("Enter PIN", null);
                textInputEditTextPin.requestFocus();
            } else if (pin.length() != 4) {
                textInputEditTextPin.setError("Enter 4-digit PIN", null);
                textInputEditTextPin.requestFocus();
            } else if (!pin.equals(confirmPin)) {
                textInputEditTextConfirmPin.setError("PIN doesn't match", null);
                textInputEditTextConfirmPin.requestFocus();
            } else {
                // An existing key under "RN" is reused and only a missing one is replaced by a
                // random UUID string; the key and the new "CD" are written together.
                String rn = preferences.getRn().isEmpty() ? UUID.randomUUID().toString() : preferences.getRn();
                try {
                    // If encryption throws, the method returns before anything is written: the
                    // dialog stays open and the first-launch flag stays set, so the next tap shows
                    // the dialog again.
                    String cd = new AesCrypto().encrypt(pin, rn);
                    getSharedPreferences("appSP", Context.MODE_PRIVATE).edit()
                            .putString("RN", rn).putString("CD", cd).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The flag is cleared and the app armed only after the PIN has been stored.
                preferences.setFirstLaunch(false);
                dialog.dismiss();
                activate();
            }
        });
    }
}
