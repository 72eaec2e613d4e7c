package net.melsafen.ertebat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.melsafen.BaseCanvas;
import net.melsafen.BitmapFont;
import net.melsafen.Color;
import net.melsafen.ImageRegion;
import net.melsafen.ItemList;
import net.melsafen.Polygon;
import net.melsafen.Menu;
import net.melsafen.TouchCanvas;

public abstract class BaseGameScreen extends TouchCanvas {
	private Image background;
	protected Image spriteSheet;
	private ImageRegion arrowSprite;
	private ImageRegion cursorSprite;
	private ImageRegion hintSprite;
	protected Menu state;
	protected short mode;
	private boolean dragging;
	private int phase;
	private volatile boolean inputEnabled;
	private long lastActionTime;
	private Image backBuffer;
	private Graphics bufferGraphics;
	private ImageRegion[][] spriteGrid;
	private boolean pressedLeft;
	private boolean pressedRight;
	private boolean pressedFire;
	private ItemList touchRegions;
	private Polygon[][] buttonRegions;
	private Polygon screenRegion;
	private BitmapFont dialogue;
	public BitmapFont currentAnimation;
	public static boolean flowFlag;
	private static final String[] strings;

	// Decodes the XOR-encoded string table.
	static {
		String[] decoded = new String[3];
		String[] encoded = {"", "#", "8"};
		for (int index = 0; index < encoded.length; index++) {
			char[] cs = encoded[index].toCharArray();
			int position = 0;
			while (position < cs.length) {
				int key;
				switch (position % 5) {
				case 0:
					key = 83;
					break;
				case 1:
					key = 118;
					break;
				case 2:
					key = 26;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 62;
					break;
				}
				cs[position] = (char) (cs[position] ^ key);
				position++;
			}
			decoded[index] = (new String(cs)).intern();
		}
		strings = decoded;
	}

	protected BaseGameScreen(boolean bool) {
		super(false);
	}

	protected abstract void advanceState();

	protected abstract void drawContent(Graphics graphics);

	public void start() {
		boolean bool = flowFlag;
		BitmapFont.clearCache();
		background = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefixWithSuffix() + strings[1]);
		spriteSheet = ErtebatMidlet.resources.loadImage(ErtebatMidlet.getResourcePrefix() + strings[2]);
		spriteGrid = ErtebatMidlet.instance.config.tiles;
		backBuffer = ErtebatMidlet.instance.backBuffer;
		bufferGraphics = backBuffer.getGraphics();
		arrowSprite = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.leftFrame);
		cursorSprite = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.rightFrame);
		hintSprite = new ImageRegion(spriteSheet, ErtebatMidlet.gameConfig.fireFrame);
		phase = 3000;
		inputEnabled = true;
		dragging = false;
		pressedLeft = false;
		pressedRight = false;
		pressedFire = false;
		dialogue = BitmapFont.getFont(ErtebatMidlet.gameConfig.titleText, ErtebatMidlet.loadScoreTable());
		initRegions();
		if (isPointerUsable())
			scene = touchRegions;
		lastActionTime = System.currentTimeMillis();
		if (bool)
			BaseCanvas.enabled = !BaseCanvas.enabled;
	}

	public void paint(Graphics graphics) {
		boolean bool = flowFlag;
		try {
			graphics.translate(getWidth() / 2 - ErtebatMidlet.firstShort / 2,
					getHeight() / 2 - ErtebatMidlet.secondShort / 2);
			graphics.setClip(0, 0, ErtebatMidlet.firstShort,
					ErtebatMidlet.secondShort);
			bufferGraphics.drawImage(background, 0, 0, 20);
			hintSprite.draw(bufferGraphics, 0, ErtebatMidlet.gameConfig.textHeight,
					ErtebatMidlet.gameConfig.textWidth, 20);
			spriteGrid[6][pressedLeft ? 1 : 0].draw(bufferGraphics, 0, 0,
					ErtebatMidlet.secondShort, 36);
			spriteGrid[8][pressedRight ? 1 : 0].draw(bufferGraphics,
					0, ErtebatMidlet.firstShort, ErtebatMidlet.secondShort,
					40);
			drawContent(bufferGraphics);
			dialogue.drawLocalizedText(state.names[state.score],
					bufferGraphics, ErtebatMidlet.gameConfig.mainY,
					ErtebatMidlet.gameConfig.secondY, 17);
			dialogue.drawLocalizedText(state.values[state.lives],
					bufferGraphics, ErtebatMidlet.gameConfig.mainY,
					ErtebatMidlet.gameConfig.thirdY, 17);
			bufferGraphics
					.setColor(state.color.red, state.color.green, state.color.blue);
			bufferGraphics.fillRect(ErtebatMidlet.gameConfig.bannerRect.startX,
					ErtebatMidlet.gameConfig.bannerRect.startY, ErtebatMidlet.gameConfig.bannerRect.endX,
					ErtebatMidlet.gameConfig.bannerRect.endY);
			// phase % 3 selects the active row: 0 and 1 are the text rows, 2 is the colour area
			switch (phase % 3) {
			case 0:
				arrowSprite.draw(bufferGraphics, 0, ErtebatMidlet.gameConfig.mainY,
						ErtebatMidlet.gameConfig.secondY, 17);
				if (!bool)
					break;
			case 1:
				arrowSprite.draw(bufferGraphics, 0, ErtebatMidlet.gameConfig.mainY,
						ErtebatMidlet.gameConfig.thirdY, 17);
				if (!bool)
					break;
			case 2:
				spriteGrid[10][pressedFire ? 1 : 0].draw(bufferGraphics, 0,
						ErtebatMidlet.firstShort / 2, ErtebatMidlet.secondShort, 33);
				if (!dragging)
					cursorSprite.draw(bufferGraphics, 0,
							ErtebatMidlet.gameConfig.touchRect.startX + 2, ErtebatMidlet.gameConfig.touchRect.startY + 2,
							20);
				break;
			}
			graphics.drawImage(backBuffer, 0, 0, 20);
			if (dragging) {
				graphics.setClip(ErtebatMidlet.gameConfig.touchRect.startX,
						ErtebatMidlet.gameConfig.touchRect.startY, ErtebatMidlet.gameConfig.touchRect.endX,
						ErtebatMidlet.gameConfig.touchRect.endY);
				graphics.setColor(255, 255, 255);
				graphics.drawArc(
                        ErtebatMidlet.gameConfig.touchRect.startX - 2 + state.bonus,
                        ErtebatMidlet.gameConfig.touchRect.startY - 2 + state.difficulty, 5, 5,
                        0, 360);
            }
			if (ErtebatMidlet.initialized) {
				graphics.setClip(0, 0, ErtebatMidlet.firstShort, ErtebatMidlet.secondShort);
				graphics.setColor(0, 0, 0);
                long totalMemory = Runtime.getRuntime().totalMemory();
                long usedMemory = totalMemory - Runtime.getRuntime().freeMemory();
                String string = new StringBuffer().append(usedMemory / 1024L)
						.append(strings[0]).append(totalMemory / 1024L)
						.append("").toString();
                graphics.drawString(string, 0, 0, 20);
                paintItems(graphics);
            }
        } catch (Throwable throwable) {
		}
	}

	public void release() {
		boolean bool = flowFlag;
		background = null;
		spriteSheet = null;
		arrowSprite = null;
		cursorSprite = null;
		state = null;
		backBuffer = null;
		bufferGraphics = null;
		spriteGrid = null;
		touchRegions = null;
		buttonRegions = null;
		screenRegion = null;
		currentAnimation = null;
		System.gc();
		if (BaseCanvas.enabled)
			flowFlag = !bool;
	}

    private void sampleCursorColor() {
        int[] pixel = new int[1];
        backBuffer.getRGB(pixel, 0, 1,
                ErtebatMidlet.gameConfig.touchRect.startX + state.bonus,
                ErtebatMidlet.gameConfig.touchRect.startY + state.difficulty, 1, 1);
        state.color = new Color(pixel[0]);
    }

    @Override
	protected void keyRepeated(int i) {
		keyPressed(i);
	}

	protected final void lockInput() {
		inputEnabled = false;
		ErtebatMidlet.instance.showMenu();
	}

	protected void keyPressed(int i) {
		boolean bool = flowFlag;
		if (!inputEnabled)
			return;
		if (System.currentTimeMillis() - lastActionTime <= 250L)
			return;
		if (i == -6) {
			lastActionTime = System.currentTimeMillis();
			pressedLeft = true;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(200L);
			} catch (InterruptedException interruptedexception) {
			}
			pressedLeft = false;
			state.save();
			lockInput();
		} else if (i == -7) {
			lastActionTime = System.currentTimeMillis();
			pressedRight = true;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(200L);
			} catch (InterruptedException interruptedexception) {
			}
			pressedRight = false;
			inputEnabled = false;
			state.save();
			phase = 3000;
			dragging = false;
			advanceState();
			inputEnabled = true;
			lastActionTime = System.currentTimeMillis();
			repaint();
		} else {
			switch (getGameAction(i)) {
			case 1:
				if (!dragging) {
					phase--;
					if (!bool)
						break;
				}
				state.difficulty-=2;
				if (state.difficulty < 0)
					state.difficulty = 0;
				sampleCursorColor();
				break;
			case 2:
				if (!dragging) {
					switch (phase
							% 3) {
						case 0:
							state.score = (short) ((state.score + 1) % 2);
							loadFrame();
							if (bool) {
								state.lives = (short) ((state.lives + 1) % 2);
								loadFrame();
								break;
							}
							break;
						case 1:
							state.lives = (short) ((state.lives + 1) % 2);
							loadFrame();
							break;
						default:
							break;
					}
					if (!bool)
						break;
				}
				state.bonus-=2;
				if (state.bonus < 0)
					state.bonus = 0;
				sampleCursorColor();
				break;
			case 5:
				if (!dragging) {
					switch (phase % 3) {
						case 0:
							state.score = (short) ((state.score + 1) % 2);
							loadFrame();
							if (bool) {
								state.lives = (short) ((state.lives + 1) % 2);
								loadFrame();
								break;
							}
							break;
						case 1:
							state.lives = (short) ((state.lives + 1) % 2);
							loadFrame();
							break;
						default:
							break;
					}
					if (!bool)
						break;
				}
				state.bonus+=2;
				if (state.bonus > ErtebatMidlet.gameConfig.touchRect.endX - 2)
					state.bonus = (short) (ErtebatMidlet.gameConfig.touchRect.endX - 2);
				sampleCursorColor();
				break;
			case 6:
				if (!dragging) {
					phase++;
					if (!bool)
						break;
				}
				state.difficulty+=2;
				if (state.difficulty > ErtebatMidlet.gameConfig.touchRect.endY - 2)
					state.difficulty = (short) (ErtebatMidlet.gameConfig.touchRect.endY - 2);
				sampleCursorColor();
				break;
			case 8:
				if (phase % 3 == 2) {
					pressedFire = true;
					repaint();
					serviceRepaints();
					try {
						Thread.sleep(200L);
					} catch (InterruptedException interruptedexception) {
					}
					pressedFire = false;
					dragging = !dragging;
				}
				break;
			}
		}
		repaint();
	}

	protected final boolean onDrag(Polygon polygon) {
		if (polygon.equals(screenRegion)) {
			phase = 3002;
			dragging = true;
			repaint();
			state.difficulty = (short) (polygon.offsetY - ErtebatMidlet.gameConfig.touchRect.startY - 2);
			if (state.difficulty < 0)
				state.difficulty = 0;
			if (state.difficulty > ErtebatMidlet.gameConfig.touchRect.endY - 2)
				state.difficulty = (short) (ErtebatMidlet.gameConfig.touchRect.endY - 2);
			state.bonus = (short) (polygon.offsetX - ErtebatMidlet.gameConfig.touchRect.startX - 2);
			if (state.bonus < 0)
				state.bonus = 0;
			if (state.bonus > ErtebatMidlet.gameConfig.touchRect.endX - 2)
				state.bonus = (short) (ErtebatMidlet.gameConfig.touchRect.endX - 2);
			sampleCursorColor();
			repaint();
			return true;
		}
		return false;
	}

	// Returns true only when the press hit neither a button nor the colour area.
	protected final boolean onPress(Polygon polygon) {
		boolean bool = flowFlag;
		for (int i = 0; i < buttonRegions.length; i++) {
			Polygon[] polygons = buttonRegions[i];
			if (bool)
				return false;
			for (int column = 0; column < polygons.length; column++) {
				if (polygon.equals(polygons[column])) {
					if (phase % 3 != i)
						phase = 3000 + i;
					switch (column) {
					case 0:
						dragging = false;
						keyPressed(1076);
						break;
					case 1:
						dragging = false;
						repaint();
						break;
					case 2:
						dragging = false;
						keyPressed(1078);
						break;
					default:
						break;
					}
					return false;
				}
			}
			if (polygon.equals(screenRegion)) {
				phase = 3002;
				dragging = true;
				repaint();
				state.difficulty = (short) (polygon.offsetY - ErtebatMidlet.gameConfig.touchRect.startY - 2);
				if (state.difficulty < 0)
					state.difficulty = 0;
				if (state.difficulty > ErtebatMidlet.gameConfig.touchRect.endY - 2)
					state.difficulty = (short) (ErtebatMidlet.gameConfig.touchRect.endY - 2);
				state.bonus = (short) (polygon.offsetX - ErtebatMidlet.gameConfig.touchRect.startX - 2);
				if (state.bonus < 0)
					state.bonus = 0;
				if (state.bonus > ErtebatMidlet.gameConfig.touchRect.endX - 2)
					state.bonus = (short) (ErtebatMidlet.gameConfig.touchRect.endX - 2);
				sampleCursorColor();
				repaint();
				return false;
			}
		}
		return true;
	}

	private void initRegions() {
		boolean bool = flowFlag;
		if (!isPointerUsable())
			return;
		touchRegions = new ItemList();
		Polygon polygon = new Polygon(
                new int[]{0, ErtebatMidlet.firstShort / 3,
                        ErtebatMidlet.firstShort / 3, 0},
                new int[]{ErtebatMidlet.secondShort - 20,
                        ErtebatMidlet.secondShort - 20, ErtebatMidlet.secondShort,
						ErtebatMidlet.secondShort}, -6);
		Polygon rightPolygon = new Polygon(new int[] {
				ErtebatMidlet.firstShort / 3 << 1, ErtebatMidlet.firstShort,
				ErtebatMidlet.firstShort, ErtebatMidlet.firstShort / 3 << 1 },
				new int[] { ErtebatMidlet.secondShort - 20, ErtebatMidlet.secondShort - 20,
						ErtebatMidlet.secondShort, ErtebatMidlet.secondShort },
				-7);
		Polygon middlePolygon = new Polygon(new int[] {
				ErtebatMidlet.firstShort / 3, ErtebatMidlet.firstShort / 3 << 1,
				ErtebatMidlet.firstShort / 3 << 1, ErtebatMidlet.firstShort / 3 },
				new int[] { ErtebatMidlet.secondShort - 20, ErtebatMidlet.secondShort - 20,
						ErtebatMidlet.secondShort, ErtebatMidlet.secondShort },
				1077);
		buttonRegions = new Polygon[2][3];
		buttonRegions[0][0] = new Polygon(24, 125, 18, 27);
		buttonRegions[0][1] = new Polygon(44, 125, 100, 27);
		buttonRegions[0][2] = new Polygon(146, 125, 18, 27);
		buttonRegions[1][0] = new Polygon(24, 161, 18, 27);
		buttonRegions[1][1] = new Polygon(44, 161, 100, 27);
		buttonRegions[1][2] = new Polygon(146, 161, 18, 27);
		screenRegion = new Polygon(ErtebatMidlet.gameConfig.touchRect.startX,
                ErtebatMidlet.gameConfig.touchRect.startY, ErtebatMidlet.gameConfig.touchRect.endX,
                ErtebatMidlet.gameConfig.touchRect.endY);
		int i = 0;
		while (i < buttonRegions.length) {
			Polygon[] polygons = buttonRegions[i];
			if (bool)
				return;
			for (int column = 0; column < polygons.length; column++) {
				touchRegions.add(polygons[column]);
			}
            i++;
        }
		touchRegions.add(polygon);
		touchRegions.add(rightPolygon);
		touchRegions.add(middlePolygon);
		touchRegions.add(screenRegion);
	}

	protected abstract void loadFrame();
}
