package football;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// runs football.ww_Main in MicroEmulator with no window; the test steps the frames the loop thread would.
// The emulator paints too when commands or screens change, so a test may see a frame more than it stepped.
final class Harness
{
    static ww_Main midlet;
    static GameCanvas canvas;
    static MatchScreen game;
    static Graphics graphics;

    static int fire;
    static int up;
    static int down;
    static int left;
    static int right;

    // an empty record store and the MIDlet started anew
    static void fresh() throws Exception
    {
        if(midlet == null || MIDletBridge.getCurrentMIDlet() != midlet)
        {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "football.ww_Main"});
            midlet = GameCanvas.current.midlet;
            graphics = Image.createImage(176, 220).getGraphics();
            fire = GameCanvas.current.getKeyCode(Canvas.FIRE);
            up = GameCanvas.current.getKeyCode(Canvas.UP);
            down = GameCanvas.current.getKeyCode(Canvas.DOWN);
            left = GameCanvas.current.getKeyCode(Canvas.LEFT);
            right = GameCanvas.current.getKeyCode(Canvas.RIGHT);
            GameCanvas.current.stop();
        }

        RecordStore.openRecordStore("football", true).closeRecordStore();
        RecordStore.deleteRecordStore("football");
        restart();
    }

    // a new game over the same record store, with the statics of a new VM
    static void restart() throws Exception
    {
        MatchScreen.musicOn = 1;
        MatchScreen.difficulty = 1;
        MatchScreen.showTiles = 1;
        MatchScreen.showEffects = 1;
        MatchScreen.roundNumber = 0;

        midlet.canvas = null;
        midlet.startApp();
        canvas = midlet.canvas;
        canvas.stop();
        Thread.sleep(3 * GameCanvas.frameTime);
        canvas.serviceRepaints();
        game = canvas.screen;
    }

    static void frames(int count)
    {
        for(int i = 0; i < count; i++)
        {
            game.checkPause();
            canvas.paint(graphics);
            canvas.serviceRepaints();
        }
    }

    static void until(BooleanSupplier done, int maxFrames)
    {
        for(int i = 0; i < maxFrames && !done.getAsBoolean(); i++) frames(1);

        assertTrue("not reached in " + maxFrames + " frames", done.getAsBoolean());
    }

    static void press(int key)
    {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        canvas.serviceRepaints();
    }

    static void show(Displayable displayable) throws Exception
    {
        Display.getDisplay(midlet).setCurrent(displayable);

        for(int i = 0; i < 50 && (canvas.isShown() != (displayable == canvas)); i++) Thread.sleep(20);
    }

    // logo, credits, loading and title, then the main menu
    static void toMainMenu()
    {
        frames(11);
        press(fire);
        frames(11);
        press(fire);
        until(() -> game.screenId == 0, 20);
        frames(11);
        press(fire);
    }

    // from the versus screen into the match
    static void kickOff()
    {
        frames(11);
        press(fire);
        until(() -> game.gameState == ww_Main.playState, 20);
    }

    // New game with the first team, its versus screen, then play once the kick-off message is gone
    static void startMatch()
    {
        toMainMenu();
        press(fire);
        press(fire);
        kickOff();
        until(() -> game.playPhase == 1, 60);
    }

    static byte anyPlayer(int team)
    {
        byte index = 0;

        while(game.players[index].life == 0 || game.players[index].kind != team || index == MatchScreen.activePlayer) index++;

        return index;
    }
}
