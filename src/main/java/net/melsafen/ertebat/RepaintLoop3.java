/*
 * Keeps an ItemListScreen animating while it loads. About every 250 ms it repaints, waits for the
 * paint with serviceRepaints and advances animFrame, until canvas.loading turns false.
 */
package net.melsafen.ertebat;

final class RepaintLoop3 implements Runnable {

    RepaintLoop3(ItemListScreen canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // halted is read only once, so later changes to GameScreen2.halted have no effect on this
        // loop.
        boolean halted = GameScreen2.halted;
        while (canvas.loading) {
            canvas.repaint();
            canvas.serviceRepaints();
            canvas.animFrame++;
            Thread.yield();
            try {
                Thread.sleep(250L);
            } catch (InterruptedException e) {
                if (halted) break;
            }
        }

    }

    private final ItemListScreen canvas;
}
