package net.melsafen;

import java.util.Vector;

public final class ItemList {

	public final void add(PolygonShape polygonshape) {
		items.addElement(polygonshape);
	}

	public final void add(Polygon polygon) {
		items.addElement(polygon);
	}

	public Vector items;

	public ItemList() {
  items=new Vector();
	}

}
