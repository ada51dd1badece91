/*
 * Android settings screen where the user toggles the alarm and the security camera, picks an alarm
 * tone, sets the media volume and changes the four-digit PIN, with most choices saved through the
 * preferences object. onCreate reads the saved flags to set each icon and label, starts the
 * permission flow and attaches the tap listeners. showActionDialog builds every multi-purpose
 * dialog from one integer class number (0 permissions, 6 overlay setting, 1 tone picker, 3 volume,
 * 4 plain), and its button and dismiss handlers switch on that same number. Enabling the camera
 * runs a chain: a hardware check, the camera permission with code 3, the storage permission with
 * code 4, and a one-time note dialog, after which the flag is set. Disabling the camera forces the
 * alarm back on. Short sound effects live in MediaPlayer fields that are released on completion or
 * when their dialog closes, so any code that reads those fields checks them for null first.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

public
class SettingActivity extends AppCompatActivity {

    /**
     * Only imageView, smsImageView and cameraQualityImageView are limited to a fixed toast. The
     * rest open dialogs or flip saved flags, and alarm, volume, camera and PIN also show the saved
     * state through their image.
     */
    ImageView imageView, smsImageView,
            alarmImageView,
            volumeImageView,
            toneImageView,
            cameraImageView,
            changePinImageView,
            volumeIconImageView,
            cameraQualityImageView;
    TextView alarmTextView, volumeTextView, cameraTextView;
    /**
     * Tone preview player. It is created when the tone dialog opens and replaced by toneRadio on
     * each pick. Its own completion listener and the tone dialog's dismiss listener both null it,
     * so every user checks for null before touching it.
     */
    MediaPlayer alarmPlayer = null;
    /**
     * Tap sound shared by the alarm toggle, the camera toggle and enableCamera. Each tap creates a
     * fresh player and assigns it here.
     */
    MediaPlayer tickPlayer = null;
    RadioButton sonicRadio, policeRadio, attentionAlarmRadio,
            raidSirenRadio, nuclearAlarmRadio;
    /**
     * Reassigned each time a class 0 or class 6 dialog is built. The button handlers read this
     * field at click time, not a local copy, so they see the checkbox of whichever such dialog was
     * built last.
     */
    CheckBox dontShowCheckBox;
    SeekBar volumeSeekBar;
    AudioManager audioManager;
    ActionBar supportActionBar;
    /**
     * volume holds the seek bar's latest progress: onProgressChanged writes it and
     * onStopTrackingTouch reads it. maxVolume is the music stream maximum, read once in onCreate
     * and used for the icon bands and in onResume.
     */
    int volume, maxVolume;
    /**
     * Short confirmation sound played once per finished volume drag. A still-playing one is
     * released before the next is created.
     */
    MediaPlayer blipPlayer = null;
    /**
     * Link line shown under the checkbox in class 0 and class 6 dialogs. Like dontShowCheckBox, it
     * is rebound each time one of those dialogs is built.
     */
    TextView underDialogTextView;
    /**
     * The pair that the batch request and every hasPermissions check cover. The camera toggle
     * requests the same two permissions one at a time instead, with codes 3 and 4.
     */
    final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Request code for the batch request. onRequestPermissionsResult has no case for 1, so the
     * result of that request triggers no action here.
     */
    final int permissionRequestCode = 1;
    /**
     * Every saved setting on this screen goes through this object, except the new PIN ciphertext,
     * which showChangePinDialog writes straight into a SharedPreferences file.
     */
    AppPreferences preferences = new AppPreferences(this);


    //for checking permissions
    public static
    boolean hasPermissions(Context context, String... permissions) {
        // The loop returns false at the first permission that is not granted. Below API 23, or
        // with a null context or array, the loop is skipped and the method returns true, and an
        // empty array also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds one AlertDialog whose content, cancel rules, buttons and dismiss action all switch on
     * classNumber. Class 3 gets neither title nor message and every other class gets both. The
     * custom view is inflated before the switch so each case can find its widgets in it. A class
     * number with no case below leaves the dialog built but never shown.
     */
    public
    void showActionDialog(int classNumber, String title, String msg, String pButton, String nButton, int viewLayoutId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this, R.style.myDialog);

        final View viewLocal = getLayoutInflater().inflate(viewLayoutId, null);

        final int classId = classNumber;
        if (classNumber != 3) {
            builder.setTitle(title);
            builder.setMessage(msg);
        }

        builder.setView(viewLocal);
        DialogInterface.OnClickListener pOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (classId) {
                    // Saves the checkbox first, so that once it is ticked, later class 0 calls
                    // skip the dialog and request at once. Then it asks for both permissions
                    // together with code 1.
                    case 0:
                        //'do not show' checkbox state saved

                        if (dontShowCheckBox.isChecked()) {
                            preferences.setPermDialogState(true);

                        } else {
                            preferences.setPermDialogState(false);
                        }

                        ActivityCompat.requestPermissions(SettingActivity.this, permissions, permissionRequestCode);
                        break;

                    // Saves the checkbox, then opens the system overlay screen for this package
                    // with request code 99. onActivityResult resumes the flow when the user
                    // returns.
                    case 6:
                        //'do not show' checkbox state saved

                        if (dontShowCheckBox.isChecked()) {

                            preferences.setDrawDialogState(true);

                        } else {
                            preferences.setDrawDialogState(false);
                        }

                        //enable 'display over other apps' setting
                        Intent intentOverlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        SettingActivity.this.startActivityForResult(intentOverlay, 99);
                        break;
                }
            }
        };

        DialogInterface.OnClickListener nOnClickListener = new DialogInterface.OnClickListener() {

            @Override
            public
            void onClick(DialogInterface dialog, int which) {
                switch (classId) {
                    // Sends the user to this app's system details page to grant permissions by
                    // hand. The package here is a literal string, whereas case 6 builds its URI
                    // from getPackageName().
                    case 0:
                        //opens manage application window

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.lordelor.antiintrudersecuritysystemfree"));
                        SettingActivity.this.startActivity(intent);
                        break;
                    // Declining the overlay still records the checkbox. If any permission is
                    // missing it then shows the permission dialog, so the permission prompt
                    // follows the overlay prompt whichever button is pressed.
                    case 6:
                        dialog.dismiss();
                        if (dontShowCheckBox.isChecked()) {
                            preferences.setDrawDialogState(true);
                        } else {
                            preferences.setDrawDialogState(false);
                        }
                        //ask again if any permission is still missing
                        if (!hasPermissions(getApplicationContext(), permissions)) {
                            showActionDialog(0, "", "\nPlease allow all requested permissions in order to use the app's feature.", "Next", "Go Manually", R.layout.dialog_checkbox_layout);
                        }
                        break;
                }
            }


        };
        builder.setPositiveButton(pButton, pOnClickListener);
        builder.setNegativeButton(nButton, nOnClickListener);
        // Created before the switch so each case can set the window animation, the cancel rules
        // and whether the dialog is shown at all.
        final AlertDialog dialog = builder.create();

        //assigning id of views
        switch (classNumber) {
            // The permission dialog cannot be dismissed by back or by an outside touch, so the
            // user must pick one of its two buttons.
            case 0:
                dontShowCheckBox = viewLocal.findViewById(R.id.checkBoxDontShow);
                underDialogTextView = viewLocal.findViewById(R.id.tv_under_dialog);
                //textview with privacy policy link
                underDialogTextView.setVisibility(View.VISIBLE);
                underDialogTextView.setTextSize(13);
                underDialogTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                underDialogTextView.setPadding(8, 0, 0, 0);
                underDialogTextView.setMovementMethod(LinkMovementMethod.getInstance());
                underDialogTextView.setText("You can find more details regarding permission under privacy policy in 'About' section.", TextView.BufferType.SPANNABLE);
                // The text was set with BufferType.SPANNABLE, which is what makes this cast valid
                // and lets the span be added in place.
                Spannable spans = (Spannable) underDialogTextView.getText();
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public
                    void onClick(View widget) {
                        Uri uri = Uri.parse("http://policy-host.example/privacy-policy-free/");
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                        SettingActivity.this.startActivity(myIntent);
                    }
                };

                // In the sentence above, 53 is the first letter of "privacy" and 67 is one past
                // the last letter of "policy", so the link covers exactly "privacy policy". Any
                // edit to the sentence means recomputing both offsets.
                spans.setSpan(clickSpan, 53, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                dialog.getWindow().getAttributes().windowAnimations = R.style.left_right;
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // Once "do not show" has been saved, the dialog is never displayed (hide on a
                // dialog that was never shown) and the request with code 1 goes out straight away.
                if (preferences.isPermDialogState()) {
                    dialog.hide();
                    ActivityCompat.requestPermissions(SettingActivity.this, permissions, permissionRequestCode);
                } else {
                    dialog.show();
                }
                break;

            case 6:
                dontShowCheckBox = viewLocal.findViewById(R.id.checkBoxDontShow);
                underDialogTextView = viewLocal.findViewById(R.id.tv_under_dialog);

                //textview with faq link
                underDialogTextView.setVisibility(View.VISIBLE);
                underDialogTextView.setTextSize(13);
                underDialogTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                underDialogTextView.setPadding(8, 0, 0, 0);
                underDialogTextView.setMovementMethod(LinkMovementMethod.getInstance());
                underDialogTextView.setText("You can find more details regarding this under FAQs in 'About' section.", TextView.BufferType.SPANNABLE);
                Spannable spans2 = (Spannable) underDialogTextView.getText();
                ClickableSpan clickSpan2 = new ClickableSpan() {
                    @Override
                    public
                    void onClick(View widget) {
                        Intent helpIntent = new Intent(SettingActivity.this, AboutActivity.class);
                        helpIntent.putExtra("isClickedHelp", true);
                        SettingActivity.this.startActivity(helpIntent);
                    }
                };

                // 47 to 51 spans the word "FAQs" in the sentence above. The link opens
                // AboutActivity with isClickedHelp set to true.
                spans2.setSpan(clickSpan2, 47, 51, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                dialog.getWindow().getAttributes().windowAnimations = R.style.left_right;
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // With the skip state saved, no overlay dialog appears and the overlay setting
                // itself is not rechecked. The flow moves on to the permission dialog only if some
                // permission is missing.
                if (preferences.isDrawDialogState()) {
                    dialog.hide();
                    //ask for the missing permissions
                    if (!hasPermissions(getApplicationContext(), permissions)) {
                        showActionDialog(0, "", "\nPlease allow all requested permissions in order to use the app's feature.", "Next", "Go Manually", R.layout.dialog_checkbox_layout);
                    }
                } else {
                    dialog.show();
                    // The dialog's built-in message view can be looked up only after show(), which
                    // is why this lookup follows it. It then gets the same link handling as the
                    // line under the checkbox.
                    TextView textViewLocal = dialog.findViewById(android.R.id.message);
                    textViewLocal.setMovementMethod(LinkMovementMethod.getInstance());
                }

                break;
            case 1:
                // Created but not started. It gives toneRadio a player to stop and the dismiss
                // listener a player to release, and toneRadio replaces it on every pick.
                alarmPlayer = MediaPlayer.create(SettingActivity.this, R.raw.nuclear_alarm);
                sonicRadio = viewLocal.findViewById(R.id.sonic);
                policeRadio = viewLocal.findViewById(R.id.police);
                attentionAlarmRadio = viewLocal.findViewById(R.id.attention_alarm);
                raidSirenRadio = viewLocal.findViewById(R.id.raid_siren);
                nuclearAlarmRadio = viewLocal.findViewById(R.id.nuclear_alarm);

                // Pre-checks the radio whose name matches the saved tone. These five strings are
                // exactly the names toneRadio saves. A saved name matching none leaves every radio
                // unchecked.
                String savedTone = preferences.getAlarmTone();
                if (savedTone.equals("sonic"))
                    sonicRadio.setChecked(true);
                if (savedTone.equals("police"))
                    policeRadio.setChecked(true);
                if (savedTone.equals("attention_alarm"))
                    attentionAlarmRadio.setChecked(true);
                if (savedTone.equals("raid_siren"))
                    raidSirenRadio.setChecked(true);
                if (savedTone.equals("nuclear_alarm"))
                    nuclearAlarmRadio.setChecked(true);
                dialog.show();
                break;
            case 3:
                volumeTextView = viewLocal.findViewById(R.id.tv_vol);
                volumeSeekBar = viewLocal.findViewById(R.id.seekBar);
                volumeIconImageView = viewLocal.findViewById(R.id.volIconDialog);

                //to set the custom volume level
                int vol = preferences.getVolumeLevel(maxVolume);

                // Icon bands, worked for a stream maximum of 15: divider is 5, divider2 is 15/2+3
                // = 10 and maxVol is 14. So 0 shows mute, 1–5 volume_5, 6–10 volume_10, 11–14
                // volume_full, and 15 falls to the else branch as volume_max. The same bands are
                // applied again after each drag.
                final int divider = maxVolume / 3;
                final int divider2 = (maxVolume / 2) + 3;
                final int maxVol = maxVolume - 1;
                if (vol == 0) {
                    volumeIconImageView.setImageResource(R.drawable.mute);
                } else if (vol >= 1 && vol <= divider) {
                    volumeIconImageView.setImageResource(R.drawable.volume_5);
                } else if (vol > divider && vol <= divider2) {
                    volumeIconImageView.setImageResource(R.drawable.volume_10);
                } else if (vol > divider2 && vol <= maxVol) {
                    volumeIconImageView.setImageResource(R.drawable.volume_full);
                } else {
                    volumeIconImageView.setImageResource(R.drawable.volume_max);
                }
                // Progress is set before the listener is attached, so the initial position neither
                // changes the stream volume nor marks the bar as changed.
                volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeSeekBar.setProgress(vol);
                volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Set by every progress change and cleared after saving. A touch that never
                    // moves the thumb therefore plays no blip and writes nothing.
                    boolean changed = false;

                    @Override
                    public
                    void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        changed = true;
                        volumeTextView.setText(progress + "");
                        volume = progress;
                        // The stream volume follows the thumb live. Flag 0 asks for no system
                        // volume panel or sound.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    }

                    @Override
                    public
                    void onStartTrackingTouch(SeekBar seekBar) {
                        //doesn't need it here
                    }

                    @Override
                    public
                    void onStopTrackingTouch(SeekBar seekBar) {
                        // Icon refresh, blip and save happen once per drag, when the finger lifts,
                        // not on every step of progress.
                        if (changed) {
                            volumeTextView.setText(volume + "");

                            if (volume == 0) {
                                volumeIconImageView.setImageResource(R.drawable.mute);
                            } else if (volume >= 1 && volume <= divider) {
                                volumeIconImageView.setImageResource(R.drawable.volume_5);
                            } else if (volume > divider && volume <= divider2) {
                                volumeIconImageView.setImageResource(R.drawable.volume_10);
                            } else if (volume > divider2 && volume <= maxVol) {
                                volumeIconImageView.setImageResource(R.drawable.volume_full);
                            } else {
                                volumeIconImageView.setImageResource(R.drawable.volume_max);
                            }

                            try {
                                // A blip that is still playing is stopped and released before the
                                // field is replaced. One that has finished was already released
                                // and nulled by its completion listener.
                                if (blipPlayer != null && blipPlayer.isPlaying()) {
                                    blipPlayer.stop();
                                    blipPlayer.reset();
                                    blipPlayer.release();
                                    blipPlayer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            blipPlayer = MediaPlayer.create(SettingActivity.this, R.raw.blip);
                            blipPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public
                                void onPrepared(MediaPlayer mp) {
                                    if (blipPlayer != null) {
                                        blipPlayer.start();
                                    }
                                }
                            });
                            // After a single play the blip releases itself and clears the field,
                            // leaving nothing for the next drag to stop.
                            blipPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public
                                void onCompletion(MediaPlayer mp) {
                                    try {
                                        if (blipPlayer != null) {
                                            blipPlayer.stop();
                                            blipPlayer.reset();
                                            blipPlayer.release();
                                            blipPlayer = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // The level is saved only when the drag ends. onResume reapplies this
                            // saved value to the stream whenever the screen returns.
                            preferences.setVolumeLevel(volume);
                            changed = false;
                        }
                    }
                });
                volumeTextView.setText(preferences.getVolumeLevel(volumeSeekBar.getProgress()) + "");

                // requireNonNull throws at once if the dialog has no window. Otherwise top gravity
                // and the up-down animation pin the volume dialog to the top of the screen.
                Objects.requireNonNull(dialog.getWindow()).setGravity(Gravity.TOP);
                dialog.getWindow().getAttributes().windowAnimations = R.style.trans_up_down;
                dialog.show();
                break;
            case 4:
                dialog.show();
                break;
        }

        // Registered after show() in the cases above. It still takes effect because the dialog
        // consults it only when it is dismissed.
        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public
                    void onDismiss(DialogInterface dialog) {
                        switch (classId) {
                            case 1:
                                try {
                                    // Stops and releases the tone player, playing or not, when
                                    // the tone dialog closes.
                                    if (alarmPlayer != null) {
                                        alarmPlayer.stop();
                                        alarmPlayer.reset();
                                        alarmPlayer.release();
                                        alarmPlayer = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3:
                                // After the volume dialog closes, the main screen's volume icon is
                                // refreshed from the saved level: grey for zero, coloured for
                                // anything else.
                                if (preferences.getVolumeLevel(volumeSeekBar.getProgress()) == 0) {
                                    volumeImageView.setImageResource(R.drawable.volumebw);
                                } else {
                                    volumeImageView.setImageResource(R.drawable.volume_color);
                                }
                                break;
                        }
                    }
                });
    }

    /**
     * Text-only dialog with a single button, where msg is a string resource id. Class 4 opens the
     * hard-coded store page. Class 5 records that the camera note was seen and then enables the
     * camera. Back dismisses it but an outside touch does not. Dismissing class 5 with back leaves
     * the camera off, so the note appears again on the next attempt.
     */
    public
    void showSimpleDialog(int classNumber, String title, int msg, String pButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this, R.style.myDialog);
        final int classId = classNumber;
        builder.setTitle(title);
        builder.setMessage(msg);
        DialogInterface.OnClickListener pOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (classId) {
                    case 4:
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.lordelor.antiintrudersecuritysystempro");
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                        SettingActivity.this.startActivity(myIntent);
                        break;

                    case 5:
                        // The flag must be set before calling enableCamera, so that call takes its
                        // enabling branch instead of showing this note again.
                        preferences.setCam(true);
                        enableCamera();
                        break;
                }
            }


        };
        builder.setPositiveButton(pButton, pOnClickListener);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * A fresh Toast per call. It inflates the toast layout, paints its root ConstraintLayout with
     * backgroundResId and shows msg for the given Toast duration constant.
     */
    public
    void showToast(String msg, int backgroundResId, int duration) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toastlayout, null);
        TextView toastText = layout.findViewById(R.id.tv);
        ConstraintLayout constraintLayout = layout.findViewById(R.id.toastConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundResId);
        toastText.setText(msg);
        Toast toast = new Toast(this);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Closes the screen when the action-bar Up arrow is pressed, then lets the superclass report
     * the navigation result.
     */
    @Override
    public
    boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    /**
     * The first field takes the current PIN and the second the new one, whatever their ids say;
     * the hints set below tell the user which is which. Both listeners handed to the builder are
     * empty. Cancel keeps the dialog's default dismissal, and the OK button's View listener is
     * replaced once the dialog is shown.
     */
    public
    void showChangePinDialog() {
        LayoutInflater inflater = getLayoutInflater();
        final View viewLocal = inflater.inflate(R.layout.pin_layout, null);
        final TextInputEditText textInputEditTextPin = viewLocal.findViewById(R.id.editTextPin);
        final TextInputEditText textInputEditTextConfirmPin = viewLocal.findViewById(R.id.editTextPinConfirm);
        textInputEditTextPin.setHint(R.string.current_pin);
        textInputEditTextConfirmPin.setHint(R.string.new_pin);
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this, R.style.myDialog);
        builder.setMessage("Change PIN");
        builder.setView(viewLocal);
        DialogInterface.OnClickListener pOnClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


            }
        };
        DialogInterface.OnClickListener nOnClickListener = new DialogInterface.OnClickListener() {

            @Override
            public
            void onClick(DialogInterface dialog, int which) {

            }
        };


        builder.setPositiveButton("Ok", pOnClickListener);
        builder.setNegativeButton("Cancel", nOnClickListener);
        final AlertDialog dialog = builder.create();
        // getButton returns the button only after show(), so show() has to come before the
        // listener replacement below. The replacement also stops OK from closing the dialog on its
        // own, so only the dismiss() on success closes it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // set onclick to prevent redundant dismiss of the dialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public
                            void onClick(View arg0) {
                                String realCd = "";
                                String presentCd = "";
                                AesCrypto aesCrypto = new AesCrypto();
                                try {
                                    // If decrypting the stored PIN throws, presentCd stays empty.
                                    // The current-PIN field must hold four characters to reach the
                                    // comparison, so it cannot match an empty value and the user
                                    // sees "Wrong PIN".
                                    presentCd = aesCrypto.decrypt(preferences.getCd(), preferences.getRn());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                                TextInputEditText focus = null; //the first invalid field gets the focus

                                // Checks run in a fixed order and stop at the first failure:
                                // current empty, current not four characters, new empty, new not
                                // four characters, both equal, current wrong. For example, current
                                // "1234" and new "123" puts "PIN must be of 4-digit" on the second
                                // field and moves focus there.
                                if (textInputEditTextPin.getText().toString().isEmpty()) {

                                    textInputEditTextPin.setError("Enter PIN", null);
                                    focus = textInputEditTextPin;

                                } else if (textInputEditTextPin.getText().toString().length() != 4) {


                                    textInputEditTextPin.setError("Enter 4-digit PIN", null);
                                    focus = textInputEditTextPin;

                                } else {

                                    if (textInputEditTextConfirmPin.getText().toString().isEmpty()) {

                                        textInputEditTextConfirmPin.setError("Enter new PIN", null);
                                        focus = textInputEditTextConfirmPin;

                                    } else if (textInputEditTextConfirmPin.getText().toString().length() != 4) {

                                        textInputEditTextConfirmPin.setError("PIN must be of 4-digit", null);
                                        focus = textInputEditTextConfirmPin;

                                    } else {

                                        // A new PIN identical to the one typed as current is
                                        // rejected, with the error shown on the first field.
                                        if (textInputEditTextPin.getText().toString().equals(textInputEditTextConfirmPin.getText().toString())) {
                                            textInputEditTextPin.setError("Both field's value can't be same", null);
                                            focus = textInputEditTextPin;
                                        } else {


                                            // The typed current PIN must equal the decrypted
                                            // stored one exactly. Only then is the new value
                                            // encrypted and saved.
                                            if (textInputEditTextPin.getText().toString().equals(presentCd)) {

                                                realCd = textInputEditTextConfirmPin.getText().toString(); //getting the Security PIN from the user
                                                String cd = "";        //encrypting the PIN before saving
                                                try {
                                                    // Encrypts with the same preferences.getRn() value
                                                    // the decrypt step above used.
                                                    cd = aesCrypto.encrypt(realCd, preferences.getRn());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // Written straight into the appSP file under key CD.
                                                // apply() updates the in-memory copy at once and
                                                // writes to disk in the background.
                                                SharedPreferences sharedPreferences = getSharedPreferences("appSP",
                                                        Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("CD", cd);
                                                editor.apply();

                                                // The success path is the only one that dismisses
                                                // the dialog. The return skips the focus request
                                                // below.
                                                dialog.dismiss();

                                                showToast("PIN has been changed Successfully", R.drawable.toastbg_green, Toast.LENGTH_LONG);
                                                return;
                                            } else {
                                                textInputEditTextPin.setError("Wrong PIN", null);
                                                focus = textInputEditTextPin;
                                            }
                                        }

                                    }
                                }
                                // Every path that reaches this point has assigned focus, so the
                                // first invalid field takes focus with its error showing.
                                focus.requestFocus();

                            }
                        });

    }

    /**
     * Entry point of the permission flow, called from onCreate. From Android Q on, if the app
     * cannot draw overlays, it shows only the overlay dialog and returns. That dialog's buttons
     * and onActivityResult then chain into the permission dialog. In every other case it shows the
     * permission dialog only when an entry of permissions is missing.
     */
    public
    void requestRequiredPermissions() {


        //If user is using Android Q+ (10+), ask for 'system_alert_window/draw over ' permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(SettingActivity.this)) {

                showActionDialog(6, "", "\nYou are running on android 10 or higher so you need to enable 'display over other apps' setting for this app, which is required to bring the PIN screen in front, when the app triggers an alarm.", "Take me there", "Cancel", R.layout.dialog_checkbox_layout);
                return;
            } else {
                if (hasPermissions(this, permissions)) {
                    return;
                } else {
                    showActionDialog(0, "", "\nPlease allow all requested permissions in order to use the app's feature.", "Next", "Go Manually", R.layout.dialog_checkbox_layout);
                    return;
                }
            }


        } else {
            if (hasPermissions(this, permissions)) {
                return;
            } else {


                showActionDialog(0, "", "\nPlease allow all requested permissions in order to use the app's feature.", "Next", "Go Manually", R.layout.dialog_checkbox_layout);
                return;
            }


        }


    }

    /**
     * 99 is the code used when the overlay settings screen is opened. On return, resultCode and
     * the overlay state are both ignored: only the runtime permissions are checked, and the
     * permission dialog appears if any is missing.
     */
    @Override
    protected
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99) {
            if (!hasPermissions(getApplicationContext(), permissions)) {
                showActionDialog(0, "", "\nPlease allow all requested permissions in order to use the app's feature.", "Next", "Go Manually", R.layout.dialog_checkbox_layout);
            }
        }
    }

    @Override
    public
    void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Views and the audio manager are bound before requestRequiredPermissions and the state
     * rendering below, because the dialogs and icons use them.
     */
    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        imageView = findViewById(R.id.imageView);
        smsImageView = findViewById(R.id.imageViewSMS);
        alarmImageView = findViewById(R.id.imageViewAlarm);
        volumeImageView = findViewById(R.id.imageViewVol);
        toneImageView = findViewById(R.id.imageViewTone);
        cameraImageView = findViewById(R.id.imageViewCam);
        changePinImageView = findViewById(R.id.imageViewChangePin);
        cameraQualityImageView = findViewById(R.id.imageViewCam_ImageQuality);
        alarmTextView = findViewById(R.id.textViewAlarm);
        cameraTextView = findViewById(R.id.textViewCamToggle);


        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Read once here and not refreshed, so the volume bands and onResume both use the maximum
        // seen at creation.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        supportActionBar = getSupportActionBar();
        assert supportActionBar != null;
        supportActionBar.setTitle("Settings");
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        // Dialogs do not block, so the rest of onCreate keeps running and rendering state while a
        // permission prompt is on screen.
        requestRequiredPermissions();

        // Each label names what a tap does, so the alarm that is on shows "Disable Alarm".
        if (preferences.isAlarmEnabled()) {
            alarmImageView.setImageResource(R.drawable.alarmblue);
            alarmTextView.setText("Disable Alarm");
        } else {
            alarmImageView.setImageResource(R.drawable.alarmbw);
            alarmTextView.setText("Enable Alarm");
        }
        //getting the previous volume level and setting ui icon accordingly
        if (preferences.getVolumeLevel(50) == 0) {
            volumeImageView.setImageResource(R.drawable.volumebw);
        } else {
            volumeImageView.setImageResource(R.drawable.volume_color);
        }

        if (preferences.isCamEnabled()) {
            cameraTextView.setText("Disable Security Camera");
            cameraImageView.setImageResource(R.drawable.cam);
        } else {
            cameraTextView.setText("Enable Security Camera");
            cameraImageView.setImageResource(R.drawable.camclose);
        }
        // While isFirstLaunch reports true, the PIN icon is grey and tapping it shows a hint
        // instead of the change dialog.
        if (preferences.isFirstLaunch()) {
            changePinImageView.setImageResource(R.drawable.pinbw);
        } else {
            changePinImageView.setImageResource(R.drawable.pincolor);
        }
        // The alarm can be switched only while the camera is enabled; otherwise a toast explains
        // why. The optional tick is created before the flag flips, and the icon, toast and label
        // always reflect the new state.
        alarmImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public
            void onClick(View v) {


                if (!preferences.isCamEnabled()) {
                    showToast("This is a default app functionality, first enable Camera feature to disable Alarm", R.drawable.toastbg_black, Toast.LENGTH_LONG);
                } else {
                    if (preferences.isUiAudio()) {
                        tickPlayer = MediaPlayer.create(SettingActivity.this, R.raw.sfx_tick);
                        tickPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public
                            void onPrepared(MediaPlayer mp) {
                                if (tickPlayer != null) {
                                    tickPlayer.start();
                                }
                            }
                        });
                        // Releases mp, the player that actually finished, and clears the field
                        // only if it still holds that same player. A newer tick created by a later
                        // tap keeps its reference.
                        tickPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public
                            void onCompletion(MediaPlayer mp) {
                                try {
                                    mp.stop();
                                    mp.reset();
                                    mp.release();
                                    if (tickPlayer == mp) {
                                        tickPlayer = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    if (preferences.isAlarmEnabled()) {
                        preferences.setAlarmEnabled(false);
                        alarmImageView.setImageResource(R.drawable.alarmbw);
                        showToast("Disabled", R.drawable.toastbg_red, Toast.LENGTH_SHORT);
                        alarmTextView.setText("Enable Alarm");
                    } else {
                        preferences.setAlarmEnabled(true);
                        alarmImageView.setImageResource(R.drawable.alarmblue);
                        showToast("Enabled", R.drawable.toastbg_green, Toast.LENGTH_SHORT);
                        alarmTextView.setText("Disable Alarm");
                    }
                }
            }
        });
        // imageView and smsImageView only show an explanatory toast and change no settings.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public
            void onClick(View v) {
                showToast("This feature is available on pro version", R.drawable.toastbg_black, Toast.LENGTH_LONG);
            }
        });
        smsImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public
            void onClick(View v) {
                showToast("This feature is available on pro version", R.drawable.toastbg_black, Toast.LENGTH_LONG);
            }
        });

        // Turning the camera off takes effect at once. Turning it on goes through the hardware
        // check and the permission chain, and the flag, label and icon change only when that chain
        // reaches enableCamera.
        cameraImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public
            void onClick(View v) {


                if (preferences.isCamEnabled()) {
                    if (preferences.isUiAudio()) {
                        tickPlayer = MediaPlayer.create(SettingActivity.this, R.raw.sfx_tick);
                        tickPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public
                            void onPrepared(MediaPlayer mp) {
                                if (tickPlayer != null) {
                                    tickPlayer.start();
                                }
                            }
                        });
                        tickPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public
                            void onCompletion(MediaPlayer mp) {
                                try {
                                    mp.stop();
                                    mp.reset();
                                    mp.release();
                                    if (tickPlayer == mp) {
                                        tickPlayer = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    preferences.setCamEnable(false);
                    cameraTextView.setText("Enable Security Camera");
                    cameraImageView.setImageResource(R.drawable.camclose);
                    showToast("Disabled", R.drawable.toastbg_red, Toast.LENGTH_LONG);
                    // Turning the camera off also turns the alarm on. Together with the check in the
                    // alarm toggle, the alarm can't be switched off while the camera is off.
                    preferences.setAlarmEnabled(true);
                    alarmImageView.setImageResource(R.drawable.alarmblue);
                    alarmTextView.setText("Disable Alarm");

                } else {

                    // On a device without a camera, hasCameraFeature shows its own toast and the
                    // chain stops here.
                    if (hasCameraFeature()) {
                        requestCameraPermission();
                    }


                }

            }
        });
        cameraQualityImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                showToast("Not available in this version", R.drawable.toastbg_black, Toast.LENGTH_LONG);
            }
        });

        volumeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {

                // Class 3 takes its content only from volume_layout, because showActionDialog
                // skips the title and message for that class.
                showActionDialog(3, "", "", "", "", R.layout.volume_layout);
            }
        });

        toneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {

                // Opens the tone picker. toneRadio handles the radios, and closing the dialog
                // releases the preview.
                showActionDialog(1, "", "Set Tone", "", "", R.layout.tone_layout);
            }
        });

        changePinImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                // Before a PIN exists there is nothing to change, so the user is pointed to the
                // main screen instead.
                if (preferences.isFirstLaunch())
                    showToast("Set the PIN first, using activation button from the main window", R.drawable.toastbg_black, Toast.LENGTH_LONG);
                else
                    showChangePinDialog();
            }
        });
    }

    @Override
    public
    boolean onCreateOptionsMenu(Menu menu) {
        // Inflates mymenu, whose about, gopro and recommend items onOptionsItemSelected handles.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mymenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public
    boolean onOptionsItemSelected(MenuItem item) {
        // about and gopro fall through to the superclass return after acting. recommend returns
        // true directly.
        switch (item.getItemId()) {
            case R.id.about:
                startActivity(new Intent(SettingActivity.this, AboutActivity.class));

                break;

            case R.id.gopro:
                showSimpleDialog(4, "Go Pro!", R.string.proDialogText, "Let me check");

                break;

            case R.id.recommend:
                // Shares a plain-text message with the store link through the system chooser,
                // letting the user pick the app.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Try this Security app");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "I found this app useful. You can also give it a try, you will like it :-)." + "\n\n" + "https://play.google.com/store/apps/details?id=com.lordelor.antiintrudersecuritysystemfree");
                startActivity(Intent.createChooser(shareIntent, "Share using..."));
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes 3 and 4 form the camera chain. A camera grant moves on to the storage request, and
        // a storage grant calls enableCamera. A denial or a cancelled request (empty grantResults)
        // shows a red toast and ends the chain. Code 1 from the batch request matches no case.
        // Only grantResults[0] is read, since each of these requests names a single permission.
        switch (requestCode) {
            case 3: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission();
                } else {
                    showToast("Please allow Camera Permission to enable this feature ", R.drawable.toastbg_red, Toast.LENGTH_LONG);
                }

            }
            break;

            case 4: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enableCamera();
                } else {
                    showToast("Please allow Storage Permission to use Camera feature ", R.drawable.toastbg_red, Toast.LENGTH_LONG);
                }
            }
            break;
        }
    }

    @Override
    protected
    void onResume() {
        // Reapplies the saved level to the music stream whenever the screen becomes visible, the
        // first time after onCreate included. This keeps the stream matching what the volume
        // dialog last saved.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preferences.getVolumeLevel(maxVolume), 0);
        super.onResume();
    }


    /**
     * If the camera permission is already granted the chain skips straight to the storage step.
     * Otherwise the request goes out with code 3, and onRequestPermissionsResult continues the
     * chain.
     */
    public
    void requestCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Same pattern with code 4. An existing grant leads straight to enableCamera.
     */
    public
    void requestStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        } else {
            enableCamera();
        }
    }

    /**
     * Runs in two passes on first use. While isCam is false it shows the class 5 note, whose
     * button sets isCam and calls this method again. That second pass, like every later call,
     * plays the tick, sets the camera flag and updates the label and icon.
     */
    public
    void enableCamera() {
        if (!preferences.isCam()) {
            showSimpleDialog(5, "Note!", R.string.camera_help_text, "Got it");
        } else {
            if (preferences.isUiAudio()) {
                tickPlayer = MediaPlayer.create(SettingActivity.this, R.raw.sfx_tick);
                tickPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public
                    void onPrepared(MediaPlayer mp) {
                        if (tickPlayer != null) {
                            tickPlayer.start();
                        }
                    }
                });
                tickPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public
                    void onCompletion(MediaPlayer mp) {
                        try {
                            mp.stop();
                            mp.reset();
                            mp.release();
                            if (tickPlayer == mp) {
                                tickPlayer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            preferences.setCamEnable(true);
            cameraTextView.setText("Disable Security Camera");
            cameraImageView.setImageResource(R.drawable.cam);

            showToast("Enabled", R.drawable.toastbg_green, Toast.LENGTH_LONG);

        }
    }

    /**
     * FEATURE_CAMERA means a camera facing away from the screen, so a device with only a front
     * camera also gets the toast and false.
     */
    public
    boolean hasCameraFeature() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // no camera on this device
            Toast.makeText(SettingActivity.this, "No Camera found in this device", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The public (View) signature is the form an android:onClick handler needs; nothing in this
     * class calls it. Each branch stops and releases the last preview, plays the chosen tone once
     * and saves its name immediately, with no confirm step.
     */
    public
    void toneRadio(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            // Every case follows the same order: release the current preview if this radio is now
            // checked, create the tone's player, start it from the prepared listener, save the
            // name, then release on completion.
            case R.id.sonic:
                try {
                    // Stops and releases the preview currently held in the field, which may be the
                    // unstarted player created when the dialog opened.
                    if (checked && alarmPlayer != null) {
                        alarmPlayer.stop();
                        alarmPlayer.reset();
                        alarmPlayer.release();
                        alarmPlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alarmPlayer = MediaPlayer.create(SettingActivity.this, R.raw.sonic);
                alarmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public
                    void onPrepared(MediaPlayer mp) {
                        if (alarmPlayer != null) {
                            alarmPlayer.start();
                        }
                    }
                });
                // Saved immediately, before the preview finishes, so closing the dialog at any
                // point keeps this choice.
                preferences.setAlarmTone("sonic");
                // When the preview ends it releases itself and nulls the field. A later pick or
                // the dismiss listener then finds null and skips the release.
                alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public
                    void onCompletion(MediaPlayer mp) {
                        try {
                            if (alarmPlayer != null) {
                                alarmPlayer.stop();
                                alarmPlayer.reset();
                                alarmPlayer.release();
                                alarmPlayer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // Same sequence as the sonic case, saving "police".
            case R.id.police:
                try {
                    if (checked && alarmPlayer != null) {
                        alarmPlayer.stop();
                        alarmPlayer.reset();
                        alarmPlayer.release();
                        alarmPlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alarmPlayer = MediaPlayer.create(SettingActivity.this, R.raw.police);
                alarmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public
                    void onPrepared(MediaPlayer mp) {
                        if (alarmPlayer != null) {
                            alarmPlayer.start();
                        }
                    }
                });
                preferences.setAlarmTone("police");
                alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public
                    void onCompletion(MediaPlayer mp) {
                        try {
                            if (alarmPlayer != null) {
                                alarmPlayer.stop();
                                alarmPlayer.reset();
                                alarmPlayer.release();
                                alarmPlayer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // Same sequence, saving "attention_alarm".
            case R.id.attention_alarm:
                try {
                    if (checked && alarmPlayer != null) {
                        alarmPlayer.stop();
                        alarmPlayer.reset();
                        alarmPlayer.release();
                        alarmPlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alarmPlayer = MediaPlayer.create(SettingActivity.this, R.raw.attention_alarm);
                alarmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public
                    void onPrepared(MediaPlayer mp) {
                        if (alarmPlayer != null) {
                            alarmPlayer.start();
                        }
                    }
                });
                preferences.setAlarmTone("attention_alarm");
                alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public
                    void onCompletion(MediaPlayer mp) {
                        try {
                            if (alarmPlayer != null) {
                                alarmPlayer.stop();
                                alarmPlayer.reset();
                                alarmPlayer.release();
                                alarmPlayer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // Same sequence, saving "raid_siren".
            case R.id.raid_siren:
                try {
                    if (checked && alarmPlayer != null) {
                        alarmPlayer.stop();
                        alarmPlayer.reset();
                        alarmPlayer.release();
                        alarmPlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alarmPlayer = MediaPlayer.create(SettingActivity.this, R.raw.raid_siren);
                alarmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public
                    void onPrepared(MediaPlayer mp) {
                        if (alarmPlayer != null) {
                            alarmPlayer.start();
                        }
                    }
                });
                preferences.setAlarmTone("raid_siren");
                alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public
                    void onCompletion(MediaPlayer mp) {
                        try {
                            if (alarmPlayer != null) {
                                alarmPlayer.stop();
                                alarmPlayer.reset();
                                alarmPlayer.release();
                                alarmPlayer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // Same sequence, saving "nuclear_alarm", the same tone whose player the dialog creates
            // when it opens.
            case R.id.nuclear_alarm:
                try {
                    if (checked && alarmPlayer != null) {
                        alarmPlayer.stop();
                        alarmPlayer.reset();
                        alarmPlayer.release();
                        alarmPlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alarmPlayer = MediaPlayer.create(SettingActivity.this, R.raw.nuclear_alarm);
                alarmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public
                    void onPrepared(MediaPlayer mp) {
                        if (alarmPlayer != null) {
                            alarmPlayer.start();
                        }
                    }
                });
                preferences.setAlarmTone("nuclear_alarm");
                alarmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public
                    void onCompletion(MediaPlayer mp) {
                        try {
                            if (alarmPlayer != null) {
                                alarmPlayer.stop();
                                alarmPlayer.reset();
                                alarmPlayer.release();
                                alarmPlayer = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;


        }
    }
}
