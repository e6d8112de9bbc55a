/*
 * Drives the app from its launcher intent through each activity it starts and prints what each
 * screen shows, asserting nothing. Each loop pass builds the activity the current intent names,
 * drains the main looper and prints the visible view tree. It then accepts a showing OK-only
 * alert, grants any permissions just requested and reports the grant back to the activity. Finally
 * it takes the next started intent that names a component, and when none is left the app is taken
 * to be waiting for input and the run ends.
 */
package com.ek.prclawsix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host here, Robolectric, as the launcher would: mvn -q test -Dtest=AppStart
 * It plays the host's part only: it acknowledges a notice that has just an OK, grants the
 * permissions the app asks for as the system does on the user's yes, follows each activity the
 * app starts and prints each screen it reaches, until the app waits for the user's choice.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the package has no launcher activity; the loop then never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Idling runs work posted during startup, such as showing a dialog, before the screen
            // is printed and checked.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
            print(activity.getWindow().getDecorView(), "  ");

            Dialog dialog = ShadowDialog.getLatestDialog();
            // A visible negative button means the dialog offers a choice, which is left to the
            // user; only a dialog without one is accepted.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE) {
                System.out.println("  -- dialog:");
                print(dialog.getWindow().getDecorView(), "    ");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }

            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                System.out.println("  -- granted: " + Arrays.toString(request.requestedPermissions));
                // Granting in the shadow application first makes later permission checks pass,
                // matching the PERMISSION_GRANTED results passed to the callback.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            // The system's own screens (the permission dialog, settings) have no component here
            do {
                // Started intents are taken in order; if every remaining one lacks a component,
                // intent ends null and the outer loop stops.
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
        System.out.println("-- waiting for the user's choice");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            // ListView rows are only created by layout; populating them lets the recursion reach
            // their text.
            shadowOf((ListView) view).populateItems();
        }
        // Buttons and edit fields are TextViews too, so their labels print; empty texts do not.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
