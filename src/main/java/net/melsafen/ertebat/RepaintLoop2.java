/*
 * Runnable that redraws a GameScreen2 about four times a second while isTransitioning holds.
 * serviceRepaints makes each frame finish before nextFrame advances it. With debugFlag off, an
 * interrupt is ignored and the loop goes on.
 */
package net.melsafen.ertebat;

final class RepaintLoop2 implements Runnable {

    private final GameScreen2 screen;

	RepaintLoop2(GameScreen2 screen) {
        this.screen = screen;
    }

    public final void run() {
		boolean debug = GameScreen2.debugFlag;
		while (GameScreen2.isTransitioning(screen)) {
            screen.repaint();
            screen.serviceRepaints();
            GameScreen2.nextFrame(screen);
			Thread.yield();
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
				if (debug) {
                    break;
                }
			}
		}
    }

}
