package net.melsafen.ertebat;

final class CallbackTask implements Runnable {
	
	private short step;
	private final GameScreen2 logic;
	
	CallbackTask(GameScreen2 logic, short step) {
		this.logic = logic;
		this.step  = step;
	}

	public final void run() {
		switch(step) {
			case 0:
				// Only step 0 does work; other steps just deactivate.
				GameScreen2.finishIntro(logic);
				break;
			default:
				break;
		}

		// Runs for every step, so the logic is always marked inactive afterwards.
		GameScreen2.clearTransitioning(logic, false);
	}
}
