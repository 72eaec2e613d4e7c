package net.melsafen.ertebat;

final class CallbackTask implements Runnable {
	
	private short step;
	private final GameScreen2 screen;
	
	CallbackTask(GameScreen2 screen, short step) {
		this.screen = screen;
		this.step  = step;
	}

	public final void run() {
		switch(step) {
			case 0:
				// Only step 0 does work; other steps just deactivate.
				GameScreen2.closeReader(screen);
				break;
			default:
				break;
		}

		// Runs for every step, so the screen is always marked inactive afterwards.
		GameScreen2.clearTransitioning(screen, false);
	}
}
