/*
 * Hosts the app's shell screen: onCreate inflates the main layout, wires three toolbars and an ad
 * container, and builds a bottom sheet holding a tabbed pager with one options page per menu
 * category. showFragment swaps fragments into the content frame, and setCurrentFragment records
 * which one is current. That reference then receives back presses, permission results and image
 * results. pickImage and captureImage store a UriCallback and launch an external activity, and
 * onActivityResult later delivers the Uri to that callback or, when none is set, to the current
 * fragment.
 */
package com.mitador.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitador.R;
import com.mitador.callback.Callbacks.UriCallback;
import com.mitador.fragments.BaseFragment;
import com.mitador.fragments.OptionsFragment;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.fragments.SplashFragment;
import com.mitador.layout.LoaderView;
import com.mitador.loader.PhotoLoader;
import com.mitador.login.LoginManager;
import com.mitador.view.DrawerMenuData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BaseActivity extends AppCompatActivity {

    /**
     * Request codes are matched in onActivityResult to route results. The sign-in code is
     * protected so subclasses can launch sign-in with it and have the result reach LoginManager.
     */
    private static final int PICK_CODE = 1001;
    private static final int CAPTURE_CODE = 1002;
    protected static final int GOOGLE_SIGNIN_CODE = 99;
    private static final int UCROP_REQUEST_CODE = 1004;

    protected BaseFragment currentFragment;
    protected LayoutInflater layoutInflater;

    private Toolbar toolbar;
    private Toolbar bottomToolbar;
    private Toolbar bottomToolbarSlider;
    /**
     * True only during the two seconds after a first exit press in handleExitPress.
     */
    private boolean exitPending;

    private BottomSheetBehavior<View> bottomSheetBehavior;
    private View dummyView;
    private ProgressBar progressBar;
    private int pendingRequestCode = -1;
    private LinearLayout adContainer;
    private ProgressDialog progressDialog;
    /**
     * Set by pickImage and captureImage and only replaced by the next such call. Once a callback
     * is set, later pick and capture results go to it instead of the current fragment.
     */
    private UriCallback uriCallback;

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Must run after setContentView, since it looks up the sheet, pager and tabs. The pager gets
     * one OptionsFragment per category, and the TabLayout takes its tab labels from getPageTitle.
     */
    private void setupBottomSheet() {
        View bottomSheet = findViewById(R.id.bottom_sheet_option);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        ViewPager menuPager = (ViewPager) findViewById(R.id.bottom_option_pager);
        OptionsPagerAdapter optionsPagerAdapter = new OptionsPagerAdapter(getSupportFragmentManager());
        menuPager.setAdapter(optionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.bottom_option_tabs);
        tabLayout.setupWithViewPager(menuPager);

    }

    /**
     * Toolbar navigation icon handler. While a MitaDorFragment is current it acts as back;
     * otherwise it toggles the bottom sheet between expanded and hidden.
     */
    private void handleNavigationClick() {
        if (isMitaDorFragmentShown()){
            onBackPressed();
        }else if (isSheetExpanded()){
            hideBottomSheet();
        }else {
            expandBottomSheet();
        }
    }

    // First press shows a hint, a second press within two seconds finishes the activity
    private void handleExitPress() {
        if (exitPending){
            BaseActivity.this.finish();
        }else {
            exitPending = true;
            Snackbar.make(findViewById(R.id.DrawerLayout), "Press again to exit..", Snackbar.LENGTH_LONG).show();
            // The Handler is created on the calling (UI) thread and clears the flag 2000 ms later,
            // closing the window for the second press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }


    /**
     * ProgressDialog.show displays a stock dialog, whose content is then replaced with a custom
     * layout: a square LoaderView of box_progress_size above the message. The message is padded by
     * a tenth of that size, so a 100 px box gives 10 px of top padding. The transparent window
     * background leaves only that layout visible.
     */
    public ProgressDialog createProgressDialog(Context context, Boolean cancelable, String message) {
        int imageSize = (int) context.getResources().getDimension(R.dimen.box_progress_size);
        LinearLayout layout = new LinearLayout(context);
        TextView msg = new TextView(context);
        msg.setText(message);
        msg.setGravity(Gravity.CENTER_HORIZONTAL);
        msg.setPadding(0, imageSize / 10, 0, 0);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);

        LoaderView loaderView = new LoaderView(context);
        loaderView.setSpeed(20);
        loaderView.setBackgroundResource(R.mipmap.icon_mitador);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
        loaderView.setLayoutParams(params);

        layout.addView(loaderView);
        layout.addView(msg);

        ProgressDialog progress = ProgressDialog.show(context, "", message + "\t", true, cancelable);

        progress.setContentView(layout);
        progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return progress;
    }

    public void onFlagChanged(int flags) {
    }

    /**
     * An empty tag falls back to the fragment's class name, and the transaction is added to the
     * back stack under the same tag. clearStack schedules a pop of the whole back stack, while a
     * SplashFragment empties it immediately. An IllegalStateException from the transaction is
     * swallowed, leaving the previous fragment on screen. Needs onCreate to have run, because
     * hideBottomSheet uses the sheet behavior.
     */
    public void showFragment(Fragment fragment, String tag, boolean clearStack) {
        if (TextUtils.isEmpty(tag)) {
            tag = fragment.getClass().getName();
        }
        if (clearStack) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (fragment instanceof SplashFragment){
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment, tag);
            transaction.addToBackStack(tag).commitAllowingStateLoss();
        } catch (IllegalStateException e) {
        }
        hideBottomSheet();
    }

    /**
     * The chosen image's Uri comes back through onActivityResult under PICK_CODE.
     */
    public void pickImage(UriCallback uriCallback) {
        this.uriCallback = uriCallback;
        Intent pickImage = new Intent(Intent.ACTION_PICK);
        pickImage.setType("image/*");
        startActivityForResult(pickImage, PICK_CODE);
    }


    public void setCurrentFragment(BaseFragment baseFragment) {
        this.currentFragment = baseFragment;
    }

    /**
     * Valid only while a MitaDorFragment is current. Any other fragment makes the cast throw.
     */
    public void forwardToolSelection(DrawerMenuData.Item item) {
        ((MitaDorFragment) currentFragment).onTutorialSelected(item);
    }

    /**
     * Each call builds a new dialog, dismissing the old one first only if it is still showing.
     * Nothing happens while the activity is finishing, and any exception while building the dialog
     * is ignored.
     */
    public void showProgress(Boolean cancelable, String message) {

        if (!isFinishing()) {
            try {
                if (progressDialog == null) {
                    progressDialog = createProgressDialog(BaseActivity.this, cancelable, message);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = createProgressDialog(BaseActivity.this, cancelable, message);
                    } else {
                        progressDialog = createProgressDialog(BaseActivity.this, cancelable, message);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    
    public boolean isMitaDorFragmentShown(){
        return currentFragment instanceof MitaDorFragment;
    }

    /**
     * Uses STATE_HIDDEN rather than collapsed, so the sheet leaves the screen entirely. It
     * requires setupBottomSheet to have run.
     */
    public void hideBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }


    /**
     * Creates a MitaDor folder under the public Pictures directory and names the file QR_ plus a
     * timestamp to the second, so two captures in the same second share a name. The target Uri is
     * kept in PhotoLoader because onActivityResult reads the photo location from there rather than
     * from the returned intent.
     */
    public void captureImage(UriCallback uriCallback) {
        this.uriCallback = uriCallback;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        File pictureDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MitaDor");
        pictureDir.mkdirs();
        Uri photoURI = Uri.fromFile(new File(pictureDir, "QR_"
                + currentDateandTime + ".png"));
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        PhotoLoader.getInstance().setUri(photoURI);
        startActivityForResult(takePictureIntent, CAPTURE_CODE);
    }

    public void expandBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public Toolbar getBottomToolbar() {
        return bottomToolbar;
    }

    public Toolbar getBottomToolbarSlider() {
        return bottomToolbarSlider;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }


    /**
     * Gives fragments the framework's default back behavior (back-stack pop or finish), which the
     * override below never calls.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * An IllegalArgumentException during dismiss is ignored, so calling this on a dialog that can
     * no longer be dismissed is harmless.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        } catch (IllegalArgumentException illegalArgumentException) {
        }
    }

    public View getDummyView() {
        return dummyView;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    /**
     * Only the fully expanded state counts; collapsed, hidden, dragging or settling return false.
     */
    public boolean isSheetExpanded(){
        return bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first so fragments started through the FragmentManager still get their own
        // results; the switch then handles the activity's own request codes.
        switch (requestCode) {
            case GOOGLE_SIGNIN_CODE:
                LoginManager.getInstance().handleActivityResult(requestCode, resultCode, data);
                break;
            case PICK_CODE:
                // On success with no callback set, the fragment gets the picked Uri, or null when
                // there is no result intent.
                if (resultCode == RESULT_OK) {

                    if (currentFragment!=null && uriCallback==null){
                        if (currentFragment != null) {
                            currentFragment.handleUri((data!=null)?data.getData():null);
                        }
                    }
                }
                // A callback receives the result intent's Uri whatever the result code. Without a
                // callback, a cancelled pick sends null to the fragment.
                if (uriCallback!=null){

                    uriCallback.onUriPicked((data!=null)?data.getData():null);
                }else if (resultCode != RESULT_OK) {
                    if (currentFragment!=null){
                        currentFragment.handleUri((Uri) null);
                    }
                }
                break;
            // The camera writes to the Uri stored in PhotoLoader, so that stored Uri is delivered
            // on success and null on any other result.
            case CAPTURE_CODE:
                if (resultCode == RESULT_OK) {

                    if (currentFragment != null && uriCallback == null) {
                        currentFragment.handleUri(PhotoLoader.getInstance().getUri());
                    }
                    if (uriCallback!=null){
                        uriCallback.onUriPicked(PhotoLoader.getInstance().getUri());
                    }
                }else{
                    if (uriCallback!=null){
                        uriCallback.onUriPicked(null);
                    }else {
                        if (currentFragment!=null){
                            currentFragment.handleUri((Uri) null);
                        }
                    }
                }
                break;
            // Forwarded to the current fragment, which is assumed non-null here. Result codes
            // other than OK and CANCELED are dropped without a toast.
            case UCROP_REQUEST_CODE:
                if (resultCode == RESULT_OK) {

                    currentFragment.onActivityResult(requestCode, resultCode, data);
                    Toast.makeText(this, "Cutout selected", Toast.LENGTH_SHORT).show();
                } else if (resultCode == RESULT_CANCELED) {
                    currentFragment.onActivityResult(requestCode, resultCode, data);
                    Toast.makeText(this, "Cancelled by user", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded sheet is closed first, and the press goes no further.
        if (isSheetExpanded()) {
            hideBottomSheet();
        } else {
            // For a MitaDorFragment, any edit is cancelled each time. The first press only sets
            // confirm-pending; later presses go to handleExitPress, which needs a second press
            // within two seconds to finish.
            if (currentFragment instanceof MitaDorFragment) {
                ((MitaDorFragment) currentFragment).cancelEdit();
                if (((MitaDorFragment) currentFragment).isConfirmPending()) {
                    handleExitPress();
                } else {
                    ((MitaDorFragment) currentFragment).setConfirmPending(true);
                }
            } else if (currentFragment instanceof SplashFragment) {
                finish();
            } else if (currentFragment != null) {
                currentFragment.clearActivityState();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view lookup below depends on this layout, and setupBottomSheet must follow these
        // lookups.
        setContentView(R.layout.activity_mitador);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomToolbar = (Toolbar) findViewById(R.id.bottomToolbar);
        bottomToolbarSlider = (Toolbar) findViewById(R.id.bottomToolbarSlider);
        adContainer = (LinearLayout) findViewById(R.id.llAdView);
        toolbar.setContentInsetsAbsolute(0,0);
        bottomToolbar.setContentInsetsAbsolute(0,0);
        bottomToolbarSlider.setContentInsetsAbsolute(0,0);
        dummyView = findViewById(R.id.dummyView);

        setSupportActionBar(toolbar);

        progressBar = (ProgressBar) findViewById(R.id.progressDialog);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Window window = getWindow();
        // The window must draw system bar backgrounds, and the status bar must not be translucent,
        // for the colors set below to show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setupBottomSheet();

        // Status and navigation bar colors can only be set from API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            window.setNavigationBarColor(getResources().getColor(R.color.status_bar_color));
        }

        // The up arrow is turned off as an action bar option, so toolbar navigation clicks reach
        // only the listener below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNavigationClick();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);

        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on to the current fragment after the default handling.
        if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        // Logs the trim level and requests garbage collection before the framework handles the
        // callback.
        Log.e("PHOTOBARNEW", "BASEACTIVITY " + level);
        System.gc();
        super.onTrimMemory(level);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * One page per DrawerMenuData category. Each page is a new OptionsFragment told its category
     * through the TOOLS_POSITION argument, and the tab title is that category's string resource.
     */
    class OptionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * The category list is fetched once, when the adapter is built, and getCount and
         * getPageTitle both index into it.
         */
        private ArrayList<DrawerMenuData.Category> tools = DrawerMenuData.getInstance().getCategories();
        private final Resources resources;

        public OptionsPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            resources = getResources();

        }

        @Override
        public int getCount() {
            return tools.size();
        }


        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("TOOLS_POSITION", position);
            OptionsFragment resultFragment = new OptionsFragment();
            resultFragment.setArguments(bundle);

            return resultFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return resources.getString(tools.get(position).getTitleRes());

        }
    }
}
