/*
 * Loads UI strings from compressed JSON resources when the class initialises. The language list
 * comes from one resource and the strings for the chosen language from another. The language is
 * taken from stored option 4 if it names a valid index, and otherwise from the device locale.
 * Lookups by numeric id fall back to the id itself, so screens still show something when no table
 * is loaded.
 */
package app.main;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import unnamed.Json;
import unnamed.IoUtil;
import unnamed.Compression;

public final class Lang {
	/**
	 * Starts empty so that getString works before or without a successful load.
	 */
	private static String[] strings = new String[0];
	private static String[] languageNames;
	/**
	 * Cached language name, written by getLanguage, findLanguageIndex and loadLanguage.
	 */
	private static String currentLanguage;

	static {
		InputStream resource;
		resource = Lang.class.getResourceAsStream("/langs.mqd");

		InputStream stream = null;
		try {
			stream = new ByteArrayInputStream(Compression.inflate(IoUtil
					.readAll(resource)));
			Vector list = (Vector) Json.parse(stream);
			languageNames = new String[list.size()];
			list.copyInto(languageNames);
		} catch (Exception exception) {
		} finally {
			IoUtil.close(resource);
			IoUtil.close(stream);
		}
		// If the preferred language cannot be loaded, a second name is tried. If that also fails,
		// strings keeps its earlier value.
		try {
			loadLanguage(getLanguage());
		} catch (Exception exception) {
			try {
				loadLanguage("");
			} catch (Exception ignored) {
			}
		}
	}

	public static String getLanguage() {
		int idx = OptionStore.getInt(4);

		// An out-of-range stored index such as -1 skips this, so the cached name or the locale is
		// used instead.
		if ((idx >= 0) && (idx < languageNames.length))
			currentLanguage = languageNames[idx].toLowerCase();

		if (currentLanguage != null)
			return currentLanguage;

		String locale = System.getProperty("microedition.locale");

		// keep only the language part of a locale like "en-US"
		int sep = locale.indexOf('-');

		// For "en-US", sep is 2 and the result is "en". A locale without '-' is returned whole.
		if (sep > 0)
			locale = locale.substring(0, sep);

		return locale;
	}

	/**
	 * Compares names case-insensitively against the current language and scans from the end, so
	 * with duplicates the highest index wins. Returns -1 when nothing matches.
	 */
	public static int findLanguageIndex() {
		currentLanguage = getLanguage();
		for (int i = languageNames.length - 1; i >= 0; i--)
			if (languageNames[i].toLowerCase().equals(currentLanguage))
				return i;

		return -1;
	}

	public static String[] getLanguages() {
		return languageNames;
	}

	/**
	 * currentLanguage is set before loading, so it names the requested language even when the load
	 * throws.
	 */
	private static void loadLanguage(String lang) throws Exception {
		currentLanguage = lang;

		InputStream resource = Lang.class.getResourceAsStream(
				"/lang_" + lang + "");

		InputStream stream = null;
		try {
			stream = new ByteArrayInputStream(Compression.inflate(IoUtil
					.readAll(resource)));
			Vector list = (Vector) Json.parse(stream);
			strings = new String[list.size()];
			list.copyInto(strings);
		} catch (Exception exception) {
			throw exception;
		} finally {
			IoUtil.close(resource);
			IoUtil.close(stream);
		}
	}

	public static String getString(int id) {
		// With a table of 100 entries, getString(500) returns "500".
		if ((id >= 0) && (id < strings.length))
			return strings[id];

		return String.valueOf(id);
	}

	public static String getStringMarked(int id, char token) {
		return getString(id) + token;
	}

	// replaces the "@<n>" placeholders of the template string with the given tokens
	public static String formatString(int id, String tokens[]) {
		String text = getString(id);

		// Going from the highest index down means a placeholder such as @10 is replaced before @1,
		// whose text is its prefix. For tokens {"a","b"}, the text "@0 and @1" becomes "a and b".
		if (tokens != null)
			for (int i = tokens.length - 1; i >= 0; i--)
				text = IoUtil.replace(text, new StringBuffer(
						"@").append(i).toString(), tokens[i]);

		return text;
	}
}
