/*
 * Checks the state left by a 176x208 start: the screen size, the layout type, the pointer switched
 * off, a non-empty key map, and a menu highlight that starts on the first row and moves down by
 * one row spacing.
 */
package net.melsafen.ertebat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.melsafen.TouchCanvas;

/** Start-up on a 176x208 touch device (J1): the small layout, no pointer, no calibration, straight to the menu. */
public class SmallStartTest {

	@Test
	public void startChoosesTheSmallLayoutAndGoesToTheMenuWithoutCalibration() throws Exception {
		Emulator.start(176, 208, true);
		Emulator.fireUntil(GameScreen.class);
		Emulator.pause(400);
		assertEquals(176, ErtebatMidlet.screenWidth);
		assertEquals(208, ErtebatMidlet.screenHeight);
		assertTrue(ErtebatMidlet.layout instanceof LayoutConfig);
		assertFalse(TouchCanvas.pointerEnabled);
		assertTrue(ErtebatMidlet.instance.keyMap.length > 0);
		Layout l = ErtebatMidlet.layout;
		// bars reads the highlight's top edge from the screen's middle column, so a single value
		// of firstRowY means the first row is selected.
		assertEquals("" + l.firstRowY, StartMenuTest.bars(176, 208));
		// DOWN (-2) should move the bar exactly one rowSpacing lower.
		Emulator.key(-2);
		assertEquals("" + (l.firstRowY + l.rowSpacing), StartMenuTest.bars(176, 208));
	}
}
