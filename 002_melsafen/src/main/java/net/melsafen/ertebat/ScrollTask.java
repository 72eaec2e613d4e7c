package net.melsafen.ertebat;

final class ScrollTask
        implements Runnable {

    private final GameScreen2 owner;
    private boolean scrollUp = false;
    private boolean repeat = false;

    ScrollTask(GameScreen2 owner, boolean scrollUp, boolean repeat) {
        this.owner = owner;
        this.scrollUp = false;
        this.repeat = false;
        this.scrollUp = scrollUp;
        this.repeat = repeat;
    }

    public final void run() {
        boolean branchFlag = GameScreen2.branchFlag;
        if (scrollUp) {
            GameScreen2.setScrollingUp(owner, true);
            int delay = 250;
            do {
                if (!GameScreen2.isScrollingUp(owner)) {
                    break;
                }
                if (repeat) {
                    GameScreen2.getScrollTarget(owner).setPosition(GameScreen2.getScrollTarget(owner).offsetY - (GameScreen2.getScrollTarget(owner).counter - 1));
                    if (branchFlag) {
                        GameScreen2.getScroller(owner).lineUp();
                    }
                } else {
                    GameScreen2.getScroller(owner).lineUp();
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
            GameScreen2.setScrollingDown(owner, true);
            int delay = 250;
            do {
                if (!GameScreen2.isScrollingDown(owner)) {
                    break;
                }
                if (repeat) {
                    GameScreen2.getScrollTarget(owner).setPosition(GameScreen2.getScrollTarget(owner).offsetY + (GameScreen2.getScrollTarget(owner).counter - 1));
                    if (branchFlag) {
                        GameScreen2.getScroller(owner).lineDown();
                    }
                } else {
                    GameScreen2.getScroller(owner).lineDown();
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
