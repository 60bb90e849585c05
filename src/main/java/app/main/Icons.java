/*
 * Loads the shared pictures from application resources once, when the class initialises. Screens
 * pick single glyphs from them by index through getIcon.
 */
package app.main;

import unnamed.Picture;

public final class Icons {
	public static final Picture mainIcon = Picture
			.load("/main.png", false, false);
	public static final Picture miscIcon = Picture.load("/misc.png", false,
			false);
	public static final Picture emptyIcon = Picture.load("", false, false);
	public static final Picture auIcon = Picture.load("/au.png", false, false);
	public static final Picture playlistIcon = Picture.load("/pl.png", true,
			false);
	public static final Picture blankIcon = Picture.load("", false, false);
}
