package wrl;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The suite's MIDlet for this game: shows the display and turns the game command into the pause
 * menu.
 */
public final class ww_Main extends MIDlet implements CommandListener {
    /**
     * screenMode while a menu is drawn; the game plays in mode 0.
     */
    static final int modeMenu = 1;
    /**
     * Screen state of the match, the first id after the menus 0..11.
     */
    static final int stateGame = 12;
    static final Command commandGame = new Command("Pause", Command.STOP, 1);

    GameDisplay canvas;

    protected void startApp() {
        // Created once, so a resumed MIDlet keeps its game.
        if (canvas == null) {
            canvas = new GameDisplay(this);
            canvas.setCommandListener(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
        notifyDestroyed();
    }

    public void commandAction(Command command, Displayable displayable) {
        // The same as pauseKey in handleKeys.
        if (command == commandGame) {
            canvas.game.setState(1);
            canvas.game.menuSelection = 1;
        }
    }
}
