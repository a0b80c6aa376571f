/*
 * Builds the option lists that the app's tool menus are made from. Each single-group factory reads
 * display labels and matching ga_ strings from the Context's Resources. It wraps each option as a
 * Filter carrying a FilterType, and sometimes a drawable id or an ARGB color, and collects the
 * options in a Filters group under a header type. The aggregate factories call several
 * single-group factories and gather their results into a MultiFilters with a shared name. Every
 * call builds new objects and the class holds no fields, so calls share no state and need no
 * particular order; the only precondition is a Context whose getResources() works.
 */
package com.mitador.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.mitador.R;
import com.mitador.models.Filters;
import com.mitador.models.Filters.Filter;
import com.mitador.models.MultiFilters;

import java.util.ArrayList;

/**
 * Every member is static and there are no fields, so a factory's result depends only on the
 * Context's resources at the time of the call.
 */
public class FilterCreater {

	/**
	 * Each option and each group header is one constant here, and the factories below decide which
	 * constants appear in which group. Matching in findFilterIndex uses equals, which for an enum
	 * means the exact constant, so similar names such as BLEND_OVERLAY and COLORMIX_BLEND_OVERLAY
	 * never match each other. Because ordinal() follows declaration order, adding a constant
	 * anywhere but at the end renumbers every constant after it.
	 */
	public enum FilterType {

		//  top level
		DAILY, PAPER, VINTAGE, RETRO, GLOW, DRAMA, BNW, GRUNGE, SELFIE_FILTERS,

		//	daily
		DAILY_CLARITY, DAILY_DARKEN, DAILY_LIGHT, DAILY_GRUNGE, DAILY_XPRO, DAILY_LOMO, DAILY_PLUTO, DAILY_MARS, DAILY_MORNING, DAILY_DREAMY, DAILY_MEMORY, DAILY_POSTCARD, DAILY_BLEACH, DAILY_COLD,

		//	selfie filters
		SELFIE_VIVID, SELFIE_LIGHT, SELFIE_GLOW, SELFIE_CREMA, SELFIE_VINCI, SELFIE_NOSTALGIA, SELFIE_CLASSIC, SELFIE_DREAM, SELFIE_FAIR,
		/**
		 * The selfie look constants continue here; createSelfieAutoFilters lists them in its own
		 * order, not this declaration order.
		 */
		SELFIE_DARK, SELFIE_SUNLIT, SELFIE_AZURE, SELFIE_NATURE, SELFIE_PEACH,

		//	paper
		PAPER_RANDOM, PAPER_TEXTURE1, PAPER_TEXTURE2, PAPER_TEXTURE3, PAPER_TEXTURE4, PAPER_TEXTURE5, PAPER_TEXTURE6, PAPER_TEXTURE7,
		/**
		 * PAPER_TEXTURE1 to PAPER_TEXTURE7 are also the entry types of createGrungeFilters, so
		 * these constants serve a group whose header is GRUNGE rather than PAPER.
		 */
		PAPER_TEXTURE8, PAPER_TEXTURE9, PAPER_TEXTURE10, PAPER_TEXTURE11, PAPER_TEXTURE12, PAPER_TEXTURE13,

		// vintage
		VINTAGE1, VINTAGE2, VINTAGE3, VINTAGE4, VINTAGE5, VINTAGE6, VINTAGE7,

		// retro
		RETRO1, RETRO2, RETRO3, RETRO4, RETRO5, RETRO6, RETRO7,

		//	glow
		GLOW_GLAMOUR, GLOW_HOT, GLOW_COLD,

		//	drama 
		DRAMA_NORMAL, DRAMA_BRIGHT, DRAMA_DARK,

		//  bnw
		BNW_NORMAL, BNW_DRAMA, BNW_NOIR, BNW_WASH, BNW_VINTAGE, BNW_VENUS, BNW_MARS, BNW_POP,

		//	artistic
		ARTISTIC, ARTISTIC_CHARCOAL, ARTISTIC_PAINT, ARTISTIC_MODERN, ARTISTIC_CHARCOAL_SHADE1, ARTISTIC_CHARCOAL_SHADE2,
		/**
		 * The three charcoal shades are the entries of createArtisticCharcoalFilters, and the
		 * water, oil and cartoon constants are the entries of createArtisticPaintFilters.
		 */
		ARTISTIC_CHARCOAL_SHADE3, ARTISTIC_PAINT_WATER, ARTISTIC_PAINT_OIL, ARTISTIC_PAINT_CARTOON, ARTISTIC_MODERN0,
		/**
		 * ARTISTIC_MODERN0 to ARTISTIC_MODERN8 pair one to one with the drawables
		 * thumb_modern_artistic_0 to thumb_modern_artistic_8 in createArtisticModernFilters.
		 */
		ARTISTIC_MODERN1, ARTISTIC_MODERN2, ARTISTIC_MODERN3, ARTISTIC_MODERN4, ARTISTIC_MODERN5, ARTISTIC_MODERN6,
		ARTISTIC_MODERN7, ARTISTIC_MODERN8,

		// adjustment
		ADJUSTMENT, ADJUSTMENT_LIGHTING, ADJUSTMENT_TONE, ADJUSTMENT_WARMTH, ADJUSTMENT_COLOR, ADJUSTMENT_RGB,
		ADJUSTMENT_LIGHTING_EXPOSURE,

		//	transform
		TRANSFORM, TRANSFORM_CROP, TRANSFORM_ROTATE, TRANSFORM_FLIP, TRANSFORM_CROP_CUSTOM, TRANSFORM_CROP_SQUARE,
		/**
		 * The crop ratio constants follow the pattern width R height, so TRANSFORM_CROP_3R2 and
		 * TRANSFORM_CROP_2R3 are separate choices.
		 */
		TRANSFORM_CROP_2R3, TRANSFORM_CROP_3R2, TRANSFORM_CROP_3R4, TRANSFORM_CROP_4R3, TRANSFORM_CROP_9R16, TRANSFORM_CROP_16R9,
		TRANSFORM_ROTATE_LEFT, TRANSFORM_ROTATE_RIGHT,
		TRANSFORM_FLIP_HORIZONTAL, TRANSFORM_FLIP_VERTICAL,

		// levels
		LEVEL, LEVEL_RGB, LEVEL_R, LEVEL_G, LEVEL_B,

		// curve
		CURVE, CURVE_RGB, CURVE_R, CURVE_G, CURVE_B,

		//	brush
		BRUSH, BRUSH_LIGHT, BRUSH_TONE, BRUSH_WARMTH, BRUSH_COLOR, BRUSH_RGB, HAIR_SHADES,

		//	blend
		BLEND_NORMAL, BLEND_MULTIPLY, BLEND_SCREEN, BLEND_OVERLAY, BLEND_SOFTLIGHT, BLEND_HARDLIGHT, BLEND_DARKEN, BLEND_LIGHTEN,
		/**
		 * createBlendFilters uses these fourteen constants, but it lists them in its own order,
		 * not this one.
		 */
		BLEND_DODGE, BLEND_BURN, BLEND_EXCLUSION, BLEND_LUMINOSITY, BLEND_COLOR, BLEND_HUE,

		//	cutout
		CUTOUT, CUTOUT_FG, CUTOUT_BG, CUTOUT_BRUSH, CUTOUT_ERASE, CUTOUT_ZOOM,

		//	focus
		FOCUS, FOCUS_CIRCLE, FOCUS_TILT_SHIFT, FOCUS_MASK,

		//	vignette
		VIGNETTE, VIGNETTE_OUTER, VIGNETTE_INNER,

		//	selfie tools
		SELFIE, SELFIE_SMOOTH, SELFIE_SHARP, SELFIE_HAIR, SELFIE_SPOT, SELFIE_RESIZE, SELFIE_TEETH,

		//	Reshape
		RESHAPE, RESHAPE_DRAG, RESHAPE_PINCH,

		//	blend
		BLEND, BLEND_ADD_IMG, BLEND_ADD_CUTOUT, BLEND_PRESET,

		//	colormix
		COLORMIX, COLORMIX_COLOR, COLORMIX_BLEND, COLORMIX_ANGLE, COLORMIX_VINTAGE, COLORMIX_RETRO, COLORMIX_LOVE, COLORMIX_CUTE,
		/**
		 * These mirror the plain BLEND_ constants one for one, but they are distinct constants, so
		 * a lookup for BLEND_SCREEN never finds COLORMIX_BLEND_SCREEN in the group from
		 * createColorMixBlendFilters.
		 */
		COLORMIX_PRETTY, COLORMIX_GRUNGE, COLORMIX_BLEND_OVERLAY, COLORMIX_BLEND_NORMAL, COLORMIX_BLEND_MULTIPLY, COLORMIX_BLEND_SCREEN,
		COLORMIX_BLEND_SOFTLIGHT, COLORMIX_BLEND_HARDLIGHT, COLORMIX_BLEND_DARKEN, COLORMIX_BLEND_LIGHTEN, COLORMIX_BLEND_DODGE,
		COLORMIX_BLEND_BURN, COLORMIX_BLEND_EXCLUSION, COLORMIX_BLEND_LUMINOSITY, COLORMIX_BLEND_COLOR, COLORMIX_BLEND_HUE,

		//	Protool
		COLOR_BALANCE, COLOR_BALANCE_SHADOW, COLOR_BALANCE_MIDTONE, COLOR_BALANCE_HIGHLIGHT,

		//	refine
		REFINE, REFINE_SYMMETRIC, REFINE_POINT,

		//	for cutout background
		CUTOUT_BGCOLOR, CUTOUT_BGIMAGE, CUTOUT_EFFECT, CUTOUT_FILTER, CUTOUT_TRANSPARENT,

		//	for brush:
		SHADES, ADJUST, PAINT, EFFECT, GRAY, COLOR, SLATE, POSTER, WATER, OIL, TOON, BLUR, MOTION, SKETCH, EMBOSS,

		//	for doodle 
		DOODLE, DOODLE_SHAPE, DOODLE_TRIANGLE, DOODLE_RECTANGLE, DOODLE_CIRCLE, DOODLE_HEART,
		/**
		 * DOODLE_STYLE1 to DOODLE_STYLE8 fill the first eight positions of
		 * createDoodleStyleFilters, and the four shape constants follow them.
		 */
		DOODLE_STYLE, DOODLE_STYLE1, DOODLE_STYLE2, DOODLE_STYLE3, DOODLE_STYLE4, DOODLE_STYLE5, DOODLE_STYLE6, DOODLE_STYLE7, DOODLE_STYLE8,
		DOODLE_STYLE9, DOODLE_STYLE10, DOODLE_STYLE11, DOODLE_COLOR, DOODLE_COLOR1, DOODLE_COLOR2, DOODLE_COLOR3, DOODLE_COLOR4,
		DOODLE_SIZE, DOODLE_SIZE1, DOODLE_SIZE2, DOODLE_SIZE3, DOODLE_SIZE4,

		//	for collage
		COLLAGE_LAYOUT_OPTIONS, COLLAGE_TWO, COLLAGE_THREE_ONE_2_TWO, COLLAGE_THREE_VERTICAL,
		/**
		 * COLLAGE_LAYOUT_OPTIONS and COLLAGE_ASPECT_OPTIONS are header types for the layout and
		 * aspect groups, while the other constants on these lines are entries of those groups.
		 */
		COLLAGE_FOUR_ONE_2_THREE, COLLAGE_FOUR_EQUAL, COLLAGE_FOUR_VERTICAL, COLLAGE_ASPECT_OPTIONS,
		/**
		 * Aspect constants name a width to height ratio in the order of the digits, for example
		 * COLLAGE_16_9 is sixteen wide by nine high; COLLAGE_FB carries no ratio in its name.
		 */
		COLLAGE_1_1, COLLAGE_5_4, COLLAGE_4_3, COLLAGE_3_2, COLLAGE_7_4, COLLAGE_16_9, COLLAGE_FB,
		/**
		 * COLLAGE through COLLAGE_BORDER are the header and entries of createCollageOptionFilters.
		 */
		COLLAGE, COLLAGE_LAYOUT, COLLAGE_ASPECT, COLLAGE_COLOR, COLLAGE_BORDER, COLLAGE_ORIENTATION,

		//	for selective filter
		SELECTIVE, SELECTIVE_BRIGHTNESS, SELECTIVE_CONTRAST, SELECTIVE_EXPOSURE, SELECTIVE_SATURATION, SELECTIVE_HUE,

		//	for text filter
		TEXT, ADD_TEXT, FONT, TRANPARENCY, STROKE, SHADOW, COLLAGE_FIVE_ONE_2_FOUR
	}

	/**
	 * Builds the two-entry reshape group: RESHAPE_DRAG at index 0, then RESHAPE_PINCH at index 1.
	 * Both use the three-argument Filter constructor, which takes no drawable id.
	 */
	public static Filters createReshapeFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.RESHAPE, resources.getString( R.string.string_shape_reshape ),
				resources.getString( R.string.ga_shape_reshape ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		// The order of the add calls sets each entry's index, and that index is what
		// findFilterIndex reports. Swapping these two blocks would make findFilterIndex return 0
		// for RESHAPE_PINCH.
		Filter filter = new Filter( FilterType.RESHAPE_DRAG, resources.getString( R.string.string_reshape_touch ),
				resources.getString( R.string.ga_reshape_touch ) );
		items.add( filter );

		filter = new Filter( FilterType.RESHAPE_PINCH, resources.getString( R.string.string_reshape_pinch ),
				resources.getString( R.string.ga_reshape_pinch ) );
		items.add( filter );

		// The group receives its entry list only after every add call, so the list is complete
		// when the caller sees it.
		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the refine group: REFINE_SYMMETRIC first, REFINE_POINT second, both without a
	 * drawable. It follows the same pattern as the reshape group, but with the REFINE header type.
	 */
	public static Filters createRefineFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.REFINE, resources.getString( R.string.string_refine ),
				resources.getString( R.string.ga_refine ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.REFINE_SYMMETRIC, resources.getString( R.string.string_refine_symmetric ),
				resources.getString( R.string.ga_refine_symmetric ) );
		items.add( filter );

		filter = new Filter( FilterType.REFINE_POINT, resources.getString( R.string.string_refine_point ),
				resources.getString( R.string.ga_refine_point ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the focus group with three entries that use the four-argument Filter form. The third
	 * argument is a selector drawable id: lens, shift and mask blur, in that order.
	 */
	public static Filters createFocusFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.FOCUS, resources.getString( R.string.string_focus ),
				resources.getString( R.string.ga_focus ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		// Unlike the reshape and refine entries, each focus entry carries a drawable, passed
		// between the label and the ga_ string.
		Filter filter = new Filter( FilterType.FOCUS_CIRCLE, resources.getString( R.string.string_focus_circle ),
				R.drawable.selector_lens_blur, resources.getString( R.string.ga_focus_circle ) );
		items.add( filter );

		filter = new Filter( FilterType.FOCUS_TILT_SHIFT, resources.getString( R.string.string_focus_shift ),
				R.drawable.selector_shift_blur, resources.getString( R.string.ga_focus_shift ) );
		items.add( filter );

		filter = new Filter( FilterType.FOCUS_MASK, resources.getString( R.string.string_focus_mask ),
				R.drawable.selector_mask_blur, resources.getString( R.string.ga_focus_mask ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the two vignette entries. They reuse the focus group's drawables: selector_lens_blur
	 * for the outer vignette and selector_shift_blur for the inner one.
	 */
	public static Filters createVignetteFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.VIGNETTE, resources.getString( R.string.string_vignette ),
				resources.getString( R.string.ga_vignette ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.VIGNETTE_OUTER, resources.getString( R.string.string_vignette_outer ),
				R.drawable.selector_lens_blur, resources.getString( R.string.ga_vignette_outer ) );
		items.add( filter );

		filter = new Filter( FilterType.VIGNETTE_INNER, resources.getString( R.string.string_vignette_inner ),
				R.drawable.selector_shift_blur, resources.getString( R.string.ga_vignette_inner ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the three colormix control entries (color, blend, angle) under the COLORMIX header,
	 * with no drawables.
	 */
	public static Filters createColorMixFilters( Context context )
	{
		// The null start value is never read, because every use comes after an assignment below.
		Filter filter = null;
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.COLORMIX, resources.getString( R.string.string_colormix ),
				resources.getString( R.string.ga_colormix ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		filter = new Filter( FilterType.COLORMIX_COLOR, resources.getString( R.string.string_colormix_color ),
				resources.getString( R.string.ga_colormix_color ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND, resources.getString( R.string.string_colormix_blend ),
				resources.getString( R.string.ga_colormix_blend ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_ANGLE, resources.getString( R.string.string_colormix_angle ),
				resources.getString( R.string.ga_colormix_angle ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the colormix preset group. The first entry has the header's own type, COLORMIX, and a
	 * drawable; the next six are color swatches. Because the first entry is COLORMIX,
	 * findFilterIndex returns 0 for COLORMIX here, just as it does for a type that is absent.
	 */
	public static Filters createColorMixPresetFilters( Context context )
	{
		Filter filter = null;
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.COLORMIX, resources.getString( R.string.string_colormix ),
				resources.getString( R.string.ga_colormix ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		// This is the only entry in the group that takes the four-argument form with a drawable
		// id; the rest use the five-argument form.
		filter = new Filter( FilterType.COLORMIX, resources.getString( R.string.string_colormix_color ),
				R.drawable.ic_color, resources.getString( R.string.ga_colormix_color ) );
		items.add( filter );

		// This form puts -1 where a drawable id goes and adds a packed color. Color.argb packs
		// alpha, red, green and blue one byte each, so this color is 0xFFC1FFE8, fully opaque with
		// alpha 0xFF.
		filter = new Filter( FilterType.COLORMIX_VINTAGE, resources.getString( R.string.string_colormix_vintage ), -1,
				Color.argb( 0xFF, 0xC1, 0xFF, 0xE8 ), resources.getString( R.string.ga_colormix_vintage ) );
		items.add( filter );

		// Packs to 0xFFE06A4E, with red 0xE0, green 0x6A and blue 0x4E.
		filter = new Filter( FilterType.COLORMIX_RETRO, resources.getString( R.string.string_colormix_retro ), -1,
				Color.argb( 0xFF, 0xE0, 0x6A, 0x4E ), resources.getString( R.string.ga_colormix_retro ) );
		items.add( filter );

		// Packs to 0xFFFFDEC4; each channel must stay within 0x00 to 0xFF to fit its byte.
		filter = new Filter( FilterType.COLORMIX_LOVE, resources.getString( R.string.string_colormix_love ), -1,
				Color.argb( 0xFF, 0xFF, 0xDE, 0xC4 ), resources.getString( R.string.ga_colormix_love ) );
		items.add( filter );

		// Packs to 0xFF86B6C9.
		filter = new Filter( FilterType.COLORMIX_CUTE, resources.getString( R.string.string_colormix_cute ), -1,
				Color.argb( 0xFF, 0x86, 0xB6, 0xC9 ), resources.getString( R.string.ga_colormix_cute ) );
		items.add( filter );

		// Packs to 0xFFE3738C.
		filter = new Filter( FilterType.COLORMIX_PRETTY, resources.getString( R.string.string_colormix_pretty ), -1,
				Color.argb( 0xFF, 0xE3, 0x73, 0x8C ), resources.getString( R.string.ga_colormix_pretty ) );
		items.add( filter );

		// Packs to 0xFF15304B, the darkest of the six swatches by channel values.
		filter = new Filter( FilterType.COLORMIX_GRUNGE, resources.getString( R.string.string_colormix_grunge ), -1,
				Color.argb( 0xFF, 0x15, 0x30, 0x4B ), resources.getString( R.string.ga_colormix_grunge ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the fourteen colormix blend modes under the BLEND header, the same header type used
	 * by createBlendFilters and createBlendAddFilters. The order differs from createBlendFilters:
	 * overlay comes first and normal second. For example, findFilterIndex(group,
	 * COLORMIX_BLEND_NORMAL) returns 1 here, while BLEND_NORMAL sits at 0 in
	 * createBlendFilters(context, false).
	 */
	public static Filters createColorMixBlendFilters( Context context )
	{
		Filter filter = null;
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.BLEND, resources.getString( R.string.string_blend ),
				resources.getString( R.string.ga_blend ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		// Overlay is placed at index 0, so a lookup for a type missing from this group and a
		// lookup for overlay both return 0.
		filter = new Filter( FilterType.COLORMIX_BLEND_OVERLAY, resources.getString( R.string.string_blend_overlay ),
				resources.getString( R.string.ga_blend_overlay ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_NORMAL, resources.getString( R.string.string_blend_normal ),
				resources.getString( R.string.ga_blend_normal ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_MULTIPLY, resources.getString( R.string.string_blend_multiply ),
				resources.getString( R.string.ga_blend_multiply ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_SCREEN, resources.getString( R.string.string_blend_screen ),
				resources.getString( R.string.ga_blend_screen ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_SOFTLIGHT, resources.getString( R.string.string_blend_softlight ),
				resources.getString( R.string.ga_blend_softlight ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_HARDLIGHT, resources.getString( R.string.string_blend_hardlight ),
				resources.getString( R.string.ga_blend_hardlight ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_DARKEN, resources.getString( R.string.string_blend_darken ),
				resources.getString( R.string.ga_blend_darken ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_LIGHTEN, resources.getString( R.string.string_blend_lighten ),
				resources.getString( R.string.ga_blend_lighten ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_DODGE, resources.getString( R.string.string_blend_dodge ),
				resources.getString( R.string.ga_blend_dodge ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_BURN, resources.getString( R.string.string_blend_burn ),
				resources.getString( R.string.ga_blend_burn ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_EXCLUSION, resources.getString( R.string.string_blend_exclusion ),
				resources.getString( R.string.ga_blend_exclusion ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_LUMINOSITY, resources.getString( R.string.string_blend_luminosity ),
				resources.getString( R.string.ga_blend_luminosity ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_COLOR, resources.getString( R.string.string_blend_color ),
				resources.getString( R.string.ga_blend_color ) );
		items.add( filter );

		filter = new Filter( FilterType.COLORMIX_BLEND_HUE, resources.getString( R.string.string_blend_hue ),
				resources.getString( R.string.ga_blend_hue ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the three color balance ranges in tonal order: shadow, midtone, then highlight. The
	 * ranges sit at indices 0, 1 and 2.
	 */
	public static Filters createColorBalanceFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.COLOR_BALANCE, resources.getString( R.string.string_protools_balance ),
				resources.getString( R.string.ga_protools_balance ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.COLOR_BALANCE_SHADOW, resources.getString( R.string.string_color_balance_shadow ),
				resources.getString( R.string.ga_color_balance_shadow ) );
		items.add( filter );

		filter = new Filter( FilterType.COLOR_BALANCE_MIDTONE, resources.getString( R.string.string_color_balance_midtone ),
				resources.getString( R.string.ga_color_balance_midtone ) );
		items.add( filter );

		filter = new Filter( FilterType.COLOR_BALANCE_HIGHLIGHT, resources.getString( R.string.string_color_balance_highlight ),
				resources.getString( R.string.ga_color_balance_highlight ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the six selfie tools, each with a drawable. The first entry has type CUTOUT_FILTER
	 * with the string_auto label, not a SELFIE_ constant. A search for CUTOUT_FILTER therefore
	 * returns 0, and so do searches for types that are absent.
	 */
	public static Filters createSelfieFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.SELFIE, resources.getString( R.string.string_selfie ),
				resources.getString( R.string.ga_selfie ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		// Index 0 holds the auto entry, so the first SELFIE_ tool, SELFIE_SHARP, is at index 1.
		Filter filter = new Filter( FilterType.CUTOUT_FILTER, resources.getString( R.string.string_auto ),
				R.drawable.filters_hometool, resources.getString( R.string.ga_auto ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_SHARP, resources.getString( R.string.string_selfie_sharp ),
				R.drawable.ic_selfie_sharp, resources.getString( R.string.ga_selfie_sharp ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_SMOOTH, resources.getString( R.string.string_selfie_smooth ),
				R.drawable.ic_selfie_smooth, resources.getString( R.string.ga_selfie_smooth ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_SPOT, resources.getString( R.string.string_selfie_spot ),
				R.drawable.ic_selfie_spot, resources.getString( R.string.ga_selfie_spot ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_TEETH, resources.getString( R.string.string_selfie_teeth ),
				R.drawable.ic_selfie_teeth, resources.getString( R.string.ga_selfie_teeth ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_HAIR, resources.getString( R.string.string_selfie_hair ),
				R.drawable.ic_selfie_hair, resources.getString( R.string.ga_selfie_hair ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the three cutout background choices: transparent, color, then image, each with a
	 * drawable. The header type is CUTOUT, the same header that createCutoutFilters uses.
	 */
	public static Filters createCutoutBackgroundFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.CUTOUT, resources.getString( R.string.string_selfie ),
				resources.getString( R.string.ga_selfie ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.CUTOUT_TRANSPARENT, resources.getString( R.string.string_cutout_bgtransparent ),
				R.drawable.ic_bg_color, resources.getString( R.string.ga_cutout_bgtransparent ) );
		items.add( filter );

		filter = new Filter( FilterType.CUTOUT_BGCOLOR, resources.getString( R.string.string_cutout_bgcolor ),
				R.drawable.ic_collage_color, resources.getString( R.string.ga_cutout_bgcolor ) );
		items.add( filter );

		filter = new Filter( FilterType.CUTOUT_BGIMAGE, resources.getString( R.string.string_cutout_bgimage ),
				R.drawable.ic_bg_image, resources.getString( R.string.ga_cutout_bgimage ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the three cutout effects from constants of the artistic groups. ARTISTIC_PAINT and
	 * ARTISTIC_CHARCOAL here are entries, although createArtisticPaintFilters and
	 * createArtisticCharcoalFilters use them as header types.
	 */
	public static Filters createCutoutEffectFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.CUTOUT_EFFECT, resources.getString( R.string.string_cutout_effect ),
				resources.getString( R.string.ga_cutout_effect ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		// The cartoon effect comes first here, but it is last in createArtisticPaintFilters, so
		// the same type has different indices in the two groups.
		Filter filter = new Filter( FilterType.ARTISTIC_PAINT_CARTOON, resources.getString( R.string.string_artistic_cartoon ),
				resources.getString( R.string.ga_artistic_cartoon ) );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_PAINT, resources.getString( R.string.string_artistic_paint ),
				resources.getString( R.string.ga_artistic_paint ) );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_CHARCOAL, resources.getString( R.string.string_artistic_charcoal ),
				resources.getString( R.string.ga_artistic_charcoal ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the brush group under the ADJUST header with five BRUSH_ entries and no drawables.
	 * createAdjustmentFilters uses the same five types in the same order, but with its own labels
	 * and icons. Code that branches on the type therefore treats both groups' choices alike.
	 */
	public static Filters createBrushFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.ADJUST, resources.getString( R.string.string_brush ),
				resources.getString( R.string.ga_brush ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		// The null start value is replaced before its first use.
		Filter filter = null;

		filter = new Filter( FilterType.BRUSH_LIGHT, resources.getString( R.string.string_brush_light ),
				resources.getString( R.string.ga_brush_light ) );
		items.add( filter );

		filter = new Filter( FilterType.BRUSH_TONE, resources.getString( R.string.string_brush_tone ),
				resources.getString( R.string.ga_brush_tone ) );
		items.add( filter );

		filter = new Filter( FilterType.BRUSH_WARMTH, resources.getString( R.string.string_brush_warmth ),
				resources.getString( R.string.ga_brush_warmth ) );
		items.add( filter );

		filter = new Filter( FilterType.BRUSH_COLOR, resources.getString( R.string.string_brush_color ),
				resources.getString( R.string.ga_brush_color ) );
		items.add( filter );

		// BRUSH_RGB is the fifth and last entry, at index 4.
		filter = new Filter( FilterType.BRUSH_RGB, resources.getString( R.string.string_brush_rgb ),
				resources.getString( R.string.ga_brush_rgb ) );

		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the three shade choices: GRAY, BNW, COLOR. BNW is also the header type of
	 * createBnwFilters, and COLOR is also an entry type in createTextFilters.
	 */
	public static Filters createShadesFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.SHADES, resources.getString( R.string.string_shades ),
				resources.getString( R.string.ga_shades ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = null;
		filter = new Filter( FilterType.GRAY, resources.getString( R.string.string_gray ),
				resources.getString( R.string.ga_gray ) );
		items.add( filter );

		// This entry takes its label and ga_ string from the black-and-white filter group, so the
		// two share their text.
		filter = new Filter( FilterType.BNW, resources.getString( R.string.string_filter_bnw ),
				resources.getString( R.string.ga_filter_bnw ) );
		items.add( filter );

		filter = new Filter( FilterType.COLOR, resources.getString( R.string.string_color ),
				resources.getString( R.string.ga_color ) );
		items.add( filter );
		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds five paint styles under the PAINT header. The header uses the string_artistic_paint
	 * label, the same one as createArtisticPaintFilters. The entries are the plain SLATE, POSTER,
	 * WATER, OIL and TOON constants, not the ARTISTIC_PAINT_ ones.
	 */
	public static Filters createPaintFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.PAINT, resources.getString( R.string.string_artistic_paint ),
				resources.getString( R.string.ga_artistic_paint ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = null;

		filter = new Filter( FilterType.SLATE, resources.getString( R.string.string_slate ),
				resources.getString( R.string.ga_slate ) );
		items.add( filter );

		filter = new Filter( FilterType.POSTER, resources.getString( R.string.string_poster ),
				resources.getString( R.string.ga_poster ) );
		items.add( filter );

		// Water and oil reuse the artistic paint labels, but their types differ from
		// ARTISTIC_PAINT_WATER and ARTISTIC_PAINT_OIL, so a lookup for those constants does not
		// match here.
		filter = new Filter( FilterType.WATER, resources.getString( R.string.string_artistic_water ),
				resources.getString( R.string.ga_artistic_water ) );
		items.add( filter );

		filter = new Filter( FilterType.OIL, resources.getString( R.string.string_artistic_oil ),
				resources.getString( R.string.ga_artistic_oil ) );
		items.add( filter );

		filter = new Filter( FilterType.TOON, resources.getString( R.string.string_toon ),
				resources.getString( R.string.ga_toon ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds five effects under the EFFECT header, which uses the cutout effect label. The entries
	 * are DRAMA, BLUR, MOTION, SKETCH and EMBOSS, at indices 0 to 4.
	 */
	public static Filters createEffectFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.EFFECT, resources.getString( R.string.string_cutout_effect ),
				resources.getString( R.string.ga_cutout_effect ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = null;
		// This entry has the top-level DRAMA type but the black-and-white drama label and ga_
		// string.
		filter = new Filter( FilterType.DRAMA, resources.getString( R.string.string_bnw_drama ),
				resources.getString( R.string.ga_bnw_drama ) );
		items.add( filter );

		filter = new Filter( FilterType.BLUR, resources.getString( R.string.string_blurr ),
				resources.getString( R.string.ga_blurr ) );
		items.add( filter );

		filter = new Filter( FilterType.MOTION, resources.getString( R.string.string_motion ),
				resources.getString( R.string.ga_motion ) );
		items.add( filter );

		filter = new Filter( FilterType.SKETCH, resources.getString( R.string.string_sketch ),
				resources.getString( R.string.ga_sketch ) );
		items.add( filter );

		filter = new Filter( FilterType.EMBOSS, resources.getString( R.string.string_emboss ),
				resources.getString( R.string.ga_emboss ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the hair brush group under the SELFIE_HAIR header: HAIR_SHADES first, then four
	 * BRUSH_ adjustments. BRUSH_TONE is not among them, so from index 1 on the indices differ from
	 * createBrushFilters. For example, BRUSH_WARMTH is at 2 here but at 2 there only by chance,
	 * and BRUSH_COLOR is at 3 in both groups while BRUSH_RGB is at 4 in both.
	 */
	public static Filters createHairBrushFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.SELFIE_HAIR, resources.getString( R.string.string_brush ),
				resources.getString( R.string.ga_brush ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = null;
		// The entry reuses the string_shades label, but its type is HAIR_SHADES rather than
		// SHADES.
		filter = new Filter( FilterType.HAIR_SHADES, resources.getString( R.string.string_shades ),
				resources.getString( R.string.ga_shades ) );
		items.add( filter );

		filter = new Filter( FilterType.BRUSH_LIGHT, resources.getString( R.string.string_brush_light ),
				resources.getString( R.string.ga_brush_light ) );
		items.add( filter );

		filter = new Filter( FilterType.BRUSH_WARMTH, resources.getString( R.string.string_brush_warmth ),
				resources.getString( R.string.ga_brush_warmth ) );
		items.add( filter );

		filter = new Filter( FilterType.BRUSH_COLOR, resources.getString( R.string.string_brush_color ),
				resources.getString( R.string.ga_brush_color ) );
		items.add( filter );

		filter = new Filter( FilterType.BRUSH_RGB, resources.getString( R.string.string_brush_rgb ),
				resources.getString( R.string.ga_brush_rgb ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the six text tools, each with an ic_text_ or collage drawable: add, color, font,
	 * opacity, stroke, shadow. The opacity entry's type is TRANPARENCY, spelled as the enum
	 * declares it.
	 */
	public static Filters createTextFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.TEXT, resources.getString( R.string.string_tools_text ),
				resources.getString( R.string.ga_tools_text ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.ADD_TEXT, resources.getString( R.string.string_add ),
				R.drawable.ic_text_add, resources.getString( R.string.ga_cutout_bgtransparent ) );
		items.add( filter );

		// The COLOR type is also used in createShadesFilters, so code matching on COLOR sees both
		// choices.
		filter = new Filter( FilterType.COLOR, resources.getString( R.string.string_color ),
				R.drawable.ic_collage_color, resources.getString( R.string.ga_cutout_bgcolor ) );
		items.add( filter );

		filter = new Filter( FilterType.FONT, resources.getString( R.string.string_font ),
				R.drawable.ic_text_font, resources.getString( R.string.ga_cutout_bgimage ) );
		items.add( filter );

		filter = new Filter( FilterType.TRANPARENCY, resources.getString( R.string.string_opacity ),
				R.drawable.ic_text_opacity, resources.getString( R.string.ga_cutout_bgimage ) );
		items.add( filter );

		filter = new Filter( FilterType.STROKE, resources.getString( R.string.string_stroke ),
				R.drawable.ic_text_stroke, resources.getString( R.string.ga_cutout_bgimage ) );
		items.add( filter );

		filter = new Filter( FilterType.SHADOW, resources.getString( R.string.string_shadow ), 
				R.drawable.ic_text_shadow, resources.getString( R.string.ga_cutout_bgimage ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	//	#pragma mark - Utility
	//	Position of the first filter with the given type, 0 when there is none.
	public static int findFilterIndex( Filters filter, FilterType type )
	{
		// When either the group or its list is null, the method returns 0 without using type.
		if ( filter == null || filter.getFilters() == null )
			return 0;
		// getFilters() is read again on each pass instead of being kept in a local, so each step
		// sees the list the group holds at that moment.
		for ( int i = 0; i < filter.getFilters().size(); i++ )
		{
			// Equality is called on type, so a null type throws a NullPointerException as soon as
			// the list has an entry; it does not throw when the list is empty. An entry whose
			// getType() is null simply fails to match. For example, with
			// createBlendFilters(context, true), BLEND_SCREEN is found at 1, while with false it
			// is found at 2.
			if ( type.equals( filter.getFilters().get( i ).getType() ) )
			{
				return i;
			}
		}
		// A type that matches no entry falls through to 0. A caller cannot tell this result from a
		// match at index 0 without checking that entry's type.
		return 0;
	}

	/**
	 * Builds twelve doodle entries under the DOODLE_STYLE header, with no drawables. DOODLE_STYLE1
	 * to DOODLE_STYLE8 fill indices 0 to 7, and the triangle, rectangle, circle and heart shapes
	 * fill indices 8 to 11.
	 */
	public static Filters createDoodleStyleFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.DOODLE_STYLE, resources.getString( R.string.string_doodle_style ),
				resources.getString( R.string.ga_doodle_style ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.DOODLE_STYLE1, resources.getString( R.string.string_doodle_style1 ),
				resources.getString( R.string.ga_doodle_style1 ) );
		items.add( filter );

		filter = new Filter( FilterType.DOODLE_STYLE2, resources.getString( R.string.string_doodle_style2 ),
				resources.getString( R.string.ga_doodle_style2 ) );
		items.add( filter );

		filter = new Filter( FilterType.DOODLE_STYLE3, resources.getString( R.string.string_doodle_style3 ),
				resources.getString( R.string.ga_doodle_style3 ) );
		items.add( filter );

		filter = new Filter( FilterType.DOODLE_STYLE4, resources.getString( R.string.string_doodle_style4 ),
				resources.getString( R.string.ga_doodle_style4 ) );
		items.add( filter );

		filter = new Filter( FilterType.DOODLE_STYLE5, resources.getString( R.string.string_doodle_style5 ),
				resources.getString( R.string.ga_doodle_style5 ) );
		items.add( filter );

		filter = new Filter( FilterType.DOODLE_STYLE6, resources.getString( R.string.string_doodle_style6 ),
				resources.getString( R.string.ga_doodle_style6 ) );
		items.add( filter );

		filter = new Filter( FilterType.DOODLE_STYLE7, resources.getString( R.string.string_doodle_style7 ),
				resources.getString( R.string.ga_doodle_style7 ) );
		items.add( filter );

		filter = new Filter( FilterType.DOODLE_STYLE8, resources.getString( R.string.string_doodle_style8 ),
				resources.getString( R.string.ga_doodle_style8 ) );
		items.add( filter );

		// The shapes follow the styles in the same list, so DOODLE_TRIANGLE is at index 8, not 0.
		filter = new Filter( FilterType.DOODLE_TRIANGLE, resources.getString( R.string.string_doodle_triangle ),
				resources.getString( R.string.ga_doodle_triangle ) );
		items.add( filter );

		filter = new Filter( FilterType.DOODLE_RECTANGLE, resources.getString( R.string.string_doodle_rectangle ),
				resources.getString( R.string.ga_doodle_rectangle ) );
		items.add( filter );

		filter = new Filter( FilterType.DOODLE_CIRCLE, resources.getString( R.string.string_doodle_circle ),
				resources.getString( R.string.ga_doodle_circle ) );
		items.add( filter );

		filter = new Filter( FilterType.DOODLE_HEART, resources.getString( R.string.string_doodle_heart ),
				resources.getString( R.string.ga_doodle_heart ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the fourteen daily looks in the same order as their enum constants, from
	 * DAILY_CLARITY at 0 to DAILY_COLD at 13. No entry has a drawable. This is the first group
	 * placed in createInstantFilters.
	 */
	public static Filters createDailyFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.DAILY, resources.getString( R.string.string_filter_daily ),
				resources.getString( R.string.ga_filter_daily ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.DAILY_CLARITY, resources.getString( R.string.string_daily_clarity ),
				resources.getString( R.string.ga_daily_clarity ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_DARKEN, resources.getString( R.string.string_daily_darken )
				, resources.getString( R.string.ga_daily_darken ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_LIGHT, resources.getString( R.string.string_daily_light )
				, resources.getString( R.string.ga_daily_light ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_GRUNGE, resources.getString( R.string.string_daily_grunge )
				, resources.getString( R.string.ga_daily_grunge ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_XPRO, resources.getString( R.string.string_daily_xpro )
				, resources.getString( R.string.ga_daily_xpro ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_LOMO, resources.getString( R.string.string_daily_lomo )
				, resources.getString( R.string.ga_daily_lomo ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_PLUTO, resources.getString( R.string.string_daily_pluto )
				, resources.getString( R.string.ga_daily_pluto ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_MARS, resources.getString( R.string.string_daily_mars )
				, resources.getString( R.string.ga_daily_mars ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_MORNING, resources.getString( R.string.string_daily_morning )
				, resources.getString( R.string.ga_daily_morning ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_DREAMY, resources.getString( R.string.string_daily_dreamy )
				, resources.getString( R.string.ga_daily_dreamy ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_MEMORY, resources.getString( R.string.string_daily_memory )
				, resources.getString( R.string.ga_daily_memory ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_POSTCARD, resources.getString( R.string.string_daily_postcard )
				, resources.getString( R.string.ga_daily_postcard ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_BLEACH, resources.getString( R.string.string_daily_bleach )
				, resources.getString( R.string.ga_daily_bleach ) );
		items.add( filter );

		filter = new Filter( FilterType.DAILY_COLD, resources.getString( R.string.string_daily_cold )
				, resources.getString( R.string.ga_daily_cold ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds twelve selfie looks under the SELFIE_FILTERS header with the string_filter_auto
	 * title. The order is not the enum order: SELFIE_NATURE and SELFIE_PEACH come fifth and sixth,
	 * at indices 4 and 5, ahead of SELFIE_SUNLIT.
	 */
	public static Filters createSelfieAutoFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.SELFIE_FILTERS, resources.getString( R.string.string_filter_auto ),
				resources.getString( R.string.ga_filter_daily ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.SELFIE_VIVID, resources.getString( R.string.string_selfie_vivid ),
				resources.getString( R.string.ga_selfie_vivid ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_LIGHT, resources.getString( R.string.string_selfie_light ),
				resources.getString( R.string.ga_selfie_light ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_GLOW, resources.getString( R.string.string_selfie_glow ),
				resources.getString( R.string.ga_selfie_glow ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_CREMA, resources.getString( R.string.string_selfie_crema ),
				resources.getString( R.string.ga_selfie_crema ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_NATURE, resources.getString( R.string.string_selfie_nature ),
				resources.getString( R.string.ga_selfie_nature ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_PEACH, resources.getString( R.string.string_selfie_peach ),
				resources.getString( R.string.ga_selfie_peach ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_SUNLIT, resources.getString( R.string.string_selfie_sunlit ),
				resources.getString( R.string.ga_selfie_sunlit ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_AZURE, resources.getString( R.string.string_selfie_azure ),
				resources.getString( R.string.ga_selfie_azure ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_VINCI, resources.getString( R.string.string_selfie_vinci ),
				resources.getString( R.string.ga_selfie_vinci ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_NOSTALGIA, resources.getString( R.string.string_selfie_nostalgia ),
				resources.getString( R.string.ga_selfie_nostalgia ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_CLASSIC, resources.getString( R.string.string_selfie_classic ),
				resources.getString( R.string.ga_selfie_classic ) );
		items.add( filter );

		filter = new Filter( FilterType.SELFIE_DARK, resources.getString( R.string.string_selfie_dark ),
				resources.getString( R.string.ga_selfie_dark ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds seven textured entries under the GRUNGE header with types PAPER_TEXTURE1 to
	 * PAPER_TEXTURE7. Each label and ga_ string is the shared resource text with a digit appended
	 * and no separator. If the label text were S, the third entry's label would be S followed by
	 * 3.
	 */
	public static Filters createGrungeFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.GRUNGE, resources.getString( R.string.string_filter_grunge ),
				resources.getString( R.string.ga_filter_grunge ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		// The first entry's drawable is R.drawable.old1, while entries 2 to 7 use the thumb_old2
		// to thumb_old7 drawables.
		Filter filter = new Filter( FilterType.PAPER_TEXTURE1, resources
				.getString( R.string.string_paper_texture ) + "1", R.drawable.old1
				, resources.getString( R.string.ga_paper_texture ) + "1" );
		items.add( filter );

		filter = new Filter( FilterType.PAPER_TEXTURE2, resources
				.getString( R.string.string_paper_texture ) + "2", R.drawable.thumb_old2,
				resources.getString( R.string.ga_paper_texture ) + "2");
		items.add( filter );

		filter = new Filter( FilterType.PAPER_TEXTURE3, resources
				.getString( R.string.string_paper_texture ) + "3", R.drawable.thumb_old3,
				resources.getString( R.string.ga_paper_texture ) + "3" );
		items.add( filter );
		filter = new Filter( FilterType.PAPER_TEXTURE4, resources
				.getString( R.string.string_paper_texture ) + "4", R.drawable.thumb_old4,
				resources.getString( R.string.ga_paper_texture ) + "4" );
		items.add( filter );
		filter = new Filter( FilterType.PAPER_TEXTURE5, resources
				.getString( R.string.string_paper_texture ) + "5", R.drawable.thumb_old5,
				resources.getString( R.string.ga_paper_texture ) + "5" );
		items.add( filter );
		filter = new Filter( FilterType.PAPER_TEXTURE6, resources
				.getString( R.string.string_paper_texture ) + "6", R.drawable.thumb_old6,
				resources.getString( R.string.ga_paper_texture ) + "6" );
		items.add( filter );
		filter = new Filter( FilterType.PAPER_TEXTURE7, resources
				.getString( R.string.string_paper_texture ) + "7", R.drawable.thumb_old7,
				resources.getString( R.string.ga_paper_texture ) + "7" );
		items.add( filter );
		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds seven vintage entries that each carry a thumb_gradient drawable. The group title and
	 * every entry label come from string_filter_vintage, with entries adding a digit 1 to 7, so
	 * the entry at index i has the suffix i + 1.
	 */
	public static Filters createVintageFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.VINTAGE, resources.getString( R.string.string_filter_vintage ),
				resources.getString( R.string.ga_filter_vintage )	);
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.VINTAGE1, resources.getString( R.string.string_filter_vintage ) + "1",
				R.drawable.thumb_gradient1, resources.getString( R.string.ga_filter_vintage ) + "1" );
		items.add( filter );

		filter = new Filter( FilterType.VINTAGE2, resources.getString( R.string.string_filter_vintage ) + "2",
				R.drawable.thumb_gradient2, resources.getString( R.string.ga_filter_vintage ) + "2" );
		items.add( filter );

		filter = new Filter( FilterType.VINTAGE3, resources.getString( R.string.string_filter_vintage ) + "3",
				R.drawable.thumb_gradient3, resources.getString( R.string.ga_filter_vintage ) + "3"  );
		items.add( filter );

		filter = new Filter( FilterType.VINTAGE4, resources.getString( R.string.string_filter_vintage ) + "4",
				R.drawable.thumb_gradient4, resources.getString( R.string.ga_filter_vintage ) + "4"  );
		items.add( filter );

		filter = new Filter( FilterType.VINTAGE5, resources.getString( R.string.string_filter_vintage ) + "5",
				R.drawable.thumb_gradient5, resources.getString( R.string.ga_filter_vintage ) + "5"  );
		items.add( filter );

		filter = new Filter( FilterType.VINTAGE6, resources.getString( R.string.string_filter_vintage ) + "6",
				R.drawable.thumb_gradient6, resources.getString( R.string.ga_filter_vintage ) + "6" );
		items.add( filter );

		filter = new Filter( FilterType.VINTAGE7, resources.getString( R.string.string_filter_vintage ) + "7",
				R.drawable.thumb_gradient7, resources.getString( R.string.ga_filter_vintage ) + "7"  );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds seven retro entries in the same way as the vintage group, but without drawables.
	 * Labels and ga_ strings are the group's own strings with the digits 1 to 7 appended.
	 */
	public static Filters createRetroFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.RETRO, resources.getString( R.string.string_filter_retro ),
				resources.getString( R.string.ga_filter_retro ) );

		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.RETRO1, resources.getString( R.string.string_filter_retro ) + "1",
				resources.getString( R.string.ga_filter_retro ) + "1" );
		items.add( filter );

		filter = new Filter( FilterType.RETRO2, resources.getString( R.string.string_filter_retro ) + "2",
				resources.getString( R.string.ga_filter_retro ) + "2" );
		items.add( filter );

		filter = new Filter( FilterType.RETRO3, resources.getString( R.string.string_filter_retro ) + "3",
				resources.getString( R.string.ga_filter_retro ) + "3" );
		items.add( filter );

		filter = new Filter( FilterType.RETRO4, resources.getString( R.string.string_filter_retro ) + "4",
				resources.getString( R.string.ga_filter_retro ) + "4" );
		items.add( filter );

		filter = new Filter( FilterType.RETRO5, resources.getString( R.string.string_filter_retro ) + "5",
				resources.getString( R.string.ga_filter_retro ) + "5" );
		items.add( filter );

		filter = new Filter( FilterType.RETRO6, resources.getString( R.string.string_filter_retro ) + "6",
				resources.getString( R.string.ga_filter_retro ) + "6" );
		items.add( filter );

		filter = new Filter( FilterType.RETRO7, resources.getString( R.string.string_filter_retro ) + "7",
				resources.getString( R.string.ga_filter_retro ) + "7" );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the three glow looks: glamour, hot, cold.
	 */
	public static Filters createGlowFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.GLOW, resources.getString( R.string.string_filter_glow ),
				resources.getString( R.string.ga_filter_glow ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.GLOW_GLAMOUR, resources.getString( R.string.string_glow_glamour ),
				resources.getString( R.string.ga_glow_glamour ) );
		items.add( filter );

		filter = new Filter( FilterType.GLOW_HOT, resources.getString( R.string.string_glow_hot ),
				resources.getString( R.string.ga_glow_hot ) );
		items.add( filter );

		filter = new Filter( FilterType.GLOW_COLD, resources.getString( R.string.string_glow_cold ),
				resources.getString( R.string.ga_glow_cold ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the three drama looks in the order normal, bright, dark, at indices 0, 1 and 2.
	 */
	public static Filters createDramaFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.DRAMA, resources.getString( R.string.string_filter_drama ),
				resources.getString( R.string.ga_filter_drama ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.DRAMA_NORMAL, resources.getString( R.string.string_drama_normal ),
				resources.getString( R.string.ga_drama_normal ) );
		items.add( filter );

		filter = new Filter( FilterType.DRAMA_BRIGHT, resources.getString( R.string.string_drama_bright ),
				resources.getString( R.string.ga_drama_bright ) );
		items.add( filter );

		filter = new Filter( FilterType.DRAMA_DARK, resources.getString( R.string.string_drama_dark ),
				resources.getString( R.string.ga_drama_dark ) );
		items.add( filter );
		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the eight black-and-white looks. BNW_NORMAL is at 0 and BNW_POP at 7.
	 */
	public static Filters createBnwFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.BNW, resources.getString( R.string.string_filter_bnw ),
				resources.getString( R.string.ga_filter_bnw ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.BNW_NORMAL, resources.getString( R.string.string_bnw_normal ),
				resources.getString( R.string.ga_bnw_normal ) );
		items.add( filter );

		// BNW_DRAMA uses the same label and ga_ string as the DRAMA entry in createEffectFilters.
		filter = new Filter( FilterType.BNW_DRAMA, resources.getString( R.string.string_bnw_drama ),
				resources.getString( R.string.ga_bnw_drama ) );

		items.add( filter );

		filter = new Filter( FilterType.BNW_NOIR, resources.getString( R.string.string_bnw_noir ),
				resources.getString( R.string.ga_bnw_noir ) );
		items.add( filter );

		filter = new Filter( FilterType.BNW_WASH, resources.getString( R.string.string_bnw_wash ),
				resources.getString( R.string.ga_bnw_wash ) );
		items.add( filter );

		filter = new Filter( FilterType.BNW_VINTAGE, resources.getString( R.string.string_bnw_vintage ),
				resources.getString( R.string.ga_bnw_vintage ) );
		items.add( filter );

		filter = new Filter( FilterType.BNW_VENUS, resources.getString( R.string.string_bnw_venus ),
				resources.getString( R.string.ga_bnw_venus ) );
		items.add( filter );

		filter = new Filter( FilterType.BNW_MARS, resources.getString( R.string.string_bnw_mars ),
				resources.getString( R.string.ga_bnw_mars ) );
		items.add( filter );

		filter = new Filter( FilterType.BNW_POP, resources.getString( R.string.string_bnw_pop ),
				resources.getString( R.string.ga_bnw_pop ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Assembles the instant filter collection from seven single-group factories. Each of those
	 * calls getResources on its own, and each call builds a new group.
	 */
	public static MultiFilters createInstantFilters( Context context )
	{
		Resources resources = context.getResources();
		MultiFilters filters = new MultiFilters();
		// The MultiFilters has no header type; it carries only this name.
		filters.setName( resources.getString( R.string.string_instant_filter ) );
		ArrayList<Filters> items = new ArrayList<Filters>();

		// The add order fixes each group's position: daily 0, grunge 1, vintage 2, retro 3, glow
		// 4, drama 5, bnw 6. Reordering these calls moves the groups.
		items.add( createDailyFilters( context ) );
		items.add( createGrungeFilters( context ) );

		items.add( createVintageFilters( context ) );
		items.add( createRetroFilters( context ) );

		items.add( createGlowFilters( context ) );
		items.add( createDramaFilters( context ) );
		items.add( createBnwFilters( context ) );
		filters.setFilters( items );
		return filters;
	}

	/**
	 * charcoal, paint and modern groups
	 */
	public static MultiFilters createArtisticFilters( Context context )
	{
		// The resources here are used only for the collection's name, since each sub-factory reads
		// its own labels.
		Resources resources = context.getResources();
		MultiFilters filters = new MultiFilters();
		filters.setName( resources.getString( R.string.string_artistic ) );
		ArrayList<Filters> items = new ArrayList<Filters>();

		// The groups sit at charcoal 0, paint 1, modern 2, because of the order of these add
		// calls.
		items.add( createArtisticCharcoalFilters( context ) );
		items.add( createArtisticPaintFilters( context ) );
		items.add( createArtisticModernFilters( context ) );
		filters.setFilters( items );
		return filters;
	}

	/**
	 * brush, shades, paint and effect groups
	 */
	public static MultiFilters createArtisticBrushFilters( Context context )
	{
		// This collection gets the same string_artistic name as createArtisticFilters, but it
		// holds the brush, shades, paint and effect groups at positions 0 to 3. The name alone
		// cannot tell the two collections apart.
		Resources resources = context.getResources();
		MultiFilters filters = new MultiFilters();
		filters.setName( resources.getString( R.string.string_artistic ) );
		ArrayList<Filters> items = new ArrayList<Filters>();

		items.add( createBrushFilters( context ) );
		items.add( createShadesFilters( context ) );
		items.add( createPaintFilters( context ) );
		items.add( createEffectFilters( context ) );
		filters.setFilters( items );
		return filters;
	}

	/**
	 * for collage
	 * 
	 */
	public static Filters createCollageOptionFilters( Context context ){
		// Builds the four collage option entries: layout, aspect, color and border, each with a
		// drawable. The layout entry reuses ic_bg_color, the same drawable as the transparent
		// cutout background.
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.COLLAGE, resources.getString( R.string.string_collage_options ),
				resources.getString( R.string.ga_collage_options ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.COLLAGE_LAYOUT, resources.getString( R.string.string_collage_options_layout ),
				R.drawable.ic_bg_color, resources.getString( R.string.ga_collage_options_layout ) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_ASPECT, resources.getString( R.string.string_collage_options_aspect ),
				R.drawable.ic_collage_resize, resources.getString( R.string.ga_collage_options_aspect ) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_COLOR, resources.getString( R.string.string_collage_options_color ),
				R.drawable.ic_collage_color, resources.getString( R.string.ga_collage_options_color) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_BORDER, resources.getString( R.string.string_collage_options_border ),
				R.drawable.ic_collage_border, resources.getString( R.string.ga_collage_options_border ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the five selective adjustments, each with its own icon drawable: brightness,
	 * contrast, exposure, saturation and hue, at indices 0 to 4.
	 */
	public static Filters createSelectiveFilters( Context context ){
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.SELECTIVE, resources.getString( R.string.string_selective_point ),
				resources.getString( R.string.ga_selective_point ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.SELECTIVE_BRIGHTNESS, resources.getString( R.string.string_selective_brightness ),
				R.drawable.brightness_icon, resources.getString( R.string.ga_selective_brightness ) );
		items.add( filter );

		filter = new Filter( FilterType.SELECTIVE_CONTRAST, resources.getString( R.string.string_selective_contrast ),
				R.drawable.contrast_icon, resources.getString( R.string.ga_selective_contrast ) );
		items.add( filter );

		filter = new Filter( FilterType.SELECTIVE_EXPOSURE, resources.getString( R.string.string_selective_exposure ),
				R.drawable.exposure_icon, resources.getString( R.string.ga_selective_exposure ) );
		items.add( filter );

		filter = new Filter( FilterType.SELECTIVE_SATURATION, resources.getString( R.string.string_selective_saturation ),
				R.drawable.saturation_icon, resources.getString( R.string.ga_selective_saturation ) );
		items.add( filter );

		filter = new Filter( FilterType.SELECTIVE_HUE, resources.getString( R.string.string_selective_hue ),
				R.drawable.hue_icon, resources.getString( R.string.ga_selective_hue ) );

		items.add( filter );
		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds six collage layouts under the COLLAGE_LAYOUT_OPTIONS header, with no drawables. The
	 * last entry, COLLAGE_FIVE_ONE_2_FOUR, is declared at the end of the enum's text section, not
	 * with the other collage constants.
	 */
	public static Filters createCollageLayoutFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.COLLAGE_LAYOUT_OPTIONS, resources.getString( R.string.string_collage ),
				resources.getString( R.string.ga_collage ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.COLLAGE_TWO, resources.getString( R.string.string_collage_two )
				, resources.getString( R.string.ga_collage_two ) );
		items.add( filter );
		filter = new Filter( FilterType.COLLAGE_THREE_ONE_2_TWO, resources.getString( R.string.string_collage_three_one_2_two ),
				resources.getString( R.string.ga_collage_three_one_2_two ) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_THREE_VERTICAL, resources.getString( R.string.string_collage_three_vertical ),
				resources.getString( R.string.ga_collage_three_vertical ) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_FOUR_ONE_2_THREE, resources.getString( R.string.string_collage_four_one_2_three ),
				resources.getString( R.string.ga_collage_four_one_2_three ) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_FOUR_EQUAL, resources.getString( R.string.string_collage_four_equal ),
				resources.getString( R.string.ga_collage_four_equal ) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_FIVE_ONE_2_FOUR, resources.getString( R.string.string_collage_five_one_2_four ),
				resources.getString( R.string.ga_collage_five_one_2_four ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds seven aspect choices in the order 1:1, 5:4, 4:3, 3:2, 7:4, 16:9, then COLLAGE_FB, at
	 * indices 0 to 6.
	 */
	public static Filters createCollageAspectFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.COLLAGE_ASPECT_OPTIONS, resources.getString( R.string.string_collage_aspect ),
				resources.getString( R.string.ga_collage_aspect ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.COLLAGE_1_1, resources.getString( R.string.string_collage_aspect_1_1 ),
				resources.getString( R.string.ga_collage_aspect_1_1 ) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_5_4, resources.getString( R.string.string_collage_aspect_5_4 ),
				resources.getString( R.string.ga_collage_aspect_5_4 ) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_4_3, resources.getString( R.string.string_collage_aspect_4_3 ),
				resources.getString( R.string.ga_collage_aspect_4_3 ) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_3_2, resources.getString( R.string.string_collage_aspect_3_2 ),
				resources.getString( R.string.ga_collage_aspect_3_2 ) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_7_4, resources.getString( R.string.string_collage_aspect_7_4 ),
				resources.getString( R.string.ga_collage_aspect_7_4 ) );
		items.add( filter );

		filter = new Filter( FilterType.COLLAGE_16_9, resources.getString( R.string.string_collage_aspect_16_9 ),
				resources.getString( R.string.ga_collage_aspect_16_9 ) );
		items.add( filter );

		// The label resource name ends in upper-case FB while the ga_ resource name ends in
		// lower-case fb.
		filter = new Filter( FilterType.COLLAGE_FB, resources.getString( R.string.string_collage_aspect_FB ),
				resources.getString( R.string.ga_collage_aspect_fb ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the blend modes under the BLEND header. The flag decides whether BLEND_NORMAL leads
	 * the list. With false the group has fourteen entries and normal is at 0; with true it has
	 * thirteen, so every later mode moves down by one and BLEND_MULTIPLY becomes index 0.
	 */
	@SuppressWarnings( "unchecked" )
	public static Filters createBlendFilters( Context context, boolean bRemoveNormal )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.BLEND, resources.getString( R.string.string_blend ),
				resources.getString( R.string.ga_blend ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		// The flag is tested only once, before any mode is added. This keeps normal first whenever
		// it is present.
		if ( !bRemoveNormal )
		{
			Filter filter = new Filter( FilterType.BLEND_NORMAL, resources.getString( R.string.string_blend_normal ),
					resources.getString( R.string.ga_blend_normal ) );
			items.add( filter );
		}

		// The earlier filter variable was scoped to the if block and has ended here, so Java
		// allows this new declaration with the same name.
		Filter filter = new Filter( FilterType.BLEND_MULTIPLY, resources.getString( R.string.string_blend_multiply ),
				resources.getString( R.string.ga_blend_multiply ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_SCREEN, resources.getString( R.string.string_blend_screen ),
				resources.getString( R.string.ga_blend_screen ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_OVERLAY, resources.getString( R.string.string_blend_overlay ),
				resources.getString( R.string.ga_blend_overlay ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_SOFTLIGHT, resources.getString( R.string.string_blend_softlight ),
				resources.getString( R.string.ga_blend_softlight ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_HARDLIGHT, resources.getString( R.string.string_blend_hardlight )
				, resources.getString( R.string.ga_blend_hardlight ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_DARKEN, resources.getString( R.string.string_blend_darken ),
				resources.getString( R.string.ga_blend_darken ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_LIGHTEN, resources.getString( R.string.string_blend_lighten ),
				resources.getString( R.string.ga_blend_lighten ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_DODGE, resources.getString( R.string.string_blend_dodge ),
				resources.getString( R.string.ga_blend_dodge ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_BURN, resources.getString( R.string.string_blend_burn ),
				resources.getString( R.string.ga_blend_burn ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_EXCLUSION, resources.getString( R.string.string_blend_exclusion
				), resources.getString( R.string.ga_blend_exclusion ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_LUMINOSITY, resources.getString( R.string.string_blend_luminosity ),
				resources.getString( R.string.ga_blend_luminosity ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_COLOR, resources.getString( R.string.string_blend_color ),
				resources.getString( R.string.ga_blend_color ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_HUE, resources.getString( R.string.string_blend_hue ),
				resources.getString( R.string.ga_blend_hue ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds three charcoal shades. Each label is the shade string with the digit 1, 2 or 3
	 * appended, and the ga_ strings follow the same pattern.
	 */
	public static Filters createArtisticCharcoalFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.ARTISTIC_CHARCOAL, resources.getString( R.string.string_artistic_charcoal ),
				resources.getString( R.string.ga_artistic_charcoal ) );
		ArrayList<Filter> items = new ArrayList<Filter>();
		Filter filter = new Filter( FilterType.ARTISTIC_CHARCOAL_SHADE1, resources
				.getString( R.string.string_artistic_charcoal_shade ) + "1", resources.getString( R.string.ga_artistic_charcoal_shade ) + "1" );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_CHARCOAL_SHADE2, resources
				.getString( R.string.string_artistic_charcoal_shade ) + "2", resources.getString( R.string.ga_artistic_charcoal_shade ) + "2" );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_CHARCOAL_SHADE3, resources
				.getString( R.string.string_artistic_charcoal_shade ) + "3", resources.getString( R.string.ga_artistic_charcoal_shade ) + "3" );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the three ARTISTIC_PAINT_ entries in the order water, oil, cartoon. The labels are
	 * shared with createPaintFilters and createCutoutEffectFilters, but the types here are the
	 * ARTISTIC_PAINT_ constants.
	 */
	public static Filters createArtisticPaintFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.ARTISTIC_PAINT, resources.getString( R.string.string_artistic_paint ),
				resources.getString( R.string.ga_artistic_paint ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.ARTISTIC_PAINT_WATER, resources.getString( R.string.string_artistic_water ),
				resources.getString( R.string.ga_artistic_water ) );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_PAINT_OIL, resources.getString( R.string.string_artistic_oil )
				, resources.getString( R.string.ga_artistic_oil ) );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_PAINT_CARTOON, resources.getString( R.string.string_artistic_cartoon ),
				resources.getString( R.string.ga_artistic_cartoon ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds nine modern styles numbered from 0, unlike the other numbered groups, which start at
	 * 1. The entry at index i has the suffix i and the drawable thumb_modern_artistic_i, so index
	 * and digit always match here.
	 */
	public static Filters createArtisticModernFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.ARTISTIC_MODERN, resources.getString( R.string.string_artistic_modern ),
				resources.getString( R.string.ga_artistic_modern ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.ARTISTIC_MODERN0, resources.getString( R.string.string_artistic_modern ) + "0",
				R.drawable.thumb_modern_artistic_0, resources.getString( R.string.ga_artistic_modern ) + "0" );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_MODERN1, resources.getString( R.string.string_artistic_modern ) + "1",
				R.drawable.thumb_modern_artistic_1, resources.getString( R.string.ga_artistic_modern ) + "1" );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_MODERN2, resources.getString( R.string.string_artistic_modern ) + "2",
				R.drawable.thumb_modern_artistic_2, resources.getString( R.string.ga_artistic_modern ) + "2" );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_MODERN3, resources.getString( R.string.string_artistic_modern ) + "3",
				R.drawable.thumb_modern_artistic_3, resources.getString( R.string.ga_artistic_modern ) + "3" );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_MODERN4, resources.getString( R.string.string_artistic_modern ) + "4",
				R.drawable.thumb_modern_artistic_4, resources.getString( R.string.ga_artistic_modern ) + "4"  );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_MODERN5, resources.getString( R.string.string_artistic_modern ) + "5",
				R.drawable.thumb_modern_artistic_5, resources.getString( R.string.ga_artistic_modern ) + "5"  );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_MODERN6, resources.getString( R.string.string_artistic_modern ) + "6",
				R.drawable.thumb_modern_artistic_6, resources.getString( R.string.ga_artistic_modern ) + "6"  );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_MODERN7, resources.getString( R.string.string_artistic_modern ) + "7",
				R.drawable.thumb_modern_artistic_7, resources.getString( R.string.ga_artistic_modern ) + "7"  );
		items.add( filter );

		filter = new Filter( FilterType.ARTISTIC_MODERN8, resources.getString( R.string.string_artistic_modern ) + "8",
				R.drawable.thumb_modern_artistic_8, resources.getString( R.string.ga_artistic_modern ) + "8"  );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Builds the adjustment panel under the ADJUSTMENT header. Its five entries have the BRUSH_
	 * types, not the ADJUSTMENT_ constants, together with ic_adjustment_ drawables and adjustment
	 * labels. Because createBrushFilters lists the same types in the same order, findFilterIndex
	 * gives the same index in both groups.
	 */
	public static Filters createAdjustmentFilters( Context context )
	{
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.ADJUSTMENT, resources.getString( R.string.string_adjustment ),
				resources.getString( R.string.ga_adjustment )	);
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.BRUSH_LIGHT, resources.getString( R.string.string_adjustment_lighting ),
				R.drawable.ic_adjustment_lighting, resources.getString( R.string.ga_adjustment_lighting ) );
		items.add( filter );

		filter = new Filter( FilterType.BRUSH_TONE, resources.getString( R.string.string_adjustment_tone ),
				R.drawable.ic_adjustment_tone, resources.getString( R.string.ga_adjustment_tone )  );
		items.add( filter );

		filter = new Filter( FilterType.BRUSH_WARMTH, resources.getString( R.string.string_adjustment_warmth ),
				R.drawable.ic_adjustment_warmth, resources.getString( R.string.ga_adjustment_warmth )  );
		items.add( filter );

		filter = new Filter( FilterType.BRUSH_COLOR, resources.getString( R.string.string_adjustment_color ),
				R.drawable.ic_adjustment_color, resources.getString( R.string.ga_adjustment_color )  );
		items.add( filter );

		filter = new Filter( FilterType.BRUSH_RGB, resources.getString( R.string.string_adjustment_rgb ),
				R.drawable.ic_adjustment_rgb, resources.getString( R.string.ga_adjustment_rgb)  );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * For transform and rotate
	 */
	public static Filters createTransformFilters( Context context )
	{
		// Builds crop, rotate and flip at indices 0, 1 and 2. The rotate entry shows the
		// rotate-left icon and the flip entry the vertical-flip icon, though their types are the
		// generic TRANSFORM_ROTATE and TRANSFORM_FLIP.
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.TRANSFORM, resources.getString( R.string.string_transform ),
				resources.getString( R.string.ga_transform ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.TRANSFORM_CROP, resources.getString( R.string.string_transform_crop ),
				R.drawable.ic_transform_crop, resources.getString( R.string.ga_transform_crop ) );
		items.add( filter );

		filter = new Filter( FilterType.TRANSFORM_ROTATE, resources.getString( R.string.string_transform_rotate )
				, R.drawable.ic_transform_rotate_left, resources.getString( R.string.ga_transform_rotate ) );
		items.add( filter );

		filter = new Filter( FilterType.TRANSFORM_FLIP, resources.getString( R.string.string_transform_flip )
				, R.drawable.ic_transform_flip_vertical, resources.getString( R.string.ga_transform_flip ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * for add image and presets
	 * 
	 */
	public static Filters createBlendAddFilters( Context context )
	{
		// Builds the two blend source choices, add image and presets, each with a drawable. The
		// header type is BLEND, the same as the blend mode groups, so the header type alone does
		// not tell this group from those.
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.BLEND, resources.getString( R.string.string_blend ),
				resources.getString( R.string.ga_blend) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.BLEND_ADD_IMG, resources.getString( R.string.string_blend_add_img ),
				R.drawable.ic_add_image, resources.getString( R.string.ga_blend_add_img ) );
		items.add( filter );

		filter = new Filter( FilterType.BLEND_PRESET, resources.getString( R.string.string_blend_presets ),
				R.drawable.ic_presets, resources.getString( R.string.ga_blend_presets ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * for levels
	 * 
	 */
	public static Filters createLevelFilters( Context context )
	{
		// Builds the four level channels: combined RGB at 0, then red, green and blue at 1, 2 and
		// 3.
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.LEVEL, resources.getString( R.string.string_level ),
				resources.getString( R.string.ga_level ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.LEVEL_RGB, resources.getString( R.string.string_level_rgb ),
				resources.getString( R.string.ga_level_rgb ) );
		items.add( filter );

		filter = new Filter( FilterType.LEVEL_R, resources.getString( R.string.string_level_r )
				, resources.getString( R.string.ga_level_r ) );
		items.add( filter );

		filter = new Filter( FilterType.LEVEL_G, resources.getString( R.string.string_level_g )
				, resources.getString( R.string.ga_level_g ) );
		items.add( filter );

		filter = new Filter( FilterType.LEVEL_B, resources.getString( R.string.string_level_b )
				, resources.getString( R.string.ga_level_b ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * for curve
	 * 
	 */
	public static Filters createCurveFilters( Context context )
	{
		// Builds the four curve channels in the same order as the level group: RGB, R, G, B at
		// indices 0 to 3.
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.CURVE, resources.getString( R.string.string_curve ),
				resources.getString( R.string.ga_curve ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.CURVE_RGB, resources.getString( R.string.string_curve_rgb ),
				resources.getString( R.string.ga_curve_rgb ) );
		items.add( filter );

		filter = new Filter( FilterType.CURVE_R, resources.getString( R.string.string_curve_r ),
				resources.getString( R.string.ga_curve_r ) );
		items.add( filter );

		filter = new Filter( FilterType.CURVE_G, resources.getString( R.string.string_curve_g ),
				resources.getString( R.string.ga_curve_g ) );
		items.add( filter );

		filter = new Filter( FilterType.CURVE_B, resources.getString( R.string.string_curve_b ),
				resources.getString( R.string.ga_curve_b ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * for cutout
	 * 
	 */
	public static Filters createCutoutFilters( Context context )
	{
		// Builds two cutout tools. CUTOUT_FG has the select label and brush-select icon, and
		// CUTOUT_BG has the erase label and brush-erase icon. The header type CUTOUT is shared
		// with createCutoutBackgroundFilters.
		Resources resources = context.getResources();
		Filters filters = new Filters( FilterType.CUTOUT, resources.getString( R.string.string_cutout ),
				resources.getString( R.string.ga_cutout ) );
		ArrayList<Filter> items = new ArrayList<Filter>();

		Filter filter = new Filter( FilterType.CUTOUT_FG, resources.getString( R.string.tool_select ),
				R.drawable.ic_action_brush_select, resources.getString( R.string.ga_tool_select ) );
		items.add( filter );

		filter = new Filter( FilterType.CUTOUT_BG, resources.getString( R.string.tool_erase ),
				R.drawable.ic_action_brush_erase, resources.getString( R.string.ga_tool_erase ) );
		items.add( filter );

		filters.setFilters( items );
		return filters;
	}

	/**
	 * Returns the full fourteen-mode blend list with BLEND_NORMAL at index 0, because false is
	 * passed to createBlendFilters.
	 */
	public static Filters createDefaultBlendFilters( Context context )
	{
		return createBlendFilters( context, false );
	}

}
