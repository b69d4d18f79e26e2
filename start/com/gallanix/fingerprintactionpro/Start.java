/*
 * Output goes to stdout in sections headed ==, with screen rows numbered by their index among the
 * list's attached children and only log entries whose tag is in APP_TAGS; texts is also what
 * MainActivityTest uses to compare rows and dialogs as joined strings.
 */
package com.gallanix.fingerprintactionpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's start in its host, Robolectric (not a test; see README): launches MainActivity as the
 * launcher does, lets the list load and prints each row's texts and each open dialog's texts, then
 * brings FingerPrintService up as the system does once it is enabled, and prints the app's own log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    static final List<String> APP_TAGS = Arrays.asList("FPAP", "FingerPrintService", "TAG", "tag");

    @Test
    public void start() throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Same wait as MainActivityTest.open, polling every 50 ms with no time limit.
        while (activity.recyclerView == null) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== Screen");
        // Only rows attached as children of the list are printed, which may be fewer than the
        // adapter holds.
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            System.out.println(i + ": " + texts(activity.recyclerView.getChildAt(i)));
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Robolectric keeps dismissed dialogs in getShownDialogs, so only those still showing
            // are printed.
            if (dialog.isShowing()) {
                System.out.println("== Dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }

        FingerPrintService service = Robolectric.buildService(FingerPrintService.class).create().get();
        service.onServiceConnected();
        // Runs what the service posted while connecting, so its log entries exist before the log
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== App log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (APP_TAGS.contains(item.tag)) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }

    /** The texts a person sees in a view, a switch's state as [on] or [off]. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view gives nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // CompoundButton is a TextView, so it is tested first, and its checked state is reported
        // in place of its text.
        if (view instanceof CompoundButton) {
            out.add(((CompoundButton) view).isChecked() ? "[on]" : "[off]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Depth first in child order, so texts come in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
