package com.mitador.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitador.constants.UrlConstants;
import com.mitador.models.Tutorials;
import com.mitador.stubs.ContentServer;
import com.mitador.tutorials.TutorialsManager;
import com.mitador.view.stickers.Stickers;
import com.mitador.view.stickers.StickersInventory;
import com.mitador.view.stickers.StickersList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The feeds through Volley for real, from the content server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FeedLoaderTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ContentServer(new File("stubs/content"), 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        UrlConstants.server = server.getBase();
    }

    private static <T> T await(AtomicReference<T> reply) throws InterruptedException {
        for (int i = 0; i < 1000 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply.get();
    }

    @Test
    public void tutorialsLoadFromTheServerAndThenFromWhatWasStored() throws Exception {
        Field instance = TutorialsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AtomicReference<ArrayList<Tutorials.Tutorial>> got = new AtomicReference<>();
        TutorialsManager.getInstance().loadTutorials(got::set);
        ArrayList<Tutorials.Tutorial> tutorials = await(got);
        assertEquals(4, tutorials.size());
        assertEquals("Hair colour", tutorials.get(0).getTitle());
        assertEquals("2", TutorialsManager.getInstance().getTutorial(TutorialsManager.Type.CUTOUT).getId());

        got.set(null);
        TutorialsManager.getInstance().loadTutorials(got::set);
        assertSame(tutorials, got.get());
    }

    @Test
    public void stickerListAndDetailsArriveThroughStickersInventory() throws Exception {
        AtomicReference<Object> list = new AtomicReference<>();
        StickersInventory.requestStickerList(UrlConstants.TYPE.stickers, list::set, list::set);
        ArrayList<Stickers> categories = ((StickersList) await(list)).getStickers();
        assertEquals("Faces", categories.get(1).getName());

        AtomicReference<Object> details = new AtomicReference<>();
        StickersInventory.requestStickerDetails(UrlConstants.TYPE.stickers, categories.get(1).getId(),
                details::set, details::set);
        Stickers faces = (Stickers) await(details);
        assertEquals(server.getBase() + "images/heart.svg", faces.getStickers().get(1).getImgUrl());
    }

    @Test
    public void aReplyThatIsNoObjectIsWrappedAndAnErrorReachesTheErrorListener() throws Exception {
        AtomicReference<Object> text = new AtomicReference<>();
        FeedLoader.getInstance().load(new FeedParams("www.backend.example" + "images/star.svg",
                String.class, text::set, text::set));
        assertTrue(((String) await(text)).startsWith("{data:<svg"));

        AtomicReference<Object> error = new AtomicReference<>();
        StickersInventory.requestStickerDetails(UrlConstants.TYPE.textures, 999, error::set, error::set);
        assertEquals(404, ((VolleyError) await(error)).networkResponse.statusCode);
    }

    @Test
    public void loadFromCacheHandsOverTheCachedReplyAndThenNull() throws Exception {
        final List<Object> replies = new ArrayList<>();
        Response.Listener<Object> listener = replies::add;
        FeedParams params = new FeedParams("https://www.imaging.example/2", Tutorials.class, listener, null);
        FeedLoader.getInstance().loadFromCache(params);
        assertEquals(1, replies.size());
        assertNull(replies.get(0));

        AtomicReference<Object> loaded = new AtomicReference<>();
        FeedLoader.getInstance().load(new FeedParams(params.getUrl(), Tutorials.class, loaded::set, loaded::set));
        assertTrue(await(loaded) instanceof Tutorials);
        replies.clear();
        FeedLoader.getInstance().loadFromCache(params);
        assertEquals(2, replies.size());
        assertEquals("Undo", ((Tutorials.Tutorial) ((Tutorials) replies.get(0)).getItems().get(0)).getTitle());
        assertNull(replies.get(1));
    }
}
