/*
 * Repaints the canvas about every 250 ms while its busy flag stays set, and advances animFrame on
 * each pass.
 */
package net.melsafen.ertebat;

final class RepaintLoop implements Runnable {

	private final GameScreen canvas;

	RepaintLoop(GameScreen canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		boolean flag = GameScreen2.flag;
		while (canvas.busy) {
			canvas.repaint();
			canvas.serviceRepaints();
			canvas.animFrame++;
			Thread.yield();

			try {
				Thread.sleep(250);
			} catch (InterruptedException ie) {
				// Uses the flag value read at start; if it was false, an interrupt only cuts this
				// sleep short.
				if (flag)
					break;
			}

		}
	}
}
