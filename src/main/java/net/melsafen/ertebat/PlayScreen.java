/*
 * Runs the picker across two or three pages, each with its own banner, preview font and style.
 * start() builds the first style, and nextPage() replaces the style with one derived from the
 * current style, clears the font cache and reloads the preview font. After the last page it
 * returns to the menu.
 */
package net.melsafen.ertebat;

import javax.microedition.lcdui.Graphics;

import net.melsafen.BitmapFont;
import net.melsafen.ImageRegion;

public final class PlayScreen extends BaseGameScreen {
	private ImageRegion introSprite;
	private ImageRegion mainSprite;
	private ImageRegion resultSprite;
	/**
	 * Must be set before start(), which creates the third banner only when this flag is true.
	 */
	public static boolean hasThirdPage;

	public PlayScreen() {
		super(false);
	}

	public final void start() {
		// Runs first so spriteSheet is loaded before the banners are cut from it and the base
		// state is reset before style is assigned.
		super.start();
		page = 0;
		style = new ErtebatMenuFactory().createPrimaryStyle();
		// Needs style first, since the font name is indexed by its face and size.
		loadPreviewFont();
		introSprite = new ImageRegion(spriteSheet, ErtebatMidlet.layout.firstBannerFrame);
		mainSprite = new ImageRegion(spriteSheet, ErtebatMidlet.layout.secondBannerFrame);
		if (hasThirdPage)
			resultSprite = new ImageRegion(spriteSheet, ErtebatMidlet.layout.thirdBannerFrame);
	}

	public final void release() {
		super.release();
		introSprite = null;
		mainSprite = null;
		resultSprite = null;
	}

	/**
	 * Picks layout.fontNames[face][slot][size], with slot 0, 1 and 3 for pages 0, 1 and 2; e.g.
	 * face 1, size 0 on page 1 uses fontNames[1][1][0]. The chosen font's pages are then
	 * preloaded.
	 */
	protected final void loadPreviewFont() {
		boolean flow = BaseGameScreen.flowFlag;
		switch (page) {
		case 0:
			previewFont = BitmapFont.getFont(ErtebatMidlet.layout.fontNames[style.fontFace][0][style.fontSize],
					ErtebatMidlet.loadScoreTable());
			if (!flow) {
				previewFont.preloadPages();
				break;
			}
		case 1:
			previewFont = BitmapFont.getFont(ErtebatMidlet.layout.fontNames[style.fontFace][1][style.fontSize],
					ErtebatMidlet.loadScoreTable());
			if (!flow) {
				previewFont.preloadPages();
				break;
			}
			previewFont = BitmapFont.getFont(ErtebatMidlet.layout.fontNames[style.fontFace][3][style.fontSize],
					ErtebatMidlet.loadScoreTable());
			previewFont.preloadPages();
			break;
		case 2:
			previewFont = BitmapFont.getFont(ErtebatMidlet.layout.fontNames[style.fontFace][3][style.fontSize],
					ErtebatMidlet.loadScoreTable());
			previewFont.preloadPages();
			break;
		// Any other page keeps the current preview font.
		default:
			previewFont.preloadPages();
			break;
		}

	}

	/**
	 * Draws the page's banner centred at the top padding, then the title in the preview font and
	 * style colour.
	 */
	protected final void drawContent(Graphics graphics) {
        switch (page) {
            case 0:
                introSprite.draw(graphics, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.padding, Graphics.TOP | Graphics.HCENTER);
                previewFont.drawStyledLocalizedText(style.title, graphics, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.previewTitleY, Graphics.TOP | Graphics.HCENTER, style.color);
                break;
            case 1:
                mainSprite.draw(graphics, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.padding, Graphics.TOP | Graphics.HCENTER);
                previewFont.drawStyledLocalizedText(style.title, graphics, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.previewTitleY, Graphics.TOP | Graphics.HCENTER, style.color);
                break;
            case 2:
                resultSprite.draw(graphics, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.padding, Graphics.TOP | Graphics.HCENTER);
                // Page 2 uses drawStyledText rather than the localized variant used on the other
                // pages.
                previewFont.drawStyledText(style.title, graphics, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.previewTitleY, Graphics.TOP | Graphics.HCENTER, style.color);
        }
    }

	/**
	 * Each step clears the font cache before the next page's font is loaded. Page 1 without a
	 * third page, and page 2, end in returnToMenu.
	 */
	protected final void nextPage() {
        switch (page) {
            case 0:
                // The next style is built from the current one before page changes, so
                // loadPreviewFont reads the new face and size.
                style = style.createStyle();
                BitmapFont.clearCache();
                page = 1;
                loadPreviewFont();
                break;
            case 1:
                if (hasThirdPage) {
                    style = style.createAlternateStyle();
                    BitmapFont.clearCache();
                    page = 2;
                    loadPreviewFont();
                } else {
                    BitmapFont.clearCache();
                    returnToMenu();
                }
                break;
            case 2:
                BitmapFont.clearCache();
                returnToMenu();
                break;
        }
    }
}
