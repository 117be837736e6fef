/*
 * Checks that options, a saved tournament round and league-table entries survive restart(), and
 * that music follows the music option. Each test starts at the main menu of a new game with an
 * empty store. restart() first writes skillLevel, tiledField and effectsEnabled as 1, musicEnabled
 * as 1 and tournamentRound as 0, so any other value seen after it was read back from the store.
 * finish() skips play by writing the score and clock directly.
 */
package wrl;

import static org.junit.Assert.*;
import static wrl.Harness.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class SavedDataTest {
    @Before
    public void start() throws Exception {
        // Gives each test an empty store and a game at the main menu.
        fresh();
        toMainMenu();
    }

    /**
     * Plays the current match to its final whistle with that score, then moves on from the score
     * screen.
     */
    static void finish(int home, int away) throws Exception {
        // Waits for live play so the fields written next land in a running match.
        until(() -> game.screenMode == 0 && num("playInProgress") == 1, 60);
        set("quarterNumber", 1);
        set("homePoints", home);
        set("awayPoints", away);
        set("gameClock", 21001);
        // The test expects quarter 1 with a clock of 21001 to end the match on screen 7 within 20
        // frames.
        until(() -> num("screenState") == 7, 20);
        frames(11);
        press(fire);
    }

    static void startMatchFromMenu() {
        press(fire);
        startMatchFromLineup();
    }

    static void startMatchFromLineup() {
        press(fire);
        kickOff();
    }

    /**
     * Saves the settings as the game does before each match.
     */
    static void saveSettings() throws Exception {
        // Reaches the private method by reflection.
        Method save = FootballGame.class.getDeclaredMethod("saveSettings");
        save.setAccessible(true);
        save.invoke(game);
    }

    @Test
    public void optionsAreSavedAndComeBackAfterARestart() throws Exception {
        press(down);
        press(down);
        press(down);
        press(fire);
        assertEquals(10, num("screenState"));
        // Fire then down on each of the five items, which ends back on the main menu (screen 3).
        for (int item = 1; item <= 5; item++) {
            press(fire);
            press(down);
        }
        assertEquals(3, num("screenState"));
        restart();
        // The values 2, 0, 0 and 0 differ from what restart() writes, so they came from the saved
        // options.
        assertEquals(2, num("skillLevel"));
        assertEquals(0, FootballGame.musicEnabled);
        assertEquals(0, num("effectsEnabled"));
        assertEquals(0, num("tiledField"));
    }

    @Test
    public void continueIsOfferedOnlyForASavedRoundAboveZeroAndResumesIt() throws Exception {
        // With no saved round, one down press reaches item 3.
        press(down);
        assertEquals(3, game.menuSelection);
        set("homeTeam", 7);
        set("tournamentRound", 5);
        // Stores team 7 and round 5 so that the next game offers continue, and one down press then
        // reaches item 2.
        saveSettings();
        restart();
        toMainMenu();
        press(down);
        assertEquals(2, game.menuSelection);
        press(fire);
        // Continue goes straight to the versus screen for round 5, where team 7 meets team 3.
        assertEquals(4, num("screenState"));
        assertEquals(5, num("tournamentRound"));
        assertEquals(7, num("homeTeam"));
        assertEquals(3, num("awayTeam"));
    }

    @Test
    public void aLostMatchAndAWonTournamentEnterTheLeagueTableKeptAfterARestart() throws Exception {
        startMatchFromMenu();
        // A 4-10 loss puts team 0 with 4 points in the first table slot and leaves the second
        // empty.
        finish(4, 10);
        assertEquals(2, num("screenState"));
        assertEquals(0, num("leagueTeam1"));
        assertEquals(4, num("team1Points"));
        assertEquals(-1, num("leagueTeam2"));
        // the last round won, its points added, goes above the entry with fewer points
        press(fire);
        startMatchFromMenu();
        set("tournamentRound", 8);
        set("careerPoints", 30);
        // Round 8 with 30 career points, then a 12-0 win: 30 + 12 gives the 42 expected, and the
        // round moves on to 9.
        finish(12, 0);
        assertEquals(2, num("screenState"));
        assertEquals(9, num("tournamentRound"));
        restart();
        assertEquals(0, num("leagueTeam1"));
        assertEquals(42, num("team1Points"));
        assertEquals(9, num("team1Rounds"));
        // The earlier 4-point entry moves to second, and the third slot stays empty.
        assertEquals(4, num("team2Points"));
        assertEquals(-1, num("leagueTeam3"));
        toMainMenu();
        press(down);
        press(down);
        press(fire);
        assertEquals(11, num("screenState"));
        frames(1);
    }

    @Test
    public void soundsPlayAtEventsAndStopWithTheMusicOption() throws Exception {
        SoundManager sound = (SoundManager) get("soundManager");
        press(fire);
        // The first fire from the menu must start tune 0.
        assertSame(SoundManager.tunes[0], sound.tune);
        // options from the pause menu: music off stops the tune, and no other starts
        startMatchFromLineup();
        // Pound pauses; down and fire open the options, and fire turns music off, which stops the
        // tune.
        press(Canvas.KEY_POUND);
        press(down);
        press(fire);
        press(fire);
        assertNull(sound.tune);
        // Three downs and fire leave the options, and fire resumes play with no tune playing.
        press(down);
        press(down);
        press(down);
        press(fire);
        press(fire);
        assertEquals(ww_Main.stateGame, num("screenState"));
        assertNull(sound.tune);
    }
}
