package net.melsafen;

import java.util.Stack;

public class Cell
{
	public Rect rect;

	public Cell(Rect rect)
	{
		// the stack is created but not kept
		new Stack();
		this.rect = rect;

	}

}
