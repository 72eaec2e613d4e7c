package net.melsafen.ertebat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The keypad search (J9) on a 240x320 touch device, over the sample book (tools/book.txt); one MIDlet start,
 * the tests run in name order from it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest {

	/**
	 * Shared by all tests: b_ and c_ work on the screen a_ opened, so the name order matters.
	 */
	static SearchScreen search;

	@BeforeClass
	public static void start() throws Exception {
		Emulator.start(240, 320, true);
		Emulator.fireUntil(AppScreen.class);
		StartMenuTest.calibrate(0, 0);
	}

	/** Presses a keypad key the given number of times (one multi-tap letter), then waits out the tap time. */
	static void type(int key, int taps) throws InterruptedException {
		for (int i = 0; i < taps; i++) {
			Emulator.key(key);
		}
		// Waiting past the multi-tap time commits the letter; otherwise the next press of the same
		// key, as with '3' after '3', would cycle that letter instead of starting a new one.
		Emulator.pause(1100);
	}

	static String hits() {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < search.results.size(); i++) {
			SearchHit hit = (SearchHit) search.results.elementAt(i);
			s.append("(" + hit.chapter + "," + hit.entry + ")");
		}
		return s.toString();
	}

	/**
	 * getDeclaredField sees only fields declared by the owner's own class, not inherited ones.
	 */
	static int field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(owner);
	}

	/**
	 * J9: menu search entry, scope 0, "kataab" typed by multi-tap (a one-letter query is refused, key 1 deletes),
	 * the right soft key searches: every entry of the book holding the word and the chapter titled with it; the
	 * scroll bar and the rows are tapped, the second tap on a row opens that chapter and entry in the reader, and
	 * the reader's back key returns to the same list.
	 */
	@Test
	public void a_aWordTypedOnTheKeypadFindsItsEntriesAndTitleAndAHitOpensInTheReaderAndComesBack() throws Exception {
		Layout l = ErtebatMidlet.layout;
		Emulator.key(-5); // book 0
		Emulator.key(-2);
		Emulator.key(-5); // its search entry: the scope list
		Emulator.key(-5); // scope 0, the book
		search = (SearchScreen) Emulator.waitFor(SearchScreen.class, 5000);
		Emulator.pause(400);
		assertEquals(0, search.language);
		type('8', 3); // kaf
		Emulator.key(-7); // one letter: refused
		assertEquals(0, search.state);
		type('2', 3); // teh
		type('3', 1); // alef
		type('1', 1); // deleted
		type('3', 1);
		type('2', 1); // beh
		assertEquals("\u06a9\u062a\u0627\u0628", search.inputText);
		Emulator.key(-7);
		// Polls for state 2 for at most 50 x 200 ms, about 10 s; the assertion runs either way.
		for (int i = 0; i < 50 && search.state != 2; i++) {
			Emulator.pause(200);
		}
		// Hits as (chapter, entry), in chapter order and then entry order.
		assertEquals("(1,4)(13,4)(25,4)(37,4)(48,0)(48,1)(49,4)(61,4)(73,4)(85,4)(97,4)(109,4)", hits());
		Emulator.key(-5); // the summary closes on the list
		// The scroll bar's bottom pixel selects the last of the 12 hits.
		Emulator.tap(l.scrollRect.x + 1, l.scrollRect.y + l.scrollRect.height - 1); // scroll bar, bottom
		assertEquals(11, search.selected);
		// The top of the bar returns to the first page, so the fifth row on screen is hit 5.
		Emulator.tap(l.scrollRect.x + 1, l.scrollRect.y);
		// Five rows of the selection sprite's height below listY, plus 5 px into the row.
		Emulator.tap(l.listX + 50, l.listY + 5 * search.selectionSprite.height + 5); // row 5: chapter 48, entry 1
		assertEquals(5, search.selected);
		Emulator.tap(l.listX + 50, l.listY + 5 * search.selectionSprite.height + 5); // again: open it
		GameScreen2 reader = (GameScreen2) Emulator.waitFor(GameScreen2.class, 5000);
		assertEquals(48, field(reader, "chapterIndex"));
		assertEquals(1, field(reader, "returnIndex"));
		Emulator.pause(1500);
		Emulator.key(-6);
		// The same instance comes back, so the reader returns to the list that already exists,
		// with its results and selection.
		assertSame(search, Emulator.waitFor(SearchScreen.class, 5000));
		assertEquals(5, search.selected);
		assertEquals(12, search.results.size());
	}

	/**
	 * Runs a scope-0 search on this thread against the open screen, from empty results and state
	 * 1, and returns the hit count.
	 */
	static int count(String query) {
		search.results = new Vector();
		search.state = 1;
		new SearchWorker(search, query, 0).run();
		search.stopped = true;
		return search.results.size();
	}

	/** SearchWorker splits the query at spaces into words, except inside quotes: a quoted phrase is one term. */
	@Test
	public void b_quotedPhrasesStayWholeAndWordsAreSearchedEach() throws Exception {
		String every = "\u0647\u0631", morning = "\u0635\u0628\u062d", wind = "\u0628\u0627\u062f";
		// Either word is enough for a hit, so 56 counts entries holding one word or both.
		assertEquals(56, count(morning + " " + every)); // two words: the entries holding either
		assertEquals(0, count("\"" + morning + " " + every + "\"")); // one phrase, in that order: nowhere
		assertEquals(10, count("\"" + every + " " + morning + "\""));
		assertEquals(30, count("\"" + every + " " + morning + "\" " + wind)); // a phrase and a word
		assertEquals(10, count("\"" + every + " " + morning)); // an unclosed quote runs to the end
	}

	/**
	 * Scope 1 searches the second text language's own chapter files (tools/data.txt second.*): "albahr", typed on
	 * the keypad, is in its entries and not in the book; a hit opens the reader in that language at its entry.
	 */
	@Test
	public void c_theSecondScopeSearchesTheSecondTextAndOpensItsHitInThatText() throws Exception {
		String sea = "\u0627\u0644\u0628\u062d\u0631";
		// count always searches scope 0, whatever the screen's language.
		assertEquals(0, count(sea)); // not in the book
		Emulator.key(-5); // the summary closes
		Emulator.key(-6); // back to the menu
		Emulator.waitFor(GameScreen.class, 5000);
		Emulator.pause(500);
		Emulator.key(-5); // the search entry again: the scope list
		Emulator.key(-2);
		Emulator.key(-5); // scope 1
		search = (SearchScreen) Emulator.waitFor(SearchScreen.class, 5000);
		Emulator.pause(400);
		assertEquals(1, search.language);
		type('3', 1); // alef
		type('8', 5); // lam
		type('2', 1); // beh
		type('6', 3); // hah
		type('5', 3); // reh
		assertEquals(sea, search.inputText);
		Emulator.key(-7);
		for (int i = 0; i < 50 && search.state != 2; i++) {
			Emulator.pause(200);
		}
		// 28 hits, all from scope 1's own chapter files.
		assertEquals("(10,4)(11,3)(12,2)(22,4)(23,3)(24,2)(34,4)(35,3)(36,2)(46,4)(47,3)(48,2)(58,4)(59,3)(60,2)(70,4)(71,3)"
				+ "(72,2)(82,4)(83,3)(84,2)(94,4)(95,3)(96,2)(106,4)(107,3)(108,2)(114,8)", hits());
		Emulator.key(-5); // the summary closes on the list
		Emulator.key(-5); // the first hit: chapter 10, entry 4
		GameScreen2 reader = (GameScreen2) Emulator.waitFor(GameScreen2.class, 5000);
		Emulator.pause(1500);
		assertEquals(1, LanguageSetting.get());
		assertEquals(10, field(reader, "chapterIndex"));
		assertEquals(4, field(reader, "returnIndex"));
		Field f = GameScreen2.class.getDeclaredField("searchItem");
		f.setAccessible(true);
		// hadiths is zero-based, so index 3 is entry 4, the returnIndex above.
		assertTrue(((SearchItem) f.get(reader)).header.hadiths[3].indexOf(sea) >= 0);
	}
}
