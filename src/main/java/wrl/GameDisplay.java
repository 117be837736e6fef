/*
 * Builds the FootballGame, runs its frame loop and passes key presses to it. The constructor sets
 * the static displayable before building the game and starts the loop thread last. Each frame
 * calls onResume, then repaints and waits for render to finish, sleeping out the rest of the 80
 * ms. Key events copy key state into FootballGame's static flags; a press also calls handleKeys at
 * once on the event thread. paint and the key handlers synchronize on this display, so flags never
 * change during a render.
 */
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

    /**
     * Only one display is reachable at a time; the static screen-size getters read it, so they
     * fail before any display is built.
     */
    static GameDisplay displayable;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static int lineHeight = font.getHeight();
    static boolean noCommands;

    ww_Main midlet;
    FootballGame game;
    /**
     * Volatile because stop() is called from a thread other than the loop.
     */
    private volatile boolean running = true;

    GameDisplay(ww_Main midlet) {
        this.midlet = midlet;
        // FootballGame reads the screen size through displayable while it is built.
        displayable = this;
        game = new FootballGame(this);
        // Started last, so the loop never sees game as null.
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
        // A stop() takes effect only at this check, after the current frame ends.
        while (running) {
            long start = System.currentTimeMillis();
            // The game is stepped once per frame here, before the paint that draws it.
            game.onResume();
            repaint();
            // Waits for the paint to end, so the time measured below includes it.
            serviceRepaints();
            // A frame taking 30 ms sleeps 50; one taking 95 gives -15 and sleeps 1 ms instead.
            long rest = frameTime - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Shares the display's lock with the key handlers.
     */
    protected synchronized void paint(Graphics g) {
        game.render(g);
    }

    /**
     * Draws text at an anchor; mode 1 outlines it one pixel wide in outlineColour.
     */
    static void drawText(Graphics g, String text, int x, int y, int anchor, int mode, int outlineColour, int colour) {
        g.setFont(font);
        // The four one-pixel offsets draw the outline under the text; any mode other than 1 draws
        // only the plain text.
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
        // handleKeys runs right after the flags change, not at the next frame.
        setKey(keyCode, true);
        game.handleKeys();
    }

    protected synchronized void keyReleased(int keyCode) {
        // Clears only the held flag; a Pressed flag OR-ed with false stays set.
        setKey(keyCode, false);
    }

    /**
     * A plain flag follows its key while it is down; its one-shot Pressed flag is set on the press and
     * cleared by the game.
     */
    private void setKey(int keyCode, boolean down) {
        // Keys matched here return early and never reach getGameAction.
        switch (keyCode) {
            case KEY_NUM1:
                FootballGame.upLeftKey = down;
                FootballGame.upLeftKeyPressed |= down;
                return;
            case KEY_NUM2:
                FootballGame.upKey = down;
                FootballGame.upKeyPressed |= down;
                return;
            case KEY_NUM3:
                FootballGame.upRightKey = down;
                FootballGame.upRightKeyPressed |= down;
                return;
            case KEY_NUM4:
                FootballGame.leftKey = down;
                FootballGame.leftKeyPressed |= down;
                return;
            case KEY_NUM5:
                FootballGame.centreKey = down;
                FootballGame.centreKeyPressed |= down;
                return;
            case KEY_NUM6:
                FootballGame.rightKey = down;
                FootballGame.rightKeyPressed |= down;
                return;
            case KEY_NUM7:
                FootballGame.downLeftKey = down;
                FootballGame.downLeftKeyPressed |= down;
                return;
            case KEY_NUM8:
                FootballGame.downKey = down;
                FootballGame.downKeyPressed |= down;
                return;
            case KEY_NUM9:
                FootballGame.downRightKey = down;
                FootballGame.downRightKeyPressed |= down;
                return;
            case KEY_STAR:
                // the punt key
                FootballGame.kickKey = down;
                FootballGame.kickKeyPressed |= down;
                return;
            case KEY_NUM0:
                FootballGame.zeroKey = down;
                return;
            case KEY_POUND:
                // the pause key
                FootballGame.pauseKey = down;
                return;
            default:
                break;
        }
        // Only unmatched keys get here, so a digit the device maps to a direction still sets its
        // digit flag.
        switch (getGameAction(keyCode)) {
            case UP:
                FootballGame.upArrow = down;
                FootballGame.upArrowPressed |= down;
                break;
            case DOWN:
                FootballGame.downArrow = down;
                FootballGame.downArrowPressed |= down;
                break;
            case LEFT:
                FootballGame.leftArrow = down;
                FootballGame.leftArrowPressed |= down;
                break;
            case RIGHT:
                FootballGame.rightArrow = down;
                FootballGame.rightArrowPressed |= down;
                break;
            case FIRE:
                FootballGame.fireKey = down;
                FootballGame.fireKeyPressed |= down;
                break;
            default:
                break;
        }
    }
}
