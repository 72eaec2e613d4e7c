package net.melsafen.ertebat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.melsafen.Color;
import net.melsafen.ItemList;
import net.melsafen.PolygonShape;
import net.melsafen.BaseCanvas;
import net.melsafen.PointerCanvas;
import net.melsafen.ImageFont;
import net.melsafen.SpriteRegion;
import net.melsafen.ImageRegion;
import net.melsafen.SaveData;
import net.melsafen.SlotStore;

public abstract class BaseScene extends PointerCanvas {
	private Image sceneImage;
	protected Image actionsImage;
	private SpriteRegion cursor;
	private SpriteRegion auto, touchPt;
	protected SlotStore slotStore;
	protected SaveData gameModel;
	protected short mode;
	private boolean picking;
	private int count;
	private volatile boolean inputEnabled;
	private long lastKeyTime;
	private Image netBuffer;
	private Graphics bufferGraphics;
	private ImageRegion[][] buttonSprites;
	private boolean arrowLeft;
	private boolean arrowRight;
	private boolean arrowE;
	private ItemList touchAreas;
	private PolygonShape[][] buttonAreas;
	private PolygonShape cordon;
	private ImageFont layer2;
	public ImageFont layer1;
	public static int flag__;
	private static final String[] STRINGS;

	static {
		STRINGS = new String[] { decode(""), decode(""), decode("") };
	}

	// Decodes an obfuscated string literal by XOR with a repeating five-value key.
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 64;
				break;
			case 1:
				key = 97;
				break;
			case 2:
				key = 95;
				break;
			case 3:
				key = 54;
				break;
			default:
				key = 102;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

	protected BaseScene(boolean bl) {
		super(false);
	}

	public void setupScene() {
		int i = flag__;
		ImageFont.clearCache();
		sceneImage = ErtebatMidlet.resources.getImage(ErtebatMidlet.getFullPrefix() + STRINGS[1]);
		actionsImage = ErtebatMidlet.resources.getImage(ErtebatMidlet.getPathPrefix() + STRINGS[0]);
		buttonSprites = ErtebatMidlet.instance.config.tiles;
		netBuffer = ErtebatMidlet.instance.buffer;
		bufferGraphics = netBuffer.getGraphics();
		cursor = new SpriteRegion(actionsImage, ErtebatMidlet.layout.sceneName);
		auto = new SpriteRegion(actionsImage, ErtebatMidlet.layout.menuName);
		touchPt = new SpriteRegion(actionsImage, ErtebatMidlet.layout.honeyTwinkle);
		count = 3000;
		inputEnabled = true;
		picking = false;
		arrowLeft = false;
		arrowRight = false;
		arrowE = false;
		layer2 = ImageFont.load(ErtebatMidlet.layout.fontType,
				ErtebatMidlet.getPalette());
		buildTouchAreas();
		if (usesPointer()) {
			areas = touchAreas;
		}
		lastKeyTime = System.currentTimeMillis();
		if (i != 0) {
			BaseCanvas.flag = !BaseCanvas.flag;
		}
	}

	public void paint(Graphics graphics) {
		int i = flag__;
		try {
			graphics.translate(
					getWidth() / 2 - ErtebatMidlet.panelWidth / 2,
					getHeight() / 2 - ErtebatMidlet.panelHeight / 2);
			graphics.setClip(0, 0, ErtebatMidlet.panelWidth,
					ErtebatMidlet.panelHeight);
			bufferGraphics.drawImage(sceneImage, 0, 0, 20);
			touchPt.render(bufferGraphics, 0, ErtebatMidlet.layout.touchPtX,
					ErtebatMidlet.layout.touchPtY, 20);
			buttonSprites[6][arrowLeft ? 1 : 0].draw(
					bufferGraphics, 0, 0, ErtebatMidlet.panelHeight, 36);
			buttonSprites[8][arrowRight ? 1 : 0].draw(
					bufferGraphics, 0, ErtebatMidlet.panelWidth,
					ErtebatMidlet.panelHeight, 40);
			draw(bufferGraphics);
			layer2.drawPlain(gameModel.options[gameModel.level],
					bufferGraphics, ErtebatMidlet.layout.textX,
					ErtebatMidlet.layout.firstRowY, 17);
			layer2.drawPlain(gameModel.labels[gameModel.best],
					bufferGraphics, ErtebatMidlet.layout.textX,
					ErtebatMidlet.layout.secondRowY, 17);
			bufferGraphics.setColor(gameModel.position.red, gameModel.position.green,
					gameModel.position.blue);
			bufferGraphics.fillRect(ErtebatMidlet.layout.colorSwatch.x,
					ErtebatMidlet.layout.colorSwatch.y,
					ErtebatMidlet.layout.colorSwatch.width,
					ErtebatMidlet.layout.colorSwatch.height);

			switch (count % 3) {
			case 0:
				cursor.render(bufferGraphics, 0, ErtebatMidlet.layout.textX,
						ErtebatMidlet.layout.firstRowY, 17);
				if (i == 0) {
					break;
				}
			case 1:
				cursor.render(bufferGraphics, 0, ErtebatMidlet.layout.textX,
						ErtebatMidlet.layout.secondRowY, 17);
				if (i == 0) {
					break;
				}
			case 2:
				buttonSprites[10][arrowE ? 1 : 0].draw(
						bufferGraphics, 0, ErtebatMidlet.panelWidth / 2,
						ErtebatMidlet.panelHeight, 33);
				if (!picking) {
					auto.render(bufferGraphics, 0,
							ErtebatMidlet.layout.pickerArea.x + 2,
							ErtebatMidlet.layout.pickerArea.y + 2, 20);
				}
				break;
			}
			graphics.drawImage(netBuffer, 0, 0, 20);
			if (picking) {
				graphics.setClip(ErtebatMidlet.layout.pickerArea.x,
						ErtebatMidlet.layout.pickerArea.y,
						ErtebatMidlet.layout.pickerArea.width,
						ErtebatMidlet.layout.pickerArea.height);
				graphics.setColor(255, 255, 255);
				graphics.drawArc(ErtebatMidlet.layout.pickerArea.x - 2 + gameModel.moves,
						ErtebatMidlet.layout.pickerArea.y - 2 + gameModel.steps, 5, 5, 0,
						360);
			}
			if (ErtebatMidlet.initialized) {
				graphics.setClip(0, 0, ErtebatMidlet.panelWidth,
						ErtebatMidlet.panelHeight);
				graphics.setColor(0, 0, 0);
				long l = Runtime.getRuntime().totalMemory();
				long l1 = l - Runtime.getRuntime().freeMemory();
				graphics.drawString(l1 / 1024L + STRINGS[2] + l / 1024L + "", 0, 0,
						20);
				paintAreas(graphics);
			}

			return;

		}

		catch (Throwable throwable) {
			return;
		}
	}

	public void releaseResources() {
		int i = flag__;
		sceneImage = null;
		actionsImage = null;
		cursor = null;
		auto = null;
		slotStore = null;
		netBuffer = null;
		bufferGraphics = null;
		buttonSprites = null;
		touchAreas = null;
		buttonAreas = null;
		cordon = null;
		layer1 = null;
		System.gc();

		if (BaseCanvas.flag) {
			i++;
			flag__ = i;
		}

	}

	// Takes the colour under the picker position from the back buffer.
	private void render() {
		int[] rgb = new int[1];
		netBuffer.getRGB(rgb, 0, 1, ErtebatMidlet.layout.pickerArea.x + gameModel.moves,
				ErtebatMidlet.layout.pickerArea.y + gameModel.steps, 1, 1);
		gameModel.position = new Color(rgb[0]);
	}

	protected void keyRepeated(int key) {
		keyPressed(key);
	}

	protected final void lockInput() {
		inputEnabled = false;
		ErtebatMidlet.instance.showMenu();
	}

	protected void keyPressed(int key) {
		int i1 = flag__;
		if (inputEnabled && System.currentTimeMillis() - lastKeyTime > 250L) {
			if (key == -6) {
				lastKeyTime = System.currentTimeMillis();
				arrowLeft = true;
				repaint();
				serviceRepaints();

				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					;
				}

				arrowLeft = false;
				SlotStore.save(gameModel);
				lockInput();
			} else if (key == -7) {
				lastKeyTime = System.currentTimeMillis();
				arrowRight = true;
				repaint();
				serviceRepaints();

				try {
					Thread.sleep(200L);
				} catch (InterruptedException e) {
					;
				}

				arrowRight = false;
				inputEnabled = false;
				SlotStore.save(gameModel);
				count = 3000;
				picking = false;
				nextPhase();
				inputEnabled = true;
				lastKeyTime = System.currentTimeMillis();
				repaint();
			} else {
				switch (getGameAction(key)) {
				case 1:
					if (!picking) {
						count--;
						if (i1 == 0) {
							break;
						}
					}

					gameModel.steps -= 2;
					if (gameModel.steps < 0) {
						gameModel.steps = 0;
					}

					render();
					break;
				case 2:
					if (!picking) {
						switch (count % 3) {
						case 0:
							gameModel.level = (short) ((gameModel.level + 1) % 2);
							loadFont();
							if (i1 == 0) {
								break;
							}
						case 1:
							gameModel.best = (short) ((gameModel.best + 1) % 2);
							loadFont();
							break;
						default:
							break;
						}
						if (i1 == 0) {
							break;
						}
					}

					gameModel.moves -= 2;
					if (gameModel.moves < 0) {
						gameModel.moves = 0;
					}

					render();
					break;
				case 5:
					if (!picking) {
						switch (count % 3) {
						case 0:
							gameModel.level = (short) ((gameModel.level + 1) % 2);
							loadFont();
							if (i1 == 0) {
								break;
							}
						case 1:
							gameModel.best = (short) ((gameModel.best + 1) % 2);
							loadFont();
							break;
						default:
							break;
						}
						if (i1 == 0) {
							break;
						}
					}

					gameModel.moves += 2;
					if (gameModel.moves > ErtebatMidlet.layout.pickerArea.width - 2) {
						gameModel.moves = (short) (ErtebatMidlet.layout.pickerArea.width - 2);
					}

					render();
					break;
				case 6:
					if (!picking) {
						count++;
						if (i1 == 0) {
							break;
						}
					}

					gameModel.steps += 2;
					if (gameModel.steps > ErtebatMidlet.layout.pickerArea.height - 2) {
						gameModel.steps = (short) (ErtebatMidlet.layout.pickerArea.height - 2);
					}

					render();
					break;
				case 8:
					if (count % 3 == 2) {
						arrowE = true;
						repaint();
						serviceRepaints();

						try {
							Thread.sleep(200L);
						} catch (InterruptedException e) {
							;
						}

						arrowE = false;
						picking = !picking;
					}
					break;
				default:
					break;
				}
			}
			repaint();
		}

	}

	protected final boolean keepPressed(PolygonShape shape) {
		if (shape.equals(cordon)) {
			count = 3002;
			picking = true;
			repaint();
			gameModel.steps = (short) (shape.offsetY - ErtebatMidlet.layout.pickerArea.y - 2);
			if (gameModel.steps < 0) {
				gameModel.steps = 0;
			}
			if (gameModel.steps > ErtebatMidlet.layout.pickerArea.height - 2) {
				gameModel.steps = (short) (ErtebatMidlet.layout.pickerArea.height - 2);
			}
			gameModel.moves = (short) (shape.offsetX - ErtebatMidlet.layout.pickerArea.x - 2);
			if (gameModel.moves < 0) {
				gameModel.moves = 0;
			}
			if (gameModel.moves > ErtebatMidlet.layout.pickerArea.width - 2) {
				gameModel.moves = (short) (ErtebatMidlet.layout.pickerArea.width - 2);
			}
			render();
			repaint();
			return true;
		}

		return false;
	}

	protected final boolean allowsPress(PolygonShape shape) {
		int i = flag__;
		int row = 0;

		while (row < buttonAreas.length) {
			PolygonShape[] rowAreas = buttonAreas[row];
			if (i != 0) {
				return false;
			}

			for (int column = 0; column < rowAreas.length; column++) {
				if (shape.equals(rowAreas[column])) {
					if (count % 3 != row) {
						count = row + 3000;
					}

					// the outer buttons act like left/right keys, the middle one selects the row
					switch (column) {
					case 0:
						picking = false;
						keyPressed(1076);
						return false;
					case 1:
						picking = false;
						repaint();
						return false;
					case 2:
						picking = false;
						keyPressed(1078);
						return false;
					default:
						return false;
					}
				}
			}

			if (shape.equals(cordon)) {
				count = 3002;
				picking = true;
				repaint();
				gameModel.steps = (short) (shape.offsetY - ErtebatMidlet.layout.pickerArea.y - 2);
				if (gameModel.steps < 0) {
					gameModel.steps = 0;
				}
				if (gameModel.steps > ErtebatMidlet.layout.pickerArea.height - 2) {
					gameModel.steps = (short) (ErtebatMidlet.layout.pickerArea.height - 2);
				}
				gameModel.moves = (short) (shape.offsetX - ErtebatMidlet.layout.pickerArea.x - 2);
				if (gameModel.moves < 0) {
					gameModel.moves = 0;
				}
				if (gameModel.moves > ErtebatMidlet.layout.pickerArea.width - 2) {
					gameModel.moves = (short) (ErtebatMidlet.layout.pickerArea.width - 2);
				}
				render();
				repaint();
				return false;
			}

			row++;
		}

		return true;
	}

	private void buildTouchAreas() {
		int i = flag__;
		if (!usesPointer()) {
			return;
		}
		touchAreas = new ItemList();
		PolygonShape leftKey = new PolygonShape(new int[] { 0,
				ErtebatMidlet.panelWidth / 3, ErtebatMidlet.panelWidth / 3, 0 },
				new int[] { ErtebatMidlet.panelHeight - 20,
						ErtebatMidlet.panelHeight - 20,
						ErtebatMidlet.panelHeight, ErtebatMidlet.panelHeight }, -6);
		PolygonShape rightKey = new PolygonShape(new int[] {
				ErtebatMidlet.panelWidth / 3 << 1, ErtebatMidlet.panelWidth,
				ErtebatMidlet.panelWidth, ErtebatMidlet.panelWidth / 3 << 1 },
				new int[] { ErtebatMidlet.panelHeight - 20,
						ErtebatMidlet.panelHeight - 20,
						ErtebatMidlet.panelHeight, ErtebatMidlet.panelHeight }, -7);
		PolygonShape fireKey = new PolygonShape(new int[] {
				ErtebatMidlet.panelWidth / 3, ErtebatMidlet.panelWidth / 3 << 1,
				ErtebatMidlet.panelWidth / 3 << 1, ErtebatMidlet.panelWidth / 3 },
				new int[] { ErtebatMidlet.panelHeight - 20,
						ErtebatMidlet.panelHeight - 20,
						ErtebatMidlet.panelHeight, ErtebatMidlet.panelHeight }, 1077);
		buttonAreas = new PolygonShape[2][3];
		buttonAreas[0][0] = new PolygonShape(24, 125, 18, 27);
		buttonAreas[0][1] = new PolygonShape(44, 125, 100, 27);
		buttonAreas[0][2] = new PolygonShape(146, 125, 18, 27);
		buttonAreas[1][0] = new PolygonShape(24, 161, 18, 27);
		buttonAreas[1][1] = new PolygonShape(44, 161, 100, 27);
		buttonAreas[1][2] = new PolygonShape(146, 161, 18, 27);
		cordon = new PolygonShape(ErtebatMidlet.layout.pickerArea.x,
				ErtebatMidlet.layout.pickerArea.y,
				ErtebatMidlet.layout.pickerArea.width,
				ErtebatMidlet.layout.pickerArea.height);
		for (int row = 0; row < buttonAreas.length; row++) {
			PolygonShape[] rowAreas = buttonAreas[row];
			if (i != 0) {
				return;
			}
			for (int column = 0; column < rowAreas.length; column++) {
				touchAreas.add(rowAreas[column]);
			}
		}
		touchAreas.add(leftKey);
		touchAreas.add(rightKey);
		touchAreas.add(fireKey);
		touchAreas.add(cordon);
	}

	protected abstract void loadFont();

	protected abstract void draw(Graphics paramGraphics);

	protected abstract void nextPhase();

}
