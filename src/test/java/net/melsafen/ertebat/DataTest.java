package net.melsafen.ertebat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.melsafen.BitmapFont;
import net.melsafen.DisplayItem;
import net.melsafen.GestureCanvas;
import net.melsafen.MenuItem;
import net.melsafen.Paragraph;
import net.melsafen.SpriteSheet;
import net.melsafen.StringUtils;
import net.melsafen.TextBlock2;
import net.melsafen.TextGroup2;
import net.melsafen.TextTable;

import org.junit.Test;

/**
 * The shipped data at 240x320 (DataTest176: at 176x208): every member a job reads is in the archive and parses
 * as the program reads it. Names come from the code's own name arrays and prefixes; the config is the one
 * startApp read; fonts load through BitmapFont with loadScoreTable() and draw every text the jobs draw.
 */
public class DataTest {

	/**
	 * Subclasses change the size to run the same checks on another screen.
	 */
	protected int width = 240, height = 320;

	@Test
	public void everyMemberAJobReadsIsThereAndParses() throws Exception {
		Emulator.start(width, height, false);
		Emulator.fireUntil(GameScreen.class);
		// the config read to its end (the splash flag is its last field), and the size probes kept the size
		assertTrue("config header read to its end", ((Boolean) get(ErtebatMidlet.class, "hasSplash")).booleanValue());
		assertEquals(width, ErtebatMidlet.screenWidth);

		String r = ErtebatMidlet.getResourcePrefix(), rs = ErtebatMidlet.getResourcePrefixWithSuffix();
		String[] e = (String[]) get(ErtebatMidlet.class, "strings"), m = (String[]) get(GameScreen.class, "STRINGS"),
				g2 = (String[]) get(GameScreen2.class, "texts"), b = (String[]) get(BaseGameScreen.class, "strings"),
				c = (String[]) get(GestureCanvas.class, "STRINGS");
		// Each name is built as its screen builds it: the plain prefix r or the suffixed prefix
		// rs, joined to an entry of that class's own array.
		String[] images = { e[4], e[5], r + e[10], r + e[11], r + e[3], // start-up
				rs + get(SpriteSheet.class, "imageSuffix"), r + c[2], r + c[1], // soft keys, calibration
				rs + m[0], rs + m[3], r + m[2], r + m[1], rs + m[8], rs + m[7], rs + m[6], rs + m[10], // menus
				rs + m[4], r + m[9], r + m[14], r + m[11], r + m[12], r + m[13], // about, help
				rs + e[1], r + e[0], rs + e[18], r + e[17], rs + e[15], // chapter list, search
				r + g2[4], r + g2[5], rs + g2[9], rs + g2[2], rs + g2[6], rs + g2[7], rs + g2[3], // reader
				rs + b[1], r + b[2] }; // settings
		for (int i = 0; i < images.length; i++)
			assertNotNull("image member \"" + images[i] + "\"", ErtebatMidlet.resources.getImage(images[i]));

		List texts = new ArrayList();
		String[] table = new TextTable().entries;
		assertTrue("string table of 17 or more", table.length >= 17);
		for (int i = 0; i < table.length; i++)
			texts.add(table[i]);

		Layout layout = ErtebatMidlet.layout;
		BitmapFont listFont = BitmapFont.create(layout.fontNames[0][0][0], ErtebatMidlet.loadScoreTable(), false);
		// Entry 0 of the shared strings table names the title file.
		TextEntry[] titles = new TextBundle(TextEntry.strings[0]).entries;
		// Covers every language that either the search or the reader can select.
		int languages = Math.max(GameScreen.searchScopeCount, ((Short) get(GameScreen2.class, "LANGUAGE_COUNT")).intValue());
		for (int i = 1; i <= 114; i++) {
			PackageHeader h = null;
			// Languages run from last down to 0, so h ends as language 0's header for the index
			// and page checks below.
			for (int lang = languages - 1; lang >= 0; lang--) {
				LanguageSetting.set(lang);
				h = new SearchItem(i).header;
				assertNotNull("chapter file " + i + " language " + lang, h.hadiths);
				texts.add(h.title);
				for (int k = 0; k < h.itemCount; k++)
					texts.add(h.hadiths[k]);
			}
			h.readIndex();
			// readIndex fills recordTitle from the chapter's header record, which must match the
			// title read from the chapter file.
			assertEquals("chapter header record " + i, h.title, h.recordTitle);
			// the chapter list draws its titles raw, so they are stored as StringUtils shapes them for its font
			assertEquals("chapter list title " + i, StringUtils.normalize(h.title, listFont.ligatures), titles[i - 1].title);
			PageResourceReader pages = new PageResourceReader(i, h.title);
			// Every entry has exactly one page.
			assertEquals("pages of chapter " + i, h.itemCount, pages.offsets.length);
			for (int p = 0; p < pages.offsets.length; p++) {
				pages.seekPage(p);
				StringBuffer page = new StringBuffer();
				for (int k = 0; k < pages.items.length; k++)
					textOf(pages.items[k], page, texts);
				// Page p must contain entry p's text somewhere in its items joined by spaces.
				assertTrue("page " + p + " of chapter " + i + " shows its entry", page.indexOf(h.hadiths[p]) >= 0);
			}
		}

		// LinkedHashSet loads each font name once, in layout order.
		Set fonts = new LinkedHashSet();
		for (int i = 0; i < layout.fontNames.length; i++)
			for (int j = 0; j < layout.fontNames[i].length; j++)
				for (int k = 0; k < layout.fontNames[i][j].length; k++)
					fonts.add(layout.fontNames[i][j][k]);
		fonts.add(layout.optionFontName);
		fonts.add(layout.dialogFontName);
		fonts.add(layout.searchFontName);
		fonts.add(layout.searchSmallFontName);
		Graphics g = Image.createImage(width, height).getGraphics();
		for (Object name : fonts) {
			BitmapFont font = BitmapFont.create((String) name, ErtebatMidlet.loadScoreTable(), false);
			assertTrue("font \"" + name + "\" read", font.getHeight2() > 0 && font.measureText(table[0]) > 0);
			assertEquals("a tab, with no glyph, adds no width", font.measureRawText("ab"), font.measureRawText("a\tb"));
			for (int i = 0; i < texts.size(); i++) // a glyph missing from the font, or off its page, throws here
				font.drawLocalizedText((String) texts.get(i), g, width, 20, Graphics.TOP | Graphics.RIGHT);
			for (int i = 0; i < titles.length; i++)
				font.drawStyledText(titles[i].title, g, width, 20, Graphics.TOP | Graphics.RIGHT, null);
		}
	}

	private static void textOf(MenuItem item, StringBuffer page, List texts) {
		assertNotNull("page item", item);
		// A Paragraph supplies its lines. Any other item starts as one null slot, which a
		// DisplayItem fills and a TextGroup2 replaces with its parts.
		String[] s = item instanceof Paragraph ? ((Paragraph) item).lines : new String[] { null };
		if (item instanceof DisplayItem)
			s[0] = ((DisplayItem) item).label();
		else if (item instanceof TextGroup2) {
			TextBlock2[] parts = ((TextGroup2) item).items;
			s = new String[parts.length];
			for (int i = 0; i < parts.length; i++)
				s[i] = parts[i].label();
		}
		for (int i = 0; i < s.length; i++) {
			// Only the first text of a page has no leading space, so an entry split across items
			// still matches with indexOf.
			page.append(i == 0 && page.length() == 0 ? "" : " ").append(s[i]);
			texts.add(s[i]);
		}
	}

	/**
	 * Reads static fields only; the instance passed is null.
	 */
	private static Object get(Class owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
