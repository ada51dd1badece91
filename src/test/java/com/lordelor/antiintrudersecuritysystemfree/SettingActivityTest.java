/*
 * Robolectric tests of SettingActivity: the icons and labels drawn from stored preferences, the
 * rule tying the alarm toggle to the camera toggle, the camera's two permission requests and
 * one-time note, the volume and tone dialogs, the change-PIN checks, the overlay and permission
 * notes with their links and don't-show boxes, and the menu and pro-only icons. Most tests open
 * the screen through open(), which pre-grants everything so no note appears; the note tests build
 * it bare. Dialog button listeners run only after idle(), since the dialog posts them to the main
 * looper.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The two permissions the camera feature asks for, camera first and storage second, as the
     * request codes 3 and 4 in the camera test show.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    Application app = RuntimeEnvironment.getApplication();
    AppPreferences preferences = new AppPreferences(app);

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Makes the package manager report a camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** The screen with the overlay setting on and both permissions granted, so that no note opens. */
    ActivityController<SettingActivity> open() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(SettingActivity.class).setup();
    }

    static int iconOf(SettingActivity activity, int id) {
        // The shadow drawable records the resource id it was created from, so icons are compared
        // by id, e.g. R.drawable.alarmbw.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String textOf(Object activityOrDialog, int id) {
        // Takes the activity or an AlertDialog; any other object fails the cast.
        TextView view = activityOrDialog instanceof SettingActivity ? ((SettingActivity) activityOrDialog).findViewById(id) : ((AlertDialog) activityOrDialog).findViewById(id);
        return view.getText().toString();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextActivity(SettingActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theScreenOpensWithItsIconsInTheStoredState() {
        preferences.setAlarmEnabled(false);
        preferences.setVolumeLevel(0);
        preferences.setCamEnable(true);
        preferences.setFirstLaunch(false);
        SettingActivity activity = open().get();
        // Alarm off gives the grey icon and the "Enable" label; camera on gives the colored icon
        // and the "Disable" label.
        assertEquals(R.drawable.alarmbw, iconOf(activity, R.id.imageViewAlarm));
        assertEquals("Enable Alarm", textOf(activity, R.id.textViewAlarm));
        assertEquals(R.drawable.volumebw, iconOf(activity, R.id.imageViewVol));
        assertEquals(R.drawable.cam, iconOf(activity, R.id.imageViewCam));
        assertEquals("Disable Security Camera", textOf(activity, R.id.textViewCamToggle));
        assertEquals(R.drawable.pincolor, iconOf(activity, R.id.imageViewChangePin));
    }

    @Test
    public void theAlarmTogglesOnlyWhileTheCameraIsOn() {
        SettingActivity activity = open().get();
        activity.findViewById(R.id.imageViewAlarm).performClick();
        // With the camera off the alarm can't be turned off: the tap only shows the toast.
        assertTrue(ShadowToast.showedCustomToast("This is a default app functionality, first enable Camera feature to disable Alarm", R.id.tv));
        assertTrue(preferences.isAlarmEnabled());

        // Set straight in preferences; the toggle reads the camera flag at tap time, and each tap
        // then flips the alarm with its icon and label.
        preferences.setCamEnable(true);
        activity.findViewById(R.id.imageViewAlarm).performClick();
        assertFalse(preferences.isAlarmEnabled());
        assertEquals(R.drawable.alarmbw, iconOf(activity, R.id.imageViewAlarm));
        assertEquals("Enable Alarm", textOf(activity, R.id.textViewAlarm));
        activity.findViewById(R.id.imageViewAlarm).performClick();
        assertTrue(preferences.isAlarmEnabled());
        assertEquals(R.drawable.alarmblue, iconOf(activity, R.id.imageViewAlarm));
        assertEquals("Disable Alarm", textOf(activity, R.id.textViewAlarm));
    }

    @Test
    public void theCameraTurnsOnAfterBothPermissionsAndTheNote() {
        ShadowSettings.setCanDrawOverlays(true);
        // Built without open(): overlays are allowed, so no overlay note opens, but neither
        // permission is granted yet.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.imageViewCam).performClick();
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Results are fed in by hand; code 3 is the camera request, and a denial only shows a
        // toast.
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedCustomToast("Please allow Camera Permission to enable this feature ", R.id.tv));

        // The shadow counts a permission as granted only through grantPermissions, so it is
        // granted before the matching result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A storage denial keeps the camera off.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.showedCustomToast("Please allow Storage Permission to use Camera feature ", R.id.tv));
        assertFalse(preferences.isCamEnabled());

        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // With both granted the note opens, and the camera turns on only when its OK runs after
        // idle().
        assertEquals(app.getString(R.string.camera_help_text), textOf(dialog(), android.R.id.message));
        assertFalse(preferences.isCamEnabled());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(preferences.isCamEnabled());
        assertEquals(R.drawable.cam, iconOf(activity, R.id.imageViewCam));
        assertEquals("Disable Security Camera", textOf(activity, R.id.textViewCamToggle));

        // Off turns the alarm back on; on again, with the permissions granted, skips the one-time note.
        activity.findViewById(R.id.imageViewAlarm).performClick();
        // The first tap turns the alarm off, which is allowed now that the camera is on; turning
        // the camera off then turns the alarm back on.
        activity.findViewById(R.id.imageViewCam).performClick();
        assertFalse(preferences.isCamEnabled());
        assertTrue(preferences.isAlarmEnabled());
        assertEquals(R.drawable.alarmblue, iconOf(activity, R.id.imageViewAlarm));
        assertEquals("Enable Security Camera", textOf(activity, R.id.textViewCamToggle));
        // Storage was granted only through the result, so both are granted for the check that the
        // repeat tap makes.
        shadowOf(app).grantPermissions(PERMISSIONS);
        AlertDialog note = dialog();
        activity.findViewById(R.id.imageViewCam).performClick();
        // The latest dialog is still the old note, so the repeat tap showed none.
        assertSame(note, dialog());
        assertTrue(preferences.isCamEnabled());
    }

    @Test
    public void theVolumeDialogSetsStoresAndReappliesTheLevel() {
        preferences.setVolumeLevel(5);
        ActivityController<SettingActivity> controller = open();
        SettingActivity activity = controller.get();
        AudioManager audioManager = app.getSystemService(AudioManager.class);
        activity.findViewById(R.id.imageViewVol).performClick();
        AlertDialog dialog = dialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekBar);
        assertEquals(5, seekBar.getProgress());
        assertEquals(R.drawable.volume_5, shadowOf(((ImageView) dialog.findViewById(R.id.volIconDialog)).getDrawable()).getCreatedFromResId());

        seekBar.setProgress(12);
        // Dragging sets the music stream volume at once, but the level is stored only when
        // tracking stops.
        assertEquals(12, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, preferences.getVolumeLevel(-1));
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(12, preferences.getVolumeLevel(-1));
        assertEquals("12", textOf(dialog, R.id.tv_vol));
        // After storing, the label shows the level, and level 12 shows the full-volume icon, while
        // 5 showed volume_5.
        assertEquals(R.drawable.volume_full, shadowOf(((ImageView) dialog.findViewById(R.id.volIconDialog)).getDrawable()).getCreatedFromResId());

        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        dialog.dismiss();
        // Dismissing and idling let the activity redraw its volume icon; level 0 gives the grey
        // one.
        idle();
        assertEquals(R.drawable.volumebw, iconOf(activity, R.id.imageViewVol));

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // Pausing and resuming reapplies the stored level, overwriting the 9 set from outside.
        controller.pause().resume();
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theToneDialogStartsAtTheStoredToneAndAChoicePreviewsAndStoresIt() {
        SettingActivity activity = open().get();
        activity.findViewById(R.id.imageViewTone).performClick();
        AlertDialog dialog = dialog();
        // With no tone stored, the dialog starts at nuclear_alarm.
        assertTrue(((RadioButton) dialog.findViewById(R.id.nuclear_alarm)).isChecked());

        dialog.findViewById(R.id.raid_siren).performClick();
        idle();
        // One tap both stores the tone name and starts a preview on the activity's player, from
        // the tone's raw resource URI.
        assertEquals("raid_siren", preferences.getAlarmTone());
        assertTrue(activity.alarmPlayer.isPlaying());
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.raid_siren),
                shadowOf(activity.alarmPlayer).getDataSource());
    }

    @Test
    public void changingThePinRefusesBadEntries() {
        SettingActivity activity = open().get();
        activity.findViewById(R.id.imageViewChangePin).performClick();
        // Before any PIN is stored the tap shows only a toast and no dialog.
        assertTrue(ShadowToast.showedCustomToast("Set the PIN first, using activation button from the main window", R.id.tv));

        MainActivityTest.activate(Robolectric.buildActivity(MainActivity.class).setup().get(), "1234", "1234");
        activity.findViewById(R.id.imageViewChangePin).performClick();
        AlertDialog dialog = dialog();
        // Each row: current PIN, new PIN, expected error on the current field, expected error on
        // the new field (null for none). The checks run in this order, so "9999" is compared with
        // the stored "1234" only after both formats pass and the two values differ.
        String[][] cases = {
                {"", "5678", "Enter PIN", null},
                {"12", "5678", "Enter 4-digit PIN", null},
                {"1234", "", null, "Enter new PIN"},
                {"1234", "56", null, "PIN must be of 4-digit"},
                {"1234", "1234", "Both field's value can't be same", null},
                {"9999", "5678", "Wrong PIN", null}};
        for (String[] c : cases) {
            EditText pin = dialog.findViewById(R.id.editTextPin), newPin = dialog.findViewById(R.id.editTextPinConfirm);
            // Errors are cleared first so that one left from an earlier row can't make a row pass.
            pin.setError(null);
            newPin.setError(null);
            pin.setText(c[0]);
            newPin.setText(c[1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(c[2], pin.getError() == null ? null : pin.getError().toString());
            assertEquals(c[3], newPin.getError() == null ? null : newPin.getError().toString());
        }
        // Every row was refused, so the dialog is still open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theOverlayAndPermissionNotesLinkAndCanBeSkipped() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Built bare, so the overlay setting is off and the overlay note opens first.
        AlertDialog overlayNote = dialog();
        Intent about = clickLink(overlayNote, "FAQs", activity);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(about.getBooleanExtra("isClickedHelp", false));
        ScrollView faqs = Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(R.id.scrollView);
        // AboutActivity scrolls to the FAQs in a posted task, so that task is run before the
        // scroll position is read.
        idle();
        assertTrue(faqs.getScrollY() > 0);

        ((CheckBox) overlayNote.findViewById(R.id.checkBoxDontShow)).setChecked(true);
        overlayNote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(preferences.isDrawDialogState());
        // OK with the box checked stores the skip flag and opens the system overlay setting for
        // this package, for a result.
        Intent overlaySetting = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlaySetting.getAction());
        assertEquals("package:" + app.getPackageName(), overlaySetting.getDataString());

        // Skipped now, it goes straight to the permission note.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Overlays are still not allowed, but the stored skip flag makes the new screen open the
        // permission note instead.
        AlertDialog permissionNote = dialog();
        assertNotSame(overlayNote, permissionNote);
        // The privacy-policy link opens a web address given as the intent's data.
        assertEquals("http://policy-host.example/privacy-policy-free/", clickLink(permissionNote, "privacy policy", activity).getDataString());
        ((CheckBox) permissionNote.findViewById(R.id.checkBoxDontShow)).setChecked(true);
        permissionNote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(preferences.isPermDialogState());
        // OK stores the permission-note skip flag and requests the permissions with code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With both flags stored no note opens, so the latest dialog is still the old one, and the
        // permissions are requested at once.
        assertSame(permissionNote, dialog());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    /** Clicks the link of a note's under-text, checks it covers the given words, and returns what it started. */
    static Intent clickLink(AlertDialog note, String words, SettingActivity activity) {
        TextView under = note.findViewById(R.id.tv_under_dialog);
        Spanned text = (Spanned) under.getText();
        // Only the first clickable span is checked and clicked.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(words, text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(under);
        return nextActivity(activity);
    }

    @Test
    public void theMenuAndTheProOnlyIcons() {
        SettingActivity activity = open().get();
        shadowOf(activity).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(), nextActivity(activity).getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.gopro);
        assertEquals(app.getString(R.string.proDialogText), textOf(dialog(), android.R.id.message));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The pro dialog's OK opens the store page of the pro package.
        assertEquals("https://play.google.com/store/apps/details?id=com.lordelor.antiintrudersecuritysystempro", nextActivity(activity).getDataString());

        shadowOf(activity).clickMenuItem(R.id.recommend);
        Intent chooser = nextActivity(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a share intent whose text ends with this free app's store page.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.lordelor.antiintrudersecuritysystemfree"));

        activity.findViewById(R.id.imageView).performClick();
        activity.findViewById(R.id.imageViewSMS).performClick();
        // Both pro-only icons answer with a toast; the count of 2 holds because no toast came
        // earlier in this test.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedCustomToast("This feature is available on pro version", R.id.tv));
        activity.findViewById(R.id.imageViewCam_ImageQuality).performClick();
        assertTrue(ShadowToast.showedCustomToast("Not available in this version", R.id.tv));
    }
}
