package com.mitador.constants;

public class UrlConstants {

	/**
	 * name() returns these exact lowercase spellings, so renaming a constant changes the text
	 * built from it.
	 */
	public static enum TYPE{	
		stickers,
		textures,
		frames,
		colors,
		bg,
		feed,
	}
}
