/*
 * Repeats a scroll of a GameScreen2 on its own thread for as long as the owner's up or down
 * scrolling flag stays set, redrawing after each step. It first sets that flag, then loops. With
 * repeat true it moves the list view by one page; otherwise it steps the scroll view once. Each
 * step ends with repaint and serviceRepaints, and the pauses between steps shrink from 250 ms by
 * 20 ms until they reach 50 ms.
 */
package net.melsafen.ertebat;

final class ScrollTask
        implements Runnable {

    private final GameScreen2 owner;
    private boolean scrollUp = false;
    /**
     * Chooses paging the list view over single scroll-view steps.
     */
    private boolean repeat = false;

    ScrollTask(GameScreen2 owner, boolean scrollUp, boolean repeat) {
        this.owner = owner;
        this.scrollUp = scrollUp;
        this.repeat = repeat;
    }

    public final void run() {
        boolean branchFlag = GameScreen2.branchFlag;
        if (scrollUp) {
            GameScreen2.markScrollingUp(owner, true);
            // Pauses run 250, 230 and so on down to 70, then 50 ms, and stay at 50.
            int delay = 250;
            do {
                // The loop ends as soon as the owner's flag is cleared.
                if (!GameScreen2.isScrollingUp(owner)) {
                    break;
                }
                if (repeat) {
                    // Paging asks scrollTo for topRow minus visibleCount - 1. With topRow 20 and 8
                    // visible rows it requests 13.
                    GameScreen2.getListView(owner).scrollTo(GameScreen2.getListView(owner).topRow - (GameScreen2.getListView(owner).visibleCount - 1));
                    if (branchFlag) {
                        GameScreen2.getScrollView(owner).scrollUp();
                    }
                } else {
                    GameScreen2.getScrollView(owner).scrollUp();
                }
                owner.repaint();
                owner.serviceRepaints();
                try {
                    Thread.sleep(delay);
                    Thread.yield();
                } catch (InterruptedException e) {
                }
                if (delay <= 50) {
                    continue;
                }
                delay -= 20;
                if (branchFlag) {
                    break;
                }
            } while (true);
            return;
        } else {
            GameScreen2.markScrollingDown(owner, true);
            int delay = 250;
            do {
                if (!GameScreen2.isScrollingDown(owner)) {
                    break;
                }
                if (repeat) {
                    GameScreen2.getListView(owner).scrollTo(GameScreen2.getListView(owner).topRow + (GameScreen2.getListView(owner).visibleCount - 1));
                    if (branchFlag) {
                        GameScreen2.getScrollView(owner).scrollDown();
                    }
                } else {
                    GameScreen2.getScrollView(owner).scrollDown();
                }
                owner.repaint();
                owner.serviceRepaints();
                try {
                    Thread.sleep(delay);
                    Thread.yield();
                } catch (InterruptedException e) {
                }
                if (delay <= 50) {
                    continue;
                }
                delay -= 20;
                if (branchFlag) {
                    break;
                }
            } while (true);
            return;
        }
    }
}
