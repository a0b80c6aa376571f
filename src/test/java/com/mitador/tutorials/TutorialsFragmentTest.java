package com.mitador.tutorials;

import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.activities.AppBaseActivity;
import com.mitador.constants.UrlConstants;
import com.mitador.stubs.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tutorials dialog with its feeds from the content server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsFragmentTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer(new File("stubs/content"), 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static ListView awaitList(TutorialsFragment fragment) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.listView);
            if (list != null && list.getAdapter() != null) {
                return list;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no list came");
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtItem)).getText().toString();
    }

    @Test
    public void theNewTutorialsListAndARowOpensTheStepsOfThatTutorial() throws Exception {
        UrlConstants.server = server.getBase();
        AppBaseActivity activity = Robolectric.buildActivity(AppBaseActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        TutorialsFragment tutorials = new TutorialsFragment();
        tutorials.setShowNewTutorials(true);
        tutorials.show(manager, "home");

        ListView list = awaitList(tutorials);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Colour splash", rowText(list, 0));

        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<android.support.v4.app.Fragment> shown = manager.getFragments();
        ListView steps = awaitList((TutorialsFragment) shown.get(shown.size() - 1));
        assertEquals(2, steps.getAdapter().getCount());
        assertEquals("Brush over what should keep its colour.", rowText(steps, 1));
    }
}
