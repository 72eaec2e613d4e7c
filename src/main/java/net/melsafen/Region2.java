package net.melsafen;

import java.util.Stack;

public class Region2
{
	public Rect rect;

	/**
	 * The rect is kept by reference; later changes to its fields show through.
	 */
	public Region2(Rect rect)
	{
		// the stack is created but not kept
		new Stack();
		this.rect = rect;

	}

}
