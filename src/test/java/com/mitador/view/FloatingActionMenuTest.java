/*
 * Checks, under Robolectric, that a FloatingActionMenu keeps its items hidden until it is toggled
 * open. It also checks that a click on an item reaches the item listener with the menu, the item's
 * index and the button, and then closes the menu. Both listeners write to one event list, so the
 * test can assert the exact order: open, item, close. It also checks that closing the already
 * closed menu adds nothing.
 */
package com.mitador.view;

import android.app.Activity;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import com.mitador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionMenuTest {

    @Test
    public void anItemReachesTheListenerWithItsIndexAndClosesTheMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FloatingActionMenu menu = new FloatingActionMenu(activity);
        FloatingActionButton main = new FloatingActionButton(activity);
        // The main button is added first and carries this id. The three buttons added after it are
        // the items, and the click on the third reports index 2, so indices count only the items,
        // from 0.
        main.setId(R.id.fab_main);
        menu.addView(main);
        FloatingActionButton[] items = new FloatingActionButton[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new FloatingActionButton(activity);
            menu.addView(items[i]);
        }
        // Both listeners append here, so the order of the strings proves the order in which the
        // callbacks fired.
        final List<String> events = new ArrayList<>();
        menu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                events.add("toggle " + opened);
            }
        });
        // A one-slot array, because the anonymous listener can only capture final locals but must
        // hand the clicked button back to the test.
        final FloatingActionButton[] clicked = new FloatingActionButton[1];
        menu.setOnMenuItemClickListener(new FloatingActionMenu.MenuItemListener() {
            @Override
            public void onMenuItemClick(FloatingActionMenu source, int index, FloatingActionButton item) {
                assertSame(menu, source);
                events.add("item " + index);
                clicked[0] = item;
            }
        });
        assertSame(main, menu.findViewById(R.id.fab_main));
        // Items start hidden before any toggle.
        assertEquals(View.GONE, items[2].getVisibility());

        menu.toggle();
        assertEquals(View.VISIBLE, items[2].getVisibility());
        // This one click both notifies the item listener and closes the menu, and the close is
        // reported after the item.
        items[2].performClick();

        assertSame(items[2], clicked[0]);
        assertEquals("[toggle true, item 2, toggle false]", events.toString());
        assertEquals(false, menu.isOpened());
        assertEquals(View.GONE, items[2].getVisibility());
        // Closing a closed menu tells nobody.
        menu.close();
        assertEquals(3, events.size());
    }
}
