/*
 * Runs one screen action chosen by a phase number, then clears the screen's loading flag, which
 * ends a loop such as RepaintLoop1 that repaints while loading is true. The phase selects a case
 * in a switch of ErtebatMidlet calls. The static GameScreen1.guard decides whether only that case
 * runs or control also falls through every later case.
 */
package net.melsafen.ertebat;

/**
 * Runs the action selected by its phase, then clears the screen's loading flag.
 */
final class PhaseTask implements Runnable
{
    
    /**
     * The phase is kept as given. Values outside 0 to 14 match no case, so run only clears the
     * loading flag.
     */
    PhaseTask(GameScreen1 gameScreen, short phase)
    {
        this.gameScreen = gameScreen;
        this.phase =phase;
    }
    
    public final void run()
    {
        // The guard is read once, so every check in this run sees the same value. With guard 0,
        // each case breaks after its own action. Otherwise control falls into each following case
        // down to 14; for example, phase 12 then calls J, K and L in that order.
        int guard = GameScreen1.guard;
        
        switch (phase) {
            case 0:
                ErtebatMidlet.collectGarbageA();
                if (guard == 0) {
                    break;
                }
            case 1:
                ErtebatMidlet.collectGarbageC();
                if (guard == 0) {
                    break;
                }
            case 2:
                ErtebatMidlet.collectGarbageB();
                if (guard == 0) {
                    break;
                }
            case 3:
                ErtebatMidlet.collectGarbageD();
                if (guard == 0) {
                    break;
                }
            case 4:
                // An even listIndex calls E once, or twice when guard is nonzero, and an odd one
                // calls it once. A negative odd listIndex gives -1, which matches neither case, so
                // E is skipped.
                switch (gameScreen.listIndex % 2) {
                    case 0:
                        ErtebatMidlet.collectGarbageE();
                        
                        if (guard != 0) {
                            ErtebatMidlet.collectGarbageE();
                            
                        }
                        break;
                    case 1:
                        ErtebatMidlet.collectGarbageE();
                        break;
                }
                
                if (guard == 0) {
                    break;
                }
              
            case 5:
                ErtebatMidlet.collectGarbageF();
                
                if (guard == 0) {
                    break;
                }
            case 6:
                ErtebatMidlet.collectGarbageG();
                
                if (guard == 0) {
                    break;
                }
            case 7:
                // This applies the same parity rule as phase 4, here to H.
                switch (gameScreen.listIndex % 2) {
                    case 0:
                        ErtebatMidlet.collectGarbageH();
                        
                        if (guard != 0) {
                            ErtebatMidlet.collectGarbageH();
                        }
                        break;
                    case 1:
                        ErtebatMidlet.collectGarbageH();
                        break;
                }
             
                if (guard == 0) {
                    break;
                }
            case 8:
                ErtebatMidlet.collectGarbageI();
                
                if (guard == 0) {
                    break;
                }
            case 9:
                ErtebatMidlet.instance.showChapterList();
                
                if (guard == 0) {
                    break;
                }
            case 10:
                ErtebatMidlet.instance.showSearch(0);
                
                if (guard == 0) {
                    break;
                }
            case 11:
                ErtebatMidlet.instance.showSettings();
                
                if (guard == 0) {
                    break;
                }
            case 12:
                ErtebatMidlet.collectGarbageJ();
                
                if (guard == 0) {
                    break;
                }
            case 13:
                ErtebatMidlet.collectGarbageK();
                
                if (guard == 0) {
                    break;
                }
            case 14:
                ErtebatMidlet.collectGarbageL();

        }
        
        {
            // This line is reached after any case or none, as long as the called action returns
            // normally.
            gameScreen.loading = false;
        }
    }
    
    private short phase;
    private final GameScreen1 gameScreen;
}
