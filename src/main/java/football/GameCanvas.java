/*
 * Shows the match on a canvas and drives it from a background thread that steps the screen at a
 * fixed frame rate. The constructor sets the static current, builds the MatchScreen and starts the
 * loop thread, so run() always finds screen assigned. Each frame calls checkPause, then paints
 * through render and waits for that paint. Key events copy key state into MatchScreen's static
 * flags and then call handleSelect at once. paint and the key handlers synchronize on the canvas,
 * so key flags never change during a render.
 */
package football;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Milliseconds per frame, which gives 12.5 frames a second.
     */
    static final int frameTime = 80;

    /**
     * Set by the constructor to the last canvas built; the test harness reaches the MIDlet and the
     * key codes through it.
     */
    static GameCanvas current;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static int fontHeight = font.getHeight();
    static boolean commandsDisabled;

    ww_Main midlet;
    MatchScreen screen;
    /**
     * Volatile because stop() runs on a thread other than the loop, and without it the loop might
     * never see the change.
     */
    private volatile boolean running = true;

    GameCanvas(ww_Main midlet)
    {
        this.midlet = midlet;
        // Set before the screen is built and the thread started, so code reached from either
        // already finds this canvas.
        current = this;
        screen = new MatchScreen(this);
        new Thread(this).start();
    }

    int viewWidth()
    {
        return getWidth();
    }

    int viewHeight()
    {
        return getHeight();
    }

    void stop()
    {
        running = false;
    }

    public void run()
    {
        // stop() takes effect only when this check runs again, so the frame in progress always
        // finishes.
        while(running)
        {
            long start = System.currentTimeMillis();

            screen.checkPause();
            repaint();
            // Blocks until the paint is done, so the time measured below includes rendering.
            serviceRepaints();

            // For example, a 30 ms frame leaves 50 ms of sleep; a 95 ms frame gives -15, and the
            // loop then sleeps 1 ms instead.
            long rest = frameTime - (System.currentTimeMillis() - start);

            try
            {
                Thread.sleep(rest > 0 ? rest : 1);
            }
            catch(InterruptedException e) {}
        }
    }

    /**
     * Synchronized with the key handlers, so a render never sees a half-applied key change.
     */
    protected synchronized void paint(Graphics g)
    {
        screen.render(g);
    }

    // mode 1 draws the text outlined in outlineColour
    void drawText(Graphics g, String text, int x, int y, int anchor, int mode, int outlineColour, int colour)
    {
        g.setFont(font);

        // The four copies, one pixel left, right, up and down, form the outline; the plain text in
        // colour goes on top, and any other mode draws only that.
        if(mode == 1)
        {
            g.setColor(outlineColour);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }

        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }

    protected synchronized void keyPressed(int keyCode)
    {
        // The flags are set first so that handleSelect, run on the event thread without waiting
        // for a frame, already sees this press.
        setKey(keyCode, true);
        screen.handleSelect();
    }

    protected synchronized void keyReleased(int keyCode)
    {
        // Passing false clears only the held flag, because a one-shot flag OR-ed with false keeps
        // its value.
        setKey(keyCode, false);
    }

    // each key holds its flag while down and sets its one-shot flag on the press; the game clears those
    void setKey(int keyCode, boolean down)
    {
        // Each digit, star or pound key returns here, so it never reaches the game-action switch;
        // 0 and pound have no one-shot flag.
        switch(keyCode)
        {
            case KEY_NUM1:
                MatchScreen.upLeftKey = down;
                MatchScreen.upLeftKeyPressed |= down;
                return;
            case KEY_NUM2:
                MatchScreen.upKey = down;
                MatchScreen.upKeyPressed |= down;
                return;
            case KEY_NUM3:
                MatchScreen.upRightKey = down;
                MatchScreen.upRightKeyPressed |= down;
                return;
            case KEY_NUM4:
                MatchScreen.leftKey = down;
                MatchScreen.leftKeyPressed |= down;
                return;
            case KEY_NUM5:
                MatchScreen.centreKey = down;
                MatchScreen.centreKeyPressed |= down;
                return;
            case KEY_NUM6:
                MatchScreen.rightKey = down;
                MatchScreen.rightKeyPressed |= down;
                return;
            case KEY_NUM7:
                MatchScreen.downLeftKey = down;
                MatchScreen.downLeftKeyPressed |= down;
                return;
            case KEY_NUM8:
                MatchScreen.downKey = down;
                MatchScreen.downKeyPressed |= down;
                return;
            case KEY_NUM9:
                MatchScreen.downRightKey = down;
                MatchScreen.downRightKeyPressed |= down;
                return;
            case KEY_STAR:
                MatchScreen.kickKey = down;
                MatchScreen.kickKeyPressed |= down;
                return;
            case KEY_NUM0:
                MatchScreen.zeroKey = down;
                return;
            case KEY_POUND:
                MatchScreen.pauseKey = down;
                return;
        }

        // Only keys the first switch did not match get here, so a device that maps a digit to UP
        // sets upKey, not upArrow.
        switch(getGameAction(keyCode))
        {
            case UP:
                MatchScreen.upArrow = down;
                MatchScreen.upArrowPressed |= down;
                break;
            case DOWN:
                MatchScreen.downArrow = down;
                MatchScreen.downArrowPressed |= down;
                break;
            case LEFT:
                MatchScreen.leftArrow = down;
                MatchScreen.leftArrowPressed |= down;
                break;
            case RIGHT:
                MatchScreen.rightArrow = down;
                MatchScreen.rightArrowPressed |= down;
                break;
            case FIRE:
                MatchScreen.fireKey = down;
                MatchScreen.fireKeyPressed |= down;
                break;
        }
    }
}
