/*
 * Robolectric tests of feed loading over real Volley requests to a local server, which Start
 * starts before each test and stops after it. await blocks until a listener has stored a reply in
 * an AtomicReference, then returns that reply. The tests cover tutorials loaded from the network
 * and then from memory, a reply that is not an object, an HTTP error, and the cache lookup that
 * calls the listener with the cached object and then with null.
 */
package com.mitador.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitador.Start;
import com.mitador.constants.UrlConstants;
import com.mitador.models.Tutorials;
import com.mitador.tutorials.TutorialsManager;
import com.mitador.view.stickers.StickersInventory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The feeds through Volley for real, from the content server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FeedLoaderTest {
    @Before
    public void startServer() throws Exception {
        Start.startServer();
    }

    @After
    public void stop() {
        Start.stop();
    }

    private static <T> T await(AtomicReference<T> reply) throws InterruptedException {
        // Replies arrive asynchronously, so the test waits until the reference has been filled.
        Start.await(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void tutorialsLoadFromTheServerAndThenFromWhatWasStored() throws Exception {
        // Clearing the singleton's static instance makes the manager start with nothing loaded,
        // whatever earlier tests left behind.
        ReflectionHelpers.setStaticField(TutorialsManager.class, "instance", null);
        AtomicReference<ArrayList<Tutorials.Tutorial>> got = new AtomicReference<>();
        TutorialsManager.getInstance().loadTutorials(got::set);
        ArrayList<Tutorials.Tutorial> tutorials = await(got);
        assertEquals(4, tutorials.size());
        assertEquals("Hair colour", tutorials.get(0).getTitle());
        // The CUTOUT type maps to the tutorial whose id is "2".
        assertEquals("2", TutorialsManager.getInstance().getTutorial(TutorialsManager.Type.CUTOUT).getId());

        got.set(null);
        // The second load answers from the stored list before returning, so no await is needed and
        // the very same list object comes back.
        TutorialsManager.getInstance().loadTutorials(got::set);
        assertSame(tutorials, got.get());
    }

    @Test
    public void aReplyThatIsNoObjectIsWrappedAndAnErrorReachesTheErrorListener() throws Exception {
        AtomicReference<Object> text = new AtomicReference<>();
        FeedLoader.getInstance().load(new FeedParams("www.backend.example" + "images/star.svg",
                String.class, text::set, text::set));
        // The SVG text is not a JSON object, so it arrives wrapped as the data value of an object.
        assertTrue(((String) await(text)).startsWith("{data:<svg"));

        AtomicReference<Object> error = new AtomicReference<>();
        // Id 999 is not on the server, so the request fails and the VolleyError carries the 404
        // response.
        StickersInventory.requestStickerDetails(UrlConstants.TYPE.textures, 999, error::set, error::set);
        assertEquals(404, ((VolleyError) await(error)).networkResponse.statusCode);
    }

    @Test
    public void loadFromCacheHandsOverTheCachedReplyAndThenNull() throws Exception {
        final List<Object> replies = new ArrayList<>();
        Response.Listener<Object> listener = replies::add;
        FeedParams params = new FeedParams("https://www.imaging.example/2", Tutorials.class, listener, null);
        // With nothing cached yet, the listener is called exactly once, with null.
        FeedLoader.getInstance().loadFromCache(params);
        assertEquals(1, replies.size());
        assertNull(replies.get(0));

        AtomicReference<Object> loaded = new AtomicReference<>();
        // A real load of the same URL fills the cache that the next loadFromCache reads.
        FeedLoader.getInstance().load(new FeedParams(params.getUrl(), Tutorials.class, loaded::set, loaded::set));
        assertTrue(await(loaded) instanceof Tutorials);
        replies.clear();
        FeedLoader.getInstance().loadFromCache(params);
        // Now the listener is called twice: first with the cached Tutorials, then with null.
        assertEquals(2, replies.size());
        assertEquals("Undo", ((Tutorials.Tutorial) ((Tutorials) replies.get(0)).getItems().get(0)).getTitle());
        assertNull(replies.get(1));
    }
}
