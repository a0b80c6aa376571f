/*
 * Tests the tutorials dialog. With the new-tutorials flag it fetches a list from a local content
 * server, and clicking a row opens another dialog with that tutorial's steps. After the activity
 * is recreated, the dialog found by its tag lists the new tutorials again. Help on a tool lists
 * the tool's steps from resources, and the video button starts a view intent.
 */
package com.mitador.tutorials;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.mitador.R;
import com.mitador.Start;
import com.mitador.activities.AppBaseActivity;
import com.mitador.view.ToolFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tutorials dialog with its feeds from the content server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsFragmentTest extends ToolFixture {

    private static ListView list(TutorialsFragment fragment) {
        // Gives null until the fragment has created its view.
        return fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.listView);
    }

    private static ListView awaitList(TutorialsFragment fragment) throws InterruptedException {
        // Loading is asynchronous, so this polls until the list exists and has an adapter.
        Start.await(() -> list(fragment) != null && list(fragment).getAdapter() != null);
        return list(fragment);
    }

    private static String rowText(ListView list, int position) {
        // The row is built through the adapter with no view to reuse, and its item text is read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtItem)).getText().toString();
    }

    @Test
    public void theNewTutorialsListAndARowOpensTheStepsOfThatTutorial() throws Exception {
        // The server is started first, so the feeds can be fetched when the dialog loads.
        Start.startServer();
        ActivityController<AppBaseActivity> controller = Robolectric.buildActivity(AppBaseActivity.class).setup();
        FragmentManager manager = controller.get().getSupportFragmentManager();
        TutorialsFragment tutorials = new TutorialsFragment();
        tutorials.setShowNewTutorials(true);
        // The tag home is used again after recreate to find the dialog.
        tutorials.show(manager, "home");

        ListView list = awaitList(tutorials);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Colour splash", rowText(list, 0));

        list.getAdapter().getView(0, null, list).performClick();
        // Idling runs the fragment transaction from the click, so the steps dialog is the last
        // fragment in the manager.
        Start.idle();
        List<android.support.v4.app.Fragment> shown = manager.getFragments();
        ListView steps = awaitList((TutorialsFragment) shown.get(shown.size() - 1));
        assertEquals(2, steps.getAdapter().getCount());
        assertEquals("Brush over what should keep its colour.", rowText(steps, 1));

        // Made again, as when the phone turns, the dialog lists the new tutorials again.
        controller.recreate();
        // recreate() rebuilds the activity. The manager restores the dialog under the same tag,
        // and the dialog must load its list again.
        TutorialsFragment again = (TutorialsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("home");
        assertEquals(2, awaitList(again).getAdapter().getCount());
    }

    @Test
    public void helpOnAToolListsItsStepsAndItsVideoButtonOpensTheVideo() throws Exception {
        // ToolFixture opens a plain grey photo in the focus tool.
        open(photo(Color.GRAY, Color.GRAY), R.id.drawer_tools_focus);
        // The test waits until the focus tutorial is loaded before pressing info.
        Start.await(() -> TutorialsManager.getInstance().getTutorial(TutorialsManager.Type.FOCUS) != null);
        click(R.id.btnInfo);
        // The help dialog is shown under the tag tutorials.
        TutorialsFragment help = (TutorialsFragment) activity.getSupportFragmentManager().findFragmentByTag("tutorials");
        ListView steps = awaitList(help);
        // The expected steps come from the string array resource: first its count, then its second
        // entry.
        String[] focus = activity.getResources().getStringArray(R.array.tutorials_focus);
        assertEquals(focus.length, steps.getAdapter().getCount());
        assertEquals(focus[1], rowText(steps, 1));

        // The focus tutorial's video is a YouTube link.
        help.getView().findViewById(R.id.watch_video_tutorial).performClick();
        // The video button must start an ACTION_VIEW activity for the tutorial's video address.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://video.example/focus", video.getDataString());
    }
}
