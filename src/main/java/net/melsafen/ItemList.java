/*
 * Keeps PolygonShape and Polygon objects in insertion order in one public untyped Vector.
 */
package net.melsafen;

import java.util.Vector;

public final class ItemList {

	public final void add(PolygonShape shape) {
		items.addElement(shape);
	}

	public final void add(Polygon polygon) {
		items.addElement(polygon);
	}

	public Vector items;

	public ItemList() {
  items=new Vector();
	}

}
