/*
 * Abstract base that holds a page's header text and its menu items.
 */
package net.melsafen;

public abstract class Page {

	public String header;
	public MenuItem[] items;

}
