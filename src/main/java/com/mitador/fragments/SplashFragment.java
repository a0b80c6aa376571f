/*
 * Start screen that secures camera and storage permissions before handing off to the editor.
 * checkPermissions requests whichever of the two are denied, or calls loadImageAndStart when both
 * are held. loadImageAndStart pushes a MitaDorFragment for the latest cached bitmap, or else opens
 * the gallery recents sheet, whose chosen uri comes back through handleUri. permissionGranted and
 * permissionRequestPending stop onStart from asking again while a request is open or after
 * success. When a result still lacks either permission, PermissionDialog lets the user retry, open
 * app settings when the system will no longer prompt, or quit.
 */
package com.mitador.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.mitador.R;
import com.mitador.application.MitaDorApplication;
import com.mitador.loader.CacheManager;
import com.mitador.loader.Prefs;
import com.mitador.view.GalleryRecents;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SplashFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept so it can be dismissed on pause or before a replacement is shown.
     */
    private PermissionDialog permissionDialog;
    private boolean permissionGranted;
    private boolean permissionRequestPending;
    private int layoutId = R.layout.fragment_splash;

    /**
     * Opens app settings screen, used to manually change permissions
     */
    private void openAppSettings(Context context) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        i.setData(uri);
        context.startActivity(i);
    }

    private void checkPermissions() {

        int cameraPermission = PermissionChecker.checkSelfPermission(context, CAMERA);
        int writePermission = PermissionChecker.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);

        String[] perms;
        // Only the denied permissions are requested. For example, if only storage is denied, a
        // one-element array with WRITE_EXTERNAL_STORAGE is sent. The result handler does not check
        // the request code; it re-reads both permissions instead.
        if (cameraPermission == PackageManager.PERMISSION_DENIED && writePermission == PackageManager.PERMISSION_DENIED) {
            perms = new String[2];
            perms[0] = CAMERA;
            perms[1] = WRITE_EXTERNAL_STORAGE;
            ActivityCompat.requestPermissions((Activity) context, perms, 101);
        } else if (cameraPermission == PackageManager.PERMISSION_DENIED) {
            perms = new String[1];
            perms[0] = CAMERA;
            ActivityCompat.requestPermissions((Activity) context, perms, 101);
        } else if (writePermission == PackageManager.PERMISSION_DENIED) {
            perms = new String[1];
            perms[0] = WRITE_EXTERNAL_STORAGE;
            ActivityCompat.requestPermissions((Activity) context, perms, 101);
        } else {
            loadImageAndStart();
        }

        // Starts on every check, after loadImageAndStart has already returned in the granted case.
        CacheManager.clearCacheAsync(true);
        // permissionGranted is true only if loadImageAndStart ran, so pending becomes true exactly
        // when a request went out.
        permissionRequestPending = !permissionGranted;
    }

    private void loadImageAndStart() {

        // Set before loading, so a load failure that falls through to the gallery still stops
        // onStart from checking again.
        permissionGranted = true;
        try {
            // The displayed bitmap comes from the cache. The stored uri is used only to reload the
            // original image into the application.
            String uriStr = Prefs.getString2(context, "IMAGE_URI");
            Bitmap bitmap = CacheManager.loadLatestBitmap(context, false);
            if (bitmap != null) {
                // A missing uri skips loading the original but still opens the editor.
                if (!TextUtils.isEmpty(uriStr)) {
                    Bitmap original = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(uriStr));
                    MitaDorApplication.getInstance().setOriginalBitmap(original);
                }
                MitaDorFragment display = new MitaDorFragment();
                display.setArguments(MitaDorFragment.createArguments(bitmap));
                pushFragment(display);
                return;
            }
        } catch (Exception e) {
        }

        // Reached when no cached bitmap exists or when any exception occurs during loading, such
        // as an unreadable stored uri.
        new GalleryRecents(context, this).showBottomSheet(false);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void handleUri(Uri uri) {
        // A null uri is ignored and the splash stays shown.
        if (uri != null) {
            MitaDorFragment galleryFragment = new MitaDorFragment();
            galleryFragment.setArguments(MitaDorFragment.createArgumentsFromUri(uri));
            pushFragment(galleryFragment);
        }
    }

    @Override
    public void init() {
    }

    /**
     * Replaces the base back behaviour: it releases the gallery recents instance instead of
     * passing back to the host.
     */
    @Override
    public void clearActivityState() {
        GalleryRecents.getInstance(context, this).release();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = inflater.inflate(layoutId, container, false);

        // Runs on each view creation, so permissions are checked as soon as the splash layout
        // exists.
        checkPermissions();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing, for instance when app settings open, dismisses the dialog. On return onStart
        // checks again, because the result handler has already cleared the pending flag.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared first so that a later onStart may request again.
        permissionRequestPending = false;

        // Both permissions are re-read instead of using grantResults, so a partial grant still
        // counts as denied until both are held.
        int cameraPermission = PermissionChecker.checkSelfPermission(context, CAMERA);
        int writePermission = PermissionChecker.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);

        if (cameraPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
            loadImageAndStart();
        } else {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            // showSettings is true only when the system would show a rationale for neither
            // permission. That is the case after the user chose not to be asked again, when a new
            // request would not prompt.
            permissionDialog = new PermissionDialog(
                    (Activity) context,
                    !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, CAMERA)
                            && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, WRITE_EXTERNAL_STORAGE)
            );
            permissionDialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!permissionGranted && !permissionRequestPending) {
            checkPermissions();
        }
    }

    public class PermissionDialog extends Dialog implements
            android.view.View.OnClickListener {

        public Activity ownerActivity;
        public Button yesButton, noButton;
        private boolean showSettings;

        public PermissionDialog(Activity ownerActivity, boolean showSettings) {
            super(ownerActivity);
            this.ownerActivity = ownerActivity;
            this.showSettings = showSettings;
        }

        @Override
        public void onClick(View v) {
            // The yes button either opens settings or requests again, depending on showSettings.
            // The no button finishes the host activity.
            switch (v.getId()) {
                case R.id.btn_yes:
                    dismiss();
                    if (showSettings) {
                        // Uses the outer fragment's context, not the dialog's ownerActivity.
                        openAppSettings(context);
                    } else {
                        checkPermissions();
                    }
                    break;
                case R.id.btn_no:
                    dismiss();
                    ownerActivity.finish();
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // Not cancelable, so the dialog can only be closed with one of its two buttons.
            setCancelable(false);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_permission);
            yesButton = (Button) findViewById(R.id.btn_yes);
            if (showSettings) {
                // The yes label changes only in settings mode; otherwise the layout's own text
                // stays.
                yesButton.setText("Settings");
            }
            noButton = (Button) findViewById(R.id.btn_no);
            yesButton.setOnClickListener(this);
            noButton.setOnClickListener(this);
        }
    }
}
