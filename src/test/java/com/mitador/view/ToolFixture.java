package com.mitador.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.activities.BaseActivity;
import com.mitador.application.MitaDorApplication;
import com.mitador.fragments.MitaDorFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * A tool as the user reaches it from the start: the app launched on a phone with the photos of the
 * photos folder, the newest opened from the recents and the tool picked in the tool menu.
 */
@Config(shadows = Start.MediaScanner.class)
public abstract class ToolFixture {
    @Rule
    public TemporaryFolder photos = new TemporaryFolder();

    protected BaseActivity activity;
    protected MitaDorFragment fragment;
    protected GPUImageView image;

    @After
    public void stop() {
        Start.stop();
    }

    /** A 320x240 photo, the size the editor shows it at here: color on the left, right on the right. */
    protected static Bitmap photo(int color, int right) {
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        Canvas half = new Canvas(photo);
        half.clipRect(160, 0, 320, 240);
        half.drawColor(right);
        return photo;
    }

    /** Launches the app and opens the newest photo of the photos folder from the recents. */
    protected void launch() throws Exception {
        Start.preparePhone(photos.getRoot());
        activity = (BaseActivity) Start.launch();
        fragment = Start.openFromRecents(activity);
        image = activity.findViewById(R.id.gpuimage);
    }

    /** Launches on a green photo 400x300, the newest, with a blue one a minute older in the recents. */
    protected void launchOnGreenAndBlue() throws Exception {
        Start.writePhoto(photos.newFile("green.jpg"), 400, 300, Color.GREEN);
        Start.writePhoto(photos.newFile("blue.jpg"), 400, 300, Color.BLUE);
        new File(photos.getRoot(), "blue.jpg").setLastModified(System.currentTimeMillis() - 60000);
        launch();
    }

    /** Opens the tool on this photo, the newest of the phone. */
    protected void open(Bitmap photo, int tool) throws Exception {
        try (FileOutputStream out = new FileOutputStream(photos.newFile("photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        launch();
        Start.openTool(activity, tool);
    }

    /** The tool's view over the photo. */
    protected View tool() {
        return ((ViewGroup) activity.findViewById(R.id.overlap_frame)).getChildAt(0);
    }

    /** Taps the view with the id. */
    protected void click(int id) {
        activity.findViewById(id).performClick();
        Start.idle();
    }

    protected void tap(String text) {
        Start.tap(activity.getWindow().getDecorView(), text);
    }

    /** Turns a wheel of three visible rows down by rows, past the touch slop. */
    protected static void turnWheel(View wheel, float rows) {
        float bottom = wheel.getHeight() - 2, row = wheel.getHeight() / 3f;
        Start.drag(wheel, 10, bottom, 10, bottom - ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() - rows * row);
    }

    /** Drags a slider's thumb from its middle to its right end. */
    protected static void slideToEnd(View slider) {
        Start.drag(slider, slider.getWidth() / 2f, slider.getHeight() / 2f, slider.getWidth() - 1, slider.getHeight() / 2f);
    }

    /** The slider in the row titled title. */
    protected View slider(String title, int id) {
        return ((View) Start.find(activity.getWindow().getDecorView(), title).getParent()).findViewById(id);
    }

    /** The editor's Apply (or a tool's own, while it shows its bar) and the edited photo after it. */
    protected Bitmap apply() {
        activity.findViewById(R.id.toolbar).findViewById(R.id.btnTick).performClick();
        Start.idle();
        return MitaDorApplication.getInstance().getEditedBitmap();
    }
}
