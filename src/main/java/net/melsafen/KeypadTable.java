/*
 * Holds three fixed key maps in which row n lists the characters grouped under keypad digit n, as
 * the Latin table's abc at 2 through wxyz at 9 shows.
 */
package net.melsafen;

public final class KeypadTable
{
	public static final char[][] persianKeys;
	public static final char[][] persianKeysAlt;
	public static final char[][] latinKeys;

	static {
		char[][] blankFirst = {};
		char[][] blankSecond = {};
		// Twelve rows: rows 0 to 9 follow the digit keys, row 0 starts with a space and row 1 is
		// empty, and rows 10 and 11 hold symbol groups.
		char[][] persianRows = { { ' ', '"' }, new char[0], 
          { '\u0628', '\u067e', '\u062a', '\u0629', '\u062b' }, 
          { '\u0627', '\u0623', '\u0625', '\u0622', '\u0624', '\u0626', '\u0621' }, 
          { '\u0633', '\u0634', '\u0635', '\u0636' }, 
          { '\u062f', '\u0630', '\u0631', '\u0632', '\u0698' }, 
          { '\u062c', '\u0686', '\u062d', '\u062e' }, 
          { '\u0646', '\u0647', '\u0648', '\u06cc' }, 
          { '\u0641', '\u0642', '\u06a9', '\u06af', '\u0644', '\u0645' }, 
          { '\u0637', '\u0638', '\u0639', '\u063a' }, 
          { '*', '+', '-' }, { '#', '&', '.' } };
		// An alternate Persian grouping with the same twelve-row shape. Rows 1 and 7 are empty, so
		// anything indexing a character must handle zero-length rows.
		char[][] persianRowsAlt = { { '+', '"' }, new char[0], 
          { '\u062c', '\u0686', '\u062d', '\u062e' }, 
          { '\u0627', '\u0622', '\u0628', '\u067e', '\u062a', '\u062b' }, 
          { '\u0637', '\u0638', '\u0639', '\u063a' }, 
          { '\u0633', '\u0634', '\u0635', '\u0636' }, 
          { '\u062f', '\u0630', '\u0631', '\u0632', '\u0698' }, 
          {}, 
          { '\u0645', '\u0646', '\u0647' }, 
          { '\u0641', '\u0642', '\u06a9', '\u06af', '\u0644' }, { '-', '+', '*' }, 
          { '#', ' ', '.' } };
		char[][] blankThird = {};
		// Only ten rows, so indexes 10 and 11, which are valid in both Persian tables, are out of
		// range here.
		char[][] latinRows = { { ' ', '"' }, 
          { '.' }, 
          { 'a', 'b', 'c' }, 
          { 'd', 'e', 'f' }, 
          { 'g', 'h', 'i' }, 
          { 'j', 'k', 'l' }, 
          { 'm', 'n', 'o' }, 
          { 'p', 'q', 'r', 's' }, 
          { 't', 'u', 'v' }, 
          { 'w', 'x', 'y', 'z' } };
		persianKeys = persianRows;
		persianKeysAlt = persianRowsAlt;
		latinKeys = latinRows;
	}
}
