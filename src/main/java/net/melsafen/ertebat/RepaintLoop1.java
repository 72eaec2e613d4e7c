/*
 * Keeps a loading screen animating by repainting GameScreen1 about four times a second until its
 * loading flag turns false.
 */
package net.melsafen.ertebat;

/**
 * Repaints the screen every 250 ms while it is loading.
 */
final class RepaintLoop1 implements Runnable
{
    RepaintLoop1(GameScreen1 gameScreen)
    {
        this.gameScreen = gameScreen;
    }

    public final void run()
    {
        int guard = GameScreen1.guard;
        while (gameScreen.loading)
        {
            gameScreen.repaint();
            // This blocks until the queued paint is done, so each animTick step follows one drawn
            // frame.
            gameScreen.serviceRepaints();
            gameScreen.animTick++;
            Thread.yield();
            
            try
            {
                Thread.sleep(250L);
            }
            catch (InterruptedException e)
            {
                // With guard 0 the interrupt is ignored and polling continues.
                if (guard != 0) {
                    break;
                }
            }
        }
    }
    private final GameScreen1 gameScreen;
}
