/*
 * Shows the splash screen while it starts a native ad load and secures storage or media read
 * permissions, then opens MainActivity after a three-second delay. The native ad is stored in
 * GeneralValues, replacing and destroying any earlier one. Android 13 and above ask for image,
 * video and audio read permissions; versions from 6 to 12 ask for external storage read and write;
 * older versions skip the check. A denial shows a dialog that leads to the app's settings page,
 * and returning from it runs the request again. The pending delayed open is cancelled in
 * onDestroy.
 */
package com.prinovik.valentinedayvideomaker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.downloader.PRDownloader;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class Splashactivity extends AppCompatActivity
{
    /**
     * Tags the app-settings screen so onActivityResult can re-run the permission request when the
     * user returns.
     */
    private static final int SETTINGS_REQUEST_CODE = 123;
    /**
     * Holds the delayed open of the main screen; removing its callbacks in onDestroy cancels that
     * open.
     */
    private final Handler handler = new Handler();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        PRDownloader.initialize(getApplicationContext());
        // The native ad is loaded here for later screens; NativeAdsSucessFailed records whether
        // the last load succeeded.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.NativeAd));
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // Keep only the newest native ad
                if (GeneralValues.nativeAd != null) {
                    // The replaced ad is destroyed before the reference is overwritten, so only
                    // one native ad is held at a time.
                    GeneralValues.nativeAd.destroy();
                }
                GeneralValues.nativeAd = nativeAd;
                GeneralValues.NativeAdsSucessFailed = true;
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                GeneralValues.NativeAdsSucessFailed = false;
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        builder.build().loadAd(adRequest);
        // Below Android 6 permissions are granted at install, so no runtime request is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            proceedToMain();
        } else {
            // Android 13 replaced broad storage reads with per-media-type permissions, so the
            // permission set depends on the version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    proceedToMain();
                } else {
                    requestMediaPermissions();
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    proceedToMain();
                } else {
                    requestStoragePermissions();
                }

            }
        }
    }
    /**
     * Requests the three media read permissions. Proceeds only when all are granted, and otherwise
     * shows the denied dialog.
     */
    private void requestMediaPermissions() {
        String[] permissions = {
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
        };
        Dexter.withActivity(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(@NonNull MultiplePermissionsReport report) {
                        if(!report.areAllPermissionsGranted()){
                            AppOpenManager.isShowingAd = false;
                            AppOpenManager.appOpenAd = null;
                            showPermissionDeniedDialog();
                        }
                        // This test is the exact opposite of the one above, so each report takes
                        // exactly one of the two branches.
                        if (report.areAllPermissionsGranted()) {
                            proceedToMain();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(@NonNull List<PermissionRequest> permissions,
                                                                   @NonNull PermissionToken token) {
                        AppOpenManager.isShowingAd = false;
                        AppOpenManager.appOpenAd = null;
                        // Continues the system prompt without showing any rationale screen first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Same flow as requestMediaPermissions, but for external storage read and write on Android 6
     * to 12.
     */
    private void requestStoragePermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(@NonNull MultiplePermissionsReport report) {
                        if(!report.areAllPermissionsGranted()){
                            AppOpenManager.isShowingAd = false;
                            AppOpenManager.appOpenAd = null;
                            showPermissionDeniedDialog();
                        }
                        if (report.areAllPermissionsGranted()) {
                            proceedToMain();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(@NonNull List<PermissionRequest> permissions,
                                                                   @NonNull PermissionToken token) {
                        AppOpenManager.isShowingAd = false;
                        AppOpenManager.appOpenAd = null;
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Cannot be dismissed by touching outside it; the user either goes to settings or cancels,
     * which closes the splash screen.
     */
    public void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.msg_need_permission));
        builder.setMessage(getString(R.string.msg_need_write_setting_permission));
        builder.setPositiveButton(getString(R.string.goto_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                finish();
            }
        });
        builder.show();
    }

    public void openAppSettings() {
        AppOpenManager.isShowingAd = false;
        AppOpenManager.appOpenAd = null;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // The result is caught in onActivityResult, whatever the user changed on the settings
        // page.
        startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SETTINGS_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The request is repeated after settings; if the user granted everything there,
                // the report is all granted and the flow continues to the main screen.
                requestMediaPermissions();
            } else {
                requestStoragePermissions();
            }
        }
    }

    private void proceedToMain() {
        // Each call posts its own runnable, so the main screen opens 3000 ms after the permissions
        // are settled.
        handler.postDelayed(new OpenMainRunnable(), 3000);
    }

    @Override
    protected void onDestroy() {
        // Back, or a re-creation that starts its own delay, leaves the main screen unopened here.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results tagged with request code 101 continue to the main screen from here.
        if (requestCode == 101) {
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            proceedToMain();
        }
    }

    /**
     * If AppOpenManager reports an ad as showing and available, it attaches a callback that opens
     * MainActivity when that ad is dismissed or fails to show. Otherwise it opens MainActivity at
     * once.
     */
    class OpenMainRunnable implements Runnable {
        @Override
        public void run() {
            if (AppOpenManager.isShowingAd && AppOpenManager.isAdAvailable()) {
                AppOpenManager.appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        AppOpenManager.appOpenAd = null;
                        AppOpenManager.isShowingAd = false;
                        // The next app-open ad is fetched once the current one is dismissed.
                        AppOpenManager.fetchAd();
                        startActivity(new Intent(Splashactivity.this, MainActivity.class));
                        // The splash screen finishes so Back from the main screen does not return
                        // to it.
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        startActivity(new Intent(Splashactivity.this, MainActivity.class));
                        finish();
                    }
                    @Override
                    public void onAdShowedFullScreenContent() {
                        AppOpenManager.isShowingAd = true;
                    }
                });
            } else {
                startActivity(new Intent(Splashactivity.this, MainActivity.class));
                finish();
            }
        }
    }
}
