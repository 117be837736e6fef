package wrl;

import javax.microedition.media.Manager;

/**
 * Plays each sound as a short tone sequence while music is enabled.
 */
final class SoundManager implements Runnable {
    /**
     * Note and length in ms, for: match start and menus, title, menu select, ball pickup.
     */
    static final int[][] tunes = {
        { 60, 120, 64, 120, 67, 240 },
        { 67, 150, 72, 150, 76, 150, 79, 300 },
        { 72, 60 },
        { 79, 40, 84, 40 }
    };

    /**
     * The sequence now playing; a thread plays on only while it is unchanged.
     */
    volatile int[] tune;

    SoundManager(FootballGame game) {
    }

    void play(int id) {
        if (FootballGame.musicEnabled != 1) {
            return;
        }
        tune = tunes[id];
        new Thread(this).start();
    }

    /**
     * Called when music is switched off: stops what plays.
     */
    void toggleMusic() {
        tune = null;
    }

    public void run() {
        int[] notes = tune;
        for (int i = 0; notes != null && tune == notes && i < notes.length; i += 2) {
            try {
                Manager.playTone(notes[i], notes[i + 1], 80);
                Thread.sleep(notes[i + 1]);
            } catch (Exception e) {
                return;
            }
        }
    }
}
