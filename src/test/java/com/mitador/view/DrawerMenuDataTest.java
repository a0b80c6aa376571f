/*
 * Walks every category and item of the DrawerMenuData singleton and checks the menu's resources.
 * Each category title must be non-empty, and no two items may share a title string. Each item icon
 * must load with a positive intrinsic size, and the menu must hold 26 tools in all.
 */
package com.mitador.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuDataTest {

    @Test
    public void everyToolOfTheMenuHasItsOwnTitleAndAnIconThatShows() {
        Context context = RuntimeEnvironment.getApplication();
        Set<String> titles = new HashSet<>();
        int tools = 0;
        for (DrawerMenuData.Category category : DrawerMenuData.getInstance().getCategories()) {
            assertFalse(context.getString(category.getTitleRes()).isEmpty());
            for (DrawerMenuData.Item item : category.getItems()) {
                String title = context.getString(item.titleRes);
                // Set.add returns false on a duplicate, and the message names the repeated title.
                assertTrue("title shown twice: " + title, titles.add(title));
                Drawable icon = ContextCompat.getDrawable(context, item.iconRes);
                // An icon reporting no intrinsic size, such as -1, fails here with its item's
                // title as the message.
                assertTrue(title, icon.getIntrinsicWidth() > 0 && icon.getIntrinsicHeight() > 0);
                tools++;
            }
        }
        // The count runs across all categories, so moving an item between categories keeps it at
        // 26.
        assertEquals(26, tools);
    }
}
