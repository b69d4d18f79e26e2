/*
 * Maps fingerprint-sensor swipes to device actions that the user picks, from inside an
 * accessibility service. onServiceConnected registers a gesture callback on API 26 and later, and
 * that callback forwards each swipe to handlePress only while the "activated" preference is true.
 * handlePress looks up an action id in preference keys sw1 to sw8 and hands it to runAction.
 * runAction dispatches to global actions, media keys, brightness and rotation settings, the torch,
 * volume, app launch or synthesized swipes. onCreate must run first, because it opens the
 * preferences and computes the screen points the swipe helpers draw between.
 */
package com.gallanix.fingerprintactionpro;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.FingerprintGestureController;
import android.accessibilityservice.GestureDescription;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Path;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

public class FingerPrintService extends AccessibilityService {

    private static final String LOG_TAG = FingerPrintService.class.getSimpleName();
    /**
     * Holds the 500 ms timer started by the first swipe of a possible double swipe; a matching
     * second swipe cancels it before onFinish can run the single action.
     */
    CountDownTimer pressTimer;
    int doubleTapWindow = 1000;
    /**
     * Gesture id of the swipe that started the pending timer; a second swipe counts as a double
     * only when its id equals this one.
     */
    int pendingKey;
    /**
     * True when no single-or-double decision is pending; set false when the timer starts and back
     * to true in onFinish or after a matched double.
     */
    boolean idle = true;
    /**
     * Written on every timer tick with the milliseconds remaining on pressTimer.
     */
    long millisLeft;
    /**
     * Opened in onCreate; every action lookup and both toggled states ("flash" and "NotifShown")
     * go through this and prefsEditor.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Points 20 px inside each screen edge, at the middle of that edge, computed once in onCreate;
     * the four edge swipes draw a stroke between opposite pairs.
     */
    int rightEdgeX, rightEdgeY;
    int leftEdgeX, leftEdgeY;
    int bottomEdgeX, bottomEdgeY;
    int topEdgeX, topEdgeY;
    int centerX, centerY;
    /**
     * 20% of the screen height; swipeUpMiddle and swipeDownMiddle measure their strokes from the
     * centre with it.
     */
    int swipeOffset;
    int screenWidth, screenHeight;

    /**
     * key is a fingerprint gesture id. The second argument passed to runAction is the slot number
     * (1 to 4 single, 5 to 8 double), which only the app-launch action uses. Example with sw1=2
     * and sw5=3: one swipe up runs runAction(2,1), Home, after 500 ms; two swipes up inside 500 ms
     * cancel the timer and run runAction(3,5), Recents.
     */
    void handlePress(int key) {
        // With no double actions set there is nothing to tell apart, so the single action runs at
        // once without the 500 ms wait.
        if (isNoSecondaryHeld()) {
            if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_UP) {
                // An unset slot reads as 0, which matches no case in runAction, so that swipe does
                // nothing.
                int slot = prefs.getInt("sw1", 0);
                runAction(slot,1);
            }
            else if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_LEFT) {
                int slot = prefs.getInt("sw2", 0);
                runAction(slot,2);
            }
            else if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_DOWN) {
                int slot = prefs.getInt("sw3", 0);
                runAction(slot,3);
            }
            else if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_RIGHT) {
                int slot = prefs.getInt("sw4", 0);
                runAction(slot,4);
            }
        } else {
            if (idle) {
                idle = false;
                pendingKey = key;
                // A 1 ms tick interval; onFinish fires 500 ms after the first swipe unless a
                // matching second swipe cancels the timer first.
                pressTimer = new CountDownTimer(500, 1) {
                    public void onTick(long millisUntilFinished) {
                        millisLeft = millisUntilFinished;
                    }

                    public void onFinish() {
                        // key here is the captured first swipe, which is the same value stored in
                        // pendingKey.
                        Log.d(LOG_TAG, "single " + key);
                        if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_UP) {
                            int slot = prefs.getInt("sw1", 0);
                            runAction(slot,1);
                        }
                        else if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_LEFT) {
                            int slot = prefs.getInt("sw2", 0);
                            runAction(slot,2);
                        }
                        else if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_DOWN) {
                            int slot = prefs.getInt("sw3", 0);
                            runAction(slot,3);
                        }
                        else if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_RIGHT) {
                            int slot = prefs.getInt("sw4", 0);
                            runAction(slot,4);
                        }
                        // Clearing the pending state lets the next swipe start a fresh timer.
                        idle = true;
                    }

                }.start();
            } else {
                // Reached while a timer is pending, so this swipe is the second of a pair.
                Log.d(LOG_TAG, "double " + key);
                // A second swipe in another direction is ignored: the timer keeps running and only
                // the first swipe's single action fires.
                if (pendingKey == key) {
                    // Cancelling first stops onFinish from also running the single action for the
                    // same pair.
                    pressTimer.cancel();
                    if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_UP) {
                        int slot = prefs.getInt("sw5", 0);
                        runAction(slot,5);
                    }
                    else if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_LEFT) {
                        int slot = prefs.getInt("sw6", 0);
                        runAction(slot,6);
                    }
                    else if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_DOWN) {
                        int slot = prefs.getInt("sw7", 0);
                        runAction(slot,7);
                    }
                    else if (key == FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_RIGHT) {
                        int slot = prefs.getInt("sw8", 0);
                        runAction(slot,8);
                    }
                    idle = true;
                }
            }
        }
    }


    /**
     * id is the stored action number. Any value outside 1 to 30, including the default 0, falls
     * through every case and does nothing. k is the gesture slot, and only case 25 reads it.
     */
    void runAction(int id, int k) {
        switch (id) {
            case 1:
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 2:
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_HOME);
                break;
            case 3:
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 4:
                launchVoiceAction();
                break;
            case 5:
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 6:
                playPause();
                break;
            case 7:
                previousTrack();
                break;
            case 8:
                nextTrack();
                break;
            case 9:
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 10:
                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                break;
            case 11:
                performGlobalAction(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case 12:
                swipeLeft();
                break;
            case 13:
                swipeRight();
                break;
            case 14:
                swipeUp();
                break;
            case 15:
                swipeDown();
                break;
            case 16:
                toggleFlash();
                break;
            case 17:
                increaseBrightness();
                break;
            case 18:
                decreaseBrightness();
                break;
            case 19:
                changeVolume(true);
                break;
            case 20:
                changeVolume(false);
                break;
            case 21:
                setBrightnessMin();
                break;
            case 22:
                setBrightnessMax();
                break;
            case 23:
                toggleAutoBrightness();
                break;
            case 24:
                toggleNotifications();
                break;
            case 25:
                launchSlotApp(k);
                break;
            case 26:
                swipeUpMiddle();
                break;
            case 27:
                swipeDownMiddle();
                break;
            case 28:
                toggleAutoRotation();
                break;
            case 29:
                // The screenshot and lock-screen global actions were added to the platform in API
                // level 28.
                performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                break;
            case 30:
                performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN);
                break;
        }
    }



    /**
     * Looks up the package's launcher intent, wraps it in a PendingIntent and sends it from the
     * application context. A failure while building the intent is caught and logged as
     * "ErrorLaunch", so a bad package name does not break the service.
     */
    void launchApp(String packageId) {

        Log.d(LOG_TAG,"In2");
        try {
            Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageId);
            PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, 0);
            try {
                pending.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
            Log.d(LOG_TAG,"In3");
        } catch (Exception e) {
            Log.d(LOG_TAG,"ErrorLaunch");
        }
    }

    /**
     * true raises and false lowers the volume by one step. adjustVolume lets the system choose the
     * stream to change, and FLAG_PLAY_SOUND plays the feedback tone.
     */
    void changeVolume(boolean dir) {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (dir)
            am.adjustVolume(AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_PLAY_SOUND);
        else
            am.adjustVolume(AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_PLAY_SOUND);

    }

    /**
     * Returns true only when all four double-swipe slots sw5 to sw8 are 0 or unset. A single
     * nonzero slot turns on the timed path for every direction: with only sw5 set, a lone swipe
     * left still waits 500 ms before its action runs.
     */
    boolean isNoSecondaryHeld() {
        int count = 0;
        if (prefs.getInt("sw5", 0) != 0)
            count++;
        if (prefs.getInt("sw6", 0) != 0)
            count++;
        if (prefs.getInt("sw7", 0) != 0)
            count++;
        if (prefs.getInt("sw8", 0) != 0)
            count++;

        return count == 0;
    }


    /**
     * The torch state comes from the "flash" preference rather than from the camera, and the first
     * camera id is used. The preference changes only after setTorchMode returns normally, so an
     * exception, such as an empty camera list, is logged and leaves the stored state as it was.
     */
    void toggleFlash() {

        boolean flashState = prefs.getBoolean("flash", false);

        if (!flashState) {
            try {
                CameraManager camManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                String cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, true);
                prefsEditor.putBoolean("flash", true);
                prefsEditor.apply();
            } catch (Exception e) {
                Log.e("FPAP", e.toString());
            }
        } else {
            try {
                CameraManager camManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                String cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, false);
                prefsEditor.putBoolean("flash", false);
                prefsEditor.apply();
            } catch (Exception e) {
                Log.e("FPAP", e.toString());
            }
        }
    }

    /**
     * The app's package name is stored per slot under "swl" plus the slot number; slot 3 reads
     * "swl3". An empty or unset value launches nothing.
     */
    void launchSlotApp(int k) {
        String packageId = prefs.getString("swl" + String.valueOf(k), "");
        Log.d(LOG_TAG,"In");
        if (packageId.length() != 0) {
            Log.d(LOG_TAG,"In1");
            launchApp(packageId);
        }
    }

    void launchVoiceAction(){
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
        // which has no task of its own.
        Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }



    /**
     * Sends a down event and then an up event for the play/pause media key through AudioManager,
     * so the receiver sees one complete press. Both timestamps are set 1 ms before the current
     * uptime. nextTrack and previousTrack follow the same pattern with their own key codes.
     */
    void playPause() {

        AudioManager mAudioManager;
        mAudioManager=(AudioManager)getSystemService(AUDIO_SERVICE);

        Log.d("TAG", "play");
        long eventtime = SystemClock.uptimeMillis() - 1;

        KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        mAudioManager.dispatchMediaKeyEvent(downEvent);
        eventtime = SystemClock.uptimeMillis() - 1;
        downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
        mAudioManager.dispatchMediaKeyEvent(downEvent);
    }

    void nextTrack() {
        AudioManager mAudioManager;
        mAudioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
        long eventtime = SystemClock.uptimeMillis() - 1;

        KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        mAudioManager.dispatchMediaKeyEvent(downEvent);
        eventtime = SystemClock.uptimeMillis() - 1;
        downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_NEXT, 0);
        mAudioManager.dispatchMediaKeyEvent(downEvent);

    }

    void previousTrack() {
        AudioManager mAudioManager;
        mAudioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
        long eventtime = SystemClock.uptimeMillis() - 1;

        KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
        mAudioManager.dispatchMediaKeyEvent(downEvent);
        eventtime = SystemClock.uptimeMillis() - 1;
        downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
        mAudioManager.dispatchMediaKeyEvent(downEvent);
    }

    /**
     * True only when the user has allowed this app to modify system settings. Every brightness and
     * rotation action checks this first and quietly does nothing when it is false.
     */
    boolean hasWriteSettingsPermission() {
        return Settings.System.canWrite(getApplicationContext());
    }

    /**
     * Alternates on the "NotifShown" preference: one call opens the notification shade and stores
     * true, and the next broadcasts a request to close system dialogs and stores false.
     */
    void toggleNotifications() {
        boolean notificationsShown = prefs.getBoolean("NotifShown", false);

        if (!notificationsShown) {
            performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
            prefsEditor.putBoolean("NotifShown", true);
            prefsEditor.apply();
        } else {
            closeSystemDialogs();
            prefsEditor.putBoolean("NotifShown", false);
            prefsEditor.apply();
        }


    }

    public void closeSystemDialogs() {
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        getApplicationContext().sendBroadcast(it);
    }

    /**
     * Writes 1 rather than 0 as the lowest brightness value.
     */
    void setBrightnessMin() {
        ContentResolver cResolver = getApplicationContext().getContentResolver();
        if (hasWriteSettingsPermission()) {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 1);
        }
    }

    /**
     * 255 is the top of the 0 to 255 SCREEN_BRIGHTNESS range.
     */
    void setBrightnessMax() {
        ContentResolver cResolver = getApplicationContext().getContentResolver();
        if (hasWriteSettingsPermission()) {
            Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 255);
        }
    }

    int getBrightnessMode() {
        // If the mode cannot be read, SCREEN_BRIGHTNESS_MODE_MANUAL is returned, so
        // toggleAutoBrightness then switches to automatic.
        int brightnessMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
        try {
            brightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            Log.d("tag", e.toString());
        }

        return brightnessMode;
    }

    /**
     * Any mode other than manual, such as automatic, is switched to manual.
     */
    void toggleAutoBrightness() {
        if (hasWriteSettingsPermission()) {

            if (getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            else
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    /**
     * Reads the current brightness, or 100 when none is stored, and adds 40, capped at 255. At 100
     * it writes 140; at 230 the sum is 270, so it writes 255.
     */
    void increaseBrightness() {
        ContentResolver cResolver = getApplicationContext().getContentResolver();

        if (hasWriteSettingsPermission()) {

            int brightness = Settings.System.getInt(cResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    100);

            if (brightness + 40 <= 255) {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness + 40);
            }else{
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 255);
            }
        }
    }

    /**
     * Subtracts 40 and floors the result at 0. At 100 it writes 60; at 30 the difference is -10,
     * so it writes 0, below the 1 that setBrightnessMin uses.
     */
    void decreaseBrightness() {
        ContentResolver cResolver = getApplicationContext().getContentResolver();

        if (hasWriteSettingsPermission()) {

            int brightness = Settings.System.getInt(cResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    100);

            if (brightness - 40 > 0) {
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightness - 40);
            }else{
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 0);
            }
        }

    }



    /**
     * Accessibility events are ignored; the service acts only on fingerprint gestures.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    /**
     * Screen metrics are read once here, so every swipe point reflects the display size and
     * orientation at the time the service was created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        centerX = dm.widthPixels / 2;
        centerY = dm.heightPixels / 2;

        // Doubling the halves drops an odd pixel: a width of 1081 gives centerX 540 and
        // screenWidth 1080.
        screenWidth = centerX * 2;
        screenHeight = centerY * 2;

        // On a 2400 px tall screen the offset is 480.
        swipeOffset = (int)(screenHeight * 0.2);

        leftEdgeX = 20;
        leftEdgeY = dm.heightPixels / 2;

        rightEdgeX = dm.widthPixels - 20;
        rightEdgeY = dm.heightPixels / 2;

        bottomEdgeX = dm.widthPixels / 2;
        bottomEdgeY = dm.heightPixels - 20;

        topEdgeX = dm.widthPixels / 2;
        topEdgeY = 20;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs and defers to the default handling of touch-exploration gestures; fingerprint swipes
     * arrive through the callback registered in onServiceConnected, not here.
     */
    @Override
    protected boolean onGesture(int gestureId) {
        Log.d(LOG_TAG, "onGesture " + gestureId);
        return super.onGesture(gestureId);
    }

    /**
     * Only logged; there is no ongoing feedback to stop.
     */
    @Override
    public void onInterrupt() {
        Log.d(LOG_TAG, "onInterrupt");
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        Log.d(LOG_TAG, "onKeyEvent " + event.getKeyCode());
        return super.onKeyEvent(event);
    }

    /**
     * The fingerprint gesture controller exists only from API 26, so on older versions no callback
     * is registered and no swipe ever reaches handlePress.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.d(LOG_TAG, "onServiceConnected");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FingerprintGestureController controller = getFingerprintGestureController();
            Log.e(LOG_TAG, "Is available: " + controller.isGestureDetectionAvailable());
            FingerprintGestureController.FingerprintGestureCallback callback = new FingerprintGestureController.FingerprintGestureCallback() {
                public void onGestureDetected(int gesture) {
                    super.onGestureDetected(gesture);
                    Log.d(LOG_TAG, "onGestureDetected " + gesture);
                    // The "activated" preference is a master switch: when it is false or unset,
                    // detected swipes are logged and dropped.
                    if (prefs.getBoolean("activated", false)) {
                        handlePress(gesture);
                    }

                }

                @Override
                public void onGestureDetectionAvailabilityChanged(boolean available) {
                    super.onGestureDetectionAvailabilityChanged(available);
                    Log.d(LOG_TAG, "onGestureDetectionAvailabilityChanged " + available);
                }
            };
            // A Handler built with no looper argument binds to the current thread's looper, so
            // gesture callbacks are delivered on the thread that ran onServiceConnected.
            Handler handler = new Handler();
            controller.registerFingerprintGestureCallback(callback, handler);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind ");
        return super.onUnbind(intent);
    }


    /**
     * Synthesizes a single 300 ms stroke from the right-edge point to the left-edge point at
     * mid-height. Passing a null handler makes the result callback run on the service's main
     * thread; completion is only logged. swipeRight, swipeUp and swipeDown draw the same kind of
     * stroke between the other edge pairs.
     */
    void swipeLeft() {
        GestureDescription.Builder gestureBuilder = new GestureDescription.Builder();
        Path p = new Path();
        p.moveTo(rightEdgeX, rightEdgeY);
        p.lineTo(leftEdgeX, leftEdgeY);
        gestureBuilder.addStroke(new GestureDescription.StrokeDescription(p, 0, 300));
        dispatchGesture(gestureBuilder.build(), new AccessibilityService.GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                Log.d("TAG", "SwLeft");
                super.onCompleted(gestureDescription);
            }
        }, null);
    }


    void swipeRight() {
        GestureDescription.Builder gestureBuilder = new GestureDescription.Builder();
        Path p = new Path();
        p.moveTo(leftEdgeX, leftEdgeY);
        p.lineTo(rightEdgeX, rightEdgeY);
        gestureBuilder.addStroke(new GestureDescription.StrokeDescription(p, 0, 300));
        dispatchGesture(gestureBuilder.build(), new AccessibilityService.GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                super.onCompleted(gestureDescription);
            }
        }, null);
    }


    void swipeUp() {
        GestureDescription.Builder gestb = new GestureDescription.Builder();
        Path p = new Path();
        p.moveTo(bottomEdgeX, bottomEdgeY);
        p.lineTo(topEdgeX, topEdgeY);
        gestb.addStroke(new GestureDescription.StrokeDescription(p, 0, 300));
        dispatchGesture(gestb.build(), new AccessibilityService.GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                super.onCompleted(gestureDescription);
            }
        }, null);
    }


    void swipeDown() {
        GestureDescription.Builder gestb = new GestureDescription.Builder();
        Path p = new Path();
        p.moveTo(topEdgeX, topEdgeY);
        p.lineTo(bottomEdgeX, bottomEdgeY);
        gestb.addStroke(new GestureDescription.StrokeDescription(p, 0, 300));
        dispatchGesture(gestb.build(), new AccessibilityService.GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                super.onCompleted(gestureDescription);
            }
        }, null);
    }

    /**
     * A 500 ms vertical stroke at the centre column, from one offset below centre to 1.8 offsets
     * above it. On a 2400 px screen (centre 1200, offset 480) it runs from y 1680 up to y 336.
     */
    void swipeUpMiddle() {
        GestureDescription.Builder gestb = new GestureDescription.Builder();
        Path p = new Path();
        p.moveTo(centerX, centerY + swipeOffset);
        p.lineTo(centerX, centerY - (int)(1.8 * swipeOffset));
        gestb.addStroke(new GestureDescription.StrokeDescription(p, 0, 500));
        dispatchGesture(gestb.build(), new AccessibilityService.GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                super.onCompleted(gestureDescription);
            }
        }, null);
    }


    /**
     * Mirrors swipeUpMiddle: on a 2400 px screen it runs from y 720 down to y 2064.
     */
    void swipeDownMiddle() {
        GestureDescription.Builder gestb = new GestureDescription.Builder();
        Path p = new Path();
        p.moveTo(centerX, centerY - swipeOffset);
        p.lineTo(centerX, centerY + (int)(1.8 * swipeOffset));
        gestb.addStroke(new GestureDescription.StrokeDescription(p, 0, 500));
        dispatchGesture(gestb.build(), new AccessibilityService.GestureResultCallback() {
            @Override
            public void onCompleted(GestureDescription gestureDescription) {
                super.onCompleted(gestureDescription);
            }
        }, null);
    }

    /**
     * Flips ACCELEROMETER_ROTATION between 1 and 0 and shows a toast naming the new state. The
     * getInt call has no default, so a missing setting throws. That exception, like any other, is
     * swallowed here, which leaves rotation unchanged and shows no toast.
     */
    void toggleAutoRotation() {
        try {
            if (hasWriteSettingsPermission()) {
                ContentResolver cResolver = getApplicationContext().getContentResolver();
                if (Settings.System.getInt(cResolver, Settings.System.ACCELEROMETER_ROTATION) == 1) {
                    Settings.System.putInt(cResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
                    Toast.makeText(getApplicationContext(), "Screen Auto Rotation Disabled.", Toast.LENGTH_LONG).show();
                } else {
                    Settings.System.putInt(cResolver, Settings.System.ACCELEROMETER_ROTATION, 1);
                    Toast.makeText(getApplicationContext(), "Screen Auto Rotation Enabled.", Toast.LENGTH_LONG).show();
                }

            }
        } catch (Exception e) {

        }
    }

}
