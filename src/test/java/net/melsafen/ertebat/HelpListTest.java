package net.melsafen.ertebat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The help list of the single-book menu (variant 9, J12), by pointer and keys, on a 240x320 touch device. */
public class HelpListTest {

	@Test
	public void aTapOnAHelpRowOpensThatPageAndAnyOtherKeyReturnsToIt() throws Exception {
		Emulator.start(240, 320, true);
		Emulator.fireUntil(AppScreen.class);
		GameScreen.variant = 9; // as the config header would set it, before the menu is built
		StartMenuTest.calibrate(0, 0);
		Layout l = ErtebatMidlet.layout;
		// Row n of the menu starts at firstRowY + n * rowSpacing; the extra 10 lands inside row 3.
		Emulator.tap(120, l.firstRowY + 3 * l.rowSpacing + 10); // row 3: help list
		assertEquals("" + l.secondRowY, StartMenuTest.bars(240, 320));
		// page 3, tapped low in its row: there the main menu's row 4 lies, the list's "back" if its rows were used
		Emulator.tap(120, l.secondRowY + 3 * l.secondRowSpacing + 22);
		assertEquals("", StartMenuTest.bars(240, 320));
		Emulator.key(-2);
		Emulator.key(-5); // a key other than UP/DOWN
		// The list comes back with row 3 still selected.
		assertEquals("" + (l.secondRowY + 3 * l.secondRowSpacing), StartMenuTest.bars(240, 320));
		Emulator.key(-2);
		Emulator.key(-5); // row 4: back to the menu
		// The menu comes back with the help row, row 3, selected.
		assertEquals("" + (l.firstRowY + 3 * l.rowSpacing), StartMenuTest.bars(240, 320));
	}
}
