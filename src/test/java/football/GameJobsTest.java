/*
 * Plays the football game through Harness: each test starts from an empty record store and a new
 * canvas whose loop is stopped, then steps frames and sends key presses itself. The tests follow
 * the screens from the logo to the menus, start a match and check movement, passing, kicking,
 * tackles, tries, scrums, the clock, pausing, help, high scores and exit. Screen ids and statuses
 * are compared as numbers and message strings the game shows.
 */
package football;

import static football.Harness.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameJobsTest
{
    @Before
    public void start() throws Exception
    {
        fresh();
    }

    @Test
    public void startShowsLogoCreditsLoadingTitleThenMainMenu()
    {
        // The game opens on screen 9; each fire then moves on after eleven frames, through 8 and a
        // timed transition to 0, and then to the main menu, 3.
        assertEquals(9, game.screenId);
        assertNotNull(game.titleImage);
        frames(11);
        press(fire);
        assertEquals(8, game.screenId);
        frames(11);
        press(fire);
        assertTrue(game.transitionTimer > 1);
        until(() -> game.screenId == 0, 20);
        assertNotNull(game.titleImage);
        frames(11);
        press(fire);
        assertEquals(3, game.screenId);
        assertNotNull(game.backgroundImage);
        frames(1);

        // By the main menu all 210 text lines, tiles 1 to 15, sprite 13 of each of the ten teams
        // and icon [2][3] are loaded.
        for(int line = 0; line < 210; line++) assertNotNull("line " + line, game.texts[line]);

        for(int tile = 1; tile <= 15; tile++) assertNotNull(game.tileImages[tile]);

        for(int team = 0; team < 10; team++) assertNotNull(game.playerSprites[team][13]);

        assertNotNull(game.iconSprites[2][3]);
    }

    @Test
    public void aTitleImageThatFailsToLoadStillLeadsToTheMainMenu() throws Exception
    {
        // Resolving the resource as a File only works when it lies in a directory on the
        // classpath; the rename makes the image fail to load.
        File title = new File(MatchScreen.class.getResource("/titlechar1.png").toURI());
        File aside = new File(title.getPath() + ".aside");
        assertTrue(title.renameTo(aside));

        try
        {
            toMainMenu();
        }
        finally
        {
            // In finally, so the image is restored even when reaching the menu fails.
            aside.renameTo(title);
        }

        assertEquals(3, game.screenId);
    }

    @Test
    public void newGameShowsLineupAndVersusThenStartsTheMatch()
    {
        toMainMenu();
        // Fire on the main menu gives screen 5; right picks home team 1, and the next fire shows
        // the versus screen, 4, with away team 2.
        press(fire);
        assertEquals(5, game.screenId);
        press(right);
        assertEquals(1, game.homeTeam);
        frames(1);
        press(fire);
        assertEquals(4, game.screenId);
        assertEquals(2, game.awayTeam);
        kickOff();
        assertNotNull(game.homeFlag);
        assertNotNull(game.awayFlag);

        int home = 0;
        int away = 0;

        // Counts live slots by kind, where kinds 1 and 2 are the two teams; each side fields 13.
        for(int index = 0; index < MatchScreen.maxPlayers; index++)
        {
            if(game.players[index].life > 0 && game.players[index].kind == 1) home++;

            if(game.players[index].life > 0 && game.players[index].kind == 2) away++;
        }

        assertEquals(13, home);
        assertEquals(13, away);
    }

    @Test
    public void keysRunTheControlledPlayerInEightDirections()
    {
        startMatch();
        // The controlled player gets the ball, so the keys move the carrier.
        MatchScreen.possessionIndex = MatchScreen.activePlayer;
        Player player = game.players[MatchScreen.activePlayer];

        // key, direction, then the signs of the x and y speeds
        int[][] moves = {{Canvas.KEY_NUM2, 0, 0, -1}, {Canvas.KEY_NUM3, 1, 1, -1}, {Canvas.KEY_NUM6, 2, 1, 0}, {Canvas.KEY_NUM9, 3, 1, 1},
                {Canvas.KEY_NUM8, 4, 0, 1}, {Canvas.KEY_NUM7, 5, -1, 1}, {Canvas.KEY_NUM4, 6, -1, 0}, {Canvas.KEY_NUM1, 7, -1, -1},
                {up, 0, 0, -1}, {right, 2, 1, 0}, {down, 4, 0, 1}, {left, 6, -1, 0}};

        // Velocity and stunTimer are cleared each time, so every move starts from rest with
        // nothing holding the player back.
        for(int[] move : moves)
        {
            player.velX = 0;
            player.velY = 0;
            player.stunTimer = 0;
            canvas.keyPressed(move[0]);
            frames(1);
            canvas.keyReleased(move[0]);
            assertEquals(move[1], player.direction);
            assertEquals(move[2], Integer.signum(player.velX));
            assertEquals(move[3], Integer.signum(player.velY));
        }
    }

    @Test
    public void theCarrierPassesWithFireAndKicksWithStar()
    {
        startMatch();
        Player carrier = game.players[MatchScreen.activePlayer];
        Player mate = game.players[anyPlayer(game.homeTeam)];
        // The mate stands 40 px straight above a carrier facing direction 0, so he is the one the
        // pass can pick.
        mate.posX = carrier.posX;
        mate.posY = carrier.posY - 40;
        carrier.direction = 0;
        MatchScreen.possessionIndex = MatchScreen.activePlayer;
        press(fire);
        frames(2);
        // A possessionIndex of maxPlayers means no one holds the ball.
        assertEquals(MatchScreen.maxPlayers, MatchScreen.possessionIndex);
        assertEquals(game.homeTeam, game.players[MatchScreen.passTargetIndex].team);

        MatchScreen.possessionIndex = MatchScreen.activePlayer;
        press(Canvas.KEY_STAR);
        frames(2);
        assertEquals(MatchScreen.maxPlayers, MatchScreen.possessionIndex);
        // a punt toward the try line home attacks, y 0 in the first half
        assertTrue(game.players[MatchScreen.ballIndex].velY <= -9);
        assertTrue(game.players[MatchScreen.ballIndex].altitude > 0);
    }

    @Test
    public void aTackleStopsPlayAndTheTackledSideRestarts()
    {
        startMatch();
        // away from the others, so that no crowd makes the carrier pass first
        Player tackler = game.players[MatchScreen.activePlayer];
        byte carrier = anyPlayer(game.awayTeam);
        // Both go to 200, 600, the same spot, so the tackle reaches at once.
        tackler.posX = game.players[carrier].posX = 200;
        tackler.posY = game.players[carrier].posY = 600;
        MatchScreen.possessionIndex = carrier;
        press(fire);
        // The tackle must show within 3 frames and the restart within 40 more.
        until(() -> "Tackle".equals(game.statusText), 3);
        until(() -> "Restarting play".equals(game.statusText), 40);
        assertEquals(game.awayTeam, game.players[MatchScreen.possessionIndex].team);
    }

    @Test
    public void aTryScoresFourThenTheConversionThenAKickOff()
    {
        startMatch();
        // Near y 0, the line home attacks in the first half, so the carrier scores on the next
        // frame.
        game.players[MatchScreen.activePlayer].posY = 100;
        MatchScreen.possessionIndex = MatchScreen.activePlayer;
        press(fire);
        frames(2);
        assertEquals("Try..", game.statusText);
        assertEquals(4, MatchScreen.homeScore);
        // ballLocked is 1 while the conversion is set up and back to 0 once it is taken.
        until(() -> game.ballLocked == 1, 40);
        assertEquals("Converting a Try..", game.statusText);
        until(() -> game.ballLocked == 0, 400);
        // Either result passes: 6 with "Goal" or still 4 with "Miss".
        assertTrue(game.statusText, MatchScreen.homeScore == 6 && "Goal".equals(game.statusText) || MatchScreen.homeScore == 4 && "Miss".equals(game.statusText));
        until(() -> "Kick Off".equals(game.statusText), 40);
    }

    @Test
    public void aBallOutOfPlayGivesAScrum()
    {
        startMatch();
        Player ball = game.players[MatchScreen.ballIndex];
        MatchScreen.possessionIndex = MatchScreen.maxPlayers;
        // Ball x 160 with no carrier ends play; the scrum puts the ball at x 240 and sets the
        // packed flag on 12 players.
        ball.posX = 10 * 16;
        ball.posY = 400;
        frames(1);
        assertEquals("Scrummage", game.statusText);
        assertEquals(13 * 16 + 32, ball.posX);

        int packed = 0;

        for(int index = 0; index < MatchScreen.maxPlayers; index++) packed += game.players[index].packed;

        assertEquals(12, packed);
    }

    @Test
    public void theClockEndsEachHalfOnTheScoreScreenThenTheNextRoundFollows()
    {
        startMatch();
        int clock = game.gameClock;
        frames(1);
        assertTrue(game.gameClock > clock);
        // Each frame adds a multiple of 24 to the clock.
        assertEquals(0, (game.gameClock - clock) % 24);

        // A clock of 21001 ends the half: screen 7, with attackDirection now -1.
        game.gameClock = 21001;
        frames(1);
        assertEquals(7, game.screenId);
        assertEquals(-1, game.attackDirection);
        // the second half kicks off from the centre spot, wherever the first left the ball
        Player ball = game.players[MatchScreen.ballIndex];
        MatchScreen.possessionIndex = MatchScreen.maxPlayers;
        ball.posY = 100;
        frames(11);
        press(fire);
        // Fire leaves the score screen for the match with the ball kicked toward y 0, though it
        // was placed at y 100.
        assertEquals(ww_Main.gameScreen, game.screenId);
        assertTrue(ball.velY < 0);
        until(() -> game.gameState == ww_Main.playState && game.playPhase == 1, 60);

        // a level second half runs on
        game.gameClock = 21001;
        frames(1);
        // At the end of a level second half the game shows text 56 and plays on.
        assertEquals(game.texts[56], game.statusText);
        assertEquals(ww_Main.playState, game.gameState);

        // A 6-point lead lets the match end on screen 7; the next fire starts round 1 on the
        // versus screen against team 2.
        MatchScreen.homeScore = 6;
        until(() -> game.screenId == 7, 60);
        frames(11);
        press(fire);
        assertEquals(1, MatchScreen.roundNumber);
        assertEquals(4, game.screenId);
        assertEquals(2, game.awayTeam);
    }

    @Test
    public void pauseByKeyCommandOrHidingThenResumeOptionsAndQuit() throws Exception
    {
        startMatch();
        // Pound opens pause screen 1; fire there resumes play.
        press(Canvas.KEY_POUND);
        assertEquals(1, game.screenId);
        press(fire);
        frames(1);
        assertEquals(ww_Main.playState, game.gameState);

        // The command reaches the same pause screen by calling commandAction directly.
        midlet.commandAction(ww_Main.pauseCommand, canvas);
        assertEquals(1, game.screenId);
        // Down and fire open screen 10; three downs and fire return to 1, and fire resumes.
        press(down);
        press(fire);
        assertEquals(10, game.screenId);
        press(down);
        press(down);
        press(down);
        press(fire);
        assertEquals(1, game.screenId);
        press(fire);
        frames(1);

        // Hiding the canvas behind a Form puts the game back on the pause menu in menuState.
        show(new Form(""));
        frames(1);
        assertEquals(1, game.screenId);
        assertEquals(ww_Main.menuState, game.gameState);
        show(canvas);
        // From the pause menu, two downs and fire lead to the main menu.
        press(down);
        press(down);
        press(fire);
        assertEquals(3, game.screenId);
    }

    @Test
    public void helpOpensFromTheMainMenuAndAnyKeyGoesBack()
    {
        toMainMenu();
        press(down);
        press(fire);
        assertEquals(6, game.screenId);
        frames(1);
        press(fire);
        assertEquals(3, game.screenId);
    }

    @Test
    public void highScoresOpenFromTheMainMenuAndAnyKeyGoesBack()
    {
        toMainMenu();
        press(down);
        press(down);
        press(fire);
        assertEquals(11, game.screenId);
        frames(1);
        press(fire);
        assertEquals(3, game.screenId);
    }

    @Test
    public void exitSavesTheSettingsAndEndsTheMidlet()
    {
        toMainMenu();
        // Up then fire on the main menu exits.
        press(up);
        press(fire);
        // Eleven records means ids 1 to 11 exist, since selectWrite adds every id below the one
        // written.
        assertEquals(11, game.store.recordCount());
        // The MIDlet has ended, so the emulator no longer reports it as current.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
