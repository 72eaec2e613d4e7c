package net.melsafen.ertebat;

final class ScrollRunner implements Runnable {

    private final ItemListScreen canvas;
    private boolean forward = false;

    ScrollRunner(ItemListScreen canvas, boolean forward) {
        this.canvas = canvas;
        this.forward = forward;
    }

    public final void run() {
        boolean halted = GameScreen2.halted;
        if (forward) {
            canvas.scrollDone = true;
            int delay = 250;
            while (canvas.scrollDone) {
                canvas.setSelectedIndex(canvas.selectedIndex - (canvas.visibleRows - 1));
                canvas.repaint();
                canvas.serviceRepaints();
                try {
                    Thread.sleep(delay);
                    Thread.yield();
                } catch (InterruptedException _ex) {
                }
                // the pause shrinks with every step until it reaches 50 ms
                if (delay > 50) {
                    delay -= 20;
                    if (halted) break;
                }
            }

        } else {
            canvas.stopRequested = true;
            int delay = 250;
            while (canvas.stopRequested) {
                canvas.setSelectedIndex(canvas.selectedIndex + (canvas.visibleRows - 1));
                canvas.repaint();
                canvas.serviceRepaints();
                try {
                    Thread.sleep(delay);
                    Thread.yield();
                } catch (InterruptedException _ex) {
                }
                if (delay > 50) {
                    delay -= 20;
                    if (halted) break;
                }
            }

        }
    }
}
