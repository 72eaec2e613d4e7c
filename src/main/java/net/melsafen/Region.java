package net.melsafen;

import java.util.Stack;

public class Region
{
  public Rect bounds;
  
  public Region(Rect bounds) {
    // the stack is created but never kept
    new Stack();
    this.bounds = bounds;
  }
}
