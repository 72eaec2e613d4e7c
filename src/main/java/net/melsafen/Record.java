/*
 * Package-private data record that pairs a name and kind with start and end values.
 */
package net.melsafen;

final class Record
{
	String name;
	short kind;
	int start;
	int end;
}
