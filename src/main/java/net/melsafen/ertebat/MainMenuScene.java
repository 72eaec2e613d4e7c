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
		slot = slotStore.getFirstSlot();
		loadFont();
		header = new SpriteRegion(actionsImage, ErtebatMidlet.layout.leftSpan);
		arrows = new SpriteRegion(actionsImage, ErtebatMidlet.layout.rightSpan);
	}

	protected final void draw(Graphics graphics) {
		switch (mode) {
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
		switch (mode) {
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

	protected final void nextPhase() {
		switch (mode) {
		case 0:
			slot = slotStore.getSecondSlot();
			ImageFont.clearCache();
			mode = 2;
			loadFont();
			return;
		case 1:
			slot = slotStore.getFourthSlot();
			ImageFont.clearCache();
			mode = 3;
			loadFont();
			return;
		case 2:
			slot = slotStore.getThirdSlot();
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
