/*
 * Drives the chapter list on a 240x320 touch device, with keys, taps, drags and a held arrow, and
 * checks selection, scrolling and opening a chapter. All tests share the one static list from
 * start(), and name order fixes the sequence. Each test starts where the previous one left the
 * screen: b relies on a returning to the list, and d leaves the list.
 */
package net.melsafen.ertebat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.melsafen.GestureCanvas;

/** The chapter list (J4) on a 240x320 touch device, reached from the book menu; the tests run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterListTest {

	/**
	 * Set once in start() and reused by every test; the tests assert that returning from the
	 * reader gives back this same instance.
	 */
	static ItemListScreen list;

	/**
	 * The index of the first visible row.
	 */
	static int top() throws Exception {
		return ((Integer) ReaderTest.get(list, ItemListScreen.class, "topIndex")).intValue();
	}

	/** Starts the MIDlet, passes the splash screens and the calibration, opens the chapter list from the menu. */
	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(240, 320, true);
		Object cal = Emulator.fireUntil(AppScreen.class);
		// Taps the current cursor target until the calibration screen is replaced.
		while (Emulator.current() == cal) { // three taps on the target match
			Emulator.tap(((Integer) ReaderTest.get(cal, GestureCanvas.class, "cursorX")).intValue(),
					((Integer) ReaderTest.get(cal, GestureCanvas.class, "cursorY")).intValue());
		}
		Emulator.waitFor(GameScreen.class, 3000);
		Emulator.pause(500);
		Emulator.key(-5); // the book
		Emulator.key(-5); // its chapter list (task 0)
		list = (ItemListScreen) Emulator.waitFor(ItemListScreen.class, 5000);
		Emulator.pause(500);
	}

	@Test
	public void a_keysSelectScrollPageAndOpenTheChapter() throws Exception {
		// The list holds 114 chapters, indices 0 to 113, and chapter numbers run from index + 1.
		assertEquals(114, list.items.entries.length);
		assertNotNull(list.items.entries[113].title);
		assertEquals(4, list.visibleRows);
		for (int i = 0; i < 4; i++) {
			Emulator.key(-2);
		}
		// Four presses move the selection from 0 to 4. With 4 visible rows, row 4 is shown only
		// when the top is 1, covering rows 1 to 4.
		assertEquals(4, list.selectedIndex);
		assertEquals(1, top()); // scrolled with the selection
		Emulator.key(-3); // right-to-left titles: LEFT pages forward
		// A page is 4 rows, so the selection goes from 4 to 8 and the top from 1 to 5.
		assertEquals(8, list.selectedIndex);
		assertEquals(5, top());
		Emulator.key(-4);
		assertEquals(4, list.selectedIndex);
		// a title wider than the row scrolls sideways
		String title = list.items.entries[4].title;
		// Makes the title eight times longer so it overflows the row. It is restored before the
		// chapter is opened.
		list.items.entries[4].title = title + title + title + title + title + title + title + title;
		Emulator.pause(1500);
		assertTrue(((Integer) ReaderTest.get(list, ItemListScreen.class, "scrollOffset")).intValue() < 0);
		list.items.entries[4].title = title;
		Emulator.key(-5);
		GameScreen2 reader = (GameScreen2) Emulator.waitFor(GameScreen2.class, 5000);
		Emulator.pause(1500);
		// Index 4 opens chapter 5.
		assertEquals(5, ((SearchItem) ReaderTest.get(reader, GameScreen2.class, "searchItem")).header.chapter);
		Emulator.key(-6); // back to the list, same selection
		assertSame(list, Emulator.waitFor(ItemListScreen.class, 5000));
		assertEquals(4, list.selectedIndex);
	}

	@Test
	public void b_tapSelectsARowAndASecondTapOpensIt() throws Exception {
		Layout l = ErtebatMidlet.layout;
		Emulator.pause(500);
		// This is the top of the block of visible rows, centred in the list area: the list's
		// centre minus half of visibleRows row heights.
		int rowY = l.chapterListY + l.chapterListHeight / 2 - list.visibleRows * l.chapterRowRect.height / 2;
		int x = l.chapterListX + l.scrollBarRect.width + 20;
		// 5 px into the second visible row, so the selection becomes top + 1.
		Emulator.tap(x, rowY + l.chapterRowRect.height + 5); // second row
		assertEquals(top() + 1, list.selectedIndex);
		// A tap on the row that is already selected opens its chapter.
		Emulator.tap(x, rowY + l.chapterRowRect.height + 5);
		GameScreen2 reader = (GameScreen2) Emulator.waitFor(GameScreen2.class, 5000);
		Emulator.pause(1500);
		assertEquals(list.selectedIndex + 1, ((SearchItem) ReaderTest.get(reader, GameScreen2.class, "searchItem")).header.chapter);
		Emulator.tap(10, 315); // left soft-key strip
		Emulator.waitFor(ItemListScreen.class, 5000);
	}

	@Test
	public void c_scrollBarTapAndDragAndHeldArrowsPageUntilReleased() throws Exception {
		Layout l = ErtebatMidlet.layout;
		Emulator.pause(500);
		int x = l.chapterListX + 5;
		// The bar track lies between the up and down arrows, so its height excludes both arrows.
		int barTop = l.chapterListY + l.arrowHeight, barHeight = l.scrollBarRect.height - 2 * l.arrowHeight;
		Emulator.tap(x, barTop + barHeight - 2);
		// The tap position maps to an index in proportion to the track; with a track of 200 px,
		// 198 * 114 / 200 gives 112.
		assertEquals((barHeight - 2) * 114 / barHeight, list.selectedIndex);
		Emulator.display().pointerPressed(x, barTop + barHeight - 2);
		Emulator.pause(100);
		Emulator.display().pointerDragged(x, barTop + barHeight / 2);
		Emulator.pause(100);
		Emulator.display().pointerReleased(x, barTop + barHeight / 2);
		Emulator.pause(300);
		// Dragging to the middle of the track gives 114 / 2 = 57.
		assertEquals(57, list.selectedIndex);
		Emulator.display().pointerPressed(x, l.chapterListY + 2); // the up arrow, held
		Emulator.pause(900);
		Emulator.display().pointerReleased(x, l.chapterListY + 2);
		Emulator.pause(100);
		int held = list.selectedIndex;
		// Held for 900 ms, the up arrow must page at least three times by visibleRows - 1 rows;
		// with 4 rows that means 57 - 9 = 48 or less.
		assertTrue(held <= 57 - 3 * (list.visibleRows - 1));
		Emulator.pause(800);
		assertEquals(held, list.selectedIndex); // stopped at the release
	}

	@Test
	public void d_leftSoftKeyReturnsToTheMenu() throws Exception {
		Emulator.key(-6);
		Emulator.waitFor(GameScreen.class, 5000);
	}
}
