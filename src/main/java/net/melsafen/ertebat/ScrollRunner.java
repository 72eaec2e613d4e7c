/*
 * Pages an ItemListScreen's selection up or down over and over while the matching scrollingUp or
 * scrollingDown flag stays true. run sets that flag itself, so other code ends the scrolling by
 * clearing it.
 */
package net.melsafen.ertebat;

final class ScrollRunner implements Runnable {

    private final ItemListScreen canvas;
    private boolean scrollUp = false;

    ScrollRunner(ItemListScreen canvas, boolean scrollUp) {
        this.canvas = canvas;
        this.scrollUp = scrollUp;
    }

    public final void run() {
        boolean halted = GameScreen2.halted;
        if (scrollUp) {
            canvas.scrollingUp = true;
            int delay = 250;
            while (canvas.scrollingUp) {
                // Moving by visibleRows - 1 keeps one row of the old page in view; with 8 visible
                // rows, each step moves 7.
                canvas.setSelectedIndex(canvas.selectedIndex - (canvas.visibleRows - 1));
                canvas.repaint();
                canvas.serviceRepaints();
                try {
                    Thread.sleep(delay);
                    Thread.yield();
                } catch (InterruptedException e) {
                }
                // the pause shrinks with every step until it reaches 50 ms
                if (delay > 50) {
                    // The pauses run 250, 230, ..., 70, then stay at 50 for every later step.
                    // halted is checked only inside this branch, so once the pause reaches 50 it
                    // is no longer consulted.
                    delay -= 20;
                    if (halted) break;
                }
            }

        } else {
            canvas.scrollingDown = true;
            int delay = 250;
            while (canvas.scrollingDown) {
                canvas.setSelectedIndex(canvas.selectedIndex + (canvas.visibleRows - 1));
                canvas.repaint();
                canvas.serviceRepaints();
                try {
                    Thread.sleep(delay);
                    Thread.yield();
                } catch (InterruptedException e) {
                }
                if (delay > 50) {
                    delay -= 20;
                    if (halted) break;
                }
            }

        }
    }
}
