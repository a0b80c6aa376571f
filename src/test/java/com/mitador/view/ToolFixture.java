package com.mitador.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.activities.BaseActivity;
import com.mitador.application.MitaDorApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertTrue;

/**
 * A tool as the user reaches it from the start: the app launched on a phone whose one photo is
 * given, the photo opened from the recents and the tool picked in the tool menu.
 */
public abstract class ToolFixture {
    @Rule
    public TemporaryFolder photos = new TemporaryFolder();

    protected BaseActivity activity;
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

    protected void open(Bitmap photo, int tool) throws Exception {
        try (FileOutputStream out = new FileOutputStream(photos.newFile("photo.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Start.preparePhone(photos.getRoot());
        activity = (BaseActivity) Start.launch();
        Start.openFromRecents(activity);
        Start.openTool(activity, tool);
        image = activity.findViewById(R.id.gpuimage);
    }

    /** The tool's view over the photo. */
    protected View tool() {
        return ((ViewGroup) activity.findViewById(R.id.overlap_frame)).getChildAt(0);
    }

    /** Draws the view once, as the screen would. */
    protected static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Taps the view with the id. */
    protected void click(int id) {
        activity.findViewById(id).performClick();
        Start.idle();
    }

    /** Taps the item under root that shows the text. */
    protected static void tap(View root, String text) {
        View view = Start.find(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Start.idle();
    }

    protected void tap(String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** One finger from (x0, y0) to (x1, y1), held still at the end before it lifts. */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 4; i++) {
            touch(view, t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        touch(view, t, t + 400, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, t, t + 400, MotionEvent.ACTION_UP, x1, y1);
        Start.idle();
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags a slider's thumb from its middle to its right end. */
    protected static void slideToEnd(View slider) {
        drag(slider, slider.getWidth() / 2f, slider.getHeight() / 2f, slider.getWidth() - 1, slider.getHeight() / 2f);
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

    /** Lets the tool's worker threads and the main thread run until done holds. */
    protected static void await(Check done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Start.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    protected interface Check {
        boolean getAsBoolean() throws InterruptedException;
    }
}
