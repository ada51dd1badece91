/*
 * Robolectric tests of MainActivity's flows: the intro on the first start, the set-PIN dialog that
 * stores the PIN and starts SecurityService, refused PIN entries, the settings button with the
 * foreground flag, and the button's PIN-screen path while armed. Each test begins with fresh
 * preferences, so the first-launch flag is set unless a test clears it. The static helpers
 * activate and enterPin are also used by SecurityServiceTest and SettingActivityTest, to set a PIN
 * and to type into PinActivity.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    AppPreferences preferences = new AppPreferences(app);

    /** Taps the activation button and, when the PIN dialog comes up, enters the two fields. */
    static AlertDialog activate(MainActivity main, String pin, String confirmPin) {
        // The click shows a dialog only on the first launch; otherwise it may start PinActivity or
        // the service, and when no dialog was shown getLatestDialog returns null, which the caller
        // gets back.
        main.findViewById(R.id.buttonActivate).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            ((EditText) dialog.findViewById(R.id.editTextPin)).setText(pin);
            ((EditText) dialog.findViewById(R.id.editTextPinConfirm)).setText(confirmPin);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return dialog;
    }

    /**
     * Types into PinActivity's field and taps OK, so the activity's checks run as on a real tap.
     */
    static void enterPin(PinActivity pinActivity, String pin) {
        ((EditText) pinActivity.findViewById(R.id.editTextPin)).setText(pin);
        pinActivity.findViewById(R.id.buttonOk).performClick();
    }

    @Test
    public void introSlidesShowOnTheFirstStartOnly() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity's onCreate starts the intro because this fresh run is a first launch.
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        ViewPager slides = Robolectric.buildActivity(IntroActivity.class, intro).setup().get().findViewById(R.id.viewPager);
        assertEquals("Arm with a PIN", ((TextView) slides.getChildAt(0).findViewById(R.id.tv_title)).getText());
        slides.setCurrentItem(2, false);
        assertEquals(2, slides.getChildCount()); // the first slide is destroyed once two pages away

        preferences.setFirstLaunch(false);
        // A second start with the flag cleared must start no activity at all.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void firstActivationStoresThePinAndArms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("channel1"));
        activate(main, "1234", "1234");

        // startForegroundService is recorded by the shadow application like any started service.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SecurityService.class.getName(), service.getComponent().getClassName());
        assertFalse(preferences.isFirstLaunch());
        assertEquals("Security is Active, Tap to Disarm", ((Button) main.findViewById(R.id.buttonActivate)).getText());

        // SettingActivity's change-PIN dialog takes the stored PIN as the current one, and the PIN screen the new one.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.imageViewChangePin).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPin)).setText("1234");
        ((EditText) dialog.findViewById(R.id.editTextPinConfirm)).setText("5678");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ShadowToast.showedCustomToast("PIN has been changed Successfully", R.id.tv));
        // PinActivity accepts the new PIN "5678", so the change replaced the CD that the first
        // activation wrote.
        enterPin(Robolectric.buildActivity(PinActivity.class).setup().get(), "5678");
        assertEquals(SecurityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void emptyShortAndMismatchedPinsAreRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each call taps the button again and fills a new dialog, since a refused one stays open;
        // the asserts read the dialog that call returned.
        AlertDialog dialog = activate(main, "", "");
        assertEquals("Enter PIN", ((EditText) dialog.findViewById(R.id.editTextPin)).getError());
        dialog = activate(main, "12", "12");
        assertEquals("Enter 4-digit PIN", ((EditText) dialog.findViewById(R.id.editTextPin)).getError());
        dialog = activate(main, "1234", "4321");
        assertEquals("PIN doesn't match", ((EditText) dialog.findViewById(R.id.editTextPinConfirm)).getError());

        // Nothing was stored or started: the dialog stays up, the first-launch flag stays set and
        // CD is still empty.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(preferences.isFirstLaunch());
        assertEquals("", preferences.getCd());
    }

    @Test
    public void settingsOpensAndTheForegroundStateIsRecorded() {
        preferences.setFirstLaunch(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs through onResume, which sets the foreground flag; pausing clears it.
        assertTrue(preferences.isAppForegroundState());

        controller.get().findViewById(R.id.buttonSettings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        assertFalse(preferences.isAppForegroundState());
    }

    @Test
    public void whileActiveTheButtonOpensThePinScreen() {
        preferences.setFirstLaunch(false);
        preferences.setActivated(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonActivate).performClick();
        assertEquals(PinActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // While activated the tap only opens the PIN screen and starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
