/*
 * Lazily creates one shared instance that holds the drawer menu's six categories. Each category
 * has a title string and an ordered list of Items; each Item pairs an R.id value with a title
 * string and an icon drawable. The private constructor fills the list once, and getCategories
 * returns that same list, so any change a caller makes is seen by every later caller.
 */
package com.mitador.view;

import com.mitador.R;

import java.util.ArrayList;

/**
 * Singleton class that holds an array list of categories we want to place on drawer menu.
 */
public class DrawerMenuData {

    /**
     * Null until the first getInstance call, then kept for the life of the class.
     */
    private static DrawerMenuData instance;
    private ArrayList<Category> categories;

    /**
     * One drawer section: a title string resource and its entries in display order.
     */
    public static class Category {

        public int titleRes;
        /**
         * Package-private, so here it is only assigned inside initCategories.
         */
        ArrayList<Item> items;

        public ArrayList<Item> getItems() {
            return items;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * One drawer entry. id is a view id resource, so handlers can tell entries apart by it.
     */
    public static class Item {

        public int id;
        public int iconRes;
        public int titleRes;

        /**
         * Arguments come as id, title, icon, unlike the field order; keep to this order when
         * adding entries.
         */
        public Item(int id, int titleRes, int iconRes) {
            this.id = id;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private DrawerMenuData() {
        initCategories();
    }

    public static DrawerMenuData getInstance() {
        // Builds on first use; every later call returns the same object and category list.
        if(instance == null) instance = new DrawerMenuData();
        return instance;
    }

    /**
     * The order of the adds sets the display order: instant 6, tools 5, creative 5, selective 4,
     * shape 3, protools 3 entries.
     */
    private void initCategories() {
        categories = new ArrayList<>();

        Category instant = new Category();
        instant.titleRes = R.string.string_instant;
        instant.items = new ArrayList<>();
        instant.items.add(new Item(R.id.drawer_instant_filter, R.string.string_instant_filter, R.drawable.filters_hometool));
        instant.items.add(new Item(R.id.drawer_instant_artistic, R.string.string_instant_artistic, R.drawable.artistic_hometool));
        instant.items.add(new Item(R.id.drawer_instant_selfie, R.string.string_instant_selfie, R.drawable.selfie_hometool));
        // The instant section also holds the collage, stickers and frames entries, which use
        // drawer_social ids.
        instant.items.add(new Item(R.id.drawer_social_collage, R.string.string_social_collage, R.drawable.ic_collage));
        instant.items.add(new Item(R.id.drawer_social_stickers, R.string.string_social_stickers, R.drawable.ic_stickers));
        instant.items.add(new Item(R.id.drawer_social_frame, R.string.string_social_frames, R.drawable.ic_frames));

        categories.add(instant);

        Category tools = new Category();
        tools.titleRes = R.string.string_tools;
        tools.items = new ArrayList<>();
        tools.items.add(new Item(R.id.drawer_tools_transform, R.string.string_tools_transform, R.drawable.transform_hometool));
        tools.items.add(new Item(R.id.drawer_tools_adjustment, R.string.string_tools_adjustment, R.drawable.adjustment_hometool));
        tools.items.add(new Item(R.id.drawer_tools_focus, R.string.string_tools_focus, R.drawable.focus_hometool));
        tools.items.add(new Item(R.id.drawer_tools_text, R.string.string_tools_text, R.drawable.text_hometool));
        // Doodle sits in the tools section but keeps its drawer_protools id.
        tools.items.add(new Item(R.id.drawer_protools_doodle, R.string.string_protools_doodle, R.drawable.ic_doodle));

        categories.add(tools);

        Category creative = new Category();
        creative.titleRes = R.string.string_creative;
        creative.items = new ArrayList<>();
        creative.items.add(new Item(R.id.drawer_creative_cutout_lasso, R.string.string_creative_cutout_lasso, R.drawable.cutout_lasso_hometool));
        creative.items.add(new Item(R.id.drawer_creative_cutout, R.string.string_creative_cutout, R.drawable.sticker_hometool));
        creative.items.add(new Item(R.id.drawer_creative_blend, R.string.string_creative_blend, R.drawable.blend_hometool));
        creative.items.add(new Item(R.id.drawer_creative_colormix, R.string.string_creative_colormix, R.drawable.colormix_hometool));
        creative.items.add(new Item(R.id.drawer_creative_lightmix, R.string.string_creative_lightmix, R.drawable.ic_light_leak));

        categories.add(creative);

        Category selective = new Category();
        selective.titleRes = R.string.string_selective;
        selective.items = new ArrayList<>();
        selective.items.add(new Item(R.id.drawer_selective_point, R.string.string_selective_point, R.drawable.ic_selective_point));
        selective.items.add(new Item(R.id.drawer_selective_brush, R.string.string_selective_brush, R.drawable.brush_hometool));
        selective.items.add(new Item(R.id.drawer_selective_splash, R.string.string_selective_splash, R.drawable.mask_hometool));
        selective.items.add(new Item(R.id.drawer_selective_vignette, R.string.string_selective_vignette, R.drawable.vignette_hometool));

        categories.add(selective);

        Category shape = new Category();
        shape.titleRes = R.string.string_shape;
        shape.items = new ArrayList<>();
        shape.items.add(new Item(R.id.drawer_shape_refine, R.string.string_shape_refine, R.drawable.refine_hometool));
        shape.items.add(new Item(R.id.drawer_shape_reshape, R.string.string_shape_reshape, R.drawable.reshape_hometool));
        shape.items.add(new Item(R.id.drawer_shape_perspective, R.string.string_shape_perspective, R.drawable.perspective_hometool));

        categories.add(shape);

        Category protools = new Category();
        protools.titleRes = R.string.string_protools;
        protools.items = new ArrayList<>();
        protools.items.add(new Item(R.id.drawer_protools_curve, R.string.string_protools_curve, R.drawable.curve_hometool));
        protools.items.add(new Item(R.id.drawer_protools_level, R.string.string_protools_level, R.drawable.levels_hometool));
        protools.items.add(new Item(R.id.drawer_protools_balance, R.string.string_protools_balance, R.drawable.balance_hometool));

        categories.add(protools);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Category> getCategories() {
        return categories;
    }
}
