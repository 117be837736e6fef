package football;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MatchScreen
{
    int frameCounter;
    private byte[][] tileGrid;

    public Image[] tileImages;
    public Image[][] playerSprites;
    public Image[][] iconSprites;

    public Image titleImage;
    public Image rightArrowImage;
    public Image leftArrowImage;

    public Image backgroundImage = null;

    private GameCanvas canvas;
    public SettingsStore store;
    public SoundPlayer sound;

    static byte pitchRows = 48;
    static byte pitchCols = 48;
    static byte scrumCode = 20;
    static int tileImageCount = 20;
    static byte maxPlayers = 38;

    byte homeTeam = 0;
    byte awayTeam = 0;

    Image homeFlag;
    Image awayFlag;

    static byte iconRows = 3;
    static byte maxEffects = 20;
    static byte defaultRole = 0;
    byte attackDirection = 1;
    static byte tileSize = 16;
    static int tileShift = 4;
    static byte activePlayer = 0;
    static byte ballIndex;
    static byte nearestOpponent = 0;
    byte[] playerOrder;

    Player[] players = new Player[maxPlayers];
    Player[] effects = new Player[maxEffects];

    int[][][] formations = {

        {
            {    -2,     -1,      0},
            {     0,     -1,      0},
            {     2,     -1,      0},
            {    -1,     -2,      0},
            {     1,     -2,      0},
            {     0,     -3,      0},
            {     3,     -4,      0},
            {     5,     -5,      0},
            {    -2,     -8,      0},
            {     7,     -6,      0},
            {     9,     -7,      0},
            {    11,     -8,      0},
            {     5,     -9,      0}
        },

        {
            {     3,     -4,      0},
            {     2,     -1,      1},
            {     3,     -1,      1},
            {     4,     -1,      1},
            {     2,     -2,      1},
            {     3,     -2,      1},
            {     3,     -3,      1},
            {     6,     -5,      0},
            {     8,     -5,      0},
            {    10,     -5,      0},
            {    12,     -5,      0},
            {     0,     -6,      0},
            {     9,     -8,      0}
        },

        {
            {     3,     -3,      0},
            {     2,      0,      1},
            {     3,      0,      1},
            {     4,      0,      1},
            {     2,     -1,      1},
            {     3,     -1,      1},
            {     3,     -2,      1},
            {     0,     -4,      0},
            {     5,     -4,      0},
            {     7,     -5,      0},
            {     9,     -6,      0},
            {    11,     -7,      0},
            {    13,     -8,      0}
        },

        {
            {   -12,     -1,      0},
            {   -10,     -1,      0},
            {    -8,     -1,      0},
            {    -6,     -1,      0},
            {    -4,     -1,      0},
            {    -2,     -1,      0},
            {     0,     -1,      0},
            {     2,     -1,      0},
            {     4,     -1,      0},
            {     6,     -1,      0},
            {     8,     -1,      0},
            {    10,     -1,      0},
            {    12,     -1,      0}
        },

        {
            {     0,     -1,      0},
            {     0,     -2,      0},
            {   -10,     -3,      0},
            {    -8,     -3,      0},
            {    -6,     -3,      0},
            {    -4,     -3,      0},
            {    -2,     -3,      0},
            {     2,     -3,      0},
            {     4,     -3,      0},
            {     6,     -3,      0},
            {     8,     -3,      0},
            {    10,     -3,      0},
            {     0,     -5,      0}
        },

        {
            {   -12,     -2,      0},
            {   -10,     -3,      0},
            {    -8,     -2,      0},
            {    -6,     -3,      0},
            {    -4,     -2,      0},
            {    -2,     -3,      0},
            {     0,     -2,      0},
            {     2,     -3,      0},
            {     4,     -2,      0},
            {     6,     -3,      0},
            {     8,     -2,      0},
            {    10,     -3,      0},
            {    12,     -2,      0}
        }
    };

    int handoverCountHome = 0;
    int handoverCountAway = 0;
    boolean kickoffSetup = false;

    static int roundIndex;
    static int roundNumber;
    static int homeGoals;
    static int awayGoals;
    static int quarter;
    static int homeTries;
    static int awayTries;
    static int homeScore;
    static int awayScore;
    static int quarterEnded = 0;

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

    static int possessionIndex;
    static int lastCarrier;
    static int passTargetIndex;
    static int loopIndex;
    static int screenWidth;
    static int screenHeight;
    static int centerY;
    static int centerX;

    public byte cameraOffsetX;
    public byte cameraOffsetY;
    public int hudTimer;

    boolean useSavedPak = false;

    byte[] buffer;
    DataInputStream pakStream;

    short[] pakSizes;

    short pakIndex = 0;
    short pakCount = 0;
    public int menuSelection = 1;

    public int teamScroll = 1;
    public static int musicOn = 1;
    public static int difficulty = 1;

    int transitionTimer = 0;
    int gameClock;

    String currentText;
    String statusText;
    int textWidth;

    int messageTimer = 0;
    int playPhase = 0;

    int gameState = ww_Main.menuState;
    int screenId = 9;
    int savedPoints = 0;

    public static int showTiles = 1;
    public static int showEffects = 1;

    int matchMode;
    String[] texts;
    String[][] teamNames;

    int ballLocked = 0;
    int tackleFlag = 0;
    int goalFlag = 0;
    int tryFlag = 0;
    int blockTimer = 0;

    int teamAIndex = -1;
    int teamAScore = 0;
    int teamARounds = 0;

    int teamBIndex = -1;
    int teamBScore = 0;
    int teamBRounds = 0;

    int teamCIndex = -1;
    int teamCScore = 0;
    int teamCRounds = 0;

    Random random = new Random();

    MatchScreen(GameCanvas canvas)
    {
        this.canvas = canvas;
        store = new SettingsStore();
        sound = new SoundPlayer(this);

        screenId = 9;

        screenWidth = canvas.viewWidth();

        screenHeight = canvas.viewHeight();

        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        playerOrder = new byte[maxPlayers];
        loopIndex = 0;

        while(loopIndex < maxPlayers)
        {
            players[loopIndex] = new Player(defaultRole);
            playerOrder[loopIndex] = (byte)loopIndex;
            loopIndex++;
        }
        loopIndex = 0;

        while(loopIndex < maxEffects)
        {
            effects[loopIndex] = new Player((byte)2);
            loopIndex++;
        }

        tileImages = new Image[tileImageCount];
        playerSprites = new Image[22][14];
        iconSprites = new Image[iconRows][8];

        store.open();

        if (store.recordCount() > 0)
            loadSettings();

        if (store.recordCount() > 11)
            loadSaveData();

        roundIndex = roundNumber;

        if (roundIndex > 8)
            roundIndex = 0;

        try
        {
            titleImage = Image.createImage("/legal.png");
        }
        catch(Exception e) {}

        texts = loadTextLines("/text.txt", 210);

        buildTeamNames();
    }

    public final int nextRandom()
    {
        return Math.abs(random.nextInt());
    }

    final String decodeText(byte[] bytes)
    {
        int length = bytes.length;
        char[] chars = new char[length];

        int outIndex = 0;

        for(int index = 0; index < length; index++)
        {
            int code = bytes[index] & 0xff;

            if(code >= 128)
            {
                if(code < 224)
                {
                    index++;

                    code = (code & 0x1f) << 6 | bytes[index] & 0x3f;
                }
                else
                {
                    index++;

                    int partial = (code & 0xf) << 12 | (bytes[index] & 0x3f) << 6;

                    index++;

                    code = partial | bytes[index] & 0x3f;
                }
            }

            if(code != 65279 && code != 0) chars[outIndex++] = (char)code;
        }

        return new String(chars, 0, outIndex);
    }

    public final String[] loadTextLines(String path, int maxLines)
    {
        String[] lines = new String[286];

        byte[] buffer = new byte[80];
        int lineCount = 0;
        int bufLen = 0;

        for(int i = 0; i < 80; i++) buffer[i] = 0;

        try
        {
            InputStream in = this.getClass().getResourceAsStream(path);

            int read;

            while((read = in.read()) != -1 && lineCount < maxLines)
            {
                char ch = (char)read;

                if(ch == '\n' || ch == '\u0000' || ch == '\r')
                {
                    buffer[bufLen] = 0;
                    lines[lineCount] = decodeText(buffer);

                    for(int i = 0; i < 80; i++) buffer[i] = 0;

                    if(lines[lineCount].length() > 0) lineCount++;

                    bufLen = 0;
                }
                else
                {
                    buffer[bufLen] = (byte)ch;
                    bufLen++;
                }
            }

            in.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return lines;
    }

    public final void closePakStream()
    {
        try
        {
            pakStream.close();
            pakStream = null;
            buffer = null;
            System.gc();
        }
        catch(Exception e) {}
    }

    final void setScreen(int screen)
    {
        if(!GameCanvas.commandsDisabled) GameCanvas.current.removeCommand(ww_Main.pauseCommand);

        gameState = ww_Main.menuState;
        screenId = screen;
    }

    public final void render(Graphics graphics)
    {
        frameCounter += 1;

        messageTimer += 2;

        if(gameState == ww_Main.playState)
        {
            if(playPhase == 1)
            {
                gameClock += 24;

                updateAi(0);

                if(frameCounter % 5 == 0) updateAi(1);

                updateAll(graphics);

                if(showEffects == 1) updateEffects(graphics);

                if(blockTimer > 0)
                {
                    blockTimer -= 1;

                    if(blockTimer == 10) kickBall();

                    if(blockTimer == 0) resetPlayerPositions();
                }
            }

            drawField(graphics);

            if(showEffects == 1) drawEffects(graphics);

            drawPlayers(graphics);
            drawHud(graphics);

            if(playPhase != 1)
            {
                drawStatusText(graphics);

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
        }
        else
            renderTitle(graphics);
    }

    final void renderTitle(Graphics graphics)
    {
        if(screenId != 8 && screenId != 9)
            graphics.setColor(0x792899);
        else
            graphics.setColor(0);

        graphics.fillRect(0, 0, screenWidth, screenHeight);

        if(screenId != 8 && screenId != 9 && titleImage != null)
        {
            if(backgroundImage != null)
            {
                graphics.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            if(screenId == 0)
            {
                graphics.drawImage(titleImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            else if(screenId == 3 || screenId == 10 || screenId == 0
                    || screenId == 1 || screenId == 6)
            {
                graphics.drawImage(titleImage, screenWidth / 2, 2, Graphics.HCENTER | Graphics.TOP);
            }
        }

        switch(screenId)
        {
            case 1:
                drawMainMenu(graphics);
                break;
            case 2:
                drawKickoffMessage(graphics);
                break;
            case 3:
                drawDifficultyMenu(graphics);
                break;
            case 4:
                drawVersusScreen(graphics);
                break;
            case 5:
                drawTeamLineup(graphics);
                break;
            case 6:
                drawOptionsMenu(graphics);
                break;
            case 7:
                drawScoreScreen(graphics);
                break;
            case 8:
                drawCredits(graphics);
                break;
            case 9:
                drawLogo(graphics);
                break;
            case 10:
                drawTeamSelect(graphics);
                break;
            case 11:
                drawKickMenu(graphics);
                break;
        }

        if(transitionTimer > 1)
        {
            if(screenId == 4)
            {
                currentText = texts[0];

                textWidth = GameCanvas.font.stringWidth(currentText);
                canvas.drawText(graphics, currentText, centerX + textWidth / 2, screenHeight - GameCanvas.fontHeight, Graphics.RIGHT | Graphics.TOP, 1, 0x6E1180, 0xDDDDDD);

                transitionTimer += 1;

                if(transitionTimer == 10)
                {
                    saveSettings();

                    if(roundNumber > 8)
                    {
                        screenId = 2;
                        menuSelection = 1;
                    }
                    else
                    {
                        sound.play(0);
                        startMatch();
                        messageTimer = 0;
                        transitionTimer = 0;

                        if(!GameCanvas.commandsDisabled) GameCanvas.current.addCommand(ww_Main.pauseCommand);

                        screenId = ww_Main.gameScreen;
                    }
                }
            }
            else
            {
                graphics.setColor(0x792899);

                graphics.fillRect(0, 0, screenWidth, screenHeight);

                transitionTimer += 1;

                currentText = texts[0];

                textWidth = GameCanvas.font.stringWidth(currentText);

                canvas.drawText(graphics, currentText, centerX + textWidth / 2, 4 + centerY - GameCanvas.fontHeight * 2, Graphics.RIGHT | Graphics.TOP, 1, 0x6E1180, 0xDDDDDD);

                if (transitionTimer > 10)
                {
                    messageTimer = 0;
                    transitionTimer = 0;

                    try
                    {
                        titleImage = Image.createImage("/titlechar1.png");
                    }
                    catch (Exception e)
                    {
                        titleImage = null;
                    }

                    screenId = 0;

                    sound.play(1);
                }
            }
        }
    }

    public final void loadAllImages()
    {
        buffer = new byte[1024];

        pakIndex = 0;

        try
        {
            InputStream in;

            if((in = getClass().getResourceAsStream("/spakdata")) == null)
            {
                useSavedPak = false;
                pakStream = new DataInputStream(getClass().getResourceAsStream("/pakdata"));
            }
            else
            {
                pakStream = new DataInputStream(in);
                useSavedPak = true;
            }

            pakStream.read(buffer, 0, 1);

            byte lo = buffer[0];

            pakStream.read(buffer, 0, 1);

            pakCount = (short)((buffer[0] & 0xff) << 8 | lo & 0xff);

            pakSizes = new short[pakCount];

            while(pakIndex < pakCount)
            {
                // the unpacked archive carries a 24-byte name and two extra bytes per entry
                if(!useSavedPak)
                {
                    loopIndex = 0;

                    while(loopIndex < 24)
                    {
                        pakStream.readByte();
                        loopIndex++;
                    }

                    pakStream.read(buffer, 0, 1);
                    pakStream.read(buffer, 0, 1);
                }

                pakStream.read(buffer, 0, 1);

                byte sizeLo = buffer[0];

                pakStream.read(buffer, 0, 1);

                byte sizeHi = buffer[0];

                pakSizes[pakIndex] = (short)((sizeHi & 0xff) << 8 | sizeLo & 0xff);

                pakIndex++;
            }

            pakIndex = 0;
        }
        catch(Exception e) {}
    }

    public final Image readPakImage(String name)
    {
        try
        {
            for(int i = 0; i < pakSizes[pakIndex]; i++)
            {
                buffer[i] = pakStream.readByte();
            }

            Image image = Image.createImage(buffer, 0, pakSizes[pakIndex]);
            pakIndex++;

            return image;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public final void loadFlagImages()
    {
        for(int team = 0; team < 10; team++)
        {
            if(team == homeTeam || team == awayTeam)
            {
                try
                {
                    System.gc();
                    switch(team)
                    {
                        case 0:
                            if(team == homeTeam)
                            {
                                homeFlag = Image.createImage("/arg.png");
                                break;
                            }

                            if(team == awayTeam) awayFlag = Image.createImage("/arg.png");
                            break;
                        case 1:
                            if(team == homeTeam)
                            {
                                homeFlag = Image.createImage("/aus.png");
                                break;
                            }

                            if(team == awayTeam) awayFlag = Image.createImage("/aus.png");
                            break;
                        case 2:
                            if(team == homeTeam)
                            {
                                homeFlag = Image.createImage("/brazil.png");
                                break;
                            }

                            if(team == awayTeam) awayFlag = Image.createImage("/brazil.png");
                            break;
                        case 3:
                            if(team == homeTeam)
                            {
                                homeFlag = Image.createImage("/china.png");
                                break;
                            }

                            if(team == awayTeam) awayFlag = Image.createImage("/china.png");
                            break;
                        case 4:
                            if(team == homeTeam)
                            {
                                homeFlag = Image.createImage("/eng.png");
                                break;
                            }

                            if(team == awayTeam) awayFlag = Image.createImage("/eng.png");
                            break;
                        case 5:
                            if(team == homeTeam)
                            {
                                homeFlag = Image.createImage("/germ.png");
                                break;
                            }

                            if (team == awayTeam) awayFlag = Image.createImage("/germ.png");
                            break;
                        case 6:
                            if(team == homeTeam)
                            {
                                homeFlag = Image.createImage("/italy.png");
                                break;
                            }

                            if(team == awayTeam) awayFlag = Image.createImage("/italy.png");
                            break;
                        case 7:
                            if(team == homeTeam)
                            {
                                homeFlag = Image.createImage("/japan.png");
                                break;
                            }

                            if(team == awayTeam) awayFlag = Image.createImage("/japan.png");
                            break;
                        case 8:
                            if(team == homeTeam)
                            {
                                homeFlag = Image.createImage("/sthafr.png");
                                break;
                            }

                            if(team == awayTeam) awayFlag = Image.createImage("/sthafr.png");
                            break;
                        case 9:
                            if(team == homeTeam)
                            {
                                homeFlag = Image.createImage("/usa.png");
                                break;
                            }

                            if(team == awayTeam) awayFlag = Image.createImage("/usa.png");
                            break;
                    }
                }
                catch(Exception e) {}
            }
        }
    }

    public final Image loadAllImagesTiles()
    {
        try
        {
            tileImages[0] = null;
            tileImages[1] = readPakImage("");
            tileImages[2] = readPakImage("");
            tileImages[3] = readPakImage("");
            tileImages[4] = readPakImage("");
            tileImages[5] = readPakImage("");
            tileImages[6] = readPakImage("");
            tileImages[7] = readPakImage("");
            tileImages[8] = readPakImage("");
            tileImages[9] = readPakImage("");
            tileImages[10] = readPakImage("");
            tileImages[11] = readPakImage("");
            tileImages[12] = readPakImage("");
            tileImages[13] = readPakImage("");
            tileImages[14] = readPakImage("");
            tileImages[15] = readPakImage("");

            rightArrowImage = readPakImage("");
            leftArrowImage = readPakImage("");

            playerSprites[18][0] = playerSprites[17][0] = readPakImage("");

            playerSprites[15][0] = readPakImage("");
            playerSprites[15][1] = readPakImage("");

            playerSprites[15][4] = readPakImage("");

            iconSprites[1][0] = readPakImage("");
            iconSprites[0][0] = readPakImage("");

            iconSprites[2][5] = iconSprites[2][1] = iconSprites[2][6] = iconSprites[2][0] = readPakImage("");

            iconSprites[2][2] = iconSprites[2][4] = readPakImage("");

            iconSprites[2][3] = readPakImage("");

            playerSprites[0][13] = readPakImage("");
            playerSprites[1][13] = readPakImage("");
            playerSprites[2][13] = readPakImage("");
            playerSprites[3][13] = readPakImage("");
            playerSprites[4][13] = readPakImage("");
            playerSprites[5][13] = readPakImage("");
            playerSprites[6][13] = readPakImage("");
            playerSprites[7][13] = readPakImage("");
            playerSprites[8][13] = readPakImage("");
            playerSprites[9][13] = readPakImage("");

            closePakStream();
        }
        catch (Exception e)
        {
            iconSprites[0][0] = null;
        }

        return iconSprites[0][0];
    }

    public final void resetMatch()
    {
        quarter = 0;

        awayGoals = 0;

        homeGoals = 0;

        awayTries = 0;

        homeTries = 0;

        awayScore = 0;

        homeScore = 0;

        gameClock = 0;

        attackDirection = 1;

        playPhase = 0;

        if(quarter == 0)
        {
            messageTimer = 0;

            statusText = texts[55];
        }
    }

    public final void startMatch()
    {
        kickoffSetup = false;

        frameCounter = 0;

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

        tileGrid = null;
        System.gc();

        loadFlagImages();

        tileGrid = new byte[pitchCols][pitchRows];

        for(int tileY = 0; tileY < pitchRows; tileY++)
        {
            for(int tileX = 0; tileX < pitchCols; tileX++)
            {
                tileGrid[tileX][tileY] = 0;
            }
        }

        for(int index = 0; index < maxPlayers; index++)
        {
            players[index].life = 0;
        }

        tackleFlag = 0;
        goalFlag = 0;
        tryFlag = 0;

        setupKickoff();
    }

    final void setupKickoff()
    {
        hudTimer = 15;

        possessionIndex = maxPlayers;
        lastCarrier = possessionIndex;
        passTargetIndex = maxPlayers;

        if(kickoffSetup)
        {
            int slot = 3;

            if(attackDirection == 1)
            {
                for(int member = 0; member < 13; member++)
                {
                    players[slot].posX = pitchCols / 2 * tileSize + formations[3][member][0] * 16;
                    players[slot].posY = pitchRows / 2 * tileSize - formations[3][member][1] * 16 - 6;
                    players[slot].formationX = players[slot].baseX = players[slot].posX;
                    players[slot].formationOffsetY = -(formations[3][member][1] * 16);
                    players[slot].packed = (byte)formations[3][member][2];
                    players[slot].direction = 0;
                    players[slot].facing = 0;
                    players[slot].stunTimer = 0;
                    slot++;
                }

                int distance = 10 * tileSize - players[ballIndex].posY;

                players[ballIndex].velX = (byte)(-4 + nextRandom() % 9);
                players[ballIndex].velY = (byte)speedForDistance(distance);
                players[ballIndex].velZ = 12;
                players[ballIndex].posX = players[ballIndex].posX;
                players[ballIndex].posY = players[ballIndex].posY;
                players[ballIndex].altitude = 0;

                playPhase = 0;

                if(players[ballIndex].velY > 0)
                    players[ballIndex].velY += 4;
                else
                    players[ballIndex].velY -= 4;

                messageTimer = 0;
                lastCarrier = 4;
                statusText = "Kick Off";

                for(int member = 0; member < 13; member++)
                {
                    players[slot].posX = pitchCols / 2 * tileSize + formations[5][member][0] * 16;
                    players[slot].posY = 9 * tileSize + formations[5][member][1] * 16;
                    players[slot].formationX = players[slot].baseX = players[slot].posX;
                    players[slot].formationOffsetY = formations[5][member][1] * 16;
                    players[slot].packed = (byte)formations[5][member][2];
                    players[slot].direction = 4;
                    players[slot].facing = 1;
                    players[slot].stunTimer = 0;
                    slot++;
                }
            }
            else
            {
                for(int member = 0; member < 13; member++)
                {
                    players[slot].posX = pitchCols / 2 * tileSize + formations[5][member][0] * 16;
                    players[slot].posY = 9 * tileSize + formations[5][member][1] * 16;
                    players[slot].formationX = players[slot].baseX = players[slot].posX;
                    players[slot].formationOffsetY = formations[3][member][1] * 16;
                    players[slot].packed = (byte)formations[3][member][2];
                    players[slot].direction = 4;
                    players[slot].facing = 1;
                    players[slot].stunTimer = 0;
                    slot++;
                }

                int distance = 10 * tileSize - players[ballIndex].baseY;

                players[ballIndex].velX = (byte)(-4 + nextRandom() % 9);
                players[ballIndex].velY = (byte)speedForDistance(distance);
                players[ballIndex].velZ = 12;
                players[ballIndex].posX = players[ballIndex].baseX;
                players[ballIndex].posY = players[ballIndex].baseY;
                players[ballIndex].altitude = 0;

                playPhase = 0;

                if(players[ballIndex].velY > 0)
                    players[ballIndex].velY += 4;
                else
                    players[ballIndex].velY -= 4;

                messageTimer = 0;
                lastCarrier = 17;
                statusText = "Kick Off";

                for(int member = 0; member < 13; member++)
                {
                    players[slot].posX = pitchCols / 2 * tileSize + formations[3][member][0] * 16;
                    players[slot].posY = pitchRows / 2 * tileSize - formations[3][member][1] * 16 - 6;
                    players[slot].formationX = players[slot].baseX = players[slot].posX;
                    players[slot].formationOffsetY = -(formations[5][member][1] * 16);
                    players[slot].packed = (byte)formations[5][member][2];
                    players[slot].direction = 0;
                    players[slot].facing = 0;
                    players[slot].stunTimer = 0;
                    slot++;
                }
            }
        }
        else
        {
            for(int slot = 0; slot < maxPlayers; slot++)
            {
                players[slot].life = 0;
            }

            ballIndex = spawnPlayer((byte)15, 15);
            players[ballIndex].posX = pitchCols * tileSize >> 1;
            players[ballIndex].posY = pitchRows * tileSize >> 1;
            players[ballIndex].baseX = players[ballIndex].posX;
            players[ballIndex].baseY = players[ballIndex].posY;

            byte topPost = spawnPlayer((byte)18, 18);
            players[topPost].posX = (pitchCols * tileSize >> 1) - 2 * tileSize;
            players[topPost].posY = 4 * tileSize + 71;
            players[topPost].baseX = players[topPost].posX;
            players[topPost].baseY = players[topPost].posY;

            byte bottomPost = spawnPlayer((byte)17, 17);
            players[bottomPost].posX = (pitchCols * tileSize >> 1) - 2 * tileSize;
            players[bottomPost].posY = (pitchRows - 7 - 2) * tileSize + 71;
            players[bottomPost].baseX = players[bottomPost].posX;
            players[bottomPost].baseY = players[bottomPost].posY;

            kickoffSetup = true;

            for(int tileY = 0; tileY < pitchRows; tileY++)
            {
                for(int tileX = 0; tileX < pitchCols; tileX++)
                {
                    // 0 = striped grass, 1 = outside the field, 2 = plain grass
                    int tileType;

                    if(tileY >= 3 && tileY <= pitchRows - 7 + 3 && tileX >= 11 && tileX <= pitchCols - 11 - 1)
                    {
                        if(tileY >= 7 && tileY <= pitchRows - 7)
                        {
                            if(tileY % 4 != 0 && tileY % 4 != 1)
                                tileType = 2;
                            else
                                tileType = 0;
                        }
                        else
                            tileType = 2;
                    }
                    else
                        tileType = 1;

                    if(tileGrid[tileX][tileY] <= 1)
                        tileGrid[tileX][tileY] = (byte)(nextRandom() % 5 + 1 + tileType * 5);
                }
            }

            for(int member = 0; member < 13; member++)
            {
                byte slot;
                activePlayer = slot = spawnPlayer(homeTeam, homeTeam);

                if(slot != maxPlayers)
                {
                    players[slot].posX = pitchCols / 2 * tileSize + formations[3][member][0] * 16;
                    players[slot].posY = pitchRows / 2 * tileSize - formations[3][member][1] * 16 - 6;
                    players[slot].formationX = players[slot].baseX = players[slot].posX;
                    players[slot].formationOffsetY = -(formations[5][member][1] * 16);
                    players[slot].packed = (byte)formations[3][member][2];
                    players[slot].direction = 0;
                    players[slot].facing = 0;
                    players[slot].stunTimer = 0;
                }
            }

            int distance = 10 * tileSize - players[ballIndex].posY;

            players[ballIndex].velX = (byte)(-4 + nextRandom() % 9);
            players[ballIndex].velY = (byte)speedForDistance(distance);
            players[ballIndex].velZ = 12;
            players[ballIndex].posX = players[ballIndex].posX;
            players[ballIndex].posY = players[ballIndex].posY;
            players[ballIndex].altitude = 0;

            playPhase = 0;

            if(players[ballIndex].velY > 0)
                players[ballIndex].velY += 4;
            else
                players[ballIndex].velY -= 4;

            messageTimer = 0;
            lastCarrier = 4;
            statusText = "Kick Off";

            for(int member = 0; member < 13; member++)
            {
                byte slot = spawnPlayer(awayTeam, awayTeam);

                if(slot != maxPlayers)
                {
                    players[slot].posX = pitchCols / 2 * tileSize + formations[5][member][0] * 16;
                    players[slot].posY = 9 * tileSize + formations[5][member][1] * 16;
                    players[slot].formationX = players[slot].baseX = players[slot].posX;
                    players[slot].formationOffsetY = formations[5][member][1] * 16;
                    players[slot].packed = (byte)formations[5][member][2];
                    players[slot].direction = 4;
                    players[slot].facing = 1;
                    players[slot].stunTimer = 0;
                }
            }
        }

        updateAi(1);
    }

    final int restartKickoff(int team)
    {
        int pitchLength = pitchRows * tileSize;
        int playLength = pitchLength - 14 * tileSize;
        int tenth = playLength / 10;
        int fifth = playLength / 5;
        int fiftieth = tenth / 5;

        int nearLine = 7 * tileSize + fifth + fiftieth;
        int farLine = pitchLength - 7 * tileSize - fifth - fiftieth;

        int awayLine;
        int homeLine;

        if(attackDirection == 1)
        {
            awayLine = nearLine;
            homeLine = farLine - 6;
        }
        else
        {
            awayLine = farLine;
            homeLine = nearLine;
        }

        int homeFormation;
        int awayFormation;

        if(team == homeTeam)
        {
            homeFormation = 3;
            awayFormation = 5;
        }
        else
        {
            homeFormation = 5;
            awayFormation = 3;
        }

        int slot = 3;

        for(int member = 0; member < 13; member++)
        {
            players[slot].posX = pitchCols / 2 * tileSize + formations[homeFormation][member][0] * 16;
            players[slot].posY = homeLine - formations[homeFormation][member][1] * 16 * attackDirection;
            players[slot].formationX = players[slot].baseX = players[slot].posX;
            players[slot].formationOffsetY = -(formations[5][member][1] * 16 * attackDirection);
            players[slot].packed = (byte)formations[homeFormation][member][2];

            if(attackDirection == 1)
            {
                players[slot].direction = 0;
                players[slot].facing = 0;
            }
            else
            {
                players[slot].direction = 4;
                players[slot].facing = 1;
            }

            players[slot].stunTimer = 0;
            slot++;
        }

        for(int member = 0; member < 13; member++)
        {
            players[slot].posX = pitchCols / 2 * tileSize + formations[awayFormation][member][0] * 16;
            players[slot].posY = awayLine + formations[awayFormation][member][1] * 16 * attackDirection;
            players[slot].formationX = players[slot].baseX = players[slot].posX;
            players[slot].formationOffsetY = formations[5][member][1] * 16 * attackDirection;
            players[slot].packed = (byte)formations[awayFormation][member][2];

            if(attackDirection == 1)
            {
                players[slot].direction = 4;
                players[slot].facing = 1;
            }
            else
            {
                players[slot].direction = 0;
                players[slot].facing = 0;
            }

            players[slot].stunTimer = 0;
            slot++;
        }

        int distance;

        if(team == homeTeam)
        {
            players[ballIndex].posY = homeLine;
            distance = awayLine - players[ballIndex].posY;
        }
        else
        {
            players[ballIndex].posY = awayLine;
            distance = homeLine - players[ballIndex].posY;
        }

        players[ballIndex].velX = (byte)(-4 + nextRandom() % 9);
        players[ballIndex].velY = (byte)speedForDistance(distance);
        players[ballIndex].velZ = 16;
        players[ballIndex].posX = players[ballIndex].baseX;
        players[ballIndex].altitude = 0;

        playPhase = 0;

        if(players[ballIndex].velY > 0)
            players[ballIndex].velY += 5;
        else
            players[ballIndex].velY -= 5;

        messageTimer = 0;
        statusText = "Kick Off";

        updateAi(1);

        return 1;
    }

    final int setupConversion(int kickX, int kickY, int team)
    {
        int slot = 3;

        handoverCountHome = 0;
        handoverCountAway = 0;

        int midY = pitchRows * tileSize / 2;

        int side;

        if(team == homeTeam)
            side = 4;
        else
            side = 5;

        for(int member = 0; member < 13; member++)
        {
            players[slot].posX = pitchCols / 2 * tileSize + formations[5][member][0] * 16;
            players[slot].posY = midY - formations[5][member][1] * 16 * attackDirection;
            players[slot].formationX = players[slot].baseX = players[slot].posX;
            players[slot].formationOffsetY = -(formations[5][member][1] * 16 * attackDirection);
            players[slot].packed = (byte)formations[5][member][2];
            players[slot].velX = 0;
            players[slot].velY = 0;
            players[slot].velZ = 0;
            players[slot].moving = 0;

            if(attackDirection == 1)
            {
                players[slot].direction = 0;
                players[slot].facing = 0;
            }
            else
            {
                players[slot].direction = 4;
                players[slot].facing = 1;
            }

            players[slot].stunTimer = 0;
            slot++;
        }

        for(int member = 0; member < 13; member++)
        {
            players[slot].posX = pitchCols / 2 * tileSize + formations[5][member][0] * 16;
            players[slot].posY = midY + formations[5][member][1] * 16 * attackDirection;
            players[slot].formationX = players[slot].baseX = players[slot].posX;
            players[slot].formationOffsetY = formations[5][member][1] * 16 * attackDirection;
            players[slot].packed = (byte)formations[5][member][2];
            players[slot].velX = 0;
            players[slot].velY = 0;
            players[slot].velZ = 0;
            players[slot].moving = 0;

            if(attackDirection == 1)
            {
                players[slot].direction = 4;
                players[slot].facing = 1;
            }
            else
            {
                players[slot].direction = 0;
                players[slot].facing = 0;
            }

            players[slot].stunTimer = 0;
            slot++;
        }

        int pitchWidth = pitchCols * tileSize;
        int pitchLength = pitchRows * tileSize;
        int playLength = pitchLength - 14 * tileSize;
        int tenth = playLength / 10;
        int fifth = playLength / 5;
        int fiftieth = tenth / 5;

        int tryLine = 7 * tileSize;
        int farTryLine = pitchRows * tileSize - tryLine;
        int nearLine = 7 * tileSize + fifth + fiftieth;
        int farLine = pitchLength - 7 * tileSize - fifth - fiftieth;

        if(kickY < tryLine)
        {
            if(side == 4)
            {
                players[4].posX = kickX;
                players[4].posY = nearLine;
                players[ballIndex].posX = players[4].posX;
                players[ballIndex].posY = players[4].posY;
            }
            else if(side == 5)
            {
                players[17].posX = kickX;
                players[17].posY = nearLine;
                players[ballIndex].posX = players[17].posX;
                players[ballIndex].posY = players[17].posY;
            }

            int dx = pitchWidth / 2 - players[ballIndex].posX;
            int dy = tryLine - 16 - players[ballIndex].posY;

            players[ballIndex].velX = (byte)speedForDistance(dx);
            players[ballIndex].velY = (byte)speedForDistance(dy);
            players[ballIndex].altitude = 0;

            if(Math.abs(players[ballIndex].velX) > Math.abs(players[ballIndex].velY))
                players[ballIndex].velZ = (byte)(Math.abs(players[ballIndex].velX) * 6 / 3);
            else
                players[ballIndex].velZ = (byte)(Math.abs(players[ballIndex].velY) * 6 / 3);

            players[ballIndex].velY = (byte)(players[ballIndex].velY - 5);

            if(players[ballIndex].velX > 6)
                players[ballIndex].velX = (byte)(players[ballIndex].velX + 3);
            else if(players[ballIndex].velX < -6)
                players[ballIndex].velX = (byte)(players[ballIndex].velX - 3);
        }
        else if(kickY > farTryLine)
        {
            if(side == 4)
            {
                players[4].posX = kickX;
                players[4].posY = farLine;
                players[ballIndex].posX = players[4].posX;
                players[ballIndex].posY = players[4].posY;
            }
            else if(side == 5)
            {
                players[17].posX = kickX;
                players[17].posY = farLine;
                players[ballIndex].posX = players[17].posX;
                players[ballIndex].posY = players[17].posY;
            }

            int dx = pitchWidth / 2 - players[ballIndex].posX;
            int dy = farTryLine + 16 - players[ballIndex].posY;

            players[ballIndex].velX = (byte)speedForDistance(dx);
            players[ballIndex].velY = (byte)speedForDistance(dy);

            if(Math.abs(players[ballIndex].velX) > Math.abs(players[ballIndex].velY))
                players[ballIndex].velZ = (byte)(Math.abs(players[ballIndex].velX) * 6 / 3);
            else
                players[ballIndex].velZ = (byte)(Math.abs(players[ballIndex].velY) * 6 / 3);

            players[ballIndex].velY = (byte)(players[ballIndex].velY + 5);

            if(players[ballIndex].velX > 6)
                players[ballIndex].velX = (byte)(players[ballIndex].velX + 3);
            else if(players[ballIndex].velX < -6)
                players[ballIndex].velX = (byte)(players[ballIndex].velX - 3);
        }

        updateAi(1);

        return 1;
    }

    final void kickBall()
    {
        if(players[lastCarrier].team == homeTeam && attackDirection == 1 || players[lastCarrier].team == awayTeam && attackDirection == -1)
        {
            players[ballIndex].velX = (byte)(nextRandom() % 3 - 1);
            players[ballIndex].velY = (byte)speedForDistance(-80);
            return;
        }

        players[ballIndex].velX = (byte)(nextRandom() % 3 - 1);
        players[ballIndex].velY = (byte)speedForDistance(80);
    }

    final void resetPlayerPositions()
    {
        int slot = 3;

        for(int member = 0; member < 13; member++)
        {
            players[slot].formationX = players[slot].baseX = pitchCols / 2 * tileSize + formations[5][member][0] * 16;
            players[slot].formationOffsetY = -(formations[5][member][1] * 16 * attackDirection);
            players[slot].packed = (byte)formations[5][member][2];
            slot++;
        }

        for(int member = 0; member < 13; member++)
        {
            players[slot].formationX = players[slot].baseX = pitchCols / 2 * tileSize + formations[5][member][0] * 16;
            players[slot].formationOffsetY = formations[5][member][1] * 16 * attackDirection;
            players[slot].packed = (byte)formations[5][member][2];
            slot++;
        }
    }

    final int setupRestart(int restartX, int restartY, int team)
    {
        int slot = 3;

        int side;

        if(team == homeTeam)
            side = 4;
        else
            side = 5;

        for(int member = 0; member < 13; member++)
        {
            players[slot].posX = pitchCols / 2 * tileSize + formations[5][member][0] * 16;
            players[slot].posY = restartY - formations[5][member][1] * 16 * attackDirection;
            players[slot].formationX = players[slot].baseX = players[slot].posX;
            players[slot].formationOffsetY = -(formations[5][member][1] * 16 * attackDirection);
            players[slot].packed = (byte)formations[5][member][2];
            players[slot].velX = 0;
            players[slot].velY = 0;
            players[slot].velZ = 0;
            players[slot].moving = 0;
            players[slot].kicking = 0;
            players[slot].kickTimer = 0;

            if(attackDirection == 1)
            {
                players[slot].direction = 0;
                players[slot].facing = 0;
            }
            else
            {
                players[slot].direction = 4;
                players[slot].facing = 1;
            }

            players[slot].stunTimer = 0;
            slot++;
        }

        if(side == 4)
        {
            players[3].posX = restartX;
            players[3].posY = restartY;
            players[15].posX = restartX;
            players[15].posY = restartY + tileSize * attackDirection;
        }

        for(int member = 0; member < 13; member++)
        {
            players[slot].posX = pitchCols / 2 * tileSize + formations[5][member][0] * 16;
            players[slot].posY = restartY + formations[5][member][1] * 16 * attackDirection;
            players[slot].formationX = players[slot].baseX = players[slot].posX;
            players[slot].formationOffsetY = formations[5][member][1] * 16 * attackDirection;
            players[slot].packed = (byte)formations[5][member][2];
            players[slot].velX = 0;
            players[slot].velY = 0;
            players[slot].velZ = 0;
            players[slot].moving = 0;
            players[slot].kicking = 0;
            players[slot].kickTimer = 0;

            if(attackDirection == 1)
            {
                players[slot].direction = 4;
                players[slot].facing = 1;
            }
            else
            {
                players[slot].direction = 0;
                players[slot].facing = 0;
            }

            players[slot].stunTimer = 0;
            slot++;
        }

        if(side == 5)
        {
            players[16].posX = restartX;
            players[16].posY = restartY;
            players[28].posX = restartX;
            players[28].posY = restartY - tileSize * attackDirection;
        }

        updateAi(1);

        return 1;
    }

    final int setupScrum(int scrumX, int scrumY)
    {
        int slot = 3;

        handoverCountHome = 0;
        handoverCountAway = 0;
        blockTimer = 20;

        players[ballIndex].posX = scrumX;
        players[ballIndex].posY = scrumY;
        players[ballIndex].velX = 0;
        players[ballIndex].velY = 0;
        players[ballIndex].velZ = 0;

        if(scrumX > pitchCols * 16 / 2)
        {
            for(int member = 0; member < 13; member++)
            {
                if(member == 0) activePlayer = (byte)slot;

                players[slot].posX = scrumX - formations[1][member][0] * 16;
                players[slot].posY = scrumY - formations[1][member][1] * 16 * attackDirection;
                players[slot].formationX = players[slot].baseX = players[slot].posX;
                players[slot].formationOffsetY = -(formations[1][member][1] * 16 * attackDirection);
                players[slot].packed = (byte)formations[1][member][2];
                players[slot].velX = 0;
                players[slot].velY = 0;
                players[slot].velZ = 0;
                players[slot].moving = 0;
                players[slot].kicking = 0;
                players[slot].kickTimer = 0;

                if(attackDirection == 1)
                {
                    players[slot].direction = 0;
                    players[slot].facing = 0;
                }
                else
                {
                    players[slot].direction = 4;
                    players[slot].facing = 1;
                }

                players[slot].stunTimer = 0;
                slot++;
            }

            for(int member = 0; member < 13; member++)
            {
                players[slot].posX = scrumX - formations[2][member][0] * 16;
                players[slot].posY = scrumY + formations[2][member][1] * 16 * attackDirection;
                players[slot].formationX = players[slot].baseX = players[slot].posX;
                players[slot].formationOffsetY = formations[2][member][1] * 16 * attackDirection;
                players[slot].packed = (byte)formations[2][member][2];
                players[slot].velX = 0;
                players[slot].velY = 0;
                players[slot].velZ = 0;
                players[slot].moving = 0;
                players[slot].kicking = 0;
                players[slot].kickTimer = 0;

                if(attackDirection == 1)
                {
                    players[slot].direction = 4;
                    players[slot].facing = 1;
                }
                else
                {
                    players[slot].direction = 0;
                    players[slot].facing = 0;
                }

                players[slot].stunTimer = 0;
                slot++;
            }

            players[ballIndex].posX = scrumX - 32;
        }
        else
        {
            for(int member = 0; member < 13; member++)
            {
                if(member == 0) activePlayer = (byte)slot;

                players[slot].posX = scrumX + formations[1][member][0] * 16;
                players[slot].posY = scrumY - formations[1][member][1] * 16 * attackDirection;
                players[slot].formationX = players[slot].baseX = players[slot].posX;
                players[slot].formationOffsetY = -(formations[1][member][1] * 16 * attackDirection);
                players[slot].packed = (byte)formations[1][member][2];
                players[slot].velX = 0;
                players[slot].velY = 0;
                players[slot].velZ = 0;
                players[slot].moving = 0;
                players[slot].kicking = 0;
                players[slot].kickTimer = 0;

                if(attackDirection == 1)
                {
                    players[slot].direction = 0;
                    players[slot].facing = 0;
                }
                else
                {
                    players[slot].direction = 4;
                    players[slot].facing = 1;
                }

                players[slot].stunTimer = 0;
                slot++;
            }

            for(int member = 0; member < 13; member++)
            {
                players[slot].posX = scrumX + formations[2][member][0] * 16;
                players[slot].posY = scrumY + formations[2][member][1] * 16 * attackDirection;
                players[slot].formationX = players[slot].baseX = players[slot].posX;
                players[slot].formationOffsetY = formations[2][member][1] * 16 * attackDirection;
                players[slot].packed = (byte)formations[2][member][2];
                players[slot].velX = 0;
                players[slot].velY = 0;
                players[slot].velZ = 0;
                players[slot].moving = 0;
                players[slot].kicking = 0;
                players[slot].kickTimer = 0;

                if(attackDirection == 1)
                {
                    players[slot].direction = 4;
                    players[slot].facing = 1;
                }
                else
                {
                    players[slot].direction = 0;
                    players[slot].facing = 0;
                }

                players[slot].stunTimer = 0;
                slot++;
            }

            players[ballIndex].posX = scrumX + 32;
        }

        return 1;
    }

    final byte spawnPlayer(byte kind, int team)
    {
        byte slot;

        for(slot = 0; slot < maxPlayers && players[slot].life != 0; slot++) {}

        if(slot == maxPlayers) return slot;

        players[slot].posX = 10;
        players[slot].posY = 10;
        players[slot].posX *= 16;
        players[slot].posY *= 16;
        players[slot].boxWidth = 21;
        players[slot].boxHeight = 22;
        players[slot].altitude = 0;
        players[slot].velX = 0;
        players[slot].velY = 0;
        players[slot].moving = 0;
        players[slot].frame = 0;
        players[slot].kind = kind;
        players[slot].team = (byte)team;
        players[slot].extra = 0;

        if(kind == 19)
        {
            players[slot].frameCount = 2;
            players[slot].frameDelay = 2;
            players[slot].life = 100;
            players[slot].friction = 1;
            players[slot].acceleration = 3;
            players[slot].maxSpeed = 6;
        }
        else if(kind == 15)
        {
            players[slot].frameCount = 2;
            players[slot].frameDelay = 1;
            players[slot].drift = -1;
            players[slot].life = 100;
            players[slot].boxWidth = 12;
            players[slot].boxHeight = 12;
            players[slot].friction = 1;
            players[slot].maxSpeed = 6;
        }
        else if(kind < 15)
        {
            players[slot].frameCount = 2;
            players[slot].frameDelay = 2;
            players[slot].life = 100;
            players[slot].friction = 2;
            players[slot].acceleration = 3;

            if(kind == homeTeam)
            {
                players[slot].maxSpeed = 6;
            }
            else
            {
                // opponents get faster with difficulty and later rounds
                players[slot].maxSpeed = (byte)(3 + difficulty);

                if(roundNumber >= 3) players[slot].maxSpeed++;

                if(players[slot].maxSpeed > 6) players[slot].maxSpeed = 6;

                if(roundNumber >= 4 && difficulty == 3) players[slot].maxSpeed = 7;
            }
        }
        else if(kind == 18 || kind == 17)
        {
            players[slot].life = 100;
            players[slot].boxWidth = 8;
            players[slot].boxHeight = 22;
        }

        players[slot].direction = (byte)(nextRandom() % 8);
        players[slot].drift = 0;

        loopIndex = 0;

        return slot;
    }

    final int cameraX(int targetX)
    {
        cameraOffsetX = (byte)((targetX >> tileShift << tileShift) - targetX);

        if((screenWidth >> 1) % tileSize != 0)
        {
            targetX = targetX + (screenWidth >> 1) % tileSize - tileSize;
        }

        int left = targetX - (screenWidth >> 1);

        if(left < 0)
            left = 0;
        else if(left > (pitchCols << tileShift) - screenWidth)
            left = (pitchCols << tileShift) - screenWidth;

        if(left == 0)
            cameraOffsetX = 0;
        else if(left >= (pitchCols << tileShift) - screenWidth)
            cameraOffsetX = 0;

        return left;
    }

    final int cameraY(int targetY)
    {
        cameraOffsetY = (byte)((targetY >> tileShift << tileShift) - targetY);

        if((screenHeight >> 1) % tileSize != 0)
        {
            targetY = targetY + (screenHeight >> 1) % tileSize - tileSize;
        }

        int top = targetY - (screenHeight >> 1);

        if(top < 0)
            top = 0;
        else if(top > (pitchRows << tileShift) - screenHeight)
            top = (pitchRows << tileShift) - screenHeight;

        if(top == 0)
            cameraOffsetY = 0;
        else if(top >= (pitchRows << tileShift) - screenHeight)
            cameraOffsetY = 0;

        return top;
    }

    final void drawField(Graphics graphics)
    {
        if(showTiles == 0)
        {
            graphics.setColor(0x1A7319);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        int ballX = players[ballIndex].posX;
        int ballY = players[ballIndex].posY;
        int viewLeft = cameraX(ballX);
        int viewTop = cameraY(ballY);
        int firstTileX = viewLeft >> tileShift;
        int firstTileY = viewTop >> tileShift;
        int lastTileX = firstTileX + (screenWidth >> tileShift) + 1;
        int lastTileY = firstTileY + (screenHeight >> tileShift) + 1;

        if(lastTileX > pitchCols) lastTileX = pitchCols;

        if(lastTileY > pitchCols) lastTileY = pitchRows;

        if(showTiles == 1)
        {
            for(int tileY = firstTileY; tileY < lastTileY; tileY++)
            {
                for(int tileX = firstTileX; tileX < lastTileX; tileX++)
                {
                    if(tileGrid[tileX][tileY] < 20)
                        drawImage(graphics, tileImages[tileGrid[tileX][tileY]], (tileX - firstTileX) * tileSize + cameraOffsetX, (tileY - firstTileY) * tileSize + cameraOffsetY, 20);
                }
            }
        }

        int originX = -firstTileX * tileSize + cameraOffsetX;
        int originY = -firstTileY * tileSize + cameraOffsetY;
        int pitchWidth = pitchCols * tileSize;
        int pitchLength = pitchRows * tileSize;
        int playLength = pitchLength - 14 * tileSize;
        int tenth = playLength / 10;
        int fifth = playLength / 5;
        int fiftieth = tenth / 5;

        // pitch markings: boundary, halfway, try lines and the dotted lines
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(originX + 11 * tileSize, originY + 7 * tileSize - 4 * tileSize, pitchWidth - 22 * tileSize, pitchLength - 14 * tileSize + 8 * tileSize);
        graphics.drawLine(originX + 11 * tileSize, originY + pitchLength / 2, originX + pitchWidth - 11 * tileSize, originY + pitchLength / 2);
        graphics.drawLine(originX + 11 * tileSize, originY + 7 * tileSize, originX + pitchWidth - 11 * tileSize, originY + 7 * tileSize);
        graphics.drawLine(originX + 11 * tileSize, originY + pitchLength - 7 * tileSize, originX + pitchWidth - 11 * tileSize, originY + pitchLength - 7 * tileSize);
        graphics.drawLine(originX + 11 * tileSize, originY + 7 * tileSize + fifth + fiftieth, originX + pitchWidth - 11 * tileSize, originY + 7 * tileSize + fifth + fiftieth);
        graphics.drawLine(originX + 11 * tileSize, originY + pitchLength - 7 * tileSize - fifth - fiftieth, originX + pitchWidth - 11 * tileSize,
                originY + pitchLength - 7 * tileSize - fifth - fiftieth);
        graphics.setStrokeStyle(1);
        graphics.drawLine(originX + 11 * tileSize, originY + pitchLength / 2 - tenth, originX + pitchWidth - 11 * tileSize, originY + pitchLength / 2 - tenth);
        graphics.drawLine(originX + 11 * tileSize, originY + pitchLength / 2 + tenth, originX + pitchWidth - 11 * tileSize, originY + pitchLength / 2 + tenth);
        graphics.setStrokeStyle(0);
    }

    public final void drawImage(Graphics graphics, Image image, int x, int y, int anchor)
    {
        graphics.drawImage(image, x, y, anchor);
    }

    protected final void handleInput(Graphics graphics)
    {
        players[activePlayer].moving = 0;

        if(upArrow || upKey || upArrowPressed || upKeyPressed)
        {
            players[activePlayer].direction = 0;
            players[activePlayer].moving = 1;
        }

        if(rightArrow || rightKey || rightArrowPressed || rightKeyPressed)
        {
            players[activePlayer].direction = 2;
            players[activePlayer].moving = 1;
        }

        if(downArrow || downKey || downArrowPressed || downKeyPressed)
        {
            players[activePlayer].direction = 4;
            players[activePlayer].moving = 1;
        }

        if(leftArrow || leftKey || leftArrowPressed || leftKeyPressed)
        {
            players[activePlayer].direction = 6;
            players[activePlayer].moving = 1;
        }

        if(players[activePlayer].kind == homeTeam || players[activePlayer].kind == awayTeam)
        {
            if(upRightKey || upKey && rightKey || upArrow && rightArrow || upRightKeyPressed || upKeyPressed && rightKeyPressed || upArrowPressed && rightArrowPressed)
            {
                players[activePlayer].direction = 1;
                players[activePlayer].moving = 1;
            }

            if(downRightKey || (downKey || centreKey) && rightKey || downArrow && rightArrow || downRightKeyPressed || (downKeyPressed || centreKeyPressed) && rightKeyPressed || downArrowPressed && rightArrowPressed)
            {
                players[activePlayer].direction = 3;
                players[activePlayer].moving = 1;
            }

            if(downLeftKey || (downKey || centreKey) && leftKey || downArrow && leftArrow || downLeftKeyPressed || (downKeyPressed || centreKeyPressed) && leftKeyPressed || downArrowPressed && leftArrowPressed)
            {
                players[activePlayer].direction = 5;
                players[activePlayer].moving = 1;
            }

            if(upLeftKey || upKey && leftKey || upArrow && leftArrow || upLeftKeyPressed || upKeyPressed && leftKeyPressed || upArrowPressed && leftArrowPressed)
            {
                players[activePlayer].direction = 7;
                players[activePlayer].moving = 1;
            }
        }

        if(fireKey || fireKeyPressed || zeroKey || kickKey || kickKeyPressed)
        {
            if(kickKey || kickKeyPressed) players[activePlayer].kicking = 1;

            if(possessionIndex == activePlayer)
            {
                if(players[activePlayer].kickTimer == 0) players[activePlayer].frame = 0;

                players[activePlayer].kickTimer = 1;
            }
            else
            {
                if(players[activePlayer].tackleTimer == 0) players[activePlayer].frame = 0;

                players[activePlayer].tackleTimer = 1;
            }
        }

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

        if(!GameCanvas.current.isShown())
        {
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

        updateFacing(players[activePlayer]);
    }

    final int speedForDistance(int distance)
    {
        int travelled = 0;
        int tick = this.frameCounter;
        int speed = 0;

        while(travelled < Math.min(Math.abs(distance), pitchRows * tileSize * 12 / 100))
        {
            if(tick % 4 == 0) speed++;

            travelled += speed;
            tick++;
        }

        if(distance < 0) return -speed;

        return speed;
    }

    protected final void applyMovement(Player player, byte allowX, byte allowY, int index)
    {
        if(player.stunTimer > 0) return;

        if(player.moving != 0 && player.altitude == 0)
        {
            switch(player.direction)
            {
                case 0:
                    if(allowY == 1) player.velY -= (player.acceleration + 2) * player.moving;
                    break;
                case 1:
                    if(allowX == 1) player.velX += (player.acceleration + 2) * player.moving;
                    if(allowY == 1) player.velY -= (player.acceleration + 2) * player.moving;
                    break;
                case 2:
                    if(allowX == 1) player.velX += (player.acceleration + 2) * player.moving;
                    break;
                case 3:
                    if(allowX == 1) player.velX += (player.acceleration + 2) * player.moving;
                    if(allowY == 1) player.velY += (player.acceleration + 2) * player.moving;
                    break;
                case 4:
                    if(allowY == 1) player.velY += (player.acceleration + 2) * player.moving;
                    break;
                case 5:
                    if(allowX == 1) player.velX -= (player.acceleration + 2) * player.moving;
                    if(allowY == 1) player.velY += (player.acceleration + 2) * player.moving;
                    break;
                case 6:
                    if(allowX == 1) player.velX -= (player.acceleration + 2) * player.moving;
                    break;
                case 7:
                    if(allowX == 1) player.velX -= (player.acceleration + 2) * player.moving;
                    if(allowY == 1) player.velY -= (player.acceleration + 2) * player.moving;
                    break;
            }

            // the ball carrier runs one step slower
            byte limit;

            if(index == possessionIndex)
                limit = (byte)(player.maxSpeed - 1);
            else
                limit = player.maxSpeed;

            if(player.velX > limit) player.velX = limit;
            if(player.velY > limit) player.velY = limit;
            if(player.velZ > limit) player.velZ = limit;
            if(player.velX < -limit) player.velX = (byte)-limit;
            if(player.velY < -limit) player.velY = (byte)-limit;
            if(player.velZ < -limit) player.velZ = (byte)-limit;

            player.frame++;
        }

        if(player.kind == 15)
        {
            if(frameCounter % 4 == 0)
            {
                if(player.velX > 0 && (player.velX -= player.friction) < 0) player.velX = 0;
                if(player.velX < 0 && (player.velX += player.friction) > 0) player.velX = 0;
                if(player.velY > 0 && (player.velY -= player.friction) < 0) player.velY = 0;
                if(player.velY < 0 && (player.velY += player.friction) > 0) player.velY = 0;
            }
        }
        else if(frameCounter % 2 == 0)
        {
            if(player.velX > 0 && (player.velX -= player.friction) < 0) player.velX = 0;
            if(player.velX < 0 && (player.velX += player.friction) > 0) player.velX = 0;
            if(player.velY > 0 && (player.velY -= player.friction) < 0) player.velY = 0;
            if(player.velY < 0 && (player.velY += player.friction) > 0) player.velY = 0;
        }

        player.velY += player.drift;
        player.velZ--;
        player.posX += player.velX;
        player.posY += player.velY;
        player.altitude += player.velZ;

        if(player.posX > (pitchCols - 1) * tileSize)
        {
            player.posX = (pitchCols - 1) * tileSize;
            player.velX = 0;
        }
        else if(player.posX <= 1)
        {
            player.posX = 1;
            player.velX = 0;
        }

        if(player.posY > (pitchRows - 1) * tileSize)
        {
            player.posY = (pitchRows - 1) * tileSize;
            player.velY = 0;
        }
        else if(player.posY <= tileSize)
        {
            player.posY = tileSize;
            player.velY = 0;
        }

        if(player.kind == 15)
        {
            int rolling = 0;

            if(possessionIndex == maxPlayers && (player.velX != 0 || player.velY != 0)) rolling = 1;

            if(rolling == 1) player.frame++;
        }

        if(player.kind == 15 && ballLocked == 1) checkGoal();

        if(player.frame >= player.frameCount * player.frameDelay) player.frame = 0;

        if(player.altitude < 0)
        {
            // a landing ball bounces a little in a random direction
            if(player.kind == 15 && players[index].velZ < 0)
            {
                if(Math.abs(players[index].velZ) > 1)
                {
                    players[index].velX += (byte)(nextRandom() % 5) - 2;
                    players[index].velY += (byte)(nextRandom() % 3) - 1;
                }

                players[index].velZ = (byte)Math.max(-players[index].velZ - 5, 0);
            }
            else
                player.velZ = 0;

            player.altitude = 0;
        }
    }

    final void updateFacing(Player player)
    {
        byte direction = player.direction;

        if(direction != 7 && direction != 0 && direction != 1)
        {
            if(direction == 3 || direction == 4 || direction == 5) player.facing = 1;

            return;
        }

        player.facing = 0;
    }

    final boolean ballOutOfBounds()
    {
        int pitchWidth = pitchCols * tileSize;
        int pitchLength = pitchRows * tileSize;
        int endMargin = 3 * tileSize;
        int sideMargin = 11 * tileSize;
        int right = pitchWidth - sideMargin;
        int bottom = pitchLength - endMargin;

        if(players[ballIndex].posX > right) return true;

        if(players[ballIndex].posX < sideMargin) return true;

        if(players[ballIndex].posY > bottom) return true;

        if(players[ballIndex].posY < endMargin) return true;

        return false;
    }

    final void releaseKick(byte index)
    {
        if(players[index].moving == 0) players[index].frame++;

        if(index == possessionIndex)
        {
            if(players[index].kicking == 1)
            {
                if(players[index].team == homeTeam && attackDirection == 1 || players[index].team == awayTeam && attackDirection == -1)
                {
                    players[ballIndex].velX = (byte)(nextRandom() % 5 - 2);
                    players[ballIndex].velY = (byte)(speedForDistance(-160) - 3);
                }
                else
                {
                    players[ballIndex].velX = (byte)(nextRandom() % 5 - 2);
                    players[ballIndex].velY = (byte)(speedForDistance(160) + 3);
                }

                players[ballIndex].velZ = 7;
                lastCarrier = possessionIndex;
            }
            else
            {
                int tryLine = 7 * tileSize;
                int farTryLine = pitchRows * tileSize - tryLine;

                // grounding the ball behind a try line
                if(players[index].posY < tryLine || players[index].posY > farTryLine)
                {
                    if(players[possessionIndex].team == homeTeam)
                    {
                        if(attackDirection == 1 && players[index].posY < tryLine || attackDirection == -1 && players[index].posY > farTryLine)
                        {
                            tryFlag = 1;
                            playPhase = 0;
                            messageTimer = 0;
                            statusText = "Try..";
                            players[possessionIndex].stunTimer = 10;
                            homeTries++;
                            homeScore += 4;
                        }
                        else
                        {
                            tryFlag = 2;
                            players[possessionIndex].stunTimer = 10;
                            playPhase = 0;
                            messageTimer = 0;
                            statusText = "Downed in Endzone..";
                        }
                    }
                    else if(attackDirection == -1 && players[index].posY < tryLine || attackDirection == 1 && players[index].posY > farTryLine)
                    {
                        tryFlag = 1;
                        playPhase = 0;
                        messageTimer = 0;
                        statusText = "Try..";
                        awayTries++;
                        awayScore += 4;
                        players[possessionIndex].stunTimer = 10;
                    }
                    else
                    {
                        tryFlag = 2;
                        playPhase = 0;
                        messageTimer = 0;
                        statusText = "Downed in Endzone..";
                        players[possessionIndex].stunTimer = 10;
                    }

                    hudTimer = 15;
                    lastCarrier = possessionIndex;
                    possessionIndex = maxPlayers;
                    players[ballIndex].posY -= 6;
                    players[index].kickTimer = 0;
                    players[index].kicking = 0;
                    players[index].frame = 0;
                    return;
                }

                if(index == possessionIndex) sound.play(3);

                Target target = findPassTarget(players[index].team, players[index].posX, players[index].posY, players[index].direction, 2);

                if(target.index != maxPlayers)
                {
                    passTargetIndex = target.index;

                    if(players[passTargetIndex].team == homeTeam) activePlayer = (byte)passTargetIndex;

                    int dx = target.x - players[index].posX;
                    int dy = target.y - players[index].posY;

                    if(dx > 5)
                        dx += 32;
                    else if(dx < -5)
                        dx -= 32;

                    if(dy > 5)
                        dy += 32;
                    else if(dy < -5)
                        dy -= 32;

                    players[ballIndex].velX = (byte)speedForDistance(dx);
                    players[ballIndex].velY = (byte)speedForDistance(dy);

                    if(Math.abs(players[ballIndex].velX) > Math.abs(players[ballIndex].velY))
                        players[ballIndex].velZ = (byte)(Math.abs(players[ballIndex].velX) * 5 / 10);
                    else
                        players[ballIndex].velZ = (byte)(Math.abs(players[ballIndex].velY) * 5 / 10);

                    players[index].stunTimer = 3;
                    players[index].velX = 0;
                    players[index].velY = 0;
                    lastCarrier = possessionIndex;
                }
            }

            possessionIndex = maxPlayers;
        }

        players[index].kickTimer = 0;
        players[index].kicking = 0;
        players[index].frame = 0;
    }

    final void checkGoal()
    {
        int tryLine = 7 * tileSize;
        int farTryLine = pitchRows * tileSize - tryLine;
        int postLeft = pitchCols * tileSize / 2 - 35;
        int postRight = pitchCols * tileSize / 2 + 35;

        if(players[ballIndex].posY < tryLine && players[ballIndex].posX > postLeft && players[ballIndex].posX < postRight)
        {
            statusText = "Goal";
            hudTimer = 15;
            playPhase = 0;
            messageTimer = 0;

            if(players[lastCarrier].team == homeTeam)
            {
                homeGoals++;
                homeScore += 2;
            }
            else
            {
                awayGoals++;
                awayScore += 2;
            }

            ballLocked = 0;
            goalFlag = 1;
            return;
        }

        if(players[ballIndex].posY > farTryLine && players[ballIndex].posX > postLeft && players[ballIndex].posX < postRight)
        {
            statusText = "Goal";
            hudTimer = 15;
            playPhase = 0;
            messageTimer = 0;

            if(players[lastCarrier].team == homeTeam)
            {
                homeGoals++;
                homeScore += 2;
            }
            else
            {
                awayGoals++;
                awayScore += 2;
            }

            ballLocked = 0;
            goalFlag = 1;
            return;
        }

        if(players[ballIndex].posY > farTryLine || players[ballIndex].posY < tryLine)
        {
            statusText = "Miss";
            hudTimer = 15;
            playPhase = 0;
            messageTimer = 0;
            ballLocked = 0;
            goalFlag = 1;
        }
    }

    final Target findPassTarget(int team, int fromX, int fromY, int direction, int mode)
    {
        int bestDistance = 4096;
        byte best = maxPlayers;
        Target result = new Target();

        if(mode == 2)
        {
            for(byte candidate = 0; candidate < maxPlayers; candidate++)
            {
                if(candidate != activePlayer)
                {
                    int dx = Math.abs(fromX - players[candidate].posX);
                    int dy = Math.abs(fromY - players[candidate].posY);
                    int distanceSq = dx * dx + dy * dy;

                    if(distanceSq >= players[candidate].boxHeight * 5)
                    {
                        int reversed = 0;

                        if(possessionIndex != maxPlayers)
                        {
                            if(attackDirection == 1 && players[possessionIndex].team == homeTeam || attackDirection == -1 && players[possessionIndex].team == awayTeam)
                                reversed = 0;
                            else if(attackDirection == -1 && players[possessionIndex].team == homeTeam || attackDirection == 1 && players[possessionIndex].team == awayTeam)
                                reversed = 1;
                        }
                        else
                        {
                            System.out.println("Heya playerwith ball was MAX_PLAYERS");
                        }

                        if(players[candidate].team == team && players[candidate].life > 0)
                        {
                            if(reversed == 0)
                            {
                                switch(direction)
                                {
                                    case 0:
                                    case 1:
                                    case 7:
                                        if(distanceSq < bestDistance)
                                        {
                                            bestDistance = distanceSq;
                                            best = candidate;
                                        }
                                        break;
                                    case 2:
                                        if(players[candidate].posX > fromX && dx > 60 && distanceSq < bestDistance)
                                        {
                                            bestDistance = distanceSq;
                                            best = candidate;
                                        }
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        if(distanceSq < bestDistance)
                                        {
                                            bestDistance = distanceSq;
                                            best = candidate;
                                        }
                                        break;
                                    case 6:
                                        if(players[candidate].posX < fromX && dx > 60 && distanceSq < bestDistance)
                                        {
                                            bestDistance = distanceSq;
                                            best = candidate;
                                        }
                                        break;
                                }
                            }
                            else
                            {
                                switch(direction)
                                {
                                    case 0:
                                    case 1:
                                    case 7:
                                        if(distanceSq < bestDistance)
                                        {
                                            bestDistance = distanceSq;
                                            best = candidate;
                                        }
                                        break;
                                    case 2:
                                        if(players[candidate].posX > fromX && dx > 60 && distanceSq < bestDistance)
                                        {
                                            bestDistance = distanceSq;
                                            best = candidate;
                                        }
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        if(distanceSq < bestDistance)
                                        {
                                            bestDistance = distanceSq;
                                            best = candidate;
                                        }
                                        break;
                                    case 6:
                                        if(players[candidate].posX < fromX && dx > 60 && distanceSq < bestDistance)
                                        {
                                            bestDistance = distanceSq;
                                            best = candidate;
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }

        if(best != maxPlayers)
        {
            result.x = players[best].posX;
            result.y = players[best].posY;
        }
        else
        {
            System.out.println("Heya i cant find anyone to pass to");
        }

        result.index = best;
        result.extent = bestDistance;

        return result;
    }

    final void updateTackle(byte index)
    {
        if(players[index].moving == 0) players[index].frame++;

        if(players[index].frame >= players[index].frameCount * players[index].frameDelay - 1)
        {
            players[index].tackleTimer = 0;
            players[index].frame = 0;

            if(ballLocked == 0)
            {
                players[index].stunTimer = 15;

                if(index == activePlayer) updateAi(1);
            }
        }
    }

    final boolean isNearFormation(byte index, int tolerance)
    {
        if(Math.abs(players[index].posX - players[index].formationX) < tolerance && Math.abs(players[index].posY - (players[ballIndex].posY + players[index].formationOffsetY)) < tolerance)
            return true;

        return false;
    }

    final void updateAi(int includeHome)
    {
        int bestAway = 262144;
        int bestHome = 262144;

        nearestOpponent = 0;

        for(byte index = 0; index < maxPlayers; index++)
        {
            if(players[index].life > 0 && players[index].packed == 0 && players[index].stunTimer == 0)
            {
                int dx = Math.abs(players[ballIndex].posX - players[index].posX);
                int dy = Math.abs(players[ballIndex].posY - players[index].posY);
                int distanceSq = dx * dx + dy * dy;

                if(players[index].team == homeTeam)
                {
                    if(activePlayer != possessionIndex && distanceSq < bestHome && includeHome == 1)
                    {
                        activePlayer = index;
                        bestHome = distanceSq;
                    }
                }
                else if(players[index].team == awayTeam && distanceSq < bestAway)
                {
                    nearestOpponent = index;
                    bestAway = distanceSq;
                }
            }
        }
    }

    final void faceTowards(byte index, int targetX, int targetY)
    {
        players[index].direction = 0;

        if(players[index].posX < targetX && players[index].posY < targetY) players[index].direction = 3;

        if(players[index].posX > targetX && players[index].posY < targetY) players[index].direction = 5;

        if(players[index].posX < targetX && players[index].posY > targetY) players[index].direction = 1;

        if(players[index].posX > targetX && players[index].posY > targetY) players[index].direction = 7;

        if(players[index].direction == 0)
        {
            if(players[index].posX < targetX)
                players[index].direction = 2;
            else if(players[index].posX > targetX)
                players[index].direction = 6;

            if(players[index].posY < targetY)
            {
                players[index].direction = 4;
                return;
            }

            if(players[index].posY > targetY) players[index].direction = 0;
        }
    }

    final void updateAiPlayer(byte index)
    {
        // players packed in a scrum only jostle
        if(players[index].packed != 0)
        {
            players[index].posX += -1 + nextRandom() % 3;
            players[index].posY += -1 + nextRandom() % 3;
            players[index].moving = 0;
            return;
        }

        if(players[index].life > 0)
        {
            if(players[index].kind == 19)
            {
                players[index].chaseChance = 75;
            }
            else if(possessionIndex == maxPlayers)
            {
                if(players[index].team != homeTeam && isNearFormation(index, 30) || index == passTargetIndex)
                    players[index].chaseChance = 100;
                else
                    players[index].chaseChance = 25;
            }
            else if(index != possessionIndex && index != passTargetIndex)
            {
                if(players[index].team != homeTeam && isNearFormation(index, 30) || nearestOpponent == index)
                {
                    if(players[possessionIndex].team == players[index].team)
                        players[index].chaseChance = 25;
                    else
                        players[index].chaseChance = 100;
                }
                else
                    players[index].chaseChance = 25;
            }
            else
            {
                players[index].chaseChance = 105;
            }

            if(players[index].chaseChance > roundNumber) players[index].chaseChance -= 4;

            if(players[index].kickTimer == 0)
            {
                int targetX;
                int targetY;

                if(nextRandom() % 100 < players[index].chaseChance)
                {
                    if(index == possessionIndex)
                    {
                        targetX = players[index].posX + nextRandom() % 160 - 80;

                        if(attackDirection > 0 && players[index].team == homeTeam || attackDirection < 0 && players[index].team == awayTeam)
                            targetY = 0;
                        else
                            targetY = pitchRows * tileSize;
                    }
                    else
                    {
                        targetX = players[ballIndex].posX;
                        targetY = players[ballIndex].posY;
                    }
                }
                else
                {
                    targetX = players[index].formationX;
                    targetY = players[ballIndex].posY + players[index].formationOffsetY;
                }

                if(players[index].kind == 19)
                {
                    targetY = players[ballIndex].posY - 24 - nextRandom() % 16;
                    targetX = players[ballIndex].posX - 32 + nextRandom() % 16;
                }

                faceTowards(index, targetX, targetY);
            }

            if(players[index].kind != 19)
            {
                if(possessionIndex != maxPlayers && possessionIndex != index && players[index].team != players[possessionIndex].team && nextRandom() % (20 - (difficulty * 2 + roundNumber / 2)) == 0
                        && Math.abs(players[possessionIndex].posX - players[index].posX) * Math.abs(players[possessionIndex].posX - players[index].posX)
                        + Math.abs(players[possessionIndex].posY - players[index].posY) * Math.abs(players[possessionIndex].posY - players[index].posY) < 256 && players[index].team != homeTeam)
                {
                    players[index].tackleTimer = 1;
                }

                updateFacing(players[index]);

                if(index == possessionIndex && players[index].kickTimer == 0 && (players[index].facing == 0 && attackDirection > 0 && players[index].team == homeTeam
                        || players[index].facing == 1 && attackDirection > 0 && players[index].team == awayTeam || players[index].facing == 1 && attackDirection < 0 && players[index].team == homeTeam
                        || players[index].facing == 0 && attackDirection < 0 && players[index].team == awayTeam))
                {
                    int inEndZone = 0;
                    int tryLine = 7 * tileSize;
                    int farTryLine = pitchRows * tileSize - tryLine;

                    if((attackDirection > 0 && players[index].team == homeTeam || attackDirection < 0 && players[index].team == awayTeam) && players[index].posY < tryLine) inEndZone = 1;

                    if((attackDirection < 0 && players[index].team == homeTeam || attackDirection > 0 && players[index].team == awayTeam) && players[index].posY > farTryLine) inEndZone = 1;

                    if(inEndZone != 0 || isCrowded(1296, index)) players[index].kickTimer = 1;
                }
            }

            if(!isNearFormation(index, 5))
                players[index].moving = 1;
            else
                players[index].moving = 1;
        }

        updateFacing(players[index]);
    }

    final boolean isCrowded(int radiusSq, byte index)
    {
        int count = 0;

        for(byte other = 0; other < maxPlayers; other++)
        {
            if(other != index && players[index].team != players[other].team && other != ballIndex)
            {
                int dx = Math.abs(players[index].posX - players[other].posX);
                int dy = Math.abs(players[index].posY - players[other].posY);
                int distanceSq = dx * dx + dy * dy;

                if(distanceSq < radiusSq) count++;
            }
        }

        if(count >= 2) return true;

        return false;
    }

    final void movePlayer(byte index)
    {
        Target box = new Target();

        int startAltitude = players[index].altitude;
        int startX = players[index].posX;
        int startY = players[index].posY;
        byte startVelX = players[index].velX;
        byte startVelY = players[index].velY;
        int startFrame = players[index].frame;

        players[index].canMoveX = 1;
        players[index].canMoveY = 1;

        // trial move to see which axes are blocked
        applyMovement(players[index], (byte)1, (byte)1, index);

        byte newVelX = players[index].velX;
        byte newVelY = players[index].velY;

        box.index = players[index].boxWidth;
        box.extent = players[index].boxHeight;
        box.x = players[index].posX;
        box.y = players[index].posY;

        byte tile = checkTile(box, index, 0);

        if(tile != 0)
        {
            if(tile == scrumCode) return;

            players[index].canMoveX = 0;
            players[index].canMoveY = 0;
        }

        players[index].posX = startX;
        players[index].posY = startY;
        players[index].velX = startVelX;
        players[index].velY = startVelY;
        players[index].frame = startFrame;

        if(players[index].canMoveX == 0)
        {
            players[index].velX = 0;

            if(players[index].altitude == 0)
            {
                if(Math.abs(startVelX) > Math.abs(startVelY))
                    players[index].velZ = (byte)(2 + Math.abs(newVelX) >> 2);
                else
                    players[index].velZ = (byte)(2 + Math.abs(newVelY) >> 2);
            }
        }

        if(players[index].canMoveY == 0)
        {
            players[index].velY = 0;

            if(players[index].altitude == 0)
            {
                if(Math.abs(startVelX) > Math.abs(startVelY))
                    players[index].velZ = (byte)(2 + Math.abs(newVelX) >> 2);
                else
                    players[index].velZ = (byte)(2 + Math.abs(newVelY) >> 2);
            }
        }

        applyMovement(players[index], players[index].canMoveX, players[index].canMoveY, index);
        checkCollision(box, index);

        if(players[index].kind == 15 && possessionIndex != maxPlayers)
        {
            players[index].posX = players[possessionIndex].posX;
            players[index].posY = players[possessionIndex].posY;
        }

        if(showEffects == 1 && startAltitude > 0 && players[index].altitude == 0 && players[index].kind <= 9)
        {
            spawnEffect(2, players[index].posX - 2 + nextRandom() % 5, players[index].posY + 10, nextRandom() % 5 - 2, nextRandom() % 5 - 2, 0, 6, 0, 5, 3, 1);
        }
    }

    final void updateEffects(Graphics graphics)
    {
        for(byte slot = 0; slot < maxEffects; slot++)
        {
            if(effects[slot].life != 0)
            {
                effects[slot].life--;

                applyMovement(effects[slot], (byte)1, (byte)1, slot);

                if(effects[slot].frame >= effects[slot].frameCount * effects[slot].frameDelay) effects[slot].frame = 0;
            }
        }
    }

    final int allocateEffect(int x, int y, int direction, byte kind, byte speed)
    {
        int slot;

        for(slot = 0; slot < maxEffects; slot++)
        {
            if(effects[slot].life == 0)
            {
                effects[slot].life = 5 + nextRandom() % 5;
                effects[slot].boxWidth = 8;
                effects[slot].boxHeight = 8;
                effects[slot].posX = x;
                effects[slot].posY = y;
                effects[slot].frame = 0;
                effects[slot].velX = 0;
                effects[slot].velY = 0;
                effects[slot].kind = kind;
                effects[slot].direction = (byte)direction;

                Player effect = effects[slot];
                effects[slot].acceleration = speed;
                effect.maxSpeed = speed;

                effects[slot].moving = 1;
                effects[slot].friction = 0;
                effects[slot].drift = 0;
                effects[slot].frameCount = 0;
                effects[slot].frameDelay = 1;
                effects[slot].kickTimer = 0;
                effects[slot].tackleTimer = 0;

                return slot;
            }
        }

        return slot;
    }

    final int spawnEffect(int kind, int x, int y, int velX, int velY, int drift, int life, int acceleration, int maxSpeed, int frameCount, int frameDelay)
    {
        int slot = allocateEffect(x, y, 0, (byte)kind, (byte)acceleration);

        if(slot < maxEffects)
        {
            effects[slot].kind = (byte)kind;
            effects[slot].velX = (byte)velX;
            effects[slot].velY = (byte)velY;
            effects[slot].drift = (byte)drift;
            effects[slot].life = (byte)life;
            effects[slot].acceleration = (byte)acceleration;
            effects[slot].maxSpeed = (byte)maxSpeed;
            effects[slot].frameCount = (byte)frameCount;
            effects[slot].frameDelay = (byte)frameDelay;
        }

        return slot;
    }

    final void updateAll(Graphics graphics)
    {
        handleInput(graphics);

        for(byte index = 0; index < maxPlayers; index++)
        {
            if((index != activePlayer || blockTimer <= 0) && players[index].life > 0)
            {
                if(players[index].stunTimer > 0) players[index].stunTimer--;

                if(players[index].kickTimer > 1) releaseKick(index);

                if(players[index].kickTimer > 0) players[index].kickTimer++;

                if(players[index].tackleTimer > 0) updateTackle(index);

                if((index != activePlayer && players[index].kind < 15 || players[index].kind == 19) && players[index].stunTimer == 0) updateAiPlayer(index);

                if(players[index].stunTimer == 0) movePlayer(index);
            }
        }
    }

    final void drawPlayers(Graphics graphics)
    {
        // sort draw order by ground position so nearer players overlap farther ones
        int swapped = 1;
        byte start = 0;

        while(swapped == 1)
        {
            swapped = 0;

            for(byte order = start; order < maxPlayers - 1; order++)
            {
                if(players[playerOrder[order]].posY - players[playerOrder[order]].altitude > players[playerOrder[order + 1]].posY - players[playerOrder[order + 1]].altitude)
                {
                    byte temp = playerOrder[order];
                    playerOrder[order] = playerOrder[order + 1];
                    playerOrder[order + 1] = temp;
                    if(swapped == 0) start = (byte)(order > 0 ? order - 1 : 0);
                    swapped = 1;
                }
            }
        }

        for(byte order = 0; order < maxPlayers; order++)
        {
            if(players[playerOrder[order]].life > 0)
            {
                int worldX = players[playerOrder[order]].posX;
                int worldY = players[playerOrder[order]].posY;
                int screenX = worldX - cameraX(players[ballIndex].posX);
                int screenY = worldY - cameraY(players[ballIndex].posY);
                int left = screenX - (players[playerOrder[order]].boxWidth >> 1);
                int top = screenY - players[playerOrder[order]].boxHeight;

                if(left > -80 && top > -80 && left < screenWidth + 80 && top < screenHeight + 80)
                {
                    if(players[playerOrder[order]].kind == 19)
                    {
                        drawImage(graphics, iconSprites[1][0], left - 3, top + 12, 20);
                        drawImage(graphics, playerSprites[19][players[playerOrder[order]].frame / players[playerOrder[order]].frameDelay], left, top - players[playerOrder[order]].altitude, 20);
                    }
                    else if(players[playerOrder[order]].kind > 15)
                    {
                        if(players[playerOrder[order]].kind == 18)
                            drawImage(graphics, playerSprites[players[playerOrder[order]].kind][0], left, top - players[playerOrder[order]].altitude, 36);
                        else if(players[playerOrder[order]].kind == 17)
                            drawImage(graphics, playerSprites[players[playerOrder[order]].kind][0], left, top - players[playerOrder[order]].altitude - 12, 36);
                        else
                            drawImage(graphics, playerSprites[players[playerOrder[order]].kind][0], left, top - players[playerOrder[order]].altitude, 36);
                    }
                    else if(players[playerOrder[order]].kind == 15)
                    {
                        if(possessionIndex == maxPlayers && blockTimer == 0)
                        {
                            drawImage(graphics, playerSprites[15][4], left, top + 2, 20);
                            drawImage(graphics, playerSprites[15][players[playerOrder[order]].frame / players[playerOrder[order]].frameDelay], left, top - players[playerOrder[order]].altitude, 20);
                        }
                    }
                    else if(players[playerOrder[order]].kind != homeTeam && players[playerOrder[order]].kind != awayTeam)
                    {
                        drawImage(graphics, playerSprites[players[playerOrder[order]].kind][players[playerOrder[order]].direction], left, top - players[playerOrder[order]].altitude, 20);
                    }
                    else
                    {
                        if(playerOrder[order] == possessionIndex && players[playerOrder[order]].facing == 0)
                            drawImage(graphics, playerSprites[15][0], left + 11, top + 3, 20);

                        if(playerOrder[order] == activePlayer)
                        {
                            if(players[playerOrder[order]].stunTimer > 0)
                            {
                                if(players[playerOrder[order]].facing == 0)
                                    drawImage(graphics, iconSprites[0][0], left + 1, top + 8, 20);
                                else
                                    drawImage(graphics, iconSprites[0][0], left + 1, top + 16, 20);
                            }
                            else
                                drawImage(graphics, iconSprites[0][0], left + 1, top + 16, 20);
                        }
                        else if(players[playerOrder[order]].stunTimer > 0 && players[playerOrder[order]].facing == 0)
                            drawImage(graphics, iconSprites[1][0], left + 1, top + 8, 20);
                        else
                            drawImage(graphics, iconSprites[1][0], left + 1, top + 16, 20);

                        int spriteFrame = players[playerOrder[order]].facing * 2 + players[playerOrder[order]].frame / players[playerOrder[order]].frameDelay;

                        if((players[playerOrder[order]].tackleTimer > 0 || players[playerOrder[order]].stunTimer > 0)
                                && (playerOrder[order] != lastCarrier || playerOrder[order] == lastCarrier && lastCarrier == possessionIndex || playerOrder[order] == lastCarrier && tryFlag == 1))
                        {
                            if(players[playerOrder[order]].facing == 0)
                                spriteFrame = 4;
                            else
                                spriteFrame = 5;
                        }

                        if(players[playerOrder[order]].packed == 1 && frameCounter % 5 == 0 && players[playerOrder[order]].facing == 0 || players[playerOrder[order]].packed == 1 && players[playerOrder[order]].facing == 1)
                        {
                            if(players[playerOrder[order]].facing == 0)
                                spriteFrame = 6;
                            else
                                spriteFrame = 7;
                        }

                        graphics.setClip(left, top - players[playerOrder[order]].altitude, 18, 23);

                        if(players[playerOrder[order]].team == homeTeam)
                            graphics.drawImage(homeFlag, left - spriteFrame * 18, top - players[playerOrder[order]].altitude, 20);
                        else
                            graphics.drawImage(awayFlag, left - spriteFrame * 18, top - players[playerOrder[order]].altitude, 20);

                        graphics.setClip(0, 0, screenWidth, screenHeight);

                        if(playerOrder[order] == possessionIndex && players[playerOrder[order]].facing == 1)
                            drawImage(graphics, playerSprites[15][0], left + 5, top + 8, 20);
                    }

                    for(int mark = 0; mark < players[playerOrder[order]].extra / 2; mark++)
                    {
                        drawImage(graphics, iconSprites[2][0], left, top - players[playerOrder[order]].altitude + mark * 2, 20);
                    }
                }
            }
        }
    }

    final void drawEffects(Graphics graphics)
    {
        for(byte slot = 0; slot < maxEffects; slot++)
        {
            if(effects[slot].life > 0)
            {
                int worldX = effects[slot].posX;
                int worldY = effects[slot].posY;
                int screenX = worldX - cameraX(players[ballIndex].posX);
                int screenY = worldY - cameraY(players[ballIndex].posY);
                int left = screenX - (effects[slot].boxWidth >> 1);
                int top = screenY - effects[slot].boxHeight;

                drawImage(graphics, iconSprites[effects[slot].kind][effects[slot].frame / effects[slot].frameDelay], left, top, 3);
            }
        }
    }

    final byte checkCollision(Target box, byte index)
    {
        if(frameCounter % 2 == 0) return 0;

        int midX = box.x + (box.index >> 1);
        int midY = box.y + (box.extent >> 1);
        boolean looseBall = players[index].kind == 15 && players[index].velZ <= 0;

        for(int other = 0; other < maxPlayers; other++)
        {
            if((looseBall || other != possessionIndex) && other != index && players[other].life > 0 && players[other].team != players[index].team && midX < players[other].posX + players[other].boxWidth
                    && midY < players[other].posY + players[other].boxHeight && midY > players[other].posY && midX > players[other].posX)
            {
                // a player picks up the loose ball
                if(looseBall && players[other].stunTimer == 0 && players[other].kind < 15)
                {
                    if(blockTimer == 0 && possessionIndex == maxPlayers && players[other].kickTimer == 0 && players[ballIndex].altitude < players[other].altitude + players[other].boxHeight)
                    {
                        possessionIndex = other;
                        lastCarrier = possessionIndex;
                        passTargetIndex = maxPlayers;

                        if(players[possessionIndex].team == homeTeam)
                        {
                            handoverCountAway = 0;
                            activePlayer = (byte)possessionIndex;
                        }
                        else
                        {
                            handoverCountHome = 0;
                        }
                    }

                    return 0;
                }

                if(players[other].kind < 15)
                {
                    if(players[other].tackleTimer > 0 && players[other].stunTimer == 0 && index == possessionIndex && ballLocked == 0)
                    {
                        players[other].tackleTimer = 0;
                        players[other].stunTimer = 15;
                        players[index].stunTimer = 15;

                        if(possessionIndex != maxPlayers)
                        {
                            messageTimer = 0;
                            playPhase = 0;
                            statusText = "Tackle";
                            tackleFlag = 1;
                        }
                    }

                    return 2;
                }
            }
        }

        return 0;
    }

    final void restartPlay()
    {
        if(players[possessionIndex].team == homeTeam)
        {
            handoverCountHome++;
            handoverCountAway = 0;
        }
        else
        {
            handoverCountAway++;
            handoverCountHome = 0;
        }

        int receiver;

        // after six restarts in a row the ball goes to the other side
        if(handoverCountHome <= 5 && handoverCountAway <= 5)
        {
            setupRestart(players[ballIndex].posX, players[ballIndex].posY, players[possessionIndex].team);
            statusText = "Restarting play";
            receiver = findNearestTeammate(players[possessionIndex].team, players[ballIndex].posX, players[ballIndex].posY);
        }
        else
        {
            if(players[possessionIndex].team == homeTeam)
            {
                setupRestart(players[ballIndex].posX, players[ballIndex].posY, awayTeam);
                receiver = findNearestTeammate(awayTeam, players[ballIndex].posX, players[ballIndex].posY);
            }
            else
            {
                setupRestart(players[ballIndex].posX, players[ballIndex].posY, homeTeam);
                receiver = findNearestTeammate(homeTeam, players[ballIndex].posX, players[ballIndex].posY);
            }

            statusText = "Handover";
            handoverCountHome = 0;
            handoverCountAway = 0;
        }

        if(receiver != maxPlayers)
        {
            possessionIndex = receiver;
            players[ballIndex].posX = players[possessionIndex].posX;
            players[ballIndex].posY = players[possessionIndex].posY;
        }
    }

    final int findNearestTeammate(int team, int x, int y)
    {
        byte best = maxPlayers;
        int bestDistance = 512;

        nearestOpponent = 0;

        for(byte candidate = 0; candidate < maxPlayers; candidate++)
        {
            if(players[candidate].life > 0)
            {
                int distance = Math.abs(x - players[candidate].posX) * Math.abs(x - players[candidate].posX)
                        + Math.abs(y - players[candidate].posY) * Math.abs(y - players[candidate].posY);

                if(players[candidate].team == team && distance < bestDistance)
                {
                    if(team == homeTeam) activePlayer = candidate;

                    best = candidate;
                    bestDistance = distance;
                }
            }
        }

        return best;
    }

    final byte checkTile(Target box, byte index, int mode)
    {
        int tileX = 0;
        int tileY = 0;

        if(players[index].kind == 15 && ballOutOfBounds())
        {
            if(players[index].posY < 11 * tileSize)
                setupScrum(players[index].posX, 9 * tileSize);
            else if(players[index].posY > pitchRows * tileSize - 11 * tileSize)
                setupScrum(players[index].posX, pitchRows * tileSize - 9 * tileSize);
            else if(players[index].posX < 11 * tileSize)
                setupScrum(13 * tileSize, players[index].posY);
            else if(players[index].posX > pitchCols * tileSize - 11 * tileSize)
                setupScrum(pitchCols * tileSize - 13 * tileSize, players[index].posY);

            messageTimer = 0;
            playPhase = 0;
            handoverCountHome = 0;
            handoverCountAway = 0;
            statusText = "Scrummage";
            possessionIndex = maxPlayers;

            return scrumCode;
        }

        if(box.x <= 0) tileX = box.x;

        if(box.y <= 0) tileY = box.y;

        if(box.y >= pitchRows * tileSize) tileY = box.y;

        if(box.x >= pitchCols * tileSize) tileX = box.x;

        if(tileX == 0 && tileY == 0) return 0;

        return tileGrid[tileX / tileSize][tileY / tileSize];
    }

    final void drawHud(Graphics graphics)
    {
        if(hudTimer <= 0)
        {
            graphics.setColor(0x6E1180);
            graphics.fillRect(2, 2, 43, GameCanvas.fontHeight + 8);
            graphics.setColor(0x5A1B74);
            graphics.fillRect(4, 4, 39, GameCanvas.fontHeight + 4);

            GameCanvas.font = Font.getFont(0, 1, 8);
            graphics.setFont(GameCanvas.font);
            graphics.setColor(0xFFFFFF);

            // the clock runs in tenths of a second
            int minutes = gameClock / 600;
            int seconds = (gameClock - minutes * 600) / 10;
            String clock;

            if(seconds < 10)
                clock = "" + minutes + ":0" + seconds;
            else
                clock = "" + minutes + ":" + seconds;

            canvas.drawText(graphics, clock, 6, 6, 20, 1, 0x6E1180, 0xDDDDDD);
        }
        else
        {
            hudTimer--;

            GameCanvas.font = Font.getFont(0, 1, 8);
            graphics.setFont(GameCanvas.font);

            graphics.setColor(0x6E1180);
            graphics.fillRect(2, 2, 65, GameCanvas.fontHeight * 2 + 14);
            graphics.setColor(0x5A1B74);
            graphics.fillRect(4, 4, 38, GameCanvas.fontHeight + 4);
            graphics.setColor(0x5A1B74);
            graphics.fillRect(44, 4, 21, GameCanvas.fontHeight + 4);

            canvas.drawText(graphics, teamName(homeTeam, true), 6, 6, 20, 1, 0, 0xDDDDDD);
            canvas.drawText(graphics, "" + homeScore, 46, 6, 20, 1, 0, 0xDDDDDD);

            graphics.setColor(0x5A1B74);
            graphics.fillRect(4, 2 + GameCanvas.fontHeight + 8, 38, GameCanvas.fontHeight + 4);
            graphics.setColor(0x5A1B74);
            graphics.fillRect(44, 2 + GameCanvas.fontHeight + 8, 21, GameCanvas.fontHeight + 4);

            canvas.drawText(graphics, teamName(awayTeam, true), 6, 2 + GameCanvas.fontHeight + 10, 20, 1, 0, 0xDDDDDD);
            canvas.drawText(graphics, "" + awayScore, 46, 2 + GameCanvas.fontHeight + 10, 20, 1, 0, 0xDDDDDD);
        }

        if(possessionIndex != maxPlayers)
        {
            graphics.setColor(0x6E1180);
            graphics.fillRect(2, screenHeight - 2 - GameCanvas.fontHeight - 8, screenWidth - 4, GameCanvas.fontHeight + 8);
            graphics.setColor(0x792899);
            graphics.fillRect(4, screenHeight - 2 - GameCanvas.fontHeight - 6, screenWidth - 4 - 4, GameCanvas.fontHeight + 4);

            canvas.drawText(graphics, teamNames[players[possessionIndex].kind][possessionIndex % 12], 6, screenHeight - 2 - GameCanvas.fontHeight - 4, 20, 1, 0, 0xFFFFFF);
        }

        if(gameClock > 21000 && ballLocked == 0)
        {
            // the second half only ends when the score is not level
            if(quarter == 1 && homeScore != awayScore || quarter != 1)
            {
                gameClock = 0;

                switch(quarter)
                {
                    case 0:
                        attackDirection = -1;
                        break;
                    case 1:
                        attackDirection = 1;
                        break;
                    case 2:
                        attackDirection = -1;
                        break;
                    case 3:
                        attackDirection = 1;
                        break;
                }

                goalFlag = 0;
                sound.play(0);
                quarter++;
                quarterEnded = 0;
                messageTimer = 0;
                setScreen(7);
                return;
            }

            if(quarterEnded == 0)
            {
                quarterEnded = 1;
                messageTimer = 0;
                playPhase = 0;
                statusText = texts[56];
            }
        }
    }

    final void buildTeamNames()
    {
        teamNames = new String[10][13];

        int textIndex = 60;

        for(int team = 0; team < 10; team++)
        {
            for(int member = 0; member < 13; member++)
            {
                teamNames[team][member] = "" + (member + 1) + " " + texts[textIndex];
                textIndex++;
            }
        }
    }

    final String teamName(int team, boolean shortName)
    {
        switch(team)
        {
            case 0:
                if(shortName) return texts[190];
                return texts[191];
            case 1:
                if(shortName) return texts[192];
                return texts[193];
            case 2:
                if(shortName) return texts[194];
                return texts[195];
            case 3:
                if(shortName) return texts[196];
                return texts[197];
            case 4:
                if(shortName) return texts[198];
                return texts[199];
            case 5:
                if(shortName) return texts[200];
                return texts[201];
            case 6:
                if(shortName) return texts[202];
                return texts[203];
            case 7:
                if(shortName) return texts[204];
                return texts[205];
            case 8:
                if(shortName) return texts[206];
                return texts[207];
            case 9:
                if(shortName) return texts[208];
                return texts[209];
            default:
                return "XXXXXXXXX";
        }
    }

    final void drawKickMenu(Graphics graphics)
    {
        currentText = texts[1];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY - GameCanvas.fontHeight * 4, 24, 1, 0x6E1180, 0xFFFFFF);

        if(teamAIndex != -1)
        {
            graphics.drawImage(playerSprites[teamAIndex][13], 20, centerY - GameCanvas.fontHeight * 2, 17);
            currentText = teamAScore + texts[58];
            canvas.drawText(graphics, currentText, screenWidth - 20, centerY - GameCanvas.fontHeight * 2, 24, 1, 0x6E1180, 0xDDDDDD);
            currentText = teamARounds + texts[59];
            canvas.drawText(graphics, currentText, screenWidth - 20, centerY - GameCanvas.fontHeight * 1, 24, 1, 0x6E1180, 0xDDDDDD);
        }

        if(teamBIndex != -1)
        {
            graphics.drawImage(playerSprites[teamBIndex][13], 20, centerY + GameCanvas.fontHeight * 1, 17);
            currentText = teamBScore + texts[58];
            canvas.drawText(graphics, currentText, screenWidth - 20, centerY + GameCanvas.fontHeight * 1, 24, 1, 0x6E1180, 0xDDDDDD);
            currentText = teamBRounds + texts[59];
            canvas.drawText(graphics, currentText, screenWidth - 20, centerY + GameCanvas.fontHeight * 2, 24, 1, 0x6E1180, 0xDDDDDD);
        }

        if(centerY + GameCanvas.fontHeight * 6 < screenHeight && teamCIndex != -1)
        {
            graphics.drawImage(playerSprites[teamCIndex][13], 20, centerY + GameCanvas.fontHeight * 4, 17);
            currentText = teamCScore + texts[58];
            canvas.drawText(graphics, currentText, screenWidth - 20, centerY + GameCanvas.fontHeight * 4, 24, 1, 0x6E1180, 0xDDDDDD);
            currentText = teamCRounds + texts[59];
            canvas.drawText(graphics, currentText, screenWidth - 20, centerY + GameCanvas.fontHeight * 5, 24, 1, 0x6E1180, 0xDDDDDD);
        }
    }

    final void drawOptionsMenu(Graphics graphics)
    {
        currentText = texts[2];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY - (GameCanvas.fontHeight * 2 + GameCanvas.fontHeight / 2), 24, 1, 0x6E1180, 0xFFFFFF);

        canvas.drawText(graphics, texts[3], 6, centerY - GameCanvas.fontHeight * 1, 20, 1, 0x6E1180, 0xDDDDDD);
        canvas.drawText(graphics, texts[4], screenWidth - 6, centerY - GameCanvas.fontHeight * 1, 24, 1, 0x6E1180, 0xDDDDDD);
        canvas.drawText(graphics, texts[5], 6, centerY, 20, 1, 0x6E1180, 0xDDDDDD);
        canvas.drawText(graphics, texts[6], screenWidth - 6, centerY, 24, 1, 0x6E1180, 0xDDDDDD);
        canvas.drawText(graphics, texts[7], 6, centerY + GameCanvas.fontHeight * 1, 20, 1, 0x6E1180, 0xDDDDDD);
        canvas.drawText(graphics, texts[8], screenWidth - 6, centerY + GameCanvas.fontHeight * 1, 24, 1, 0x6E1180, 0xDDDDDD);
        canvas.drawText(graphics, texts[9], 6, centerY + GameCanvas.fontHeight * 2, 20, 1, 0x6E1180, 0xDDDDDD);
        canvas.drawText(graphics, texts[10], screenWidth - 6, centerY + GameCanvas.fontHeight * 2, 24, 1, 0x6E1180, 0xDDDDDD);
    }

    final void drawTeamSelect(Graphics graphics)
    {
        int level = difficulty;
        String difficultyText;

        if(level == 1)
            difficultyText = texts[11];
        else if(level == 2)
            difficultyText = texts[12];
        else
            difficultyText = texts[13];

        currentText = texts[14] + difficultyText;

        if(matchMode != 1)
        {
            if(menuSelection == 1)
                canvas.drawText(graphics, currentText, centerX - 30, centerY - GameCanvas.fontHeight * 2 + 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
            else
                canvas.drawText(graphics, currentText, centerX - 30, centerY - GameCanvas.fontHeight * 2 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
        }
        else
        {
            canvas.drawText(graphics, currentText, centerX - 30, centerY - GameCanvas.fontHeight * 2 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
        }

        String musicText;

        if(musicOn == 1)
            musicText = texts[15];
        else
            musicText = texts[16];

        currentText = texts[17] + musicText;

        if(menuSelection == 2)
            canvas.drawText(graphics, currentText, centerX - 30, centerY - GameCanvas.fontHeight * 1 + 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 30, centerY - GameCanvas.fontHeight * 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);

        String effectsText;

        if(showEffects == 1)
            effectsText = texts[15];
        else
            effectsText = texts[16];

        currentText = texts[18] + effectsText;

        if(menuSelection == 3)
            canvas.drawText(graphics, currentText, centerX - 30, centerY + 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);

        String tilesText;

        if(showTiles == 1)
            tilesText = texts[15];
        else
            tilesText = texts[16];

        currentText = texts[19] + tilesText;

        if(menuSelection == 4)
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight * 1 + 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight * 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);

        currentText = texts[20];

        if(menuSelection == 5)
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight * 2 + 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight * 2 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);

        graphics.drawImage(playerSprites[15][frameCounter / 2 % 2], centerX - 38, centerY - GameCanvas.fontHeight * 3 + menuSelection * GameCanvas.fontHeight + GameCanvas.fontHeight, 3);
    }

    final void drawDifficultyMenu(Graphics graphics)
    {
        currentText = texts[21];

        if(menuSelection == 1)
            canvas.drawText(graphics, currentText, centerX - 30, centerY - GameCanvas.fontHeight * 2 + 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 30, centerY - GameCanvas.fontHeight * 2 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);

        if(roundIndex > 0)
        {
            currentText = texts[22] + (roundIndex + 1);
            graphics.setColor(0x6E1180);

            if(menuSelection == 2)
                canvas.drawText(graphics, currentText, centerX - 30, centerY - GameCanvas.fontHeight * 1 + 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
            else
                canvas.drawText(graphics, currentText, centerX - 30, centerY - GameCanvas.fontHeight * 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
        }
        else
        {
            currentText = texts[22] + (roundIndex + 1);
            canvas.drawText(graphics, currentText, centerX - 30, centerY - GameCanvas.fontHeight * 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xBBBBBB);
        }

        currentText = texts[23];

        if(menuSelection == 3)
            canvas.drawText(graphics, currentText, centerX - 30, centerY + 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);

        currentText = texts[24];

        if(menuSelection == 4)
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight * 1 + 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight * 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);

        currentText = texts[25];

        if(menuSelection == 5)
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight * 2 + 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight * 2 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);

        currentText = texts[26];

        if(menuSelection == 6)
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight * 3 + 1 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 30, centerY + GameCanvas.fontHeight * 3 + GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);

        graphics.drawImage(playerSprites[15][frameCounter / 2 % 2], centerX - 38, centerY - GameCanvas.fontHeight * 3 + menuSelection * GameCanvas.fontHeight + GameCanvas.fontHeight, 3);
    }

    final void drawTeamLineup(Graphics graphics)
    {
        graphics.setColor(0x6E1180);
        graphics.fillRect(2, 3, screenWidth - 4, 40);

        currentText = teamName(homeTeam, false);
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, 48, 3 + (40 - GameCanvas.fontHeight) / 2, 20, 1, 0x6E1180, 0xDDDDDD);

        int member = teamScroll - 1;
        int row = 0;

        for(; row < 8 && 52 + (GameCanvas.fontHeight + 3) * row < screenHeight - 3 - GameCanvas.fontHeight * 2 && member < 13; member++, row++)
        {
            graphics.setColor(0x6E1180);
            graphics.fillRect(2, 52 + (GameCanvas.fontHeight + 3) * row, screenWidth - 4, GameCanvas.fontHeight + 2);

            currentText = teamNames[homeTeam][member];
            canvas.drawText(graphics, currentText, 4, 52 + (GameCanvas.fontHeight + 3) * row + 1, 20, 1, 0x6E1180, 0xFFFFFF);
        }

        currentText = texts[27];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX - textWidth / 2, screenHeight - 2 - GameCanvas.fontHeight * 1, 20, 1, 0x6E1180, 0xDDDDDD);

        graphics.drawImage(leftArrowImage, centerX - 48, screenHeight - 2 - GameCanvas.fontHeight / 2, 3);
        graphics.drawImage(rightArrowImage, centerX + 48, screenHeight - 2 - GameCanvas.fontHeight / 2, 3);
        graphics.drawImage(playerSprites[homeTeam][13], 23, 23, 3);
    }

    final void drawVersusScreen(Graphics graphics)
    {
        int top = (screenHeight / 2 - 46) / 2 + GameCanvas.fontHeight;

        graphics.setColor(0x6E1180);
        graphics.fillRect(3, top, screenWidth - 6, 46);

        currentText = teamName(homeTeam, false);
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, screenWidth - 11, top + (46 - GameCanvas.fontHeight) / 2, 24, 1, 0x6E1180, 0xDDDDDD);

        graphics.drawImage(playerSprites[homeTeam][13], 11, top + 23, 6);

        int bottom = top + (centerY - GameCanvas.fontHeight);

        graphics.setColor(0x6E1180);
        graphics.fillRect(3, bottom, screenWidth - 6, 46);

        currentText = teamName(awayTeam, false);
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, 11, bottom + (46 - GameCanvas.fontHeight) / 2, 20, 1, 0x6E1180, 0xDDDDDD);

        graphics.drawImage(playerSprites[awayTeam][13], screenWidth - 11, bottom + 23, 10);

        currentText = texts[28];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY, 24, 1, 0x6E1180, 0xFFFFFF);

        currentText = "" + (5 - roundNumber) + texts[29];

        if(roundNumber == 5)
            currentText = texts[30];
        else if(roundNumber == 6)
            currentText = texts[31];
        else if(roundNumber == 7)
            currentText = texts[32];
        else if(roundNumber == 8)
            currentText = texts[33];

        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX - textWidth / 2, GameCanvas.fontHeight / 2, 20, 1, 0x6E1180, 0xFFFFFF);
    }

    final void drawScoreScreen(Graphics graphics)
    {
        int padding = (46 - GameCanvas.fontHeight * 2) / 3;
        int upperTop = (screenHeight / 2 - 46) / 2 + GameCanvas.fontHeight;
        int lowerTop = upperTop + (centerY - GameCanvas.fontHeight);

        // the leading team is shown on top
        int homeTop;

        if(homeScore < awayScore)
            homeTop = lowerTop;
        else
            homeTop = upperTop;

        graphics.setColor(0x6E1180);
        graphics.fillRect(3, homeTop, screenWidth - 6, 46);

        currentText = teamName(homeTeam, false);
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, screenWidth - 11, homeTop + padding, 24, 1, 0x6E1180, 0xDDDDDD);

        currentText = "     " + homeScore;
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, screenWidth - 11, homeTop + padding * 2 + GameCanvas.fontHeight, 24, 1, 0x6E1180, 0xDDDDDD);

        graphics.drawImage(playerSprites[homeTeam][13], 11, homeTop + 23, 6);

        int awayTop;

        if(homeScore < awayScore)
            awayTop = upperTop;
        else
            awayTop = lowerTop;

        graphics.setColor(0x6E1180);
        graphics.fillRect(3, awayTop, screenWidth - 6, 46);

        currentText = teamName(awayTeam, false);
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, screenWidth - 11, awayTop + padding, 24, 1, 0x6E1180, 0xDDDDDD);

        currentText = "     " + awayScore;
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, screenWidth - 11, awayTop + padding * 2 + GameCanvas.fontHeight, 24, 1, 0x6E1180, 0xDDDDDD);

        graphics.drawImage(playerSprites[awayTeam][13], 11, awayTop + 23, 6);

        if(quarter < 2)
            currentText = texts[28];
        else if(homeScore != awayScore)
            currentText = texts[34];
        else
            currentText = texts[35];

        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY, 24, 1, 0x6E1180, 0xFFFFFF);

        if(quarter < 2)
            currentText = texts[36];
        else
            currentText = texts[37];

        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, GameCanvas.fontHeight / 2, 24, 1, 0x6E1180, 0xFFFFFF);
    }

    final void drawMainMenu(Graphics graphics)
    {
        currentText = texts[38];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY - GameCanvas.fontHeight * 2 + GameCanvas.fontHeight / 2, 24, 1, 0x6E1180, 0xFFFFFF);

        currentText = texts[39];
        textWidth = GameCanvas.font.stringWidth(currentText);

        if(menuSelection == 1)
            canvas.drawText(graphics, currentText, centerX - 20, centerY + 1, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 20, centerY, 20, 1, 0x6E1180, 0xFFFFFF);

        currentText = texts[40];
        textWidth = GameCanvas.font.stringWidth(currentText);

        if(menuSelection == 2)
            canvas.drawText(graphics, currentText, centerX - 20, centerY + GameCanvas.fontHeight * 1 + 1, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 20, centerY + GameCanvas.fontHeight * 1, 20, 1, 0x6E1180, 0xFFFFFF);

        currentText = texts[41];
        textWidth = GameCanvas.font.stringWidth(currentText);

        if(menuSelection == 3)
            canvas.drawText(graphics, currentText, centerX - 20, centerY + GameCanvas.fontHeight * 2 + 1, 20, 1, 0x6E1180, 0xDDDDDD);
        else
            canvas.drawText(graphics, currentText, centerX - 20, centerY + GameCanvas.fontHeight * 2, 20, 1, 0x6E1180, 0xFFFFFF);

        graphics.drawImage(playerSprites[15][frameCounter / 2 % 2], centerX - 28, centerY - GameCanvas.fontHeight + menuSelection * GameCanvas.fontHeight + GameCanvas.fontHeight / 2, 3);
    }

    final void drawKickoffMessage(Graphics graphics)
    {
        if(roundNumber > 8)
        {
            roundIndex = 0;

            currentText = texts[42];
            textWidth = GameCanvas.font.stringWidth(currentText);
            canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY - GameCanvas.fontHeight * 2, 24, 1, 0x6E1180, 0xFFFFFF);

            currentText = texts[43];
            textWidth = GameCanvas.font.stringWidth(currentText);
            canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY, 24, 1, 0x6E1180, 0xDDDDDD);

            currentText = texts[44];
            textWidth = GameCanvas.font.stringWidth(currentText);
            canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY + GameCanvas.fontHeight * 2, 24, 1, 0x6E1180, 0xDDDDDD);
            return;
        }

        currentText = texts[45];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY - GameCanvas.fontHeight * 2, 24, 1, 0x6E1180, 0xFFFFFF);

        currentText = texts[46];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY, 24, 1, 0x6E1180, 0xDDDDDD);

        currentText = texts[47];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY + GameCanvas.fontHeight * 2, 24, 1, 0x6E1180, 0xDDDDDD);
    }

    final void drawLogo(Graphics graphics)
    {
        if(titleImage != null)
            graphics.drawImage(titleImage, screenWidth / 2, screenHeight / 2, 3);
    }

    final void drawCredits(Graphics graphics)
    {
        currentText = texts[48];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY - GameCanvas.fontHeight * 4, 24, 1, 0, 0xFFFFFF);

        currentText = texts[49];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY - GameCanvas.fontHeight * 3, 24, 1, 0, 0xFFFFFF);

        currentText = texts[50];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY - GameCanvas.fontHeight * 2, 24, 1, 0, 0xFFFFFF);

        currentText = texts[51];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY - GameCanvas.fontHeight * 0, 24, 1, 0, 0xFFFFFF);

        currentText = texts[52];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY + GameCanvas.fontHeight * 1, 24, 1, 0, 0xFFFFFF);

        currentText = texts[53];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY + GameCanvas.fontHeight * 2, 24, 1, 0, 0xFFFFFF);

        currentText = texts[54];
        textWidth = GameCanvas.font.stringWidth(currentText);
        canvas.drawText(graphics, currentText, centerX + textWidth / 2, centerY + GameCanvas.fontHeight * 3, 24, 1, 0, 0xFFFFFF);
    }

    protected final void saveSettings()
    {
        store.selectWrite(5);
        store.write(musicOn, 0);
        store.selectWrite(6);
        store.write(homeTeam, 0);
        store.selectWrite(7);
        store.write(difficulty, 0);
        store.selectWrite(8);
        store.write(roundNumber, 0);
        store.selectWrite(9);
        store.write(showEffects, 0);
        store.selectWrite(10);
        store.write(showTiles, 0);
        store.selectWrite(11);
        store.write(savedPoints, 0);
    }

    protected final void loadSaveData()
    {
        store.selectRead(12);
        teamAIndex = store.read();
        store.selectRead(13);
        teamAScore = store.read();
        store.selectRead(14);
        teamARounds = store.read();
        store.selectRead(15);
        teamBIndex = store.read();
        store.selectRead(16);
        teamBScore = store.read();
        store.selectRead(17);
        teamBRounds = store.read();
        store.selectRead(18);
        teamCIndex = store.read();
        store.selectRead(19);
        teamCScore = store.read();
        store.selectRead(20);
        teamCRounds = store.read();
    }

    protected final void saveHighScore()
    {
        // the table keeps three entries; a new score pushes lower ones down
        store.selectRead(13);

        int firstScore = store.read();

        if(firstScore >= savedPoints && firstScore != 0)
        {
            store.selectRead(16);

            int secondScore = store.read();

            if(secondScore >= savedPoints && secondScore != 0)
            {
                store.selectRead(19);

                int thirdScore = store.read();

                if(thirdScore < savedPoints || thirdScore == 0)
                {
                    store.selectWrite(18);
                    store.write(homeTeam, 0);
                    store.selectWrite(19);
                    store.write(savedPoints, 0);
                    store.selectWrite(20);
                    store.write(roundNumber, 0);
                }

                return;
            }

            store.selectWrite(18);
            store.write(teamBIndex, 0);
            store.selectWrite(19);
            store.write(teamBScore, 0);
            store.selectWrite(20);
            store.write(teamBRounds, 0);
            store.selectWrite(15);
            store.write(homeTeam, 0);
            store.selectWrite(16);
            store.write(savedPoints, 0);
            store.selectWrite(17);
            store.write(roundNumber, 0);
            return;
        }

        store.selectWrite(15);
        store.write(teamAIndex, 0);
        store.selectWrite(16);
        store.write(teamAScore, 0);
        store.selectWrite(17);
        store.write(teamARounds, 0);
        store.selectWrite(18);
        store.write(teamBIndex, 0);
        store.selectWrite(19);
        store.write(teamBScore, 0);
        store.selectWrite(20);
        store.write(teamBRounds, 0);
        store.selectWrite(12);
        store.write(homeTeam, 0);
        store.selectWrite(13);
        store.write(savedPoints, 0);
        store.selectWrite(14);
        store.write(roundNumber, 0);
    }

    protected final void loadSettings()
    {
        store.selectRead(5);
        musicOn = (byte)store.read();
        store.selectRead(6);
        homeTeam = (byte)store.read();
        store.selectRead(7);
        difficulty = store.read();
        store.selectRead(8);
        roundNumber = store.read();
        store.selectRead(9);
        showEffects = store.read();
        store.selectRead(10);
        showTiles = store.read();
        store.selectRead(11);
        savedPoints = store.read();

        awayTeam = (byte)((homeTeam + 1 + roundNumber) % 10);
    }

    final void drawStatusText(Graphics graphics)
    {
        int stringWidth = GameCanvas.font.stringWidth(statusText);

        canvas.drawText(graphics, statusText, centerX + stringWidth / 2, centerY - messageTimer, 24, 1, 0, 0xFFFFFF);

        if(messageTimer > 23 && hudTimer <= 0)
        {
            if(tackleFlag == 1)
            {
                restartPlay();
                tackleFlag = 0;
                messageTimer = 0;
                playPhase = 0;
                return;
            }

            if(goalFlag == 1)
            {
                restartKickoff(players[lastCarrier].team);
                goalFlag = 0;
                statusText = "Kick Off";
                messageTimer = 0;
                playPhase = 0;
                handoverCountHome = 0;
                handoverCountAway = 0;
                return;
            }

            if(tryFlag == 1)
            {
                setupConversion(players[lastCarrier].posX, players[lastCarrier].posY, players[lastCarrier].team);
                tryFlag = 0;
                playPhase = 0;
                messageTimer = 0;
                statusText = "Converting a Try..";
                ballLocked = 1;
                handoverCountHome = 0;
                handoverCountAway = 0;
                return;
            }

            if(tryFlag == 2)
            {
                restartKickoff(players[lastCarrier].team);
                tryFlag = 0;
                playPhase = 0;
                messageTimer = 0;
                statusText = "Kick ";
                handoverCountHome = 0;
                handoverCountAway = 0;
                return;
            }

            playPhase = 1;
            messageTimer = 0;
        }
    }

    public final void checkPause()
    {
        if(gameState != ww_Main.playState && screenId == ww_Main.gameScreen) gameState = ww_Main.playState;

        if(gameState == ww_Main.playState && !GameCanvas.current.isShown())
        {
            setScreen(1);
            menuSelection = 1;
        }
    }

    public final boolean navigateMenu(int itemCount)
    {
        if(!fireKey && !kickKey && !pauseKey && !zeroKey)
        {
            if(upArrow && screenId == 5)
            {
                teamScroll--;

                if(teamScroll < 1) teamScroll = 1;
            }
            else if(downArrow && screenId == 5)
            {
                teamScroll++;

                if(teamScroll > 12) teamScroll = 12;
            }

            if(screenId != 5 && upArrow || screenId == 5 && leftArrow)
            {
                menuSelection--;

                // skip entries that are not available
                if(menuSelection == 1 && screenId == 10 && matchMode == 1) menuSelection--;

                if(menuSelection == 2 && screenId == 3 && roundIndex <= 0) menuSelection--;

                if(menuSelection < 1) menuSelection = itemCount;

                teamScroll = 1;
            }
            else if(screenId != 5 && downArrow || screenId == 5 && rightArrow)
            {
                menuSelection++;

                if(menuSelection == 1 && screenId == 10 && matchMode == 1) menuSelection++;

                if(menuSelection == 2 && screenId == 3 && roundIndex <= 0) menuSelection++;

                if(menuSelection > itemCount)
                {
                    if(screenId == 10)
                    {
                        if(matchMode == 1)
                            menuSelection = 2;
                        else
                            menuSelection = 1;
                    }
                    else
                        menuSelection = 1;
                }

                teamScroll = 1;
            }

            return false;
        }

        return true;
    }

    protected final void handleSelect()
    {
        if(gameState == ww_Main.playState)
        {
            if(pauseKey)
            {
                setScreen(1);
                menuSelection = 1;
                return;
            }
        }
        else
        {
            switch(screenId)
            {
                case 0:
                    if(messageTimer > 20)
                    {
                        System.gc();

                        try
                        {
                            titleImage = Image.createImage("/titlechar2.png");
                            backgroundImage = Image.createImage("/titlechar3.png");
                        }
                        catch(Exception e)
                        {
                            backgroundImage = null;
                        }

                        loadAllImages();
                        System.gc();
                        loadAllImagesTiles();
                        screenId = 3;
                        return;
                    }
                    break;
                case 1:
                    if(navigateMenu(3))
                    {
                        switch(menuSelection)
                        {
                            case 1:
                                sound.play(0);
                                screenId = ww_Main.gameScreen;

                                if(!GameCanvas.commandsDisabled) GameCanvas.current.addCommand(ww_Main.pauseCommand);
                                break;
                            case 2:
                                matchMode = 1;
                                screenId = 10;
                                menuSelection = 2;
                                break;
                            case 3:
                                screenId = 3;
                                menuSelection = 1;
                                break;
                        }

                        return;
                    }
                    break;
                case 2:
                    screenId = 3;
                    menuSelection = 1;
                    return;
                case 3:
                    if(navigateMenu(6))
                    {
                        switch(menuSelection)
                        {
                            case 1:
                                sound.play(0);
                                homeTeam = (byte)(menuSelection - 1);
                                screenId = 5;
                                teamScroll = 1;
                                System.gc();
                                roundNumber = 0;
                                savedPoints = 0;
                                resetMatch();
                                gameClock = 0;
                                break;
                            case 2:
                                sound.play(2);
                                screenId = 4;
                                loadSettings();
                                roundNumber = roundIndex;
                                resetMatch();
                                gameClock = 0;
                                break;
                            case 3:
                                sound.play(2);
                                screenId = 6;
                                break;
                            case 4:
                                sound.play(2);
                                screenId = 11;
                                break;
                            case 5:
                                sound.play(2);
                                matchMode = 3;
                                screenId = 10;
                                menuSelection = 1;
                                break;
                            case 6:
                                saveSettings();
                                canvas.midlet.destroyApp(false);
                                break;
                        }

                        return;
                    }
                    break;
                case 4:
                    if(messageTimer > 20 && transitionTimer == 0)
                    {
                        transitionTimer = 2;
                        return;
                    }
                    break;
                case 5:
                    if(navigateMenu(10))
                    {
                        homeTeam = (byte)(menuSelection - 1);
                        screenId = 4;
                        sound.play(2);
                        awayTeam = (byte)((homeTeam + 1 + roundNumber) % 10);

                        if(awayTeam == homeTeam) awayTeam = (byte)((homeTeam + 1) % 10);

                        resetMatch();
                        return;
                    }

                    homeTeam = (byte)(menuSelection - 1);
                    return;
                case 6:
                    screenId = 3;
                    break;
                case 7:
                    if(messageTimer > 20)
                    {
                        if(quarter < 2)
                        {
                            playPhase = 0;
                            tackleFlag = 0;
                            goalFlag = 0;
                            tryFlag = 0;
                            messageTimer = 0;

                            if(quarter == 0)
                                statusText = texts[55];
                            else if(quarter == 1)
                                statusText = texts[57];

                            setupKickoff();
                            sound.play(0);

                            if(!GameCanvas.commandsDisabled) GameCanvas.current.addCommand(ww_Main.pauseCommand);

                            screenId = ww_Main.gameScreen;
                            return;
                        }

                        if(homeScore <= awayScore)
                        {
                            savedPoints += homeScore;
                            saveHighScore();
                            loadSaveData();
                            menuSelection = 1;
                            screenId = 2;
                            return;
                        }

                        savedPoints += homeScore;
                        roundNumber++;
                        roundIndex = roundNumber;

                        if(roundNumber > 8)
                        {
                            screenId = 2;
                            saveHighScore();
                            loadSaveData();
                            roundIndex = 0;
                            menuSelection = 1;
                            return;
                        }

                        awayTeam = (byte)((homeTeam + 1 + roundNumber) % 10);
                        screenId = 4;
                        resetMatch();
                        saveSettings();
                        return;
                    }
                    break;
                case 8:
                    if(messageTimer > 20 && transitionTimer == 0)
                    {
                        transitionTimer = 2;
                        titleImage = null;
                        return;
                    }
                    break;
                case 9:
                    if(messageTimer > 20)
                    {
                        messageTimer = 0;
                        screenId = 8;
                        sound.play(0);
                        return;
                    }
                    break;
                case 10:
                    if(navigateMenu(5))
                    {
                        switch(menuSelection)
                        {
                            case 1:
                                roundNumber = 0;
                                roundIndex = 0;
                                difficulty++;

                                if(difficulty > 3) difficulty = 1;
                                break;
                            case 2:
                                if(musicOn == 0)
                                {
                                    musicOn = 1;
                                    break;
                                }

                                musicOn = 0;
                                sound.stop();
                                break;
                            case 3:
                                if(showEffects == 0)
                                {
                                    showEffects = 1;
                                    break;
                                }

                                showEffects = 0;
                                break;
                            case 4:
                                if(showTiles == 0)
                                {
                                    showTiles = 1;
                                    break;
                                }

                                showTiles = 0;
                                break;
                            case 5:
                                saveSettings();
                                sound.play(2);
                                screenId = matchMode;
                                menuSelection = 1;
                                break;
                        }

                        return;
                    }
                    break;
                case 11:
                    screenId = 3;
                    return;
            }
        }
    }
}
