package com.mitador.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.activities.MitaDorActivity;
import com.mitador.application.MitaDorApplication;
import com.mitador.constants.UrlConstants;
import com.mitador.fragments.MitaDorFragment;
import com.mitador.stubs.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CutoutToolsTest {

    private MitaDorActivity activity;
    private MitaDorFragment fragment;
    private Bitmap photo;

    private ContentServer server;

    @Before
    public void openEditor() throws Exception {
        server = new ContentServer(new File("stubs/content"), 0);
        UrlConstants.server = server.getBase();
        // A dark 80x60 photo with a bright square at x 20..39, y 20..39.
        photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(20, 30, 40));
        for (int y = 20; y < 40; y++) for (int x = 20; x < 40; x++) photo.setPixel(x, y, Color.rgb(230, 220, 210));
        Start.reportGles2();
        activity = Robolectric.buildActivity(MitaDorActivity.class).setup().get();
        fragment = new MitaDorFragment();
        fragment.setArguments(MitaDorFragment.createArguments(photo));
        activity.showFragment(fragment, "", false);
        idle();
        MitaDorApplication.getInstance().setCroppedBitmap(null);
    }

    @After
    public void stopServer() {
        UrlConstants.server = null;
        server.stop();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Waits for the tool's executor to store the cut-out. */
    private Bitmap cutout() throws InterruptedException {
        for (int i = 0; i < 200 && MitaDorApplication.getInstance().getCroppedBitmap() == null; i++) {
            Thread.sleep(50);
        }
        idle();
        return MitaDorApplication.getInstance().getCroppedBitmap();
    }

    @Test
    public void aForegroundStrokeOverTheSquareCutsItOut() throws Exception {
        GPUImageView gpuImageView = (GPUImageView) fragment.getView().findViewById(R.id.gpuimage);
        CutoutPanel panel = new CutoutPanel(activity, fragment);
        panel.setGPUImageView(gpuImageView);
        panel.setBitmap(photo);
        panel.setCompareView(new ImageView(activity));
        fragment.attachView(panel.getOverlappingView());
        idle();
        View view = panel.getOverlappingView();
        float sx = view.getWidth() / 80f, sy = view.getHeight() / 60f;
        touch(view, MotionEvent.ACTION_DOWN, 25 * sx, 30 * sy);
        touch(view, MotionEvent.ACTION_MOVE, 30 * sx, 30 * sy);
        touch(view, MotionEvent.ACTION_UP, 34 * sx, 30 * sy);
        Bitmap cut = cutout();
        assertNotNull(cut);
        assertEquals(Color.rgb(230, 220, 210), cut.getPixel(30, 30));
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        assertEquals(0, Color.alpha(cut.getPixel(50, 30)));
    }

    @Test
    public void aLassoRoundTheSquareCutsItOut() throws Exception {
        GPUImageView gpuImageView = (GPUImageView) fragment.getView().findViewById(R.id.gpuimage);
        LassoCutoutView2 lasso = new LassoCutoutView2(activity, fragment);
        lasso.setGPUImageView(gpuImageView);
        lasso.setBitmap(photo);
        lasso.setCompareView(new ImageView(activity));
        fragment.attachView(lasso.getOverlappingView());
        idle();
        View view = lasso.getOverlappingView();
        float sx = view.getWidth() / 80f, sy = view.getHeight() / 60f;
        touch(view, MotionEvent.ACTION_DOWN, 12 * sx, 12 * sy);
        touch(view, MotionEvent.ACTION_MOVE, 48 * sx, 12 * sy);
        touch(view, MotionEvent.ACTION_MOVE, 48 * sx, 48 * sy);
        touch(view, MotionEvent.ACTION_MOVE, 12 * sx, 48 * sy);
        touch(view, MotionEvent.ACTION_UP, 12 * sx, 13 * sy);
        idle();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        lasso.onSecond();
        Bitmap cut = cutout();
        assertNotNull(cut);
        assertEquals(Color.rgb(230, 220, 210), cut.getPixel(30, 30));
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        assertEquals(0, Color.alpha(cut.getPixel(60, 30)));
    }
}
