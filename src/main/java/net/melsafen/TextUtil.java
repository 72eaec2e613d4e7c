package net.melsafen;

import java.util.Vector;

// Another name for the text utility; the members live in StringUtils.
public final class TextUtil extends StringUtils {

	/**
	 * Refers to the same Vector as plainChars, not a copy.
	 */
	public static final Vector untintedChars = plainChars;

	/**
	 * Both prepare overloads only delegate to StringUtils methods.
	 */
	public static String prepare(String text, boolean ligatures) {
		return normalize(text, ligatures);
	}

	public static String prepare(String text) {
		return toDisplayText(text);
	}
}
