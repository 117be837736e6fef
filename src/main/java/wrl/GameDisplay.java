package wrl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that drives FootballGame: a loop thread steps it at a steady frame rate and
 * key events set its key flags.
 */
final class GameDisplay extends Canvas implements Runnable {
    /**
     * Milliseconds per frame, 12.5 frames a second.
     */
    static final int frameTime = 80;

    static GameDisplay displayable;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static int lineHeight = font.getHeight();
    static boolean noCommands;

    ww_Main midlet;
    FootballGame game;
    private volatile boolean running = true;

    GameDisplay(ww_Main midlet) {
        this.midlet = midlet;
        // FootballGame reads the screen size through displayable while it is built.
        displayable = this;
        game = new FootballGame(this);
        new Thread(this).start();
    }

    static int getScreenWidth() {
        return displayable.getWidth();
    }

    static int getScreenHeight() {
        return displayable.getHeight();
    }

    void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            game.onResume();
            repaint();
            serviceRepaints();
            long rest = frameTime - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        game.render(g);
    }

    /**
     * Draws text at an anchor; mode 1 outlines it one pixel wide in outlineColour.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int mode, int outlineColour, int colour) {
        g.setFont(font);
        if (mode == 1) {
            g.setColor(outlineColour);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    protected synchronized void keyPressed(int keyCode) {
        setKey(keyCode, true);
        game.handleKeys();
    }

    protected synchronized void keyReleased(int keyCode) {
        setKey(keyCode, false);
    }

    /**
     * A plain flag follows its key while it is down; its one-shot b flag is set on the press and
     * cleared by the game.
     */
    private void setKey(int keyCode, boolean down) {
        switch (keyCode) {
            case KEY_NUM1:
                FootballGame.up_pressed2 = down;
                FootballGame.up_pressed2b |= down;
                return;
            case KEY_NUM2:
                FootballGame.up_held = down;
                FootballGame.up_heldb |= down;
                return;
            case KEY_NUM3:
                FootballGame.up_pressed3 = down;
                FootballGame.up_pressed3b |= down;
                return;
            case KEY_NUM4:
                FootballGame.left_held = down;
                FootballGame.left_heldb |= down;
                return;
            case KEY_NUM5:
                FootballGame.down_held2 = down;
                FootballGame.down_held2b |= down;
                return;
            case KEY_NUM6:
                FootballGame.right_held = down;
                FootballGame.right_heldb |= down;
                return;
            case KEY_NUM7:
                FootballGame.down_pressed2 = down;
                FootballGame.down_pressed2b |= down;
                return;
            case KEY_NUM8:
                FootballGame.down_held = down;
                FootballGame.down_heldb |= down;
                return;
            case KEY_NUM9:
                FootballGame.down_pressed3 = down;
                FootballGame.down_pressed3b |= down;
                return;
            case KEY_STAR:
                // the punt key
                FootballGame.button2 = down;
                FootballGame.button2b |= down;
                return;
            case KEY_NUM0:
                FootballGame.button4 = down;
                return;
            case KEY_POUND:
                // the pause key
                FootballGame.button8 = down;
                return;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                FootballGame.up_pressed = down;
                FootballGame.up_pressedb |= down;
                break;
            case DOWN:
                FootballGame.down_pressed = down;
                FootballGame.down_pressedb |= down;
                break;
            case LEFT:
                FootballGame.left_pressed = down;
                FootballGame.left_pressedb |= down;
                break;
            case RIGHT:
                FootballGame.right_pressed = down;
                FootballGame.right_pressedb |= down;
                break;
            case FIRE:
                FootballGame.button3 = down;
                FootballGame.button3b |= down;
                break;
            default:
                break;
        }
    }
}
