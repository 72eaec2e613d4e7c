/*
 * Runnable that performs one numbered action for an ItemListScreen and then always clears its
 * loading flag: 0 opens the reader at selectedIndex + 1, 1 shows the menu.
 */
package net.melsafen.ertebat;

final class ActionTask implements Runnable {

    private final ItemListScreen screen;
    private short action;

	ActionTask(ItemListScreen screen, short action) {
        this.screen = screen;
		this.action = action;
    }

    public final void run() {
		switch (action) {
		case 0: {
			// Action 0 may open both views: after the reader it also shows the menu while
			// GameScreen2.flipped is set.
			ErtebatMidlet.instance.showReader(screen.selectedIndex + 1, -1);
			if (GameScreen2.flipped) {
				ErtebatMidlet.instance.showMenu();
			}
			break;
		}
		case 1:
			ErtebatMidlet.instance.showMenu();
			break;
		}
        screen.loading = false;
    }
}
