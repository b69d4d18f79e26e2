/*
 * Robolectric tests of FingerPrintService: each test brings the service up, configures it through
 * the MyPref preferences, drives it with swipes through the gesture controller or with direct
 * runAction calls, and reads the outcome from Robolectric's shadows. The keys sw1 to sw4 hold the
 * single actions for up, left, down and right, sw5 to sw8 the double ones in the same order, and
 * swlN the package for swipe N; activated gates swipes. Work the service posts runs only when a
 * helper idles the main looper.
 */
package com.gallanix.fingerprintactionpro;

import static android.accessibilityservice.AccessibilityService.*;
import static android.accessibilityservice.FingerprintGestureController.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    ContentResolver resolver = app.getContentResolver();
    FingerPrintService service;

    /** Brings the service up as the system does once the user enables it. */
    @Before
    public void connect() {
        service = Robolectric.buildService(FingerPrintService.class).create().get();
        service.onServiceConnected();
    }

    /** The sensor reports a swipe through the controller, as the system does. */
    void swipe(int gesture) {
        // ShadowFingerprintGestureController only reports detection as available, so the callback
        // the service registered receives this as if the sensor had sent it.
        service.getFingerprintGestureController().onGesture(gesture);
        // Callbacks and whatever the service posts without delay run only when the main looper is
        // idled; delayed work waits for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(int millis) {
        // Advances the paused main looper's clock, running each task that falls due, which is how
        // the tests step through the double-swipe wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    List<Integer> actions() {
        return shadowOf(service).getGlobalActionsPerformed();
    }

    int brightnessAfter(int start, int action) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, start);
        // The second argument is the swipe number, whose swlN key names the app for action 25 (see
        // launchesTheAppSavedForTheSlot); the default of -1 marks a setting that was never
        // written.
        service.runAction(action, 1);
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    @Test
    public void swipeActsOnlyWhileActivated() {
        prefs.edit().putInt("sw1", 1).commit();
        swipe(FINGERPRINT_GESTURE_SWIPE_UP);
        assertEquals(List.of(), actions());

        prefs.edit().putBoolean("activated", true).commit();
        // Once activated is true, the same swipe performs action 1, Back, with no clock advance,
        // since no double action is saved.
        swipe(FINGERPRINT_GESTURE_SWIPE_UP);
        assertEquals(List.of(GLOBAL_ACTION_BACK), actions());
    }

    @Test
    public void withoutDoubleActionsEachSwipeRunsItsSingleActionAtOnce() {
        prefs.edit().putBoolean("activated", true)
                .putInt("sw1", 1).putInt("sw2", 2).putInt("sw3", 3).putInt("sw4", 5).commit();
        swipe(FINGERPRINT_GESTURE_SWIPE_UP);
        swipe(FINGERPRINT_GESTURE_SWIPE_LEFT);
        swipe(FINGERPRINT_GESTURE_SWIPE_DOWN);
        swipe(FINGERPRINT_GESTURE_SWIPE_RIGHT);
        assertEquals(List.of(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_NOTIFICATIONS), actions());
    }

    @Test
    public void withADoubleActionSavedTheSingleWaitsAndASecondSwipeRunsOnlyTheDouble() {
        // Down has a single Back (sw3) and a double Home (sw7), so the single must wait for a
        // possible second swipe.
        prefs.edit().putBoolean("activated", true).putInt("sw3", 1).putInt("sw7", 2).commit();
        swipe(FINGERPRINT_GESTURE_SWIPE_DOWN);
        idleFor(400);
        assertEquals(List.of(), actions());
        // Nothing has run by 400 ms but Back has run by 600 ms, so the wait ends after 400 ms and
        // no later than 600 ms after the swipe.
        idleFor(200);
        assertEquals(List.of(GLOBAL_ACTION_BACK), actions());

        swipe(FINGERPRINT_GESTURE_SWIPE_DOWN);
        idleFor(300);
        // The second down swipe comes 300 ms after the first, inside that wait: Home is added and
        // the pending Back never runs.
        swipe(FINGERPRINT_GESTURE_SWIPE_DOWN);
        idleFor(1000);
        assertEquals(List.of(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME), actions());

        // another direction inside the window is ignored; the pending single still runs
        swipe(FINGERPRINT_GESTURE_SWIPE_DOWN);
        swipe(FINGERPRINT_GESTURE_SWIPE_UP);
        idleFor(600);
        assertEquals(List.of(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_BACK), actions());
    }

    @Test
    public void runActionPerformsTheActionsInOptionsOrder() {
        // Ids are positions in the options list that MainActivity shows (0 None, 1 Back, 2 Home, 3
        // Recents); these nine map one to one onto global actions, in the order asserted next.
        for (int id : new int[]{1, 2, 3, 5, 9, 10, 11, 29, 30}) {
            service.runAction(id, 1);
        }
        assertEquals(List.of(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_NOTIFICATIONS,
                GLOBAL_ACTION_POWER_DIALOG, GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN, GLOBAL_ACTION_QUICK_SETTINGS,
                GLOBAL_ACTION_TAKE_SCREENSHOT, GLOBAL_ACTION_LOCK_SCREEN), actions());

        service.runAction(4, 1);
        assertEquals(Intent.ACTION_VOICE_COMMAND, shadowOf(app).getNextStartedActivity().getAction());

        for (int id : new int[]{6, 7, 8}) {
            service.runAction(id, 1);
        }
        List<Integer> keys = new ArrayList<>();
        // Robolectric records every media key event the AudioManager dispatched; each of 6, 7 and
        // 8 sends its key code twice, as the expected list shows.
        for (KeyEvent event : shadowOf(app.getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents()) {
            keys.add(event.getKeyCode());
        }
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT), keys);

        for (int id : new int[]{12, 13, 14, 15, 26, 27}) {
            service.runAction(id, 1);
        }
        assertEquals(6, shadowOf(service).getGesturesDispatched().size());

        service.runAction(24, 1);
        service.runAction(24, 1);
        // Checks only that two runs of 24 end with a Notifications global action and that the
        // first broadcast sent closes system dialogs, not which call did which.
        assertEquals(GLOBAL_ACTION_NOTIFICATIONS, (int) actions().get(actions().size() - 1));
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void brightnessStepsAndClampsOnlyWithWriteSettings() throws Exception {
        MainActivityTest.allowWriteSettings(true);
        // Action 17 adds 40 (100 to 140) and stops at 255 (230 to 255); 18 takes 40 off (100 to
        // 60) and stops at 0 (30 to 0); 21 sets 1 and 22 sets 255 whatever the start.
        assertEquals(140, brightnessAfter(100, 17));
        assertEquals(255, brightnessAfter(230, 17));
        assertEquals(60, brightnessAfter(100, 18));
        assertEquals(0, brightnessAfter(30, 18));
        assertEquals(1, brightnessAfter(100, 21));
        assertEquals(255, brightnessAfter(100, 22));
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        service.runAction(23, 1);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        service.runAction(28, 1);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));

        MainActivityTest.allowWriteSettings(false);
        // Without the permission the brightness actions leave 100 untouched, and the last two
        // checks expect mode and rotation to keep the values set above.
        for (int id : new int[]{17, 18, 21, 22}) {
            assertEquals(100, brightnessAfter(100, id));
        }
        service.runAction(23, 1);
        service.runAction(28, 1);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void launchesTheAppSavedForTheSlot() {
        MainActivityTest.installApp("com.example.zeta", "Zeta");
        service.runAction(25, 3);
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs.edit().putString("swl3", "com.example.zeta").commit();
        service.runAction(25, 3);
        assertEquals("com.example.zeta", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void flashlightTogglesTheTorchAndStoresItsState() throws Exception {
        service.runAction(16, 1);
        assertFalse("no camera: nothing stored", prefs.getBoolean("flash", false));

        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        service.runAction(16, 1);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(prefs.getBoolean("flash", false));
        // The second run turns the torch off and stores false, so flash follows the torch instead
        // of staying set.
        service.runAction(16, 1);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertFalse(prefs.getBoolean("flash", true));
    }
}
