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
		super.setupScene();
		mode = 0;
		slotStore = ScreenFactory.instance;
		gameModel = slotStore.getFirstSlot();
		loadFont();
		header = new SpriteRegion(actionsImage, ErtebatMidlet.layout.leftSpan);
		arrows = new SpriteRegion(actionsImage, ErtebatMidlet.layout.rightSpan);
	}

	protected final void draw(Graphics graphics) {
		switch (mode) {
		case 0:
			header.render(graphics, 0, ErtebatMidlet.panelWidth / 2,
					ErtebatMidlet.layout.headerY, 17);
			layer1.drawCenteredTinted(gameModel.title, graphics,
					ErtebatMidlet.panelWidth / 2, ErtebatMidlet.layout.titleY, 17,
					gameModel.position);
			return;
		case 1:
			arrows.render(graphics, 0, ErtebatMidlet.panelWidth / 2,
					ErtebatMidlet.layout.headerY, 17);
			layer1.drawCenteredTinted(gameModel.title, graphics,
					ErtebatMidlet.panelWidth / 2, ErtebatMidlet.layout.titleY, 17,
					gameModel.position);
		case 3:
			arrows.render(graphics, 0, ErtebatMidlet.panelWidth / 2,
					ErtebatMidlet.layout.headerY, 17);
			layer1.drawCenteredTinted(gameModel.title, graphics,
					ErtebatMidlet.panelWidth / 2, ErtebatMidlet.layout.titleY, 17,
					gameModel.position);
			break;
		case 2:
			arrows.render(graphics, 0, ErtebatMidlet.panelWidth / 2,
					ErtebatMidlet.layout.headerY, 17);
			layer1.drawCenteredTinted(gameModel.title, graphics,
					ErtebatMidlet.panelWidth / 2, ErtebatMidlet.layout.titleY, 17,
					gameModel.position);
			return;
		default:
			break;
		}
	}

	protected final void loadFont() {
		int i1 = BaseScene.flag__;
		switch (mode) {
		case 0:
			layer1 = ImageFont.load(
					ErtebatMidlet.layout.fontPaths[gameModel.level][0][gameModel.best],
					ErtebatMidlet.getPalette());
			if (i1 == 0) {
				layer1.loadImages();
				return;
			}
		case 2:
			layer1 = ImageFont.load(
					ErtebatMidlet.layout.fontPaths[gameModel.level][1][gameModel.best],
					ErtebatMidlet.getPalette());
			if (i1 == 0) {
				layer1.loadImages();
				return;
			}
		case 1:
			layer1 = ImageFont.load(
					ErtebatMidlet.layout.fontPaths[gameModel.level][1][gameModel.best],
					ErtebatMidlet.getPalette());
			if (i1 == 0) {
				layer1.loadImages();
				return;
			}
			layer1 = ImageFont.load(
					ErtebatMidlet.layout.fontPaths[gameModel.level][1][gameModel.best],
					ErtebatMidlet.getPalette());
			layer1.loadImages();
			return;
		case 3:
			layer1 = ImageFont.load(
					ErtebatMidlet.layout.fontPaths[gameModel.level][1][gameModel.best],
					ErtebatMidlet.getPalette());
			layer1.loadImages();
			return;
		default:
			layer1.loadImages();
		}
	}

	public final void releaseResources() {
		super.releaseResources();
		header = null;
		arrows = null;
	}

	protected final void nextPhase() {
		switch (mode) {
		case 0:
			gameModel = slotStore.getSecondSlot();
			ImageFont.clearCache();
			mode = 2;
			loadFont();
			return;
		case 1:
			gameModel = slotStore.getFourthSlot();
			ImageFont.clearCache();
			mode = 3;
			loadFont();
			return;
		case 2:
			gameModel = slotStore.getThirdSlot();
			ImageFont.clearCache();
			mode = 1;
			loadFont();
			return;
		case 3:
			ImageFont.clearCache();
			lockInput();
			break;
		default:
			break;
		}
	}

}
