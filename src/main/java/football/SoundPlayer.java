package football;

import javax.microedition.media.Manager;

// plays each sound as a short tone sequence while the music option is on
final class SoundPlayer implements Runnable
{
    // note and length in ms, for: match start and menus, title, menu select, ball pickup
    static final int[][] tunes =
    {
        {60, 120, 64, 120, 67, 240},
        {67, 150, 72, 150, 76, 150, 79, 300},
        {72, 60},
        {79, 40, 84, 40}
    };

    volatile int[] tune;

    SoundPlayer(MatchScreen screen) {}

    void play(int id)
    {
        if(MatchScreen.musicOn != 1) return;

        tune = tunes[id];
        new Thread(this).start();
    }

    void stop()
    {
        tune = null;
    }

    public void run()
    {
        int[] notes = tune;

        for(int i = 0; notes != null && tune == notes && i < notes.length; i += 2)
        {
            try
            {
                Manager.playTone(notes[i], notes[i + 1], 80);
                Thread.sleep(notes[i + 1]);
            }
            catch(Exception e)
            {
                return;
            }
        }
    }
}
