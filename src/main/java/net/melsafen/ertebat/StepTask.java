package net.melsafen.ertebat;

/**
 * Runs one menu action of the midlet, selected by its step number.
 */
final class StepTask implements Runnable {

  private short step;
  private final GameScreen canvas;

  /**
   * Constructs the task for the specified canvas.
   *
   * @param canvas the canvas whose cursor selects the action and whose busy flag is cleared.
   */
  StepTask(GameScreen canvas, short step) {
    this.canvas = canvas;
    this.step = step;
  }

  /**
   * Runs the action for the step, then marks the canvas as no longer busy.
   * While the flag is set, execution continues into the following steps.
   */
  public final void run() {
	  
	  
	  // The flag is read once, so a change to GameScreen2.flag during the steps does not alter
	  // this run's fall-through.
	  boolean flag = GameScreen2.flag;
	  
	// Cases have no unconditional break: when flag is set, control falls through every later step
	// up to 11, so inserting or reordering a case changes what runs after it.
	switch (step) {
	case 0: {

		ErtebatMidlet.instance.showChapterList();

		if (!flag)
			break;
	}
	case 1: {
		// The cursor is reduced modulo the menu item count, so any non-negative choiceCursor maps to a
		// valid item; a negative choiceCursor would give a negative index.
		ErtebatMidlet.instance.showSearch(canvas.choiceCursor % GameScreen.searchScopeCount);

		if (!flag)
			break;
	}
				case 2: {
					ErtebatMidlet.instance.showSettings();

					if (!flag)
						break;
				}
				case 3: {
					ErtebatMidlet.collectGarbage4();

					if (!flag)
						break;
				}
				case 4: {
					// Even cursor with flag set calls collectGarbage5 twice; odd cursor calls it
					// once.
					switch (canvas.choiceCursor % 2) {
					case 0: {

						ErtebatMidlet.collectGarbage5();
						if(flag)
						ErtebatMidlet.collectGarbage5();
						break;
					}
					case 1: {

						ErtebatMidlet.collectGarbage5();

					}
					}

					if (!flag)
						break;
				}
				case 5: {
					ErtebatMidlet.collectGarbage6();

					if (!flag)
						break;
				}
				case 6: {
					ErtebatMidlet.collectGarbage7();

					if (!flag)
						break;
				}
				case 7: {
					switch (canvas.choiceCursor % 2) {
					case 0: {

						ErtebatMidlet.collectGarbage8();
						if(flag)
						ErtebatMidlet.collectGarbage8();
						break;
					}
					case 1: {

						ErtebatMidlet.collectGarbage8();

					}
					}

					if (!flag)
						break;
				}
				case 8: {
					ErtebatMidlet.collectGarbage9();

					if (!flag)
						break;
				}
				case 9: {
					ErtebatMidlet.instance.showChapterList();

					if (!flag)
						break;
				}
				case 10: {
					ErtebatMidlet.instance.showSearch(0); // search screen in the first language
					
					if (!flag)
						break;
				}
				case 11: {
					ErtebatMidlet.instance.showSettings();
					
					if (!flag)
						break;
				}

	}
	// Reached after any step, including unknown ones, so the canvas busy flag is always cleared
	// unless an action throws.
	canvas.busy = false;
  }
}
