/*
 * Base for full-screen game canvases. Construction enables full-screen mode, and game-action
 * lookup adds one extra key code that maps to FIRE.
 */
package net.melsafen;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class BaseCanvas extends GameCanvas
{

	public static boolean enabled;
	public static boolean flag;

	protected BaseCanvas(boolean suppressKeyEvents)
	{
		super(suppressKeyEvents);
		this.setFullScreenMode(true);
	}

	// key code -20 is reported as FIRE
	public int getGameAction(int keyCode)
	{
		if (keyCode == -20)
			return FIRE;
		// Every other key code uses the platform's own mapping.
		return super.getGameAction(keyCode);
	}

}
