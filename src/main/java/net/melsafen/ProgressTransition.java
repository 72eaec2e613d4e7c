/*
 * Base for timed image transitions. start records the start time and the duration, and each draw
 * turns the elapsed time into a progress value from 0 to 10000, which it passes to the subclass's
 * drawProgress. Reaching 10000 clears running and sets finished, which isFinished reports.
 */
package net.melsafen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ProgressTransition {
	protected abstract void drawProgress(Graphics g, Image image, int progress);

	
	public int fillMode = 0;

	
	public int orientation = 0;

	public volatile boolean started = false;

	public volatile boolean running = false;
	public volatile boolean finished = false;

	public volatile long duration = Long.MAX_VALUE;

	public volatile long startTime = 0;

	// starts the transition; it runs for the given time from now
	public final void start(int millis) {
		duration = millis;
		startTime = System.currentTimeMillis();
		finished = false;
		started = true;
	}

	public final boolean isFinished() {
		return finished;
	}

	final public void draw(Graphics g, Image image) {
		int guard = MelsafenMidlet.counter;
		// e.g. 500 ms into a 2000 ms run gives 10000 * 500 / 2000 = 2500; before start, duration
		// is Long.MAX_VALUE, so progress stays 0.
		int progress = (int) (10000 * (System.currentTimeMillis() - startTime) / duration);
		if (progress > 10000)
			progress = 10000;
		drawProgress(g, image, progress);
		// finished is set only after the full-progress frame has been drawn, so that last frame
		// shows before isFinished turns true.
		if (progress == 10000) {
			running = false;
			finished = true;
		}
		if (BaseCanvas.flag) {
			guard++;
			MelsafenMidlet.counter = guard;
		}
	}

}
