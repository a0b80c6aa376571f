/*
 * Builds the sticker catalogue used by the sticker screens: category entries (Stickers) picked by
 * a drawer menu id, the items (Stickers.Sticker) of one category picked by a StickerType ordinal,
 * and two requests that fetch sticker or texture data from a backend feed. The id each local
 * category entry carries is a StickerType ordinal, the same key getStickerItemsByCategory branches
 * on, so the enum order ties the two lookups together. Remote requests are handed to the
 * FeedLoader singleton, and their outcome goes to the given Volley listeners instead of being
 * returned. No state is kept between calls, and each lookup builds a fresh list.
 */
package com.mitador.view.stickers;

import android.content.res.Resources;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.mitador.R;
import com.mitador.application.MitaDorApplication;
import com.mitador.constants.UrlConstants.TYPE;
import com.mitador.feed.FeedLoader;
import com.mitador.feed.FeedParams;
import com.mitador.util.FilterCreater;

import java.util.ArrayList;

public class StickersInventory {
	// Generic stickers and stickers collections
	public static enum StickerType {
		Animals, Comic, Love, Birthday, Emotions, Lamps, Jellyfish, Birds, Valentine,
		LightLeak, Grunge, Artistic, Frames_Birthday, Frames_Love, Frames_Celebration
	}
	
	/**
	 * Maps a drawer menu item id to its category entries. Only the light-mix and social-frame ids
	 * have their own branches, and any other id, unknown ones included, falls to the default and
	 * gives Animals and Comic. Each call allocates a new list, so callers may change it freely.
	 */
	public static ArrayList<Stickers> getStickersByCategory(int id)
	{ 
		// Labels are read from the application singleton's resources, so the method needs no
		// Context argument.
		Resources res = MitaDorApplication.getInstance().getResources();
		ArrayList<Stickers> list = new ArrayList<Stickers>();
		
		switch(id)
		{
			// Only the light-mix categories get a blend mode from FilterCreater. The frame and
			// default categories leave it unset on the Stickers object.
			case R.id.drawer_creative_lightmix:
				// The third argument is the category's thumbnail drawable. Here it is the same
				// image as the first LightLeak item's thumbnail in getStickerItemsByCategory.
				Stickers light = new Stickers(StickerType.LightLeak.ordinal(), res.getString(R.string.string_lightleak), R.drawable.thumb_lightleak1);
				light.setBlendMode(FilterCreater.FilterType.BLEND_SCREEN);
				list.add(light);
				
				Stickers grunge = new Stickers(StickerType.Grunge.ordinal(), res.getString(R.string.string_grunge), R.drawable.thumb_old1);
				grunge.setBlendMode(FilterCreater.FilterType.BLEND_HARDLIGHT);
				list.add(grunge);
				
				Stickers artistic = new Stickers(StickerType.Artistic.ordinal(), res.getString(R.string.string_artistic), R.drawable.thumb_modern_artistic_0);	
				artistic.setBlendMode(FilterCreater.FilterType.BLEND_OVERLAY);
				list.add(artistic);
				
				break;
			// These three entries carry ordinals 12, 13 and 14, which match the frame branches of
			// getStickerItemsByCategory.
			case R.id.drawer_social_frame:
				Stickers frame_b = new Stickers(StickerType.Frames_Birthday.ordinal(), res.getString(R.string.string_bday),R.drawable.thumb_frame_bday_1);			
				list.add(frame_b);
				
				Stickers frame_l = new Stickers(StickerType.Frames_Love.ordinal(), res.getString(R.string.string_love), R.drawable.thumb_frame_love_1);			
				list.add(frame_l);
				
				Stickers frame_c = new Stickers(StickerType.Frames_Celebration.ordinal(), res.getString(R.string.string_celebration), R.drawable.thumb_frame_celebration_1);			
				list.add(frame_c);

				break;
			// A category id of 0 (Animals) or 1 (Comic) selects the two branches of
			// getStickerItemsByCategory that use single drawables with no separate thumbnail.
			default:
				Stickers animals = new Stickers(StickerType.Animals.ordinal(), res.getString(R.string.string_animals),R.drawable.animal_panda);			
				list.add(animals);
				
				Stickers comic = new Stickers(StickerType.Comic.ordinal(), res.getString(R.string.string_comics), R.drawable.comic_pow);			
				list.add(comic);
				break;
		}
		
		return list;
	};
	
	/**
	 * Builds a detail path by appending the numeric id, so id 7 gives a path ending in
	 * getStickerDetails/7 for stickers or getEfectsDetails/7 for textures. The request declares
	 * Stickers as the expected result type.
	 */
	public static void requestStickerDetails(TYPE ttype, int id, Listener<Object> listener, ErrorListener error) {
      // If ttype is neither stickers nor textures, no branch assigns url, and it is passed to
      // FeedParams as null.
      String url = null;
      if(ttype == TYPE.stickers)
      	url = "www.backend.example"+"getStickerDetails/"+id;
      else if(ttype == TYPE.textures)
      	url = "www.backend.example"+"getEfectsDetails/"+id;
      FeedParams params = new FeedParams(url, Stickers.class, listener, error);
    	// The method returns at once with nothing. The fetched data or the failure reaches the
    	// caller only through listener or error.
    	FeedLoader.getInstance().load(params);
  }
	
	/**
	 * Requests the full list for one kind. The sticker path ends in the fixed segment us, and the
	 * texture path has no extra segment.
	 */
	public static void requestStickerList(TYPE ttype, Listener<Object> listener, ErrorListener error) {
      String url = null;
      if(ttype == TYPE.stickers)
      	url = "www.backend.example"+"getAllSticker/us";
      else if(ttype == TYPE.textures)
      	url = "www.backend.example"+"getAllEfects";
      // StickersList is the expected result type; its stickers field is filled from the
      // resultListDetails member of the response.
      FeedParams params = new FeedParams(url, StickersList.class, listener, error);
    	FeedLoader.getInstance().load(params);
    }
	
	
	/**
	 * Branches on ordinal() with an if/else chain because a switch case label needs a constant
	 * expression, and a call to ordinal() is not one. Only ordinals 0, 1, 9, 10, 11, 12, 13 and 14
	 * have branches. For example, Love (2) or any id from 2 to 8 matches nothing and returns an
	 * empty list.
	 */
	public static ArrayList<Stickers.Sticker> getStickerItemsByCategory(int id)
	{	
		Resources res = MitaDorApplication.getInstance().getResources();
		ArrayList<Stickers.Sticker> list = new ArrayList<Stickers.Sticker>();
		
		// Animals items use the three-argument constructor, which takes one drawable and no
		// separate thumbnail. The type id and label of each item come from assorted StickerType
		// constants and strings, not from the Animals category, so only the drawable tells the
		// items apart.
		if (id == StickerType.Animals.ordinal()) {
			Stickers.Sticker love = new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.animal_panda);
			list.add(love);
			
			Stickers.Sticker emotions = new Stickers.Sticker(StickerType.Emotions.ordinal(), res.getString(R.string.string_emotions), R.drawable.animal_bear);
			list.add(emotions);
			
			Stickers.Sticker birthday = new Stickers.Sticker(StickerType.Birthday.ordinal(), res.getString(R.string.string_bday), R.drawable.animal_cat);
			list.add(birthday);

			Stickers.Sticker lamps = new Stickers.Sticker(StickerType.Animals.ordinal(), res.getString(R.string.string_lamps), R.drawable.animal_crab);
			list.add(lamps);
			
			Stickers.Sticker jellyfish = new Stickers.Sticker(StickerType.Comic.ordinal(), res.getString(R.string.string_jellyfish), R.drawable.animal_crocodile);
			list.add(jellyfish);
			
			Stickers.Sticker birds = new Stickers.Sticker(StickerType.Valentine.ordinal(), res.getString(R.string.string_birds), R.drawable.animal_elephant);
			list.add(birds);
					
			Stickers.Sticker valentine = new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_valentine), R.drawable.animal_giraffe);
			list.add(valentine);
			
			Stickers.Sticker valentine2 = new Stickers.Sticker(StickerType.Emotions.ordinal(), res.getString(R.string.string_valentine), R.drawable.animal_lion);
			list.add(valentine2);
			
			Stickers.Sticker valentine3 = new Stickers.Sticker(StickerType.Birthday.ordinal(), res.getString(R.string.string_valentine), R.drawable.animal_penguin);
			list.add(valentine3);
			
			Stickers.Sticker valentine4 = new Stickers.Sticker(StickerType.Lamps.ordinal(), res.getString(R.string.string_valentine), R.drawable.animal_rhinoceros);
			list.add(valentine4);
			
			Stickers.Sticker valentine5 = new Stickers.Sticker(StickerType.Birds.ordinal(), res.getString(R.string.string_valentine), R.drawable.animal_seal);
			list.add(valentine5);
			
			Stickers.Sticker valentine6 = new Stickers.Sticker(StickerType.Comic.ordinal(), res.getString(R.string.string_valentine), R.drawable.animal_squirrel);
			list.add(valentine6);
						
			Stickers.Sticker valentine7 = new Stickers.Sticker(StickerType.Animals.ordinal(), res.getString(R.string.string_valentine), R.drawable.animal_tiger);
			list.add(valentine7);
		}
		else if (id == StickerType.Comic.ordinal()) {
			// Comic follows the same three-argument pattern as Animals, with eight items.
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.comic_pow));
			list.add(new Stickers.Sticker(StickerType.Emotions.ordinal(), res.getString(R.string.string_emotions), R.drawable.comic_harebunny));
			list.add(new Stickers.Sticker(StickerType.Birthday.ordinal(), res.getString(R.string.string_bday), R.drawable.comic_bang));
			list.add(new Stickers.Sticker(StickerType.Animals.ordinal(), res.getString(R.string.string_lamps), R.drawable.comic_boom));
			list.add(new Stickers.Sticker(StickerType.Comic.ordinal(), res.getString(R.string.string_jellyfish), R.drawable.comic_oh));
			list.add(new Stickers.Sticker(StickerType.Valentine.ordinal(), res.getString(R.string.string_birds), R.drawable.comic_oops));
			list.add(new Stickers.Sticker(StickerType.Birds.ordinal(), res.getString(R.string.string_valentine), R.drawable.comic_yeah));
			list.add(new Stickers.Sticker(StickerType.Lamps.ordinal(), res.getString(R.string.string_valentine), R.drawable.comic_wow));
			
		}
		else if (id == StickerType.LightLeak.ordinal()) {
			// From here on, the four-argument constructor takes the full-size drawable followed by
			// its thumbnail. All five LightLeak items carry Love's ordinal and label, so they
			// differ only in their drawables.
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.lightleak1,R.drawable.thumb_lightleak1));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.lightleak2,R.drawable.thumb_lightleak2));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.lightleak3,R.drawable.thumb_lightleak3));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.lightleak4,R.drawable.thumb_lightleak4));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.lightleak5,R.drawable.thumb_lightleak5));
		}
		else if (id == StickerType.Grunge.ordinal()) {
			// Grunge items pair old1 to old7 with their thumbnails. Like LightLeak, each carries
			// Love's ordinal and label.
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.old1,R.drawable.thumb_old1));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.old2,R.drawable.thumb_old2));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.old3,R.drawable.thumb_old3));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.old4,R.drawable.thumb_old4));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.old5,R.drawable.thumb_old5));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.old6,R.drawable.thumb_old6));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.old7,R.drawable.thumb_old7));
		}
		else if (id == StickerType.Frames_Birthday.ordinal()) {
			// Unlike the texture branches, frame items carry their own category's ordinal and
			// label. Here that is 12 with the birthday string.
			list.add(new Stickers.Sticker(StickerType.Frames_Birthday.ordinal(), res.getString(R.string.string_bday), R.drawable.frame_bday_1,R.drawable.thumb_frame_bday_1));
			list.add(new Stickers.Sticker(StickerType.Frames_Birthday.ordinal(), res.getString(R.string.string_bday), R.drawable.frame_bday_2,R.drawable.thumb_frame_bday_2));
			list.add(new Stickers.Sticker(StickerType.Frames_Birthday.ordinal(), res.getString(R.string.string_bday), R.drawable.frame_bday_3,R.drawable.thumb_frame_bday_3));
			list.add(new Stickers.Sticker(StickerType.Frames_Birthday.ordinal(), res.getString(R.string.string_bday), R.drawable.frame_bday_4,R.drawable.thumb_frame_bday_4));
			list.add(new Stickers.Sticker(StickerType.Frames_Birthday.ordinal(), res.getString(R.string.string_bday), R.drawable.frame_bday_5,R.drawable.thumb_frame_bday_5));
			list.add(new Stickers.Sticker(StickerType.Frames_Birthday.ordinal(), res.getString(R.string.string_bday), R.drawable.frame_bday_6,R.drawable.thumb_frame_bday_6));
			list.add(new Stickers.Sticker(StickerType.Frames_Birthday.ordinal(), res.getString(R.string.string_bday), R.drawable.frame_bday_7,R.drawable.thumb_frame_bday_7));
			list.add(new Stickers.Sticker(StickerType.Frames_Birthday.ordinal(), res.getString(R.string.string_bday), R.drawable.frame_bday_8,R.drawable.thumb_frame_bday_8));
		}
		else if (id == StickerType.Frames_Love.ordinal()) {
			list.add(new Stickers.Sticker(StickerType.Frames_Love.ordinal(), res.getString(R.string.string_love), R.drawable.frame_love_1,R.drawable.thumb_frame_love_1));
			list.add(new Stickers.Sticker(StickerType.Frames_Love.ordinal(), res.getString(R.string.string_love), R.drawable.frame_love_2,R.drawable.thumb_frame_love_2));
			list.add(new Stickers.Sticker(StickerType.Frames_Love.ordinal(), res.getString(R.string.string_love), R.drawable.frame_love_3,R.drawable.thumb_frame_love_3));
			list.add(new Stickers.Sticker(StickerType.Frames_Love.ordinal(), res.getString(R.string.string_love), R.drawable.frame_love_4,R.drawable.thumb_frame_love_4));
			list.add(new Stickers.Sticker(StickerType.Frames_Love.ordinal(), res.getString(R.string.string_love), R.drawable.frame_love_5,R.drawable.thumb_frame_love_5));
			list.add(new Stickers.Sticker(StickerType.Frames_Love.ordinal(), res.getString(R.string.string_love), R.drawable.frame_love_6,R.drawable.thumb_frame_love_6));
			list.add(new Stickers.Sticker(StickerType.Frames_Love.ordinal(), res.getString(R.string.string_love), R.drawable.frame_love_7,R.drawable.thumb_frame_love_7));
		}
		else if (id == StickerType.Frames_Celebration.ordinal()) {
			list.add(new Stickers.Sticker(StickerType.Frames_Celebration.ordinal(), res.getString(R.string.string_celebration), R.drawable.frame_celebration_1,R.drawable.thumb_frame_celebration_1));
			list.add(new Stickers.Sticker(StickerType.Frames_Celebration.ordinal(), res.getString(R.string.string_celebration), R.drawable.frame_celebration_2,R.drawable.thumb_frame_celebration_2));
			list.add(new Stickers.Sticker(StickerType.Frames_Celebration.ordinal(), res.getString(R.string.string_celebration), R.drawable.frame_celebration_3,R.drawable.thumb_frame_celebration_3));
			list.add(new Stickers.Sticker(StickerType.Frames_Celebration.ordinal(), res.getString(R.string.string_celebration), R.drawable.frame_celebration_4,R.drawable.thumb_frame_celebration_4));
			list.add(new Stickers.Sticker(StickerType.Frames_Celebration.ordinal(), res.getString(R.string.string_celebration), R.drawable.frame_celebration_5,R.drawable.thumb_frame_celebration_5));
		}
		else if (id == StickerType.Artistic.ordinal()) {
			// The nine Artistic items run from index 0 to 8 and again all carry Love's ordinal and
			// label.
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.modern_artistic_0,R.drawable.thumb_modern_artistic_0));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.modern_artistic_1,R.drawable.thumb_modern_artistic_1));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.modern_artistic_2,R.drawable.thumb_modern_artistic_2));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.modern_artistic_3,R.drawable.thumb_modern_artistic_3));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.modern_artistic_4,R.drawable.thumb_modern_artistic_4));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.modern_artistic_5,R.drawable.thumb_modern_artistic_5));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.modern_artistic_6,R.drawable.thumb_modern_artistic_6));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.modern_artistic_7,R.drawable.thumb_modern_artistic_7));
			list.add(new Stickers.Sticker(StickerType.Love.ordinal(), res.getString(R.string.string_love), R.drawable.modern_artistic_8,R.drawable.thumb_modern_artistic_8));

		}
		
		// A new list is returned on every call, and it is empty when no branch matched.
		return list;
	};
	
}
