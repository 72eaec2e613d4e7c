package net.melsafen.ertebat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import net.melsafen.Color;
import net.melsafen.Menu;
import net.melsafen.Rect;

/** Text appearance settings (J10) on a 240x320 device with keys: chosen, shown, saved and drawn by the reader. */
public class SettingsTest {

	@BeforeClass
	public static void start() throws Exception {
		// false: no touch, so everything is driven by keys.
		Emulator.start(240, 320, false);
		Emulator.fireUntil(GameScreen.class);
		Emulator.pause(500); // the menu ignores keys for 350 ms after it shows
	}

	/** How many pixels of the given colour the screen shows between rows y0 and y1. */
	static int count(int rgb, int y0, int y1) {
		// Row-major 240-wide pixels: row y starts at y * 240, and y1 is exclusive.
		int[] screen = Emulator.screen(240, 320);
		int n = 0;
		for (int i = y0 * 240; i < y1 * 240; i++)
			if ((screen[i] & 0xFFFFFF) == rgb)
				n++;
		return n;
	}

	@Test
	public void chosenFaceSizeAndColourShowInThePreviewAreKeptAndDrawTheReader() throws Exception {
		Emulator.key(-5); // the book's submenu
		Emulator.key(-2);
		Emulator.key(-2);
		Emulator.key(-5); // its settings entry
		Emulator.waitFor(PlayScreen.class, 5000);
		Emulator.pause(300);
		// 0 is not a key but a marker: at that step the black preview title is counted, before the
		// colour changes.
		int[] keys = { -4, -2, -4, 0, -2, -5, -1, -1, -1, -1, -1, -4, -4, -4, -4, -4, -4, -4, -4 };
		int title = ErtebatMidlet.layout.previewTitleY;
		int black = 0;
		for (int i = 0; i < keys.length; i++)
			if (keys[i] == 0)
				black = count(0, title - 10, title + 20); // face and size chosen: the preview title, still black
			else
				Emulator.key(keys[i]); // then FIRE into the picker: up and right over the colour area
		Rect swatch = ErtebatMidlet.layout.swatchRect;
		// Samples 5 px inside the swatch's top left corner.
		int rgb = Emulator.screen(240, 320)[(swatch.y + 5) * 240 + swatch.x + 5] & 0xFFFFFF;
		// The message shows the colour in hex; black > 10 checks that the preview had glyphs
		// before recolouring.
		assertTrue(Integer.toHexString(rgb), rgb != 0 && black > 10);
		assertEquals(black, count(rgb, title - 10, title + 20)); // the same glyphs in that colour
		Emulator.key(-6); // save, back to the menu
		Emulator.waitFor(GameScreen.class, 5000);
		Emulator.pause(500);
		// A new factory reads the saved record, so this checks what was stored, not the screen's
		// memory.
		Menu kept = new ErtebatMenuFactory().createPrimaryStyle();
		assertEquals(1, kept.fontFace);
		assertEquals(1, kept.fontSize);
		assertEquals(rgb, kept.color.rgb);
		Emulator.key(-1);
		Emulator.key(-1);
		Emulator.key(-5); // the chapter list
		Emulator.waitFor(ItemListScreen.class, 5000);
		Emulator.pause(500);
		Emulator.key(-5);
		Emulator.waitFor(GameScreen2.class, 5000);
		Emulator.pause(1500);
		Rect rows = ErtebatMidlet.layout.viewportRect;
		assertTrue(count(rgb, rows.y, rows.y + rows.height) > 50); // the chapter's text in that colour
	}

	@Test
	public void aStyleRecordIsSavedAndLoadedAgain() {
		// Expects no saved alternate-style record when this test starts.
		Menu style = new ErtebatMenuFactory().createAlternateStyle(); // no record yet: face 0, size 0, black
		assertEquals(0, style.fontFace + style.fontSize + style.color.rgb + style.pickerX);
		assertEquals(ErtebatMidlet.layout.colorAreaRect.height - 2, style.pickerY);
		style.fontFace = 1;
		style.color = new Color(9, 9, 9);
		style.save(); // adds the record
		style.fontSize = 1;
		style.color = new Color(200, 100, 50);
		style.pickerX = 7;
		style.pickerY = 3;
		style.save(); // replaces it
		Menu back = new ErtebatMenuFactory().createAlternateStyle();
		assertEquals(1, back.fontFace);
		assertEquals(1, back.fontSize);
		// 200, 100, 50 are 0xC8, 0x64, 0x32.
		assertEquals(0xC86432, back.color.rgb);
		assertEquals(7, back.pickerX);
		assertEquals(3, back.pickerY);
	}
}
