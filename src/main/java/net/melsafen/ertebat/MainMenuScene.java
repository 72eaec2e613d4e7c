/*
 * A four-page scene that steps through four slots from the factory's store. Each right soft key
 * saves the current slot and moves page 0 to 2 to 1 to 3, and the soft key on page 3 returns to
 * the menu. Page 0 draws the header sprite and the other pages the arrows sprite, each with the
 * slot title in its chosen colour and title font.
 */
package net.melsafen.ertebat;

import javax.microedition.lcdui.Graphics;

import net.melsafen.ImageFont;
import net.melsafen.SpriteRegion;

public final class MainMenuScene extends BaseScene {
	private SpriteRegion header;
	private SpriteRegion arrows;

	public MainMenuScene() {
		super(false);
	}

	public final void setupScene() {
		// The base setup must run first; page and slot are then set before loadFont, which reads
		// both.
		super.setupScene();
		page = 0;
		slotStore = ScreenFactory.instance;
		slot = slotStore.getFirstSlot();
		loadFont();
		header = new SpriteRegion(spriteSheet, ErtebatMidlet.layout.headerFrame);
		arrows = new SpriteRegion(spriteSheet, ErtebatMidlet.layout.arrowsFrame);
	}

	protected final void draw(Graphics graphics) {
		switch (page) {
		case 0:
			header.render(graphics, 0, ErtebatMidlet.screenWidth / 2,
					ErtebatMidlet.layout.headerY, Graphics.TOP | Graphics.HCENTER);
			titleFont.drawCenteredTinted(slot.title, graphics,
					ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.titleY, Graphics.TOP | Graphics.HCENTER,
					slot.color);
			return;
		case 1:
			arrows.render(graphics, 0, ErtebatMidlet.screenWidth / 2,
					ErtebatMidlet.layout.headerY, Graphics.TOP | Graphics.HCENTER);
			titleFont.drawCenteredTinted(slot.title, graphics,
					ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.titleY, Graphics.TOP | Graphics.HCENTER,
					slot.color);
		case 3:
			arrows.render(graphics, 0, ErtebatMidlet.screenWidth / 2,
					ErtebatMidlet.layout.headerY, Graphics.TOP | Graphics.HCENTER);
			titleFont.drawCenteredTinted(slot.title, graphics,
					ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.titleY, Graphics.TOP | Graphics.HCENTER,
					slot.color);
			break;
		case 2:
			arrows.render(graphics, 0, ErtebatMidlet.screenWidth / 2,
					ErtebatMidlet.layout.headerY, Graphics.TOP | Graphics.HCENTER);
			titleFont.drawCenteredTinted(slot.title, graphics,
					ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.titleY, Graphics.TOP | Graphics.HCENTER,
					slot.color);
			return;
		default:
			break;
		}
	}

	protected final void loadFont() {
		int guard = BaseScene.sceneGuard;
		// Font paths are indexed by face, then a page group (0 for page 0, 1 for pages 1 to 3),
		// then size; the glyph images are loaded right after.
		switch (page) {
		case 0:
			titleFont = ImageFont.load(
					ErtebatMidlet.layout.fontPaths[slot.fontFace][0][slot.fontSize],
					ErtebatMidlet.getFontTree());
			if (guard == 0) {
				titleFont.loadImages();
				return;
			}
		case 2:
			titleFont = ImageFont.load(
					ErtebatMidlet.layout.fontPaths[slot.fontFace][1][slot.fontSize],
					ErtebatMidlet.getFontTree());
			if (guard == 0) {
				titleFont.loadImages();
				return;
			}
		case 1:
			titleFont = ImageFont.load(
					ErtebatMidlet.layout.fontPaths[slot.fontFace][1][slot.fontSize],
					ErtebatMidlet.getFontTree());
			if (guard == 0) {
				titleFont.loadImages();
				return;
			}
			titleFont = ImageFont.load(
					ErtebatMidlet.layout.fontPaths[slot.fontFace][1][slot.fontSize],
					ErtebatMidlet.getFontTree());
			titleFont.loadImages();
			return;
		case 3:
			titleFont = ImageFont.load(
					ErtebatMidlet.layout.fontPaths[slot.fontFace][1][slot.fontSize],
					ErtebatMidlet.getFontTree());
			titleFont.loadImages();
			return;
		default:
			titleFont.loadImages();
		}
	}

	public final void releaseResources() {
		super.releaseResources();
		header = null;
		arrows = null;
	}

	protected final void nextPage() {
		// Each page change clears the font cache before loading the next slot's font; page 3 keeps
		// its slot and leaves for the menu.
		switch (page) {
		case 0:
			slot = slotStore.getSecondSlot();
			ImageFont.clearCache();
			page = 2;
			loadFont();
			return;
		case 1:
			slot = slotStore.getFourthSlot();
			ImageFont.clearCache();
			page = 3;
			loadFont();
			return;
		case 2:
			slot = slotStore.getThirdSlot();
			ImageFont.clearCache();
			page = 1;
			loadFont();
			return;
		case 3:
			ImageFont.clearCache();
			returnToMenu();
			break;
		default:
			break;
		}
	}

}
