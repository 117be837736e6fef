/*
 * Runs a rugby match and its menus on a MIDP canvas. Each render call either advances play and
 * draws the pitch, players, dust, scoreboard and play message, or draws the menu screen chosen by
 * screenState; handleKeys reads the static key flags to move between screens. One players array of
 * 38 PlayerState entries holds the ball, two goal posts and two sides of 13, all addressed by
 * index, with maxPlayers meaning no one. Tackles, tries, balls out of play and period ends stop
 * play and set a message and a pending flag, and drawPlayMessage later lays out the restart.
 * Images come from a packed resource read in a fixed order, text from a line file, and settings
 * and a three-entry league table from SaveStore slots 5 to 20.
 */
package wrl;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scores, round, carrier indexes and every key flag are static fields, so they are shared by all
 * instances and outlive any one of them. Images, the players and effects arrays, the terrain and
 * the menu cursors belong to the instance.
 */
final class FootballGame
{
    /**
     * Incremented once per render call. Its remainders pace several things: friction (every second
     * frame, every fourth for the ball), pickups and tackles (odd frames), the kickSpeed ramp, the
     * menu cursor's two-frame flicker and the blink of formation-held sprites.
     */
    private int frameCounter;
    /**
     * Tile map indexed [column][row], 48 by 48 cells of 16 px. setupFormation fills it with values
     * 1 to 15 that index tileImages, render draws only values below 20, and the movement step
     * treats a non-zero value read at a field edge as blocking.
     */
    private byte[][] terrain;
    /**
     * Grass tiles read by loadImages into slots 1 to 15. Slot 0 stays null, and setupFormation
     * writes only values 1 to 15 into the map.
     */
    private Image[] tileImages;
    /**
     * Rows follow roles. [team][13] holds each team's badge for the menus, [15] holds the ball
     * frames 0 and 1 plus its shadow at 4, and [17] and [18] hold the post images, which share one
     * picture.
     */
    private Image[][] playerImages;
    /**
     * [0][0] is drawn under the selected player and [1][0] under every other player. [2][0..6] are
     * the dust frames that drawEffects picks by animation step.
     */
    private Image[][] iconImages;
    private Image logoImage;
    private Image arrowRightImage;
    private Image arrowLeftImage;
    private Image titleImage = null;
    private GameDisplay canvas;
    private SaveStore saveStore;
    private SoundManager soundManager;
    /**
     * The field is 48 by 48 cells, and with cellSize 16 every pixel limit in play derives from 768
     * px: the 112 px endzone depth is 7 cells and the 176 px side margin is 11 cells.
     */
    private static byte fieldHeight = 48;
    private static byte fieldWidth = 48;
    /**
     * Tile value that makes the movement step skip restoring an entry. The scrum branch assigns it
     * so that its new placement is kept.
     */
    private static byte outOfBoundsTile = 20;
    private static int tileImageCount = 20;
    /**
     * Length of players and drawOrder. It is also the value ballCarrier, passTarget,
     * findNearestTeammate and spawnPlayer use for no one, so an index equal to it must be checked
     * before dereferencing.
     */
    private static byte maxPlayers = 38;
    private byte homeTeam = 0;
    private byte awayTeam = 0;
    private Image homeKitImage;
    private Image awayKitImage;
    private static byte iconKindCount = 3;
    private static byte maxEffects = 20;
    private static byte reservedFlag = 0;
    /**
     * 1 while the home side attacks toward y 0 and the away side toward the bottom; -1 swaps them.
     * drawScoreboard changes it at each period end, and setupKickoff, placeTeamKickoff and
     * placeKickoffFormation multiply their vertical offsets by it.
     */
    private byte playDirection = 1;
    /**
     * cellSize and cellShift must agree (16 == 1 << 4). Camera and tile code shift by cellShift,
     * formation offsets shift by a literal 4, and play code multiplies by cellSize.
     */
    private static byte cellSize = 16;
    private static int cellShift = 4;
    /**
     * Index of the human-controlled player. The pass code, pickups, findClosestPlayers,
     * findNearestTeammate, the scrum layout and setupFormation all reassign it.
     */
    private static byte selectedPlayer = 0;
    /**
     * Index of the ball entry. setupFormation clears every slot and spawns the ball first, so this
     * is 0.
     */
    private static byte ballIndex;
    /**
     * Away player nearest the ball, found by findClosestPlayers, or 0 when none qualifies. In the
     * computer-player step it gets chase chance 100 while the other side holds the ball.
     */
    private static byte markedDefender = 0;
    private byte[] drawOrder; // player indexes sorted by depth for drawing
    /**
     * Slot layout after setupFormation: 0 is the ball, 1 and 2 are the posts, 3 to 15 are home, 16
     * to 28 are away, and 29 to 37 stay at life 0. Kickoff, restart and conversion code relies on
     * these fixed ranges.
     */
    private PlayerState[] players = new PlayerState[maxPlayers];
    /**
     * Dust particles reuse PlayerState. A slot is free while its life is 0, and render counts life
     * down by one each game frame.
     */
    private PlayerState[] effects = new PlayerState[maxEffects];

    /**
     * Six formations of 13 rows, each row {dx, dy, flag}. dx and dy are cells, turned into pixels
     * with << 4 and placed around a centre or play point; flag is copied to formationFlag, which
     * holds a computer player in place. Formations 3 and 5 serve kickoffs and restarts, 1 and 2
     * serve the scrum, and 5 also supplies slotY offsets measured from the ball's y.
     */
    private int[][][] formationOffsets = {
        {
            { -2, -1, 0 },
            { 0, -1, 0 },
            { 2, -1, 0 },
            { -1, -2, 0 },
            { 1, -2, 0 },
            { 0, -3, 0 },
            { 3, -4, 0 },
            { 5, -5, 0 },
            { -2, -8, 0 },
            { 7, -6, 0 },
            { 9, -7, 0 },
            { 11, -8, 0 },
            { 5, -9, 0 }
        }, {
            { 3, -4, 0 },
            { 2, -1, 1 },
            { 3, -1, 1 },
            { 4, -1, 1 },
            { 2, -2, 1 },
            { 3, -2, 1 },
            { 3, -3, 1 },
            { 6, -5, 0 },
            { 8, -5, 0 },
            { 10, -5, 0 },
            { 12, -5, 0 },
            { 0, -6, 0 },
            { 9, -8, 0 }
        }, {
            { 3, -3, 0 },
            { 2, 0, 1 },
            { 3, 0, 1 },
            { 4, 0, 1 },
            { 2, -1, 1 },
            { 3, -1, 1 },
            { 3, -2, 1 },
            { 0, -4, 0 },
            { 5, -4, 0 },
            { 7, -5, 0 },
            { 9, -6, 0 },
            { 11, -7, 0 },
            { 13, -8, 0 }
        }, {
            { -12, -1, 0 },
            { -10, -1, 0 },
            { -8, -1, 0 },
            { -6, -1, 0 },
            { -4, -1, 0 },
            { -2, -1, 0 },
            { 0, -1, 0 },
            { 2, -1, 0 },
            { 4, -1, 0 },
            { 6, -1, 0 },
            { 8, -1, 0 },
            { 10, -1, 0 },
            { 12, -1, 0 }
        }, {
            { 0, -1, 0 },
            { 0, -2, 0 },
            { -10, -3, 0 },
            { -8, -3, 0 },
            { -6, -3, 0 },
            { -4, -3, 0 },
            { -2, -3, 0 },
            { 2, -3, 0 },
            { 4, -3, 0 },
            { 6, -3, 0 },
            { 8, -3, 0 },
            { 10, -3, 0 },
            { 0, -5, 0 }
        }, {
            { -12, -2, 0 },
            { -10, -3, 0 },
            { -8, -2, 0 },
            { -6, -3, 0 },
            { -4, -2, 0 },
            { -2, -3, 0 },
            { 0, -2, 0 },
            { 2, -3, 0 },
            { 4, -2, 0 },
            { 6, -3, 0 },
            { 8, -2, 0 },
            { 10, -3, 0 },
            { 12, -2, 0 }
        }
    };
    /**
     * Tackles in a row against each side. drawPlayMessage gives the ball to the other side once a
     * count passes 5. Pickups, kickoffs, scrums and conversions reset both counts.
     */
    private int handoverCountHome = 0;
    private int handoverCountAway = 0;
    /**
     * False until setupFormation has spawned every entry and built the terrain; after that its
     * calls only rearrange the existing players. startNewGame clears it.
     */
    private boolean fieldReady = false;
    /**
     * Round offered by the continue item of the main menu. The constructor copies it from
     * tournamentRound and drops it to 0 above 8.
     */
    private static int menuRound;
    /**
     * Current tournament round, saved in slot 8. It picks the opponent and raises away speed and
     * tackle odds; a value above 8 means the tournament is over.
     */
    private static int tournamentRound;
    /**
     * Conversion goals counted by updatePlayer. Each goal also adds 2 to that side's points.
     */
    private static int homeGoals;
    private static int awayGoals;
    /**
     * Completed periods. drawScoreboard increments it at each period end, and state 7 ends the
     * match once it reaches 2.
     */
    private static int quarterNumber;
    /**
     * Tries counted at the release step. Each try also adds 4 to that side's points.
     */
    private static int homeTries;
    private static int awayTries;
    /**
     * Points shown on the scoreboard and compared to decide the match. Only tries (4) and
     * conversion goals (2) change them.
     */
    private static int homePoints;
    private static int awayPoints;
    /**
     * Set once the tied-period message is posted, so it is not posted again every frame while the
     * tie lasts.
     */
    private static int endOfPeriodShown = 0;
    /**
     * Plain key flags stay true while the key is held and are read every game frame. render clears
     * them when the display is hidden or play stops, and handleMenuInput and handleKeys read them
     * in menus.
     */
    static boolean upArrow;
    static boolean downArrow;
    static boolean leftArrow;
    static boolean rightArrow;
    static boolean upLeftKey;
    static boolean upKey;
    static boolean upRightKey;
    static boolean leftKey;
    static boolean centreKey;
    static boolean rightKey;
    static boolean downLeftKey;
    static boolean downKey;
    static boolean downRightKey;
    static boolean fireKey;
    static boolean kickKey;
    static boolean zeroKey;
    static boolean pauseKey;
    /**
     * One-shot copies of the keys. render clears them after every game frame, so each tap is acted
     * on in that frame only.
     */
    static boolean upArrowPressed;
    static boolean downArrowPressed;
    static boolean leftArrowPressed;
    static boolean rightArrowPressed;
    static boolean upLeftKeyPressed;
    static boolean upKeyPressed;
    static boolean upRightKeyPressed;
    static boolean leftKeyPressed;
    static boolean centreKeyPressed;
    static boolean rightKeyPressed;
    static boolean downLeftKeyPressed;
    static boolean downKeyPressed;
    static boolean downRightKeyPressed;
    static boolean fireKeyPressed;
    static boolean kickKeyPressed;
    /**
     * Index of the player holding the ball, or maxPlayers when the ball is loose. While it is set,
     * the ball entry is moved onto this player every frame.
     */
    private static int ballCarrier;
    /**
     * Last player to hold or release the ball. Conversions, kickoffs, downed balls and the scrum
     * feed use its side to decide who kicks, and drawPlayers uses it to choose sprite frames.
     */
    private static int lastBallCarrier;
    /**
     * Intended receiver of the last pass, or maxPlayers. While the ball is loose this player
     * chases it at chance 100.
     */
    private static int passTarget;
    /**
     * Shared scratch counter for the constructor loops, the pak header loop and spawnPlayer. Each
     * use sets it to 0 first.
     */
    private static int loopCounter;
    /**
     * Read once in the constructor; the half sizes are cached for menu and message layout.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int halfScreenHeight;
    private static int halfScreenWidth;
    /**
     * Shift of -15 to 0 px, stored by cameraX and cameraY, that aligns tiles and pitch lines to
     * the camera's position inside a tile.
     */
    private byte cameraOffsetX;
    private byte cameraOffsetY;
    /**
     * Frames left to show the score panel instead of the clock. drawScoreboard counts it down, and
     * drawPlayMessage waits for it to reach 0 before restarting play.
     */
    private int messageTimer;
    /**
     * True when the pak came from /spakdata, whose header entries hold only a two-byte size.
     * Entries in /pakdata carry 26 more bytes before the size.
     */
    private boolean usingSplitData = false;
    /**
     * 1024-byte buffer for one packed image. It is created in handleKeys state 0 and dropped after
     * loadImages.
     */
    private byte[] readBuffer;
    private DataInputStream dataStream;
    /**
     * Byte size of each packed image, read from the pak header. currentImageIndex walks this table
     * as readImage consumes the bodies in order.
     */
    private short[] imageSizes;
    private short currentImageIndex = 0;
    private short totalImages = 0;
    /**
     * 1-based cursor of the current menu. On team select it is the team index plus one.
     */
    public int menuSelection = 1;
    /**
     * First visible name row plus one on team select, from 1 to 12. Reset to 1 whenever the main
     * cursor moves.
     */
    private int subMenuSelection = 1;
    /**
     * 1 plays music; saved in slot 5.
     */
    public static int musicEnabled = 1;
    /**
     * 1 to 3, saved in slot 7. It raises away top speed and computer tackle odds.
     */
    private static int skillLevel = 1;
    /**
     * 0 when idle. handleKeys sets it to 2 to start a loading transition, and drawMenu counts it
     * up to 10 or 11 before switching screens.
     */
    private int transitionTimer = 0;
    /**
     * Match time where 10 units make a shown second and 600 a shown minute. A period ends once it
     * passes 21000.
     */
    private int gameClock;
    private String labelText;
    private String playMessage;
    private int labelWidth;
    /**
     * Advances by 2 on every render call. It times menu delays (above 20 means 11 calls) and the
     * rising play message; many steps reset it to 0 to restart that timing.
     */
    private int tickCounter = 0;
    /**
     * 1 while play is live. Any other value freezes the game step, shows playMessage and lets
     * drawPlayMessage choose the restart.
     */
    private int playInProgress = 0;
    /**
     * 0 runs the match in render; ww_Main.modeMenu draws menus.
     */
    int screenMode = ww_Main.modeMenu;
    /**
     * Menu screen number, 0 to 11, shared by drawMenu and handleKeys. It starts at 9, the logo
     * screen.
     */
    private int screenState = 9;
    /**
     * Sum of home points over the career's matches. Saved in slot 11 and ranked by
     * saveLeagueTeams.
     */
    private int careerPoints = 0;
    /**
     * 1 draws grass tiles and 0 fills the pitch with one colour; saved in slot 10.
     */
    private static int tiledField = 1;
    /**
     * 1 runs and draws dust effects; saved in slot 9.
     */
    private static int effectsEnabled = 1;
    /**
     * Screen the options menu returns to: 1 when opened from the pause menu, where the skill item
     * is skipped, or 3 when opened from the main menu.
     */
    private int startMode;
    /**
     * Lines from /text.txt, counted without blank lines. Menus use 0 to 59, player names 60 to 189
     * and team names 190 to 209.
     */
    private String[] text;
    /**
     * Labels indexed [team][player], built by buildTeamNameTable as a shirt number followed by a
     * name.
     */
    private String[][] teamPlayerNames;
    /**
     * 1 from the conversion setup until updatePlayer scores or misses the kick. While it is 1,
     * tackle contacts are ignored, finished tackles set no cooldown and the period cannot end.
     */
    private int conversionInProgress = 0;
    /**
     * Set by a tackle; drawPlayMessage then restarts play from the ball's spot.
     */
    private int handoverPending = 0;
    /**
     * Set once a conversion kick is decided; drawPlayMessage then calls setupKickoff for the side
     * that last held the ball.
     */
    private int kickoffPending = 0;
    /**
     * 1 after a try, which leads to the conversion setup. 2 after grounding in the wrong endzone,
     * which leads to a kickoff.
     */
    private int conversionKind = 0;
    /**
     * Frames left in a scrum pause. While it is above 0 the selected player is frozen, the ball is
     * hidden and nobody can pick it up.
     */
    private int kickerPauseTimer = 0;
    /**
     * Three league entries of team, points and rounds, mirroring save slots 12 to 20. -1 means the
     * entry was never loaded, and it is not drawn.
     */
    private int leagueTeam1 = -1;
    private int team1Points = 0;
    private int team1Rounds = 0;
    private int leagueTeam2 = -1;
    private int team2Points = 0;
    private int team2Rounds = 0;
    private int leagueTeam3 = -1;
    private int team3Points = 0;
    private int team3Rounds = 0;
    private Random random = new Random();

    /**
     * Creates all 38 player entries and 20 effect entries up front, so later code only resets
     * fields. Settings must be read before menuRound is derived, and the text must be loaded
     * before buildTeamNameTable reads it.
     */
    FootballGame(GameDisplay display) {
        canvas = display;
        saveStore = new SaveStore();
        soundManager = new SoundManager(this);
        screenState = 9;
        screenWidth = GameDisplay.getScreenWidth();
        screenHeight = GameDisplay.getScreenHeight();
        halfScreenWidth = screenWidth / 2;
        halfScreenHeight = screenHeight / 2;
        // drawOrder starts as the identity order 0 to 37; drawPlayers only swaps its entries
        // afterwards.
        drawOrder = new byte[maxPlayers];
        loopCounter = 0;
        while (loopCounter < maxPlayers) {
            players[loopCounter] = new PlayerState((byte) 0);
            drawOrder[loopCounter] = (byte) loopCounter;
            loopCounter++;
        }
        loopCounter = 0;
        while (loopCounter < maxEffects) {
            effects[loopCounter] = new PlayerState((byte) 2);
            loopCounter++;
        }
        tileImages = new Image[tileImageCount];
        playerImages = new Image[22][14];
        iconImages = new Image[iconKindCount][8];
        // Load settings from record store
        saveStore.open();
        // A count above 0 is taken to mean the settings slots exist, and a count above 11 that the
        // league slots exist too.
        if (saveStore.count() > 0) {
            loadSettings();
        }
        if (saveStore.count() > 11) {
            loadLeagueTeams();
        }
        // Assigns and then tests: a finished tournament (round above 8) offers round 0 to
        // continue.
        if ((menuRound = tournamentRound) > 8) {
            menuRound = 0;
        }
        // A missing logo leaves logoImage null, and drawMenu checks for null before drawing it.
        try {
            logoImage = Image.createImage("/legal.png");
        } catch (Exception e) {}
        text = loadTextLines("/text.txt", 210);
        buildTeamNameTable();
    }

    /**
     * Non-negative random int for % ranges; for example, randomPositive() % 5 - 2 gives -2 to 2.
     */
    private int randomPositive() {
        return Math.abs(random.nextInt());
    }

    // Reads UTF-8 text lines, skipping empty ones
    private String[] loadTextLines(String path, int count) {
        // At most count non-empty lines are kept, so an index into text counts non-empty lines; the
        // rest of the array stays null. A missing resource ends in the catch and returns all
        // nulls.
        String[] lines = new String[286];
        // Each line is collected in this 80-byte buffer, so a line must fit in 79 bytes plus the
        // zero written after it. The buffer is zeroed after each line so that leftover bytes
        // decode as skipped zeros.
        byte[] buf = new byte[80];
        int lineIndex = 0;
        int bufPos = 0;
        for (int i = 0; i < 80; i++) {
            buf[i] = 0;
        }
        try {
            InputStream stream = getClass().getResourceAsStream(path);
            int read;
            // Stops at the end of the stream or once count non-empty lines are stored.
            while ((read = stream.read()) != -1 && lineIndex < count) {
                char ch = (char) read;
                // LF, CR and NUL all end a line. A CR LF pair therefore yields an extra empty
                // line, which is not counted.
                if (ch != '\n' && ch != '\0' && ch != '\r') {
                    buf[bufPos] = (byte) ch;
                    bufPos++;
                    continue;
                }
                buf[bufPos] = 0;
                int utfLen = buf.length;
                char[] chars = new char[utfLen];
                int charCount = 0;
                // Decodes UTF-8 over the whole zero-padded buffer. A byte below 128 is one char, a
                // lead byte below 224 takes one continuation byte, and any other lead takes two.
                // For example, C3 A9 gives (3 << 6) | 41 = 233.
                for (int i = 0; i < utfLen; i++) {
                    int c = buf[i] & 0xff;
                    if (c >= 128) {
                        if (c < 224) {
                            i++;
                            c = (c & 0x1f) << 6 | buf[i] & 0x3f;
                        } else {
                            i++;
                            int high = (c & 0xf) << 12 | (buf[i] & 0x3f) << 6;
                            i++;
                            c = high | buf[i] & 0x3f;
                        }
                    }
                    if (c != 65279 && c != 0) { // skip BOM and nulls
                        chars[charCount++] = (char) c;
                    }
                }
                lines[lineIndex] = new String(chars, 0, charCount);
                for (int k = 0; k < 80; k++) {
                    buf[k] = 0;
                }
                // Only a non-empty line advances lineIndex; an empty one is overwritten by the
                // next line.
                if (lines[lineIndex].length() > 0) {
                    lineIndex++;
                }
                bufPos = 0;
            }
            stream.close();
        } catch (Exception e) {
        }
        return lines;
    }

    // Navigate to another menu state
    final void setState(int state) {
        // Leaves play. The game command is removed unless the display runs without commands, and
        // menu mode makes render draw screenState instead of stepping the match.
        if (!GameDisplay.noCommands) {
            GameDisplay.displayable.removeCommand(ww_Main.commandGame);
        }
        screenMode = ww_Main.modeMenu;
        screenState = state;
    }

    public final void render(Graphics graphics) {
        // Both counters move on every call, menus included. tickCounter moves by 2, so a test such
        // as tickCounter > 20 waits 11 calls.
        frameCounter++;
        tickCounter += 2;
        // screenMode 0 is the match. The game step runs only while playInProgress is 1, but the
        // pitch, players and scoreboard are drawn either way.
        if (screenMode == 0) {
            if (playInProgress == 1) {
                // gameClock rises 24 per game frame and drawScoreboard shows 600 units as a
                // minute, so each frame adds 2.4 shown seconds and a 21000-unit period lasts 875
                // frames.
                gameClock += 24;
                // Every frame refreshes markedDefender only. Every fifth frame the call also hands
                // manual control to the home player nearest the ball, unless the selected player
                // is carrying it.
                findClosestPlayers(0);
                if (frameCounter % 5 == 0) {
                    findClosestPlayers(1);
                }
                // Cleared first, so the player stands still unless a direction is reported this
                // frame.
                players[selectedPlayer].moving = 0;
                // Straight directions are tested first and later tests win. Up with right ends as
                // facing 2 here, and the diagonal block then turns it into 1.
                if (upArrow || upKey || upArrowPressed || upKeyPressed) {
                    players[selectedPlayer].facing = 0;
                    players[selectedPlayer].moving = 1;
                }
                if (rightArrow || rightKey || rightArrowPressed || rightKeyPressed) {
                    players[selectedPlayer].facing = 2;
                    players[selectedPlayer].moving = 1;
                }
                if (downArrow || downKey || downArrowPressed || downKeyPressed) {
                    players[selectedPlayer].facing = 4;
                    players[selectedPlayer].moving = 1;
                }
                if (leftArrow || leftKey || leftArrowPressed || leftKeyPressed) {
                    players[selectedPlayer].facing = 6;
                    players[selectedPlayer].moving = 1;
                }
                // Diagonals apply only to team players. centreKey counts as down when paired with
                // left or right.
                if (players[selectedPlayer].role == homeTeam || players[selectedPlayer].role == awayTeam) {
                    if (upRightKey || upKey && rightKey || upArrow && rightArrow || upRightKeyPressed || upKeyPressed && rightKeyPressed || upArrowPressed && rightArrowPressed) {
                        players[selectedPlayer].facing = 1;
                        players[selectedPlayer].moving = 1;
                    }
                    if (downRightKey || (downKey || centreKey) && rightKey || downArrow && rightArrow || downRightKeyPressed || (downKeyPressed || centreKeyPressed) && rightKeyPressed || downArrowPressed && rightArrowPressed) {
                        players[selectedPlayer].facing = 3;
                        players[selectedPlayer].moving = 1;
                    }
                    if (downLeftKey || (downKey || centreKey) && leftKey || downArrow && leftArrow || downLeftKeyPressed || (downKeyPressed || centreKeyPressed) && leftKeyPressed || downArrowPressed && leftArrowPressed) {
                        players[selectedPlayer].facing = 5;
                        players[selectedPlayer].moving = 1;
                    }
                    if (upLeftKey || upKey && leftKey || upArrow && leftArrow || upLeftKeyPressed || upKeyPressed && leftKeyPressed || upArrowPressed && leftArrowPressed) {
                        players[selectedPlayer].facing = 7;
                        players[selectedPlayer].moving = 1;
                    }
                }
                // kickKey marks the press as a punt. A carrier's press starts a release (pass,
                // punt or grounding); anyone else's starts a tackle. animCounter restarts only on
                // the first frame of a press.
                if (fireKey || fireKeyPressed || zeroKey || kickKey || kickKeyPressed) {
                    if (kickKey || kickKeyPressed) {
                        players[selectedPlayer].kickCharge = 1;
                    }
                    if (ballCarrier == selectedPlayer) {
                        if (players[selectedPlayer].carrierKick == 0) {
                            players[selectedPlayer].animCounter = 0;
                        }
                        players[selectedPlayer].carrierKick = 1;
                    } else {
                        if (players[selectedPlayer].tackling == 0) {
                            players[selectedPlayer].animCounter = 0;
                        }
                        players[selectedPlayer].tackling = 1;
                    }
                }
                // The Pressed flags are one-shot and are cleared every game frame after use; the plain
                // flags persist until the display is hidden or play stops.
                kickKeyPressed = false;
                fireKeyPressed = false;
                downRightKeyPressed = false;
                downKeyPressed = false;
                downLeftKeyPressed = false;
                rightKeyPressed = false;
                centreKeyPressed = false;
                leftKeyPressed = false;
                upRightKeyPressed = false;
                upKeyPressed = false;
                upLeftKeyPressed = false;
                rightArrowPressed = false;
                leftArrowPressed = false;
                downArrowPressed = false;
                upArrowPressed = false;
                // When the display is hidden, the plain flags are dropped as well, so the match
                // resumes with no key held.
                if (!GameDisplay.displayable.isShown()) {
                    pauseKey = false;
                    zeroKey = false;
                    kickKey = false;
                    fireKey = false;
                    downRightKey = false;
                    downKey = false;
                    downLeftKey = false;
                    rightKey = false;
                    centreKey = false;
                    leftKey = false;
                    upRightKey = false;
                    upKey = false;
                    upLeftKey = false;
                    rightArrow = false;
                    leftArrow = false;
                    downArrow = false;
                    upArrow = false;
                }
                // Refreshes sideRow from the facing just chosen, so this frame's drawing uses the
                // new direction.
                updatePlayerStance(players[selectedPlayer]);
                // Every entry, ball and posts included, runs through the same cooldown, release,
                // tackle and movement steps. Dead entries are always skipped, and during a scrum
                // pause the selected player is skipped too.
                for (byte index = 0; index < maxPlayers; index++) {
                    if ((index != selectedPlayer || kickerPauseTimer <= 0) && players[index].life > 0) {
                        // While cooldown is above 0, updatePlayer returns at once and the movement
                        // step below is skipped, so the entry stands frozen. Tackles, passes and
                        // try scoring all set cooldown.
                        if (players[index].cooldown > 0) {
                            players[index].cooldown--;
                        }
                        // Carrier releases the ball: kick or pass
                        if (players[index].carrierKick > 1) {
                            // A standing player's animation advances here; a running one advances
                            // in updatePlayer.
                            if (players[index].moving == 0) {
                                players[index].animCounter++;
                            }
                            // Only the carrier's release moves the ball. Any other entry just has
                            // its release flags cleared below.
                            if (index == ballCarrier) {
                                // Punt. kickSpeed(160) comes out near 7, so velY is about -10 for
                                // the side attacking toward y 0 and about +10 otherwise. velZ is 7
                                // and a random sideways drift of -2 to 2 is added.
                                if (players[index].kickCharge == 1) {
                                    if (players[index].team == homeTeam && playDirection == 1 || players[index].team == awayTeam && playDirection == -1) {
                                        players[ballIndex].velX = (byte) (randomPositive() % 5 - 2);
                                        players[ballIndex].velY = (byte) (kickSpeed(-160) - 3);
                                    } else {
                                        players[ballIndex].velX = (byte) (randomPositive() % 5 - 2);
                                        players[ballIndex].velY = (byte) (kickSpeed(160) + 3);
                                    }
                                    players[ballIndex].velZ = 7;
                                    lastBallCarrier = ballCarrier;
                                    ballCarrier = maxPlayers;
                                } else {
                                    // Endzones are the 7-cell strips at each end: y below 112 or
                                    // above 656.
                                    int endzoneTop = 7 * cellSize;
                                    int endzoneBottom = fieldHeight * cellSize - endzoneTop;
                                    // A release inside either endzone grounds the ball instead of
                                    // passing it.
                                    if (players[index].posY < endzoneTop || players[index].posY > endzoneBottom) {
                                        if (players[ballCarrier].team == homeTeam) {
                                            // Grounding in the endzone the carrier's side attacks
                                            // is a try worth 4 and sets conversionKind 1.
                                            // Grounding in the other endzone sets conversionKind
                                            // 2, which leads to a kickoff with no points.
                                            if (playDirection == 1 && players[index].posY < endzoneTop || playDirection == -1 && players[index].posY > endzoneBottom) {
                                                conversionKind = 1;
                                                playInProgress = 0;
                                                tickCounter = 0;
                                                playMessage = "Try..";
                                                players[ballCarrier].cooldown = 10;
                                                homeTries++;
                                                homePoints += 4;
                                            } else {
                                                conversionKind = 2;
                                                players[ballCarrier].cooldown = 10;
                                                playInProgress = 0;
                                                tickCounter = 0;
                                                playMessage = "Downed in Endzone..";
                                            }
                                        } else if (playDirection == -1 && players[index].posY < endzoneTop || playDirection == 1 && players[index].posY > endzoneBottom) {
                                            conversionKind = 1;
                                            playInProgress = 0;
                                            tickCounter = 0;
                                            playMessage = "Try..";
                                            awayTries++;
                                            awayPoints += 4;
                                            players[ballCarrier].cooldown = 10;
                                        } else {
                                            conversionKind = 2;
                                            playInProgress = 0;
                                            tickCounter = 0;
                                            playMessage = "Downed in Endzone..";
                                            players[ballCarrier].cooldown = 10;
                                        }
                                        // messageTimer 15 shows the score panel for 15 frames. The
                                        // ball is lifted 6 px toward y 0 as it is released.
                                        messageTimer = 15;
                                        lastBallCarrier = ballCarrier;
                                        ballCarrier = maxPlayers;
                                        players[ballIndex].posY -= 6;
                                    } else {
                                        if (index == ballCarrier) {
                                            soundManager.play(3);
                                        }
                                        // Pass search: the nearest living teammate within 64 px,
                                        // filtered by the carrier's facing. bestDist starts at
                                        // 4096, which is 64 squared.
                                        byte team = players[index].team;
                                        int posX = players[index].posX;
                                        int posY = players[index].posY;
                                        byte facing = players[index].facing;
                                        int bestDist = 4096;
                                        byte bestIndex = maxPlayers;
                                        PassTarget target = new PassTarget();
                                        for (byte search = 0; search < maxPlayers; search++) {
                                            // Skips the human-controlled player; when the carrier
                                            // is human-controlled, that is the carrier itself.
                                            if (search != selectedPlayer) {
                                                int distX = Math.abs(posX - players[search].posX);
                                                int distY = Math.abs(posY - players[search].posY);
                                                int distSq = distX * distX + distY * distY;
                                                // Skips anyone nearer than sqrt(boxHeight * 5); for a 22 px
                                                // tall player that is distSq 110, about 10 px, which
                                                // also leaves out the carrier itself at distance 0.
                                                if (distSq >= players[search].boxHeight * 5) {
                                                    // passDir is 0 when the carrier's side attacks
                                                    // toward y 0 and 1 when it attacks toward the
                                                    // bottom. Each value selects its own facing table
                                                    // below.
                                                    int passDir = 0;
                                                    if (ballCarrier != maxPlayers) {
                                                        if (playDirection == 1 && players[ballCarrier].team == homeTeam
                                                                || playDirection == -1 && players[ballCarrier].team == awayTeam) {
                                                            passDir = 0;
                                                        } else if (playDirection == -1 && players[ballCarrier].team == homeTeam
                                                                || playDirection == 1 && players[ballCarrier].team == awayTeam) {
                                                            passDir = 1;
                                                        }
                                                    } else {
                                                        System.out.println("Heya playerwith ball was MAX_PLAYERS");
                                                    }
                                                    if (players[search].team == team && players[search].life > 0) {
                                                        if (passDir == 0) {
                                                            // Facings 0, 1, 7 and 3, 4, 5 take the nearest
                                                            // teammate in any direction. Facings 2 and 6 need
                                                            // the teammate on that side and more than 60 px
                                                            // across, which under the 64 px limit leaves 61 to
                                                            // 63 px.
                                                            switch (facing) {
                                                                case 0:
                                                                case 1:
                                                                case 7:
                                                                    if (distSq < bestDist) {
                                                                        bestDist = distSq;
                                                                        bestIndex = search;
                                                                    }
                                                                    break;
                                                                case 2:
                                                                    if (players[search].posX > posX && distX > 60 && distSq < bestDist) {
                                                                        bestDist = distSq;
                                                                        bestIndex = search;
                                                                    }
                                                                    break;
                                                                case 3:
                                                                case 4:
                                                                case 5:
                                                                    if (distSq < bestDist) {
                                                                        bestDist = distSq;
                                                                        bestIndex = search;
                                                                    }
                                                                    break;
                                                                case 6:
                                                                    if (players[search].posX < posX && distX > 60 && distSq < bestDist) {
                                                                        bestDist = distSq;
                                                                        bestIndex = search;
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        } else {
                                                            switch (facing) {
                                                                case 0:
                                                                case 1:
                                                                case 7:
                                                                    if (distSq < bestDist) {
                                                                        bestDist = distSq;
                                                                        bestIndex = search;
                                                                    }
                                                                    break;
                                                                case 2:
                                                                    if (players[search].posX > posX && distX > 60 && distSq < bestDist) {
                                                                        bestDist = distSq;
                                                                        bestIndex = search;
                                                                    }
                                                                    break;
                                                                case 3:
                                                                case 4:
                                                                case 5:
                                                                    if (distSq < bestDist) {
                                                                        bestDist = distSq;
                                                                        bestIndex = search;
                                                                    }
                                                                    break;
                                                                case 6:
                                                                    if (players[search].posX < posX && distX > 60 && distSq < bestDist) {
                                                                        bestDist = distSq;
                                                                        bestIndex = search;
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // With no receiver the target keeps index maxPlayers, so
                                        // no kick is set up below.
                                        if (bestIndex != maxPlayers) {
                                            target.posX = players[bestIndex].posX;
                                            target.posY = players[bestIndex].posY;
                                        } else {
                                            System.out.println("Heya i cant find anyone to pass to");
                                        }
                                        target.index = bestIndex;
                                        target.range = bestDist;
                                        if (target.index != maxPlayers) {
                                            passTarget = target.index;
                                            // Change active player if possible
                                            if (players[passTarget].team == homeTeam) {
                                                selectedPlayer = (byte) passTarget;
                                            }
                                            int dx = target.posX - players[index].posX;
                                            int dy = target.posY - players[index].posY;
                                            // lead the receiver a bit
                                            if (dx > 5) {
                                                dx += 32;
                                            } else if (dx < -5) {
                                                dx -= 32;
                                            }
                                            if (dy > 5) {
                                                dy += 32;
                                            } else if (dy < -5) {
                                                dy -= 32;
                                            }
                                            players[ballIndex].velX = (byte) kickSpeed(dx);
                                            players[ballIndex].velY = (byte) kickSpeed(dy);
                                            // velZ is half the larger horizontal speed, so the
                                            // 6-and-5 pass above gets velZ 3.
                                            if (Math.abs(players[ballIndex].velX) > Math.abs(players[ballIndex].velY)) {
                                                players[ballIndex].velZ = (byte) (Math.abs(players[ballIndex].velX) * 5 / 10);
                                            } else {
                                                players[ballIndex].velZ = (byte) (Math.abs(players[ballIndex].velY) * 5 / 10);
                                            }
                                            // prevent catching the own pass
                                            players[index].cooldown = 3;
                                            // Besides blocking a catch, cooldown 3 freezes the
                                            // passer for three frames because updatePlayer returns
                                            // early. Its speed is zeroed so it does not carry on
                                            // running afterwards.
                                            players[index].velX = 0;
                                            players[index].velY = 0;
                                            lastBallCarrier = ballCarrier;
                                        }
                                        // The ball is loose after every release path, whether or
                                        // not a receiver was found.
                                        ballCarrier = maxPlayers;
                                    }
                                }
                            }
                            // Release state is cleared for every entry that reached this step,
                            // carrier or not.
                            players[index].carrierKick = 0;
                            players[index].kickCharge = 0;
                            players[index].animCounter = 0;
                        }
                        // This runs after the release test, so a press that set 1 becomes 2 this
                        // frame and is handled on the next frame. A plain key held down keeps
                        // resetting it to 1, so the release comes on the first frame the key is no
                        // longer reported.
                        if (players[index].carrierKick > 0) {
                            players[index].carrierKick++;
                        }
                        // Tackle animation
                        if (players[index].tackling > 0) {
                            if (players[index].moving == 0) {
                                players[index].animCounter++;
                            }
                            // The tackle ends when animCounter reaches 3 (frameCount 2 times
                            // frameLength 2, minus 1). The player then cools down for 15 frames,
                            // except during a conversion.
                            if (players[index].animCounter >= players[index].frameCount * players[index].frameLength - 1) {
                                players[index].tackling = 0;
                                players[index].animCounter = 0;
                                if (conversionInProgress == 0) {
                                    players[index].cooldown = 15;
                                    // When the human's tackle ends, control passes to the home
                                    // player nearest the ball.
                                    if (index == selectedPlayer) {
                                        findClosestPlayers(1);
                                    }
                                }
                            }
                        }
                        // Computer controlled players
                        if ((index != selectedPlayer && players[index].role < 15 || players[index].role == 19) && players[index].cooldown == 0) {
                            // Entries with formationFlag set hold their spot, jittering by -1 to 1
                            // px on each axis every frame without running.
                            if (players[index].formationFlag != 0) {
                                players[index].posX += -1 + randomPositive() % 3;
                                players[index].posY += -1 + randomPositive() % 3;
                                players[index].moving = 0;
                            } else {
                                if (players[index].life > 0) {
                                    // Chase chance in percent. Role 19 gets 75. With the ball
                                    // loose, a receiver or an away player near its slot gets 100
                                    // and others 25. With the ball held, the marked defender or an
                                    // away player near its slot gets 100 if it is on the other
                                    // side from the carrier, and others 25. The carrier and the
                                    // receiver get 105.
                                    if (players[index].role == 19) {
                                        players[index].chance = 75;
                                    } else if (ballCarrier == maxPlayers) {
                                        if (players[index].team != homeTeam && isNearFormationSlot(index, 30) || index == passTarget) {
                                            players[index].chance = 100;
                                        } else {
                                            players[index].chance = 25;
                                        }
                                    } else if (index != ballCarrier && index != passTarget) {
                                        if ((players[index].team != homeTeam && isNearFormationSlot(index, 30) || markedDefender == index)
                                                && players[ballCarrier].team != players[index].team) {
                                            players[index].chance = 100;
                                        } else {
                                            players[index].chance = 25;
                                        }
                                    } else {
                                        players[index].chance = 105;
                                    }
                                    // With rounds 0 to 9 this always applies, so 100 becomes 96
                                    // and 105 becomes 101, which beats any roll of 0 to 99.
                                    if (players[index].chance > tournamentRound) {
                                        players[index].chance -= 4;
                                    }
                                    // A new target is chosen only while the entry is not in the
                                    // middle of a release.
                                    if (players[index].carrierKick == 0) {
                                        int targetX;
                                        int targetY;
                                        // On a winning roll, the carrier runs for the far goal
                                        // line with up to 80 px of sideways wander, and everyone
                                        // else runs at the ball. Otherwise the player returns to
                                        // its slot: slotX across, and slotY measured from the
                                        // ball's y.
                                        if (randomPositive() % 100 < players[index].chance) {
                                            if (index == ballCarrier) {
                                                targetX = players[index].posX + randomPositive() % 160 - 80;
                                                if (playDirection > 0 && players[index].team == homeTeam
                                                        || playDirection < 0 && players[index].team == awayTeam) {
                                                    targetY = 0;
                                                } else {
                                                    targetY = fieldHeight * cellSize;
                                                }
                                            } else {
                                                targetX = players[ballIndex].posX;
                                                targetY = players[ballIndex].posY;
                                            }
                                        } else {
                                            targetX = players[index].slotX;
                                            targetY = players[ballIndex].posY + players[index].slotY;
                                        }
                                        // Role 19 trails the ball, 24 to 39 px above it and 17 to
                                        // 32 px to its left.
                                        if (players[index].role == 19) {
                                            targetY = players[ballIndex].posY - 24 - randomPositive() % 16;
                                            targetX = players[ballIndex].posX - 32 + randomPositive() % 16;
                                        }
                                        // Facing points at the target. When both axes differ the
                                        // facing is a diagonal; for example, a target to the right
                                        // and above gives 1. When one axis matches, the other
                                        // gives a straight facing, and a player exactly on target
                                        // faces 0.
                                        players[index].facing = 0;
                                        if (players[index].posX < targetX && players[index].posY < targetY) {
                                            players[index].facing = 3;
                                        }
                                        if (players[index].posX > targetX && players[index].posY < targetY) {
                                            players[index].facing = 5;
                                        }
                                        if (players[index].posX < targetX && players[index].posY > targetY) {
                                            players[index].facing = 1;
                                        }
                                        if (players[index].posX > targetX && players[index].posY > targetY) {
                                            players[index].facing = 7;
                                        }
                                        if (players[index].facing == 0) {
                                            if (players[index].posX < targetX) {
                                                players[index].facing = 2;
                                            } else if (players[index].posX > targetX) {
                                                players[index].facing = 6;
                                            }
                                            if (players[index].posY < targetY) {
                                                players[index].facing = 4;
                                            } else if (players[index].posY > targetY) {
                                                players[index].facing = 0;
                                            }
                                        }
                                    }
                                    if (players[index].role != 19) {
                                        // computer defenders may tackle a nearby carrier
                                        if (ballCarrier != maxPlayers && ballCarrier != index && players[index].team != players[ballCarrier].team
                                                && randomPositive() % (20 - ((skillLevel << 1) + tournamentRound / 2)) == 0
                                                && Math.abs(players[ballCarrier].posX - players[index].posX) * Math.abs(players[ballCarrier].posX - players[index].posX)
                                                + Math.abs(players[ballCarrier].posY - players[index].posY) * Math.abs(players[ballCarrier].posY - players[index].posY) < 256
                                                && players[index].team != homeTeam) {
                                            players[index].tackling = 1;
                                        }
                                        updatePlayerStance(players[index]);
                                        // A computer carrier considers releasing only while facing
                                        // the goal it attacks, judged from sideRow. Home attacks
                                        // toward y 0 when playDirection is positive.
                                        if (index == ballCarrier && players[index].carrierKick == 0 && (players[index].sideRow == 0 && playDirection > 0
                                                && players[index].team == homeTeam
                                                || players[index].sideRow == 1 && playDirection > 0 && players[index].team == awayTeam
                                                || players[index].sideRow == 1 && playDirection < 0 && players[index].team == homeTeam
                                                || players[index].sideRow == 0 && playDirection < 0 && players[index].team == awayTeam)) {
                                            int inEndzone = 0;
                                            int endzoneTop = 7 * cellSize;
                                            int endzoneBottom = fieldHeight * cellSize - endzoneTop;
                                            if ((playDirection > 0 && players[index].team == homeTeam
                                                    || playDirection < 0 && players[index].team == awayTeam) && players[index].posY < endzoneTop) {
                                                inEndzone = 1;
                                            }
                                            if ((playDirection < 0 && players[index].team == homeTeam
                                                    || playDirection > 0 && players[index].team == awayTeam) && players[index].posY > endzoneBottom) {
                                                inEndzone = 1;
                                            }
                                            if (inEndzone == 0) {
                                                // pass when two or more opponents are close
                                                int pressureCount = 0;
                                                for (byte search = 0; search < maxPlayers; search++) {
                                                    if (search != index && players[index].team != players[search].team && search != ballIndex) {
                                                        int distX = Math.abs(players[index].posX - players[search].posX);
                                                        int distY = Math.abs(players[index].posY - players[search].posY);
                                                        // 1296 is 36 squared, so any opponent within 36 px
                                                        // counts; the ball is excluded.
                                                        if (distX * distX + distY * distY < 1296) {
                                                            pressureCount++;
                                                        }
                                                    }
                                                }
                                                if (pressureCount >= 2) {
                                                    players[index].carrierKick = 1;
                                                }
                                            } else {
                                                // The carrier is already over the line, so the
                                                // release at the top of this loop grounds the ball
                                                // for a try.
                                                players[index].carrierKick = 1;
                                            }
                                        }
                                    }
                                    isNearFormationSlot(index, 5);
                                    // Computer players run every frame in the facing set above.
                                    players[index].moving = 1;
                                }
                                updatePlayerStance(players[index]);
                            }
                        }
                        // Movement and collisions
                        if (players[index].cooldown == 0) {
                            // Here the PassTarget holds the box: index is the width, range is the
                            // height, and posX and posY are the position after the trial move.
                            PassTarget bounds = new PassTarget();
                            // Trial move with both axes allowed. Its result is used only to test
                            // for edges and to measure speed for a hop; the old state is then
                            // restored and the entry moves for real.
                            int oldHeight = players[index].height;
                            int oldX = players[index].posX;
                            int oldY = players[index].posY;
                            byte oldVelX = players[index].velX;
                            byte oldVelY = players[index].velY;
                            int oldAnim = players[index].animCounter;
                            players[index].applyX = 1;
                            players[index].applyY = 1;
                            updatePlayer(players[index], (byte) 1, (byte) 1, index);
                            byte movedVelX = players[index].velX;
                            byte movedVelY = players[index].velY;
                            bounds.index = players[index].boxWidth;
                            bounds.range = players[index].boxHeight;
                            bounds.posX = players[index].posX;
                            bounds.posY = players[index].posY;
                            int edgeX = 0;
                            int edgeY = 0;
                            byte tile;
                            // The ball is out of play outside x 176 to 592 or y 48 to 720, the
                            // same rectangle drawn as the outer pitch line.
                            if (players[index].role == 15
                                    && (players[ballIndex].posX > fieldWidth * cellSize - 11 * cellSize
                                    || players[ballIndex].posX < 11 * cellSize
                                    || players[ballIndex].posY > fieldHeight * cellSize - 3 * cellSize
                                    || players[ballIndex].posY < 3 * cellSize)) {
                                // Ball out of play: restart with a scrum
                                if (players[index].posY < 11 * cellSize) {
                                    placeKickoffFormation(players[index].posX, 9 * cellSize);
                                } else if (players[index].posY > fieldHeight * cellSize - 11 * cellSize) {
                                    placeKickoffFormation(players[index].posX, fieldHeight * cellSize - 9 * cellSize);
                                } else if (players[index].posX < 11 * cellSize) {
                                    placeKickoffFormation(13 * cellSize, players[index].posY);
                                } else if (players[index].posX > fieldWidth * cellSize - 11 * cellSize) {
                                    placeKickoffFormation(fieldWidth * cellSize - 13 * cellSize, players[index].posY);
                                }
                                tickCounter = 0;
                                playInProgress = 0;
                                handoverCountHome = 0;
                                handoverCountAway = 0;
                                playMessage = "Scrummage";
                                ballCarrier = maxPlayers;
                                // Assigning outOfBoundsTile makes the test below continue, which
                                // skips the restore that would undo the scrum placement.
                                tile = outOfBoundsTile;
                            } else {
                                // Outside the scrum case, a tile is looked up only when the box
                                // sits at or past a field edge; otherwise tile stays 0 and nothing
                                // blocks.
                                if (bounds.posX <= 0) {
                                    edgeX = bounds.posX;
                                }
                                if (bounds.posY <= 0) {
                                    edgeY = bounds.posY;
                                }
                                if (bounds.posY >= fieldHeight * cellSize) {
                                    edgeY = bounds.posY;
                                }
                                if (bounds.posX >= fieldWidth * cellSize) {
                                    edgeX = bounds.posX;
                                }
                                tile = edgeX == 0 && edgeY == 0 ? (byte) 0 : terrain[edgeX / cellSize][edgeY / cellSize];
                            }
                            // Any other non-zero tile blocks both axes for the real move.
                            if (tile != 0) {
                                if (tile == outOfBoundsTile) {
                                    continue;
                                }
                                players[index].applyX = 0;
                                players[index].applyY = 0;
                            }
                            // Restores the pre-trial state so the real move starts from the same
                            // point.
                            players[index].posX = oldX;
                            players[index].posY = oldY;
                            players[index].velX = oldVelX;
                            players[index].velY = oldVelY;
                            players[index].animCounter = oldAnim;
                            // sliding on walls
                            if (players[index].applyX == 0) {
                                // A blocked axis loses its speed, and an entry on the ground hops.
                                // velZ becomes (2 + speed) >> 2, so a speed of 6 gives a hop of 2.
                                players[index].velX = 0;
                                if (players[index].height == 0) {
                                    if (Math.abs(oldVelX) > Math.abs(oldVelY)) {
                                        players[index].velZ = (byte) (2 + Math.abs(movedVelX) >> 2);
                                    } else {
                                        players[index].velZ = (byte) (2 + Math.abs(movedVelY) >> 2);
                                    }
                                }
                            }
                            if (players[index].applyY == 0) {
                                players[index].velY = 0;
                                if (players[index].height == 0) {
                                    if (Math.abs(oldVelX) > Math.abs(oldVelY)) {
                                        players[index].velZ = (byte) (2 + Math.abs(movedVelX) >> 2);
                                    } else {
                                        players[index].velZ = (byte) (2 + Math.abs(movedVelY) >> 2);
                                    }
                                }
                            }
                            // Real move; blocked axes get no new acceleration.
                            updatePlayer(players[index], players[index].applyX, players[index].applyY, index);
                            // Ball pickups and tackles
                            if (frameCounter % 2 != 0) {
                                // Runs on odd frames only. The test point is the centre of this
                                // entry's box, and another entry is hit when that point lies
                                // strictly inside its box.
                                int centerX = bounds.posX + (bounds.index >> 1);
                                int centerY = bounds.posY + (bounds.range >> 1);
                                // The ball counts as loose for a pickup only while it is falling
                                // or resting, with velZ 0 or below.
                                boolean looseBall = players[index].role == 15 && players[index].velZ <= 0;
                                for (int other = 0; other < maxPlayers; other++) {
                                    // The sides must differ, which the ball satisfies against
                                    // every player. The carrier is skipped unless the ball itself
                                    // is doing the test.
                                    if ((looseBall || other != ballCarrier) && other != index && players[other].life > 0
                                            && players[other].team != players[index].team && centerX < players[other].posX + players[other].boxWidth
                                            && centerY < players[other].posY + players[other].boxHeight && centerY > players[other].posY && centerX > players[other].posX) {
                                        // Pickup. A ready team player takes the ball when no scrum
                                        // pause runs, no one holds the ball, the player is not
                                        // releasing, and the ball is lower than the player's head
                                        // (its own height plus box height).
                                        if (looseBall && players[other].cooldown == 0 && players[other].role < 15) {
                                            if (kickerPauseTimer == 0 && ballCarrier == maxPlayers && players[other].carrierKick == 0
                                                    && players[ballIndex].height < players[other].height + players[other].boxHeight) {
                                                ballCarrier = other;
                                                lastBallCarrier = other;
                                                passTarget = maxPlayers;
                                                // A home pickup moves manual control to the catcher
                                                // and resets the away tackle count; an away pickup
                                                // resets the home count.
                                                if (players[ballCarrier].team == homeTeam) {
                                                    handoverCountAway = 0;
                                                    selectedPlayer = (byte) ballCarrier;
                                                    break;
                                                }
                                                handoverCountHome = 0;
                                            }
                                            break;
                                        }
                                        // Tackle contact. A ready tackler touching the carrier
                                        // stops play and freezes both players for 15 frames, and
                                        // drawPlayMessage then restarts through handoverPending.
                                        // Only the first overlapping team player is examined.
                                        if (players[other].role < 15) {
                                            if (players[other].tackling > 0 && players[other].cooldown == 0 && index == ballCarrier && conversionInProgress == 0) {
                                                players[other].tackling = 0;
                                                players[other].cooldown = 15;
                                                players[index].cooldown = 15;
                                                if (ballCarrier != maxPlayers) {
                                                    tickCounter = 0;
                                                    playInProgress = 0;
                                                    playMessage = "Tackle";
                                                    handoverPending = 1;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // While the ball is held, its entry sits on the carrier's position
                            // each frame.
                            if (players[index].role == 15 && ballCarrier != maxPlayers) {
                                players[index].posX = players[ballCarrier].posX;
                                players[index].posY = players[ballCarrier].posY;
                            }
                            // Dust cloud when a player lands
                            if (effectsEnabled == 1 && oldHeight > 0 && players[index].height == 0 && players[index].role <= 9) {
                                int dustX = players[index].posX - 2 + randomPositive() % 5;
                                int dustY = players[index].posY + 10;
                                int dustVelX = randomPositive() % 5 - 2;
                                int dustVelY = randomPositive() % 5 - 2;
                                int slot = 0;
                                while (slot < maxEffects) {
                                    if (effects[slot].life != 0) {
                                        slot++;
                                        continue;
                                    }
                                    effects[slot].life = 5 + randomPositive() % 5;
                                    effects[slot].boxWidth = 8;
                                    effects[slot].boxHeight = 8;
                                    effects[slot].posX = dustX;
                                    effects[slot].posY = dustY;
                                    effects[slot].animCounter = 0;
                                    effects[slot].velX = 0;
                                    effects[slot].velY = 0;
                                    effects[slot].role = 2;
                                    effects[slot].facing = 0;
                                    effects[slot].accel = 0;
                                    effects[slot].maxSpeed = 0;
                                    effects[slot].moving = 1;
                                    effects[slot].friction = 0;
                                    effects[slot].gravity = 0;
                                    effects[slot].frameCount = 0;
                                    effects[slot].frameLength = 1;
                                    effects[slot].carrierKick = 0;
                                    effects[slot].tackling = 0;
                                    break;
                                }
                                // These values overwrite the defaults set above. The puff drifts
                                // -2 to 2 px per frame, lives 6 frames and cycles through 3
                                // frames.
                                if (slot < maxEffects) {
                                    effects[slot].role = 2;
                                    effects[slot].velX = (byte) dustVelX;
                                    effects[slot].velY = (byte) dustVelY;
                                    effects[slot].gravity = 0;
                                    effects[slot].life = 6;
                                    effects[slot].accel = 0;
                                    effects[slot].maxSpeed = 5;
                                    effects[slot].frameCount = 3;
                                    effects[slot].frameLength = 1;
                                }
                            }
                        }
                    }
                }
                // Each live effect ages one frame and moves. Its animation wraps at frameCount
                // times frameLength, which is 3 for dust.
                if (effectsEnabled == 1) {
                    for (byte effect = 0; effect < maxEffects; effect++) {
                        if (effects[effect].life != 0) {
                            effects[effect].life--;
                            updatePlayer(effects[effect], (byte) 1, (byte) 1, effect);
                            if (effects[effect].animCounter >= effects[effect].frameCount * effects[effect].frameLength) {
                                effects[effect].animCounter = 0;
                            }
                        }
                    }
                }
                // Scrum pause of 20 frames. At 10 the ball is fed out at kickSpeed(80), about 6,
                // toward the goal attacked by lastBallCarrier's side. At 0 both sides' slots are
                // reset to formation 5, centred across the field.
                if (kickerPauseTimer > 0) {
                    kickerPauseTimer--;
                    if (kickerPauseTimer == 10) {
                        if (players[lastBallCarrier].team == homeTeam && playDirection == 1 || players[lastBallCarrier].team == awayTeam && playDirection == -1) {
                            players[ballIndex].velX = (byte) (randomPositive() % 3 - 1);
                            players[ballIndex].velY = (byte) kickSpeed(-80);
                        } else {
                            players[ballIndex].velX = (byte) (randomPositive() % 3 - 1);
                            players[ballIndex].velY = (byte) kickSpeed(80);
                        }
                    }
                    if (kickerPauseTimer == 0) {
                        int playerIndex = 3;
                        for (int i = 0; i < 13; i++) {
                            players[playerIndex].slotX = players[playerIndex].restX = fieldWidth / 2 * cellSize + (formationOffsets[5][i][0] << 4);
                            players[playerIndex].slotY = -((formationOffsets[5][i][1] << 4) * playDirection);
                            players[playerIndex].formationFlag = (byte) formationOffsets[5][i][2];
                            playerIndex++;
                        }
                        for (int i = 0; i < 13; i++) {
                            players[playerIndex].slotX = players[playerIndex].restX = fieldWidth / 2 * cellSize + (formationOffsets[5][i][0] << 4);
                            players[playerIndex].slotY = (formationOffsets[5][i][1] << 4) * playDirection;
                            players[playerIndex].formationFlag = (byte) formationOffsets[5][i][2];
                            playerIndex++;
                        }
                    }
                }
            }

            // draw field (under players)
            if (tiledField == 0) {
                // With tiles off the whole screen is filled first; with tiles on, the tiles cover
                // the visible area instead.
                graphics.setColor(0x1A7319);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }
            // The camera follows the ball. cameraX and cameraY also store the sub-tile offsets
            // used below.
            int ballX = players[ballIndex].posX;
            int ballY = players[ballIndex].posY;
            int viewX = cameraX(ballX);
            int viewY = cameraY(ballY);
            // Visible tile range: the start cell plus one screen of cells, plus one more for the
            // partial tile, cut at the field edge.
            int startX = viewX >> cellShift;
            int startY = viewY >> cellShift;
            int endX = startX + (screenWidth >> cellShift) + 1;
            int endY = startY + (screenHeight >> cellShift) + 1;
            if (endX > fieldWidth) {
                endX = fieldWidth;
            }
            if (endY > fieldWidth) {
                endY = fieldHeight;
            }
            if (tiledField == 1) {
                for (int row = startY; row < endY; row++) {
                    for (int col = startX; col < endX; col++) {
                        // Only values below 20 have tile images.
                        if (terrain[col][row] < 20) {
                            drawImageAt(graphics, tileImages[terrain[col][row]], (col - startX) * cellSize + cameraOffsetX, (row - startY) * cellSize + cameraOffsetY, 20);
                        }
                    }
                }
            }
            // Draw pitch lines
            int originX = -startX * cellSize + cameraOffsetX;
            int originY = -startY * cellSize + cameraOffsetY;
            int gridW = fieldWidth * cellSize;
            int gridH = fieldHeight * cellSize;
            // Field-pixel positions: playLength 544, tenth 54, fifth 108, fiftieth 10. The outer
            // rectangle spans x 176 to 592 and y 48 to 720, solid lines sit at y 112, 230, 384,
            // 538 and 656, and dotted lines at 330 and 438.
            int playLength = gridH - 14 * cellSize;
            int tenth = playLength / 10;
            int fifth = playLength / 5;
            int fiftieth = tenth / 5;
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(originX + 11 * cellSize, originY + 7 * cellSize - 4 * cellSize, gridW - 22 * cellSize, gridH - 14 * cellSize + 8 * cellSize);
            graphics.drawLine(originX + 11 * cellSize, originY + gridH / 2, originX + gridW - 11 * cellSize, originY + gridH / 2);
            graphics.drawLine(originX + 11 * cellSize, originY + 7 * cellSize, originX + gridW - 11 * cellSize, originY + 7 * cellSize);
            graphics.drawLine(originX + 11 * cellSize, originY + gridH - 7 * cellSize, originX + gridW - 11 * cellSize, originY + gridH - 7 * cellSize);
            graphics.drawLine(originX + 11 * cellSize, originY + 7 * cellSize + fifth + fiftieth, originX + gridW - 11 * cellSize, originY + 7 * cellSize + fifth + fiftieth);
            graphics.drawLine(originX + 11 * cellSize, originY + gridH - 7 * cellSize - fifth - fiftieth, originX + gridW - 11 * cellSize,
                    originY + gridH - 7 * cellSize - fifth - fiftieth);
            graphics.setStrokeStyle(Graphics.DOTTED);
            graphics.drawLine(originX + 11 * cellSize, originY + gridH / 2 - tenth, originX + gridW - 11 * cellSize, originY + gridH / 2 - tenth);
            graphics.drawLine(originX + 11 * cellSize, originY + gridH / 2 + tenth, originX + gridW - 11 * cellSize, originY + gridH / 2 + tenth);
            graphics.setStrokeStyle(Graphics.SOLID);
            // Dust is drawn before the players so that their sprites cover it.
            if (effectsEnabled == 1) {
                drawEffects(graphics);
            }
            drawPlayers(graphics);
            drawScoreboard(graphics);
            // While play is stopped, the rising message is drawn and every key flag is cleared, so
            // nothing pressed during the stop carries into play.
            if (playInProgress != 1) {
                drawPlayMessage(graphics);
                kickKeyPressed = false;
                fireKeyPressed = false;
                downRightKeyPressed = false;
                downKeyPressed = false;
                downLeftKeyPressed = false;
                rightKeyPressed = false;
                centreKeyPressed = false;
                leftKeyPressed = false;
                upRightKeyPressed = false;
                upKeyPressed = false;
                upLeftKeyPressed = false;
                rightArrowPressed = false;
                leftArrowPressed = false;
                downArrowPressed = false;
                upArrowPressed = false;
                pauseKey = false;
                zeroKey = false;
                kickKey = false;
                fireKey = false;
                downRightKey = false;
                downKey = false;
                downLeftKey = false;
                rightKey = false;
                centreKey = false;
                leftKey = false;
                upRightKey = false;
                upKey = false;
                upLeftKey = false;
                rightArrow = false;
                leftArrow = false;
                downArrow = false;
                upArrow = false;
            }
        } else {
            drawMenu(graphics);
        }
    }

    private void drawMenu(Graphics graphics) {
        // States 8 and 9 use a black background. Every other screen uses the menu colour, with the
        // title art behind it once loaded.
        if (screenState != 8 && screenState != 9) {
            graphics.setColor(0x792899);
        } else {
            graphics.setColor(0);
        }
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // The logo is centred on title screen 0 and pinned to the top on screens 1, 3, 6 and 10.
        if (screenState != 8 && screenState != 9 && logoImage != null) {
            if (titleImage != null) {
                graphics.drawImage(titleImage, screenWidth / 2, screenHeight / 2, 3);
            }
            if (screenState == 0) {
                graphics.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 3);
            } else if (screenState == 3 || screenState == 10 || screenState == 0 || screenState == 1 || screenState == 6) {
                graphics.drawImage(logoImage, screenWidth / 2, 2, 17);
            }
        }
        switch (screenState) {
            case 1:
                // Pause menu: a heading and three items. The highlighted item is drawn one pixel
                // lower in the lighter colour.
                labelText = text[38];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight - (GameDisplay.lineHeight << 1) + GameDisplay.lineHeight / 2, 24, 1, 0x6E1180, 0xFFFFFF);
                labelText = text[39];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                if (menuSelection == 1) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 30, halfScreenHeight + 1, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 30, halfScreenHeight, 20, 1, 0x6E1180, 0xFFFFFF);
                }
                labelText = text[40];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                if (menuSelection == 2) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 30, halfScreenHeight + GameDisplay.lineHeight + 1, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 30, halfScreenHeight + GameDisplay.lineHeight, 20, 1, 0x6E1180, 0xFFFFFF);
                }
                labelText = text[41];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                if (menuSelection == 3) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 30, halfScreenHeight + (GameDisplay.lineHeight << 1) + 1, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 30, halfScreenHeight + (GameDisplay.lineHeight << 1), 20, 1, 0x6E1180, 0xFFFFFF);
                }
                // The cursor is the ball sprite, switching between frames 0 and 1 every 2 frames,
                // drawn beside row menuSelection.
                graphics.drawImage(playerImages[15][frameCounter / 2 % 2], halfScreenWidth - 40, halfScreenHeight - GameDisplay.lineHeight + menuSelection * GameDisplay.lineHeight + GameDisplay.lineHeight / 2, 3);
                break;
            case 2:
                // Result screen. A finished tournament (round above 8) shows texts 42 to 44 and
                // resets menuRound; a lost or drawn match shows texts 45 to 47.
                if (tournamentRound > 8) {
                    menuRound = 0;
                    labelText = text[42];
                    labelWidth = GameDisplay.font.stringWidth(labelText);
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight - (GameDisplay.lineHeight << 1), 24, 1, 0x6E1180, 0xFFFFFF);
                    labelText = text[43];
                    labelWidth = GameDisplay.font.stringWidth(labelText);
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                    labelText = text[44];
                    labelWidth = GameDisplay.font.stringWidth(labelText);
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight + (GameDisplay.lineHeight << 1), 24, 1, 0x6E1180, 0xDDDDDD);
                    break;
                }
                labelText = text[45];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight - (GameDisplay.lineHeight << 1), 24, 1, 0x6E1180, 0xFFFFFF);
                labelText = text[46];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                labelText = text[47];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight + (GameDisplay.lineHeight << 1), 24, 1, 0x6E1180, 0xDDDDDD);
                break;
            case 3:
                // Main menu with six items. Item 2 shows the round to continue from, menuRound +
                // 1, and is greyed out when menuRound is 0, matching the cursor skip in
                // handleMenuInput.
                labelText = text[21];
                if (menuSelection == 1) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight - (GameDisplay.lineHeight << 1) + 1 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight - (GameDisplay.lineHeight << 1) + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                }
                if (menuRound > 0) {
                    labelText = text[22] + (menuRound + 1);
                    graphics.setColor(0x6E1180);
                    if (menuSelection == 2) {
                        GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight - GameDisplay.lineHeight + 1 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                    } else {
                        GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight - GameDisplay.lineHeight + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                    }
                } else {
                    labelText = text[22] + (menuRound + 1);
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight - GameDisplay.lineHeight + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xBBBBBB);
                }
                labelText = text[23];
                if (menuSelection == 3) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + 1 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                }
                labelText = text[24];
                if (menuSelection == 4) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + GameDisplay.lineHeight + 1 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + GameDisplay.lineHeight + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                }
                labelText = text[25];
                if (menuSelection == 5) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + (GameDisplay.lineHeight << 1) + 1 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + (GameDisplay.lineHeight << 1) + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                }
                labelText = text[26];
                if (menuSelection == 6) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + GameDisplay.lineHeight * 3 + 1 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + GameDisplay.lineHeight * 3 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                }
                graphics.drawImage(playerImages[15][frameCounter / 2 % 2], halfScreenWidth - 55, halfScreenHeight - GameDisplay.lineHeight * 3 + menuSelection * GameDisplay.lineHeight + GameDisplay.lineHeight, 3);
                break;
            case 4: {
                // Pre-match screen with two 46 px boxes: home above with its badge anchored LEFT |
                // VCENTER (6), and away below with its badge anchored RIGHT | VCENTER (10). A
                // round label sits at the top.
                int topBox = (screenHeight / 2 - 46) / 2 + GameDisplay.lineHeight;
                graphics.setColor(0x6E1180);
                graphics.fillRect(3, topBox, screenWidth - 6, 46);
                labelText = getTeamLabel(homeTeam, false);
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, screenWidth - 11, topBox + (46 - GameDisplay.lineHeight) / 2, 24, 1, 0x6E1180, 0xDDDDDD);
                graphics.drawImage(playerImages[homeTeam][13], 11, topBox + 23, 6);
                int bottomBox = topBox + (halfScreenHeight - GameDisplay.lineHeight);
                graphics.setColor(0x6E1180);
                graphics.fillRect(3, bottomBox, screenWidth - 6, 46);
                labelText = getTeamLabel(awayTeam, false);
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, 11, bottomBox + (46 - GameDisplay.lineHeight) / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                graphics.drawImage(playerImages[awayTeam][13], screenWidth - 11, bottomBox + 23, 10);
                labelText = text[28];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight, 24, 1, 0x6E1180, 0xFFFFFF);
                // Rounds 0 to 4 show the count 5 - round before text 29 (round 2 shows 3); rounds
                // 5 to 8 use fixed texts 30 to 33.
                labelText = "" + (5 - tournamentRound) + text[29];
                if (tournamentRound == 5) {
                    labelText = text[30];
                } else if (tournamentRound == 6) {
                    labelText = text[31];
                } else if (tournamentRound == 7) {
                    labelText = text[32];
                } else if (tournamentRound == 8) {
                    labelText = text[33];
                }
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth - labelWidth / 2, GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                break;
            }
            case 5:
                drawTeamSelect(graphics);
                break;
            case 6:
                // Ten text lines in two columns, placed at x 6 and at screenWidth - 6.
                labelText = text[2];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight - ((GameDisplay.lineHeight << 1) + GameDisplay.lineHeight / 2), 24, 1, 0x6E1180, 0xFFFFFF);
                GameDisplay.drawText(graphics, text[3], 6, halfScreenHeight - GameDisplay.lineHeight, 20, 1, 0x6E1180, 0xDDDDDD);
                GameDisplay.drawText(graphics, text[4], screenWidth - 6, halfScreenHeight - GameDisplay.lineHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                GameDisplay.drawText(graphics, text[5], 6, halfScreenHeight, 20, 1, 0x6E1180, 0xDDDDDD);
                GameDisplay.drawText(graphics, text[6], screenWidth - 6, halfScreenHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                GameDisplay.drawText(graphics, text[7], 6, halfScreenHeight + GameDisplay.lineHeight, 20, 1, 0x6E1180, 0xDDDDDD);
                GameDisplay.drawText(graphics, text[8], screenWidth - 6, halfScreenHeight + GameDisplay.lineHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                GameDisplay.drawText(graphics, text[9], 6, halfScreenHeight + (GameDisplay.lineHeight << 1), 20, 1, 0x6E1180, 0xDDDDDD);
                GameDisplay.drawText(graphics, text[10], screenWidth - 6, halfScreenHeight + (GameDisplay.lineHeight << 1), 24, 1, 0x6E1180, 0xDDDDDD);
                break;
            case 7: {
                // Score screen. The side with more points gets the upper box; on equal points home
                // stays on top.
                int rowHeight = (46 - (GameDisplay.lineHeight << 1)) / 3;
                int startPointA = (screenHeight / 2 - 46) / 2 + GameDisplay.lineHeight;
                int startPointB = startPointA + (halfScreenHeight - GameDisplay.lineHeight);
                int homeTop;
                if (homePoints < awayPoints) {
                    homeTop = startPointB;
                } else {
                    homeTop = startPointA;
                }
                graphics.setColor(0x6E1180);
                graphics.fillRect(3, homeTop, screenWidth - 6, 46);
                labelText = getTeamLabel(homeTeam, false);
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, screenWidth - 11, homeTop + rowHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                labelText = "     " + homePoints;
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, screenWidth - 11, homeTop + (rowHeight << 1) + GameDisplay.lineHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                graphics.drawImage(playerImages[homeTeam][13], 11, homeTop + 23, 6);
                int awayTop;
                if (homePoints < awayPoints) {
                    awayTop = startPointA;
                } else {
                    awayTop = startPointB;
                }
                graphics.setColor(0x6E1180);
                graphics.fillRect(3, awayTop, screenWidth - 6, 46);
                labelText = getTeamLabel(awayTeam, false);
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, screenWidth - 11, awayTop + rowHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                labelText = "     " + awayPoints;
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, screenWidth - 11, awayTop + (rowHeight << 1) + GameDisplay.lineHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                graphics.drawImage(playerImages[awayTeam][13], 11, awayTop + 23, 6);
                // Texts 28 and 36 follow the first period. After the second period, text 34 marks
                // a decided match and 35 a draw.
                if (quarterNumber < 2) {
                    labelText = text[28];
                } else if (homePoints != awayPoints) {
                    labelText = text[34];
                } else {
                    labelText = text[35];
                }
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight, 24, 1, 0x6E1180, 0xFFFFFF);
                if (quarterNumber < 2) {
                    labelText = text[36];
                } else {
                    labelText = text[37];
                }
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, GameDisplay.lineHeight / 2, 24, 1, 0x6E1180, 0xFFFFFF);
                break;
            }
            case 8:
                // Seven centred lines, texts 48 to 54, on black.
                labelText = text[48];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight - (GameDisplay.lineHeight << 2), 24, 1, 0, 0xFFFFFF);
                labelText = text[49];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight - GameDisplay.lineHeight * 3, 24, 1, 0, 0xFFFFFF);
                labelText = text[50];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight - (GameDisplay.lineHeight << 1), 24, 1, 0, 0xFFFFFF);
                labelText = text[51];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight - 0, 24, 1, 0, 0xFFFFFF);
                labelText = text[52];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight + GameDisplay.lineHeight, 24, 1, 0, 0xFFFFFF);
                labelText = text[53];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight + (GameDisplay.lineHeight << 1), 24, 1, 0, 0xFFFFFF);
                labelText = text[54];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight + GameDisplay.lineHeight * 3, 24, 1, 0, 0xFFFFFF);
                break;
            case 9:
                if (logoImage != null) {
                    graphics.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 3);
                }
                break;
            case 10: {
                String levelName;
                // Options: skill, music, effects, tiled field and a leave item. The on/off items
                // show text 15 or 16 for their current value.
                if (skillLevel == 1) {
                    levelName = text[11];
                } else if (skillLevel == 2) {
                    levelName = text[12];
                } else {
                    levelName = text[13];
                }
                labelText = text[14] + levelName;
                // When opened from the pause menu (startMode 1), the skill line is drawn
                // unhighlighted and the cursor skips it.
                if (startMode != 1) {
                    if (menuSelection == 1) {
                        GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight - (GameDisplay.lineHeight << 1) + 1 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                    } else {
                        GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight - (GameDisplay.lineHeight << 1) + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                    }
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight - (GameDisplay.lineHeight << 1) + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                }
                String musicName;
                if (musicEnabled == 1) {
                    musicName = text[15];
                } else {
                    musicName = text[16];
                }
                labelText = text[17] + musicName;
                if (menuSelection == 2) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight - GameDisplay.lineHeight + 1 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight - GameDisplay.lineHeight + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                }
                String effectsName;
                if (effectsEnabled == 1) {
                    effectsName = text[15];
                } else {
                    effectsName = text[16];
                }
                labelText = text[18] + effectsName;
                if (menuSelection == 3) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + 1 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                }
                String fieldName;
                if (tiledField == 1) {
                    fieldName = text[15];
                } else {
                    fieldName = text[16];
                }
                labelText = text[19] + fieldName;
                if (menuSelection == 4) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + GameDisplay.lineHeight + 1 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + GameDisplay.lineHeight + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                }
                labelText = text[20];
                if (menuSelection == 5) {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + (GameDisplay.lineHeight << 1) + 1 + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
                } else {
                    GameDisplay.drawText(graphics, labelText, halfScreenWidth - 45, halfScreenHeight + (GameDisplay.lineHeight << 1) + GameDisplay.lineHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
                }
                graphics.drawImage(playerImages[15][frameCounter / 2 % 2], halfScreenWidth - 55, halfScreenHeight - GameDisplay.lineHeight * 3 + menuSelection * GameDisplay.lineHeight + GameDisplay.lineHeight, 3);
                break;
            }
            case 11:
                // League table: up to three saved entries, each with badge, points and rounds. The
                // third entry is drawn only if six more lines fit below mid-screen.
                labelText = text[1];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, halfScreenHeight - (GameDisplay.lineHeight << 2), 24, 1, 0x6E1180, 0xFFFFFF);
                if (leagueTeam1 != -1) {
                    graphics.drawImage(playerImages[leagueTeam1][13], 20, halfScreenHeight - (GameDisplay.lineHeight << 1), 17);
                    labelText = team1Points + text[58];
                    GameDisplay.drawText(graphics, labelText, screenWidth - 20, halfScreenHeight - (GameDisplay.lineHeight << 1), 24, 1, 0x6E1180, 0xDDDDDD);
                    labelText = team1Rounds + text[59];
                    GameDisplay.drawText(graphics, labelText, screenWidth - 20, halfScreenHeight - GameDisplay.lineHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                }
                if (leagueTeam2 != -1) {
                    graphics.drawImage(playerImages[leagueTeam2][13], 20, halfScreenHeight + GameDisplay.lineHeight, 17);
                    labelText = team2Points + text[58];
                    GameDisplay.drawText(graphics, labelText, screenWidth - 20, halfScreenHeight + GameDisplay.lineHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                    labelText = team2Rounds + text[59];
                    GameDisplay.drawText(graphics, labelText, screenWidth - 20, halfScreenHeight + (GameDisplay.lineHeight << 1), 24, 1, 0x6E1180, 0xDDDDDD);
                }
                if (halfScreenHeight + GameDisplay.lineHeight * 6 < screenHeight && leagueTeam3 != -1) {
                    graphics.drawImage(playerImages[leagueTeam3][13], 20, halfScreenHeight + (GameDisplay.lineHeight << 2), 17);
                    labelText = team3Points + text[58];
                    GameDisplay.drawText(graphics, labelText, screenWidth - 20, halfScreenHeight + (GameDisplay.lineHeight << 2), 24, 1, 0x6E1180, 0xDDDDDD);
                    labelText = team3Rounds + text[59];
                    GameDisplay.drawText(graphics, labelText, screenWidth - 20, halfScreenHeight + GameDisplay.lineHeight * 5, 24, 1, 0x6E1180, 0xDDDDDD);
                }
                break;
            default:
                break;
        }
        // Loading transition
        if (transitionTimer > 1) {
            // Pre-match loading. Text 0 shows until the timer reaches 10; then settings are saved
            // and the match starts, or a finished tournament goes to the result screen instead.
            if (screenState == 4) {
                labelText = text[0];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, screenHeight - GameDisplay.lineHeight, 24, 1, 0x6E1180, 0xDDDDDD);
                transitionTimer++;
                if (transitionTimer == 10) {
                    saveSettings();
                    if (tournamentRound > 8) {
                        screenState = 2;
                        menuSelection = 1;
                        return;
                    }
                    soundManager.play(0);
                    startNewGame();
                    tickCounter = 0;
                    transitionTimer = 0;
                    if (!GameDisplay.noCommands) {
                        GameDisplay.displayable.addCommand(ww_Main.commandGame);
                    }
                    screenState = ww_Main.stateGame;
                    return;
                }
            } else {
                // handleKeys starts the timer only in states 4 and 8, so this branch is state 8.
                // It covers the screen, shows text 0, and once the timer passes 10 loads the next
                // title image and opens title screen 0.
                graphics.setColor(0x792899);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                transitionTimer++;
                labelText = text[0];
                labelWidth = GameDisplay.font.stringWidth(labelText);
                GameDisplay.drawText(graphics, labelText, halfScreenWidth + labelWidth / 2, 4 + halfScreenHeight - (GameDisplay.lineHeight << 1), 24, 1, 0x6E1180, 0xDDDDDD);
                if (transitionTimer > 10) {
                    tickCounter = 0;
                    transitionTimer = 0;
                    try {
                        logoImage = Image.createImage("/titlechar1.png");
                    } catch (Exception e) {
                        logoImage = null;
                    }
                    screenState = 0;
                    soundManager.play(1);
                }
            }
        }
    }

    private Image readImage() {
        try {
            // Reads the next body of imageSizes[currentImageIndex] bytes into readBuffer and
            // decodes it. Any failure returns null and leaves the index unchanged.
            for (int j = 0; j < imageSizes[currentImageIndex]; j++) {
                readBuffer[j] = dataStream.readByte();
            }
            Image image = Image.createImage(readBuffer, 0, imageSizes[currentImageIndex]);
            currentImageIndex++;
            return image;
        } catch (Exception e) {
            return null;
        }
    }

    private Image loadImages() {
        try {
            // These calls must follow the pak's image order exactly, since each readImage takes
            // the next body: 15 tiles, two arrows, the post, ball frames and shadow, icons, then
            // ten badges.
            tileImages[0] = null;
            tileImages[1] = readImage();
            tileImages[2] = readImage();
            tileImages[3] = readImage();
            tileImages[4] = readImage();
            tileImages[5] = readImage();
            tileImages[6] = readImage();
            tileImages[7] = readImage();
            tileImages[8] = readImage();
            tileImages[9] = readImage();
            tileImages[10] = readImage();
            tileImages[11] = readImage();
            tileImages[12] = readImage();
            tileImages[13] = readImage();
            tileImages[14] = readImage();
            tileImages[15] = readImage();
            arrowRightImage = readImage();
            arrowLeftImage = readImage();
            // One image serves both post roles, 17 and 18.
            playerImages[18][0] = playerImages[17][0] = readImage();
            playerImages[15][0] = readImage();
            playerImages[15][1] = readImage();
            playerImages[15][4] = readImage();
            iconImages[1][0] = readImage();
            iconImages[0][0] = readImage();
            // Dust frames: one image fills slots 0, 1, 5 and 6, another fills 2 and 4, and a third
            // fills 3.
            iconImages[2][5] = iconImages[2][1] = iconImages[2][6] = iconImages[2][0] = readImage();
            iconImages[2][2] = iconImages[2][4] = readImage();
            iconImages[2][3] = readImage();
            playerImages[0][13] = readImage();
            playerImages[1][13] = readImage();
            playerImages[2][13] = readImage();
            playerImages[3][13] = readImage();
            playerImages[4][13] = readImage();
            playerImages[5][13] = readImage();
            playerImages[6][13] = readImage();
            playerImages[7][13] = readImage();
            playerImages[8][13] = readImage();
            playerImages[9][13] = readImage();
            // Close stream and collect garbage
            try {
                dataStream.close();
                dataStream = null;
                readBuffer = null;
                System.gc();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            iconImages[0][0] = null;
        }
        // Returns iconImages[0][0] as a success marker; it is null when the sequence threw.
        return iconImages[0][0];
    }

    // Reset match variables to default
    private void resetMatch() {
        // Clears scores, clock and direction for a fresh match, and queues text 55 as the first
        // message.
        quarterNumber = 0;
        awayGoals = 0;
        homeGoals = 0;
        awayTries = 0;
        homeTries = 0;
        awayPoints = 0;
        homePoints = 0;
        gameClock = 0;
        playDirection = 1;
        playInProgress = 0;
        if (quarterNumber == 0) {
            tickCounter = 0;
            playMessage = text[55];
        }
    }

    private void startNewGame() {
        // With fieldReady false, setupFormation respawns every entry and rebuilds the terrain.
        fieldReady = false;
        frameCounter = 0;
        // Clear keypad state
        pauseKey = zeroKey = kickKey = fireKey = false;
        downRightKey = downKey = downLeftKey = rightKey = centreKey = false;
        leftKey = upRightKey = upKey = upLeftKey = false;
        rightArrow = leftArrow = downArrow = upArrow = false;
        kickKeyPressed = fireKeyPressed = false;
        downRightKeyPressed = downKeyPressed = downLeftKeyPressed = rightKeyPressed = centreKeyPressed = false;
        leftKeyPressed = upRightKeyPressed = upKeyPressed = upLeftKeyPressed = false;
        rightArrowPressed = leftArrowPressed = downArrowPressed = upArrowPressed = false;

        // Drops the old terrain and collects garbage before the kit images load, so the strips
        // load with the old map already freed.
        terrain = null;
        System.gc();
        // Load kit images of the two playing teams
        for (int check = 0; check < 10; check++) {
            // Each team index 0 to 9 has one kit strip of 18 px-wide frames, which drawPlayers
            // selects with a clip. A failed load is ignored.
            if (check == homeTeam || check == awayTeam) {
                try {
                    System.gc();
                    switch (check) {
                        case 0:
                            if (check == homeTeam) {
                                homeKitImage = Image.createImage("/arg.png");
                            } else if (check == awayTeam) {
                                awayKitImage = Image.createImage("/arg.png");
                            }
                            break;
                        case 1:
                            if (check == homeTeam) {
                                homeKitImage = Image.createImage("/aus.png");
                            } else if (check == awayTeam) {
                                awayKitImage = Image.createImage("/aus.png");
                            }
                            break;
                        case 2:
                            if (check == homeTeam) {
                                homeKitImage = Image.createImage("/brazil.png");
                            } else if (check == awayTeam) {
                                awayKitImage = Image.createImage("/brazil.png");
                            }
                            break;
                        case 3:
                            if (check == homeTeam) {
                                homeKitImage = Image.createImage("/china.png");
                            } else if (check == awayTeam) {
                                awayKitImage = Image.createImage("/china.png");
                            }
                            break;
                        case 4:
                            if (check == homeTeam) {
                                homeKitImage = Image.createImage("/eng.png");
                            } else if (check == awayTeam) {
                                awayKitImage = Image.createImage("/eng.png");
                            }
                            break;
                        case 5:
                            if (check == homeTeam) {
                                homeKitImage = Image.createImage("/germ.png");
                            } else if (check == awayTeam) {
                                awayKitImage = Image.createImage("/germ.png");
                            }
                            break;
                        case 6:
                            if (check == homeTeam) {
                                homeKitImage = Image.createImage("/italy.png");
                            } else if (check == awayTeam) {
                                awayKitImage = Image.createImage("/italy.png");
                            }
                            break;
                        case 7:
                            if (check == homeTeam) {
                                homeKitImage = Image.createImage("/japan.png");
                            } else if (check == awayTeam) {
                                awayKitImage = Image.createImage("/japan.png");
                            }
                            break;
                        case 8:
                            if (check == homeTeam) {
                                homeKitImage = Image.createImage("/sthafr.png");
                            } else if (check == awayTeam) {
                                awayKitImage = Image.createImage("/sthafr.png");
                            }
                            break;
                        case 9:
                            if (check == homeTeam) {
                                homeKitImage = Image.createImage("/usa.png");
                            } else if (check == awayTeam) {
                                awayKitImage = Image.createImage("/usa.png");
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }
        // Fresh map of zeros; setupFormation fills it because fieldReady is false.
        terrain = new byte[fieldWidth][fieldHeight];
        for (int i = 0; i < fieldHeight; i++) {
            for (int j = 0; j < fieldWidth; j++) {
                terrain[j][i] = 0;
            }
        }
        // Every slot is freed so that spawnPlayer hands out indexes from 0 again.
        for (int search = 0; search < maxPlayers; search++) {
            players[search].life = 0;
        }
        // Restarts still pending from a previous match are dropped.
        handoverPending = 0;
        kickoffPending = 0;
        conversionKind = 0;
        setupFormation();
    }

    private void setupFormation() {
        // Each layout opens with the score panel showing and with no carrier or receiver.
        messageTimer = 15;
        lastBallCarrier = ballCarrier = maxPlayers;
        passTarget = maxPlayers;
        // Once everything has been spawned, later calls only reposition the 26 players and
        // relaunch the ball; the first call spawns everything.
        if (fieldReady) {
            int playerIndex = 3;
            // With playDirection 1, home lines up just below centre (y 394 for formation 3 rows at
            // dy -1) and away near the top (y 96 to 112). The ball is kicked from where it lies
            // toward y 160.
            if (playDirection == 1) {
                for (int i = 0; i < 13; i++) {
                    players[playerIndex].posX = fieldWidth / 2 * cellSize + (formationOffsets[3][i][0] << 4);
                    players[playerIndex].posY = fieldHeight / 2 * cellSize - (formationOffsets[3][i][1] << 4) - 6;
                    players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
                    players[playerIndex].slotY = -(formationOffsets[3][i][1] << 4);
                    players[playerIndex].formationFlag = (byte) formationOffsets[3][i][2];
                    players[playerIndex].facing = 0;
                    players[playerIndex].sideRow = 0;
                    players[playerIndex].cooldown = 0;
                    playerIndex++;
                }
                // From the centre the distance is 160 - 384 = -224. kickSpeed caps the run at 92
                // px and gives about -7, the extra 4 below makes about -11, and velZ is 12.
                int distance = 10 * cellSize - players[ballIndex].posY;
                players[ballIndex].velX = (byte) (-4 + randomPositive() % 9);
                players[ballIndex].velY = (byte) kickSpeed(distance);
                players[ballIndex].velZ = 12;
                players[ballIndex].posX = players[ballIndex].posX;
                players[ballIndex].posY = players[ballIndex].posY;
                players[ballIndex].height = 0;
                playInProgress = 0;
                if (players[ballIndex].velY > 0) {
                    players[ballIndex].velY += 4;
                } else {
                    players[ballIndex].velY -= 4;
                }
                tickCounter = 0;
                // Index 4 is a home player, so this kick counts as the home side's.
                lastBallCarrier = 4;
                playMessage = "Kick Off";
                for (int i = 0; i < 13; i++) {
                    players[playerIndex].posX = fieldWidth / 2 * cellSize + (formationOffsets[5][i][0] << 4);
                    players[playerIndex].posY = 9 * cellSize + (formationOffsets[5][i][1] << 4);
                    players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
                    players[playerIndex].slotY = formationOffsets[5][i][1] << 4;
                    players[playerIndex].formationFlag = (byte) formationOffsets[5][i][2];
                    players[playerIndex].facing = 4;
                    players[playerIndex].sideRow = 1;
                    players[playerIndex].cooldown = 0;
                    playerIndex++;
                }
            } else {
                // With playDirection -1 the sides swap: home stands near the top in formation 5
                // and away just below centre. The ball is relaunched from its rest point at 384,
                // 384.
                for (int i = 0; i < 13; i++) {
                    players[playerIndex].posX = fieldWidth / 2 * cellSize + (formationOffsets[5][i][0] << 4);
                    players[playerIndex].posY = 9 * cellSize + (formationOffsets[5][i][1] << 4);
                    players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
                    players[playerIndex].slotY = formationOffsets[3][i][1] << 4;
                    players[playerIndex].formationFlag = (byte) formationOffsets[3][i][2];
                    players[playerIndex].facing = 4;
                    players[playerIndex].sideRow = 1;
                    players[playerIndex].cooldown = 0;
                    playerIndex++;
                }
                int distance = 10 * cellSize - players[ballIndex].restY;
                players[ballIndex].velX = (byte) (-4 + randomPositive() % 9);
                players[ballIndex].velY = (byte) kickSpeed(distance);
                players[ballIndex].velZ = 12;
                players[ballIndex].posX = players[ballIndex].restX;
                players[ballIndex].posY = players[ballIndex].restY;
                players[ballIndex].height = 0;
                playInProgress = 0;
                if (players[ballIndex].velY > 0) {
                    players[ballIndex].velY += 4;
                } else {
                    players[ballIndex].velY -= 4;
                }
                tickCounter = 0;
                // Index 17 is an away player, so the away side is the kicker.
                lastBallCarrier = 17;
                playMessage = "Kick Off";
                for (int i = 0; i < 13; i++) {
                    players[playerIndex].posX = fieldWidth / 2 * cellSize + (formationOffsets[3][i][0] << 4);
                    players[playerIndex].posY = fieldHeight / 2 * cellSize - (formationOffsets[3][i][1] << 4) - 6;
                    players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
                    players[playerIndex].slotY = -(formationOffsets[5][i][1] << 4);
                    players[playerIndex].formationFlag = (byte) formationOffsets[5][i][2];
                    players[playerIndex].facing = 0;
                    players[playerIndex].sideRow = 0;
                    players[playerIndex].cooldown = 0;
                    playerIndex++;
                }
            }
        } else {
            // First call: every slot is freed, so the ball, the two posts and the 26 players get
            // indexes 0, 1, 2, 3 to 15 and 16 to 28.
            for (int count = 0; count < maxPlayers; count++) {
                players[count].life = 0;
            }
            // The ball spawns at the field centre, 384 by 384, which is also stored as its rest
            // point.
            ballIndex = spawnPlayer((byte) 15, 15);
            players[ballIndex].posX = fieldWidth * cellSize >> 1;
            players[ballIndex].posY = fieldHeight * cellSize >> 1;
            players[ballIndex].restX = players[ballIndex].posX;
            players[ballIndex].restY = players[ballIndex].posY;
            // Both posts sit 2 cells left of centre, one at y 135 and the other at y 695.
            byte goalPost = spawnPlayer((byte) 18, 18);
            players[goalPost].posX = (fieldWidth * cellSize >> 1) - 2 * cellSize;
            players[goalPost].posY = 4 * cellSize + 71;
            players[goalPost].restX = players[goalPost].posX;
            players[goalPost].restY = players[goalPost].posY;
            byte otherGoalPost = spawnPlayer((byte) 17, 17);
            players[otherGoalPost].posX = (fieldWidth * cellSize >> 1) - 2 * cellSize;
            players[otherGoalPost].posY = (fieldHeight - 7 - 2) * cellSize + 71;
            players[otherGoalPost].restX = players[otherGoalPost].posX;
            players[otherGoalPost].restY = players[otherGoalPost].posY;
            fieldReady = true;
            // Build the grass tile map
            for (int row = 0; row < fieldHeight; row++) {
                for (int col = 0; col < fieldWidth; col++) {
                    int band;
                    if (row >= 3 && row <= fieldHeight - 7 + 3 && col >= 11 && col <= fieldWidth - 11 - 1) {
                        if (row >= 7 && row <= fieldHeight - 7) {
                            if (row % 4 != 0 && row % 4 != 1) {
                                band = 2;
                            } else {
                                band = 0;
                            }
                        } else {
                            band = 2;
                        }
                    } else {
                        band = 1;
                    }
                    // Only cells holding 0 or 1 are filled; on the fresh map that is every cell.
                    if (terrain[col][row] <= 1) {
                        terrain[col][row] = (byte) (randomPositive() % 5 + 1 + band * 5);
                    }
                }
            }
            for (int i = 0; i < 13; i++) {
                byte spawned;
                // selectedPlayer ends on the last home player spawned, until findClosestPlayers
                // below picks the one nearest the ball.
                selectedPlayer = spawned = spawnPlayer(homeTeam, homeTeam);
                if (spawned != maxPlayers) {
                    players[spawned].posX = fieldWidth / 2 * cellSize + (formationOffsets[3][i][0] << 4);
                    players[spawned].posY = fieldHeight / 2 * cellSize - (formationOffsets[3][i][1] << 4) - 6;
                    players[spawned].slotX = players[spawned].restX = players[spawned].posX;
                    players[spawned].slotY = -(formationOffsets[5][i][1] << 4);
                    players[spawned].formationFlag = (byte) formationOffsets[3][i][2];
                    players[spawned].facing = 0;
                    players[spawned].sideRow = 0;
                    players[spawned].cooldown = 0;
                }
            }
            int distance = 10 * cellSize - players[ballIndex].posY;
            players[ballIndex].velX = (byte) (-4 + randomPositive() % 9);
            players[ballIndex].velY = (byte) kickSpeed(distance);
            players[ballIndex].velZ = 12;
            players[ballIndex].posX = players[ballIndex].posX;
            players[ballIndex].posY = players[ballIndex].posY;
            players[ballIndex].height = 0;
            playInProgress = 0;
            if (players[ballIndex].velY > 0) {
                players[ballIndex].velY += 4;
            } else {
                players[ballIndex].velY -= 4;
            }
            tickCounter = 0;
            lastBallCarrier = 4;
            playMessage = "Kick Off";
            for (int i = 0; i < 13; i++) {
                byte spawned = spawnPlayer(awayTeam, awayTeam);
                if (spawned != maxPlayers) {
                    players[spawned].posX = fieldWidth / 2 * cellSize + (formationOffsets[5][i][0] << 4);
                    players[spawned].posY = 9 * cellSize + (formationOffsets[5][i][1] << 4);
                    players[spawned].slotX = players[spawned].restX = players[spawned].posX;
                    players[spawned].slotY = formationOffsets[5][i][1] << 4;
                    players[spawned].formationFlag = (byte) formationOffsets[5][i][2];
                    players[spawned].facing = 4;
                    players[spawned].sideRow = 1;
                    players[spawned].cooldown = 0;
                }
            }
        }
        // Hands control to the home player nearest the ball once the layout is set.
        findClosestPlayers(1);
    }

    /**
     * Puts both sides on the lines at y 230 and 538 (532 for home when playDirection is 1) and
     * kicks the ball from the kicking side's line toward the other side's. Always returns 1.
     */
    private int setupKickoff(int team) {
        int fieldH = fieldHeight * cellSize;
        int playLength = fieldH - 14 * cellSize;
        int tenth = playLength / 10;
        int fifth = playLength / 5;
        int fiftieth = tenth / 5;
        int lineTop = 7 * cellSize + fifth + fiftieth;
        int lineBottom = fieldH - 7 * cellSize - fifth - fiftieth;
        int awayLine;
        int homeLine;
        if (playDirection == 1) {
            awayLine = lineTop;
            homeLine = lineBottom - 6;
        } else {
            awayLine = lineBottom;
            homeLine = lineTop;
        }
        int homeFormation;
        int awayFormation;
        // The kicking side takes formation 3 and the receiving side formation 5.
        if (team == homeTeam) {
            homeFormation = 3;
            awayFormation = 5;
        } else {
            homeFormation = 5;
            awayFormation = 3;
        }
        int playerIndex = 3;
        for (int i = 0; i < 13; i++) {
            players[playerIndex].posX = fieldWidth / 2 * cellSize + (formationOffsets[homeFormation][i][0] << 4);
            players[playerIndex].posY = homeLine - (formationOffsets[homeFormation][i][1] << 4) * playDirection;
            players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
            players[playerIndex].slotY = -((formationOffsets[5][i][1] << 4) * playDirection);
            players[playerIndex].formationFlag = (byte) formationOffsets[homeFormation][i][2];
            if (playDirection == 1) {
                players[playerIndex].facing = 0;
                players[playerIndex].sideRow = 0;
            } else {
                players[playerIndex].facing = 4;
                players[playerIndex].sideRow = 1;
            }
            players[playerIndex].cooldown = 0;
            playerIndex++;
        }
        for (int i = 0; i < 13; i++) {
            players[playerIndex].posX = fieldWidth / 2 * cellSize + (formationOffsets[awayFormation][i][0] << 4);
            players[playerIndex].posY = awayLine + (formationOffsets[awayFormation][i][1] << 4) * playDirection;
            players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
            players[playerIndex].slotY = (formationOffsets[5][i][1] << 4) * playDirection;
            players[playerIndex].formationFlag = (byte) formationOffsets[awayFormation][i][2];
            if (playDirection == 1) {
                players[playerIndex].facing = 4;
                players[playerIndex].sideRow = 1;
            } else {
                players[playerIndex].facing = 0;
                players[playerIndex].sideRow = 0;
            }
            players[playerIndex].cooldown = 0;
            playerIndex++;
        }
        int distance;
        // With playDirection 1 and home kicking, the ball starts at y 532 and travels 302 px
        // toward the top. kickSpeed caps near 7, so velY ends near -12 after the extra 5, and velZ
        // is 16.
        if (team == homeTeam) {
            players[ballIndex].posY = homeLine;
            distance = awayLine - players[ballIndex].posY;
        } else {
            players[ballIndex].posY = awayLine;
            distance = homeLine - players[ballIndex].posY;
        }
        players[ballIndex].velX = (byte) (-4 + randomPositive() % 9);
        players[ballIndex].velY = (byte) kickSpeed(distance);
        players[ballIndex].velZ = 16;
        // The ball is centred across the field at its rest x of 384.
        players[ballIndex].posX = players[ballIndex].restX;
        players[ballIndex].height = 0;
        playInProgress = 0;
        if (players[ballIndex].velY > 0) {
            players[ballIndex].velY += 5;
        } else {
            players[ballIndex].velY -= 5;
        }
        tickCounter = 0;
        playMessage = "Kick Off";
        findClosestPlayers(1);
        return 1;
    }

    /**
     * Restart after a tackle. Both sides stand in formation 5 across the field centre, mirrored
     * about y. The restarting side's first and last players (3 and 15, or 16 and 28) then move to
     * the ball spot, one on it and one a cell behind it in the direction that side attacks.
     * Returns 1.
     */
    private int placeTeamKickoff(int x, int y, int team) {
        int playerIndex = 3;
        int kickerSide;
        if (team == homeTeam) {
            kickerSide = 4;
        } else {
            kickerSide = 5;
        }
        for (int i = 0; i < 13; i++) {
            // Only the two lead players use the x argument; everyone else is centred on x 384.
            players[playerIndex].posX = fieldWidth / 2 * cellSize + (formationOffsets[5][i][0] << 4);
            players[playerIndex].posY = y - (formationOffsets[5][i][1] << 4) * playDirection;
            players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
            players[playerIndex].slotY = -((formationOffsets[5][i][1] << 4) * playDirection);
            players[playerIndex].formationFlag = (byte) formationOffsets[5][i][2];
            players[playerIndex].velX = 0;
            players[playerIndex].velY = 0;
            players[playerIndex].velZ = 0;
            players[playerIndex].moving = 0;
            players[playerIndex].kickCharge = 0;
            players[playerIndex].carrierKick = 0;
            if (playDirection == 1) {
                players[playerIndex].facing = 0;
                players[playerIndex].sideRow = 0;
            } else {
                players[playerIndex].facing = 4;
                players[playerIndex].sideRow = 1;
            }
            players[playerIndex].cooldown = 0;
            playerIndex++;
        }
        if (kickerSide == 4) {
            players[3].posX = x;
            players[3].posY = y;
            players[15].posX = x;
            players[15].posY = y + cellSize * playDirection;
        }
        for (int i = 0; i < 13; i++) {
            players[playerIndex].posX = fieldWidth / 2 * cellSize + (formationOffsets[5][i][0] << 4);
            players[playerIndex].posY = y + (formationOffsets[5][i][1] << 4) * playDirection;
            players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
            players[playerIndex].slotY = (formationOffsets[5][i][1] << 4) * playDirection;
            players[playerIndex].formationFlag = (byte) formationOffsets[5][i][2];
            players[playerIndex].velX = 0;
            players[playerIndex].velY = 0;
            players[playerIndex].velZ = 0;
            players[playerIndex].moving = 0;
            players[playerIndex].kickCharge = 0;
            players[playerIndex].carrierKick = 0;
            if (playDirection == 1) {
                players[playerIndex].facing = 4;
                players[playerIndex].sideRow = 1;
            } else {
                players[playerIndex].facing = 0;
                players[playerIndex].sideRow = 0;
            }
            players[playerIndex].cooldown = 0;
            playerIndex++;
        }
        if (kickerSide == 5) {
            players[16].posX = x;
            players[16].posY = y;
            players[28].posX = x;
            players[28].posY = y - cellSize * playDirection;
        }
        findClosestPlayers(1);
        return 1;
    }

    // Lines both teams up for a scrum at the given point
    private int placeKickoffFormation(int x, int y) {
        int playerIndex = 3;
        handoverCountHome = 0;
        handoverCountAway = 0;
        // Starts the 20-frame scrum pause handled in render, with the ball stopped at the spot.
        kickerPauseTimer = 20;
        players[ballIndex].posX = x;
        players[ballIndex].posY = y;
        players[ballIndex].velX = 0;
        players[ballIndex].velY = 0;
        players[ballIndex].velZ = 0;
        // On the right half the x offsets are mirrored (x - dx) so that each pack spreads toward
        // the field centre. Home uses formation 1 and away formation 2.
        if (x > (fieldWidth << 4) / 2) {
            for (int b = 0; b < 13; b++) {
                if (b == 0) {
                    // Manual control goes to the first home player, index 3.
                    selectedPlayer = (byte) playerIndex;
                }
                players[playerIndex].posX = x - (formationOffsets[1][b][0] << 4);
                players[playerIndex].posY = y - (formationOffsets[1][b][1] << 4) * playDirection;
                players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
                players[playerIndex].slotY = -((formationOffsets[1][b][1] << 4) * playDirection);
                players[playerIndex].formationFlag = (byte) formationOffsets[1][b][2];
                players[playerIndex].velX = 0;
                players[playerIndex].velY = 0;
                players[playerIndex].velZ = 0;
                players[playerIndex].moving = 0;
                players[playerIndex].kickCharge = 0;
                players[playerIndex].carrierKick = 0;
                if (playDirection == 1) {
                    players[playerIndex].facing = 0;
                    players[playerIndex].sideRow = 0;
                } else {
                    players[playerIndex].facing = 4;
                    players[playerIndex].sideRow = 1;
                }
                players[playerIndex].cooldown = 0;
                playerIndex++;
            }
            for (int b = 0; b < 13; b++) {
                players[playerIndex].posX = x - (formationOffsets[2][b][0] << 4);
                players[playerIndex].posY = y + (formationOffsets[2][b][1] << 4) * playDirection;
                players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
                players[playerIndex].slotY = (formationOffsets[2][b][1] << 4) * playDirection;
                players[playerIndex].formationFlag = (byte) formationOffsets[2][b][2];
                players[playerIndex].velX = 0;
                players[playerIndex].velY = 0;
                players[playerIndex].velZ = 0;
                players[playerIndex].moving = 0;
                players[playerIndex].kickCharge = 0;
                players[playerIndex].carrierKick = 0;
                if (playDirection == 1) {
                    players[playerIndex].facing = 4;
                    players[playerIndex].sideRow = 1;
                } else {
                    players[playerIndex].facing = 0;
                    players[playerIndex].sideRow = 0;
                }
                players[playerIndex].cooldown = 0;
                playerIndex++;
            }
            // The ball is set 32 px toward the field centre from the spot; the left-half branch
            // mirrors this with + 32.
            players[ballIndex].posX = x - 32;
        } else {
            for (int b = 0; b < 13; b++) {
                if (b == 0) {
                    selectedPlayer = (byte) playerIndex;
                }
                players[playerIndex].posX = x + (formationOffsets[1][b][0] << 4);
                players[playerIndex].posY = y - (formationOffsets[1][b][1] << 4) * playDirection;
                players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
                players[playerIndex].slotY = -((formationOffsets[1][b][1] << 4) * playDirection);
                players[playerIndex].formationFlag = (byte) formationOffsets[1][b][2];
                players[playerIndex].velX = 0;
                players[playerIndex].velY = 0;
                players[playerIndex].velZ = 0;
                players[playerIndex].moving = 0;
                players[playerIndex].kickCharge = 0;
                players[playerIndex].carrierKick = 0;
                if (playDirection == 1) {
                    players[playerIndex].facing = 0;
                    players[playerIndex].sideRow = 0;
                } else {
                    players[playerIndex].facing = 4;
                    players[playerIndex].sideRow = 1;
                }
                players[playerIndex].cooldown = 0;
                playerIndex++;
            }
            for (int b = 0; b < 13; b++) {
                players[playerIndex].posX = x + (formationOffsets[2][b][0] << 4);
                players[playerIndex].posY = y + (formationOffsets[2][b][1] << 4) * playDirection;
                players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
                players[playerIndex].slotY = (formationOffsets[2][b][1] << 4) * playDirection;
                players[playerIndex].formationFlag = (byte) formationOffsets[2][b][2];
                players[playerIndex].velX = 0;
                players[playerIndex].velY = 0;
                players[playerIndex].velZ = 0;
                players[playerIndex].moving = 0;
                players[playerIndex].kickCharge = 0;
                players[playerIndex].carrierKick = 0;
                if (playDirection == 1) {
                    players[playerIndex].facing = 4;
                    players[playerIndex].sideRow = 1;
                } else {
                    players[playerIndex].facing = 0;
                    players[playerIndex].sideRow = 0;
                }
                players[playerIndex].cooldown = 0;
                playerIndex++;
            }
            players[ballIndex].posX = x + 32;
        }
        return 1;
    }

    // Spawns a new player, returns maxPlayers when no slot is free
    private byte spawnPlayer(byte type, int team) {
        byte count;
        // Finds the first slot with life 0. Life is the only free marker, so callers free a slot
        // by zeroing it.
        for (count = 0; count < maxPlayers && players[count].life != 0; count++) {}
        if (count == maxPlayers) {
            return count;
        }
        // Start position is 160 by 160; callers place the entry afterwards.
        players[count].posX = 10;
        players[count].posY = 10;
        players[count].posX <<= 4;
        players[count].posY <<= 4;
        // The box is 21 x 22 px unless a branch below changes it.
        players[count].boxWidth = 21;
        players[count].boxHeight = 22;
        players[count].height = 0;
        players[count].velX = 0;
        players[count].velY = 0;
        players[count].moving = 0;
        players[count].animCounter = 0;
        players[count].role = type;
        players[count].team = (byte) team;
        players[count].extra = 0;
        // Team players and role 19 get accel 3, so updatePlayer adds 5 per frame while they run.
        // Team players brake with friction 2; the ball and role 19 brake with 1.
        if (type == 19) {
            players[count].frameCount = 2;
            players[count].frameLength = 2;
            players[count].life = 100;
            players[count].friction = 1;
            players[count].accel = 3;
            players[count].maxSpeed = 6;
        } else if (type == 15) { // ball
            players[count].frameCount = 2;
            players[count].frameLength = 1;
            players[count].gravity = -1;
            players[count].life = 100;
            players[count].boxWidth = 12;
            players[count].boxHeight = 12;
            players[count].friction = 1;
            players[count].maxSpeed = 6;
        } else if (type < 15) { // team player
            players[count].frameCount = 2;
            players[count].frameLength = 2;
            players[count].life = 100;
            players[count].friction = 2;
            players[count].accel = 3;
            // Home players get top speed 6. Away players get 3 + skill, one more from round 3,
            // capped at 6, and 7 for skill 3 from round 4. Skill 2 in round 3 gives 6; skill 1 in
            // round 0 gives 4.
            if (type == homeTeam) {
                players[count].maxSpeed = 6;
            } else {
                players[count].maxSpeed = (byte) (3 + skillLevel);
                if (tournamentRound >= 3) {
                    players[count].maxSpeed++;
                }
                if (players[count].maxSpeed > 6) {
                    players[count].maxSpeed = 6;
                }
                if (tournamentRound >= 4 && skillLevel == 3) {
                    players[count].maxSpeed = 7;
                }
            }
        } else if (type == 18 || type == 17) { // goal posts
            players[count].life = 100;
            players[count].boxWidth = 8;
            players[count].boxHeight = 22;
        }
        // Random initial facing 0 to 7. gravity is zeroed for every type here, after the branches
        // above.
        players[count].facing = (byte) (randomPositive() % 8);
        players[count].gravity = 0;
        loopCounter = 0;
        return count;
    }

    private int cameraX(int i) {
        // Returns the view's left edge in field pixels, clamped to 0 to 768 - screenWidth, and
        // stores minus the ball's position inside its tile in cameraOffsetX. For a 176 px screen
        // and ball x 300, the offset is -12, i moves by 8 - 16 to 292, and the edge is 292 - 88 =
        // 204; tile 12 then starts 12 px off screen, matching the offset.
        cameraOffsetX = (byte) ((i >> cellShift << cellShift) - i);
        if ((screenWidth >> 1) % cellSize != 0) {
            i = i + (screenWidth >> 1) % cellSize - cellSize;
        }
        int adjust = i - (screenWidth >> 1);
        if (adjust < 0) {
            adjust = 0;
        } else if (adjust > (fieldWidth << cellShift) - screenWidth) {
            adjust = (fieldWidth << cellShift) - screenWidth;
        }
        // At either clamp the sub-tile offset is dropped.
        if (adjust == 0) {
            cameraOffsetX = 0;
        } else if (adjust >= (fieldWidth << cellShift) - screenWidth) {
            cameraOffsetX = 0;
        }
        return adjust;
    }

    private int cameraY(int i) {
        // Same as cameraX on the vertical axis, storing cameraOffsetY.
        cameraOffsetY = (byte) ((i >> cellShift << cellShift) - i);
        if ((screenHeight >> 1) % cellSize != 0) {
            i = i + (screenHeight >> 1) % cellSize - cellSize;
        }
        int adjust = i - (screenHeight >> 1);
        if (adjust < 0) {
            adjust = 0;
        } else if (adjust > (fieldHeight << cellShift) - screenHeight) {
            adjust = (fieldHeight << cellShift) - screenHeight;
        }
        if (adjust == 0) {
            cameraOffsetY = 0;
        } else if (adjust >= (fieldHeight << cellShift) - screenHeight) {
            cameraOffsetY = 0;
        }
        return adjust;
    }

    private static void drawImageAt(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    // Speed needed for the ball to travel the given distance
    private int kickSpeed(int distance) {
        // Simulates a ball whose per-frame speed rises by 1 on each frame number divisible by 4,
        // counting from frameCounter, until the summed travel reaches the distance, capped at 92
        // px (12% of 768). Returns that final speed with the distance's sign. Starting on a
        // multiple of 4, 160 is capped to 92 and gives 7, 72 gives 6, 52 gives 5, and 0 gives 0.
        int total = 0;
        int frame = frameCounter;
        int add = 0;
        while (total < Math.min(Math.abs(distance), fieldHeight * cellSize * 12 / 100)) {
            if (frame % 4 == 0) {
                add++;
            }
            total += add;
            frame++;
        }
        if (distance < 0) {
            return -add;
        }
        return add;
    }

    private void updatePlayer(PlayerState a, byte xAllowed, byte yAllowed, int ix) {
        // An entry that is cooling down does not move, fall or animate at all.
        if (a.cooldown > 0) {
            return;
        }
        // Acceleration of accel + 2 per frame along the facing applies only on the ground, and an
        // axis the caller blocked gets none.
        if (a.moving != 0 && a.height == 0) {
            switch (a.facing) {
                case 0:
                    if (yAllowed == 1) {
                        a.velY -= (a.accel + 2) * a.moving;
                    }
                    break;
                case 1:
                    if (xAllowed == 1) {
                        a.velX += (a.accel + 2) * a.moving;
                    }
                    if (yAllowed == 1) {
                        a.velY -= (a.accel + 2) * a.moving;
                    }
                    break;
                case 2:
                    if (xAllowed == 1) {
                        a.velX += (a.accel + 2) * a.moving;
                    }
                    break;
                case 3:
                    if (xAllowed == 1) {
                        a.velX += (a.accel + 2) * a.moving;
                    }
                    if (yAllowed == 1) {
                        a.velY += (a.accel + 2) * a.moving;
                    }
                    break;
                case 4:
                    if (yAllowed == 1) {
                        a.velY += (a.accel + 2) * a.moving;
                    }
                    break;
                case 5:
                    if (xAllowed == 1) {
                        a.velX -= (a.accel + 2) * a.moving;
                    }
                    if (yAllowed == 1) {
                        a.velY += (a.accel + 2) * a.moving;
                    }
                    break;
                case 6:
                    if (xAllowed == 1) {
                        a.velX -= (a.accel + 2) * a.moving;
                    }
                    break;
                case 7:
                    if (xAllowed == 1) {
                        a.velX -= (a.accel + 2) * a.moving;
                    }
                    if (yAllowed == 1) {
                        a.velY -= (a.accel + 2) * a.moving;
                    }
                    break;
                default:
                    break;
            }
            // the ball carrier runs a little slower
            byte maxSpeed;
            if (ix == ballCarrier) {
                maxSpeed = (byte) (a.maxSpeed - 1);
            } else {
                maxSpeed = a.maxSpeed;
            }
            // Clamps all three speeds to plus or minus maxSpeed, which also limits how high a
            // running player can hop.
            if (a.velX > maxSpeed) {
                a.velX = maxSpeed;
            }
            if (a.velY > maxSpeed) {
                a.velY = maxSpeed;
            }
            if (a.velZ > maxSpeed) {
                a.velZ = maxSpeed;
            }
            if (a.velX < -maxSpeed) {
                a.velX = (byte) -maxSpeed;
            }
            if (a.velY < -maxSpeed) {
                a.velY = (byte) -maxSpeed;
            }
            if (a.velZ < -maxSpeed) {
                a.velZ = (byte) -maxSpeed;
            }
            a.animCounter++;
        }
        // Friction, applied less often to the ball
        if (a.role == 15) {
            if (frameCounter % 4 == 0) {
                // Each axis moves toward 0 by friction without crossing it: velX 1 with friction 2
                // becomes 0, not -1.
                if (a.velX > 0 && (a.velX -= a.friction) < 0) {
                    a.velX = 0;
                }
                if (a.velX < 0 && (a.velX += a.friction) > 0) {
                    a.velX = 0;
                }
                if (a.velY > 0 && (a.velY -= a.friction) < 0) {
                    a.velY = 0;
                }
                if (a.velY < 0 && (a.velY += a.friction) > 0) {
                    a.velY = 0;
                }
            }
        } else if (frameCounter % 2 == 0) {
            if (a.velX > 0 && (a.velX -= a.friction) < 0) {
                a.velX = 0;
            }
            if (a.velX < 0 && (a.velX += a.friction) > 0) {
                a.velX = 0;
            }
            if (a.velY > 0 && (a.velY -= a.friction) < 0) {
                a.velY = 0;
            }
            if (a.velY < 0 && (a.velY += a.friction) > 0) {
                a.velY = 0;
            }
        }
        // velZ drops by 1 each call and height rises by it. A velZ of 12 peaks at height 66 after
        // 12 calls and lands on call 24 with velZ -12.
        a.velY += a.gravity;
        a.velZ--;
        a.posX += a.velX;
        a.posY += a.velY;
        a.height += a.velZ;
        // Positions are kept to x 1 to 752 and y 16 to 752, and the speed on an axis that hits its
        // limit is zeroed.
        if (a.posX > (fieldWidth - 1) * cellSize) {
            a.posX = (fieldWidth - 1) * cellSize;
            a.velX = 0;
        } else if (a.posX <= 1) {
            a.posX = 1;
            a.velX = 0;
        }
        if (a.posY > (fieldHeight - 1) * cellSize) {
            a.posY = (fieldHeight - 1) * cellSize;
            a.velY = 0;
        } else if (a.posY <= cellSize) {
            a.posY = cellSize;
            a.velY = 0;
        }
        // A loose ball that is moving advances its spin animation every frame.
        if (a.role == 15) {
            int rolling = 0;
            if (ballCarrier == maxPlayers && (a.velX != 0 || a.velY != 0)) {
                rolling = 1;
            }
            if (rolling == 1) {
                a.animCounter++;
            }
        }
        // Check a conversion kick against the posts
        if (a.role == 15 && conversionInProgress == 1) {
            // The goal mouth is within 35 px of the centre, x 349 to 419. Crossing into either
            // endzone there scores 2 for lastBallCarrier's side; crossing outside it is a miss.
            // Either way a kickoff is queued.
            int endzoneTop = 7 * cellSize;
            int endzoneBottom = fieldHeight * cellSize - endzoneTop;
            int goalLeft = fieldWidth * cellSize / 2 - 35;
            int goalRight = fieldWidth * cellSize / 2 + 35;
            if (players[ballIndex].posY < endzoneTop && players[ballIndex].posX > goalLeft && players[ballIndex].posX < goalRight) {
                playMessage = "Goal";
                messageTimer = 15;
                playInProgress = 0;
                tickCounter = 0;
                if (players[lastBallCarrier].team == homeTeam) {
                    homeGoals++;
                    homePoints += 2;
                } else {
                    awayGoals++;
                    awayPoints += 2;
                }
                conversionInProgress = 0;
                kickoffPending = 1;
            } else if (players[ballIndex].posY > endzoneBottom && players[ballIndex].posX > goalLeft && players[ballIndex].posX < goalRight) {
                playMessage = "Goal";
                messageTimer = 15;
                playInProgress = 0;
                tickCounter = 0;
                if (players[lastBallCarrier].team == homeTeam) {
                    homeGoals++;
                    homePoints += 2;
                } else {
                    awayGoals++;
                    awayPoints += 2;
                }
                conversionInProgress = 0;
                kickoffPending = 1;
            } else if (players[ballIndex].posY > endzoneBottom || players[ballIndex].posY < endzoneTop) {
                playMessage = "Miss";
                messageTimer = 15;
                playInProgress = 0;
                tickCounter = 0;
                conversionInProgress = 0;
                kickoffPending = 1;
            }
        }
        // Animation wraps at frameCount times frameLength, which is 4 for players.
        if (a.animCounter >= a.frameCount * a.frameLength) {
            a.animCounter = 0;
        }
        // Ground contact: the ball bounces, everything else stops falling
        if (a.height < 0) {
            // The ball bounces back with 5 less vertical speed: landing at -12 rebounds at 7, and
            // landing at -5 or slower stops it. A landing faster than 1 also jolts its horizontal
            // speed by up to 2 across and 1 along.
            if (a.role == 15 && players[ix].velZ < 0) {
                if (Math.abs(players[ix].velZ) > 1) {
                    players[ix].velX += (byte) (randomPositive() % 5) - 2;
                    players[ix].velY += (byte) (randomPositive() % 3) - 1;
                }
                players[ix].velZ = (byte) Math.max(-players[ix].velZ - 5, 0);
            } else {
                a.velZ = 0;
            }
            a.height = 0;
        }
    }

    private static void updatePlayerStance(PlayerState a) {
        // Facings 7, 0 and 1 set sideRow 0, and 3, 4 and 5 set 1. Straight left or right keeps the
        // previous row, so a sideways runner keeps its last up or down sprite.
        byte facing = a.facing;
        if (facing != 7 && facing != 0 && facing != 1) {
            if (facing == 3 || facing == 4 || facing == 5) {
                a.sideRow = 1;
            }
            return;
        }
        a.sideRow = 0;
    }

    private boolean isNearFormationSlot(byte index, int range) {
        // True when both axes are strictly within range of the slot, whose y is slotY from the
        // ball's y; range 30 allows up to 29 px off.
        if (Math.abs(players[index].posX - players[index].slotX) < range && Math.abs(players[index].posY - (players[ballIndex].posY + players[index].slotY)) < range) {
            return true;
        }
        return false;
    }

    // Picks the home player nearest the ball and marks the nearest away player
    private void findClosestPlayers(int selectHome) {
        // 262144 is 512 squared, the largest distance considered. Players held in formation or
        // cooling down are ignored.
        int maxDistanceAway = 262144;
        int maxDistanceHome = 262144;
        markedDefender = 0;
        for (byte j = 0; j < maxPlayers; j++) {
            if (players[j].life > 0 && players[j].formationFlag == 0 && players[j].cooldown == 0) {
                int diffX = Math.abs(players[ballIndex].posX - players[j].posX);
                int diffY = Math.abs(players[ballIndex].posY - players[j].posY);
                int distSq = diffX * diffX + diffY * diffY;
                if (players[j].team == homeTeam) {
                    // The home switch happens only when requested and only while the human is not
                    // the carrier, so a human carrier keeps control.
                    if (selectedPlayer != ballCarrier && distSq < maxDistanceHome && selectHome == 1) {
                        selectedPlayer = j;
                        maxDistanceHome = distSq;
                    }
                } else if (players[j].team == awayTeam && distSq < maxDistanceAway) {
                    markedDefender = j;
                    maxDistanceAway = distSq;
                }
            }
        }
    }

    private void drawPlayers(Graphics g) {
        // Sort draw order by depth
        int swapped = 1;
        // Bubble passes over the persistent drawOrder by depth posY - height, ascending, so nearer
        // sprites draw last; after the first pass each pass starts one before the previous pass's
        // first swap index. All 38 slots take part, dead ones included.
        byte start = 0;
        while (swapped == 1) {
            swapped = 0;
            for (byte k = start; k < maxPlayers - 1; k++) {
                if (players[drawOrder[k]].posY - players[drawOrder[k]].height > players[drawOrder[k + 1]].posY - players[drawOrder[k + 1]].height) {
                    byte temp = drawOrder[k];
                    drawOrder[k] = drawOrder[k + 1];
                    drawOrder[k + 1] = temp;
                    if (swapped == 0) {
                        start = (byte) (k > 0 ? k - 1 : 0);
                    }
                    swapped = 1;
                }
            }
        }
        // Draws back to front. posX is a sprite's horizontal centre and posY its feet, and
        // anything more than 80 px outside the screen is skipped.
        for (byte k = 0; k < maxPlayers; k++) {
            byte current = drawOrder[k];
            if (players[current].life > 0) {
                int x = players[current].posX;
                int y = players[current].posY;
                int screenX = x - cameraX(players[ballIndex].posX);
                int screenY = y - cameraY(players[ballIndex].posY);
                int drawX = screenX - (players[current].boxWidth >> 1);
                int drawY = screenY - players[current].boxHeight;
                if (drawX > -80 && drawY > -80 && drawX < screenWidth + 80 && drawY < screenHeight + 80) {
                    // Role 19 draws a shadow icon, then a two-frame sprite lifted by its height.
                    if (players[current].role == 19) {
                        drawImageAt(g, iconImages[1][0], drawX - 3, drawY + 12, 20);
                        drawImageAt(g, playerImages[19][players[current].animCounter / players[current].frameLength], drawX, drawY - players[current].height, 20);
                    } else if (players[current].role > 15) {
                        // Posts are anchored BOTTOM | LEFT (36), so the image rises from drawY;
                        // role 17 sits 12 px higher.
                        if (players[current].role == 18) {
                            drawImageAt(g, playerImages[players[current].role][0], drawX, drawY - players[current].height, 36);
                        } else if (players[current].role == 17) {
                            drawImageAt(g, playerImages[players[current].role][0], drawX, drawY - players[current].height - 12, 36);
                        } else {
                            drawImageAt(g, playerImages[players[current].role][0], drawX, drawY - players[current].height, 36);
                        }
                    } else if (players[current].role == 15) {
                        // Loose ball with shadow
                        if (ballCarrier == maxPlayers && kickerPauseTimer == 0) {
                            // The shadow stays at ground level while the ball frame is lifted by
                            // its height. The ball is not drawn here while it is carried or during
                            // a scrum pause.
                            drawImageAt(g, playerImages[15][4], drawX, drawY + 2, 20);
                            drawImageAt(g, playerImages[15][players[current].animCounter / players[current].frameLength], drawX, drawY - players[current].height, 20);
                        }
                    } else if (players[current].role != homeTeam && players[current].role != awayTeam) {
                        drawImageAt(g, playerImages[players[current].role][players[current].facing], drawX, drawY - players[current].height, 20);
                    } else {
                        // ball behind the carrier
                        if (current == ballCarrier && players[current].sideRow == 0) {
                            drawImageAt(g, playerImages[15][0], drawX + 11, drawY + 3, 20);
                        }
                        // selection marker or shadow
                        if (current == selectedPlayer) {
                            if (players[current].cooldown > 0) {
                                if (players[current].sideRow == 0) {
                                    drawImageAt(g, iconImages[0][0], drawX + 1, drawY + 8, 20);
                                } else {
                                    drawImageAt(g, iconImages[0][0], drawX + 1, drawY + 16, 20);
                                }
                            } else {
                                drawImageAt(g, iconImages[0][0], drawX + 1, drawY + 16, 20);
                            }
                        } else if (players[current].cooldown > 0 && players[current].sideRow == 0) {
                            drawImageAt(g, iconImages[1][0], drawX + 1, drawY + 8, 20);
                        } else {
                            drawImageAt(g, iconImages[1][0], drawX + 1, drawY + 16, 20);
                        }
                        // Kit frame is sideRow times 2 plus the run step, so frames 0 and 1 face
                        // up and 2 and 3 face down.
                        int frame = (players[current].sideRow << 1) + players[current].animCounter / players[current].frameLength;
                        // A tackling or cooling player shows frame 4 or 5. The exception is the
                        // last carrier after releasing the ball, who keeps running frames unless
                        // it still holds the ball or has just scored a try.
                        if ((players[current].tackling > 0 || players[current].cooldown > 0)
                                && (current != lastBallCarrier || current == lastBallCarrier && lastBallCarrier == ballCarrier || current == lastBallCarrier && conversionKind == 1)) {
                            if (players[current].sideRow == 0) {
                                frame = 4;
                            } else {
                                frame = 5;
                            }
                        }
                        // Formation-held players facing up show frame 6 only on every fifth frame;
                        // facing down they always show frame 7.
                        if (players[current].formationFlag == 1 && frameCounter % 5 == 0 && players[current].sideRow == 0
                                || players[current].formationFlag == 1 && players[current].sideRow == 1) {
                            if (players[current].sideRow == 0) {
                                frame = 6;
                            } else {
                                frame = 7;
                            }
                        }
                        // The kit strip is clipped to one 18 by 23 px frame and shifted left by
                        // frame times 18; the clip is then reset to the whole screen.
                        g.setClip(drawX, drawY - players[current].height, 18, 23);
                        if (players[current].team == homeTeam) {
                            g.drawImage(homeKitImage, drawX - frame * 18, drawY - players[current].height, 20);
                        } else {
                            g.drawImage(awayKitImage, drawX - frame * 18, drawY - players[current].height, 20);
                        }
                        g.setClip(0, 0, screenWidth, screenHeight);
                        // ball in front of the carrier
                        if (current == ballCarrier && players[current].sideRow == 1) {
                            drawImageAt(g, playerImages[15][0], drawX + 5, drawY + 8, 20);
                        }
                    }
                }
            }
        }
    }

    private void drawEffects(Graphics graphics) {
        for (byte i = 0; i < maxEffects; i++) {
            if (effects[i].life > 0) {
                int x = effects[i].posX;
                int y = effects[i].posY;
                int screenX = x - cameraX(players[ballIndex].posX);
                int screenY = y - cameraY(players[ballIndex].posY);
                int drawX = screenX - (effects[i].boxWidth >> 1);
                int drawY = screenY - effects[i].boxHeight;
                // Effects use their role as the icon kind and are drawn centred (anchor 3) at the
                // box-adjusted point.
                drawImageAt(graphics, iconImages[effects[i].role][effects[i].animCounter / effects[i].frameLength], drawX, drawY, 3);
            }
        }
    }

    /**
     * Score is the squared distance dx * dx + dy * dy, and only scores below 512 count: dx 12, dy
     * 16 gives 144 + 256 = 400. Returns maxPlayers when nobody qualifies. Also clears
     * markedDefender and, for the home side, moves manual control to each better match.
     */
    private int findNearestTeammate(int team, int x, int y) {
        byte nearestTeammate = maxPlayers;
        int closestDistance = 512;
        markedDefender = 0;
        for (byte j = 0; j < maxPlayers; j++) {
            // The ball and posts carry team values 15, 17 and 18, so only players of the requested
            // side can match.
            if (players[j].life > 0) {
                int distance = Math.abs(x - players[j].posX) * Math.abs(x - players[j].posX)
                        + Math.abs(y - players[j].posY) * Math.abs(y - players[j].posY);
                if (players[j].team == team && distance < closestDistance) {
                    if (team == homeTeam) {
                        selectedPlayer = j;
                    }
                    nearestTeammate = j;
                    closestDistance = distance;
                }
            }
        }
        return nearestTeammate;
    }

    private void drawScoreboard(Graphics g) {
        // The clock panel shows once messageTimer is spent. Before that the score panel shows and
        // counts messageTimer down.
        if (messageTimer <= 0) {
            // Match clock
            g.setColor(0x6E1180);
            g.fillRect(2, 2, 60, GameDisplay.lineHeight + 8);
            g.setColor(0x5A1B74);
            g.fillRect(4, 4, 56, GameDisplay.lineHeight + 4);
            // Sets the bold small system font on both GameDisplay and the graphics context, so
            // later menu text measures with it too.
            GameDisplay.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(GameDisplay.font);
            g.setColor(0xFFFFFF);
            // For example, gameClock 21024 gives 35 minutes and 24 / 10 = 2 seconds, shown as
            // 35:02.
            int minutes = gameClock / 600;
            int seconds = (gameClock - minutes * 600) / 10;
            String time;
            if (seconds < 10) {
                time = "" + minutes + ":0" + seconds;
            } else {
                time = "" + minutes + ":" + seconds;
            }
            GameDisplay.drawText(g, time, 6, 6, 20, 1, 0x6E1180, 0xDDDDDD);
        } else {
            // Score
            messageTimer--;
            GameDisplay.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(GameDisplay.font);
            g.setColor(0x6E1180);
            g.fillRect(2, 2, 90, (GameDisplay.lineHeight << 1) + 14);
            g.setColor(0x5A1B74);
            g.fillRect(4, 4, 54, GameDisplay.lineHeight + 4);
            g.setColor(0x5A1B74);
            g.fillRect(60, 4, 30, GameDisplay.lineHeight + 4);
            GameDisplay.drawText(g, getTeamLabel(homeTeam, true), 6, 6, 20, 1, 0, 0xDDDDDD);
            GameDisplay.drawText(g, "" + homePoints, 62, 6, 20, 1, 0, 0xDDDDDD);
            g.setColor(0x5A1B74);
            g.fillRect(4, 2 + GameDisplay.lineHeight + 8, 54, GameDisplay.lineHeight + 4);
            g.setColor(0x5A1B74);
            g.fillRect(60, 2 + GameDisplay.lineHeight + 8, 30, GameDisplay.lineHeight + 4);
            GameDisplay.drawText(g, getTeamLabel(awayTeam, true), 6, 2 + GameDisplay.lineHeight + 10, 20, 1, 0, 0xDDDDDD);
            GameDisplay.drawText(g, "" + awayPoints, 62, 2 + GameDisplay.lineHeight + 10, 20, 1, 0, 0xDDDDDD);
        }
        // Name of the ball carrier
        if (ballCarrier != maxPlayers) {
            g.setColor(0x6E1180);
            g.fillRect(2, screenHeight - 2 - GameDisplay.lineHeight - 8, screenWidth - 4, GameDisplay.lineHeight + 8);
            g.setColor(0x792899);
            g.fillRect(4, screenHeight - 2 - GameDisplay.lineHeight - 6, screenWidth - 4 - 4, GameDisplay.lineHeight + 4);
            // The carrier's name comes from teamPlayerNames by its role and its index % 12.
            GameDisplay.drawText(g, teamPlayerNames[players[ballCarrier].role][ballCarrier % 12], 6, screenHeight - 2 - GameDisplay.lineHeight - 4, 20, 1, 0, 0xFFFFFF);
        }
        // End of period
        if (gameClock > 21000 && conversionInProgress == 0) {
            if (quarterNumber == 1 && homePoints != awayPoints || quarterNumber != 1) {
                gameClock = 0;
                // The direction becomes -1 after period 0 and 1 after period 1. quarterNumber then
                // advances and score screen 7 takes over.
                switch (quarterNumber) {
                    case 0:
                        playDirection = -1;
                        break;
                    case 1:
                        playDirection = 1;
                        break;
                    case 2:
                        playDirection = -1;
                        break;
                    case 3:
                        playDirection = 1;
                        break;
                    default:
                        break;
                }
                kickoffPending = 0;
                soundManager.play(0);
                quarterNumber++;
                endOfPeriodShown = 0;
                tickCounter = 0;
                setState(7);
                return;
            }
            if (endOfPeriodShown == 0) {
                endOfPeriodShown = 1;
                tickCounter = 0;
                playInProgress = 0;
                playMessage = text[56];
            }
        }
    }

    private void buildTeamNameTable() {
        teamPlayerNames = new String[10][13];
        // Team t, player p reads text[60 + 13t + p], prefixed with p + 1; team 2, player 0 is "1 "
        // followed by text[86].
        int textIndex = 60;
        for (int team = 0; team < 10; team++) {
            for (int player = 0; player < 13; player++) {
                teamPlayerNames[team][player] = "" + (player + 1) + " " + text[textIndex];
                textIndex++;
            }
        }
    }

    private String getTeamLabel(int teamID, boolean capitals) {
        // Team t uses text[190 + 2t] in capitals and text[191 + 2t] otherwise. An index outside 0
        // to 9 gets a placeholder.
        switch (teamID) {
            case 0:
                return capitals ? text[190] : text[191];
            case 1:
                return capitals ? text[192] : text[193];
            case 2:
                return capitals ? text[194] : text[195];
            case 3:
                return capitals ? text[196] : text[197];
            case 4:
                return capitals ? text[198] : text[199];
            case 5:
                return capitals ? text[200] : text[201];
            case 6:
                return capitals ? text[202] : text[203];
            case 7:
                return capitals ? text[204] : text[205];
            case 8:
                return capitals ? text[206] : text[207];
            case 9:
                return capitals ? text[208] : text[209];
            default:
                return "XXXXXXXXX";
        }
    }

    private void drawTeamSelect(Graphics g) {
        g.setColor(0x6E1180);
        g.fillRect(2, 3, screenWidth - 4, 40);
        labelText = getTeamLabel(homeTeam, false);
        labelWidth = GameDisplay.font.stringWidth(labelText);
        GameDisplay.drawText(g, labelText, 48, 3 + (40 - GameDisplay.lineHeight) / 2, 20, 1, 0x6E1180, 0xDDDDDD);
        int nameIndex = subMenuSelection - 1;
        int row = 0;
        // Draws up to eight name rows starting at subMenuSelection - 1, stopping at the 13th name
        // or when the next row would reach the bottom two lines.
        for (; row < 8 && 52 + (GameDisplay.lineHeight + 3) * row < screenHeight - 3 - (GameDisplay.lineHeight << 1) && nameIndex < 13; nameIndex++, row++) {
            g.setColor(0x6E1180);
            g.fillRect(2, 52 + (GameDisplay.lineHeight + 3) * row, screenWidth - 4, GameDisplay.lineHeight + 2);
            labelText = teamPlayerNames[homeTeam][nameIndex];
            GameDisplay.drawText(g, labelText, 4, 52 + (GameDisplay.lineHeight + 3) * row + 1, 20, 1, 0x6E1180, 0xFFFFFF);
        }
        labelText = text[27];
        labelWidth = GameDisplay.font.stringWidth(labelText);
        GameDisplay.drawText(g, labelText, halfScreenWidth - labelWidth / 2, screenHeight - 2 - GameDisplay.lineHeight, 20, 1, 0x6E1180, 0xDDDDDD);
        // The arrows sit 70 px either side of the centre, level with the prompt.
        g.drawImage(arrowLeftImage, halfScreenWidth - 70, screenHeight - 2 - GameDisplay.lineHeight / 2, 3);
        g.drawImage(arrowRightImage, halfScreenWidth + 70, screenHeight - 2 - GameDisplay.lineHeight / 2, 3);
        g.drawImage(playerImages[homeTeam][13], 23, 23, 3);
    }

    private void saveSettings() {
        // Slots 5 to 11 hold music, home team, skill, round, effects, tiled field and career
        // points, in the same order loadSettings reads them.
        saveStore.selectWrite(5);
        saveStore.write(musicEnabled, 0);
        saveStore.selectWrite(6);
        saveStore.write(homeTeam, 0);
        saveStore.selectWrite(7);
        saveStore.write(skillLevel, 0);
        saveStore.selectWrite(8);
        saveStore.write(tournamentRound, 0);
        saveStore.selectWrite(9);
        saveStore.write(effectsEnabled, 0);
        saveStore.selectWrite(10);
        saveStore.write(tiledField, 0);
        saveStore.selectWrite(11);
        saveStore.write(careerPoints, 0);
    }

    private void loadLeagueTeams() {
        // Three entries of team, points and rounds, in slots 12 to 14, 15 to 17 and 18 to 20.
        saveStore.selectRead(12);
        leagueTeam1 = saveStore.readValue();
        saveStore.selectRead(13);
        team1Points = saveStore.readValue();
        saveStore.selectRead(14);
        team1Rounds = saveStore.readValue();
        saveStore.selectRead(15);
        leagueTeam2 = saveStore.readValue();
        saveStore.selectRead(16);
        team2Points = saveStore.readValue();
        saveStore.selectRead(17);
        team2Rounds = saveStore.readValue();
        saveStore.selectRead(18);
        leagueTeam3 = saveStore.readValue();
        saveStore.selectRead(19);
        team3Points = saveStore.readValue();
        saveStore.selectRead(20);
        team3Rounds = saveStore.readValue();
    }

    // Inserts the current career into the three saved high score slots
    private void saveLeagueTeams() {
        // Ranks careerPoints against the stored points in slots 13, 16 and 19. A stored 0 counts
        // as empty, and on a tie the older entry stays ahead. Entries pushed down come from the
        // in-memory fields, so those must match the store before the call. With stored 40, 25 and
        // 0 and a career of 30, the 30 goes second and the 25 moves third.
        saveStore.selectRead(13);
        int scoreA = saveStore.readValue();
        if (scoreA >= careerPoints && scoreA != 0) {
            saveStore.selectRead(16);
            int scoreB = saveStore.readValue();
            if (scoreB >= careerPoints && scoreB != 0) {
                saveStore.selectRead(19);
                int scoreC = saveStore.readValue();
                if (scoreC < careerPoints || scoreC == 0) {
                    saveStore.selectWrite(18);
                    saveStore.write(homeTeam, 0);
                    saveStore.selectWrite(19);
                    saveStore.write(careerPoints, 0);
                    saveStore.selectWrite(20);
                    saveStore.write(tournamentRound, 0);
                }
            } else {
                saveStore.selectWrite(18);
                saveStore.write(leagueTeam2, 0);
                saveStore.selectWrite(19);
                saveStore.write(team2Points, 0);
                saveStore.selectWrite(20);
                saveStore.write(team2Rounds, 0);
                saveStore.selectWrite(15);
                saveStore.write(homeTeam, 0);
                saveStore.selectWrite(16);
                saveStore.write(careerPoints, 0);
                saveStore.selectWrite(17);
                saveStore.write(tournamentRound, 0);
            }
        } else {
            // Beating the first entry shifts entries 1 and 2 down one place, and the career takes
            // slots 12 to 14.
            saveStore.selectWrite(15);
            saveStore.write(leagueTeam1, 0);
            saveStore.selectWrite(16);
            saveStore.write(team1Points, 0);
            saveStore.selectWrite(17);
            saveStore.write(team1Rounds, 0);
            saveStore.selectWrite(18);
            saveStore.write(leagueTeam2, 0);
            saveStore.selectWrite(19);
            saveStore.write(team2Points, 0);
            saveStore.selectWrite(20);
            saveStore.write(team2Rounds, 0);
            saveStore.selectWrite(12);
            saveStore.write(homeTeam, 0);
            saveStore.selectWrite(13);
            saveStore.write(careerPoints, 0);
            saveStore.selectWrite(14);
            saveStore.write(tournamentRound, 0);
        }
    }

    private void loadSettings() {
        saveStore.selectRead(5);
        musicEnabled = (byte) saveStore.readValue();
        saveStore.selectRead(6);
        homeTeam = (byte) saveStore.readValue();
        saveStore.selectRead(7);
        skillLevel = saveStore.readValue();
        saveStore.selectRead(8);
        tournamentRound = saveStore.readValue();
        saveStore.selectRead(9);
        effectsEnabled = saveStore.readValue();
        saveStore.selectRead(10);
        tiledField = saveStore.readValue();
        saveStore.selectRead(11);
        careerPoints = saveStore.readValue();
        // The opponent is the team round + 1 places after home: home 4 in round 2 meets team 7.
        awayTeam = (byte) ((homeTeam + 1 + tournamentRound) % 10);
    }

    // Draws the rising play message and restarts play once it has scrolled away
    private void drawPlayMessage(Graphics g) {
        int messageWidth = GameDisplay.font.stringWidth(playMessage);
        // The message rises 2 px per frame from mid-screen.
        GameDisplay.drawText(g, playMessage, halfScreenWidth + messageWidth / 2, halfScreenHeight - tickCounter, 24, 1, 0, 0xFFFFFF);
        // After 12 frames, and once the score panel has gone, the first pending restart is
        // handled, in this order: handover, kickoff, conversion, downed ball. With none pending,
        // play resumes.
        if (tickCounter > 23 && messageTimer <= 0) {
            // Counts tackles against the carrier's side. Up to 5 in a row restart with the same
            // side; the 6th hands the ball to the other side and resets both counts.
            if (handoverPending == 1) {
                if (players[ballCarrier].team == homeTeam) {
                    handoverCountHome++;
                    handoverCountAway = 0;
                } else {
                    handoverCountAway++;
                    handoverCountHome = 0;
                }
                int carrier;
                if (handoverCountHome <= 5 && handoverCountAway <= 5) {
                    placeTeamKickoff(players[ballIndex].posX, players[ballIndex].posY, players[ballCarrier].team);
                    playMessage = "Restarting play";
                    carrier = findNearestTeammate(players[ballCarrier].team, players[ballIndex].posX, players[ballIndex].posY);
                } else {
                    // too many tackles in a row: the other team gets the ball
                    if (players[ballCarrier].team == homeTeam) {
                        placeTeamKickoff(players[ballIndex].posX, players[ballIndex].posY, awayTeam);
                        carrier = findNearestTeammate(awayTeam, players[ballIndex].posX, players[ballIndex].posY);
                    } else {
                        placeTeamKickoff(players[ballIndex].posX, players[ballIndex].posY, homeTeam);
                        carrier = findNearestTeammate(homeTeam, players[ballIndex].posX, players[ballIndex].posY);
                    }
                    playMessage = "Handover";
                    handoverCountHome = 0;
                    handoverCountAway = 0;
                }
                // The nearest player of the restarting side within about 22 px of the ball becomes
                // the carrier, and the ball moves onto that player. placeTeamKickoff has just put
                // a lead player on the ball spot.
                if (carrier != maxPlayers) {
                    ballCarrier = carrier;
                    players[ballIndex].posX = players[ballCarrier].posX;
                    players[ballIndex].posY = players[ballCarrier].posY;
                }
                handoverPending = 0;
                tickCounter = 0;
                playInProgress = 0;
                return;
            }
            // After a conversion, lastBallCarrier's side kicks off.
            if (kickoffPending == 1) {
                setupKickoff(players[lastBallCarrier].team);
                kickoffPending = 0;
                playMessage = "Kick Off";
                tickCounter = 0;
                playInProgress = 0;
                handoverCountHome = 0;
                handoverCountAway = 0;
                return;
            }
            if (conversionKind == 1) {
                // Line up for the conversion kick
                int tryX = players[lastBallCarrier].posX;
                int tryY = players[lastBallCarrier].posY;
                byte tryTeam = players[lastBallCarrier].team;
                int playerIndex = 3;
                handoverCountHome = 0;
                handoverCountAway = 0;
                int midY = fieldHeight * cellSize / 2;
                int kickerSide;
                if (tryTeam == homeTeam) {
                    kickerSide = 4;
                } else {
                    kickerSide = 5;
                }
                for (int i = 0; i < 13; i++) {
                    players[playerIndex].posX = fieldWidth / 2 * cellSize + (formationOffsets[5][i][0] << 4);
                    players[playerIndex].posY = midY - (formationOffsets[5][i][1] << 4) * playDirection;
                    players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
                    players[playerIndex].slotY = -((formationOffsets[5][i][1] << 4) * playDirection);
                    players[playerIndex].formationFlag = (byte) formationOffsets[5][i][2];
                    players[playerIndex].velX = 0;
                    players[playerIndex].velY = 0;
                    players[playerIndex].velZ = 0;
                    players[playerIndex].moving = 0;
                    if (playDirection == 1) {
                        players[playerIndex].facing = 0;
                        players[playerIndex].sideRow = 0;
                    } else {
                        players[playerIndex].facing = 4;
                        players[playerIndex].sideRow = 1;
                    }
                    players[playerIndex].cooldown = 0;
                    playerIndex++;
                }
                for (int i = 0; i < 13; i++) {
                    players[playerIndex].posX = fieldWidth / 2 * cellSize + (formationOffsets[5][i][0] << 4);
                    players[playerIndex].posY = midY + (formationOffsets[5][i][1] << 4) * playDirection;
                    players[playerIndex].slotX = players[playerIndex].restX = players[playerIndex].posX;
                    players[playerIndex].slotY = (formationOffsets[5][i][1] << 4) * playDirection;
                    players[playerIndex].formationFlag = (byte) formationOffsets[5][i][2];
                    players[playerIndex].velX = 0;
                    players[playerIndex].velY = 0;
                    players[playerIndex].velZ = 0;
                    players[playerIndex].moving = 0;
                    if (playDirection == 1) {
                        players[playerIndex].facing = 4;
                        players[playerIndex].sideRow = 1;
                    } else {
                        players[playerIndex].facing = 0;
                        players[playerIndex].sideRow = 0;
                    }
                    players[playerIndex].cooldown = 0;
                    playerIndex++;
                }
                int fieldW = fieldWidth * cellSize;
                int fieldH = fieldHeight * cellSize;
                int playLength = fieldH - 14 * cellSize;
                int tenth = playLength / 10;
                int fifth = playLength / 5;
                int fiftieth = tenth / 5;
                int endzoneTop = 7 * cellSize;
                int endzoneBottom = fieldHeight * cellSize - endzoneTop;
                int lineTop = 7 * cellSize + fifth + fiftieth;
                int lineBottom = fieldH - 7 * cellSize - fifth - fiftieth;
                // For a try at the top, the ball aims at the field centre 16 px beyond the endzone
                // edge, y 96. From y 230 that is -134 px, so velY is about -7 before the extra -5,
                // and velZ is twice the larger speed, about 14. Sideways speeds above 6 gain 3
                // more.
                if (tryY < endzoneTop) {
                    if (kickerSide == 4) {
                        players[4].posX = tryX;
                        players[4].posY = lineTop;
                        players[ballIndex].posX = players[4].posX;
                        players[ballIndex].posY = players[4].posY;
                    } else if (kickerSide == 5) {
                        players[17].posX = tryX;
                        players[17].posY = lineTop;
                        players[ballIndex].posX = players[17].posX;
                        players[ballIndex].posY = players[17].posY;
                    }
                    int dx = fieldW / 2 - players[ballIndex].posX;
                    int dy = endzoneTop - 16 - players[ballIndex].posY;
                    players[ballIndex].velX = (byte) kickSpeed(dx);
                    players[ballIndex].velY = (byte) kickSpeed(dy);
                    players[ballIndex].height = 0;
                    if (Math.abs(players[ballIndex].velX) > Math.abs(players[ballIndex].velY)) {
                        players[ballIndex].velZ = (byte) (Math.abs(players[ballIndex].velX) * 6 / 3);
                    } else {
                        players[ballIndex].velZ = (byte) (Math.abs(players[ballIndex].velY) * 6 / 3);
                    }
                    players[ballIndex].velY = (byte) (players[ballIndex].velY - 5);
                    if (players[ballIndex].velX > 6) {
                        players[ballIndex].velX = (byte) (players[ballIndex].velX + 3);
                    } else if (players[ballIndex].velX < -6) {
                        players[ballIndex].velX = (byte) (players[ballIndex].velX - 3);
                    }
                } else if (tryY > endzoneBottom) {
                    if (kickerSide == 4) {
                        players[4].posX = tryX;
                        players[4].posY = lineBottom;
                        players[ballIndex].posX = players[4].posX;
                        players[ballIndex].posY = players[4].posY;
                    } else if (kickerSide == 5) {
                        players[17].posX = tryX;
                        players[17].posY = lineBottom;
                        players[ballIndex].posX = players[17].posX;
                        players[ballIndex].posY = players[17].posY;
                    }
                    int dx = fieldW / 2 - players[ballIndex].posX;
                    int dy = endzoneBottom + 16 - players[ballIndex].posY;
                    players[ballIndex].velX = (byte) kickSpeed(dx);
                    players[ballIndex].velY = (byte) kickSpeed(dy);
                    if (Math.abs(players[ballIndex].velX) > Math.abs(players[ballIndex].velY)) {
                        players[ballIndex].velZ = (byte) (Math.abs(players[ballIndex].velX) * 6 / 3);
                    } else {
                        players[ballIndex].velZ = (byte) (Math.abs(players[ballIndex].velY) * 6 / 3);
                    }
                    players[ballIndex].velY = (byte) (players[ballIndex].velY + 5);
                    if (players[ballIndex].velX > 6) {
                        players[ballIndex].velX = (byte) (players[ballIndex].velX + 3);
                    } else if (players[ballIndex].velX < -6) {
                        players[ballIndex].velX = (byte) (players[ballIndex].velX - 3);
                    }
                }
                // conversionInProgress 1 hands the outcome to the goal test in updatePlayer.
                findClosestPlayers(1);
                conversionKind = 0;
                playInProgress = 0;
                tickCounter = 0;
                playMessage = "Converting a Try..";
                conversionInProgress = 1;
                handoverCountHome = 0;
                handoverCountAway = 0;
                return;
            }
            // Grounding in the wrong endzone: lastBallCarrier's side kicks off, with no points
            // scored.
            if (conversionKind == 2) {
                setupKickoff(players[lastBallCarrier].team);
                conversionKind = 0;
                playInProgress = 0;
                tickCounter = 0;
                playMessage = "Kick ";
                handoverCountHome = 0;
                handoverCountAway = 0;
                return;
            }
            // Nothing is pending, so play goes live.
            playInProgress = 1;
            tickCounter = 0;
        }
    }

    // On resume from paused or loading
    public final void onResume() {
        // Switches render back to the match when screenState says the game is running, then drops
        // to the pause menu if the display is not shown.
        if (screenMode != 0 && screenState == ww_Main.stateGame) {
            screenMode = 0;
        }
        // Return to the menu when the game screen is hidden
        if (screenMode == 0 && !GameDisplay.displayable.isShown()) {
            setState(1);
            menuSelection = 1;
        }
    }

    // Moves the menu cursor; returns true when a confirm key was pressed
    private boolean handleMenuInput(int itemCount) {
        // Fire, kick, pause or zero confirms; the cursor moves only when none of them is
        // pressed.
        if (!fireKey && !kickKey && !pauseKey && !zeroKey) {
            // On team select, up and down scroll the names from 1 to 12, while left and right
            // change the team.
            if (upArrow && screenState == 5) {
                subMenuSelection--;
                if (subMenuSelection < 1) {
                    subMenuSelection = 1;
                }
            } else if (downArrow && screenState == 5) {
                subMenuSelection++;
                if (subMenuSelection > 12) {
                    subMenuSelection = 12;
                }
            }
            if (screenState != 5 && upArrow || screenState == 5 && leftArrow) {
                menuSelection--;
                // Skips item 1 of the options when opened from the pause menu, and item 2 of the
                // main menu when there is no round to continue. Moving up from options item 2
                // reaches 0 and wraps to the last item.
                if (menuSelection == 1 && screenState == 10 && startMode == 1) {
                    menuSelection--;
                }
                if (menuSelection == 2 && screenState == 3 && menuRound <= 0) {
                    menuSelection--;
                }
                if (menuSelection < 1) {
                    menuSelection = itemCount;
                }
                subMenuSelection = 1;
            } else if (screenState != 5 && downArrow || screenState == 5 && rightArrow) {
                menuSelection++;
                if (menuSelection == 1 && screenState == 10 && startMode == 1) {
                    menuSelection++;
                }
                if (menuSelection == 2 && screenState == 3 && menuRound <= 0) {
                    menuSelection++;
                }
                // Moving past the end wraps to 1, or to 2 in options opened from the pause menu.
                if (menuSelection > itemCount) {
                    if (screenState == 10) {
                        if (startMode == 1) {
                            menuSelection = 2;
                        } else {
                            menuSelection = 1;
                        }
                    } else {
                        menuSelection = 1;
                    }
                }
                subMenuSelection = 1;
            }
            return false;
        }
        return true;
    }

    // Handle key inputs
    protected final void handleKeys() {
        // In play, pauseKey opens the pause menu; every other key is read in render.
        if (screenMode == 0) {
            // In play only pause is handled here. It opens pause menu 1 with its first item
            // selected.
            if (pauseKey) {
                setState(1);
                menuSelection = 1;
                return;
            }
        } else {
            switch (screenState) {
                case 0:
                    // Title screen: after 11 frames the remaining title art loads, the pak header
                    // is read, every image is decoded and the main menu opens.
                    if (tickCounter > 20) {
                        System.gc();
                        try {
                            logoImage = Image.createImage("/titlechar2.png");
                            titleImage = Image.createImage("/titlechar3.png");
                        } catch (Exception e) {
                            titleImage = null;
                        }
                        readBuffer = new byte[1024];
                        currentImageIndex = 0;
                        // Read the image size table of the image pack
                        try {
                            InputStream inputStream;
                            // /spakdata is used when present; otherwise /pakdata is read.
                            if ((inputStream = getClass().getResourceAsStream("/spakdata")) == null) {
                                usingSplitData = false;
                                dataStream = new DataInputStream(getClass().getResourceAsStream("/pakdata"));
                            } else {
                                dataStream = new DataInputStream(inputStream);
                                usingSplitData = true;
                            }
                            // The image count is two bytes, low byte first: 0x10 then 0x02 gives
                            // 528.
                            dataStream.read(readBuffer, 0, 1);
                            byte countLow = readBuffer[0];
                            dataStream.read(readBuffer, 0, 1);
                            totalImages = (short) ((readBuffer[0] & 0xff) << 8 | countLow & 0xff);
                            imageSizes = new short[totalImages];
                            while (currentImageIndex < totalImages) {
                                // A /pakdata entry has 24 bytes plus 2 more before its size, and
                                // those are skipped. Both formats then give the size as two bytes,
                                // low byte first.
                                if (!usingSplitData) {
                                    // skip the entry header
                                    loopCounter = 0;
                                    while (loopCounter < 24) {
                                        dataStream.readByte();
                                        loopCounter++;
                                    }
                                    dataStream.read(readBuffer, 0, 1);
                                    dataStream.read(readBuffer, 0, 1);
                                }
                                dataStream.read(readBuffer, 0, 1);
                                byte sizeLow = readBuffer[0];
                                dataStream.read(readBuffer, 0, 1);
                                byte sizeHigh = readBuffer[0];
                                imageSizes[currentImageIndex] = (short) ((sizeHigh & 0xff) << 8 | sizeLow & 0xff);
                                currentImageIndex++;
                            }
                            currentImageIndex = 0;
                        } catch (Exception e) {
                        }
                        System.gc();
                        // The image bodies follow the size table, so loadImages reads them in
                        // order from the same stream.
                        loadImages();
                        screenState = 3;
                        return;
                    }
                    break;
                case 1:
                    // Pause menu: item 1 resumes play, item 2 opens options (returning here) with
                    // item 2 preselected, and item 3 goes to the main menu.
                    if (handleMenuInput(3)) {
                        switch (menuSelection) {
                            case 1:
                                soundManager.play(0);
                                screenState = ww_Main.stateGame;
                                if (!GameDisplay.noCommands) {
                                    GameDisplay.displayable.addCommand(ww_Main.commandGame);
                                    return;
                                }
                                break;
                            case 2:
                                startMode = 1;
                                screenState = 10;
                                menuSelection = 2;
                                return;
                            case 3:
                                screenState = 3;
                                menuSelection = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                // On the result screen, any call goes back to the main menu.
                case 2:
                    screenState = 3;
                    menuSelection = 1;
                    return;
                case 3:
                    // Main menu: 1 starts a new career at team select, 2 continues from menuRound,
                    // 3 to 5 open screens 6, 11 and options, and 6 saves and exits through the
                    // MIDlet.
                    if (handleMenuInput(6)) {
                        switch (menuSelection) {
                            case 1:
                                soundManager.play(0);
                                // menuSelection is 1 here, so team select opens on team 0.
                                homeTeam = (byte) (menuSelection - 1);
                                screenState = 5;
                                subMenuSelection = 1;
                                System.gc();
                                tournamentRound = 0;
                                careerPoints = 0;
                                resetMatch();
                                gameClock = 0;
                                return;
                            case 2:
                                soundManager.play(2);
                                screenState = 4;
                                // Reloads the saved settings, then plays from menuRound.
                                loadSettings();
                                tournamentRound = menuRound;
                                resetMatch();
                                gameClock = 0;
                                return;
                            case 3:
                                soundManager.play(2);
                                screenState = 6;
                                return;
                            case 4:
                                soundManager.play(2);
                                screenState = 11;
                                return;
                            case 5:
                                soundManager.play(2);
                                startMode = 3;
                                screenState = 10;
                                menuSelection = 1;
                                return;
                            case 6:
                                saveSettings();
                                canvas.midlet.destroyApp(false);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                case 4:
                    // Pre-match: after 11 frames the loading transition in drawMenu starts.
                    if (tickCounter > 20 && transitionTimer == 0) {
                        transitionTimer = 2;
                        return;
                    }
                    break;
                case 5:
                    // Team select confirms the team under the cursor. The opponent is round + 1
                    // places on, or home + 1 if that wraps back to home.
                    if (handleMenuInput(10)) {
                        homeTeam = (byte) (menuSelection - 1);
                        screenState = 4;
                        soundManager.play(2);
                        awayTeam = (byte) ((homeTeam + 1 + tournamentRound) % 10);
                        if (awayTeam == homeTeam) {
                            awayTeam = (byte) ((homeTeam + 1) % 10);
                        }
                        resetMatch();
                        return;
                    }
                    // Until confirmed, the team under the cursor is shown live.
                    homeTeam = (byte) (menuSelection - 1);
                    return;
                case 6:
                    screenState = 3;
                    break;
                case 7:
                    // Score screen: after 11 frames, period 1 leads into period 2 through
                    // setupFormation, which repositions the players and relaunches the ball.
                    if (tickCounter > 20) {
                        if (quarterNumber < 2) {
                            playInProgress = 0;
                            handoverPending = 0;
                            kickoffPending = 0;
                            conversionKind = 0;
                            tickCounter = 0;
                            if (quarterNumber == 0) {
                                playMessage = text[55];
                            } else if (quarterNumber == 1) {
                                playMessage = text[57];
                            }
                            setupFormation();
                            soundManager.play(0);
                            if (!GameDisplay.noCommands) {
                                GameDisplay.displayable.addCommand(ww_Main.commandGame);
                            }
                            screenState = ww_Main.stateGame;
                            return;
                        }
                        // After the final period a loss or draw ends the career: the points are
                        // banked, ranked into the league, and the result screen follows.
                        if (homePoints <= awayPoints) {
                            careerPoints += homePoints;
                            saveLeagueTeams();
                            loadLeagueTeams();
                            menuSelection = 1;
                            screenState = 2;
                            return;
                        }
                        // A win banks the points and advances the round. Beyond round 8 the
                        // tournament is won and ranked; otherwise the next opponent is set and the
                        // settings are saved.
                        careerPoints += homePoints;
                        menuRound = ++tournamentRound;
                        if (tournamentRound > 8) {
                            screenState = 2;
                            saveLeagueTeams();
                            loadLeagueTeams();
                            menuRound = 0;
                            menuSelection = 1;
                            return;
                        }
                        awayTeam = (byte) ((homeTeam + 1 + tournamentRound) % 10);
                        screenState = 4;
                        resetMatch();
                        saveSettings();
                        return;
                    }
                    break;
                case 8:
                    // After 11 frames the transition to the title screen starts. The logo is
                    // dropped because that transition loads its own.
                    if (tickCounter > 20 && transitionTimer == 0) {
                        transitionTimer = 2;
                        logoImage = null;
                        return;
                    }
                    break;
                case 9:
                    // Logo screen: after 11 frames it moves to screen 8.
                    if (tickCounter > 20) {
                        tickCounter = 0;
                        screenState = 8;
                        soundManager.play(0);
                        return;
                    }
                    break;
                case 10:
                    if (handleMenuInput(5)) {
                        switch (menuSelection) {
                            // Changing skill restarts the career from round 0 and cycles through 1
                            // to 3.
                            case 1:
                                tournamentRound = 0;
                                menuRound = 0;
                                if (++skillLevel > 3) {
                                    skillLevel = 1;
                                    return;
                                }
                                break;
                            case 2:
                                // Toggles music. soundManager.toggleMusic runs only when music is
                                // switched off.
                                if (musicEnabled == 0) {
                                    musicEnabled = 1;
                                    return;
                                }
                                musicEnabled = 0;
                                soundManager.toggleMusic();
                                return;
                            case 3:
                                if (effectsEnabled == 0) {
                                    effectsEnabled = 1;
                                    return;
                                }
                                effectsEnabled = 0;
                                return;
                            case 4:
                                if (tiledField == 0) {
                                    tiledField = 1;
                                    return;
                                }
                                tiledField = 0;
                                return;
                            // Saves and returns to the screen that opened the options.
                            case 5:
                                saveSettings();
                                soundManager.play(2);
                                screenState = startMode;
                                menuSelection = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                // The league table closes to the main menu on the next call.
                case 11:
                    screenState = 3;
                    return;
                default:
                    break;
            }
        }
    }
}
