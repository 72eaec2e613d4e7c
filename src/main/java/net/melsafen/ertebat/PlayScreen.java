package net.melsafen.ertebat;

import javax.microedition.lcdui.Graphics;

import net.melsafen.BitmapFont;
import net.melsafen.ImageRegion;

public final class PlayScreen extends BaseGameScreen {
	private ImageRegion introSprite;
	private ImageRegion mainSprite;
	private ImageRegion resultSprite;
	public static boolean bonusEnabled;

	public PlayScreen() {
		super(false);
	}

	public final void start() {
		super.start();
		mode = 0;
		style = new ErtebatMenuFactory().createResume();
		loadPreviewFont();
		introSprite = new ImageRegion(spriteSheet, ErtebatMidlet.layout.introFrame);
		mainSprite = new ImageRegion(spriteSheet, ErtebatMidlet.layout.mainFrame);
		if (bonusEnabled)
			resultSprite = new ImageRegion(spriteSheet, ErtebatMidlet.layout.resultFrame);
	}

	public final void release() {
		super.release();
		introSprite = null;
		mainSprite = null;
		resultSprite = null;
	}

	protected final void loadPreviewFont() {
		boolean flow = BaseGameScreen.flowFlag;
		switch (mode) {
		case 0:
			previewFont = BitmapFont.getFont(ErtebatMidlet.layout.labelGrid[style.fontFace][0][style.fontSize],
					ErtebatMidlet.loadScoreTable());
			if (!flow) {
				previewFont.preloadPages();
				break;
			}
		case 1:
			previewFont = BitmapFont.getFont(ErtebatMidlet.layout.labelGrid[style.fontFace][1][style.fontSize],
					ErtebatMidlet.loadScoreTable());
			if (!flow) {
				previewFont.preloadPages();
				break;
			}
			previewFont = BitmapFont.getFont(ErtebatMidlet.layout.labelGrid[style.fontFace][3][style.fontSize],
					ErtebatMidlet.loadScoreTable());
			previewFont.preloadPages();
			break;
		case 2:
			previewFont = BitmapFont.getFont(ErtebatMidlet.layout.labelGrid[style.fontFace][3][style.fontSize],
					ErtebatMidlet.loadScoreTable());
			previewFont.preloadPages();
			break;
		default:
			previewFont.preloadPages();
			break;
		}

	}

	protected final void drawContent(Graphics graphics) {
        switch (mode) {
            case 0:
                introSprite.draw(graphics, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.padding, Graphics.TOP | Graphics.HCENTER);
                previewFont.drawStyledLocalizedText(style.title, graphics, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.innerPadding, Graphics.TOP | Graphics.HCENTER, style.color);
                break;
            case 1:
                mainSprite.draw(graphics, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.padding, Graphics.TOP | Graphics.HCENTER);
                previewFont.drawStyledLocalizedText(style.title, graphics, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.innerPadding, Graphics.TOP | Graphics.HCENTER, style.color);
                break;
            case 2:
                resultSprite.draw(graphics, 0, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.padding, Graphics.TOP | Graphics.HCENTER);
                previewFont.drawStyledText(style.title, graphics, ErtebatMidlet.screenWidth / 2, ErtebatMidlet.layout.innerPadding, Graphics.TOP | Graphics.HCENTER, style.color);
        }
    }

	protected final void advanceState() {
        switch (mode) {
            case 0:
                style = style.createNewGame();
                BitmapFont.clearCache();
                mode = 1;
                loadPreviewFont();
                break;
            case 1:
                if (bonusEnabled) {
                    style = style.createSettings();
                    BitmapFont.clearCache();
                    mode = 2;
                    loadPreviewFont();
                } else {
                    BitmapFont.clearCache();
                    lockInput();
                }
                break;
            case 2:
                BitmapFont.clearCache();
                lockInput();
                break;
        }
    }
}
