/*
 * Checks that chosen options, a saved tournament round and high-score entries survive a restart,
 * and that music follows the music option. Each test begins at the main menu of a new game with an
 * empty store. Helpers press keys and step frames, and finish() skips play by writing the score
 * and clock straight into the match. restart() builds a new game over the same store, so values
 * asserted after it come from what was saved.
 */
package football;

import static football.Harness.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class SavedDataTest
{
    @Before
    public void start() throws Exception
    {
        fresh();
        toMainMenu();
    }

    // plays the current match to its final whistle with that score, then moves on from the score screen
    static void finish(int home, int away)
    {
        // Waits for live play first, so the score and clock written below land in a running match.
        until(() -> game.gameState == ww_Main.playState && game.playPhase == 1, 60);
        MatchScreen.quarter = 1;
        MatchScreen.homeScore = home;
        MatchScreen.awayScore = away;
        game.gameClock = 21001;
        // The test expects a first-quarter clock of 21001 to end the match, reaching screen 7
        // within 20 frames.
        until(() -> game.screenId == 7, 20);
        frames(11);
        press(fire);
    }

    @Test
    public void optionsAreSavedAndComeBackAfterARestart() throws Exception
    {
        press(down);
        press(down);
        press(down);
        press(fire);
        assertEquals(10, game.screenId);

        // Each pass presses fire on an item, then moves down; after five passes the test expects
        // to be back on screen 3.
        for(int item = 1; item <= 5; item++)
        {
            press(fire);
            press(down);
        }

        assertEquals(3, game.screenId);
        restart();
        assertEquals(2, MatchScreen.difficulty);
        assertEquals(0, MatchScreen.musicOn);
        assertEquals(0, MatchScreen.showEffects);
        assertEquals(0, MatchScreen.showTiles);
    }

    @Test
    public void continueIsOfferedOnlyForASavedRoundAboveZeroAndResumesIt() throws Exception
    {
        // With an empty store one down press lands on item 3; once round 5 is saved, the same
        // press lands on item 2, which shows the extra menu entry.
        press(down);
        assertEquals(3, game.menuSelection);

        // team and round passing nine still meet one of the ten teams
        game.homeTeam = 7;
        MatchScreen.roundNumber = 5;
        game.saveSettings();
        restart();
        toMainMenu();
        press(down);
        assertEquals(2, game.menuSelection);
        press(fire);
        assertEquals(4, game.screenId);
        assertEquals(5, MatchScreen.roundNumber);
        assertEquals(7, game.homeTeam);
        assertEquals(3, game.awayTeam);
        kickOff();
        assertNotNull(game.awayFlag);
    }

    @Test
    public void aLostMatchAndAWonTournamentEnterTheHighScoresKeptAfterARestart() throws Exception
    {
        startMatchFromMenu();
        finish(4, 10);
        assertEquals(2, game.screenId);
        assertEquals(0, game.teamAIndex);
        assertEquals(4, game.teamAScore);
        assertEquals(-1, game.teamBIndex);

        // the last round won, its points added, goes above the entry with fewer points
        press(fire);
        startMatchFromMenu();
        // Round 8 with 30 points, then a 12-0 win: 30 + 12 gives the 42 expected after the
        // restart, and the round moves on to 9.
        MatchScreen.roundNumber = 8;
        game.savedPoints = 30;
        finish(12, 0);
        assertEquals(2, game.screenId);
        assertEquals(9, MatchScreen.roundNumber);

        restart();
        assertEquals(0, game.teamAIndex);
        assertEquals(42, game.teamAScore);
        assertEquals(9, game.teamARounds);
        // The earlier loss with 4 points now sits second, and the third slot stays empty.
        assertEquals(4, game.teamBScore);
        assertEquals(-1, game.teamCIndex);
        toMainMenu();
        press(down);
        press(down);
        press(fire);
        assertEquals(11, game.screenId);
        frames(1);
    }

    @Test
    public void soundsPlayAtEventsAndStopWithTheMusicOption()
    {
        press(fire);
        assertSame(SoundPlayer.tunes[0], game.sound.tune);

        // options from the pause menu: music off stops the tune, and no other starts
        startMatchFromLineup();
        // Pound pauses; down and fire open the options, and the next fire turns the music off.
        press(Canvas.KEY_POUND);
        press(down);
        press(fire);
        press(fire);
        assertNull(game.sound.tune);
        press(down);
        press(down);
        press(down);
        press(fire);
        press(fire);
        assertEquals(ww_Main.gameScreen, game.screenId);
        assertNull(game.sound.tune);
    }

    static void startMatchFromMenu()
    {
        press(fire);
        startMatchFromLineup();
    }

    static void startMatchFromLineup()
    {
        press(fire);
        kickOff();
    }
}
