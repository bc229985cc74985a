/*
 * Runs a two-sided bubble game on one canvas: rows of coloured bubbles are pushed in from the left
 * and right edges, and a cannon in the two-cell channel between leftEdge and rightEdge picks
 * bubbles out of one side and shoots them back, popping orthogonal groups of three or more. run()
 * is one endless loop that switches on the integer field state. keyPressed and keyReleased only
 * set held-key flags or switch state; applyKeys turns those flags into state changes once per
 * frame. All drawing goes into the off-screen image backBuffer, and paint copies it to the screen
 * and overlays the blinking aim marker and the score popup. The constructor, loadAssets and
 * resetGame must run in that order, because loadAssets computes the cell size, grid size and back
 * buffer that everything else reads, and most of that geometry lives in static fields.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class GameCanvas extends Canvas implements Runnable {

    // === Screen & drawing ===
    private int screenWidth;
    private int screenHeight;
    /**
     * Off-screen image that every game drawing call targets; paint copies it to the screen in one
     * drawImage, so the screen never shows a half-drawn frame.
     */
    private Image backBuffer;
    /**
     * Graphics of backBuffer shared by all drawing helpers. setClip replaces the clip, and each
     * helper sets its own clip before drawing, so a helper never relies on the clip left behind by
     * the previous one.
     */
    private Graphics backGraphics;
    private Font font;

    // === Playfield size ===
    private static int playWidth;
    private static int playHeight;
    private static int originX;
    /**
     * Computed in loadAssets as (screenHeight - playHeight) / 2. The constructor always sets
     * playHeight to screenHeight, so this comes out 0 and the translations that use it are zero in
     * practice.
     */
    private static int originY;

    // === Game state ===
    public int score;
    /**
     * Drives the run loop: 22 splash, 0 idle, 1 play, 20 shoot, 2 shot in flight, 3 pop animation,
     * 4 compaction, 14 back to play, 19 picked bubble travelling, 21 pick, 5 game over, 7 pause
     * overlay, 8 resume, 10 next level, 12 new game, 16 restart level timers, 18 high-score
     * scroll, 15 key guide. keyPressed and applyKeys write it from outside the loop.
     */
    public int state;
    /**
     * Saved by keyPressed when key 0 pauses; state 8 restores it after repainting everything.
     */
    private int stateBeforePause;
    private boolean needsRepaint;
    public static boolean fastMode = false;
    public static boolean musicOn = false;
    /**
     * When false, the flight state calls sleep(0) after each step to yield the thread; when true,
     * the flight loop runs without yielding.
     */
    public static boolean fastAnimation;

    // === Input ===
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean downHeld;
    private boolean upHeld;
    /**
     * Set on key press and cleared both by keyReleased and by applyKeys after one use, so one
     * press of fire switches the cannon side exactly once even if the key is held.
     */
    private boolean fireHeld;

    // === Fonts & effects ===
    private BitmapFont bitmapFont;
    /**
     * True while the pause overlay is up. keyPressed normally ignores keys in state 0, but lets
     * them through while paused so key 0 can resume.
     */
    private boolean paused;
    private Form highScoreForm;
    public TextField nameField;

    // === High score screen ===
    public HighScoreTable highScores;
    /**
     * Vertical position of highScoreImage while it scrolls in during state 18; showHighScores
     * starts it at screenHeight and each pass moves it up 2 px.
     */
    private int scrollY;
    private Image highScoreImage;

    // === Cannon ===
    private Image[] cannonImages;
    /**
     * Height of the bottom strip holding score and level: 22, 14 or 8 px depending on the size
     * class picked in the constructor. The playable area is playHeight minus this.
     */
    private static int statusBarHeight;
    /**
     * Set by applyKeys when the cannon moves up or down; the loops that poll keys then redraw the
     * cannon once and clear it.
     */
    private boolean needsRedraw;
    private int cannonX;
    private int cannonY;
    /**
     * Y of the cannon image currently on the back buffer; drawCannon erases a strip at this height
     * before drawing at cannonY, then copies cannonY into it.
     */
    private int previousCannonY;
    private int cannonImageWidth;
    private int cannonImageHeight;
    /**
     * Half of the width left over after whole columns, e.g. a 128 px play area with 12 px cells
     * has 10 columns, 8 px left over, offset 4.
     */
    private int gridOffsetX;
    public int cannonSide; // 0 = shoots right, 1 = shoots left

    // === Bubble field ===
    private static int cellWidth; // cell size
    /**
     * Cell height and cellWidth are set together in loadAssets to 16, 12 or 8 px by size class, so
     * cells are square.
     */
    private static int cellHeight;
    public static int columns; // grid width in cells
    public static int rows;    // grid height in cells
    /**
     * grid[col][row] holds a colour index or -1 for empty. It is allocated one column and one row
     * larger than columns by rows; inBounds only admits the smaller range, so the extra row and
     * column act as spare border.
     */
    public byte[][] grid;
    /**
     * Marks cells already counted by popConnected with 1. The landing code fills it with -1 over
     * the columns by rows range before every flood fill.
     */
    private byte[][] visited;
    /**
     * Colour that popConnected matches; copied from the landed cell just before the fill starts.
     */
    private int targetColor;
    /**
     * posX and posY record where the cannon was at reset and are used by drawNextBubble; posZ
     * holds the loaded bubble colour, or -1 when the cannon is empty.
     */
    public Point3D cannon;
    /**
     * The one moving bubble: a shot in state 2 or a picked bubble travelling to the cannon in
     * state 19. null when nothing moves; state 20 refuses to shoot unless it is null.
     */
    private Mover flyingBubble;
    /**
     * Backing storage for nodeStack. popConnected stores cells only while count is below
     * nodeStack.elements.length, but its returned total still includes every matched cell.
     */
    private Point2D[] nodePool = new Point2D[50];
    /**
     * Holds the cells recorded by the last flood fill; count is the number recorded, and state 3
     * walks them to animate and clear the pop.
     */
    private CellStack nodeStack = new CellStack(nodePool);
    private Point2D currentNode;
    public Thread gameThread;
    private long startTime;
    /**
     * Number of colours used for new bubbles; randomInt returns 0 to colorCount - 1. Set by
     * setLevel and capped at 8.
     */
    private static int colorCount;
    private int shotSpeed;
    /**
     * Colour of the popping group; selects the row of explodeImage during the animation.
     */
    private int popColor;
    private static Random rng;
    /**
     * Sprite strip with one frame per colour, frames cellWidth + 1 px apart. Each draw clips to
     * one cell and shifts the strip left by color * (cellWidth + 1), e.g. colour 2 with 12 px
     * cells is drawn at x - 26.
     */
    private Image bubbleImage;
    /**
     * Sheet of explosion frames: the column is the animation phase and the row the colour, with a
     * spacing of 11, 17 or 9 px for size classes 2, 1 and 4.
     */
    private Image explodeImage;

    // === Animation ===
    private int explodePhase;
    /**
     * With explodePhase, runs the pop animation: phase starts at 0 with step 1, climbs 0, 1, 2, 3,
     * hits 4 so the step flips and it returns to 3, then goes down 2, 1, 0, -1. The frame drawn at
     * -1 erases the cells and ends the animation.
     */
    private int explodeStep;
    public boolean demoMode;
    /**
     * Landing cell of a shot, or of the aim preview, written by collides. When no target exists it
     * is parked at -screenWidth * screenHeight, e.g. -16384 on a 128 by 128 screen, so the aim
     * marker drawn from it falls far off screen.
     */
    private int targetCol;
    private int targetRow;
    /**
     * With fallbackRow, the landing cell collides uses when the edge cell hit and grid[0][0] are
     * both occupied.
     */
    private int fallbackCol;
    private int fallbackRow;
    /**
     * Counts paint calls down from blinkPeriod; each time it reaches 0 the aim marker flips on or
     * off, so with period 4 the marker toggles every fourth paint.
     */
    private int blinkCounter;
    private int blinkPeriod;
    private int frameCounter;
    private boolean blinkOn;
    /**
     * Cycles 0 to 3 while a bubble is flying; wrapped at 4 on every step.
     */
    private int animFrame = 0;
    /**
     * With cellRow, the output of toCell; collides reads both right after calling it.
     */
    private int cellCol;
    private int cellRow;
    /**
     * Toggled by the star key. When true, drawCannon simulates a shot to find the landing cell and
     * paint blinks the loaded bubble there.
     */
    private boolean showAim = false;
    private boolean showHelp;
    /**
     * Counts auto-repeats of key code -6 in state 17; the fourth repeat toggles showHelp and
     * resets the count.
     */
    private int repeatCount;

    // === Playfield geometry ===
    private static int leftEdge;  // px where the left region ends
    /**
     * leftEdge and rightEdge bound the two-cell channel the cannon lives in, from (columns / 2 -
     * 1) and (columns / 2 + 1) cells. With 10 columns of 12 px they are 48 and 72, so columns 4
     * and 5 form the channel.
     */
    private static int rightEdge; // px where the right region starts

    // Row drop timing
    private int rowScrollSpeed;
    private int rowScrollSpeedB;

    // Seconds between row drops, per level
    private int[] levelDelays = { 0,18,12,12,12,10,10,16,12,10,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14,14 };

    /**
     * Time of the last row push. The main loop compares the seconds since then with
     * levelDelays[level] and pushes a row when it is exceeded.
     */
    private long lastRowDropTime;
    /**
     * Side that receives the next row push; flipped after each push, so pushes alternate left and
     * right. The timer bar in the status strip is drawn on this side.
     */
    private boolean dropFromLeft;

    // Level and timing
    public int level;
    /**
     * Seconds since levelStartTime at which each level ends: level n ends once the elapsed time
     * exceeds levelTimes[n - 1]. The guard level < length means levels 15 and above never advance.
     */
    private static int[] levelTimes = {
            60, 140, 320, 560, 640, 740, 900, 1140, 1380, 1820, 2060, 2300, 2540, 2780, 3020
    };
    /**
     * Set only in states 12 and 16; state 10 does not reset it, so the thresholds in levelTimes
     * are measured from the start of the run, not of each level.
     */
    private long levelStartTime;

    // Initial setup per level
    public int pendingLeftRows;
    /**
     * With pendingLeftRows, the number of rows each side may still push in this level. addRowLeft
     * and addRowRight decrement it and leave the grid alone once it reaches 0.
     */
    public int pendingRightRows;
    private int leftRowsPerLevel;
    private int rightRowsPerLevel;
    /**
     * Rows per side for each level, indexed by level; setLevel uses the last entry for any level
     * past the end.
     */
    private static int[] rowsPerLevel = {
            5, 10, 15,  5, 10, 15, 10, 15, 20,  10, 15, 20, 15,
            20, 25, 15, 20, 25, 15, 20, 25, 20, 30, 40,
            20, 30, 40
    };

    // Scoring/combos
    public int combo;
    /**
     * Number of picked bubbles when the shot left the cannon; on landing that many bubbles are
     * placed in a line. The placing loop counts it down and the landing code restores it from a
     * copy.
     */
    private int savedCombo;

    // === MIDlet ===
    private PickNShootII midlet;
    private Image background;
    /**
     * Shown only while state is 22; keyPressed sets it to null when leaving the splash.
     */
    private Image splash;

    // === UI layout ===
    public static int sizeClass;
    /**
     * Directory prefix for every image resource, chosen by size class in the constructor.
     */
    public static String devicePath = "";

    // Score popup
    private int popupTimer;
    /**
     * Counts paint calls down from 15 after a pop; while positive, paint draws popupValue at
     * originY + popupY + popupTimer - 20, so the number starts 5 px above the cell and rises 1 px
     * per paint to 19 px above.
     */
    private int popupX;
    private int popupY;
    private int popupValue;

    // === Loading progress ===
    public static int totalAssets = 7;
    /**
     * loadAssets increments this after each image it loads; paint shows the progress bar while it
     * is below totalAssets and the prompt once it is not, and keyPressed leaves the splash only
     * when the two are equal.
     */
    public static int loadedAssets = 0;

    static {
        // sine values scaled to 255; not referenced
        short[] sinTable = {
            0, 6, 12, 18, 25, 31, 37, 43, 49, 56, 62, 68, 74, 80, 86, 92, 97, 103, 109, 115,
            120, 126, 131, 136, 142, 147, 152, 157, 162, 167, 171, 176, 180, 185, 189, 193, 197, 201, 205,
            209, 212, 216, 219, 222, 225, 228, 231, 233, 236, 238, 240, 243, 244, 246, 248, 249, 251, 252,
            253, 254, 254, 255, 255, 255, 255, 255, 255, 255, 254, 254, 253, 252, 251, 249, 248, 246, 245,
            243, 241, 238, 236, 234, 231, 228, 225, 222, 219, 216, 213, 209, 205, 201, 198, 194, 189, 185,
            181, 176, 172, 167, 162, 157, 152, 147, 142, 137, 131, 126, 120, 115, 109, 104, 98, 92, 86,
            80, 74, 68, 62, 56, 50, 44, 37, 31, 25, 19, 12, 6, 0,
            -5, -12, -18, -24, -30, -37, -43, -49, -55, -61, -67, -73, -79, -85, -91, -97, -103, -109, -114, -120,
            -125, -131, -136, -141, -147, -152, -157, -162, -166, -171, -176, -180, -185, -189, -193, -197,
            -201, -205, -208, -212, -215, -219, -222, -225, -228, -231, -233, -236, -238, -240, -242, -244,
            -246, -248, -249, -250, -252, -253, -254, -254, -255, -255, -255, -255, -255, -255, -255, -254,
            -254, -253, -252, -251, -249, -248, -246, -245, -243, -241, -239, -236, -234, -231, -228, -226, -223, -219, -216,
            -213, -209, -206, -202, -198, -194, -190, -185, -181, -177, -172, -167, -162, -158, -153, -148,
            -142, -137, -132, -126, -121, -115, -110, -104, -98, -92, -86, -81, -75, -69, -62, -56, -50,
            -44, -38, -32, -25, -19, -13, -7, 0, 5, 11, 18, 24, 30, 36, 42, 49, 55, 61, 67, 73, 79, 85, 91, 97,
            102, 108, 114, 119, 125, 130, 136, 141, 146, 151, 156, 161, 166, 171, 175, 180, 184, 189, 193, 197,
            201, 205, 208, 212, 215, 219, 222, 225, 228, 231, 233, 236, 238, 240, 242, 244, 246, 248,
            249, 250, 252, 253, 253, 254, 255, 255, 255
        };
    }

    /**
     * Sizes the playfield to the canvas, picks a size class and resource directory, loads the
     * splash and enters state 22; assets are loaded later by loadAssets.
     */
    public GameCanvas(PickNShootII midlet) {
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Width alone picks the class: 170 px or more gives class 1 with a 22 px status bar, 120
        // to 169 gives class 2 with 14 px, anything smaller class 4 with 8 px; e.g. a 128 px wide
        // screen is class 2.
        if (screenWidth >= 170) {
            playWidth = screenWidth;
            playHeight = screenHeight;
            sizeClass = 1;
            statusBarHeight = 22;
            devicePath = "/7650";
        } else if (screenWidth >= 120) {
            playWidth = screenWidth;
            playHeight = screenHeight;
            sizeClass = 2;
            statusBarHeight = 14;
            devicePath = "/7210";
        } else {
            playWidth = screenWidth;
            playHeight = screenHeight;
            sizeClass = 4;
            statusBarHeight = 8;
            devicePath = "/3510";
        }
        // If the splash image cannot be loaded, splash stays null and paint returns without
        // drawing during state 22.
        try {
            splash = Image.createImage(devicePath + "/splash.png");
        } catch (Exception e) {

        }
        // State 22 makes the run loop repaint the splash every 200 ms and makes keyPressed wait
        // for loading to finish.
        state = 22;
        frameCounter = 0;
    }

    /**
     * Loads the sprite images, sets cell size by size class, derives grid size, channel edges and
     * cannon start, builds the back buffer with its background and guide lines, and creates the
     * high-score form. resetGame and all drawing depend on what is set here.
     */
    public final void loadAssets() {
        try {
            // Asks for garbage collection before loading the larger images.
            System.gc();

            cannonImages = new Image[2];
            cannonImages[0] = Image.createImage(devicePath + "/cannon_right.png");
            loadedAssets++;
            requestRepaint();

            cannonImages[1] = Image.createImage(devicePath + "/cannon_left.png");
            loadedAssets++;
            requestRepaint();

            // Width and height of the right-facing image are used for both orientations.
            cannonImageWidth = cannonImages[0].getWidth();
            cannonImageHeight = cannonImages[0].getHeight();

            explodeImage = Image.createImage(devicePath + "/bexplode.png");
            loadedAssets++;
            requestRepaint();

            Image statusImg = Image.createImage(devicePath + "/status.png");
            loadedAssets++;
            requestRepaint();

            bubbleImage = Image.createImage(devicePath + "/pc.png");
            loadedAssets++;
            requestRepaint();

            // セルサイズの調整
            if (sizeClass == 2) {
                // 7210用
                cellWidth = 12;
                cellHeight = 12;
            } else if (sizeClass == 1) {
                // 7650用
                cellWidth = 16;
                cellHeight = 16;
            } else if (sizeClass == 4) {
                // 3510用
                cellWidth = 8;
                cellHeight = 8;
            }

        } catch (Exception ex) {

        }

        // Whole cells across, and rows in the area above the status bar plus one. E.g. class 2 at
        // 128 by 128: columns = 128 / 12 = 10, rows = (128 - 14) / 12 + 1 = 10, and the last row,
        // index rows - 1, overlaps the status bar; most row loops stop before it.
        columns = playWidth / cellWidth;
        rows = ((playHeight - statusBarHeight) / cellHeight) + 1;

        // With 10 columns of 12 px: leftEdge = (5 - 1) * 12 = 48 and rightEdge = (5 + 1) * 12 =
        // 72, a channel two cells wide in the middle.
        leftEdge = (columns / 2 - 1) * cellWidth;
        rightEdge = (columns / 2 + 1) * cellWidth;

        originX = 0;
        originY = (screenHeight - playHeight) / 2;

        // The cannon's left edge starts at the channel's left boundary; cannonX is not changed
        // after resetGame.
        cannonX = leftEdge;
        cannonY = playHeight - statusBarHeight;

        // Off-screen buffer
        backBuffer = Image.createImage(screenWidth, screenHeight);
        backGraphics = backBuffer.getGraphics();
        translateTo(backGraphics, 0, originY);
        backGraphics.setClip(0, 0, playWidth, playHeight);

        try {
            background = Image.createImage(devicePath + "/background.png");
            loadedAssets++;
            requestRepaint();

        } catch (Exception e) {

        }
        // Background, then dotted guide lines: the two channel borders, a top line, row separators
        // outside the channel on both sides, and a closing line at (rows - 1) * cellHeight.
        // drawGrid and drawBackgroundRect repeat this same sequence so erased areas get their
        // lines back.
        backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        backGraphics.setStrokeStyle(Graphics.DOTTED);
        backGraphics.setColor(0x000001);

        // Grid Lines
        backGraphics.drawLine(originX + leftEdge, originY, originX + leftEdge, originY + (rows - 1) * cellHeight);
        backGraphics.drawLine(originX + rightEdge, originY, originX + rightEdge, originY + (rows - 1) * cellHeight);
        backGraphics.drawLine(0, originY, originX + screenWidth, originY);
        for (int i = 0; i < rows; i++) {
            backGraphics.drawLine(0, i * cellHeight, originX + leftEdge, i * cellHeight);
            backGraphics.drawLine(originX + rightEdge, i * cellHeight, playWidth, i * cellHeight);
        }
        backGraphics.drawLine(0, (rows - 1) * cellHeight, playWidth, (rows - 1) * cellHeight);

        // Class 1 uses a large bold font; the others a small plain one. drawScore and drawLevel
        // centre text in the status strip using this font's height.
        if (sizeClass == 1) {
            font = Font.getFont(Font.FACE_PROPORTIONAL,
                    Font.STYLE_BOLD,
                    Font.SIZE_LARGE);
        } else {
            font = Font.getFont(Font.FACE_PROPORTIONAL,
                    Font.STYLE_PLAIN,
                    Font.SIZE_SMALL);
        }
        backGraphics.setFont(font);

        rng = new Random();
        // Allocated here so drawing works before the first reset; resetGame allocates them again
        // and fills grid with -1.
        grid = new byte[columns + 1][rows + 1];
        visited = new byte[columns + 1][rows + 1];

        rowScrollSpeed = 20;
        rowScrollSpeedB = 20;
        combo = 0;

        // === High score form ===
        highScoreForm = new Form("New High Score");
        nameField = new TextField("Your name (max. 3 char):", null, 3, TextField.ANY);

        nameField.setString("");
        highScoreForm.append(nameField);
        highScoreForm.setCommandListener(midlet);
    }

    /**
     * Builds the bitmap font used for the combo counter and the class 4 status text, after asking
     * for garbage collection.
     */
    public final void loadBitmapFont() {
        System.gc();
        bitmapFont = new BitmapFont();
    }

    /**
     * Starts a fresh game: clears the playfield, resets input, score, combo and popup, centres the
     * cannon on the middle row, empties the grid and the cannon, and redraws. It does not set
     * state; the caller chooses the next state, e.g. 12 to start play.
     */
    public final void resetGame() {
        try {
            translateTo(backGraphics, 0, originY);
            drawBackgroundRect(backGraphics, 0, 0, playWidth, playHeight);

            shotSpeed = 3;
            blinkPeriod = 4;
            leftHeld = false;
            rightHeld = false;
            downHeld = false;

            showAim = false;
            demoMode = false;

            popupX = 0;
            popupY = 0;
            popupValue = 0;
            popupTimer = 0;

            cannonSide = 0;
            score = 0;
            combo = 0;
            savedCombo = 0;

            // Parks the target far outside the grid so no aim marker shows until a simulation sets
            // it.
            targetCol = targetRow = -screenWidth * screenHeight;
            needsRedraw = false;
            paused = false;

            gridOffsetX = playWidth - columns * cellWidth;
            gridOffsetX /= 2;

            cannonX = leftEdge;
            // Centres the cannon image on the middle row: with 10 rows, 12 px cells and a 20 px
            // image, (10 / 2) * 12 - 10 + 6 = 56, and 56 + 10 = 66 is the middle of row 5.
            cannonY = (rows / 2) * cellHeight - cannonImageHeight / 2 + cellHeight / 2;
            previousCannonY = cannonY;

            // Fills every cell including the spare column and row with -1, since a new byte array
            // starts at 0, which is a colour.
            grid = new byte[columns + 1][rows + 1];
            visited = new byte[columns + 1][rows + 1];
            flyingBubble = null;
            for (int z = 0; z <= columns; z++) {
                for (int j = 0; j <= rows; j++) {
                    grid[z][j] = -1;
                }
            }

            // Level 0 means no level has started; state 12 increments it to 1 before play begins.
            level = 0;
            drawBackgroundRect(backGraphics, 0, 0, playWidth, playHeight);

            // The cannon starts empty (posZ -1), so the first action must be a pick.
            cannon = new Point3D(cannonX, cannonY, -1);
            drawNextBubble();
            redrawAll();
            startTime = System.currentTimeMillis();
        } catch (Exception ex) {

        }
    }

    /**
     * The game thread's loop: each pass handles the current state and usually switches to the
     * next. Exceptions anywhere end the loop silently, because the catch sits outside the while.
     */
    public final void run() {
        System.gc();
        long last = System.currentTimeMillis();
        try {
            while (true) {
                // Frame counter used to draw flying bubbles every third pass and to blink the
                // splash prompt.
                frameCounter++;
                switch (state) {
                    case 0: // Idle
                        sleep(20);
                        break;

                    case 1: { // Main loop

                        // Seconds since the run started; e.g. at level 1 the level ends once more
                        // than 60 s have passed, and state 10 then raises the level.
                        long totalRunTime = (System.currentTimeMillis() - levelStartTime) / 1000L;
                        if (level < levelTimes.length
                                && totalRunTime > levelTimes[level - 1]) {
                            state = 10;
                        }
                        if (!demoMode) {

                            // Seconds since the last push against this level's delay; e.g. level 2
                            // waits 12 s, or 24 s on class 1 where the delay is doubled.
                            long lastDropSec = (System.currentTimeMillis() - lastRowDropTime) / 1000L;
                            long levelDelay = levelDelays[level];
                            if(sizeClass == 1){
                                levelDelay*=2;
                            }
                            if (lastDropSec > levelDelay) {
                                lastRowDropTime = System.currentTimeMillis();
                                // Before pushing, any bubble in the innermost column on that side
                                // ends the game. For the left side the formula gives leftEdge /
                                // cellWidth - 1, e.g. (48 - 13) / 12 + 1 = 3; the same formula on
                                // rightEdge 72 gives (72 - 13) / 12 + 1 = 5.
                                if (dropFromLeft) {
                                    int leftColumn = (leftEdge - cellWidth - 1) / cellWidth + 1;
                                    for (int row = 0; row < (rows - 1); row++) {
                                        if (grid[leftColumn][row] != -1) {
                                            state = 5; // GAME OVER
                                        }
                                    }
                                    if (pendingLeftRows > 0) {
                                        addRowLeft();
                                    }
                                } else {
                                    int rightColumn = (rightEdge - cellWidth - 1) / cellWidth + 1;
                                    for (int row = 0; row < (rows - 1); row++) {
                                        if (grid[rightColumn][row] != -1) {
                                            state = 5; // GAME OVER
                                        }
                                    }
                                    if (pendingRightRows > 0) {
                                        addRowRight();
                                    }
                                }
                                dropFromLeft = !dropFromLeft;
                            }

                            // HP Bar
                            if (sizeClass == 4) {
                                drawBackgroundRect(backGraphics, 0, playHeight - statusBarHeight, playWidth, 2);
                                if (dropFromLeft) {
                                    backGraphics.setColor(0xFCFCFC);
                                    backGraphics.fillRect(0, playHeight - statusBarHeight, leftEdge, 2);
                                    backGraphics.setColor(0xFF0000);
                                    backGraphics.fillRect(0, playHeight - statusBarHeight,
                                            (int) ((levelDelay - lastDropSec) * leftEdge / levelDelay), 3);
                                } else {
                                    backGraphics.setColor(0xFCFCFC);
                                    backGraphics.fillRect(rightEdge, playHeight - statusBarHeight, (playWidth - rightEdge), 2);

                                    backGraphics.setColor(0xFF0000);
                                    int barStart = rightEdge + (int) (lastDropSec * (playWidth - rightEdge) / levelDelay);
                                    backGraphics.fillRect(barStart, playHeight - statusBarHeight, (playWidth - barStart), 2);
                                }
                            } else {
                                drawBackgroundRect(backGraphics, 0, playHeight - statusBarHeight - 3, playWidth, 3);
                                if (dropFromLeft) {
                                    backGraphics.setColor(0xFCFCFC);
                                    backGraphics.fillRect(0, playHeight - statusBarHeight - 3, leftEdge, 3);
                                    backGraphics.setColor(0xFF0000);
                                    backGraphics.fillRect(0, playHeight - statusBarHeight - 3,
                                            (int) ((levelDelay - lastDropSec) * leftEdge / levelDelay), 3);
                                } else {
                                    backGraphics.setColor(0xFCFCFC);
                                    backGraphics.fillRect(rightEdge, playHeight - statusBarHeight - 3, (playWidth - rightEdge), 3);

                                    backGraphics.setColor(0xFF0000);
                                    int barStart = rightEdge + (int) (lastDropSec * (playWidth - rightEdge) / levelDelay);
                                    backGraphics.fillRect(barStart, playHeight - statusBarHeight - 3, (playWidth - barStart), 3);
                                }
                            }
                            // Draws the cannon, shows the frame, waits 100 ms, then polls keys; a
                            // move seen by applyKeys redraws the cannon before the second repaint.
                            drawCannon(backGraphics);
                            requestRepaint();
                            sleep(100);
                            applyKeys();
                            if (needsRedraw) {
                                needsRedraw = false;
                                drawCannon(backGraphics);
                            }
                            requestRepaint();
                        } else {
                            // Demo mode goes to state 17, which has no case in this switch, so the
                            // loop only counts frames there until state changes elsewhere.
                            state = 17;
                        }
                        // Busy-waits until at least 100 ms, or 150 ms on class 1, have passed
                        // since the last frame of this state, then records the time for the next
                        // frame.
                        int frameTime = 100;
                        if (sizeClass == 1) {
                            frameTime = 150;
                        }
                        while (System.currentTimeMillis() - last < frameTime) {
                            continue;
                        }
                        last = System.currentTimeMillis();
                        break;
                    }

                    // Shot in flight. Keys are polled at most once per frame time so the cannon
                    // can still move while the bubble travels; left and right have no effect here
                    // because applyKeys only acts on them in state 1.
                    case 2: { // Flying bubble
                        int frameTime = 100;
                        if (sizeClass == 1) {
                            frameTime = 150;
                        }
                        if (System.currentTimeMillis() - last > frameTime) {
                            applyKeys();
                            if (needsRedraw) {
                                needsRedraw = false;
                                drawCannon(backGraphics);
                            }
                            last = System.currentTimeMillis();
                        }

                        // * Collision
                        if (flyingBubble != null) {
                            // Erases the bubble at its current cell before moving it; collides
                            // then checks the new position and writes targetCol and targetRow.
                            drawBackgroundRect(backGraphics, flyingBubble.posX, flyingBubble.posY, cellWidth, cellHeight);
                            flyingBubble.move();
                            if (collides(flyingBubble)) {
                                // A landing above the top clamps to row 0.
                                if (targetRow < 0) {
                                    targetRow = 0;
                                }
                                int firstCol = targetCol;
                                int combo0 = savedCombo;
                                // The loop places savedCombo bubbles in a row, stepping away from
                                // the cannon, and it runs at least once even when savedCombo is 0.
                                // Every placed cell takes the colour of the first landed cell
                                // grid[firstCol][targetRow]. The step after the loop moves targetCol back
                                // onto the last placed cell, and the flood fill starts from that
                                // cell.
                                do {
                                    grid[targetCol][targetRow] = (byte) flyingBubble.color;

                                    // * Drawing
                                    drawBubble(targetCol, targetRow, grid[firstCol][targetRow]);
                                    if (cannonSide == 0) {
                                        targetCol--;
                                    } else {
                                        targetCol++;
                                    }
                                } while (--savedCombo > 0);
                                if (cannonSide == 0) {
                                    targetCol++;
                                } else {
                                    targetCol--;
                                }

                                requestRepaint();
                                startTime += System.currentTimeMillis();
                                nodeStack.count = 0;
                                // The placing loop counted savedCombo down; restoring it lets the
                                // pop check compare the group size with the number of bubbles just
                                // placed.
                                savedCombo = combo0;
                                nodeStack.count = 0;
                                // Resets the visited marks over the range inBounds admits, so the
                                // fill can revisit every cell.
                                for (int r = 0; r < columns; r++) {
                                    for (int q = 0; q < rows; q++) {
                                        visited[r][q] = -1;
                                    }
                                }
                                targetColor = grid[targetCol][targetRow];
                                // popConnected returns the size of the orthogonally connected
                                // group of targetColor and records its cells in nodeStack.
                                int popcounter = popConnected(targetCol, targetRow);
                                // A group pops only if it has 3 or more cells and is larger than
                                // the placed line: shooting 3 picked bubbles into a space touching
                                // no other bubble of that colour gives 3 == 3 and nothing pops,
                                // while touching one more gives 4 and all pop. Clearing count
                                // makes state 3 skip straight back to play.
                                if (popcounter >= 3) {
                                    if (popcounter == savedCombo) {
                                        nodeStack.count = 0;
                                    } else {
                                        popColor = grid[targetCol][targetRow];
                                    }
                                } else {
                                    nodeStack.count = 0;
                                }
                                combo = 0;

                                flyingBubble = null;
                                explodePhase = 0;
                                explodeStep = 1;
                                // State 3 plays the pop animation, unless the channel checks below
                                // switch to game over.
                                state = 3;

                                // Game over when a bubble reaches either edge column
                                int leftColumn = leftEdge / cellWidth;
                                for (int row = 0; row < (rows - 1); row++) {
                                    if (grid[leftColumn][row] != -1) {
                                        state = 5; // GAME OVER
                                    }
                                }
                                int rightColumn = rightEdge / cellWidth - 1;
                                for (int row = 0; row < (rows - 1); row++) {
                                    if (grid[rightColumn][row] != -1) {
                                        state = 5; // GAME OVER
                                    }
                                }
                                // The score popup appears at the landing cell, after which the
                                // target is parked off-grid again.
                                popupX = cellWidth * targetCol;
                                popupY = cellHeight * targetRow;
                                targetCol = -screenWidth * screenHeight;
                                targetRow = -screenWidth * screenHeight;
                            } else {
                                // No collision yet: the bubble is redrawn only every third pass,
                                // and the cannon is drawn over it again only when cannonSide is 0.
                                if (++animFrame >= 4) {
                                    animFrame = 0;
                                }
                                if (frameCounter % 3 == 0) {
                                    drawFlying(backGraphics);
                                    if (cannonSide == 0) {
                                        drawCannon(backGraphics);
                                    }
                                    requestRepaint();
                                }
                            }
                        }
                        // sleep(0) yields the thread between flight steps unless fastAnimation is
                        // set.
                        if (!fastAnimation) {
                            sleep(0);
                        }
                        break;
                    }

                    // Pop animation: each pass draws one explosion frame over every recorded cell,
                    // with explodePhase choosing the frame, until the phase reaches -1 and the
                    // cells are erased and scored.
                    case 3: { // Popping animation
                        int frameTime = 100;
                        if (sizeClass == 1) {
                            frameTime = 150;
                        }
                        if (System.currentTimeMillis() - last > frameTime) {
                            applyKeys();
                            if (needsRedraw) {
                                needsRedraw = false;
                                drawCannon(backGraphics);
                            }
                            last = System.currentTimeMillis();
                        }

                        // * Animation
                        if (nodeStack.count > 0) {
                            // Rewinds position to count - 1 so the do loop walks the recorded
                            // cells again on each pass; count itself is kept for the scoring step.
                            nodeStack.position = nodeStack.count - 1;
                            currentNode = (Point2D) nodeStack.pop();
                            if (currentNode != null) {
                                do {
                                    // Each recorded cell is emptied in the grid on every pass; the
                                    // inBounds guard keeps the write inside the grid.
                                    if (inBounds(currentNode.posX, currentNode.posY)) {
                                        grid[currentNode.posX][currentNode.posY] = -1;
                                    }
                                    int col = currentNode.posX;
                                    int row = currentNode.posY;
                                    int color = popColor;
                                    int phase = explodePhase;
                                    // px - phase * spacing and py - color * spacing shift the
                                    // sheet so the frame at column phase, row color lands on the
                                    // cell, e.g. class 2, phase 2, colour 1 draws the sheet at px
                                    // - 22, py - 11.
                                    if (phase >= 0) {
                                        int px = col * cellWidth;
                                        int py = row * cellHeight;
                                        drawBackgroundRect(backGraphics, px, py, cellWidth, cellHeight);
                                        if (sizeClass == 2) {
                                            backGraphics.drawImage(explodeImage, px - phase * 11,
                                                py - color * 11,
                                                Graphics.TOP | Graphics.LEFT);
                                        } else if (sizeClass == 1) {
                                            backGraphics.drawImage(explodeImage, px - phase * 17,
                                                py - color * 17,
                                                Graphics.TOP | Graphics.LEFT);
                                        } else if (sizeClass == 4) {
                                            backGraphics.drawImage(explodeImage, px - phase * 9,
                                                py - color * 9,
                                                Graphics.TOP | Graphics.LEFT);
                                        }
                                    } else {
                                        // At phase -1, placeBelow with row - 1 erases the cell
                                        // itself, leaving background.
                                        placeBelow(col,row - 1,-1);
                                    }
                                } while ((currentNode = (Point2D) nodeStack.pop()) != null);
                            }
                            if (explodePhase == -1) {
                                // Points per popped cell are 5 + level - 1, so at level 2 a 4-cell
                                // pop gives 6 * 4 = 24. count still holds the cell count here
                                // and is reset to 0 right after.
                                popupValue = (5 + level - 1) * nodeStack.count;
                                popupTimer = 15;
                                score += popupValue;

                                nodeStack.count = 0;
                                redrawAll();
                                requestRepaint();
                                state = 4;
                            } else {
                                // Steps the phase; on reaching 4 the step flips and the phase
                                // moves back to 3, so frame 3 is shown twice at the turn.
                                explodePhase += explodeStep;
                                if (explodePhase >= 4) {
                                    explodeStep = -explodeStep;
                                    explodePhase += explodeStep;
                                }
                                requestRepaint();
                            }
                        } else {
                            // Nothing recorded means nothing to pop; state 14 returns to play on
                            // the next pass.
                            state = 14;
                            redrawAll();
                        }
                        sleep(10);
                        break;
                    }

                    // Closes gaps on the side that was just shot into. For cannonSide 0, each
                    // empty cell right of midCol pulls the cells between midCol and it one step
                    // right; for side 1, each empty cell left of midCol pulls cells one step left.
                    // Passes repeat until one moves no bubble, which stops once no gap has a
                    // bubble on its channel side.
                    case 4: // Compact columns
                        if (cannonSide == 0) {
                            int midCol = leftEdge / cellWidth;
                            boolean shifted;
                            do {
                                shifted = false;
                                for (int row = 0; row < rows; row++) {
                                    for (int col = columns - 1; col > midCol; col--) {
                                        if (grid[col][row] == -1) {
                                            for (int k = col; k > midCol; k--) {
                                                if (grid[k - 1][row] != -1) {
                                                    shifted = true;
                                                }
                                                grid[k][row] = grid[k - 1][row];
                                            }
                                        }
                                    }
                                }
                            } while (shifted);
                        } else {
                            int midCol = leftEdge / cellWidth;
                            boolean shifted;
                            do {
                                shifted = false;
                                for (int row = 0; row < rows; row++) {
                                    for (int col = 0; col < midCol; col++) {
                                        if (grid[col][row] == -1) {
                                            for (int k = col; k < midCol; k++) {
                                                if (grid[k + 1][row] != -1) {
                                                    shifted = true;
                                                }
                                                grid[k][row] = grid[k + 1][row];
                                            }
                                        }
                                    }
                                }
                            } while (shifted);
                        }

                        // * Drawing
                        drawBubbles();
                        redrawAll();
                        drawCannon(backGraphics);
                        requestRepaint();
                        state = 14;
                        break;

                    case 5: {
                        // * GAME OVER
                        popupX = 0;
                        popupY = 0;
                        popupValue = 0;
                        popupTimer = 0;
                        drawBubbles();
                        font = backGraphics.getFont();
                        backGraphics.setClip(0, 0, playWidth, playHeight);
                        int mw = playWidth * 3 / 4;
                        int mh = font.getHeight() * 5;
                        int mx = (playWidth - mw) / 2;
                        int my = (playHeight - mh) / 2;
                        backGraphics.drawRect(mx + 1, my + 1, mw, mh);
                        backGraphics.setColor(0xFCFCFC);
                        backGraphics.fillRect(mx, my, mw, mh);
                        backGraphics.setColor(0x000001);
                        backGraphics.drawRect(mx, my, mw, mh);
                        backGraphics.setColor(0x000001);
                        String txt = "Game Over";
                        backGraphics.drawString(txt, (playWidth - font.stringWidth(txt)) / 2, my + font.getHeight(), Graphics.TOP | Graphics.LEFT);
                        txt = new StringBuffer().append("Score:").append(String.valueOf(score)).toString();
                        backGraphics.drawString(txt, (playWidth - font.stringWidth(txt)) / 2, my + (font.getHeight() * 3), Graphics.TOP | Graphics.LEFT);
                        backGraphics.setColor(0xFCFCFC);
                        removeCommand(midlet.saveCommand);

                        requestRepaint();
                        sleep(4000);
                        midlet.useMainMenu();

                        if (demoMode) {
                            resetGame();
                            demoMode = true;

                            showAim = true;
                            state = 12;
                            sleep(3000);

                        } else {
                            if (highScores == null) {
                                highScores = new HighScoreTable();
                            }

                            // When the score qualifies, it is left in place for the name form to
                            // save and the form gets the save command; otherwise score is cleared.
                            if (highScores.isHighScore(score)) {
                                removeCommand(midlet.saveCommand);
                                midlet.display.setCurrent(highScoreForm);
                                highScoreForm.addCommand(midlet.saveNameCommand);
                                state = 0;
                            } else {
                                state = 0;
                                score = 0;
                            }

                        }
                            state = 0;
                        break;
                    }

                    // Resume: repaints everything the pause overlay covered, then returns to the
                    // state saved when pausing.
                    case 8: // Recover from pause
                        drawBackgroundRect(backGraphics, 0, 0, playWidth, playHeight);
                        redrawAll();
                        drawBubbles();
                        drawCannon(backGraphics);
                        requestRepaint();
                        state = stateBeforePause;
                        break;

                    // Draws the pause image once and idles; keyPressed still accepts key 0 while
                    // paused to resume.
                    case 7: // Pause overlay
                        backGraphics.setClip(0, 0, playWidth, playHeight);
                        Image overlayImage = Image.createImage(devicePath +
                                                            "/paused.png");
                        backGraphics.drawImage(overlayImage, (playWidth -
                                               overlayImage.getWidth()) / 2, (playHeight - overlayImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                        requestRepaint();
                        state = 0;
                        break;

                    // Draws the key guide over the playfield; state stays 15, so the image is
                    // reloaded and drawn on every pass until state changes elsewhere.
                    case 15:
                        overlayImage = Image.createImage(devicePath +
                                                            "/keyguide.png");
                        backGraphics.drawImage(overlayImage, (playWidth -
                                                overlayImage.getWidth()) / 2, (playHeight - overlayImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                        requestRepaint();
                        break;

                    // Restarts the level and drop timers without pushing rows. setLevel sees state
                    // 16 and keeps the current pending row counts instead of refilling them.
                    case 16: // Restart timers for the current level
                        levelStartTime = System.currentTimeMillis();
                        lastRowDropTime = levelStartTime;
                        dropFromLeft = true;
                        setLevel(level);
                        clearClip(backGraphics);
                        drawBubbles();
                        redrawAll();
                        drawNextBubble();
                        requestRepaint();
                        state = 1;
                        break;

                    // Raises the level and refills both pending row counts for it; the timers are
                    // not reset.
                    case 10: // Next level
                        level++;
                        setLevel(level);
                        state = 1;
                        break;

                    // Starts play from resetGame's level 0 at level 1 and pushes three rows on
                    // each side. With rowsPerLevel[1] = 10, each side is left with 7 pending rows.
                    case 12: // New game
                        levelStartTime = System.currentTimeMillis();
                        lastRowDropTime = levelStartTime;
                        dropFromLeft = true;
                        level++;

                        setLevel(level);
                        clearClip(backGraphics);
                        addRowLeft();
                        addRowLeft();
                        addRowLeft();
                        addRowRight();
                        addRowRight();
                        addRowRight();
                        redrawAll();
                        drawNextBubble();
                        requestRepaint();
                        state = 1;
                        break;

                    // Moves the high-score image up 2 px every 30 ms, e.g. from 128 to 0 in 64
                    // passes, about 2 s, then idles.
                    case 18: // High score scroll
                        if (scrollY > 0) {
                            backGraphics.drawImage(highScoreImage, 0, scrollY,
                                                   Graphics.TOP | Graphics.LEFT);
                            scrollY -= 2;
                            requestRepaint();
                            if (scrollY == 0) {
                                state = 0;
                            }
                        }
                        sleep(30);
                        break;

                    case 14:
                        state = 1;
                        break;

                    // A picked bubble moves toward the cannon each pass. While it has not passed
                    // the channel boundary on its side (leftEdge for side 0, rightEdge - cellWidth
                    // for side 1), it is redrawn every third pass and the case breaks; once past,
                    // the cannon loads its colour and play resumes.
                    case 19: // bubble outflow
                        if (flyingBubble != null) {
                            if (cannonSide == 0) {
                                flyingBubble.move();
                                if (flyingBubble.posX <= leftEdge) {
                                    if (++animFrame >= 4) {
                                        animFrame = 0;
                                    }
                                    if (frameCounter % 3 == 0) {
                                        drawFlying(backGraphics);
                                        // drawFlying erases at the saved position, so savePosition
                                        // is called right after each draw to record where the next
                                        // erase must happen.
                                        flyingBubble.savePosition();
                                        requestRepaint();
                                    }
                                    break;
                                }
                            } else {
                                flyingBubble.move();
                                if (flyingBubble.posX >= rightEdge - cellWidth) {
                                    if (++animFrame >= 4) {
                                        animFrame = 0;
                                    }
                                    if (frameCounter % 3 == 0) {
                                        drawFlying(backGraphics);
                                        flyingBubble.savePosition();
                                        requestRepaint();
                                    }
                                    break;
                                }
                            }

                            //Drawing
                            drawFlying(backGraphics);

                            cannon.posZ = flyingBubble.color;
                            flyingBubble = null;

                            //Drawing
                            drawCannon(backGraphics);
                            requestRepaint();
                            backGraphics.setClip(0, 0, playWidth, playHeight);
                            state = 1;
                        }
                        break;

                    // Shoot: needs a loaded cannon and no bubble in motion, otherwise play
                    // resumes. A start cell that is already occupied ends the game; otherwise the
                    // cannon empties, the combo count becomes savedCombo and state 2 flies the
                    // shot.
                    case 20: // Shoot
                        if (flyingBubble == null) {
                            if (cannon.posZ == -1) {
                                state = 1;
                                break;
                            }
                            state = 0;
                            int startX;

                            // Side 0 starts at cannonX + image width - 1.5 cells, e.g. 48 + 24 -
                            // 18 = 54; side 1 starts one cell left of cannonX, e.g. 36. The y
                            // centres a cell on the cannon image.
                            if (cannonSide == 0) { // pointing right
                                startX = cannonX + cannonImageWidth - 3 * cellWidth / 2;
                            } else {
                                // launch just left of the cannon
                                startX = cannonX - cellWidth;
                            }

                            flyingBubble = new Mover(startX,
                                    cannonY + cannonImageHeight / 2 - cellHeight / 2,
                                    shotSpeed, cannon.posZ, cannonSide);
                            if (grid[flyingBubble.posX / cellWidth][flyingBubble.posY / cellHeight] != -1) {

                                state = 5;

                            } else {
                                cannon.posZ = -1;
                                savedCombo = combo;
                                combo = 0;
                                drawCannon(backGraphics);
                                requestRepaint();
                                state = 2;
                            }
                        } else {
                            state = 1;
                        }

                        break;

                    // Pick: scans the cannon's row away from the facing side for the first bubble.
                    // An empty cannon takes any colour; a loaded one takes only its own colour.
                    // Each pick adds 1 to combo, which becomes the number of bubbles placed by the
                    // next shot, and starts the bubble travelling in state 19.
                    case 21: // Pick up a bubble
                        if (cannonSide != 0) {
                            // Row of the cell centred on the cannon, e.g. cannonY 56, image height
                            // 20, 12 px cells: (56 + 4) / 12 = 5.
                            int row = (cannonY + (cannonImageHeight - cellHeight) / 2) / cellHeight;
                            int startCol = cannonX / cellWidth;
                            int col = startCol;
                            do {
                                col++;
                            } while ((col < columns) && (grid[col][row] == -1));
                            // With an empty cannon, a scan that ran off the grid picks nothing and
                            // state stays 21.
                            if ((cannon.posZ == -1) || (col >= columns)) {
                                if (col < columns) {
                                    combo++;
                                    flyingBubble = new Mover(col * cellWidth,
                                            row * cellHeight, shotSpeed,
                                            grid[col][row], cannonSide);
                                    grid[col][row] = -1;
                                    drawScore();
                                    drawCannon(backGraphics);
                                    state = 19;
                                }
                            } else if (grid[col][row] == cannon.posZ) {
                                combo++;
                                flyingBubble = new Mover(col * cellWidth,
                                        row * cellHeight, shotSpeed,
                                        grid[col][row], cannonSide);
                                grid[col][row] = -1;
                                drawBubble(col,row,-1);
                                drawScore();
                                requestRepaint();
                                state = 19;
                            }
                        } else { // pick from the left side
                            int row = (cannonY + (cannonImageHeight - cellHeight) / 2) / cellHeight;
                            int startCol = cannonX / cellWidth;
                            int col = startCol;
                            do {
                                col--;
                            } while ((col > -1) && (grid[col][row] == -1));
                            if ((cannon.posZ == -1) || (col <= -1)) {
                                if (col >= 0) {
                                    combo++;
                                    flyingBubble = new Mover(col * cellWidth, row * cellHeight, shotSpeed, grid[col][row], cannonSide);
                                    grid[col][row] = -1;
                                    drawScore();
                                    drawCannon(backGraphics);
                                    state = 19;
                                }
                            } else if (grid[col][row] == cannon.posZ) {
                                combo++;
                                flyingBubble = new Mover(col * cellWidth,
                                            row * cellHeight, shotSpeed,
                                            grid[col][row], cannonSide);
                                grid[col][row] = -1;
                                drawBubble(col,row,-1);
                                drawScore();
                                requestRepaint();
                                state = 19;

                            }
                        }
                        // Nothing was picked, so state is still 21; going back to 1 keeps a held
                        // key from re-entering the pick on the same pass.
                        if (state == 21) {
                            state = 1;
                        }
                        break;

                    // Splash: initialises the menus once if the MIDlet is not running yet, then
                    // repaints every 200 ms so paint can update the progress bar and blink the
                    // prompt.
                    case 22: // Splash
                        if (midlet.running == false) {
                            midlet.initMenus();
                        }
                        sleep(200);
                        requestRepaint();
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Redraws the cannon, the status strip with score and level, then leaves the clip on the play
     * area above the status bar for the drawing that follows.
     */
    private void redrawAll() {
        drawCannon(backGraphics);
        backGraphics.setClip(0, 0, playWidth, playHeight);
        drawGrid();
        drawScore();
        drawLevel();
        backGraphics.setClip(0, 0, playWidth, playHeight - statusBarHeight);

    }

    /**
     * Sets the rows per side for the level, refills the pending counts unless state is 16, and
     * sets the colour count and row speeds. The colour and speed formulas read the field
     * this.level; every caller passes level itself.
     */
    private void setLevel(int level) {
        if (level < rowsPerLevel.length) {
            leftRowsPerLevel = rowsPerLevel[level];
            rightRowsPerLevel = rowsPerLevel[level];
        } else {
            leftRowsPerLevel = rowsPerLevel[rowsPerLevel.length - 1];
            rightRowsPerLevel = rowsPerLevel[rowsPerLevel.length - 1];
        }

        if (state != 16) {
            pendingLeftRows = leftRowsPerLevel;
            pendingRightRows = rightRowsPerLevel;
        }

        // Colours grow every 3 levels from 4, or every 4 levels from 2 in demo mode, capped at 8:
        // level 7 gives 7 / 3 + 4 = 6 colours, level 12 gives 8.
        if (!demoMode) {
            colorCount = (this.level / 3) + 4;
        } else {
            colorCount = (this.level / 4) + 2;
        }
        if (colorCount > 8) {
            colorCount = 8;
        }
        // Levels 1 to 4 give 2 * level, 5 to 7 give 3 * (level - 3), higher ones 3 * (level - 7);
        // e.g. level 6 gives 9, doubled to 18 on class 2 and tripled to 27 on class 1.
        if (this.level > 0 && this.level <= 4) {
            rowScrollSpeedB = 2 * this.level;
            rowScrollSpeed = 2 * this.level;
        } else if (this.level > 4 && this.level <= 7) {
            rowScrollSpeedB = 3 * (this.level - 3);
            rowScrollSpeed = 3 * (this.level - 3);
        } else {
            rowScrollSpeedB = 3 * (this.level - 7);
            rowScrollSpeed = 3 * (this.level - 7);
        }
        if(sizeClass == 2){
            rowScrollSpeed = (rowScrollSpeed<<1);
            rowScrollSpeedB = (rowScrollSpeedB<<1);
        }
        if(sizeClass == 1){
            rowScrollSpeed = rowScrollSpeed*3;
            rowScrollSpeedB = rowScrollSpeedB*3;
        }
        drawLevel();
    }

    /**
     * Integer division truncates toward zero, so any x between -cellWidth and 0 also maps to
     * column 0.
     */
    private void toCell(int x, int y) {
        cellCol = x / cellWidth;
        cellRow = y / cellHeight;
    }

    /**
     * Returns true when m should stop and writes the landing cell to targetCol and targetRow; the
     * aim preview in drawCannon calls it too. Any exception inside, such as an index outside the
     * grid, is swallowed and reported as no collision, so the bubble keeps moving.
     */
    private boolean collides(Mover m) {
        // * use the centre of the bubble
        int posX = m.posX + cellWidth / 2;
        int posY = m.posY + cellHeight / 2;

        try {
            // At either outer edge the bubble lands in its own cell if free, else in cell (0, 0)
            // if free, else in the fallback cell.
            if (posX >= playWidth - cellWidth || posX <= 0) {
                toCell(posX, posY);
                if (grid[cellCol][cellRow] == -1) {

                    targetCol = cellCol;
                    targetRow = cellRow;

                    return true;
                } else {
                    if (cellRow == rightEdge) {
                        state = 5;  // GAME OVER
                    }

                    if (grid[0][0] == -1) {
                        targetCol = 0;
                        targetRow = 0;
                        return true;
                    } else {
                        // * put into fall back pos
                        targetCol = fallbackCol;
                        targetRow = fallbackRow;
                        return true;
                    }
                }
            } else {
                // Collision for rest of board
                toCell(posX, posY);
                // Elsewhere the bubble stops when the cell ahead in its direction is occupied: the
                // right neighbour for side 0, the left neighbour for side 1. For side 1 column 0
                // also stops it.
                if (cannonSide == 0) {
                    if (cellRow >= 0 && grid[cellCol + 1][cellRow] != -1) {
                        targetCol = cellCol;
                        targetRow = cellRow;
                        return true;
                    }
                } else {
                    if (cellRow >= 0 && cellCol > 0) {
                        if (grid[cellCol - 1][cellRow] != -1) {
                            targetCol = cellCol;
                            targetRow = cellRow;
                            return true;
                        }
                    } else if (cellCol == 0) {
                        targetCol = cellCol;
                        targetRow = cellRow;
                        return true;
                    }
                }

            }
        } catch (Exception ex) {

        }
        return false;
    }

    // * Pop check
    private int popConnected(int col, int row) {
        if (!inBounds(col, row) || visited[col][row] == 1) {
            return 0;
        }
        if (grid[col][row] == targetColor) {
            visited[col][row] = 1;
            Point2D node = new Point2D(col, row);
            if (nodeStack.count < nodeStack.elements.length) {
                nodeStack.elements[nodeStack.count++] = node;
            }
            return 1
                   + popConnected(col - 1, row)
                       + popConnected(col + 1, row)
                           + popConnected(col, row - 1)
                               + popConnected(col, row + 1);
        } else {
            return 0;
        }
    }

    /**
     * Valid cells are columns 0 to columns - 1 and rows 0 to rows - 1; the spare column and row of
     * grid are outside.
     */
    private static boolean inBounds(int col, int row) {
        if ((col < 0) || (col >= columns) || (row < 0) || (row >= rows)) {
            return false;
        }
        return true;
    }

    /**
     * Draws the splash with loading progress in state 22; otherwise copies the back buffer and
     * overlays the blinking aim marker and the rising score popup. Runs on the UI thread after
     * repaint, separate from the game thread.
     */
    public final void paint(Graphics dest) {
        try {
            if (state == 22) {
                if (splash == null) {
                    return;
                }
                int w = splash.getWidth();
                int w2 = (playWidth - w) / 2;
                int h = splash.getHeight();
                int h2 = (playHeight - h) / 2;

                dest.drawImage(splash, w2, h2, Graphics.TOP | Graphics.LEFT);

                int unit_w = getWidth() / 4;
                int unit_h = getHeight() / 4;

                // Blacks out the screen and draws the splash centred over it.
                dest.setColor(0x000000);
                dest.fillRect(0, 0, screenWidth, screenHeight);
                dest.setClip(0, 0, screenWidth, screenHeight);
                dest.drawImage(splash, (playWidth - splash.getWidth()) / 2,
                    (playHeight - splash.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

                // Progress bar a quarter in from the left at three quarters height, half the width
                // and 6 px tall; the green part is loaded / total of it, e.g. 128 px wide with 3
                // of 7 loaded gives 64 * 3 / 7 = 27 px.
                if (totalAssets > loadedAssets) {
                    dest.setColor(0xFFFFFF);
                    dest.fillRect(unit_w, unit_h * 3, unit_w * 2, 6);
                    dest.setColor(0x00FF00);
                    dest.fillRect(unit_w, unit_h * 3, (unit_w * 2 * loadedAssets) / totalAssets, 6);
                    dest.setColor(0xFCFF00);
                    dest.drawRect(unit_w, unit_h * 3, unit_w * 2, 6);
                }
                if (totalAssets <= loadedAssets) {
                    dest.setColor(0xFF0000);
                    Font f;
                    if (font != null) {
                        f = font;
                    } else {
                        f = Font.getDefaultFont();
                    }
                    dest.setFont(f);
                    String msg = "Press any key";
                    // The prompt shows only on even frames, so it blinks as the splash loop counts
                    // frames.
                    if (frameCounter % 2 == 0) {
                        dest.drawString(msg, (playWidth - f.stringWidth(msg)) / 2,
                            playHeight / 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
                needsRepaint = false;
                return;
            }

            dest.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

            // The aim marker blinks only in state 1 with a loaded cannon; dest is not translated,
            // so originY is added to the row position.
            if (state == 1 && showAim) {
                if (--blinkCounter <= 0) {
                    blinkCounter = blinkPeriod;
                    blinkOn = !blinkOn;
                }
                if (blinkOn && cannon.posZ != -1) {
                    int c = cannon.posZ;
                    if (c >= 0) {
                        int px = targetCol * cellWidth;
                        int py = targetRow * cellHeight + originY;
                        dest.setClip(px, py, cellWidth, cellHeight);
                        dest.drawImage(bubbleImage, px - c * (cellWidth + 1), py, Graphics.TOP | Graphics.LEFT);
                    } else {
                        int px = targetCol * cellWidth;
                        int py = targetRow * cellHeight + originY;
                        dest.setClip(0, 0, playWidth, playHeight);
                        drawBackgroundRect(dest, px, py, cellWidth, cellHeight);
                        dest.drawLine(px, py, px + cellWidth, py);
                    }
                }
            }

            // Decrements on every paint, so a popup set to 15 is drawn on the next 14 paints.
            if (--popupTimer > 0) {
                dest.setColor(0xFF0000);
                dest.setFont(font);
                dest.drawString(String.valueOf(popupValue), originX + popupX, originY + popupY + popupTimer - 20, Graphics.TOP | Graphics.LEFT);
            }
            needsRepaint = false;
        } catch (Exception ex) {

        }
    }

    /**
     * Applies held keys once per frame: up and down move the cannon one cell within limits, left
     * and right pick or shoot depending on which way the cannon faces (only from state 1), and
     * fire flips the cannon.
     */
    private void applyKeys() {
        if (upHeld && cannonY > cellHeight / 2) {
            previousCannonY = cannonY;
            cannonY -= cellHeight;
            needsRedraw = true;
        }
        if (downHeld) {
            // Lowest allowed cannon y: above the status bar, one cell higher on classes 1 and 2,
            // fixed at 29 on class 4; e.g. class 2 at 128 px with a 20 px image gives 128 - 20 -
            // 14 - 12 = 82.
            int maxY = playHeight - cannonImageHeight - statusBarHeight;
            if (sizeClass == 4) {
                maxY = 29;
            }
            if (sizeClass == 1 || sizeClass == 2) {
                maxY = playHeight - cannonImageHeight - statusBarHeight - cellHeight;
            }
            if (cannonY < maxY) {
                previousCannonY = cannonY;
                cannonY += cellHeight;
                needsRedraw = true;
            }
        }
        // The key toward the facing direction shoots (state 20) and the opposite key picks (state
        // 21): with cannonSide 0, left picks and right shoots.
        if (leftHeld) {
            if (cannonSide == 0) {
                if (state == 1) {
                    state = 21;
                }
            } else if (state == 1) {
                state = 20;
            }
        }
        if (rightHeld) {
            if (cannonSide == 0) {
                if (state == 1) {
                    state = 20;
                }
            } else if (state == 1) {
                state = 21;
            }
        }
        // fireHeld is consumed here so one press flips the side once.
        if (fireHeld) {
            fireHeld = false;
            if (cannonSide == 0) {
                cannonSide = 1;
            } else if (cannonSide == 1) {
                cannonSide = 0;
            }
            drawCannon(backGraphics);
        }
    }

    /**
     * In state 17 every fourth auto-repeat of key code -6 toggles showHelp.
     */
    public final void keyRepeated(int keyCode) {
        if (state == 17 && keyCode == -6 && ++repeatCount > 3) {
            repeatCount = 0;
            showHelp = !showHelp;
        }
    }

    /**
     * Filters keys by state, then maps them: numeric keys are checked first, and any other code
     * goes through getGameAction. Keys only set held flags, toggle the aim marker or switch pause
     * states; applyKeys acts on the flags in the loop.
     */
    public final synchronized void keyPressed(int keyCode) {
        // On the splash, any key leaves for the current menu once every asset is counted, dropping
        // the splash image; earlier presses are ignored.
        if (state == 22) {
            if(loadedAssets == totalAssets){
                midlet.display.setCurrent(midlet.currentMenu);
                state = 0;
                splash = null;
                System.gc();
            }
            return;
        }
        // Keys are ignored during the high-score scroll, during game over, and while idle unless
        // paused.
        if (state == 18 && scrollY > 0) {
            return;
        }
        if (state == 5){
            return;
        }
        // ignore keys while idle unless paused
        if (state == 0 && paused != true) {
            return;
        }
        switch (keyCode) {
            case KEY_POUND:
                return;
            case KEY_STAR: // show/hide aiming mark
                showAim = !showAim;
                return;
            // Pausing remembers the current state and shows the overlay; pressing 0 again goes
            // through state 8, which repaints and restores it.
            case KEY_NUM0: // Pause event
                if (paused) {
                    paused = false;
                    state = 8;
                } else {
                    paused = true;
                    stateBeforePause = state;
                    state = 7;
                }
                return;
            case KEY_NUM1:
                return;
            case KEY_NUM2:
                upHeld = true;
                return;
            case KEY_NUM3:
                return;
            case KEY_NUM4: // Left
                leftHeld = true;
                return;
            case KEY_NUM5:
                fireHeld = true;
                return;
            case KEY_NUM6: // Right
                rightHeld = true;
                return;
            case KEY_NUM7:
                return;
            case KEY_NUM8:
                downHeld = true;
                return;
            case KEY_NUM9:
                return;

            default:
                keyCode = getGameAction(keyCode);
                switch (keyCode) {
                    case UP:
                        upHeld = true;
                        return;
                    case DOWN:
                        downHeld = true;
                        return;
                    case LEFT:
                        leftHeld = true;
                        return;
                    case RIGHT:
                        rightHeld = true;
                        return;
                    case FIRE:
                        fireHeld = true;
                        return;
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * Clears the held flags set by keyPressed. FIRE reached through getGameAction is not cleared
     * here; applyKeys clears fireHeld itself after one use.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
                upHeld = false;
                break;
            case KEY_NUM4: // Left
                leftHeld = false;
                break;
            case KEY_NUM6: // Right
                rightHeld = false;
                break;
            case KEY_NUM5:
                fireHeld = false;
                break;
            case KEY_NUM8:
                downHeld = false;
                break;
            case KEY_NUM7:
                break;
            case KEY_NUM9:
                break;
            default:
                keyCode = getGameAction(keyCode);
                switch (keyCode) {
                    case UP:
                        upHeld = false;
                        return;
                    case DOWN:
                        downHeld = false;
                        return;
                    case LEFT:
                        leftHeld = false;
                        return;
                    case RIGHT:
                        rightHeld = false;
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * The unsigned shift drops the sign bit so the remainder lies in 0 to max - 1, e.g. max 5
     * gives 0 to 4; the min argument is not read, and max 0 returns 0.
     */
    private static int randomInt(int min, int max) {
        if (0 != max) {
            return ((rng.nextInt() >>> 1) % max);
        } else {
            return 0;
        }
    }

    /**
     * Graphics.translate is relative, so this subtracts the current translation first and makes
     * the call set an absolute origin; calling it twice with the same values changes nothing.
     */
    private static void translateTo(Graphics g, int x, int y) {
        g.translate(x - g.getTranslateX(), y - g.getTranslateY());
    }

    /**
     * Erases the old cannon strip across the channel width at previousCannonY, draws the cannon
     * facing its side (side 1 flush against rightEdge), the combo count when above 1, the loaded
     * bubble and, with showAim on, runs the aim simulation. Erasing always goes through
     * backGraphics whatever g is; every caller passes backGraphics.
     */
    private void drawCannon(Graphics g) {
        try {
            drawBackgroundRect(backGraphics, cannonX, previousCannonY, (rightEdge - leftEdge), cannonImageHeight);
            // setClip restricts drawing to the channel, and clipRect intersects it with the area
            // above the status bar.
            g.setClip(leftEdge, 0, (rightEdge - leftEdge), (playHeight - statusBarHeight) - 1);
            g.clipRect(0, 0, playWidth, playHeight - statusBarHeight);
            if (cannonSide == 0) {
                g.drawImage(cannonImages[cannonSide], cannonX, cannonY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(cannonImages[cannonSide], rightEdge - cannonImageWidth, cannonY, Graphics.TOP | Graphics.LEFT);
            }
            if (combo > 1) {
                if (cannonSide == 0) {
                    BitmapFont.drawText(backGraphics, String.valueOf(combo), rightEdge - 3 - BitmapFont.tileWidth, cannonY, 0);
                } else {
                    BitmapFont.drawText(backGraphics, String.valueOf(combo), cannonX, cannonY, 0);
                }
            }

            drawNextBubble();
            // The aim preview simulates a shot at speed 1 until it collides. This sets targetCol
            // and targetRow for the marker; real shots keep their own shotSpeed.
            if(showAim){
                Mover m = new Mover(cannonX + 4, cannonY, 1, cannon.posZ, cannonSide);
                do{
                    m.move();
                } while ( !collides(m));
            }
            // Records the y just drawn so the next call erases the right strip.
            previousCannonY = cannonY;
        } catch (Exception ex) {

        }
    }

    /**
     * Pads with leading zeros to width, e.g. "42" at width 5 becomes "00042"; strings already that
     * long come back unchanged.
     */
    private static String padLeft(String s, int width) {
        String str = "";
        if (s.length() < width) {
            str = s;
            while (str.length() < width) {
                str = new StringBuffer().append("0").append(str).toString();
            }
        } else {
            str = s;
        }
        return str;
    }

    /**
     * setClip replaces the clip, so only the second call applies: the background and guide lines
     * are redrawn inside the status strip only, then the clip goes back to the whole play area.
     */
    private void drawGrid() {
        backGraphics.setClip(0, -originY, screenWidth, screenHeight);
        backGraphics.setClip(0, (playHeight - statusBarHeight), screenWidth, statusBarHeight);
        backGraphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        backGraphics.setStrokeStyle(Graphics.DOTTED);
        backGraphics.setColor(0x000001);

        // Grid Lines
        backGraphics.drawLine(originX + leftEdge, originY, originX + leftEdge, originY + (rows - 1) * cellHeight);
        backGraphics.drawLine(originX + rightEdge, originY, originX + rightEdge, originY + (rows - 1) * cellHeight);
        backGraphics.drawLine(0, originY, originX + screenWidth, originY);
        for (int i = 0; i < rows; i++) {
            backGraphics.drawLine(0, i * cellHeight, originX + leftEdge, i * cellHeight);
            backGraphics.drawLine(originX + rightEdge, i * cellHeight, playWidth, i * cellHeight);
        }
        backGraphics.drawLine(0, (rows - 1) * cellHeight, playWidth, (rows - 1) * cellHeight);
        backGraphics.setClip(0, 0, playWidth, playHeight);

    }

    /**
     * Redraws the status strip and score, then the level as two digits at a fixed x per size
     * class: 104 on class 2, 152 on class 1, and 80 with the bitmap font on class 4.
     */
    private void drawLevel() {
        drawGrid();
        drawScore();
        backGraphics.setColor(0xFCFCFC);
        backGraphics.setClip(0, 0, playWidth, playHeight);
        if (sizeClass == 2) {
            backGraphics.drawString(padLeft(String.valueOf(level), 2), 104, (playHeight - statusBarHeight) + ((statusBarHeight - font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
        } else if (sizeClass == 1) {
            backGraphics.drawString(padLeft(String.valueOf(level), 2), 152, (playHeight - statusBarHeight) + ((statusBarHeight - font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
        } else if (sizeClass == 4) {
            BitmapFont.drawText(backGraphics, padLeft(String.valueOf(level), 2), 80, (playHeight - statusBarHeight) + 2, 0);
        }
    }

    /**
     * Draws the score as five digits, vertically centred in the status strip, at a fixed x per
     * size class. Leaves the clip on the area above cannonY; later drawing sets its own clip.
     */
    private void drawScore() {
        backGraphics.setClip(0, 0, playWidth, playHeight);
        backGraphics.setColor(0xFCFCFC);
        if (sizeClass == 2) {
            backGraphics.drawString(padLeft(String.valueOf(score), 5), 8, (playHeight - statusBarHeight) + ((statusBarHeight - font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
        } else if (sizeClass == 1) {
            backGraphics.drawString(padLeft(String.valueOf(score), 5), 50, (playHeight - statusBarHeight) + ((statusBarHeight - font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
        } else if (sizeClass == 4) {
            BitmapFont.drawText(backGraphics, padLeft(String.valueOf(score), 5), 20, (playHeight - statusBarHeight) + 2, 0);
        }
        backGraphics.setClip(0, 0, playWidth, cannonY);
    }

    /**
     * Ends the game if the column right of leftEdge holds a bubble, then, while rows remain
     * pending, copies columns 0 to leftColumn - 1 one step right and fills column 0 with random
     * colours. With leftEdge 48 and 12 px cells, leftColumn is 5, so columns 0 to 4 move into 1 to
     * 5.
     */
    private void addRowLeft() {
        int leftColumn = (leftEdge / cellWidth) + 1;
        for (int row = 0; row < rows - 1; row++) {
            if (grid[leftColumn][row] != -1) {
                state = 5;  // GAME OVER
            }
        }
        if (pendingLeftRows > 0) {
            pendingLeftRows--;
            for (int col = leftColumn - 1; col >= 0; col--) {
                for (int row = 0; row < rows - 1; row++) {
                    grid[col + 1][row] = grid[col][row];
                }
            }
            // Fills rows 0 to rows - 2: with 114 px above the status bar and 12 px cells this is 9
            // rows.
            int max_random = (playHeight - statusBarHeight) / cellWidth;
            for (int row = 0; row < max_random; row++) {
                grid[0][row] = (byte) randomInt(0, colorCount);
            }
        }
        drawBubbles();
    }

    /**
     * Ends the game if the column at rightEdge holds a bubble, then, while rows remain pending,
     * copies each column from rightColumn - 1 up to the last one step left and fills the last
     * column with random colours. With rightEdge 72 and 12 px cells, columns 5 to 9 move into 4 to
     * 8.
     */
    private void addRowRight() {
        int rightColumn = rightEdge / cellWidth;
        for (int row = 0; row < rows - 1; row++) {
            if (grid[rightColumn][row] != -1) {
                state = 5;  // GAME OVER
            }
        }
        if (pendingRightRows > 0) {
            pendingRightRows--;
            for (int col = rightColumn - 1; col < columns; col++) {
                for (int row = 0; row < rows - 1; row++) {
                    grid[col - 1][row] = grid[col][row];
                }
            }
            int max_random = (playHeight - statusBarHeight) / cellHeight;
            for (int row = 0; row < max_random; row++) {
                grid[columns - 1][row] = (byte) randomInt(0, colorCount);
            }
        }
        drawBubbles();
    }

    /**
     * Clears the play area above the status bar and redraws every occupied cell from the grid.
     */
    private void drawBubbles() {
        drawBackgroundRect(backGraphics, 0, 0, playWidth, playHeight - statusBarHeight);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if (grid[col][row] != -1) {
                    drawBubble(col, row, grid[col][row]);
                }
            }
        }
    }

    private void clearClip(Graphics g) {
        drawBackgroundRect(g, 0, 0, playWidth, playHeight);
    }

    // * place bubble below
    private void placeBelow(int col,int row, int color){
        try{
            drawBubble(col,row+1,-1);
        } catch(Exception ex){

        }

    }

    /**
     * A colour of 0 or more draws that sprite clipped to the cell; any negative colour erases the
     * cell to background.
     */
    private void drawBubble(int col, int row, int color) {
        try {
            if (color >= 0) {
                int postx = originX + col * cellWidth;
                int posty = row * cellHeight;
                backGraphics.setClip(postx, posty, cellWidth, cellHeight);
                backGraphics.drawImage(bubbleImage,
                                        postx - color * (cellWidth + 1),
                                        posty,
                                        Graphics.TOP | Graphics.LEFT);
            } else {
                drawBackgroundRect(backGraphics, col * cellWidth, row * cellHeight, cellWidth, cellHeight);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Erases the cell at the saved position, then draws the bubble clipped to its current
     * position.
     */
    private void drawFlying(Graphics g) {
        drawBackgroundRect(g, flyingBubble.savedX, flyingBubble.savedY, cellWidth, cellHeight);
        g.setClip(flyingBubble.posX, flyingBubble.posY, cellWidth, cellHeight);
        g.drawImage(bubbleImage, flyingBubble.posX - flyingBubble.color * (cellWidth + 1), flyingBubble.posY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the loaded colour inside the cannon, 3 px below its top: at cannon.posX for side 0 or
     * just left of rightEdge for side 1, clipped to both the cell and the channel. Nothing is
     * drawn when the cannon is empty.
     */
    private void drawNextBubble() {
        if (cannon.posZ!= -1) {
            if (cannonSide == 0) {
                backGraphics.setClip(cannon.posX, cannonY + 3, cellWidth, cellHeight);
                backGraphics.clipRect(leftEdge, 0, rightEdge - leftEdge, playHeight);
                backGraphics.drawImage(bubbleImage,
                                        cannon.posX - cannon.posZ * (cellWidth + 1),
                                        (cannonY + 3),
                                        Graphics.TOP | Graphics.LEFT);
            } else {
                int posx = rightEdge - cellWidth;
                int posy = cannonY + 3;
                backGraphics.setClip(posx, posy, cellWidth, cellHeight);
                backGraphics.clipRect(leftEdge, 0, rightEdge - leftEdge, playHeight);
                backGraphics.drawImage(bubbleImage,
                                        posx - cannon.posZ * (cellWidth + 1),
                                        posy,
                                        Graphics.TOP | Graphics.LEFT);
            }

        }
    }

    /**
     * repaint only queues a paint on the UI thread; the frame appears later, after the game thread
     * has moved on.
     */
    private void requestRepaint() {
        needsRepaint = true;
        repaint();
    }

    /**
     * An interrupt just ends the sleep early.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {

        }
    }

    /**
     * The erase primitive: clips to the rectangle, redraws the background image and the dotted
     * guide lines inside it, so erased cells keep their lines. Leaves the clip on that rectangle.
     */
    private void drawBackgroundRect(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setStrokeStyle(Graphics.DOTTED);
        g.setColor(0x000001);

        // Grid Lines
        g.drawLine(originX + leftEdge, originY, originX + leftEdge, originY + (rows - 1) * cellHeight);
        g.drawLine(originX + rightEdge, originY, originX + rightEdge, originY + (rows - 1) * cellHeight);
        g.drawLine(0, originY, originX + screenWidth, originY);
        for (int i = 0; i < rows; i++) {
            g.drawLine(0, i * cellHeight, originX + leftEdge, i * cellHeight);
            g.drawLine(originX + rightEdge, i * cellHeight, playWidth, i * cellHeight);
        }
        g.drawLine(0, (rows - 1) * cellHeight, playWidth, (rows - 1) * cellHeight);
    }

    /**
     * Builds the high-score screen. Classes 2 and 4 draw it straight into the back buffer and go
     * idle. Class 1 renders it into a separate image that state 18 then scrolls up from the bottom
     * of the screen.
     */
    public final void showHighScores() {
        try {
            System.gc();
            scrollY = 0;
            if (highScores == null) {
                highScores = new HighScoreTable();
            }

            if (sizeClass == 2 || sizeClass == 4) {
                int height = 0;
                backGraphics.setFont(font);
                Image logo;
                backGraphics.setClip(0, 0, playWidth, playHeight);
                backGraphics.setColor(0xFCFCFC);
                backGraphics.fillRect(0, 0, playWidth, playHeight);
                // On class 4 a missing logo leaves logo null, so the drawImage call throws and the
                // catch draws the text label in its place.
                if (sizeClass == 4) {

                    try {
                        logo = null;
                        try {
                            logo = Image.createImage(devicePath + "/highscore.png");
                        } catch (Exception e) {
                            // File missing, ignore.
                        }

                        if (logo != null) {
                            height = logo.getHeight();
                        }
                        backGraphics.drawImage(logo, (playWidth - logo.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
                        backGraphics.setColor(0x000001);

                    } catch (Exception ex) {
                        height = font.getHeight();
                        backGraphics.setColor(0x0000FF);
                        backGraphics.drawString(Strings.highScoresLabel, (playWidth - font.stringWidth(Strings.highScoresLabel)) / 2, 0, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    Font ff = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                    height = ff.getHeight();
                    backGraphics.setFont(ff);
                    backGraphics.setColor(0x0000FF);
                    backGraphics.drawString(Strings.highScoresLabel, (playWidth - ff.stringWidth(Strings.highScoresLabel)) / 2, 0, Graphics.TOP | Graphics.LEFT);
                    backGraphics.setFont(font);
                }
                // Class 2 spaces entries 6/5 of a font height apart below the title, e.g. 12 px
                // per entry with a 10 px font; class 4 packs them one pixel apart and lists one
                // entry fewer.
                if (sizeClass == 2) {
                    for (int i = 0; i < highScores.playerNames.length; i++) {
                        backGraphics.drawString(new StringBuffer().append(String.valueOf(i + 1)).append(".").append(highScores.playerNames[i]).toString(), 10, (i * 6 * font.getHeight() / 5) + height + 10, Graphics.TOP | Graphics.LEFT);
                        backGraphics.drawString(String.valueOf(highScores.scores[i]), 70, (i * 6 * font.getHeight() / 5) + height + 10, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (sizeClass == 4) {
                    for (int i = 0; i < highScores.playerNames.length - 1; i++) {
                        backGraphics.drawString(new StringBuffer().append(String.valueOf(i + 1)).append(".").append(highScores.playerNames[i]).toString(), 10, (i * (font.getHeight() + 1)) + height, Graphics.TOP | Graphics.LEFT);
                        backGraphics.drawString(String.valueOf(highScores.scores[i]), 45, (i * (font.getHeight() + 1)) + height, Graphics.TOP | Graphics.LEFT);
                    }
                }
                repaint();
                serviceRepaints();
                state = 0;
            } else {
                // Ensures clean slate
                translateTo(backGraphics, 0,originY);
                backGraphics.setClip(0, 0, playWidth, playHeight);
                backGraphics.setColor(0xFCFCFC);
                backGraphics.fillRect(0, 0, playWidth, playHeight);
                // Class 1 draws the table into highScoreImage, clears the back buffer and places
                // the image at scrollY = screenHeight, just below the visible area, so state 18
                // can slide it up.
                highScoreImage = Image.createImage(playWidth, playHeight);
                Image logo = Image.createImage( devicePath + "/highscore.png");
                Graphics g = highScoreImage.getGraphics();
                Font ff = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                g.setFont(ff);
                g.drawImage(logo, (playWidth - logo.getWidth()) / 2, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x000001);
                for (int i = 0; i < highScores.playerNames.length; i++) {
                    g.drawString(new StringBuffer().append(String.valueOf(i + 1)).append(".").append(highScores.playerNames[i]).toString(), 10, i * 6 * ff.getHeight() / 5 + logo.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
                    g.drawString(String.valueOf(highScores.scores[i]), 70, i * 6 * ff.getHeight() / 5 + logo.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
                }
                backGraphics.setColor(0xFCFCFC);
                translateTo(backGraphics, 0, originY);
                backGraphics.setClip(0, 0, playWidth, playHeight);
                backGraphics.fillRect(0, 0, playWidth, playHeight);
                scrollY = screenHeight;
                backGraphics.drawImage(highScoreImage, 0, scrollY, Graphics.TOP | Graphics.LEFT);
                state = 18;

            }
        } catch (Exception ex) {

        }
    }
}
