/*
 * Robolectric tests of MainActivity's permission flow. At start it shows an explanation whose OK
 * requests, with code 101, a permission set chosen by the major version parsed from the release
 * string: SET_13 in the default test environment, SET_6 for release 8, and nothing below 6.
 * Permissions already granted, or an all-granted answer, lead to MainMenuActivity. A refusal with
 * no rationale leads through a second dialog to the app's settings page, while one with a
 * rationale changes nothing. Started intents are read past the permission request, which
 * Robolectric records as a started activity.
 */
package com.ek.prclawsix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Must match the request in content and order, since assertArrayEquals compares by position.
     */
    private static final String[] SET_13 = {
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE };
    /**
     * Storage permissions take the place of the three media ones.
     */
    private static final String[] SET_6 = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE };

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling after the click lets the handler's work, such as a permission request, be recorded;
     * the dialog is returned so its message can be checked.
     */
    private static AlertDialog clickOk() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The next activity of the app started, past the system's permission dialog. */
    private static Intent nextStarted(MainActivity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    private void assertOpensMainMenu(MainActivity activity) {
        assertEquals(MainMenuActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    private void assertOpensSettings(MainActivity activity) {
        Intent intent = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The settings page must be this app's own details, named by a package URI.
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), intent.getData());
    }

    @Test
    public void missingPermissionsShowTheExplanationWhoseOkRequestsThe13Set() {
        MainActivity activity = start();
        AlertDialog dialog = clickOk();
        assertEquals(app.getString(R.string.REQUEST_APP_PERMISSION_FOR_APP),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 101 is also the code these tests pass back to onRequestPermissionsResult.
        assertEquals(101, request.requestCode);
        assertArrayEquals(SET_13, request.requestedPermissions);
        // Until the user answers, no further screen is started.
        assertNull(nextStarted(activity));
    }

    @Test
    public void allGrantedOpensTheMainMenu() {
        shadowOf(app).grantPermissions(SET_13);
        assertOpensMainMenu(start());
    }

    @Test
    public void version8AsksForThe6To12Set() {
        ShadowBuild.setVersionRelease("8.1.0");
        // The major version is the part of the release string before the first dot.
        assertEquals(8, MainActivity.getAndroidMajorVersion());
        MainActivity activity = start();
        clickOk();
        assertArrayEquals(SET_6, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void below6OpensTheMainMenuAtOnce() {
        // Below 6, no explanation dialog appears and the main menu opens directly.
        ShadowBuild.setVersionRelease("5.1");
        MainActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertOpensMainMenu(activity);
    }

    @Test
    public void majorVersionOfAReleaseWithoutADot() {
        ShadowBuild.setVersionRelease("15");
        // A release without a dot parses whole.
        assertEquals(15, MainActivity.getAndroidMajorVersion());
    }

    @Test
    public void answerAllGrantedOpensTheMainMenu() {
        MainActivity activity = start();
        // One result per SET_13 entry; 0 is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(101, SET_13, new int[] { 0, 0, 0, 0, 0, 0, 0 });
        assertOpensMainMenu(activity);
    }

    @Test
    public void answerRefusedForGoodShowsTheSettingsDialog() {
        MainActivity activity = start();
        // -1 is PERMISSION_DENIED, here for READ_PHONE_STATE at index 3; with no rationale due,
        // the settings dialog follows.
        activity.onRequestPermissionsResult(101, SET_13, new int[] { 0, 0, 0, -1, 0, 0, 0 });
        AlertDialog dialog = clickOk();
        assertEquals(app.getString(R.string.REQUEST_APP_PERMISSION_BY_SELF),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertOpensSettings(activity);
    }

    @Test
    public void answerRefusedWithARationaleShowsNothing() {
        MainActivity activity = start();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        // Marking a rationale as due for the refused permission makes the same answer show nothing
        // new and start nothing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        activity.onRequestPermissionsResult(101, SET_13, new int[] { 0, 0, 0, -1, 0, 0, 0 });
        // The latest dialog is still the explanation from start.
        assertEquals(explanation, ShadowDialog.getLatestDialog());
        assertNull(nextStarted(activity));
    }

    @Test
    public void okButtonOpensSettingsThenTheMainMenuOnceGranted() {
        MainActivity activity = start();
        // The screen's OK button checks again: with permissions missing it opens settings, and
        // once all are granted it opens the main menu.
        activity.findViewById(R.id.btnRPOk).performClick();
        assertOpensSettings(activity);

        shadowOf(app).grantPermissions(SET_13);
        activity.findViewById(R.id.btnRPOk).performClick();
        assertOpensMainMenu(activity);
        // The settings menu item reports itself handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
    }
}
