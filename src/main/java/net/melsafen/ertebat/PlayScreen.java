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
		state = new ErtebatMenuFactory();
		state = state.createResume();
		loadFrame();
		introSprite = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.introFrame);
		mainSprite = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.mainFrame);
		if (bonusEnabled)
			resultSprite = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.resultFrame);
	}

	public final void release() {
		super.release();
		introSprite = null;
		mainSprite = null;
		resultSprite = null;
	}

	protected final void loadFrame() {
		boolean bool = BaseGameScreen.flowFlag;
		switch (mode) {
		case 0:
			currentAnimation = BitmapFont.getFont(ErtebatMidlet.gameConfig.labelGrid[state.score][0][state.lives],
					ErtebatMidlet.loadScoreTable());
			if (!bool) {
				currentAnimation.preloadPages();
				break;
			}
		case 1:
			currentAnimation = BitmapFont.getFont(ErtebatMidlet.gameConfig.labelGrid[state.score][1][state.lives],
					ErtebatMidlet.loadScoreTable());
			if (!bool) {
				currentAnimation.preloadPages();
				break;
			}
			currentAnimation = BitmapFont.getFont(ErtebatMidlet.gameConfig.labelGrid[state.score][3][state.lives],
					ErtebatMidlet.loadScoreTable());
			currentAnimation.preloadPages();
			break;
		case 2:
			currentAnimation = BitmapFont.getFont(ErtebatMidlet.gameConfig.labelGrid[state.score][3][state.lives],
					ErtebatMidlet.loadScoreTable());
			currentAnimation.preloadPages();
			break;
		default:
			currentAnimation.preloadPages();
			break;
		}

	}

	protected final void drawContent(Graphics graphics) {
        switch (mode) {
            case 0:
                introSprite.draw(graphics, 0, ErtebatMidlet.firstShort / 2, ErtebatMidlet.gameConfig.padding, 17);
                currentAnimation.drawStyledLocalizedText(state.title, graphics, ErtebatMidlet.firstShort / 2, ErtebatMidlet.gameConfig.innerPadding, 17, state.color);
                break;
            case 1:
                mainSprite.draw(graphics, 0, ErtebatMidlet.firstShort / 2, ErtebatMidlet.gameConfig.padding, 17);
                currentAnimation.drawStyledLocalizedText(state.title, graphics, ErtebatMidlet.firstShort / 2, ErtebatMidlet.gameConfig.innerPadding, 17, state.color);
                break;
            case 2:
                resultSprite.draw(graphics, 0, ErtebatMidlet.firstShort / 2, ErtebatMidlet.gameConfig.padding, 17);
                currentAnimation.drawStyledText(state.title, graphics, ErtebatMidlet.firstShort / 2, ErtebatMidlet.gameConfig.innerPadding, 17, state.color);
        }
    }

	protected final void advanceState() {
        switch (mode) {
            case 0:
                state = state.createNewGame();
                BitmapFont.clearCache();
                mode = 1;
                loadFrame();
                break;
            case 1:
                if (bonusEnabled) {
                    state = state.createSettings();
                    BitmapFont.clearCache();
                    mode = 2;
                    loadFrame();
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
