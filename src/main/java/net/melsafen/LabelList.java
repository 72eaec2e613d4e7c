/*
 * Wraps a fixed array of Label objects taken from a Vector.
 */
package net.melsafen;

import java.util.Vector;

public class LabelList {
	public Label[] labels;

	public int size() {
		return labels.length;
	}

	public Label labelAt(int index) {
		return labels[index];
	}

	public LabelList(Vector source) {
		labels = new Label[source.size()];
		// copyInto throws if the Vector holds anything that is not a Label, and later changes to
		// the Vector are not seen here.
		source.copyInto(labels);
	}
}
