/*
 * Drives the game in a headless emulator through its start-up screens, lineup and versus, movement
 * keys, passing and punting, tackles and handovers, the nearest-teammate search, tries, scrums,
 * the period clock, pausing, help, high scores and exit. Each test starts from fresh(). It sets up
 * a situation by writing the game's private fields by name rather than playing into it, then
 * presses keys and steps frames. Waits go through until() with a frame limit, so a state that is
 * never reached fails the test instead of hanging it.
 */
package wrl;

import static org.junit.Assert.*;
import static wrl.Harness.*;

import java.io.File;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameJobsTest {
    /**
     * Bound of the player-slot loops, and also the index that ballCarrier and findNearestTeammate
     * hold when there is no player.
     */
    static final int nobody = 38;

    @Before
    public void start() throws Exception {
        fresh();
    }

    @Test
    public void startShowsLogoCreditsLoadingTitleThenMainMenu() throws Exception {
        // The game opens on screen 9; after eleven frames, fire moves it to 8 and then starts a
        // timed transition into screen 0.
        assertEquals(9, num("screenState"));
        assertNotNull(get("logoImage"));
        frames(11);
        press(fire);
        assertEquals(8, num("screenState"));
        frames(11);
        press(fire);
        assertTrue(num("transitionTimer") > 1);
        until(() -> num("screenState") == 0, 20);
        assertNotNull(get("logoImage"));
        frames(11);
        press(fire);
        // Once the title (screen 3) shows, all resources must be loaded: 210 text lines, tiles 1
        // to 15, sprite 13 for each of the ten teams, and one icon.
        assertEquals(3, num("screenState"));
        assertNotNull(get("titleImage"));
        frames(1);
        String[] text = (String[]) get("text");
        for (int line = 0; line < 210; line++) {
            assertNotNull("line " + line, text[line]);
        }
        Image[] tiles = (Image[]) get("tileImages");
        for (int tile = 1; tile <= 15; tile++) {
            assertNotNull(tiles[tile]);
        }
        Image[][] sprites = (Image[][]) get("playerImages");
        for (int team = 0; team < 10; team++) {
            assertNotNull(sprites[team][13]);
        }
        assertNotNull(((Image[][]) get("iconImages"))[2][3]);
    }

    @Test
    public void aTitleImageThatFailsToLoadStillLeadsToTheMainMenu() throws Exception {
        // Renames the title image on the class path so that its load fails; the finally block puts
        // it back even if toMainMenu throws, so later tests still find it.
        File title = new File(FootballGame.class.getResource("/titlechar1.png").toURI());
        File aside = new File(title.getPath() + ".aside");
        assertTrue(title.renameTo(aside));
        try {
            toMainMenu();
        } finally {
            aside.renameTo(title);
        }
        // Even without the image, the start-up sequence still ends on the main menu.
        assertEquals(3, num("screenState"));
    }

    @Test
    public void newGameShowsLineupAndVersusThenStartsTheMatch() throws Exception {
        toMainMenu();
        press(fire);
        // Fire opens the lineup (screen 5); right moves the home team from 0 to 1; fire then shows
        // the versus screen against team 2.
        assertEquals(5, num("screenState"));
        press(right);
        assertEquals(1, num("homeTeam"));
        frames(1);
        press(fire);
        assertEquals(4, num("screenState"));
        assertEquals(2, num("awayTeam"));
        kickOff();
        assertNotNull(get("homeKitImage"));
        assertNotNull(get("awayKitImage"));
        int home = 0;
        int away = 0;
        // Counts live players by role over all 38 slots; each side must field 13.
        for (int index = 0; index < nobody; index++) {
            if (player(index).life > 0 && player(index).role == 1) {
                home++;
            }
            if (player(index).life > 0 && player(index).role == 2) {
                away++;
            }
        }
        assertEquals(13, home);
        assertEquals(13, away);
    }

    @Test
    public void keysRunTheSelectedPlayerInEightDirections() throws Exception {
        startMatch();
        set("ballCarrier", num("selectedPlayer"));
        PlayerState player = player(num("selectedPlayer"));
        // key, facing, then the signs of the x and y speeds
        int[][] moves = { { Canvas.KEY_NUM2, 0, 0, -1 }, { Canvas.KEY_NUM3, 1, 1, -1 }, { Canvas.KEY_NUM6, 2, 1, 0 }, { Canvas.KEY_NUM9, 3, 1, 1 },
                { Canvas.KEY_NUM8, 4, 0, 1 }, { Canvas.KEY_NUM7, 5, -1, 1 }, { Canvas.KEY_NUM4, 6, -1, 0 }, { Canvas.KEY_NUM1, 7, -1, -1 },
                { up, 0, 0, -1 }, { right, 2, 1, 0 }, { down, 4, 0, 1 }, { left, 6, -1, 0 } };
        for (int[] move : moves) {
            // Speeds and cooldown are cleared before each key, so the signs checked come from this
            // press alone and the player can act at once. Example: KEY_NUM9 must give facing 3
            // with x and y speeds both positive.
            player.velX = 0;
            player.velY = 0;
            player.cooldown = 0;
            // The key is held for exactly one frame.
            canvas.keyPressed(move[0]);
            frames(1);
            canvas.keyReleased(move[0]);
            assertEquals(move[1], player.facing);
            assertEquals(move[2], Integer.signum(player.velX));
            assertEquals(move[3], Integer.signum(player.velY));
        }
    }

    @Test
    public void theCarrierPassesWithFireAndPuntsWithStar() throws Exception {
        startMatch();
        PlayerState carrier = player(num("selectedPlayer"));
        // A teammate stands 40 px above the carrier, who faces 0, the upward direction in the
        // moves table, so fire has a receiver in line.
        PlayerState mate = player(anyPlayer(num("homeTeam")));
        mate.posX = carrier.posX;
        mate.posY = carrier.posY - 40;
        carrier.facing = 0;
        set("ballCarrier", num("selectedPlayer"));
        press(fire);
        frames(2);
        // After two frames the ball is loose, and its target belongs to the home team.
        assertEquals(nobody, num("ballCarrier"));
        assertEquals(num("homeTeam"), player(num("passTarget")).team);

        set("ballCarrier", num("selectedPlayer"));
        press(Canvas.KEY_STAR);
        frames(2);
        assertEquals(nobody, num("ballCarrier"));
        // a punt toward the try line home attacks, y 0 in the first period
        assertTrue(player(num("ballIndex")).velY <= -9);
        assertTrue(player(num("ballIndex")).height > 0);
    }

    /**
     * The selected home player tackles an away carrier at (x, y), a spot away from the others so
     * that no crowd makes the carrier pass first.
     */
    static void tackle(int x, int y) throws Exception {
        // Both players share one spot, so the first fire tackles at once; the message must appear
        // within 3 frames.
        PlayerState tackler = player(num("selectedPlayer"));
        int carrier = anyPlayer(num("awayTeam"));
        tackler.posX = player(carrier).posX = x;
        tackler.posY = player(carrier).posY = y;
        set("ballCarrier", carrier);
        press(fire);
        until(() -> message("Tackle"), 3);
    }

    @Test
    public void aTackleStopsPlayAndTheTackledSideRestartsUntilTheSixthHandsItOver() throws Exception {
        startMatch();
        // A tackle at (200, 600) leaves the ball with the away side and counts its first handover.
        tackle(200, 600);
        until(() -> message("Restarting play"), 40);
        assertEquals(num("awayTeam"), player(num("ballCarrier")).team);
        assertEquals(1, num("handoverCountAway"));

        set("handoverCountAway", 5);
        // With the count preset to 5, the next tackle is the sixth: at (200, 250) it must hand the
        // ball to home and reset the away count to 0.
        until(() -> num("playInProgress") == 1, 40);
        tackle(200, 250);
        until(() -> message("Handover"), 40);
        assertEquals(num("homeTeam"), player(num("ballCarrier")).team);
        assertEquals(0, num("handoverCountAway"));
    }

    @Test
    public void theNearestTeammateIsFoundByTheSquaredDistance() throws Exception {
        startMatch();
        int home = num("homeTeam");
        // Moves every player to x 100 so that only the two placed below are near the point (384,
        // 384).
        for (int index = 0; index < nobody; index++) {
            player(index).posX = 100;
        }
        int below = anyPlayer(home);
        player(below).posX = 384;
        player(below).posY = 404;
        int beside = num("selectedPlayer");
        player(beside).posX = 399;
        player(beside).posY = 384;
        // Calls the private method with a team and a point.
        Method nearest = FootballGame.class.getDeclaredMethod("findNearestTeammate", int.class, int.class, int.class);
        nearest.setAccessible(true);
        // 15 px across is nearer than 20 px down; 23 px down is past the limit
        assertEquals(beside, nearest.invoke(game, home, 384, 384));
        player(beside).posX = 100;
        player(below).posY = 407;
        assertEquals(nobody, nearest.invoke(game, home, 384, 384));
    }

    @Test
    public void aTryScoresFourThenTheConversionThenAKickOff() throws Exception {
        startMatch();
        // With the carrier moved to y 100, within two frames a try is given and 4 points are
        // added.
        player(num("selectedPlayer")).posY = 100;
        set("ballCarrier", num("selectedPlayer"));
        press(fire);
        frames(2);
        assertTrue(message("Try.."));
        assertEquals(4, num("homePoints"));
        until(() -> num("conversionInProgress") == 1, 40);
        assertTrue(message("Converting a Try.."));
        // Waits up to 400 frames for the kick; the test accepts either a goal (6 points) or a miss
        // (4).
        until(() -> num("conversionInProgress") == 0, 400);
        assertTrue(num("homePoints") == 6 && message("Goal") || num("homePoints") == 4 && message("Miss"));
        until(() -> message("Kick Off"), 40);
    }

    @Test
    public void aBallOutOfPlayGivesAScrum() throws Exception {
        startMatch();
        PlayerState ball = player(num("ballIndex"));
        set("ballCarrier", nobody);
        // A loose ball at x 160 must bring a scrummage, put the ball at x 240 (13 * 16 + 32), and
        // set formationFlag on 12 players.
        ball.posX = 10 * 16;
        ball.posY = 400;
        frames(1);
        assertTrue(message("Scrummage"));
        assertEquals(13 * 16 + 32, ball.posX);
        int packed = 0;
        for (int index = 0; index < nobody; index++) {
            packed += player(index).formationFlag;
        }
        assertEquals(12, packed);
    }

    @Test
    public void theClockEndsEachPeriodOnTheScoreScreenThenTheNextRoundFollows() throws Exception {
        startMatch();
        int clock = num("gameClock");
        frames(1);
        assertTrue(num("gameClock") > clock);
        // The clock must advance by a whole multiple of 24 each frame.
        assertEquals(0, (num("gameClock") - clock) % 24);
        set("gameClock", 21001);
        frames(1);
        assertEquals(7, num("screenState"));
        assertEquals(-1, num("playDirection"));
        // the second period kicks off from the centre spot, wherever the first left the ball
        PlayerState ball = player(num("ballIndex"));
        set("ballCarrier", nobody);
        ball.posY = 100;
        frames(11);
        press(fire);
        assertEquals(ww_Main.stateGame, num("screenState"));
        // After the score screen, play resumes and the ball moves upward.
        assertTrue(ball.velY < 0);
        until(() -> game.screenMode == 0 && num("playInProgress") == 1, 60);
        // a level second period runs on
        set("gameClock", 21001);
        // With the score level, this clock gives message text[56] and screenMode stays 0, so play
        // carries on.
        frames(1);
        assertTrue(message(((String[]) get("text"))[56]));
        assertEquals(0, game.screenMode);
        set("homePoints", 6);
        until(() -> num("screenState") == 7, 60);
        frames(11);
        press(fire);
        assertEquals(1, num("tournamentRound"));
        assertEquals(4, num("screenState"));
        assertEquals(2, num("awayTeam"));
    }

    @Test
    public void pauseByKeyCommandOrHidingThenResumeOptionsAndQuit() throws Exception {
        startMatch();
        // Pound pauses (screen 1) and fire resumes; the game command pauses as well.
        press(Canvas.KEY_POUND);
        assertEquals(1, num("screenState"));
        press(fire);
        frames(1);
        assertEquals(0, game.screenMode);
        midlet.commandAction(ww_Main.commandGame, canvas);
        assertEquals(1, num("screenState"));
        press(down);
        press(fire);
        // Down and fire open the options (10); three downs and fire return to the pause menu.
        assertEquals(10, num("screenState"));
        press(down);
        press(down);
        press(down);
        press(fire);
        assertEquals(1, num("screenState"));
        press(fire);
        frames(1);
        // Showing another screen while playing must put the game into its pause menu.
        show(new Form(""));
        frames(1);
        assertEquals(1, num("screenState"));
        assertEquals(ww_Main.modeMenu, game.screenMode);
        show(canvas);
        // Two downs and fire from the pause menu quit to the main menu (3).
        press(down);
        press(down);
        press(fire);
        assertEquals(3, num("screenState"));
    }

    @Test
    public void helpOpensFromTheMainMenuAndAnyKeyGoesBack() throws Exception {
        toMainMenu();
        // One down and fire open help (6); after a frame, fire returns to the menu.
        press(down);
        press(fire);
        assertEquals(6, num("screenState"));
        frames(1);
        press(fire);
        assertEquals(3, num("screenState"));
    }

    @Test
    public void highScoresOpenFromTheMainMenuAndAnyKeyGoesBack() throws Exception {
        toMainMenu();
        // Two downs and fire open the high scores (11); fire returns to the menu.
        press(down);
        press(down);
        press(fire);
        assertEquals(11, num("screenState"));
        frames(1);
        press(fire);
        assertEquals(3, num("screenState"));
    }

    @Test
    public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
        toMainMenu();
        // Up from the first item selects the entry that exits; the store must then hold 11
        // records, and the MIDlet must no longer be current.
        press(up);
        press(fire);
        assertEquals(11, ((SaveStore) get("saveStore")).count());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
