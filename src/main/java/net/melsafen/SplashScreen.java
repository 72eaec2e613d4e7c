/*
 * Full-screen canvas that shows a splash image centred on screen, either directly or through a
 * progress transition drawn at the image's position. The constructor makes it the current screen
 * of the midlet's display. runFor repaints in a loop until the transition reports finished.
 * waitForExit polls every 50 ms until a key press clears the running flag.
 */
package net.melsafen;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseCanvas
{

	private ImageHolder holder;
	private Image image;

	private short screenWidth;
	private short screenHeight;

	/**
	 * Volatile so that the clear made in keyPressed is seen by the polling loop in waitForExit.
	 */
	private volatile boolean running = false;

	public SplashScreen(MelsafenMidlet midlet, Image splashImage,
			ProgressTransition transition)
	{
		super(false);
		this.image = splashImage;

		this.holder = new ImageHolder(splashImage);
		this.holder.transition = transition;

		Display display = Display.getDisplay(midlet);
		display.setCurrent(this);
	}

	public final void paint(Graphics g)
	{
		this.screenWidth = (short) this.getWidth();
		this.screenHeight = (short) this.getHeight();

		if (this.holder != null)
		{
			// Centred from the image field; e.g. a 240x320 screen and a 100x50 image give (70,
			// 135).
			int x = this.screenWidth / 2 - image.getWidth() / 2;
			int y = this.screenHeight / 2 - image.getHeight() / 2;
			if (this.holder.transition == null)
			{
				g.drawImage(this.holder.image, x, y, Graphics.TOP | Graphics.LEFT);
				return;
			}
			// The transition may change the clip, so it is saved here and restored after the
			// translation is undone.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			g.translate(x, y);
			this.holder.transition.draw(g, this.holder.image);
			g.translate(-x, -y);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	public final void runFor(int duration)
	{
		// Requires a transition; without one this dereference throws NullPointerException.
		ProgressTransition transition = this.holder.transition;
		transition.duration = duration;
		transition.startTime = System.currentTimeMillis();
		transition.finished = false;
		transition.started = true;
		// serviceRepaints blocks until the pending paint has run, so each pass draws one frame
		// before finished is checked again.
		while (!this.holder.transition.finished)
		{
			repaint();
			serviceRepaints();
			if (TouchCanvas.flipFlag)
				break;
		}
	}

	public final void waitForExit()
	{
		this.running = true;

		while (this.running)
		{
			Thread.yield();
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				if (TouchCanvas.flipFlag)
					break;
			}
		}
	}

	protected final void keyPressed(int keyCode)
	{
		this.running = false;
	}
}
