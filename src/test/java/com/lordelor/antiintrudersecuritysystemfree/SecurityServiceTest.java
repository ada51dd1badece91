/*
 * Robolectric tests of SecurityService's arming, alarm, camera, screen-off and disarm behavior.
 * Each test arms the service the way MainActivity does, then drives it with shadow accelerometer
 * events and with the main looper's clock, which idle() advances to run the service's delayed
 * work, such as the two-second arming delay. JpegCamera replaces Robolectric's camera so that
 * photos are real JPEG bytes, and native graphics mode lets Bitmap compress and decode them.
 * Outcomes are read from shadows: notification id 13, started activities, toasts, the media
 * player, the stream volume, wake locks and the process kill flag.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SecurityServiceTest.JpegCamera.class)
public class SecurityServiceTest {

    /** The device's part: a camera that hands over a real 40x20 JPEG, as Robolectric's does not. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Counts takePicture calls; setUp resets it because static state outlives a single test.
         */
        static int pictures;

        @Implementation
        protected Camera.Parameters getParameters() {
            // Adding "40x20" as the supported picture sizes lets the saved photos be checked
            // against a known size.
            Camera.Parameters parameters = super.getParameters();
            parameters.set("picture-size-values", "40x20");
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Post-increment: the first call sees 0 and returns at once, the second sees 1 and
            // waits a second first.
            if (pictures++ > 0) {
                try {
                    Thread.sleep(1000); // a real camera's second photo comes a second later, and names hold the second
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank 40x20 bitmap compressed at quality 90 gives real JPEG bytes, passed straight
            // to the jpeg callback; the shutter and raw callbacks are not called.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    Application app = RuntimeEnvironment.getApplication();
    AppPreferences preferences = new AppPreferences(app);
    ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    ServiceController<SecurityService> controller;

    @Before
    public void setUp() {
        JpegCamera.pictures = 0;
        // Registered before arming, so the service finds an accelerometer to listen to.
        sensors.addSensor(accelerometer);
        // Gives every data source a 1000 ms media info; without it the shadow media player cannot
        // prepare the alarm tones.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the service as MainActivity's first activation does. */
    SecurityService arm() {
        MainActivityTest.activate(Robolectric.buildActivity(MainActivity.class).setup().get(), "1234", "1234");
        // Drops the intro started by MainActivity's first launch, so nextActivity() sees only
        // activities the service starts.
        shadowOf(app).clearNextStartedActivities();
        // The service is built from the intent that MainActivity's activation started and taken
        // through onCreate and onStartCommand; controller is kept for tests that destroy it.
        controller = Robolectric.buildService(SecurityService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return controller.get();
    }

    void move() {
        // A single event with the values 0, 0, 15; after the arming delay one such event sets off
        // the alarm.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 0, 15}).build());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    String lastNotificationTitle() {
        // Both the foreground notification and the moved notification are read under id 13, so the
        // moved one replaces the first.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(13);
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void armingPostsTheNotificationAndArmsTwoSecondsLater() {
        SecurityService service = arm();
        assertEquals("channel1", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertTrue(preferences.isActivated());
        assertTrue(sensors.hasListener(sensors.getListeners().get(0), accelerometer));
        // The listener is registered right away, but the service is not armed until two seconds of
        // main-looper time pass; afterwards there is still exactly one listener.
        assertFalse(service.armed);
        idle(2000);
        assertTrue(service.armed);
        assertEquals(1, sensors.getListeners().size());
    }

    @Test
    public void motionWhileArmedPlaysTheStoredToneAndOpensThePinScreen() {
        preferences.setAlarmTone("police");
        preferences.setVolumeLevel(7);
        SecurityService service = arm();
        // Moved before the two seconds: the title stays the foreground one and no PIN screen
        // starts.
        move();
        assertEquals("Security is Active", lastNotificationTitle()); // not armed yet
        assertNull(nextActivity());

        idle(2000);
        move();
        assertEquals("Device has been moved", lastNotificationTitle());
        assertTrue(ShadowToast.showedCustomToast("Device Moved", R.id.tv));
        // The tone comes from the stored name as a raw resource URI, and the music stream is set
        // to the stored level 7.
        assertTrue(service.alarmPlayer.isPlaying());
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.police),
                shadowOf(service.alarmPlayer).getDataSource());
        assertEquals(7, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(PinActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Once triggered, the service unregisters its sensor listener.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void withTheAlarmOffAndTheAppBehindMotionOnlyNotifies() {
        preferences.setAlarmEnabled(false);
        SecurityService service = arm();
        // Set after arming because MainActivity's setup() left the flag true; false models the app
        // being behind.
        preferences.setAppForegroundState(false);
        idle(2000);
        move();
        assertEquals("Device has been moved", lastNotificationTitle());
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(nextActivity());
        // The player exists but is not started, and neither a toast nor the PIN screen appears.
        assertFalse(service.alarmPlayer.isPlaying());
    }

    @Test
    public void withTheCameraOnTwoRotatedPhotosAreSaved() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 gets a default, back-facing info and camera 1 the front one; the service stores
        // 1 as camId.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        preferences.setCamEnable(true);
        arm();
        idle(2000);
        move();
        // The two idles advance half a second and then a second after the move, within which both
        // pictures are taken, as pictures == 2 shows.
        idle(500);
        idle(1000);

        assertEquals(1, preferences.getCamId());
        assertEquals(2, JpegCamera.pictures);
        File[] photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Anti-Intruder Security").listFiles();
        // Two files prove the two photos got different names; JpegCamera's one-second wait makes
        // that possible.
        assertEquals(2, photos.length);
        for (File photo : photos) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            byte[] jpeg = Files.readAllBytes(photo.toPath());
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
            assertEquals("image/jpeg", options.outMimeType);
            // A 40x20 capture stored as 20 wide and 40 high shows the service turns the picture a
            // quarter turn before saving.
            assertEquals(20, bitmap.getWidth());
            assertEquals(40, bitmap.getHeight());
        }
    }

    @Test
    public void withNoFrontCameraAToastSaysSoAndTheAlarmStillGoesOff() {
        preferences.setCamEnable(true);
        SecurityService service = arm();
        idle(2000);
        move();
        // No CameraInfo was added, so there is no front camera; the failure only shows a toast and
        // the alarm still plays.
        assertTrue(ShadowToast.showedCustomToast("Camera Error: No front facing camera found", R.id.tv));
        assertTrue(service.alarmPlayer.isPlaying());
    }

    @Test
    public void screenOffPausesTheSensorAndHoldsAWakeLock() {
        arm();
        idle(2000);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // idle(0) delivers the broadcast to the service's receiver without advancing time.
        idle(0);
        assertTrue(sensors.getListeners().isEmpty());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // After 1500 ms, with the screen still off, the listener is registered again, while the
        // wake lock is released only by screen on.
        idle(1500);
        assertEquals(1, sensors.getListeners().size());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aVolumeKeyDuringTheAlarmMakesTheStopExitTheApp() {
        arm();
        idle(2000);
        move();
        // Sent while the alarm plays; after that, destroying the service leads to a process kill
        // within 500 ms.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle(0);
        controller.destroy();
        idle(500);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theRightPinOnThePinScreenDisarms() {
        SecurityService service = arm();
        idle(2000);
        move();
        PinActivity pinActivity = Robolectric.buildActivity(PinActivity.class, nextActivity()).setup().get();
        MainActivityTest.enterPin(pinActivity, "");
        assertEquals("Enter PIN", ((EditText) pinActivity.findViewById(R.id.editTextPin)).getError());
        MainActivityTest.enterPin(pinActivity, "12");
        assertEquals("Enter 4-digit PIN", ((EditText) pinActivity.findViewById(R.id.editTextPin)).getError());
        MainActivityTest.enterPin(pinActivity, "4321");
        assertEquals("Wrong PIN", ((EditText) pinActivity.findViewById(R.id.editTextPin)).getError());
        assertNull(shadowOf(app).getNextStoppedService());

        MainActivityTest.enterPin(pinActivity, "1234");
        assertEquals(SecurityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(pinActivity.isFinishing());
        // Robolectric's stopService only records the stop, so the built service is destroyed by
        // hand to run onDestroy.
        controller.destroy();
        assertNull(service.alarmPlayer);
        assertFalse(preferences.isActivated());
    }
}
