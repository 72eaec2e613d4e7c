package net.melsafen.ertebat;

/**
 * Repaints the screen every 250 ms while it is loading.
 */
final class RepaintLoop1 implements Runnable
{
    RepaintLoop1(GameScreen1 gameScreen1)
    {
        this.gameScreen1 = gameScreen1;
    }

    public final void run()
    {
        int guard = GameScreen1.guard;
        while (gameScreen1.loading)
        {
            gameScreen1.repaint();
            gameScreen1.serviceRepaints();
            GameScreen1 gamescreen;
            GameScreen1 g;
            
            gamescreen = g = gameScreen1;
            gamescreen.animTick++;
            Thread.yield();
            
            try
            {
                Thread.sleep(250L);
            }
            catch (InterruptedException interruptedexception)
            {
                if (guard != 0) {
                    break;
                }
            }
        }
    }
    private final GameScreen1 gameScreen1;
}
