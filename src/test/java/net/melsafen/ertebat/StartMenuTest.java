package net.melsafen.ertebat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.melsafen.TouchCanvas;

/**
 * Start-up, calibration and the book menu (variant 0) on a 240x320 touch device with no saved calibration
 * (J1, J2, J3, J11, J13, J15); one MIDlet start, the tests run in name order from it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartMenuTest {

	/**
	 * Screen size used by every test here and by SearchTest's calibrate.
	 */
	static final int W = 240, H = 320;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(W, H, true);
	}

	/** The top rows of the highlight bars crossing the screen's middle column. */
	static String bars(int w, int h) {
		// Any non-white pixel counts as dark; each dark run's first row is listed, comma
		// separated, and "" means no bar.
		int[] px = Emulator.screen(w, h);
		StringBuffer s = new StringBuffer();
		boolean in = false;
		for (int y = 0; y < h; y++) {
			boolean dark = (px[y * w + w / 2] & 0xffffff) != 0xffffff;
			if (dark && !in) {
				s.append(s.length() == 0 ? "" : ",").append(y);
			}
			in = dark;
		}
		return s.toString();
	}

	/** Taps the calibration target (found as the marker cross in the screen) shifted by dx, dy until the menu shows. */
	static void calibrate(int dx, int dy) throws InterruptedException {
		for (int i = 0; i < 3; i++) { // the third tap at the same shift matches
			int[] px = Emulator.screen(W, H);
			int p = 0;
			// Row-major scan for the first three black pixels side by side.
			while ((px[p] & 0xffffff) != 0 || (px[p + 1] & 0xffffff) != 0 || (px[p + 2] & 0xffffff) != 0) {
				p++; // the first row of the cross's horizontal bar (15 px, centred on the target)
			}
			// The bar is 15 px, so p % W + 7 is its centre and p / W its row; dx and dy become the
			// saved offset.
			Emulator.tap(p % W + 7 + dx, p / W + dy);
		}
		Emulator.waitFor(GameScreen.class, 3000);
		Emulator.pause(400);
	}

	/** The dark pixels in the top left corner (40x10), where the overlay writes the memory figures. */
	static int inked(int[] px) {
		int n = 0;
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 40; x++) {
				n += (px[y * W + x] & 0xffffff) < 0x404040 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void a_startShowsCalibrationThenTheMenuWithTheOffsetApplied() throws Exception {
		Emulator.fireUntil(AppScreen.class);
		assertEquals(240, ErtebatMidlet.screenWidth);
		assertTrue(ErtebatMidlet.layout instanceof AlternateLayout);
		assertFalse(TouchCanvas.isCalibrated());
		// From here on, taps are shifted 7 px down so that the offset takes them back to their
		// rows.
		calibrate(5, 7); // taps 5 px right of and 7 px below the target
		assertTrue(TouchCanvas.isCalibrated());
		Layout l = ErtebatMidlet.layout;
		assertEquals("" + l.firstRowY, bars(W, H));
		// a tap 2 px right of the fifth row (its bar is 200 wide), taken back by the saved offset, opens the about page
		Emulator.tap((W + 200) / 2 + 2, l.firstRowY + 4 * l.rowSpacing + 10 + 7);
		// The about page shows no highlight bar.
		assertEquals("", bars(W, H));
		Emulator.key(-5);
		assertEquals("" + (l.firstRowY + 4 * l.rowSpacing), bars(W, H));
	}

	@Test
	public void b_keysOpenTheSubmenusAndTheReadingSearchAndSettingsOfTheBookWithTasks9to11() throws Exception {
		Layout l = ErtebatMidlet.layout;
		GameScreen menu = (GameScreen) Emulator.current();
		// a_ left the highlight on the fifth row (firstRowY + 4 rows).
		Emulator.key(-1); // row 4 -> row 3: the book whose tasks are 9, 10, 11
		assertEquals("" + (l.firstRowY + 3 * l.rowSpacing), bars(W, H));
		Emulator.key(-5);
		assertEquals("" + l.secondRowY, bars(W, H));
		Class[] screens = {ItemListScreen.class, SearchScreen.class, PlayScreen.class};
		for (int i = 0; i < 3; i++) {
			Emulator.key(-5);
			Emulator.waitFor(screens[i], 5000);
			// The menu animated while the screen loaded.
			assertTrue("spinner ran", menu.animFrame > 0);
			Emulator.pause(400);
			Emulator.key(-6);
			assertSame(menu, Emulator.waitFor(GameScreen.class, 5000));
			Emulator.pause(400);
			// After back, the submenu highlight stays on the row just used.
			assertEquals("" + (l.secondRowY + i * l.secondRowSpacing), bars(W, H));
			Emulator.key(-2);
		}
		// After three down keys the fourth submenu row, back, is highlighted.
		Emulator.key(-5); // back
		assertEquals("" + (l.firstRowY + 3 * l.rowSpacing), bars(W, H));
	}

	@Test
	public void c_anotherBooksEntryOnlySpinsAndTheSubmenuStaysAndTakesTapsAfterItsTwoRowScreen() throws Exception {
		Layout l = ErtebatMidlet.layout;
		GameScreen menu = (GameScreen) Emulator.current();
		Emulator.key(-1);
		Emulator.key(-1); // row 1: a book whose tasks are stubs
		Emulator.key(-5);
		Emulator.key(-5); // task 3
		Emulator.pause(400);
		assertSame(menu, Emulator.current());
		assertFalse(menu.busy);
		assertEquals("" + l.secondRowY, bars(W, H));
		Emulator.key(-2);
		Emulator.key(-5); // the two-row screen
		Emulator.key(-5); // task 4, back in the submenu
		assertEquals("" + (l.secondRowY + l.secondRowSpacing), bars(W, H));
		Emulator.tap(W / 2 + 5, l.secondRowY + 3 * l.secondRowSpacing + 10 + 7); // back, by a tap
		assertEquals("" + (l.firstRowY + l.rowSpacing), bars(W, H));
	}

	@Test
	public void d_aboutPageScrollsByKeysAndTheBackStripReturns() throws Exception {
		Layout l = ErtebatMidlet.layout;
		java.lang.reflect.Field offset = GameScreen.class.getDeclaredField("scrollOffset");
		offset.setAccessible(true);
		GameScreen menu = (GameScreen) Emulator.current();
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-2); // row 4: about
		Emulator.key(-5);
		assertEquals("", bars(W, H));
		Emulator.key(-2);
		Emulator.key(-2);
		// Each down key scrolls 16 px.
		assertEquals(-32, offset.getInt(menu));
		Emulator.key(-1);
		assertEquals(-16, offset.getInt(menu));
		Emulator.tap(10, H - 10 + 7); // the left soft-key strip (the saved offset takes 7 px off)
		assertEquals("" + (l.firstRowY + 4 * l.rowSpacing), bars(W, H));
	}

	@Test
	public void e_starHashChordTogglesTheOverlay() throws Exception {
		assertEquals(0, inked(Emulator.screen(W, H)));
		// Both keys are held together before either is released; the second chord presses them in
		// the other order.
		Emulator.display().keyPressed('*');
		Emulator.display().keyPressed('#');
		Emulator.display().keyReleased('#');
		Emulator.display().keyReleased('*');
		Emulator.pause(400);
		assertTrue(ErtebatMidlet.showMemory);
		assertTrue("memory figures at the top left", inked(Emulator.screen(W, H)) > 0);
		Emulator.display().keyPressed('#');
		Emulator.display().keyPressed('*');
		Emulator.display().keyReleased('*');
		Emulator.display().keyReleased('#');
		Emulator.pause(400);
		assertFalse(ErtebatMidlet.showMemory);
		assertEquals(0, inked(Emulator.screen(W, H)));
	}

	@Test
	public void f_exitEndsTheMidlet() throws Exception {
		Emulator.key(-2); // row 5: exit
		Emulator.key(-5);
		// Exit ends the MIDlet, so the bridge no longer reports an ErtebatMidlet.
		assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof ErtebatMidlet);
	}
}
