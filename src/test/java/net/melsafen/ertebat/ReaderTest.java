package net.melsafen.ertebat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import net.melsafen.ScrollList;

/**
 * The reader (J5), its options (J7) and the page view (J6) on a 176x208 device with keys, opened from the
 * chapter list at chapter 10 (its ten rows overflow the nine the screen shows); the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReaderTest {

	/**
	 * Shared by the ordered tests; f replaces it with the reader that the search opens.
	 */
	static GameScreen2 reader;

	/**
	 * Reads a field declared on c, which may be a superclass of o's class.
	 */
	static Object get(Object o, Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static Object get(String name) throws Exception {
		return get(reader, GameScreen2.class, name);
	}

	static int state() throws Exception {
		// state is a short field, hence the Short cast.
		return ((Short) get("state")).intValue();
	}

	static ScrollList rows() throws Exception {
		return (ScrollList) get("listView");
	}

	static int entryCount() throws Exception {
		return ((SearchItem) get("searchItem")).header.itemCount;
	}

	/** Presses a key after the reader's 400 ms pause for input. */
	static void key(int code) throws Exception {
		// Adds 150 ms to the 400 ms Emulator.key already waits after the previous key.
		Emulator.pause(150);
		Emulator.key(code);
	}

	/** Opens the options (right soft key) and runs the one at the given row. */
	static void option(int row) throws Exception {
		// The right soft key opens the options; each DOWN moves one row and FIRE runs the selected
		// option.
		key(-7);
		for (int i = 0; i < row; i++) {
			key(-2);
		}
		key(-5);
	}

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(176, 208, false);
		Emulator.fireUntil(GameScreen.class);
		Emulator.pause(500);
		Emulator.key(-5);
		Emulator.key(-5);
		ItemListScreen list = (ItemListScreen) Emulator.waitFor(ItemListScreen.class, 5000);
		Emulator.pause(500);
		for (int i = 0; i < 3; i++) {
			Emulator.key(-3); // a page of 3 rows forward
		}
		// Three pages of 3 from row 0 reach index 9, which opens chapter 10.
		assertEquals(9, list.selectedIndex);
		Emulator.key(-5);
		reader = (GameScreen2) Emulator.waitFor(GameScreen2.class, 5000);
		Emulator.pause(1500);
	}

	@Test
	public void a_theChapterLoadsAndScrollsByKeys() throws Exception {
		assertEquals(10, ((SearchItem) get("searchItem")).header.chapter);
		assertEquals(5, entryCount());
		assertEquals(5, ((Integer) get("progress")).intValue()); // the progress bar is full
		assertEquals(0, ((Short) get("mode")).intValue()); // loading ended
		assertEquals(10, rows().model.getCount());
		assertEquals(9, rows().visibleCount);
		// With 10 rows and 9 visible, one DOWN brings top to 1, its largest value.
		key(-2);
		assertEquals(1, rows().topRow);
		key(-2); // the last row shows already
		assertEquals(1, rows().topRow);
		key(-1);
		assertEquals(0, rows().topRow);
		key(-3); // right-to-left: LEFT pages forward
		assertEquals(1, rows().topRow);
		key(-4);
		assertEquals(0, rows().topRow);
	}

	@Test
	public void b_chapterInfoShowsAndCloses() throws Exception {
		option(0);
		// Option 0 shows the chapter info as state 7; FIRE returns to state 0.
		assertEquals(7, state());
		SearchItem item = (SearchItem) get("searchItem");
		assertEquals(item.header.title, item.header.recordTitle); // the index record of chapter 10
		key(-5);
		assertEquals(0, state());
	}

	@Test
	public void c_goToEntryTakesDigitsDeleteAndAnEntryPastTheLastAsTheLast() throws Exception {
		option(1);
		assertEquals(6, state());
		key('4');
		key('2'); // 42 > 5 entries: the last entry
		assertEquals(5, ((Integer) get("enteredNumber")).intValue());
		key(-8);
		// The delete key (-8) removes the single digit left after clamping, which gives 0.
		assertEquals(0, ((Integer) get("enteredNumber")).intValue());
		key('9');
		// A lone 9 also exceeds the 5 entries and is clamped to 5.
		assertEquals(5, ((Integer) get("enteredNumber")).intValue());
		key(-5); // OK
		assertEquals(0, state());
		assertEquals(1, rows().topRow); // as far as the list goes
		option(1);
		key('1');
		key(-3); // Cancel
		key(-5);
		// Cancel leaves the reader's position unchanged.
		assertEquals(1, rows().topRow);
		option(1);
		key('1');
		key(-5); // OK: entry 1
		assertEquals(0, rows().topRow);
	}

	static String firstEntry() throws Exception {
		return ((SearchItem) get("searchItem")).header.hadiths[0];
	}

	/** The second text language reloads the chapter from its own file (tools/data.txt second.*); the first brings the book back. */
	@Test
	public void d_theSecondTextLanguageReloadsTheChapterInItsOwnText() throws Exception {
		ScrollList before = rows();
		String first = firstEntry();
		option(2); // FIRE does nothing on the language row
		assertEquals(1, state());
		key(-3); // LEFT opens the language list
		assertEquals(2, state());
		key(-2);
		key(-5);
		assertEquals(1, LanguageSetting.get());
		assertEquals(0, state());
		Emulator.pause(1000);
		// A new list object shows the chapter was reloaded, not just relabelled.
		assertNotSame(before, rows());
		assertEquals(entryCount(), ((Integer) get("progress")).intValue());
		assertEquals(10, ((SearchItem) get("searchItem")).header.chapter);
		assertEquals("\u0627\u0644\u0628\u0627\u0628 \u0661\u0660", get("chapterTitle")); // its title, Arabic
		assertEquals(5, entryCount());
		assertTrue(firstEntry().startsWith("\u0647\u0630\u0627 "));
		option(2);
		key(-3); // the list opens on the first language
		key(-5);
		Emulator.pause(1000);
		assertEquals(0, LanguageSetting.get());
		assertEquals(first, firstEntry());
	}

	@Test
	public void e_pageViewTurnsPagesBothWaysAndReturnsToTheList() throws Exception {
		option(3);
		Emulator.pause(1500);
		assertEquals(8, state());
		// The page view's content is the PageResourceReader for the page shown.
		PageResourceReader page = (PageResourceReader) ((net.melsafen.ScrollableView) get("scrollView")).content;
		assertEquals(0, page.pageIndex);
		assertTrue(page.header.startsWith((String) get("chapterTitle")));
		// a right-to-left line's words carry their gap after them (drawn to their left), so the last two keep theirs
		java.util.Vector words = (java.util.Vector) get(page.items[0], net.melsafen.AlignedText.class, "fragments");
		assertTrue(((net.melsafen.PositionedWord) words.elementAt(0)).text.endsWith(" "));
		Image top = Image.createImage(176, 20);
		page.items[0].paint(top.getGraphics(), 0, 0); // its first line at the top edge is drawn
		int[] px = new int[176 * 20];
		top.getRGB(px, 0, 176, 0, 0, 176, 20);
		int inked = 0;
		for (int i = 0; i < px.length; i++)
			inked += (px[i] & 0xffffff) != 0xffffff ? 1 : 0;
		assertTrue(inked > 0);
		key(-5); // next page
		Emulator.pause(1000);
		page = (PageResourceReader) ((net.melsafen.ScrollableView) get("scrollView")).content;
		assertEquals(1, page.pageIndex);
		key(-7);
		Emulator.pause(1000);
		assertEquals(0, page.pageIndex);
		key(-7); // before the first: the last
		Emulator.pause(1000);
		// The 5 pages wrap, so stepping back from index 0 lands on index 4.
		assertEquals(4, page.pageIndex);
		key(-6);
		Emulator.pause(1000);
		assertEquals(0, state());
		assertEquals(5, ((Integer) get("returnIndex")).intValue()); // back at page 4's entry, numbered from 1
		key(-6);
		Emulator.waitFor(ItemListScreen.class, 5000);
		// Leaving the reader keeps language 0, which d restored.
		assertEquals(0, LanguageSetting.get());
	}

	@Test
	public void f_aSearchHitOpensTheReaderAtItsEntryAndBackReturnsToTheHits() throws Exception {
		Emulator.pause(500);
		Emulator.key(-6); // the book's submenu
		Emulator.waitFor(GameScreen.class, 5000);
		Emulator.pause(500);
		Emulator.key(-2);
		Emulator.key(-5);
		Emulator.key(-5);
		SearchScreen search = (SearchScreen) Emulator.waitFor(SearchScreen.class, 5000);
		Emulator.pause(500);
		int[][] letters = {{'8', 6}, {'3', 1}, {'7', 2}}; // multi-tap: م ا ه
		for (int i = 0; i < letters.length; i++) {
			for (int j = 0; j < letters[i][1]; j++) {
				Emulator.key(letters[i][0]);
			}
			// The 1 s pause lets multi-tap commit each letter before the next key is pressed.
			Emulator.pause(1000);
		}
		Emulator.key(-7);
		// Gives the search time to run before the summary is closed.
		Emulator.pause(4000);
		Emulator.key(-5); // the summary closes
		SearchHit hit = (SearchHit) search.results.elementAt(0);
		assertEquals(3, hit.chapter);
		assertEquals(4, hit.entry); // entry 4 (rows 6, 7) of chapter 3 (12 rows)
		Emulator.key(-5);
		reader = (GameScreen2) Emulator.waitFor(GameScreen2.class, 5000);
		Emulator.pause(1500);
		assertEquals(3, ((SearchItem) get("searchItem")).header.chapter);
		assertEquals(12 - 9, rows().topRow); // scrolled towards the entry once loaded
		key(-6);
		// Back returns to the same SearchScreen instance, with its hits.
		assertEquals(search, Emulator.waitFor(SearchScreen.class, 5000));
	}
}
