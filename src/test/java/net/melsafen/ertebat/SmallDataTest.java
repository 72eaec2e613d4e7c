package net.melsafen.ertebat;

/** DataTest at 176x208: the S-prefixed art and the 176x208 layout's fonts (a fresh JVM: the MIDlet's statics). */
public class SmallDataTest extends DataTest {
	/**
	 * Set in the constructor so DataTest's tests see 176x208.
	 */
	public SmallDataTest() {
		width = 176;
		height = 208;
	}
}
