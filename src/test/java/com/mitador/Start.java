package com.mitador;

import android.app.Activity;
import com.mitador.view.GalleryRecents;
import com.mitador.view.stickers.StickersActivity;
import com.mitador.view.DrawerMenuData;
import com.mitador.login.LoginManager;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.activities.BaseActivity;
import com.facebook.accountkit.ui.AccountKitActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.EditText;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.os.SystemClock;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;

import com.mitador.constants.UrlConstants;
import com.mitador.stubs.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the manifest's launcher activity (MitaDorActivity) under Robolectric as a
 * device would, with native graphics, and writes a picture of the screen to a PNG file.
 *
 *     mvn -B test -Dtest=Start -Dphotos=DIR [-Dscreen=target/screen.png]
 *
 * It does the host's part and no more: the phone reports OpenGL ES 2; the photos of DIR are in its
 * camera folder, where MediaStore finds them and its media scanner indexes what the app saves; its
 * font folder holds this machine's DejaVu fonts; the content server stand-in runs and the app's
 * host setting points at it; the user grants the permissions the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Start.MediaScanner.class)
public class Start {

    private static ContentServer server;

    @Test
    public void start() throws Exception {
        preparePhone(new File(System.getProperty("photos", "photos")));
        Activity activity = launch();
        File screen = new File(System.getProperty("screen", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(screen)) {
            screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: " + activity.getClass().getName() + " on screen, picture in " + screen);
    }

    @After
    public void after() {
        stop();
    }

    /** Stops the content server stand-in and points the app's host setting back at the code's. */
    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        UrlConstants.server = null;
    }

    /** The phone before the app starts: its GL version, its photos, its fonts and the content server. */
    public static void preparePhone(File photos) throws IOException {
        reportGles2();

        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        File[] files = photos.listFiles();
        if (files != null) {
            for (File photo : files) {
                if (Photos.isImage(photo)) {
                    Files.copy(photo.toPath(), new File(camera, photo.getName()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        // The phone's font folder, with copies of this machine's DejaVu fonts.
        File fonts = new File("/system/fonts");
        fonts.mkdirs();
        for (File font : new File("/usr/share/fonts/truetype/dejavu").listFiles()) {
            File copy = new File(fonts, font.getName());
            if (!copy.exists()) {
                Files.copy(font.toPath(), copy.toPath());
            }
        }
        startServer();
    }

    /** Starts the content server stand-in and points the app's host setting at it. */
    public static void startServer() throws IOException {
        server = new ContentServer(new File("stubs/content"), 0);
        UrlConstants.server = server.getBase();
    }

    /** What the phone reports of its GPU: OpenGL ES 2, without which GPUImage refuses to start. */
    public static void reportGles2() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
    }

    /**
     * Starts the launcher activity as the launcher would. The system's permission prompt that the
     * app opens covers it (it pauses) until the user grants what it asks for.
     */
    public static Activity launch() throws ClassNotFoundException {
        // A new process: no gallery sheet is left from an earlier launch.
        ReflectionHelpers.setStaticField(GalleryRecents.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        main.setClassName(info.packageName, info.name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), main).setup();
        Activity activity = controller.get();
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        if (prompt != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(prompt.intent.getAction())) {
            String[] names = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] granted = new int[names.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            shadowOf(app).grantPermissions(names);
            controller.pause();
            shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
            controller.resume();
        }
        idle();
        return activity;
    }

    /** Lets the main thread run what is due in the next half second. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets worker threads and the main thread run until done holds; fails after 30 seconds. */
    public static void await(Check done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("not done within 30 s", i < 600);
            Thread.sleep(50);
            idle();
        }
    }

    public interface Check {
        boolean getAsBoolean() throws InterruptedException;
    }

    /** Draws the view once, as the screen would. */
    public static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The activity's window with the dialogs shown over it. */
    public static Bitmap screenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate(0, root.getHeight() - window.getHeight());
                window.draw(canvas);
                canvas.restore();
            }
        }
        return screen;
    }

    // What the user does on the phone.

    public static void writePhoto(File file, int width, int height, int color) throws IOException {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    public static GalleryRecents.MitaDorBottomSheet gallerySheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GalleryRecents.MitaDorBottomSheet);
        assertTrue(dialog.isShowing());
        return (GalleryRecents.MitaDorBottomSheet) dialog;
    }


    /** Taps the first photo of the recents, which opens it in the editor. */
    public static MitaDorFragment openFromRecents(BaseActivity activity) {
        tapRecent(0);
        assertTrue(activity.getCurrentFragment() instanceof MitaDorFragment);
        return (MitaDorFragment) activity.getCurrentFragment();
    }

    /** Taps the photo at this place (newest first) of the recents sheet that is showing. */
    public static void tapRecent(int position) {
        RecyclerView recents = gallerySheet().findViewById(R.id.recyclerView);
        recents.measure(0, 0);
        recents.layout(0, 0, 1000, 1000);
        recents.getChildAt(position).performClick();
        idle();
    }

    /**
     * Answers the sticker, texture or frame picker that the activity opened: a tile of a page, the
     * bundled ones first, then the server's once they have come.
     */
    public static void pickSticker(Activity activity, int page, int tile) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(StickersActivity.class, started.intent).setup().get();
        ViewPager pager = picker.findViewById(R.id.viewpager);
        await(() -> pager.getAdapter().getCount() > page);
        pager.setCurrentItem(page, false);
        ViewGroup[] grid = new ViewGroup[1];
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    grid[0] = (ViewGroup) pager.getChildAt(i);
                }
            }
            return grid[0] != null && grid[0].getChildCount() > tile;
        });
        grid[0].getChildAt(tile).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Picks a tool in the tool menu: Tools, then its category's page, then the tool. */
    public static void openTool(Activity activity, int id) {
        activity.findViewById(R.id.btnTools).performClick();
        ArrayList<DrawerMenuData.Category> categories = DrawerMenuData.getInstance().getCategories();
        for (int page = 0; page < categories.size(); page++) {
            for (DrawerMenuData.Item item : categories.get(page).getItems()) {
                if (item.id == id) {
                    ((ViewPager) activity.findViewById(R.id.bottom_option_pager)).setCurrentItem(page, false);
                }
            }
        }
        idle();
        activity.findViewById(id).performClick();
        idle();
    }

    /** Signs in on the sign-in screen when a tool asks for it, as the user would. */
    public static void signInIfAsked(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || LoginManager.getInstance().getCurrentUser() != null
                || dialog instanceof GalleryRecents.MitaDorBottomSheet) {
            return;
        }
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        AccountKitActivity screen = Robolectric.buildActivity(AccountKitActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(android.R.id.edit)).setText("+15550100");
        screen.findViewById(android.R.id.button1).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item under root that shows the text. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** One finger event; whether the view took it. */
    public static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return touch(view, now, now, action, x, y);
    }

    private static boolean touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        boolean taken = view.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    /** One finger from (x0, y0) to (x1, y1), held still at the end before it lifts. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 4; i++) {
            touch(view, t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        touch(view, t, t + 400, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, t, t + 400, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** The points' x and y in turn, for comparing curves' control points. */
    public static float[] flat(PointF[] points) {
        float[] values = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            values[2 * i] = points[i].x;
            values[2 * i + 1] = points[i].y;
        }
        return values;
    }

    /** Fails unless the colours are the same but for the rounding of JPEG and filters. */
    public static void assertColor(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    /** The phone's MediaStore for images: the photos on its external storage, newest first on request. */
    public static class Photos extends ContentProvider {
        private static final List<File> known = new ArrayList<>();

        static boolean isImage(File file) {
            return file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png)");
        }

        static Uri uriOf(File file) {
            int index = known.indexOf(file);
            if (index < 0) {
                known.add(file);
                index = known.size() - 1;
            }
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, index);
        }

        private static void collect(File dir, List<File> into) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        collect(file, into);
                    } else if (isImage(file)) {
                        into.add(file);
                    }
                }
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<File> images = new ArrayList<>();
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images);
            collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images);
            images.sort((a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            if (sortOrder != null && sortOrder.endsWith("DESC")) {
                Collections.reverse(images);
            }
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (File image : images) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    switch (columns[i]) {
                        case MediaStore.Images.Media._ID: row[i] = ContentUris.parseId(uriOf(image)); break;
                        case MediaStore.Images.Media.DATA: row[i] = image.getAbsolutePath(); break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = image.getParentFile().getName(); break;
                        case MediaStore.Images.Media.DATE_TAKEN: row[i] = image.lastModified(); break;
                        default: break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(known.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        /** MediaStore.scanFile: a file that an intent hands to another app gets its content URI. */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uriOf(new File(path)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The phone's media scanner: a scanned file gets its MediaStore URI, which the caller is told. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        @Implementation
        protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                       final MediaScannerConnection.OnScanCompletedListener callback) {
            for (final String path : paths) {
                final Uri uri = Photos.uriOf(new File(path));
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
                }
            }
        }
    }
}
