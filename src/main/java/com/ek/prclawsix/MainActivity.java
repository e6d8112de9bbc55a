/*
 * Gates entry to MainMenuActivity behind runtime permissions chosen by the Android major version.
 * onCreate stores that version in the static LawDatabase.dbVersion, and hasAllPermissions,
 * requestMissingPermissions and onRequestPermissionsResult all branch on it, so it must be set
 * before any of them run. Below version 6 the menu opens at once. Otherwise a missing permission
 * leads to an explanatory dialog and then a request with code 101. That result either opens the
 * menu or, when the system will not ask again, offers the app's settings page. The OK button
 * repeats the check on each tap and opens either the settings page or the menu.
 */
package com.ek.prclawsix;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import app.law.LawDatabase;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    private TextView contentTextView, contentTextView2;

    private Button okButton;

    /**
     * Takes the text of Build.VERSION.RELEASE before the first dot, so "8.1.0" gives 8. A release
     * with no dot, such as "13", makes substring(0, -1) throw; the catch leaves inputVal holding
     * the full string, so the result is still 13. If the part before the dot is not an integer,
     * Integer.valueOf throws NumberFormatException to the caller, since it sits outside the try.
     */
    public static int getAndroidMajorVersion(){
        int result = 0;
        String inputVal = "";
        try {
            inputVal = String.valueOf(android.os.Build.VERSION.RELEASE);
            inputVal = inputVal.substring(0, inputVal.indexOf("."));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        result = Integer.valueOf(inputVal);

        return result;
    }

    /**
     * Returns true only if every permission in the set for the current dbVersion is granted; each
     * set is the same as the one requestMissingPermissions asks for in that branch. Versions below
     * 6 have no runtime permission prompts, so that branch reports true without checking anything.
     */
    private boolean hasAllPermissions(){
        // Version 13 and up checks the three media-read permissions in place of the storage read
        // and write pair used for versions 6 to 12.
        if(LawDatabase.dbVersion >= 13) {
            boolean permitImages = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.READ_MEDIA_IMAGES
            boolean permitVideo = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.READ_MEDIA_VIDEO
            boolean permitAudio = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.READ_MEDIA_AUDIO
            boolean permitReadPhoneState = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.READ_PHONE_STATE
            boolean permitWifiState = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.ACCESS_WIFI_STATE
            boolean permitInternet = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.INTERNET
            boolean permitNetworkState = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.ACCESS_NETWORK_STATE

            return permitImages && permitVideo && permitAudio
                    && permitReadPhoneState && permitWifiState
                    && permitInternet && permitNetworkState;
        }
        else if(LawDatabase.dbVersion >= 6) {
            boolean permitStorageWrite = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.WRITE_EXTERNAL_STORAGE
            boolean permitStorageRead = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.READ_EXTERNAL_STORAGE
            boolean permitReadPhoneState = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.READ_PHONE_STATE
            boolean permitWifiState = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.ACCESS_WIFI_STATE
            boolean permitInternet = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.INTERNET
            boolean permitNetworkState = ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED ? true : false;//android.permission.ACCESS_NETWORK_STATE

            return permitStorageWrite && permitStorageRead
                    && permitReadPhoneState && permitWifiState
                    && permitInternet && permitNetworkState;
        }
        else{
            return true;
        }
    }

    /**
     * Asks for the whole set for the current dbVersion, including any already granted, under
     * request code 101, which onRequestPermissionsResult matches. The array order fixes the
     * grantResults indices read there, so a reorder here needs the same change there. Below
     * version 6 nothing is requested.
     */
    private void requestMissingPermissions(){
        if(LawDatabase.dbVersion >= 13) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE
            }, 101);
        }
        else if(LawDatabase.dbVersion >= 6) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE
            }, 101);
        }
    }

    /**
     * Permissions are checked at tap time rather than once, so after the user grants them on the
     * settings page and comes back, the next tap opens the menu instead.
     */
    private void setupOkButton() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!hasAllPermissions()) {
                    // Opens this app's details page in system settings, where the user can grant
                    // permissions that the dialog can no longer request.
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), MainMenuActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setTitle(getResources().getString(R.string.app_name));

        // The button must be found before setupOkButton attaches its listener. The listener reads
        // dbVersion only when tapped, so setting that value further down is still in time.
        okButton = findViewById(R.id.btnRPOk);
        setupOkButton();

        contentTextView = findViewById(R.id.txtRPContent);
        contentTextView2 = findViewById(R.id.txtRPContent2);

        Intent intent;
        // Must run before hasAllPermissions below and before any permission callback, because all
        // of them branch on this static value.
        LawDatabase.dbVersion = getAndroidMajorVersion();

        // Below version 6 permissions are granted at install time, so the menu opens directly and
        // the return skips the permission check and dialog.
        if(LawDatabase.dbVersion < 6) {
            intent = new Intent();
            intent.setClass(this, MainMenuActivity.class);
            startActivity(intent);
            return;
        }
        //-------------------------------------------

        //-------------檢查是否已取得所需授權----------
        if (!hasAllPermissions()) {
            //--------說明為什麼需要授權----------
            String messageStr = getResources().getString(R.string.REQUEST_APP_PERMISSION_FOR_APP);

            // The request waits for the dialog's OK button so the explanation is seen first. If
            // the dialog is dismissed another way, no request is sent and the screen's OK button
            // remains the way forward.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.MESSAGE_TITLE_INFO)
                    .setMessage(messageStr)
                    .setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            requestMissingPermissions();
                        }
                    }).show();
        } else {
            // With every permission already granted, no dialog or request is needed and the menu
            // opens directly.
            intent = new Intent();
            intent.setClass(this, MainMenuActivity.class);
            startActivity(intent);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * The settings item is consumed by returning true with no action; any other item goes to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handle action bar item clicks here. The action bar will
        //automatically handle clicks on the Home/Up button, so long
        //as you specifiy a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles only request code 101 from requestMissingPermissions; other codes go to the
     * superclass. Below version 6 neither branch runs, which matches requestMissingPermissions
     * sending no request there.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AlertDialog.Builder builder;
        String messageStr = "";
        Intent intent;

        // The branch must match the one requestMissingPermissions took, because the number and
        // order of grantResults come from its array: seven entries here, six in the branch below.
        if(LawDatabase.dbVersion >= 13) {
            switch (requestCode) {
                case 101:

                    // Indices 0 to 6 follow the request array order: images, video, audio, phone
                    // state, Wi-Fi state, internet, network state. The length check sends an empty
                    // result, which the system returns when a request is interrupted, to the
                    // denial branch before any index is read.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED
                            && grantResults[2] == PackageManager.PERMISSION_GRANTED
                            && grantResults[3] == PackageManager.PERMISSION_GRANTED
                            && grantResults[4] == PackageManager.PERMISSION_GRANTED
                            && grantResults[5] == PackageManager.PERMISSION_GRANTED
                            && grantResults[6] == PackageManager.PERMISSION_GRANTED) {
                        //表示已授權
                        intent = new Intent();
                        intent.setClass(this, MainMenuActivity.class);
                        startActivity(intent);
                    } else {//授權失敗
                        // Each flag is the negation of shouldShowRequestPermissionRationale. The
                        // settings dialog below appears when all return false there, that is when
                        // the system will not ask again. When at least one returns true, nothing
                        // is shown and the user stays on this screen.
                        boolean permitImages = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES);//android.permission.READ_MEDIA_IMAGES
                        boolean permitVideo = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO);//android.permission.READ_MEDIA_VIDEO
                        boolean permitAudio = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO);//android.permission.READ_MEDIA_AUDIO
                        boolean permitReadPhoneState = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);//android.permission.READ_PHONE_STATE
                        boolean permitWifiState = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_WIFI_STATE);//android.permission.ACCESS_WIFI_STATE
                        boolean permitInternet = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET);//android.permission.INTERNET
                        boolean permitNetworkState = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE);//android.permission.ACCESS_NETWORK_STATE

                        if (permitImages && permitVideo && permitAudio
                                && permitReadPhoneState && permitWifiState
                                && permitInternet && permitNetworkState) {
                            //-------顯示需自行開啟授權--------
                            messageStr = getResources().getString(R.string.REQUEST_APP_PERMISSION_BY_SELF);
                            // The dialog only offers the settings page. Leaving it without OK
                            // keeps the user on this screen, where the OK button also leads to
                            // settings while permissions are missing.
                            builder = new AlertDialog.Builder(this)
                                    .setTitle(R.string.MESSAGE_TITLE_INFO)
                                    .setMessage(messageStr);
                            builder.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        else if(LawDatabase.dbVersion >= 6) {
            switch (requestCode) {
                case 101:

                    // Same rule as the branch above, over the six entries of the storage-based
                    // request: write, read, phone state, Wi-Fi state, internet, network state.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED
                            && grantResults[2] == PackageManager.PERMISSION_GRANTED
                            && grantResults[3] == PackageManager.PERMISSION_GRANTED
                            && grantResults[4] == PackageManager.PERMISSION_GRANTED
                            && grantResults[5] == PackageManager.PERMISSION_GRANTED) {
                        //表示已授權
                        //開啟即可
                        intent = new Intent();
                        intent.setClass(this, MainMenuActivity.class);
                        startActivity(intent);
                    } else {//授權失敗
                        // As in the branch above, the settings dialog appears only when all six
                        // flags are true. If any permission can still be asked for normally,
                        // nothing is shown.
                        boolean permitStorageWrite = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);//android.permission.WRITE_EXTERNAL_STORAGE
                        boolean permitStorageRead = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);//android.permission.READ_EXTERNAL_STORAGE
                        boolean permitReadPhoneState = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);//android.permission.READ_PHONE_STATE
                        boolean permitWifiState = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_WIFI_STATE);//android.permission.ACCESS_WIFI_STATE
                        boolean permitInternet = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET);//android.permission.INTERNET
                        boolean permitNetworkState = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE);//android.permission.ACCESS_NETWORK_STATE

                        if (permitStorageWrite && permitStorageRead
                                && permitReadPhoneState && permitWifiState
                                && permitInternet && permitNetworkState) {
                            //-------顯示需自行開啟授權-------
                            messageStr = getResources().getString(R.string.REQUEST_APP_PERMISSION_BY_SELF);
                            // The button opens the app's details page as a new task, the same way
                            // the screen's OK button does.
                            builder = new AlertDialog.Builder(this)
                                    .setTitle(R.string.MESSAGE_TITLE_INFO)
                                    .setMessage(messageStr);
                            builder.setPositiveButton(R.string.btn_text_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
