/*
 * Robolectric tests of MainActivity's settings list, driven the way a person uses it: open waits
 * for the list, the row helpers read and click rows, and dialog, choose and press work the latest
 * dialog. Each test sets up state through the MyPref preferences, the enabled accessibility
 * services setting, the write-settings app op, installed packages or the purchase listener. It
 * then reads results back from those preferences and Robolectric's record of started activities.
 * The static helpers are shared with FingerPrintServiceTest.
 */
package com.gallanix.fingerprintactionpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.gallanix.fingerprintactionpro.billing.IabResult;
import com.gallanix.fingerprintactionpro.billing.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    MainActivity activity;

    /** Launches the screen and waits for LoadTask to show the list. */
    void open() throws InterruptedException {
        // Drops dialogs from an earlier open in the same test, so dialog and getLatestDialog see
        // only this launch's dialogs.
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sleeping gives work on other threads time, and idling runs what it posted to the main
        // thread; there is no time limit, so the loop runs as long as recyclerView stays null.
        while (activity.recyclerView == null) {
            Thread.sleep(20);
            idle();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int position) {
        RecyclerView list = activity.recyclerView;
        // Lays the list out so holders exist for the current adapter data;
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // itemView then throws.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    String rowText(int position) {
        return String.join("|", Start.texts(row(position)));
    }

    void tap(int position) {
        row(position).performClick();
        idle();
    }

    AlertDialog dialog() {
        // Null when no dialog has been shown since the last ShadowDialog.reset; the cast fails for
        // a dialog that is not a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog) {
        return String.join("|", Start.texts(dialog.getWindow().getDecorView()));
    }

    void choose(int which) {
        ListView list = dialog().getListView();
        // Builds the item view the list adapter gives for that position and clicks it with id
        // equal to position, which runs the dialog's item listener as a tap on the list would.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        idle();
    }

    void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    void enableService() {
        // Lists another service first, separated by a colon, so the activity has to find this
        // component within a list rather than as the only value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other/.Service:" + new ComponentName(app, FingerPrintService.class).flattenToString());
    }

    static void allowWriteSettings(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        // Refusal uses MODE_ERRORED; the tests expect write-settings options to be refused under
        // it and accepted under MODE_ALLOWED.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    void buyPro() {
        // Calls the listener directly with response 0 and an fpa_pro purchase, because the stub's
        // purchase flow always answers unpaid.
        activity.purchaseListener.onIabPurchaseFinished(new IabResult(0, "OK"), new Purchase("fpa_pro"));
    }

    static void installApp(String packageName, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        // A main activity with a MAIN/LAUNCHER filter lets the package manager resolve a launch
        // intent for the package.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void opensWithTheRowsOfBuildItemsAndTheSavedChoices() throws Exception {
        installApp("com.example.zeta", "Zeta");
        prefs.edit().putInt("sw1", 1).putInt("sw5", 25).putString("swl5", "com.example.zeta").commit();
        open();

        assertNotNull("billing was queried", activity.inventory);
        // Count: switch row, Single Swipe header and rows 2 to 8, Double Swipe header and rows 10
        // to 16, General header and rows 18 to 22; the odd rows between swipes are not checked.
        assertEquals(23, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("Enable Fingerprint Action Pro|[off]", rowText(0));
        assertEquals("Single Swipe", rowText(1));
        assertEquals("Swipe Up|Back", rowText(2));
        assertEquals("Swipe Left|None", rowText(4));
        assertEquals("Swipe Right|None", rowText(8));
        assertEquals("Double Swipe", rowText(9));
        assertEquals("Double Swipe Up|Launch Zeta", rowText(10));
        assertEquals("Double Swipe Right|None", rowText(16));
        assertEquals("General", rowText(17));
        assertEquals("Upgrade to Pro|Unlocks all features", rowText(18));
        assertTrue(row(18).isEnabled());
        assertEquals("Rate|Rate the App on Google Play", rowText(20));
        assertEquals("Feedback|Share feedback with developer", rowText(22));
    }

    @Test
    public void noDelayNoticeIsShownUntilItsOkIsPressed() throws Exception {
        enableService();
        open();
        assertEquals("No Delay Mode|Fingerprint Action Pro will switch to No Delay mode automatically when Double Swipes are not being used.|OK",
                text(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        // Pressing OK stores 25 in msgNDShown, and the second open, with that value saved, shows
        // no dialog at all.
        assertEquals(25, prefs.getInt("msgNDShown", 0));

        open();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disabledServiceForcesActivatedOffAndPromptsForAccessibilitySettings() throws Exception {
        // msgNDShown is preset to 25 so the No Delay notice cannot be the latest dialog when the
        // prompt is checked.
        prefs.edit().putBoolean("activated", true).putInt("msgNDShown", 25).commit();
        open();
        // The service is not listed as enabled, so opening clears the saved true.
        assertFalse(prefs.getBoolean("activated", true));
        assertEquals("Enable Fingerprint Action Pro|[off]", rowText(0));
        assertTrue(text(dialog()).startsWith("Fingerprint Action Pro Service must be enabled"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        prefs.edit().putBoolean("activated", true).commit();
        enableService();
        open();
        // Once the service is listed, the saved true survives and, with msgNDShown still 25, no
        // dialog opens.
        assertTrue(prefs.getBoolean("activated", false));
        assertEquals("Enable Fingerprint Action Pro|[on]", rowText(0));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rowZeroTogglesActivated() throws Exception {
        enableService();
        open();
        tap(0);
        assertTrue(prefs.getBoolean("activated", false));
        assertEquals("Enable Fingerprint Action Pro|[on]", rowText(0));
        tap(0);
        assertFalse(prefs.getBoolean("activated", true));
        assertEquals("Enable Fingerprint Action Pro|[off]", rowText(0));
    }

    @Test
    public void swipeRowSavesTheChosenFreeActionUnderItsSwipeNumber() throws Exception {
        prefs.edit().putInt("sw1", 3).commit();
        open();
        tap(2);
        assertTrue(text(dialog()).startsWith("Choose Action|None|Back|Home"));
        // 31 options, ids 0 to 30, so an option's list position is the action id that gets saved;
        // the saved 3 is pre-checked.
        assertEquals(31, dialog().getListView().getCount());
        assertEquals(3, dialog().getListView().getCheckedItemPosition());
        choose(1);
        assertEquals(1, prefs.getInt("sw1", 0));
        assertEquals("Swipe Up|Back", rowText(2));

        tap(16);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.contains("sw8"));
        tap(16);
        choose(20);
        assertEquals(20, prefs.getInt("sw8", 0));
        assertEquals("Double Swipe Right|Volume Down", rowText(16));
    }

    @Test
    public void writeSettingsOptionsAreSavedOnlyWithThePermission() throws Exception {
        allowWriteSettings(false);
        open();
        // These options write system settings; without the permission each choice saves nothing
        // and instead opens the manage-write-settings screen for this package.
        for (int option : new int[]{17, 18, 21, 22, 23}) {
            tap(4);
            choose(option);
            assertFalse(prefs.contains("sw2"));
            Intent request = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
            assertEquals("package:com.gallanix.fingerprintactionpro", request.getDataString());
        }

        allowWriteSettings(true);
        tap(4);
        choose(17);
        assertEquals(17, prefs.getInt("sw2", 0));
        assertEquals("Swipe Left|Brightness Up", rowText(4));
    }

    @Test
    public void proOptionWithoutProShowsTheUpgradePromptWhosePurchaseStaysUnpaid() throws Exception {
        open();
        tap(2);
        // Option 24 needs Pro: without it the prompt appears, and after Yes premium stays false,
        // since the stub answers every purchase flow unpaid, and sw1 is not saved.
        choose(24);
        assertEquals("You need to Upgrade to Pro to use this feature. Would you like to Upgrade?|No|Yes", text(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.premium);
        assertFalse(prefs.contains("sw1"));

        tap(18);
        assertFalse(activity.premium);
    }

    @Test
    public void proOptionsAreSavedAfterAPurchaseAndRotationStillNeedsWriteSettings() throws Exception {
        open();
        buyPro();
        assertTrue(activity.premium);
        assertEquals("Thank you for Upgrading to PRO.", ShadowToast.getTextOfLatestToast());

        for (int option : new int[]{24, 30}) {
            tap(6);
            choose(option);
            assertEquals(option, prefs.getInt("sw3", 0));
        }
        assertEquals("Swipe Down|Lock Screen", rowText(6));

        allowWriteSettings(false);
        // Option 28, rotation, needs the permission as well as Pro: refused, nothing is saved;
        // allowed, it is.
        tap(8);
        choose(28);
        assertFalse(prefs.contains("sw4"));
        allowWriteSettings(true);
        tap(8);
        choose(28);
        assertEquals(28, prefs.getInt("sw4", 0));
    }

    @Test
    public void appPickerListsAppsByLabelIgnoringCaseAndSavesThePickedPackage() throws Exception {
        installApp("com.example.zeta", "Zeta");
        installApp("com.example.alpha", "alpha");
        installApp("com.example.beta", "Beta");
        open();
        buyPro();
        tap(10);
        choose(25);
        // Sorted by label ignoring case, so alpha comes before Beta; this app itself appears under
        // its package name.
        assertEquals("Choose App|alpha|Beta|com.gallanix.fingerprintactionpro|Zeta|Cancel", text(dialog()));
        // Position 1 is Beta: its package goes to swl5 and 25 to sw5.
        choose(1);
        assertEquals(25, prefs.getInt("sw5", 0));
        assertEquals("com.example.beta", prefs.getString("swl5", ""));
        assertEquals("Double Swipe Up|Launch Beta", rowText(10));
    }

    @Test
    public void rateOpensTheStorePageAndFeedbackAChooserForMail() throws Exception {
        open();
        tap(20);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=com.gallanix.fingerprintactionpro"));

        tap(22);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback row wraps a mailto intent with a fixed subject in a chooser, so the user
        // picks the mail app.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Fingerprint Action Pro Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
