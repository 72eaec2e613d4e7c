package net.melsafen;

import java.util.Vector;

// Text helpers for the Persian/Arabic book text: clean-up for wrapping and search, contextual
// shaping into the presentation forms the bitmap fonts hold, and display digits.
// The subclass TextUtil reaches the same members, some under other names.
public class StringUtils {

	// glyphs drawn in their own colours: the tinted draw leaves them as they are
	public static final Vector plainChars;

	private static final char ZWNJ = '\u200C';
	private static final char ZWJ = '\u200D';
	private static final char LAM = '\u0644';

	// letter, isolated, final, initial, medial form; 0 = the letter has no such form
	private static final char[][] FORMS = {
			{ '\u0621', '\uFE80', 0, 0, 0 },
			{ '\u0622', '\uFE81', '\uFE82', 0, 0 },
			{ '\u0623', '\uFE83', '\uFE84', 0, 0 },
			{ '\u0624', '\uFE85', '\uFE86', 0, 0 },
			{ '\u0625', '\uFE87', '\uFE88', 0, 0 },
			{ '\u0626', '\uFE89', '\uFE8A', '\uFE8B', '\uFE8C' },
			{ '\u0627', '\uFE8D', '\uFE8E', 0, 0 },
			{ '\u0628', '\uFE8F', '\uFE90', '\uFE91', '\uFE92' },
			{ '\u0629', '\uFE93', '\uFE94', 0, 0 },
			{ '\u062A', '\uFE95', '\uFE96', '\uFE97', '\uFE98' },
			{ '\u062B', '\uFE99', '\uFE9A', '\uFE9B', '\uFE9C' },
			{ '\u062C', '\uFE9D', '\uFE9E', '\uFE9F', '\uFEA0' },
			{ '\u062D', '\uFEA1', '\uFEA2', '\uFEA3', '\uFEA4' },
			{ '\u062E', '\uFEA5', '\uFEA6', '\uFEA7', '\uFEA8' },
			{ '\u062F', '\uFEA9', '\uFEAA', 0, 0 },
			{ '\u0630', '\uFEAB', '\uFEAC', 0, 0 },
			{ '\u0631', '\uFEAD', '\uFEAE', 0, 0 },
			{ '\u0632', '\uFEAF', '\uFEB0', 0, 0 },
			{ '\u0633', '\uFEB1', '\uFEB2', '\uFEB3', '\uFEB4' },
			{ '\u0634', '\uFEB5', '\uFEB6', '\uFEB7', '\uFEB8' },
			{ '\u0635', '\uFEB9', '\uFEBA', '\uFEBB', '\uFEBC' },
			{ '\u0636', '\uFEBD', '\uFEBE', '\uFEBF', '\uFEC0' },
			{ '\u0637', '\uFEC1', '\uFEC2', '\uFEC3', '\uFEC4' },
			{ '\u0638', '\uFEC5', '\uFEC6', '\uFEC7', '\uFEC8' },
			{ '\u0639', '\uFEC9', '\uFECA', '\uFECB', '\uFECC' },
			{ '\u063A', '\uFECD', '\uFECE', '\uFECF', '\uFED0' },
			{ '\u0641', '\uFED1', '\uFED2', '\uFED3', '\uFED4' },
			{ '\u0642', '\uFED5', '\uFED6', '\uFED7', '\uFED8' },
			{ '\u0644', '\uFEDD', '\uFEDE', '\uFEDF', '\uFEE0' },
			{ '\u0645', '\uFEE1', '\uFEE2', '\uFEE3', '\uFEE4' },
			{ '\u0646', '\uFEE5', '\uFEE6', '\uFEE7', '\uFEE8' },
			{ '\u0647', '\uFEE9', '\uFEEA', '\uFEEB', '\uFEEC' },
			{ '\u0648', '\uFEED', '\uFEEE', 0, 0 },
			{ '\u067E', '\uFB56', '\uFB57', '\uFB58', '\uFB59' },
			{ '\u0686', '\uFB7A', '\uFB7B', '\uFB7C', '\uFB7D' },
			{ '\u0698', '\uFB8A', '\uFB8B', 0, 0 },
			{ '\u06A9', '\uFB8E', '\uFB8F', '\uFB90', '\uFB91' },
			{ '\u06AF', '\uFB92', '\uFB93', '\uFB94', '\uFB95' },
			{ '\u06CC', '\uFBFC', '\uFBFD', '\uFBFE', '\uFBFF' } };

	// alef after lam: alef, isolated and final form of the lam-alef ligature
	private static final char[][] LAM_ALEF = {
			{ '\u0622', '\uFEF5', '\uFEF6' },
			{ '\u0623', '\uFEF7', '\uFEF8' },
			{ '\u0625', '\uFEF9', '\uFEFA' },
			{ '\u0627', '\uFEFB', '\uFEFC' } };

	/**
	 * These characters are what isPunctuation and stripPunctuation treat as punctuation.
	 */
	private static final String PUNCTUATION = ".,;:!?\"'()[]{}-\u00AB\u00BB\u060C\u061B\u061F\u2026";

	/**
	 * Each pair sits side by side so that index ^ 1 finds its partner: '(' at 0 pairs with ')' at
	 * 1.
	 */
	private static final String MIRRORED = "()[]{}<>\u00AB\u00BB";

	static {
		plainChars = new Vector();
		plainChars.addElement(new Character('\uFD3E'));
		plainChars.addElement(new Character('\uFD3F'));
		plainChars.addElement(new Character('\uFDFA'));
	}

	protected StringUtils() {
	}

	// Clean-up before wrapping and searching: Arabic kaf/yeh become the Persian letters the keypad
	// types, harakat and tatweel go, line breaks and tabs become spaces.
	public static String normalize(String text) {
		if (text == null)
			return null;
		StringBuffer buffer = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\u0643')
				c = '\u06A9';
			else if (c == '\u064A' || c == '\u0649')
				c = '\u06CC';
			else if (c == '\u06C0')
				c = '\u0647';
			else if (c == '\n' || c == '\r' || c == '\t')
				c = ' ';
			else if ((c >= '\u064B' && c <= '\u065F') || c == '\u0670' || c == '\u0640')
				continue;
			buffer.append(c);
		}
		return buffer.toString();
	}

	// Shapes text stored in logical order into the presentation forms and returns it in the order
	// the fonts draw it, left to right: right-to-left runs reversed, digits and Latin kept as read.
	public static String normalize(String text, boolean ligatures) {
		if (text == null)
			return null;
		String cleaned = normalize(text);
		int n = cleaned.length();
		StringBuffer shaped = new StringBuffer(n);
		for (int i = 0; i < n; i++) {
			char c = cleaned.charAt(i);
			char[] forms = findForms(c);
			if (forms == null) {
				// ZWNJ and ZWJ are left out of the output, but they still decide how the letters
				// on either side join.
				if (c != ZWNJ && c != ZWJ)
					shaped.append(c);
				continue;
			}
			// A letter joins to the one before only when it has a final form and the previous
			// character connects forward.
			boolean joinsPrevious = forms[2] != 0 && i > 0 && joinsFollowing(cleaned.charAt(i - 1));
			if (ligatures && c == LAM && i + 1 < n) {
				char[] ligature = findLamAlef(cleaned.charAt(i + 1));
				if (ligature != null) {
					// Lam followed by alef becomes one ligature glyph and the alef is consumed.
					// After a joining letter the final form is used: lam then plain alef gives
					// U+FEFC.
					shaped.append(ligature[joinsPrevious ? 2 : 1]);
					i++;
					continue;
				}
			}
			boolean joinsNext = forms[3] != 0 && i + 1 < n && joinsPreceding(cleaned.charAt(i + 1));
			// Joined on neither side gives the isolated form, only to the next letter the initial
			// form, only to the previous letter the final form, and both the medial form.
			if (joinsPrevious)
				shaped.append(forms[joinsNext ? 4 : 2]);
			else
				shaped.append(forms[joinsNext ? 3 : 1]);
		}
		return toVisualOrder(shaped.toString());
	}

	/**
	 * Empty pieces are dropped: split("a,,b", ",") gives [a, b]. An empty separator returns the
	 * whole text as one element.
	 */
	public static Vector split(String text, String separator) {
		Vector parts = new Vector();
		if (separator.length() == 0) {
			parts.addElement(text);
			return parts;
		}
		int start = 0;
		int index;
		while ((index = text.indexOf(separator, start)) >= 0) {
			if (index > start)
				parts.addElement(text.substring(start, index));
			start = index + separator.length();
		}
		if (start < text.length())
			parts.addElement(text.substring(start));
		return parts;
	}

	// Text as shown: the clean-up of normalize(String) plus Persian digits.
	public static String toDisplayText(String text) {
		return toPersianDigits(normalize(text));
	}

	/**
	 * A minus sign stays ASCII: -12 becomes '-' followed by the Persian digits 1 and 2.
	 */
	public static String formatNumber(int number) {
		return toPersianDigits(String.valueOf(number));
	}

	public static String formatInt(int number) {
		return formatNumber(number);
	}

	// true when the word is made of punctuation marks only
	public static boolean isPunctuation(String word) {
		if (word.length() == 0)
			return false;
		for (int i = 0; i < word.length(); i++) {
			if (PUNCTUATION.indexOf(word.charAt(i)) < 0)
				return false;
		}
		return true;
	}

	public static String stripPunctuation(String word) {
		StringBuffer buffer = new StringBuffer(word.length());
		for (int i = 0; i < word.length(); i++) {
			if (PUNCTUATION.indexOf(word.charAt(i)) < 0)
				buffer.append(word.charAt(i));
		}
		return buffer.toString();
	}

	private static String toPersianDigits(String text) {
		if (text == null)
			return null;
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// ASCII digits shift to U+06F0 to U+06F9; Arabic-Indic digits are left as they are.
			if (chars[i] >= '0' && chars[i] <= '9')
				chars[i] = (char) (chars[i] - '0' + '\u06F0');
		}
		return new String(chars);
	}

	/**
	 * A linear search over the table, run for each character that is shaped.
	 */
	private static char[] findForms(char c) {
		for (int i = 0; i < FORMS.length; i++) {
			if (FORMS[i][0] == c)
				return FORMS[i];
		}
		return null;
	}

	private static char[] findLamAlef(char c) {
		for (int i = 0; i < LAM_ALEF.length; i++) {
			if (LAM_ALEF[i][0] == c)
				return LAM_ALEF[i];
		}
		return null;
	}

	// the character connects to the letter after it
	private static boolean joinsFollowing(char c) {
		if (c == ZWJ)
			return true;
		char[] forms = findForms(c);
		return forms != null && forms[3] != 0;
	}

	// the character connects to the letter before it
	private static boolean joinsPreceding(char c) {
		if (c == ZWJ)
			return true;
		char[] forms = findForms(c);
		return forms != null && forms[2] != 0;
	}

	private static boolean isRightToLeft(char c) {
		// Arabic-Indic and Persian digits lie inside the Arabic block but read left to right, so
		// they are excluded first.
		if ((c >= '\u0660' && c <= '\u0669') || (c >= '\u06F0' && c <= '\u06F9'))
			return false;
		return (c >= '\u0590' && c <= '\u08FF') || (c >= '\uFB1D' && c <= '\uFDFF')
				|| (c >= '\uFE70' && c <= '\uFEFF');
	}

	private static boolean isDigit(char c) {
		return (c >= '0' && c <= '9') || (c >= '\u0660' && c <= '\u0669') || (c >= '\u06F0' && c <= '\u06F9');
	}

	private static boolean isLatinLetter(char c) {
		// This covers Latin-1 up to the Hebrew block, leaving out the multiplication and division
		// signs.
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
				|| (c >= '\u00C0' && c < '\u0590' && c != '\u00D7' && c != '\u00F7');
	}

	// Bidi reordering for one line: the first letter sets the direction (right-to-left when there is
	// none); a run of neutrals between two right-to-left characters goes with them, one between two
	// left-to-right characters stays with them when one of them is a Latin letter or when it is one
	// separator inside a number; any other neutral takes the line's direction.
	private static String toVisualOrder(String text) {
		int n = text.length();
		boolean rightToLeft = true;
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			if (isRightToLeft(c))
				break;
			if (isLatinLetter(c)) {
				rightToLeft = false;
				break;
			}
		}
		// 1 = right-to-left, 2 = left-to-right, 0 = neutral
		int[] type = new int[n];
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			type[i] = isRightToLeft(c) ? 1 : (isLatinLetter(c) || isDigit(c)) ? 2 : 0;
		}
		for (int i = 0; i < n; i++) {
			if (type[i] != 0)
				continue;
			int end = i;
			while (end < n && type[end] == 0)
				end++;
			int resolved = rightToLeft ? 1 : 2;
			// For example, the space between two right-to-left words takes right-to-left.
			if (i > 0 && end < n && type[i - 1] == 1 && type[end] == 1)
				resolved = 1;
			else if (i > 0 && end < n && type[i - 1] == 2 && type[end] == 2) {
				char before = text.charAt(i - 1);
				char after = text.charAt(end);
				// In "12.5" the single '.' stays left-to-right. In "12 5" the space takes the
				// line's direction.
				if (isLatinLetter(before) || isLatinLetter(after)
						|| (end == i + 1 && ".,:/\u066B\u066C".indexOf(text.charAt(i)) >= 0))
					resolved = 2;
			}
			for (int k = i; k < end; k++)
				type[k] = resolved;
			i = end - 1;
		}
		StringBuffer visual = new StringBuffer(n);
		// In a right-to-left line the runs are emitted from the logical end backwards, and
		// right-to-left runs are also reversed. A logical AB12, with A and B right-to-left, gives
		// "12BA".
		if (rightToLeft) {
			int end = n;
			while (end > 0) {
				int start = end - 1;
				while (start > 0 && type[start - 1] == type[end - 1])
					start--;
				appendRun(visual, text, start, end, type[start] == 1);
				end = start;
			}
		} else {
			// In a left-to-right line the runs keep their logical order, and only right-to-left
			// runs are reversed in place.
			int start = 0;
			while (start < n) {
				int end = start + 1;
				while (end < n && type[end] == type[start])
					end++;
				appendRun(visual, text, start, end, type[start] == 1);
				start = end;
			}
		}
		return visual.toString();
	}

	/**
	 * Brackets are swapped inside reversed runs, so an opening bracket still faces the text it
	 * opens.
	 */
	private static void appendRun(StringBuffer visual, String text, int start, int end, boolean reversed) {
		if (!reversed) {
			visual.append(text.substring(start, end));
			return;
		}
		for (int k = end - 1; k >= start; k--) {
			char c = text.charAt(k);
			int mirrorIndex = MIRRORED.indexOf(c);
			if (mirrorIndex >= 0)
				c = MIRRORED.charAt(mirrorIndex ^ 1);
			visual.append(c);
		}
	}
}
