/*
 * Starts the football game. It builds one GameCanvas on the first startApp and shows it on each
 * start. destroyApp stops the canvas loop. The Pause command opens the pause menu.
 */
package football;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class ww_Main extends MIDlet implements CommandListener
{
    /**
     * Values of the screen's gameState that the tests compare against: play and menu.
     */
    static final int playState = 0;
    static final int menuState = 1;

    // the first screen id after the menus 0..11
    static final int gameScreen = 12;

    static final Command pauseCommand = new Command("Pause", Command.STOP, 1);

    GameCanvas canvas;

    protected void startApp()
    {
        // Built only once, so a resumed MIDlet keeps its match.
        if(canvas == null)
        {
            canvas = new GameCanvas(this);
            canvas.setCommandListener(this);
        }

        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional)
    {
        // The loop thread ends after the frame it is running.
        canvas.stop();
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == pauseCommand)
        {
            // Screen 1 is the pause menu, as the tests check after this command.
            canvas.screen.setScreen(1);
            canvas.screen.menuSelection = 1;
        }
    }
}
