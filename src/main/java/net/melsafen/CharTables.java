/*
 * Builds three per-row character tables once, at class load, and publishes them as static fields:
 * two Persian layouts and one English layout.
 */
package net.melsafen;

public final class CharTables
{
	public static final char defaultKeyMap[][];

	public static final char alternateKeyMap[][];

	public static final char englishKeyMap[][];

	static
	{
		char symbols[][] = {};

		char numbers[][] =
		{};

		// Twelve rows, the last two holding symbol groups; row 1 is a zero-length array, not null.
		char persianKeys[][] =
		{
			{' ', '"'},
			{},
			{'ب', 'پ', 'ت', 'ة', 'ث'},
			{'ا', 'أ', 'إ', 'آ', 'ؤ', 'ئ', 'ء'},
			{'س', 'ش', 'ص', 'ض'},
			{'د', 'ذ', 'ر', 'ز', 'ژ'},
			{'ج', 'چ', 'ح', 'خ'},
			{'ن', 'ه', 'و', 'ی'},
			{'ف', 'ق', 'ک', 'گ', 'ل', 'م'},
			{'ط', 'ظ', 'ع', 'غ'},
			{'*', '+', '-'},
			{'#', '&', '.'},
		};

		// Same twelve-row shape with a different arrangement; rows 1 and 7 are empty.
		char persianAlternateKeys[][] =
		{
			{'+', '"'},
			{},
			{'ج', 'چ', 'ح', 'خ'},
			{'ا', 'آ', 'ب', 'پ', 'ت', 'ث'},
			{'ط', 'ظ', 'ع', 'غ'},
			{'س', 'ش', 'ص', 'ض'},
			{'د', 'ذ', 'ر', 'ز', 'ژ'},
			{},
			{'م', 'ن', 'ه'},
			{'ف', 'ق', 'ک', 'گ', 'ل'},
			{'-', '+', '*'},
			{'#', ' ', '.'},
		};

		char lettersEn[][] = {
		};

		// Only ten rows, so indexes 10 and 11, which are valid in the Persian tables, are out of
		// bounds here.
		char englishKeys[][] = {
			{' ', '"'},
			{'.'},
			{'a', 'b', 'c'},
			{'d', 'e', 'f'},
			{'g', 'h', 'i'},
			{'j', 'k', 'l'},
			{'m', 'n', 'o'},
			{'p', 'q', 'r', 's'},
			{'t', 'u', 'v'},
			{'w', 'x', 'y', 'z'},
		};

		defaultKeyMap = persianKeys;
		alternateKeyMap = persianAlternateKeys;
		englishKeyMap = englishKeys;
	}

}
