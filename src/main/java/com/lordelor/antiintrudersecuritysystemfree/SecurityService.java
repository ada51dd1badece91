/*
 * Runs in the foreground while protection is on, watching acceleration for movement.
 * onStartCommand marks the app activated, posts the notification and arms detection after two
 * seconds. A trigger while armed with the screen on posts a notice, optionally takes photos with
 * the front camera, and optionally plays a repeating alarm and opens PinActivity. It then stops
 * listening to the sensor and to screen events. stopAlarm and onDestroy undo this state, and
 * turning the screen off pauses detection for 1.5 seconds under a wake lock.
 */
package com.lordelor.antiintrudersecuritysystemfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.media.VolumeProviderCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SecurityService extends Service implements TextureView.SurfaceTextureListener {

    BroadcastReceiver screenReceiver = null;
    BroadcastReceiver volumeReceiver = null;

    /**
     * Counts replays after the first playback; replayAlarm stops restarting at 10, so the tone
     * plays up to 11 times until stopAlarm resets this to 0.
     */
    int alarmPlayCount = 0;
    /**
     * Becomes 1 once the alarm has fired, so later triggers do not restart it; stopAlarm sets it
     * back to 0.
     */
    int pinShown = 0;
    /**
     * True from a screen-off broadcast until resumeAfterScreenOff finishes 1.5 seconds later;
     * while true, movement is ignored.
     */
    boolean screenOff = false;
    /**
     * Stays false until startArmingDelay finishes, so readings taken before then only update the
     * filter.
     */
    boolean armed = false;
    /**
     * Limits the camera capture to one run per trigger; stopAlarm makes it true again.
     */
    boolean canTriggerAlarm = true;
    /**
     * Set by releaseCamera so that startCapture knows it must reopen the camera before previewing.
     */
    boolean cameraReleased = false;

    /**
     * False when the first photo of a trigger is saved, which makes onPictureTaken schedule a
     * second shot. startPreviewThenCapture sets it true so the second save releases the camera,
     * and releaseCamera clears it again.
     */
    boolean photoInProgress = false;

    boolean busy = false;
    /**
     * Set on any volume-change broadcast after an alarm; onDestroy then also ends the process.
     */
    boolean volumeChanged = false;
    MediaPlayer alarmPlayer = null;
    Intent pinIntent;
    PendingIntent pinPendingIntent;

    Notification notification;

    ConstraintLayout toastLayout;

    AudioManager audioManager;

    Camera camera;
    AppPreferences settings;

    SensorManager sensorManager;
    /**
     * The last two acceleration magnitudes and a decaying sum of their differences. onCreate seeds
     * both magnitudes with standard gravity, so with the plain accelerometer a still device's
     * first reading gives a delta near zero.
     */
    float currentMagnitude;
    float previousMagnitude;
    float filteredDelta;

    SurfaceTexture previewTexture = null;

    private PowerManager.WakeLock wakeLock;

    private MediaSessionCompat mediaSession;
    private TextureView textureView;

    private final SensorEventListener motionListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            previousMagnitude = currentMagnitude;
            currentMagnitude = (float) Math.sqrt((x * x) + (y * y) + (z * z));
            float delta = currentMagnitude - previousMagnitude;
            // Each reading adds its delta to 90% of the previous sum. Example: from rest, a jump
            // from 9.81 to 11.0 gives 0.9*0 + 1.19 = 1.19, which is over 1.1 and triggers. A
            // steady rise of 0.1 per reading only settles towards 0.1/(1-0.9) = 1.0, which stays
            // below the threshold.
            filteredDelta = (0.9f * filteredDelta) + delta;
            if(filteredDelta>1.1f){

                if (armed && !screenOff) {
                    showMovedNotification();

                    if (settings.isAppForegroundState()) {
                        showToast("Device Moved", R.drawable.toastbg_red, Toast.LENGTH_LONG);
                    }

                        // The camera runs at most once until stopAlarm resets canTriggerAlarm; any
                        // exception from opening or capturing is only logged.
                        if (canTriggerAlarm && settings.isCamEnabled()) {
                            canTriggerAlarm = false;

                            try {
                                startCamera();
                                startCapture();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    if (settings.isAlarmEnabled()) {
                        // The alarm and PIN screen fire once per trigger; a later trigger with
                        // pinShown still 1 skips them.
                        if (pinShown == 0) {
                            triggerAlarm();

                            pinShown = 1;

                        }
                    }

                    // Detection stops after any armed trigger and resumes only when registerSensor
                    // is called again. Screen events also stop, so later screen-offs no longer
                    // take a wake lock.
                    unregisterSensor();
                    releaseWakeLock();
                    unregisterScreenReceiver();
                }
            }
        }
    };

    /**
     * Takes two photos per trigger. The first capture comes from takePicture, and its save posts
     * startPreviewThenCapture for a second shot. After the second save the camera is released.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

        public void startPreviewThenCapture() {
            photoInProgress = true;

            busy = true;

            // start cam preview

            try {
                camera.startPreview();

            } catch (Exception e) {
                // If the preview cannot start, the camera is reopened and this step is retried.
                startCamera();
                startPreviewThenCapture();
            }

            // Capture is posted one second after the preview starts, on a Handler bound to the
            // calling thread's looper.
            new Handler().postDelayed(this::capturePhoto, 1000);
        }

        public void capturePhoto() {
            try {
                camera.takePicture(null, null, pictureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPictureTaken(byte[] bitmapData, Camera camera) {

            // Photos go to an Anti-Intruder Security folder in the public Pictures directory. Each
            // file is named from the local time as day, month, year, hour, minute and second
            // digits.
            File pictureFileDir = getPictureDirectory();

            busy = true;

            // If the folder is missing and cannot be created, nothing is saved and no further shot
            // is scheduled.
            if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
                Toast.makeText(SecurityService.this, "Can't create directory to save image.", Toast.LENGTH_LONG).show();
                return;
            }

            Date date = Calendar.getInstance().getTime();
            String photoFile = "Pic_AntiIntruderSecSys_" + new SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault()).format(date) + ".jpg";

            String filename = pictureFileDir.getPath() + File.separator + photoFile;

            File image = new File(filename);

            try {

                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap decodedImg = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length, options);

                Matrix matrix = new Matrix();

                // The decoded image is rotated by -90 degrees before saving.
                matrix.setRotate(-90);
                Bitmap rotatedImg = Bitmap.createBitmap(decodedImg, 0, 0, decodedImg.getWidth(), decodedImg.getHeight(), matrix, false);



                FileOutputStream fileOutputStream = new FileOutputStream(image);
                try {
                    // Quality 15 out of 100 keeps files small at the cost of detail.
                    rotatedImg.compress(Bitmap.CompressFormat.JPEG, 15, fileOutputStream);

                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }

                if (!photoInProgress) {

                    busy = true;

                    // Posted with no delay, so the second preview and capture run after this
                    // callback has returned.
                    new Handler().postDelayed(this::startPreviewThenCapture, 0);

                } else {
                    releaseCamera();
                    busy = false;
                }

            } catch (Exception e) {
                Toast.makeText(SecurityService.this, "Image could not be saved.", Toast.LENGTH_LONG).show();
                // On any failure while decoding or writing, the camera is released without a
                // second shot.
                releaseCamera();
            }
        }
    };

    /**
     * Completion listener for the alarm. It restarts the alarmPlayer field, not the mp argument,
     * while fewer than 10 replays have run.
     */
    private void replayAlarm(MediaPlayer mp) {

        if (alarmPlayCount < 10) {
            alarmPlayCount++;
            alarmPlayer.start();
        }
    }

    private void showMovedNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "channel1")
                .setContentTitle("Device has been moved")
                .setContentText("App Disabled, Tap to Open & Exit")
                .setSmallIcon(R.drawable.ic_fingerprint_black_24dp)
                .setColor(getResources().getColor(R.color.colorTimerRed))
                .setContentIntent(pinPendingIntent);

        Notification notification = mBuilder.build();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // ID 13 is also the foreground notification's ID, so this notice replaces the "Security is
        // Active" one.
        notificationManager.notify(13, notification);
    }

    private void registerScreenReceiver() {

        Log.d("Security Service", "---------registerBroadcastReceiver");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);

        screenReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Screen off pauses sensing, holds a partial wake lock and schedules detection to
                // resume. Screen on only releases the lock.
                if (Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_SCREEN_OFF)) {
                    screenOff = true;
                    unregisterSensor();
                    acquireWakeLock();
                    resumeAfterScreenOff();
                }
                if (Objects.requireNonNull(intent.getAction()).equals(Intent.ACTION_SCREEN_ON)) {

                    releaseWakeLock();

                }
            }
        };
        registerReceiver(screenReceiver, intentFilter);
    }

    private void unregisterScreenReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, as when a trigger already removed it before onDestroy; that case only
            // clears the field.
            unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException e) {
            screenReceiver = null;
        }
    }


    private void resumeAfterScreenOff() {
        // Only onFinish matters: after 1.5 seconds it clears screenOff and re-registers the
        // sensor; the 1000 ms ticks do nothing.
        new CountDownTimer(1500, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                screenOff = false;
                registerSensor();
            }

        }.start();
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none.
     */
    private int findFrontCameraId() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private File getPictureDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(dir, "Anti-Intruder Security");
    }

    public void exitApp() {

        // Kills this app's own process 0.5 seconds later.
        new CountDownTimer(500, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }

        }.start();
    }

    /**
     * Shows a toast with a custom view whose background is the given drawable; the inflated layout
     * is also kept in toastLayout.
     */
    public void showToast(String text, int backgroundResId, int duration) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);


        View layout = inflater.inflate(R.layout.toastlayout, null);

        TextView tv = layout.findViewById(R.id.tv);

        toastLayout = layout.findViewById(R.id.toastConstraintLayout);
        toastLayout.setBackgroundResource(backgroundResId);

        tv.setText(text);

        Toast toast = new Toast(this);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }


    public void registerSensor() {

        try {
            // The linear-acceleration setting chooses the gravity-free sensor over the raw
            // accelerometer; any exception is only logged.
            if(settings.isLinear()){
                sensorManager.registerListener(motionListener, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
            }
            else{
                sensorManager.registerListener(motionListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterSensor() {

        try {
            sensorManager.unregisterListener(motionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void acquireWakeLock() {

        // A partial wake lock keeps the CPU running with the screen off, so the resume countdown
        // can finish.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SecurityService: WakeLock");
        wakeLock.acquire();
    }

    public void releaseWakeLock() {

        // Releases only a lock that is still held, then drops the reference.
        if ((wakeLock != null) && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

    }

    /**
     * Replaces any previous player, plays the chosen tone with replays, brings up PinActivity over
     * other tasks, and starts listening for volume changes.
     */
    public void triggerAlarm() {

        if (alarmPlayer != null) {
            if (alarmPlayer.isPlaying()) {
                alarmPlayer.stop();
            }
            alarmPlayer.release();
        }

        prepareAlarmPlayer();

        alarmPlayer.setOnCompletionListener(this::replayAlarm);

        alarmPlayer.start();

        Intent alarmIntent =
                new Intent(SecurityService.this, PinActivity.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(alarmIntent);

        registerVolumeReceiver();
    }

    public void registerVolumeReceiver() {

        // Each volume-change broadcast rebuilds the media session.
        volumeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                volumeChanged = true;
                setupMediaSession();
            }
        };
        // Listens for the system's volume-changed broadcast action string.
        registerReceiver(volumeReceiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));

    }

    public void stopVolumeMonitoring() {
        if (mediaSession != null) {
            mediaSession.release();
        }
        try {
            unregisterReceiver(volumeReceiver);
        } catch (IllegalArgumentException e) {
            volumeReceiver = null;
        }
    }

    /**
     * Sets up a new session in the playing state with remote playback. Volume-key adjustments go
     * to this session's provider, whose onAdjustVolume does nothing. Its maximum of 100 and
     * current value of 50 are only what the provider reports.
     */
    public void setupMediaSession() {
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = new MediaSessionCompat(this, "PlayerService");

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 0).build());

        VolumeProviderCompat mediaVolumeProvider = new VolumeProviderCompat(
                VolumeProviderCompat.VOLUME_CONTROL_RELATIVE,
                100,
                50) {

            @Override
            public void onAdjustVolume(int direction) {

            }
        };

        mediaSession.setPlaybackToRemote(mediaVolumeProvider);

        mediaSession.setActive(true);
    }

    public void restartMotionSensor() {
        registerSensor();
    }

    /**
     * Resets the trigger state so a later trigger can take photos and sound the alarm again. It
     * leaves the sensor unregistered; restartMotionSensor turns detection back on.
     */
    public void stopAlarm() {

        unregisterSensor();

        canTriggerAlarm = true;

        releaseCamera();

        pinShown = 0;

        if (alarmPlayer != null) {
            if (alarmPlayer.isPlaying()) {
                alarmPlayer.stop();
            }

            alarmPlayCount = 0;
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }

    public void prepareAlarmPlayer() {

        // Sets the music stream to the stored volume level, then builds a player for the tone
        // name; a name other than the five listed creates no new player.
        String selectedAlarmTone = settings.getAlarmTone();

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, settings.getVolumeLevel(50), 0);

        switch (selectedAlarmTone) {
            case "sonic":
                alarmPlayer = MediaPlayer.create(this, R.raw.sonic);
                break;

            case "police":
                alarmPlayer = MediaPlayer.create(this, R.raw.police);
                break;

            case "attention_alarm":
                alarmPlayer = MediaPlayer.create(this, R.raw.attention_alarm);
                break;

            case "raid_siren":
                alarmPlayer = MediaPlayer.create(this, R.raw.raid_siren);
                break;

            case "nuclear_alarm":
                alarmPlayer = MediaPlayer.create(this, R.raw.nuclear_alarm);
                break;
        }
    }

    public void startArmingDelay() {
        // After two seconds, re-registers the sensor with armed set, so movement from pressing
        // start is not counted.
        new CountDownTimer(2000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                unregisterSensor();
                armed = true;
                restartMotionSensor();
            }

        }.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

        alarmPlayer = new MediaPlayer();
        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        currentMagnitude = SensorManager.GRAVITY_EARTH;
        previousMagnitude = SensorManager.GRAVITY_EARTH;
        filteredDelta = 0f;

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Music volume is set to the maximum here; prepareAlarmPlayer later applies the stored
        // level.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);


        // Settings must exist before the screen receiver is set up, since its callbacks reach the
        // sensor code that reads them.
        settings = new AppPreferences(this);

        // register the defined broadcast receiver
        registerScreenReceiver();

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Stops volume handling, the alarm and the camera, then the wake lock and screen receiver,
        // before marking the app inactive.
        stopVolumeMonitoring();
        stopAlarm();
        releaseWakeLock();
        unregisterScreenReceiver();

        settings.setActivated(false);

        if (volumeChanged) {
            exitApp();
        }

        super.onDestroy();
    }

    public void startCamera() {
        // Previews into an offscreen SurfaceTexture, so photos can be taken with no visible view.
        previewTexture = new SurfaceTexture(0);

        textureView = new TextureView(this);

        textureView.setSurfaceTextureListener(this);

        int cameraId;

        // A negative stored ID means none is chosen yet: the first front camera is looked up and
        // its ID saved for later runs.
        if (settings.getCamId() < 0) {

            cameraId = findFrontCameraId();

            if (cameraId < 0) {

                if (settings.isAppForegroundState()) {
                    showToast("Camera Error: No front facing camera found", R.drawable.toastbg_red, Toast.LENGTH_LONG);
                }

            } else {
                settings.setCamId(cameraId);
                camera = Camera.open(cameraId);
            }

        } else {

            cameraId = settings.getCamId();

            camera = Camera.open(cameraId);
        }

        Camera.Parameters parameters = camera.getParameters();
        // Uses the middle entry of the supported sizes; see choosePictureSize.
        parameters.setPictureSize(choosePictureSize().width, choosePictureSize().height);

        try {
            // Continuous focus and auto scene are set only where supported; errors from those
            // queries are only logged.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (parameters.getSupportedSceneModes().contains(Camera.Parameters.SCENE_MODE_AUTO)) {
                parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        camera.setParameters(parameters);

        try {
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Camera.Size choosePictureSize() {

        List<Camera.Size> supportedPictureSizes = camera.getParameters().getSupportedPictureSizes();

        // Picks the middle of the supported list, for example index 3 of 7 sizes or index 4 of 8.
        // Which resolution that is depends on the order the camera reports.
        return supportedPictureSizes.get(supportedPictureSizes.size() / 2);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Starts the sensor at once but leaves armed false until startArmingDelay finishes.
        settings.setActivated(true);

        registerSensor();
        startArmingDelay();

        pinIntent = new Intent(SecurityService.this, PinActivity.class);
        pinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        pinPendingIntent = PendingIntent.getActivity(this, 0, pinIntent, 0);

        // Up to API level M the notification has a longer title and text; later levels also mark
        // it ongoing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {

            notification = new NotificationCompat.Builder(this, "channel1")
                    .setContentTitle("Anti Intruder Security System Free")
                    .setContentText("Security is Active, Tap to Open")
                    .setSmallIcon(R.drawable.ic_fingerprint_black_24dp)
                    .setColor(getResources().getColor(R.color.colorPrimaryDark))
                    .setContentIntent(pinPendingIntent)
                    .build();
        } else {

            notification = new NotificationCompat.Builder(this, "channel1")
                    .setContentTitle("Security is Active")
                    .setContentText("Tap to Open")
                    .setSmallIcon(R.drawable.ic_fingerprint_black_24dp)
                    .setColor(getResources().getColor(R.color.colorPrimaryDark))
                    .setOngoing(true)
                    .setContentIntent(pinPendingIntent)
                    .build();
        }

        // Runs in the foreground under notification ID 13. START_STICKY asks the system to restart
        // the service if it is killed.
        startForeground(13, notification);

        return START_STICKY;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        try {
            // Points the preview at the texture the view supplies and starts it; an IOException is
            // ignored.
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException io) {
            // Do nothing.
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false leaves releasing the SurfaceTexture to this code rather than to the
        // view.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public void startCapture() {

        // releaseCamera nulls the camera, so a later trigger must reopen it and give it a fresh
        // offscreen texture.
        if (cameraReleased) {
            startCamera();

            try {
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        try {
            camera.startPreview();
            // The first shot runs 500 ms after the preview starts; an exception is only logged.
            new Handler().postDelayed(this::takePicture, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void takePicture() {
        try {
            camera.takePicture(null, null, pictureCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void releaseCamera() {

        // Clearing photoInProgress makes the next trigger's first save schedule a second shot
        // again.
        photoInProgress = false;

        if (camera != null) {

            // Stops the preview and drops the callback before releasing, then nulls the reference
            // and marks the camera released for startCapture.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            cameraReleased = true;
            previewTexture = null;

        }

    }
}
