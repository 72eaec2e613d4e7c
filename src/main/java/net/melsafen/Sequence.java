package net.melsafen;

import java.util.Vector;

/**
 * A sequence of lists accessible by index.
 */
public interface Sequence
{
	/**
	 * Gets the specified list from this sequence.
	 *
	 * @param index the index of the list to be retrieved
	 * @return the list
	 */
	public Vector getList(int index);

	/**
	 * Gets the number of lists in this sequence.
	 *
	 */
	public int getCount();

}
