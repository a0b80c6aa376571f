package com.mitador.constants;

import java.util.regex.Matcher;

public class UrlConstants {

	/**
	 * The content server (tutorials, sticker and texture feeds). Null keeps the hosts the code
	 * names; a run or test sets another server's base here, e.g. "http://127.0.0.1:8080/".
	 */
	public static String server;

	/**
	 * A URL as the code names it, or with its host replaced by server when one is set:
	 * "www.backend.example" + "getAllSticker/us" becomes server + "getAllSticker/us".
	 */
	public static String url(String url) {
		return server == null || url == null ? url
				: url.replaceFirst("^(https://)?www\\.(imaging|backend)\\.example/?", Matcher.quoteReplacement(server));
	}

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
