package football;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas implements Runnable
{
    static final int frameTime = 80;

    static GameCanvas current;
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static int fontHeight = font.getHeight();
    static boolean commandsDisabled;

    ww_Main midlet;
    MatchScreen screen;
    private volatile boolean running = true;

    GameCanvas(ww_Main midlet)
    {
        this.midlet = midlet;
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
        while(running)
        {
            long start = System.currentTimeMillis();

            screen.checkPause();
            repaint();
            serviceRepaints();

            long rest = frameTime - (System.currentTimeMillis() - start);

            try
            {
                Thread.sleep(rest > 0 ? rest : 1);
            }
            catch(InterruptedException e) {}
        }
    }

    protected synchronized void paint(Graphics g)
    {
        screen.render(g);
    }

    // mode 1 draws the text outlined in outlineColour
    void drawText(Graphics g, String text, int x, int y, int anchor, int mode, int outlineColour, int colour)
    {
        g.setFont(font);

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
        setKey(keyCode, true);
        screen.handleSelect();
    }

    protected synchronized void keyReleased(int keyCode)
    {
        setKey(keyCode, false);
    }

    // each key holds its flag while down and sets its one-shot flag on the press; the game clears those
    void setKey(int keyCode, boolean down)
    {
        switch(keyCode)
        {
            case KEY_NUM1:
                MatchScreen.fireUp = down;
                MatchScreen.tackleDown |= down;
                return;
            case KEY_NUM2:
                MatchScreen.fireDown = down;
                MatchScreen.tackleLeft |= down;
                return;
            case KEY_NUM3:
                MatchScreen.fireLeft = down;
                MatchScreen.tackleRight |= down;
                return;
            case KEY_NUM4:
                MatchScreen.fireRight = down;
                MatchScreen.sprintUp |= down;
                return;
            case KEY_NUM5:
                MatchScreen.passUp = down;
                MatchScreen.sprintDown |= down;
                return;
            case KEY_NUM6:
                MatchScreen.passDown = down;
                MatchScreen.sprintLeft |= down;
                return;
            case KEY_NUM7:
                MatchScreen.passLeft = down;
                MatchScreen.sprintRight |= down;
                return;
            case KEY_NUM8:
                MatchScreen.passRight = down;
                MatchScreen.actionUp |= down;
                return;
            case KEY_NUM9:
                MatchScreen.kickUp = down;
                MatchScreen.actionDown |= down;
                return;
            case KEY_STAR:
                MatchScreen.kickLeft = down;
                MatchScreen.actionRight |= down;
                return;
            case KEY_NUM0:
                MatchScreen.kickRight = down;
                return;
            case KEY_POUND:
                MatchScreen.selectUp = down;
                return;
        }

        switch(getGameAction(keyCode))
        {
            case UP:
                MatchScreen.pressUp = down;
                MatchScreen.selectDown |= down;
                break;
            case DOWN:
                MatchScreen.pressDown = down;
                MatchScreen.selectLeft |= down;
                break;
            case LEFT:
                MatchScreen.pressLeft = down;
                MatchScreen.selectRight |= down;
                break;
            case RIGHT:
                MatchScreen.pressRight = down;
                MatchScreen.tackleUp |= down;
                break;
            case FIRE:
                MatchScreen.kickDown = down;
                MatchScreen.actionLeft |= down;
                break;
        }
    }
}
