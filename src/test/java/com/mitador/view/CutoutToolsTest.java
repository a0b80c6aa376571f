/*
 * Drives the cut-out tools opened through ToolFixture on a dark photo holding a bright square at x
 * 80..159, y 80..159. A foreground stroke or a closed lasso should keep the square and make
 * everything else transparent. The tool stores its result as the application's cropped bitmap,
 * which cutout() polls for. Another test resets sign-in state and checks two paths: Cancel on the
 * prompt, then OK there and Cancel on the sign-in screen. Both should return to the editor's Save
 * toolbar with the edited bitmap untouched.
 */
package com.mitador.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.application.MitaDorApplication;
import com.mitador.login.LoginManager;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.ui.AccountKitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.mitador.Start.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cut-out tools from the start, on a dark photo with a bright square at x 80..159, y 80..159. */
@RunWith(RobolectricTestRunner.class)
public class CutoutToolsTest extends ToolFixture {

    private void openSquare(int tool) throws Exception {
        Bitmap photo = photo(Color.rgb(20, 30, 40), Color.rgb(20, 30, 40));
        // Both loops stop at 160, so the bright square covers x and y 80 through 159 inclusive.
        for (int y = 80; y < 160; y++) for (int x = 80; x < 160; x++) photo.setPixel(x, y, Color.rgb(230, 220, 210));
        open(photo, tool);
        Start.signInIfAsked(activity);
        // Clearing after sign-in means the null check in cutout() waits for this test's own
        // result, not one left by an earlier run.
        MitaDorApplication.getInstance().setCroppedBitmap(null);
    }

    /** Waits for the tool's executor to store the cut-out. */
    private static Bitmap cutout() throws InterruptedException {
        Start.await(() -> MitaDorApplication.getInstance().getCroppedBitmap() != null);
        return MitaDorApplication.getInstance().getCroppedBitmap();
    }

    @Test
    public void aForegroundStrokeOverTheSquareCutsItOut() throws Exception {
        openSquare(R.id.drawer_creative_cutout);
        // The whole stroke, x 100 to 136 at y 120, lies inside the square.
        touch(tool(), MotionEvent.ACTION_DOWN, 100, 120);
        touch(tool(), MotionEvent.ACTION_MOVE, 120, 120);
        touch(tool(), MotionEvent.ACTION_UP, 136, 120);
        Bitmap cut = cutout();
        assertNotNull(cut);
        assertEquals(Color.rgb(230, 220, 210), cut.getPixel(120, 120));
        // (20, 20) and (200, 120) lie outside the square, so the cut-out leaves them fully
        // transparent.
        assertEquals(0, Color.alpha(cut.getPixel(20, 20)));
        assertEquals(0, Color.alpha(cut.getPixel(200, 120)));
    }

    @Test
    public void decliningOrCancellingSignInLeavesTheToolForTheHomeScreen() throws Exception {
        // Clearing these static fields drops any signed-in account and the cached manager, so
        // opening the tool asks for sign-in.
        ReflectionHelpers.setStaticField(LoginManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AccountKit.class, "currentAccount", null);
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_creative_cutout);
        Bitmap photo = MitaDorApplication.getInstance().getEditedBitmap();
        // Cancel on the prompt; then OK on it and Cancel on the sign-in screen, which says so.
        for (int button : new int[]{android.R.id.button2, android.R.id.button1}) {
            // The first pass has already left the tool, so the second pass opens it again to get a
            // fresh prompt.
            if (button == android.R.id.button1) Start.openTool(activity, R.id.drawer_creative_cutout);
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            Start.idle();
            if (button == android.R.id.button1) {
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                AccountKitActivity screen = Robolectric.buildActivity(AccountKitActivity.class, started.intent).setup().get();
                screen.findViewById(android.R.id.button2).performClick();
                // Hands the sign-in screen's result code and intent back to the editor, as the
                // platform would on return.
                shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                Start.idle();
                assertEquals("Login Cancelled", ShadowToast.getTextOfLatestToast());
            }
            assertNotNull(Start.find(activity.findViewById(R.id.toolbar), "Save"));
            assertNull(activity.findViewById(R.id.toolbar).findViewById(R.id.btnTick));
            // assertSame requires the very same bitmap object, so neither refusal replaced or
            // copied the photo.
            assertSame(photo, MitaDorApplication.getInstance().getEditedBitmap());
        }
    }

    @Test
    public void aLassoRoundTheSquareCutsItOut() throws Exception {
        openSquare(R.id.drawer_creative_cutout_lasso);
        // Next before any outline only asks for one.
        click(R.id.btnNext);
        // Next stays on screen, so pressing it with no outline did not move the tool on.
        assertTrue(activity.findViewById(R.id.btnNext).isShown());
        View view = tool();
        touch(view, MotionEvent.ACTION_DOWN, 48, 48);
        touch(view, MotionEvent.ACTION_MOVE, 192, 48);
        touch(view, MotionEvent.ACTION_MOVE, 192, 192);
        touch(view, MotionEvent.ACTION_MOVE, 48, 192);
        // The outline runs 48..192 on each side, enclosing the square, and ends 4 pixels short of
        // its start; Next then closes the gap.
        touch(view, MotionEvent.ACTION_UP, 48, 52);
        Start.idle();
        Start.draw(view);
        // Next closes the lasso and cuts out what it surrounds.
        click(R.id.btnNext);
        Bitmap cut = cutout();
        assertNotNull(cut);
        assertEquals(Color.rgb(230, 220, 210), cut.getPixel(120, 120));
        assertEquals(0, Color.alpha(cut.getPixel(20, 20)));
        // (240, 120) lies outside the lasso's right side at 192, so it is cleared.
        assertEquals(0, Color.alpha(cut.getPixel(240, 120)));
    }
}
