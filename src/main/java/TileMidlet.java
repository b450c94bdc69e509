/*
 * Shows a PuzzleCanvas as soon as the MIDlet is built and runs it on its own thread once started.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class TileMidlet
        extends MIDlet
{

    private PuzzleCanvas game;
    private Display display;

    public TileMidlet()
    {
        display = Display.getDisplay(this);
        game = new PuzzleCanvas(this);
        display.setCurrent(game);
    }

    protected final void destroyApp(boolean unconditional)
    {
    }

    protected final void pauseApp()
    {
    }

    protected final void startApp()
    {
        // startApp can run again after a pause; this check stops a second game thread from
        // starting.
        if(game.gameThread != null)
            return;
        game.gameThread = new Thread(game);
        game.gameThread.start();
    }
}
