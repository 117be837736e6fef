package wrl;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs wrl.ww_Main in MicroEmulator with no window; the test steps the frames the loop thread
 * would, and reads FootballGame's private state by reflection. The emulator paints too when
 * commands or screens change, so a test may see a frame more than it stepped.
 */
final class Harness {
    static ww_Main midlet;
    static GameDisplay canvas;
    static FootballGame game;
    static Graphics graphics;
    static int fire;
    static int up;
    static int down;
    static int left;
    static int right;

    /**
     * An empty record store and the MIDlet started anew.
     */
    static void fresh() throws Exception {
        if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "wrl.ww_Main" });
            midlet = GameDisplay.displayable.midlet;
            graphics = Image.createImage(176, 220).getGraphics();
            fire = GameDisplay.displayable.getKeyCode(Canvas.FIRE);
            up = GameDisplay.displayable.getKeyCode(Canvas.UP);
            down = GameDisplay.displayable.getKeyCode(Canvas.DOWN);
            left = GameDisplay.displayable.getKeyCode(Canvas.LEFT);
            right = GameDisplay.displayable.getKeyCode(Canvas.RIGHT);
            GameDisplay.displayable.stop();
        }
        RecordStore.openRecordStore("wrl", true).closeRecordStore();
        RecordStore.deleteRecordStore("wrl");
        restart();
    }

    /**
     * A new game over the same record store, with the statics of a new VM.
     */
    static void restart() throws Exception {
        FootballGame.musicEnabled = 1;
        set("skillLevel", 1);
        set("tiledField", 1);
        set("effectsEnabled", 1);
        set("tournamentRound", 0);
        midlet.canvas = null;
        midlet.startApp();
        canvas = midlet.canvas;
        canvas.stop();
        Thread.sleep(3 * GameDisplay.frameTime);
        canvas.serviceRepaints();
        game = canvas.game;
    }

    static Object get(String name) throws Exception {
        Field field = FootballGame.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    static int num(String name) {
        try {
            return ((Number) get(name)).intValue();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void set(String name, int value) throws Exception {
        Field field = FootballGame.class.getDeclaredField(name);
        field.setAccessible(true);
        if (field.getType() == byte.class) {
            field.setByte(game, (byte) value);
        } else {
            field.setInt(game, value);
        }
    }

    static PlayerState player(int index) throws Exception {
        return ((PlayerState[]) get("players"))[index];
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.onResume();
            canvas.paint(graphics);
            canvas.serviceRepaints();
        }
    }

    static void until(BooleanSupplier done, int maxFrames) {
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
            frames(1);
        }
        assertTrue("not reached in " + maxFrames + " frames", done.getAsBoolean());
    }

    static boolean message(String text) {
        try {
            return text.equals(get("playMessage"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        canvas.serviceRepaints();
    }

    static void show(Displayable displayable) throws Exception {
        Display.getDisplay(midlet).setCurrent(displayable);
        for (int i = 0; i < 50 && canvas.isShown() != (displayable == canvas); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Logo, credits, loading and title, then the main menu.
     */
    static void toMainMenu() {
        frames(11);
        press(fire);
        frames(11);
        press(fire);
        until(() -> num("screenState") == 0, 20);
        frames(11);
        press(fire);
    }

    /**
     * From the versus screen into the match.
     */
    static void kickOff() {
        frames(11);
        press(fire);
        until(() -> game.screenMode == 0, 20);
    }

    /**
     * New game with the first team, its versus screen, then play once the kick-off message is gone.
     */
    static void startMatch() {
        toMainMenu();
        press(fire);
        press(fire);
        kickOff();
        until(() -> num("playInProgress") == 1, 60);
    }

    /**
     * A live player of the team other than the selected one.
     */
    static int anyPlayer(int team) throws Exception {
        int index = 0;
        while (player(index).life == 0 || player(index).role != team || index == num("selectedPlayer")) {
            index++;
        }
        return index;
    }
}
