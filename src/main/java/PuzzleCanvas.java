/*
 * Runs a two-egg tile puzzle on a MIDP GameCanvas. Each level is a 7×7 TiledLayer grid read from a
 * text resource, with two egg sprites that move in mirrored directions, plus goal, bonus, cracked
 * and key cells and a 60-second countdown. The same class also handles the logo, splash, menu,
 * help, sound, about and level-select screens, the music players, and progress kept in two record
 * stores. The volatile screenState decides what paint draws, which keys keyPressed accepts and
 * what the run loop does. keyPressed only arms a move; run then advances it one step per
 * moveRequest, updating grid coordinates, tiles and completion state.
 */
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Runnable supplies run(), the polling game loop, and GameCanvas supplies the off-screen graphics
 * and key callbacks used throughout.
 */
public final class PuzzleCanvas extends GameCanvas implements Runnable {
    /**
     * Used only by exitGame, which calls destroyApp(false) and then notifyDestroyed on it.
     */
    private TileMidlet midlet;
    Thread gameThread;
    /**
     * Cut into 5 columns by 3 rows of equal cells when the TiledLayer is built, giving static tile
     * indices 1 to 15 that level text and the tile animations refer to.
     */
    private Image tilesImage;
    private Image bg1Image;
    private Image bg2Image;
    private Image bg3Image;
    private Image orangeEggImage;
    private Image blueEggImage;
    private Image keyImage;
    private Image vol0Image;
    private Image vol1Image;
    private Image yesImage;
    private Image noImage;
    private Image unlockImage;
    private Image clockImage;
    private Image dayImage;
    /**
     * Orange egg, whose grid cell is p1Col/p1Row. Its strip has 10 frames: walking cycles through
     * the low frames and the solved animation runs from frame 3 up to 9.
     */
    private Sprite orangeEggSprite;
    /**
     * Blue egg, whose grid cell is p2Col/p2Row. It moves opposite to the orange egg on every key,
     * so UP moves it down and LEFT moves it right.
     */
    private Sprite blueEggSprite;
    private Sprite keySprite;
    /**
     * lockSprite, unlockSprite and handSprite are created only when NEWGAME is chosen in the menu,
     * and that happens before any state-2 paint reads them.
     */
    private Sprite lockSprite;
    private Sprite unlockSprite;
    private Sprite handSprite;
    /**
     * One score popup per egg, so both eggs can show a pickup in the same move; run raises each by
     * 30 px and then hides it through bonus1Timer and bonus2Timer.
     */
    private Sprite bonusSprite1;
    private Sprite bonusSprite2;
    /**
     * The 7×7 puzzle grid. A cell with index 1 or lower, which covers empty cells, tile 1 and all
     * four animated tiles, can be entered; static tiles 2 to 15 block.
     */
    private TiledLayer tileLayer;
    private LayerManager layerManager;
    private InputStream levelStream;
    /**
     * Holds the whole level resource as characters before loadLevel parses it into cells;
     * clearLevelData drops it between loads.
     */
    private StringBuffer levelText;
    /**
     * A single java.util.Timer drives tickTask; stopTimer discards it because a cancelled Timer
     * cannot be scheduled again.
     */
    private Timer timer;
    private TickTask tickTask;
    /**
     * midiPlayer loops in-game music and menuPlayer loops menu music; each has a VolumeControl set
     * to volume * 20.
     */
    private Player midiPlayer;
    private Player menuPlayer;
    private VolumeControl midiVolume;
    private VolumeControl menuVolume;
    /**
     * Wrapper used for two stores: "puzzlegame" holds the level to continue from and "puzzlegame1"
     * holds the highest level unlocked, each read as a single record at index 0.
     */
    private RecordManager saveStore;
    private Vector levelRecords;
    private Vector unlockRecords;
    private int lastByte;
    /**
     * Counts non-tile characters between tiles: the first one after a tile advances the row, and
     * the second resets the count, so a two-character line ending such as CR LF gives one row
     * break.
     */
    private int lineCounter;
    private char currentChar;
    /**
     * Grid column 0 to 6 of the orange egg; with p1Row it is compared against tile indices to
     * decide moves, goals, bonuses and cracks.
     */
    private int p1Col;
    private int p1Row;
    /**
     * Grid column and row of the blue egg, kept in step with the blue sprite the same way
     * p1Col/p1Row track the orange one.
     */
    private int p2Col;
    private int p2Row;
    private int score = 0;
    /**
     * The level being played, 1 to 30. While the level-select screen is open it holds the highest
     * unlocked level instead, which limits how far the cursor may move.
     */
    private int level;
    /**
     * Ranges 0 to 5. Players receive volume * 20, so 5 gives 100 and 3 gives 60, and the sound
     * screen shows 10 * volume pixels of the filled bar.
     */
    private int volume = 5;
    /**
     * 1-based level-select slot under the hand sprite; slot n is drawn at index n - 1 in the
     * 5-wide, 6-row grid.
     */
    private int cursorIndex = 1;
    /**
     * Horizontal distance between level-select slots, set to the width of one unlock frame plus
     * 25.
     */
    private int levelSpacing;
    /**
     * Last value read from "puzzlegame1". If the store is empty it keeps the previous value, which
     * starts at 0.
     */
    private int unlockedLevel;
    /**
     * Animated-tile indices returned by createAnimatedTile, which MIDP numbers -1, -2, -3 and so
     * on in creation order. Here that gives blue goal -1, orange goal -2, cracked -3 and bonus -4.
     */
    private int blueGoalTile;
    private int orangeGoalTile;
    private int crackedTile;
    private int bonusTile;
    /**
     * Current static frame shown by each animated tile. The run loop cycles them within fixed
     * ranges: blue goal 4 to 7, orange goal 7 to 10, cracked 11 to 13 and bonus 1 to 3.
     */
    private int blueGoalTileFrame = 4;
    private int orangeGoalTileFrame = 7;
    private int crackedTileFrame = 11;
    private int bonusTileFrame = 1;
    /**
     * The run loop advances a tile animation when its flag equals 1 and moves the key sprite when
     * keyMoveFlag is 2 or 4.
     */
    int bonusTileFlag = 0;
    int blueGoalTileFlag = 0;
    int keyMoveFlag = 0;
    int crackedTileFlag = 0;
    int orangeGoalTileFlag = 0;
    /**
     * When greater than 0, run starts the solved animation, then clears it along with eggsOnGoals
     * and locks the eggs.
     */
    int solvedFlag = 0;
    /**
     * Seconds left on the level. Each bonus pickup adds 10, and run fails the level once it
     * reaches 0 or less while timerActive is set.
     */
    int timeLeft = 60;
    /**
     * The run loop reloads the current level when this equals 3 and then sets it back to 0.
     */
    int restartFlag = 0;
    int tickCounter;
    /**
     * Sub-step of the move in progress. Vertical moves finish at 4 steps of a quarter cell and
     * horizontal moves at 3 steps of a third cell.
     */
    private int moveStep;
    /**
     * Permission for one movement sub-step. run acts only when it is positive and clears it after
     * each step, so every sub-step needs a fresh request.
     */
    int moveRequest = 0;
    /**
     * The solved animation advances one frame only while this exceeds 1, and run resets it to 0
     * after each advance.
     */
    int frameDelay = 0;
    int frameDelayCounter;
    /**
     * Popup lifecycle: at 2 run lifts the popup and sets it to 3, and at 4 or more it hides the
     * popup and returns to 0.
     */
    int bonus1Timer = 0;
    int bonus2Timer = 0;
    /**
     * At most one of these is set, because keyPressed arms a new direction only while all four are
     * false; run clears the flag when the move ends.
     */
    boolean movingUp;
    boolean movingDown;
    boolean movingLeft;
    boolean movingRight;
    /**
     * levelSolved covers the frame-3-to-9 egg animation; levelComplete follows it and drives the
     * overlay and advancing to the next level.
     */
    private boolean levelSolved = false;
    private boolean levelComplete = false;
    /**
     * False while paused, after the time runs out, on the exit prompt or after leaving to the menu
     * with #. Arrow keys and restart act only while it is true.
     */
    private boolean gameRunning = true;
    /**
     * Set when both eggs stand on their goal tiles; arrow keys are ignored from then until
     * solvedFlag locks the eggs.
     */
    boolean eggsOnGoals = false;
    private boolean paused = false;
    private boolean failed = false;
    /**
     * Cleared during level-complete handling and on time-out so the time-out check cannot fire
     * again until a reload or restart sets it back.
     */
    boolean timerActive = true;
    boolean timeUp = false;
    /**
     * Shown after the canvas is hidden during play. While it is up, * resumes into a paused state
     * and # quits the application.
     */
    private boolean exitDialog = false;
    /**
     * Set once the solved sequence begins and cleared by loadLevel; arrow keys and the goal check
     * are ignored while it is set.
     */
    boolean eggsLocked = false;
    boolean bonus1Shown = false;
    boolean bonus2Shown = false;
    private boolean soundOn = true;
    /**
     * When true the menu also draws and allows CONTINUE, the first entry. # sets it from gameplay
     * so the interrupted level can be resumed.
     */
    private boolean fullMenu = false;
    /**
     * Screen id shared between the UI thread and the run thread, hence volatile. 1 to 6 match menu
     * entries, 7 is the menu, 8 the logo, 9 the splash and 12 gameplay.
     */
    public volatile int screenState;
    /**
     * Vertical pitch in pixels between menu item images.
     */
    private int menuSpacing = 25;
    private int menuX;
    private int menuY;
    /**
     * 1-based menu entry, 1 to 6, in the order of menuLabels. Pressing FIRE copies it into
     * screenState, so entry n opens screen n.
     */
    private int menuSelection = 1;
    /**
     * Only the array length is read, as the item count for the menu drawing loops; the items are
     * drawn from images named by index.
     */
    private String[] menuLabels = {"CONTINUE", "NEWGAME", "HELP", "SOUND", "ABOUT", "EXIT"};
    /**
     * 0 makes the next menu paint stop game music and start a fresh menu player. That paint sets
     * it to 1, and code that returns to the menu sets it back to 0.
     */
    private int menuInitialized;

    /**
     * Loads every image and sprite, builds the grid and its animated tiles, reads both record
     * stores, and prepares level 1 so the run loop starts on the logo screen with a valid level
     * loaded. Any failure, including a missing resource, is rethrown unchecked and aborts
     * construction.
     */
    public PuzzleCanvas(TileMidlet midlet) {
        // Passing false keeps key events flowing to keyPressed rather than suppressing them for
        // getKeyStates polling.
        super(false);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.menuInitialized = 0;
        this.midlet = midlet;
        // Full-screen mode is set before getWidth and getHeight are read below, so the menu origin
        // is computed from the full display size.
        this.setFullScreenMode(true);
        this.getGraphics();
        try {
            this.tilesImage = Image.createImage("/Tiles.png");
            this.bg1Image = Image.createImage("/bg1.png");
            this.bg2Image = Image.createImage("/bg2.png");
            this.bg3Image = Image.createImage("/bg3.png");
            this.orangeEggImage = Image.createImage("/orange_egg.png");
            this.blueEggImage = Image.createImage("/blue_egg.png");
            this.keyImage = Image.createImage("/key.png");
            this.vol0Image = Image.createImage("/vol0.png");
            this.vol1Image = Image.createImage("/vol1.png");
            this.yesImage = Image.createImage("/yes.png");
            this.noImage = Image.createImage("/no.png");
            this.clockImage = Image.createImage("/clock1.png");
            this.dayImage = Image.createImage("/day1.png");
            // Two separate sprites are built from the same image, one per egg, so both popups can
            // be positioned and shown independently.
            this.bonusSprite1 = new Sprite(Image.createImage("/Bonus.png"));
            this.bonusSprite1.setVisible(false);
            this.bonusSprite2 = new Sprite(Image.createImage("/Bonus.png"));
            this.bonusSprite2.setVisible(false);
            // Both egg strips are split into 10 equal frames across their width; the run loop
            // relies on frames up to 9 existing.
            this.orangeEggSprite = new Sprite(this.orangeEggImage, this.orangeEggImage.getWidth() / 10, this.orangeEggImage.getHeight());
            this.blueEggSprite = new Sprite(this.blueEggImage, this.blueEggImage.getWidth() / 10, this.blueEggImage.getHeight());
            // The key strip is split into 3 frames, which run steps through with nextFrame when it
            // moves the key.
            this.keySprite = new Sprite(this.keyImage, this.keyImage.getWidth() / 3, this.keyImage.getHeight());
            this.layerManager = new LayerManager();
            // A 7-column by 7-row grid whose cell size is one fifth of the tile image width by one
            // third of its height. This matches the bounds checks that treat 6 as the last row and
            // column.
            this.tileLayer = new TiledLayer(7, 7, this.tilesImage, this.tilesImage.getWidth() / 5, this.tilesImage.getHeight() / 3);
            this.layerManager.append(this.tileLayer);
            // Created in this order so the four indices come out as -1, -2, -3 and -4. Each is 1
            // or less, so every animated tile can be walked on.
            this.blueGoalTile = this.tileLayer.createAnimatedTile(this.blueGoalTileFrame);
            this.orangeGoalTile = this.tileLayer.createAnimatedTile(this.orangeGoalTileFrame);
            this.crackedTile = this.tileLayer.createAnimatedTile(this.crackedTileFrame);
            this.bonusTile = this.tileLayer.createAnimatedTile(this.bonusTileFrame);
            // Starts on the logo screen; run waits 2 s there, then 1 s on the splash, before
            // showing the menu.
            this.screenState = 8;
            // The menu origin is derived from screen size; for example, a 240×320 screen gives
            // menuY = 150 and menuX = 40.
            this.menuY = this.getHeight() - 170;
            this.menuX = this.getWidth() / 3 - 40;
            this.saveStore = new RecordManager();
            this.levelRecords = new Vector();
            this.unlockRecords = new Vector();
            // Both stores are opened, read into the vectors and closed in turn; the continue and
            // unlock values are parsed from them later, when the menu is used.
            this.saveStore.openStore("puzzlegame");
            this.levelRecords = this.saveStore.readRecords();
            this.saveStore.closeStore();
            this.saveStore.openStore("puzzlegame1");
            this.unlockRecords = this.saveStore.readRecords();
            this.saveStore.closeStore();
            // Defaults the menu cursor to NEWGAME, since CONTINUE is hidden until fullMenu is set.
            this.menuSelection = 2;
            this.level = 1;
            this.loadLevel();
        } catch (Throwable thrown) {
            // Any checked exception from resource loading or the stores leaves unchecked through
            // rethrowUnchecked, so the constructor needs no throws clause.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Resets all per-level state and loads the grid and egg positions for the current level. It
     * opens that level's text resource, reads it fully and writes each tile character into the
     * next grid cell. Callers set level first, and clearLevelData is called before reloads.
     */
    private void loadLevel() {
        try {
            // Creates the 100 ms timer only if none exists, so reloading a level while the game is
            // running does not add a second timer.
            this.startTimer();
            this.eggsLocked = false;
            this.levelComplete = false;
            this.paused = false;
            this.fullMenu = false;
            this.exitDialog = false;
            // tickCounter, the flags and the movement state are cleared so nothing from the
            // previous attempt carries into the new grid, for example a half-finished move or a
            // pending solved animation.
            this.tickCounter = 8;
            this.bonusTileFlag = 0;
            this.blueGoalTileFlag = 0;
            this.keyMoveFlag = 0;
            this.orangeGoalTileFlag = 0;
            this.crackedTileFlag = 0;
            this.solvedFlag = 0;
            this.restartFlag = 0;
            this.frameDelay = 0;
            this.score = 0;
            // Every load, including a restart with 0, starts a fresh 60-second countdown and
            // throws away any time gained from bonuses.
            this.timeLeft = 60;
            this.moveRequest = 0;
            this.moveStep = 0;
            this.movingUp = false;
            this.movingDown = false;
            this.movingRight = false;
            this.movingLeft = false;
            // A new buffer is needed because clearLevelData nulls the old one and the read loop
            // below appends to it.
            this.levelText = new StringBuffer();
            // The key is hidden by default; only levels 5, 17, 18 and 27 make it visible and place
            // it.
            this.keySprite.setVisible(false);
            // Both eggs restart at frame 0 so a previous solved animation, which ends on frame 9,
            // does not carry over.
            this.orangeEggSprite.setFrame(0);
            this.blueEggSprite.setFrame(0);
            // Each case picks the level resource, the layer origin, both eggs' grid cells and the
            // matching sprite pixel positions. The sprite positions are written in cell-size units
            // and must agree with p1Col/p1Row and p2Col/p2Row, because moves are checked on the
            // grid but drawn on the sprites. A level outside 1 to 30 matches no case.
            switch (this.level) {
                case 1 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt1.txt");
                    // The layer position is in LayerManager coordinates, and drawScene paints the
                    // manager with a 17-pixel offset on each axis. Sprites are painted directly,
                    // so their coordinates are screen coordinates.
                    this.tileLayer.setPosition(50, 65);
                    this.p1Col = 2;
                    this.p1Row = 0;
                    this.p2Col = 3;
                    this.p2Row = 0;
                    // For example, with 24×24 cells the orange egg starts at x = 4·24 + 24/4 = 102
                    // and y = 3·24 − 24/2 = 60. Integer division drops any remainder.
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 4 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 5 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                }
                case 2 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt2.txt");
                    this.tileLayer.setPosition(50, 65);
                    this.p1Col = 2;
                    this.p1Row = 0;
                    this.p2Col = 3;
                    this.p2Row = 0;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 4 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 5 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                }
                case 3 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt3.txt");
                    this.tileLayer.setPosition(50, 65);
                    this.p1Col = 0;
                    this.p1Row = 0;
                    this.p2Col = 5;
                    this.p2Row = 0;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                }
                case 4 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt4.txt");
                    this.tileLayer.setPosition(50, 65);
                    this.p1Col = 0;
                    this.p1Row = 0;
                    this.p2Col = 5;
                    this.p2Row = 0;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                }
                case 5 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt5.txt");
                    this.tileLayer.setPosition(50, 65);
                    this.p1Col = 0;
                    this.p1Row = 0;
                    this.p2Col = 5;
                    this.p2Row = 3;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 6 - this.tileLayer.getCellHeight() / 2);
                    // Level 5 shows the key; run opens cell (4,3) to tile 1 when either egg
                    // touches it.
                    this.keySprite.setVisible(true);
                    this.keySprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 5 + this.tileLayer.getCellHeight() / 5);
                }
                case 6 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt6.txt");
                    this.tileLayer.setPosition(50, 65);
                    this.p1Col = 0;
                    this.p1Row = 0;
                    this.p2Col = 5;
                    this.p2Row = 0;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                }
                case 7 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt7.txt");
                    this.tileLayer.setPosition(50, 65);
                    this.p1Col = 0;
                    this.p1Row = 0;
                    this.p2Col = 5;
                    this.p2Row = 3;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 6 - this.tileLayer.getCellHeight() / 2);
                }
                case 8 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt8.txt");
                    this.tileLayer.setPosition(50, 65);
                    this.p1Col = 0;
                    this.p1Row = 2;
                    this.p2Col = 5;
                    this.p2Row = 1;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 5 - this.tileLayer.getCellHeight() / 2);
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 4 - this.tileLayer.getCellHeight() / 2);
                }
                case 9 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt9.txt");
                    this.tileLayer.setPosition(50, 65);
                    this.p1Col = 0;
                    this.p1Row = 0;
                    this.p2Col = 5;
                    this.p2Row = 0;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2);
                }
                case 10 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt10.txt");
                    this.tileLayer.setPosition(50, 65);
                    this.p1Col = 1;
                    this.p1Row = 3;
                    this.p2Col = 4;
                    this.p2Row = 3;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 3 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 6 - this.tileLayer.getCellHeight() / 2);
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 6 + this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 6 - this.tileLayer.getCellHeight() / 2);
                }
                case 11 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt11.txt");
                    // From level 11 on, the layer origin moves to (40,52) and egg sprites use a
                    // −cell/8 horizontal and +1 cell vertical offset instead of the earlier
                    // quarter-cell offsets.
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 6;
                    this.p1Row = 4;
                    this.p2Col = 2;
                    this.p2Row = 1;
                    // For example, with 24×24 cells the orange egg starts at x = 8·24 − 3 = 189
                    // and y = 5·24 + 24 = 144.
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 8 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 5 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 4 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 2 + this.tileLayer.getCellHeight());
                }
                case 12 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt12.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 1;
                    this.p1Row = 1;
                    this.p2Col = 5;
                    this.p2Row = 1;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 3 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 2 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 2 + this.tileLayer.getCellHeight());
                }
                case 13 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt13.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 0;
                    this.p1Row = 2;
                    this.p2Col = 3;
                    this.p2Row = 4;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 5 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 5 + this.tileLayer.getCellHeight());
                }
                case 14 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt14.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 1;
                    this.p1Row = 2;
                    this.p2Col = 5;
                    this.p2Row = 2;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 3 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                }
                case 15 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt15.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 2;
                    this.p1Row = 2;
                    this.p2Col = 4;
                    this.p2Row = 2;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 4 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 6 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                }
                case 16 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt16.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 4;
                    this.p1Row = 2;
                    this.p2Col = 2;
                    this.p2Row = 2;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 6 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 4 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                }
                case 17 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt17.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 0;
                    this.p1Row = 2;
                    this.p2Col = 6;
                    this.p2Row = 4;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 8 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 5 + this.tileLayer.getCellHeight());
                    // Level 17 places the key 3 px higher than the half-cell offset; touching it
                    // opens cell (2,4).
                    this.keySprite.setVisible(true);
                    this.keySprite.setPosition(
                            this.tileLayer.getCellWidth() * 3 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 - this.tileLayer.getCellHeight() / 2 - 3);
                }
                case 18 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt18.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 2;
                    this.p1Row = 2;
                    this.p2Col = 4;
                    this.p2Row = 2;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 4 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 6 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                    // Touching the level 18 key opens cell (5,1).
                    this.keySprite.setVisible(true);
                    this.keySprite.setPosition(
                            this.tileLayer.getCellWidth() * 5 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 7 - this.tileLayer.getCellHeight() / 2);
                }
                case 19 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt19.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 6;
                    this.p1Row = 0;
                    this.p2Col = 0;
                    this.p2Row = 0;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 8 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 1 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 1 + this.tileLayer.getCellHeight());
                }
                case 20 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt20.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 0;
                    this.p1Row = 2;
                    this.p2Col = 6;
                    this.p2Row = 2;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 8 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                }
                case 21 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt21.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 5;
                    this.p1Row = 0;
                    this.p2Col = 4;
                    this.p2Row = 0;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 1 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 6 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 1 + this.tileLayer.getCellHeight());
                }
                case 22 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt22.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 1;
                    this.p1Row = 0;
                    this.p2Col = 5;
                    this.p2Row = 0;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 3 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 1 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 1 + this.tileLayer.getCellHeight());
                }
                case 23 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt23.txt");
                    // Level 23 is the only level using layer origin (65,52) and quarter-cell
                    // sprite offsets from that origin block.
                    this.tileLayer.setPosition(65, 52);
                    this.p1Col = 4;
                    this.p1Row = 0;
                    this.p2Col = 2;
                    this.p2Row = 4;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 - this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 1 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 5 - this.tileLayer.getCellWidth() / 4,
                            this.tileLayer.getCellHeight() * 5 + this.tileLayer.getCellHeight());
                }
                case 24 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt24.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 5;
                    this.p1Row = 0;
                    this.p2Col = 1;
                    this.p2Row = 0;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 1 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 3 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 1 + this.tileLayer.getCellHeight());
                }
                case 25 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt25.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 5;
                    this.p1Row = 3;
                    this.p2Col = 3;
                    this.p2Row = 4;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 4 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 5 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 5 + this.tileLayer.getCellHeight());
                }
                case 26 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt26.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 0;
                    this.p1Row = 0;
                    this.p2Col = 2;
                    this.p2Row = 2;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 2 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 1 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 4 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                }
                case 27 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt27.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 2;
                    this.p1Row = 1;
                    this.p2Col = 4;
                    this.p2Row = 1;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 4 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 2 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 6 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 2 + this.tileLayer.getCellHeight());
                    // Touching the level 27 key opens cell (3,4).
                    this.keySprite.setVisible(true);
                    this.keySprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 5 - this.tileLayer.getCellHeight() / 2);
                }
                case 28 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt28.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 6;
                    this.p1Row = 1;
                    this.p2Col = 3;
                    this.p2Row = 1;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 8 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 2 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 5 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 2 + this.tileLayer.getCellHeight());
                }
                case 29 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt29.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 3;
                    this.p1Row = 1;
                    this.p2Col = 6;
                    this.p2Row = 2;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 5 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 2 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 8 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 3 + this.tileLayer.getCellHeight());
                }
                case 30 -> {
                    this.levelStream = this.getClass().getResourceAsStream("/levels/levelt30.txt");
                    this.tileLayer.setPosition(40, 52);
                    this.p1Col = 5;
                    this.p1Row = 1;
                    this.p2Col = 1;
                    this.p2Row = 3;
                    this.orangeEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 7 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 2 + this.tileLayer.getCellHeight());
                    this.blueEggSprite.setPosition(
                            this.tileLayer.getCellWidth() * 3 - this.tileLayer.getCellWidth() / 8,
                            this.tileLayer.getCellHeight() * 4 + this.tileLayer.getCellHeight());
                }
            }

            // Reads one byte at a time until end of stream, and each byte becomes one character,
            // so level files are treated as single-byte text.
            while ((this.lastByte = this.levelStream.read()) != -1) {
                this.levelText.append((char) this.lastByte);
            }

            // col starts at −1 because each tile character increments it before writing, so the
            // first tile of a row lands in column 0.
            int col = -1;
            int row = 0;

            // Each tile character fills the next cell of the row; any other character counts toward a line break.
            for (int idx = 0; idx < this.levelText.length(); ++idx) {
                this.currentChar = this.levelText.charAt(idx);
                // '1' writes static tile 1, which is walkable because the move checks accept
                // indices of 1 or less.
                if (this.currentChar == '1') {
                    // Column advance stops at 6, so any tile characters past the seventh on a line
                    // keep overwriting column 6.
                    if (col < 6) {
                        ++col;
                    }
                    this.tileLayer.setCell(col, row, 1);
                } else if (this.currentChar == '2') {
                    if (col < 6) {
                        ++col;
                    }
                    this.tileLayer.setCell(col, row, this.bonusTile);
                } else if (this.currentChar == '5') {
                    if (col < 6) {
                        ++col;
                    }
                    this.tileLayer.setCell(col, row, this.blueGoalTile);
                } else if (this.currentChar == 'a') {
                    if (col < 6) {
                        ++col;
                    }
                    this.tileLayer.setCell(col, row, this.orangeGoalTile);
                } else if (this.currentChar == 'b') {
                    if (col < 6) {
                        ++col;
                    }
                    this.tileLayer.setCell(col, row, this.crackedTile);
                } else if (this.currentChar == 'e') {
                    if (col < 6) {
                        ++col;
                    }
                    this.tileLayer.setCell(col, row, 14);
                } else if (this.currentChar == 'f') {
                    if (col < 6) {
                        ++col;
                    }
                    this.tileLayer.setCell(col, row, 15);
                } else {
                    // Any character not listed above, including spaces and digits other than 1, 2
                    // and 5, counts toward a line break. With CR LF endings the CR advances the
                    // row and resets col to −1, and the LF then sets lineCounter back to 0.
                    ++this.lineCounter;
                    if (this.lineCounter == 1) {
                        // The row stops at 6, so text after a seventh line keeps writing into the
                        // last row.
                        if (row < 6) {
                            ++row;
                        }
                        col = -1;
                    } else if (this.lineCounter >= 2) {
                        this.lineCounter = 0;
                    }
                }
            }
        } catch (Throwable thrown) {
            // A missing resource leaves levelStream null, and read() then throws; that exception
            // propagates unchecked.
            throw rethrowUnchecked(thrown);
        }

    }

    /**
     * Starts in-game music once. If a player already exists it is left alone, so the call does not
     * restart the track. With sound off it stops any player but keeps it allocated.
     */
    private void startMusic() {
        try {
            if (this.soundOn) {
                if (this.midiPlayer == null) {
                    this.createMidi();
                    // createMidi realizes the player and sets its volume before this start.
                    this.midiPlayer.start();
                }
            } else if (this.midiPlayer != null) {
                this.midiPlayer.stop();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }

    }

    /**
     * Restarts the existing game player after a pause. With sound on it requires midiPlayer to be
     * non-null, which the exit-dialog path ensures by calling createMidi first.
     */
    private void resumeMusic() {
        try {
            if (this.soundOn) {
                this.midiPlayer.start();
            } else if (this.midiPlayer != null) {
                this.midiPlayer.stop();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }

    }

    /**
     * Releases the game player fully, so the next startMusic builds a new one from the resource.
     */
    private void stopMusic() {
        try {
            if (this.midiPlayer != null) {
                this.midiPlayer.stop();
                this.midiPlayer.deallocate();
                this.midiPlayer = null;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }

    }

    /**
     * Builds the looping in-game player. It must be realized before getControl can return the
     * VolumeControl, and the volume is applied at once so a new player matches the sound setting.
     */
    private void createMidi() {
        try {
            this.midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/ingame1.mid"), "audio/midi");
            // A loop count of −1 makes the track repeat indefinitely.
            this.midiPlayer.setLoopCount(-1);
            this.midiPlayer.realize();
            this.midiVolume = (VolumeControl)this.midiPlayer.getControl("VolumeControl");
            // Maps the 0 to 5 setting onto the 0 to 100 level scale; for example, volume 4 gives
            // level 80.
            this.midiVolume.setLevel(this.volume * 20);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }

    }

    /**
     * Drops the references to the previous level's stream and text before loadLevel assigns new
     * ones.
     */
    private void clearLevelData() {
        if (this.levelStream != null) {
            this.levelStream = null;
        }

        if (this.levelText != null) {
            this.levelText = null;
        }

    }

    /**
     * Draws one gameplay frame: layered backgrounds, the grid, all sprites, the timer and level
     * HUD, and whichever state overlay applies. Overlay images are loaded from resources on each
     * call.
     */
    private void drawScene(Graphics g) {
        try {
            g.drawImage(this.bg1Image, 0, 0, 0);
            // Backgrounds stack by level number: every level gets bg1, even levels add bg2 and
            // multiples of 3 add bg3, so level 6 draws all three.
            if (this.level % 2 == 0) {
                g.drawImage(this.bg2Image, 0, 0, 0);
            }

            if (this.level % 3 == 0) {
                g.drawImage(this.bg3Image, 0, 0, 0);
            }

            // Paints the grid 17 px right and down from its layer position, shifting the whole
            // tile layer on screen relative to the sprites painted next.
            this.layerManager.paint(g, 17, 17);
            // Sprites are painted after the grid, so eggs, key and popups appear on top of the
            // tiles; invisible sprites are skipped by paint.
            this.keySprite.paint(g);
            this.orangeEggSprite.paint(g);
            this.blueEggSprite.paint(g);
            this.bonusSprite1.paint(g);
            this.bonusSprite2.paint(g);
            g.setColor(16711680);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_LARGE));
            g.drawImage(this.clockImage, this.getWidth() - this.clockImage.getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(this.dayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The remaining time is right-aligned against the screen edge and the level number is
            // drawn just to the right of the day image, both at y = −1.
            g.drawString(":" + this.timeLeft, this.getWidth(), -1, Graphics.TOP | Graphics.RIGHT);
            g.drawString(":" + this.level, this.dayImage.getWidth(), -1, Graphics.TOP | Graphics.LEFT);
            // The pause overlay is suppressed while the exit prompt is up, so the prompt is not
            // covered.
            if (this.paused && !this.exitDialog) {
                g.drawImage(Image.createImage("/game-paused.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            // The level-complete banner appears only up to level 29; completing level 30 shows the
            // full-screen congratulations image instead.
            if (this.levelComplete && !this.paused && !this.exitDialog && this.level <= 29) {
                g.drawImage(Image.createImage("/levelcomp.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            // The retry overlay follows the time-out state that run sets when timeLeft reaches
            // zero.
            if (this.failed && !this.paused && !this.exitDialog) {
                g.drawImage(Image.createImage("/tryagain.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            if (this.level >= 30 && this.levelComplete) {
                g.drawImage(Image.createImage("/congrtzbg.png"), 0, 0, 0);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }

    }

    /**
     * Dispatches on screenState. States 1 and 6 act rather than draw: 1 resumes or continues the
     * game and switches to 12, and 6 closes the application. States 2 to 5 and 7 to 9 draw
     * menu-side screens and 12 draws gameplay.
     */
    public final void paint(Graphics g) {
        try {
            switch (this.screenState) {
                case 1 -> {
                    // Leaving gameplay with # sets gameRunning false, so CONTINUE picks the level
                    // up where it stopped: only the timer and music restart, and the grid is not
                    // reloaded.
                    if (!this.gameRunning) {
                        this.gameRunning = true;
                        this.startTimer();
                        this.startMusic();
                        this.screenState = 12;
                        return;
                    }

                    // Otherwise CONTINUE takes the level saved in "puzzlegame", deletes that store
                    // and rebuilds the level from its resource. An empty store leaves level
                    // unchanged.
                    this.gameRunning = true;
                    this.startMusic();
                    this.saveStore.openStore("puzzlegame");
                    this.levelRecords = this.saveStore.readRecords();
                    this.saveStore.closeStore();
                    if (this.levelRecords.size() > 0) {
                        this.level = Integer.parseInt(this.levelRecords.elementAt(0).toString());
                    }

                    RecordManager.deleteStore("puzzlegame");
                    this.loadLevel();
                    this.screenState = 12;
                    return;
                }
                case 2 -> this.drawLevelSelect(g);
                case 3 -> {
                    // Help, sound and about all clear to white, draw the shared background and
                    // center a title image horizontally at the top.
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    g.drawImage(Image.createImage("/helpscreen.png"), 0, 0, 0);
                    Image helptext = Image.createImage("/helptext.png");
                    g.drawImage(helptext, (this.getWidth() - helptext.getWidth()) / 2, 0, 0);
                }
                case 4 -> {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    g.drawImage(Image.createImage("/helpscreen.png"), 0, 0, 0);
                    Image soundtext = Image.createImage("/sound.png");
                    g.drawImage(soundtext, (this.getWidth() - soundtext.getWidth()) / 2, 0, 0);
                    g.drawImage(this.vol0Image, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    // Only 10 * volume pixels of the filled bar are drawn over the empty one; for
                    // example, volume 3 shows 30 px starting 25 px left of center.
                    g.setClip(this.getWidth() / 2 - 25, this.getHeight() / 2 - 15, 10 * this.volume, 40);
                    g.drawImage(this.vol1Image, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                case 5 -> {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    g.drawImage(Image.createImage("/helpscreen.png"), 0, 0, 0);
                    Image abouttext = Image.createImage("/about.png");
                    g.drawImage(abouttext, (this.getWidth() - abouttext.getWidth()) / 2, 0, 0);
                }
                // Choosing EXIT in the menu sets state 6, and the next paint ends the application.
                case 6 -> this.exitGame();
                case 7 -> {
                    g.drawImage(Image.createImage("/menu/menu.png"), 0, 0, 0);
                    int idx;
                    // With fullMenu the list includes img0, CONTINUE; otherwise it starts at img1,
                    // leaving the first slot empty. Item n is drawn at menuY + 25 * n.
                    if (this.fullMenu) {
                        for(idx = 0; idx < this.menuLabels.length; ++idx) {
                            g.drawImage(Image.createImage("/menu/img" + idx + ".png"), this.menuX, this.menuY + this.menuSpacing * idx, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        for(idx = 1; idx < this.menuLabels.length; ++idx) {
                            g.drawImage(Image.createImage("/menu/img" + idx + ".png"), this.menuX, this.menuY + this.menuSpacing * idx, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // The highlight image for entry s is img(s + 5), drawn at menuY + 25 * (s − 1)
                    // over item s − 1. For example, NEWGAME (s = 2) draws img7 at menuY + 25, over
                    // img1.
                    g.drawImage(Image.createImage("/menu/img" + (this.menuSelection + 5) + ".png"), this.menuX, this.menuY - this.menuSpacing + this.menuSpacing * this.menuSelection, Graphics.TOP | Graphics.LEFT);
                    // Requesting another repaint from inside paint keeps the menu redrawing
                    // continuously.
                    this.repaint();
                    // Music switching runs once per menu entry. Game music is released first, and
                    // with sound on a fresh looping menu player is built and started at the
                    // current volume.
                    if (this.menuInitialized == 0) {
                        this.stopMusic();
                        if (this.soundOn) {
                            if (this.menuPlayer != null) {
                                this.menuPlayer = null;
                            }

                            if (this.menuPlayer == null) {
                                this.menuPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/test11.mid"), "audio/midi");
                                this.menuPlayer.setLoopCount(-1);
                                this.menuPlayer.realize();
                                this.menuVolume = (VolumeControl)this.menuPlayer.getControl("VolumeControl");
                                this.menuVolume.setLevel(this.volume * 20);
                                this.menuPlayer.start();
                            }
                        } else if (this.menuPlayer != null) {
                            this.menuPlayer.stop();
                        }

                        this.menuInitialized = 1;
                    }
                }
                // Logo screen shown at startup; run moves to the splash after 2 s.
                case 8 -> {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    g.drawImage(Image.createImage("/logo.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
                case 9 -> {
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, this.getWidth(), this.getHeight());
                    g.drawImage(Image.createImage("/splash.png"), 0, 0, 0);
                }
                // Gameplay: the scene is drawn each frame. When the canvas was hidden mid-game,
                // the exit prompt and its yes and no images are drawn at the bottom corners.
                case 12 -> {
                    this.drawScene(g);
                    if (this.exitDialog) {
                        this.drawScene(g);
                        g.drawImage(Image.createImage("/exit.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawImage(this.yesImage, this.getWidth() - this.yesImage.getWidth(), this.getHeight() - this.yesImage.getHeight(), 0);
                        g.drawImage(this.noImage, 0, this.getHeight() - this.noImage.getHeight(), 0);
                    }
                }
            }
        } catch (Throwable thrown) {
            // Resource loading failures during paint surface as unchecked exceptions from the
            // paint call.
            throw rethrowUnchecked(thrown);
        }

    }

    /**
     * Draws 30 level slots in 6 rows of 5. Slot i sits at x = levelSpacing * (i mod 5) + hand
     * width and y = (row + 1) * H/7 − H/24. Slots at or beyond level get the lock image, slots
     * below it get unlock frame i, and the hand cursor is drawn last.
     */
    private void drawLevelSelect(Graphics g) {
        try {
            g.drawImage(Image.createImage("/helpscreen.png"), 0, 0, 0);
            Image selecttext = Image.createImage("/select.png");
            g.drawImage(selecttext, (this.getWidth() - selecttext.getWidth()) / 2, 0, 0);
            g.setColor(0, 255, 0);

            int idx;
            // Each branch covers five consecutive indices; for example, index 7 is row 1, column
            // 2, drawn at x = 2 * levelSpacing + hand width and y = 2H/7 − H/24.
            for(idx = 0; idx < 30; ++idx) {
                if (idx < 5) {
                    this.lockSprite.setPosition(this.levelSpacing * idx + this.handSprite.getWidth(), this.getHeight() / 7 - this.getHeight() / 24);
                }

                if (idx < 10 && idx >= 5) {
                    this.lockSprite.setPosition(this.levelSpacing * (idx - 5) + this.handSprite.getWidth(), 2 * this.getHeight() / 7 - this.getHeight() / 24);
                }

                if (idx < 15 && idx >= 10) {
                    this.lockSprite.setPosition(this.levelSpacing * (idx - 10) + this.handSprite.getWidth(), 3 * this.getHeight() / 7 - this.getHeight() / 24);
                }

                if (idx < 20 && idx >= 15) {
                    this.lockSprite.setPosition(this.levelSpacing * (idx - 15) + this.handSprite.getWidth(), 4 * this.getHeight() / 7 - this.getHeight() / 24);
                }

                if (idx < 25 && idx >= 20) {
                    this.lockSprite.setPosition(this.levelSpacing * (idx - 20) + this.handSprite.getWidth(), 5 * this.getHeight() / 7 - this.getHeight() / 24);
                }

                if (idx < 30 && idx >= 25) {
                    this.lockSprite.setPosition(this.levelSpacing * (idx - 25) + this.handSprite.getWidth(), 6 * this.getHeight() / 7 - this.getHeight() / 24);
                }

                // level here holds the highest unlocked level, so with level 8 indices 8 to 29
                // (levels 9 to 30) show locks.
                if (idx >= this.level) {
                    this.lockSprite.paint(g);
                }
            }

            // The unlock sprite is cut into 5 by 6 frames, 30 in all, and frame i is shown for
            // slot i.
            for(idx = 0; idx < 30; ++idx) {
                if (idx < this.level) {
                    if (idx < 5) {
                        this.unlockSprite.setPosition(this.levelSpacing * idx + this.handSprite.getWidth(), this.getHeight() / 7 - this.getHeight() / 24);
                    }

                    if (idx < 10 && idx >= 5) {
                        this.unlockSprite.setPosition(this.levelSpacing * (idx - 5) + this.handSprite.getWidth(), 2 * this.getHeight() / 7 - this.getHeight() / 24);
                    }

                    if (idx < 15 && idx >= 10) {
                        this.unlockSprite.setPosition(this.levelSpacing * (idx - 10) + this.handSprite.getWidth(), 3 * this.getHeight() / 7 - this.getHeight() / 24);
                    }

                    if (idx < 20 && idx >= 15) {
                        this.unlockSprite.setPosition(this.levelSpacing * (idx - 15) + this.handSprite.getWidth(), 4 * this.getHeight() / 7 - this.getHeight() / 24);
                    }

                    if (idx < 25 && idx >= 20) {
                        this.unlockSprite.setPosition(this.levelSpacing * (idx - 20) + this.handSprite.getWidth(), 5 * this.getHeight() / 7 - this.getHeight() / 24);
                    }

                    if (idx < 30 && idx >= 25) {
                        this.unlockSprite.setPosition(this.levelSpacing * (idx - 25) + this.handSprite.getWidth(), 6 * this.getHeight() / 7 - this.getHeight() / 24);
                    }

                    this.unlockSprite.setFrame(idx);
                    this.unlockSprite.paint(g);
                }
            }

            // Drawn last so the cursor stays above the lock and unlock images.
            this.handSprite.paint(g);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Marks the game stopped and closes the application through the midlet.
     */
    private void exitGame() {
        try {
            this.gameRunning = false;
            this.midlet.destroyApp(false);
            this.midlet.notifyDestroyed();
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Schedules tickTask every 100 ms starting immediately. It does nothing if a timer is already
     * running, so pause and resume never stack timers.
     */
    private void startTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
            this.tickTask = new TickTask(this);
            this.timer.schedule(this.tickTask, 0L, 100L);
        }

    }

    /**
     * Cancels and forgets the timer so a later startTimer creates a new one.
     */
    private void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }

    /**
     * Game loop for the thread that runs this canvas. It loops forever only if gameRunning is true
     * on entry; only states 8 and 9 and some gameplay branches sleep. In state 12 each pass
     * finishes level transitions, key and popup animation, one movement sub-step, key pickups,
     * goal detection, the solved animation, tile animation, time-out and restart, then requests a
     * repaint.
     */
    public final void run() {
        this.getGraphics();

        if (this.gameRunning) {
            while (true) {
                // Startup sequence: 2 s on the logo, then 1 s on the splash, then the menu with
                // menuInitialized cleared so menu music starts on the next paint.
                if (this.screenState == 8) {
                    sleepMillis(2000);
                    this.screenState = 9;
                    this.repaint();
                } else if (this.screenState == 9) {
                    sleepMillis(1000);
                    this.screenState = 7;
                    this.menuInitialized = 0;
                    this.repaint();
                } else if (this.screenState == 2) {
                    // Keeps the level-select screen repainting while it is open.
                    this.repaint();
                } else if (this.screenState == 12) {
                    // After a completed level the countdown is halted and the banner stays up for
                    // 3 s. The transition is skipped if the exit prompt appeared or the game
                    // stopped during that wait.
                    if (this.levelComplete) {
                        this.timerActive = false;
                        if (this.level <= 29) {
                            sleepMillis(3000);
                            if (!this.exitDialog && this.gameRunning) {
                                this.levelComplete = false;
                                // Levels 1 to 29 move straight to the next level with a fresh
                                // 60-second countdown.
                                ++this.level;
                                this.clearLevelData();
                                this.loadLevel();
                                this.timerActive = true;
                                this.timeLeft = 60;
                            }
                        } else if (this.level >= 30) {
                            sleepMillis(3000);
                            if (!this.exitDialog && this.gameRunning) {
                                this.levelComplete = false;
                                this.menuSelection = 2;
                                this.saveProgress();
                                this.clearLevelData();
                                this.loadLevel();
                                this.timerActive = true;
                                this.menuInitialized = 0;
                                this.fullMenu = false;
                                this.screenState = 7;
                            }
                        }
                    }

                    // Key animation in two stages: at 2 the key advances a frame and rises 10 px
                    // and the flag becomes 3; at 4 it advances again, drops back 10 px and the
                    // flag becomes 0.
                    if (this.keyMoveFlag == 2) {
                        this.keySprite.nextFrame();
                        this.keySprite.move(0, -10);
                        this.keyMoveFlag = 3;
                    }

                    if (this.keyMoveFlag == 4) {
                        this.keySprite.nextFrame();
                        this.keySprite.move(0, 10);
                        this.keyMoveFlag = 0;
                    }

                    // Bonus popup stage 2 lifts the popup 30 px above the egg that collected it,
                    // and stage 4 or above hides it and frees it for the next pickup.
                    if (this.bonus1Timer == 2) {
                        this.bonusSprite1.move(0, -30);
                        this.bonus1Timer = 3;
                    }

                    if (this.bonus1Timer >= 4) {
                        this.bonusSprite1.setVisible(false);
                        this.bonus1Shown = false;
                        this.bonus1Timer = 0;
                    }

                    if (this.bonus2Timer == 2) {
                        this.bonusSprite2.move(0, -30);
                        this.bonus2Timer = 3;
                    }

                    if (this.bonus2Timer >= 4) {
                        this.bonusSprite2.setVisible(false);
                        this.bonus2Shown = false;
                        this.bonus2Timer = 0;
                    }

                    // One sub-step of the armed move runs per request. Each egg moves only if its
                    // neighbouring cell in its own direction lies inside the grid and holds an
                    // index of 1 or less; otherwise that egg stays put while the other may still
                    // move.
                    if (this.moveRequest > 0) {
                        // UP moves the orange egg up and the blue egg down.
                        if (this.movingUp) {
                            ++this.moveStep;
                            // The orange egg needs a row above it whose cell is walkable; for
                            // example, from row 0 it cannot move up, and a cell holding tile 14
                            // blocks it.
                            if (this.p1Row > 0 && this.tileLayer.getCell(this.p1Col, this.p1Row - 1) <= 1) {
                                if (this.moveRequest > 0) {
                                    this.orangeEggSprite.nextFrame();
                                    // Four steps of cellHeight / 4 make one cell; for example, 32
                                    // px cells move 8 px per step and 32 px in total.
                                    this.orangeEggSprite.move(0, -this.tileLayer.getCellHeight() / 4);
                                }

                                // The walking cycle wraps from frame 4 back to 0, so vertical
                                // moves use frames 0 to 3.
                                if (this.orangeEggSprite.getFrame() == 4) {
                                    this.orangeEggSprite.setFrame(0);
                                }

                                // The grid row is committed only on the last step, so the
                                // walkability check above uses the starting cell for the whole
                                // move.
                                if (this.moveStep == 4) {
                                    --this.p1Row;
                                    // A cracked cell the orange egg has just left becomes tile 14
                                    // and blocks from then on. It stays cracked if, after the
                                    // step, the orange sprite sits exactly one cell height above
                                    // the blue sprite at the same x.
                                    if (this.tileLayer.getCell(this.p1Col, this.p1Row + 1) == this.crackedTile && (this.orangeEggSprite.getY() != this.blueEggSprite.getY() - this.tileLayer.getCellHeight() || this.orangeEggSprite.getX() != this.blueEggSprite.getX())) {
                                        this.tileLayer.setCell(this.p1Col, this.p1Row + 1, 14);
                                    }

                                    // Landing on the bonus tile turns it into plain tile 1, so it
                                    // pays out once, and awards 10 points and 10 extra seconds.
                                    if (this.tileLayer.getCell(this.p1Col, this.p1Row) == this.bonusTile) {
                                        this.tileLayer.setCell(this.p1Col, this.p1Row, 1);
                                        this.bonusSprite1.setPosition(this.orangeEggSprite.getX(), this.orangeEggSprite.getY());
                                        this.bonusSprite1.setVisible(true);
                                        this.bonus1Shown = true;
                                        this.score += 10;
                                        this.timeLeft += 10;
                                    }
                                }
                            }

                            // The blue egg mirrors the move downward, needing row p2Row + 1 to
                            // exist, which means p2Row below 6, and to be walkable.
                            if (this.p2Row < 6 && this.tileLayer.getCell(this.p2Col, this.p2Row + 1) <= 1) {
                                if (this.moveRequest > 0) {
                                    this.blueEggSprite.nextFrame();
                                    this.blueEggSprite.move(0, this.tileLayer.getCellHeight() / 4);
                                }

                                if (this.blueEggSprite.getFrame() == 4) {
                                    this.blueEggSprite.setFrame(0);
                                }

                                if (this.moveStep == 4) {
                                    ++this.p2Row;
                                    if (this.tileLayer.getCell(this.p2Col, this.p2Row - 1) == this.crackedTile && (this.orangeEggSprite.getY() != this.blueEggSprite.getY() - this.tileLayer.getCellHeight() || this.orangeEggSprite.getX() != this.blueEggSprite.getX())) {
                                        this.tileLayer.setCell(this.p2Col, this.p2Row - 1, 14);
                                    }

                                    if (this.tileLayer.getCell(this.p2Col, this.p2Row) == this.bonusTile) {
                                        this.tileLayer.setCell(this.p2Col, this.p2Row, 1);
                                        this.bonusSprite2.setPosition(this.blueEggSprite.getX(), this.blueEggSprite.getY());
                                        this.bonusSprite2.setVisible(true);
                                        this.bonus2Shown = true;
                                        this.score += 10;
                                        this.timeLeft += 10;
                                    }
                                }
                            }

                            // The move ends after 4 sub-steps whether or not either egg could
                            // move, which lets keyPressed accept the next direction.
                            if (this.moveStep >= 4) {
                                this.movingUp = false;
                                this.moveStep = 0;
                            }
                        } else if (this.movingDown) {
                            ++this.moveStep;
                            if (this.p2Row > 0 && this.tileLayer.getCell(this.p2Col, this.p2Row - 1) <= 1) {
                                if (this.moveRequest > 0) {
                                    this.blueEggSprite.nextFrame();
                                    this.blueEggSprite.move(0, -this.tileLayer.getCellHeight() / 4);
                                }

                                if (this.blueEggSprite.getFrame() == 4) {
                                    this.blueEggSprite.setFrame(0);
                                }

                                if (this.moveStep == 4) {
                                    --this.p2Row;
                                    // The crack under the blue egg survives only if the orange
                                    // sprite ends exactly one cell height below the blue sprite at
                                    // the same x.
                                    if (this.tileLayer.getCell(this.p2Col, this.p2Row + 1) == this.crackedTile && (this.orangeEggSprite.getY() != this.blueEggSprite.getY() + this.tileLayer.getCellHeight() || this.orangeEggSprite.getX() != this.blueEggSprite.getX())) {
                                        this.tileLayer.setCell(this.p2Col, this.p2Row + 1, 14);
                                    }

                                    if (this.tileLayer.getCell(this.p2Col, this.p2Row) == this.bonusTile) {
                                        this.tileLayer.setCell(this.p2Col, this.p2Row, 1);
                                        this.bonusSprite2.setPosition(this.blueEggSprite.getX(), this.blueEggSprite.getY());
                                        this.bonusSprite2.setVisible(true);
                                        this.bonus2Shown = true;
                                        this.score += 10;
                                        this.timeLeft += 10;
                                    }
                                }
                            }

                            if (this.p1Row < 6 && this.tileLayer.getCell(this.p1Col, this.p1Row + 1) <= 1) {
                                if (this.moveRequest > 0) {
                                    this.orangeEggSprite.nextFrame();
                                    this.orangeEggSprite.move(0, this.tileLayer.getCellHeight() / 4);
                                }

                                if (this.orangeEggSprite.getFrame() == 4) {
                                    this.orangeEggSprite.setFrame(0);
                                }

                                if (this.moveStep == 4) {
                                    ++this.p1Row;
                                    // The orange egg's vacated crack is kept under the same rule:
                                    // orange exactly one cell below blue in the same column.
                                    if (this.tileLayer.getCell(this.p1Col, this.p1Row - 1) == this.crackedTile && (this.orangeEggSprite.getY() != this.blueEggSprite.getY() + this.tileLayer.getCellHeight() || this.orangeEggSprite.getX() != this.blueEggSprite.getX())) {
                                        this.tileLayer.setCell(this.p1Col, this.p1Row - 1, 14);
                                    }

                                    if (this.tileLayer.getCell(this.p1Col, this.p1Row) == this.bonusTile) {
                                        this.tileLayer.setCell(this.p1Col, this.p1Row, 1);
                                        this.bonusSprite1.setPosition(this.orangeEggSprite.getX(), this.orangeEggSprite.getY());
                                        this.bonusSprite1.setVisible(true);
                                        this.bonus1Shown = true;
                                        this.score += 10;
                                        this.timeLeft += 10;
                                    }
                                }
                            }

                            if (this.moveStep >= 4) {
                                this.movingDown = false;
                                this.moveStep = 0;
                            }
                        } else if (this.movingLeft) {
                            ++this.moveStep;
                            if (this.p1Col > 0 && this.tileLayer.getCell(this.p1Col - 1, this.p1Row) <= 1) {
                                if (this.moveRequest > 0) {
                                    this.orangeEggSprite.nextFrame();
                                    // Three steps of cellWidth / 3 make one cell; for example, 24
                                    // px cells move 8 px per step.
                                    this.orangeEggSprite.move(-this.tileLayer.getCellWidth() / 3, 0);
                                }

                                // Horizontal walking wraps at frame 3, so it shows frames 0 to 2,
                                // and the column is committed on step 3.
                                if (this.orangeEggSprite.getFrame() == 3) {
                                    this.orangeEggSprite.setFrame(0);
                                }

                                if (this.moveStep == 3) {
                                    --this.p1Col;
                                    // The orange egg's vacated crack survives only when the orange
                                    // sprite ends exactly one cell width left of the blue sprite
                                    // on the same y.
                                    if (this.tileLayer.getCell(this.p1Col + 1, this.p1Row) == this.crackedTile && (this.orangeEggSprite.getX() != this.blueEggSprite.getX() - this.tileLayer.getCellWidth() || this.orangeEggSprite.getY() != this.blueEggSprite.getY())) {
                                        this.tileLayer.setCell(this.p1Col + 1, this.p1Row, 14);
                                    }

                                    if (this.tileLayer.getCell(this.p1Col, this.p1Row) == this.bonusTile) {
                                        this.tileLayer.setCell(this.p1Col, this.p1Row, 1);
                                        this.bonusSprite1.setPosition(this.orangeEggSprite.getX(), this.orangeEggSprite.getY());
                                        this.bonusSprite1.setVisible(true);
                                        this.bonus1Shown = true;
                                        this.score += 10;
                                        this.timeLeft += 10;
                                    }
                                }
                            }

                            if (this.p2Col < 6 && this.tileLayer.getCell(this.p2Col + 1, this.p2Row) <= 1) {
                                if (this.moveRequest > 0) {
                                    this.blueEggSprite.nextFrame();
                                    this.blueEggSprite.move(this.tileLayer.getCellWidth() / 3, 0);
                                }

                                if (this.blueEggSprite.getFrame() == 3) {
                                    this.blueEggSprite.setFrame(0);
                                }

                                if (this.moveStep == 3) {
                                    ++this.p2Col;
                                    // The blue egg's vacated crack uses the same test as the
                                    // orange egg in this move: orange exactly one cell left of
                                    // blue on the same row.
                                    if (this.tileLayer.getCell(this.p2Col - 1, this.p2Row) == this.crackedTile && (this.orangeEggSprite.getX() != this.blueEggSprite.getX() - this.tileLayer.getCellWidth() || this.orangeEggSprite.getY() != this.blueEggSprite.getY())) {
                                        this.tileLayer.setCell(this.p2Col - 1, this.p2Row, 14);
                                    }

                                    if (this.tileLayer.getCell(this.p2Col, this.p2Row) == this.bonusTile) {
                                        this.tileLayer.setCell(this.p2Col, this.p2Row, 1);
                                        this.bonusSprite2.setPosition(this.blueEggSprite.getX(), this.blueEggSprite.getY());
                                        this.bonusSprite2.setVisible(true);
                                        this.bonus2Shown = true;
                                        this.score += 10;
                                        this.timeLeft += 10;
                                    }
                                }
                            }

                            if (this.moveStep >= 3) {
                                this.movingLeft = false;
                                this.moveStep = 0;
                            }
                        } else if (this.movingRight) {
                            ++this.moveStep;
                            if (this.p2Col > 0 && this.tileLayer.getCell(this.p2Col - 1, this.p2Row) <= 1) {
                                if (this.moveRequest > 0) {
                                    this.blueEggSprite.nextFrame();
                                    this.blueEggSprite.move(-this.tileLayer.getCellWidth() / 3, 0);
                                }

                                if (this.blueEggSprite.getFrame() == 3) {
                                    this.blueEggSprite.setFrame(0);
                                }

                                if (this.moveStep == 3) {
                                    --this.p2Col;
                                    if (this.tileLayer.getCell(this.p2Col + 1, this.p2Row) == this.crackedTile && (this.orangeEggSprite.getX() != this.blueEggSprite.getX() + this.tileLayer.getCellWidth() || this.orangeEggSprite.getY() != this.blueEggSprite.getY())) {
                                        this.tileLayer.setCell(this.p2Col + 1, this.p2Row, 14);
                                    }

                                    if (this.tileLayer.getCell(this.p2Col, this.p2Row) == this.bonusTile) {
                                        this.tileLayer.setCell(this.p2Col, this.p2Row, 1);
                                        this.bonusSprite2.setPosition(this.blueEggSprite.getX(), this.blueEggSprite.getY());
                                        this.bonusSprite2.setVisible(true);
                                        this.bonus2Shown = true;
                                        this.score += 10;
                                        this.timeLeft += 10;
                                    }
                                }
                            }

                            if (this.p1Col < 6 && this.tileLayer.getCell(this.p1Col + 1, this.p1Row) <= 1) {
                                if (this.moveRequest > 0) {
                                    this.orangeEggSprite.nextFrame();
                                    this.orangeEggSprite.move(this.tileLayer.getCellWidth() / 3, 0);
                                }

                                if (this.orangeEggSprite.getFrame() == 3) {
                                    this.orangeEggSprite.setFrame(0);
                                }

                                if (this.moveStep == 3) {
                                    ++this.p1Col;
                                    if (this.tileLayer.getCell(this.p1Col - 1, this.p1Row) == this.crackedTile && (this.orangeEggSprite.getX() != this.blueEggSprite.getX() + this.tileLayer.getCellWidth() || this.orangeEggSprite.getY() != this.blueEggSprite.getY())) {
                                        this.tileLayer.setCell(this.p1Col - 1, this.p1Row, 14);
                                    }

                                    if (this.tileLayer.getCell(this.p1Col, this.p1Row) == this.bonusTile) {
                                        this.tileLayer.setCell(this.p1Col, this.p1Row, 1);
                                        this.bonusSprite1.setPosition(this.orangeEggSprite.getX(), this.orangeEggSprite.getY());
                                        this.bonusSprite1.setVisible(true);
                                        this.bonus1Shown = true;
                                        this.score += 10;
                                        this.timeLeft += 10;
                                    }
                                }
                            }

                            if (this.moveStep >= 3) {
                                this.movingRight = false;
                                this.moveStep = 0;
                            }
                        }

                        // Consumes the request so the next sub-step waits for a new one.
                        this.moveRequest = 0;
                    }

                    // Touching the visible key, judged by bounding boxes, hides it and turns one
                    // fixed cell per level into walkable tile 1. MIDP collision tests return false
                    // for invisible sprites, so this fires once.
                    if (this.level == 5 && (this.orangeEggSprite.collidesWith(this.keySprite, false) || this.blueEggSprite.collidesWith(this.keySprite, false))) {
                        this.keySprite.setVisible(false);
                        this.tileLayer.setCell(4, 3, 1);
                    }

                    if (this.level == 17 && (this.orangeEggSprite.collidesWith(this.keySprite, false) || this.blueEggSprite.collidesWith(this.keySprite, false))) {
                        this.keySprite.setVisible(false);
                        this.tileLayer.setCell(2, 4, 1);
                    }

                    if (this.level == 18 && (this.orangeEggSprite.collidesWith(this.keySprite, false) || this.blueEggSprite.collidesWith(this.keySprite, false))) {
                        this.keySprite.setVisible(false);
                        this.tileLayer.setCell(5, 1, 1);
                    }

                    if (this.level == 27 && (this.orangeEggSprite.collidesWith(this.keySprite, false) || this.blueEggSprite.collidesWith(this.keySprite, false))) {
                        this.keySprite.setVisible(false);
                        this.tileLayer.setCell(3, 4, 1);
                    }

                    // Both eggs must overlap a non-empty cell of the grid and stand on their own
                    // colour's goal index: orange on the orange goal and blue on the blue goal.
                    // The eggs then show frame 3 and further input stops until solvedFlag is
                    // raised.
                    if (this.orangeEggSprite.collidesWith(this.tileLayer, false) && this.blueEggSprite.collidesWith(this.tileLayer, false) && !this.eggsLocked && this.tileLayer.getCell(this.p1Col, this.p1Row) == this.orangeGoalTile && this.tileLayer.getCell(this.p2Col, this.p2Row) == this.blueGoalTile) {
                        this.eggsOnGoals = true;
                        this.orangeEggSprite.setFrame(3);
                        this.blueEggSprite.setFrame(3);
                    }

                    // solvedFlag starts the solved sequence: eggs become locked, so neither the
                    // goal check nor arrow keys act again on this level.
                    if (this.solvedFlag > 0) {
                        this.levelSolved = true;
                        this.repaint();
                        this.solvedFlag = 0;
                        this.eggsOnGoals = false;
                        this.eggsLocked = true;
                    }

                    if (this.levelSolved) {
                        // Advances both eggs together from frame 3 towards 9, one frame each time
                        // frameDelay has passed 1.
                        if (this.orangeEggSprite.getFrame() > 2 && this.orangeEggSprite.getFrame() < 10 && this.frameDelay > 1) {
                            this.orangeEggSprite.nextFrame();
                            this.blueEggSprite.nextFrame();
                            this.repaint();
                            this.frameDelay = 0;
                        }

                        // At the last frame, 9, the loop waits 1 s and hands over to the
                        // level-complete branch at the top of the next pass.
                        if (this.orangeEggSprite.getFrame() == 9) {
                            sleepMillis(1000);
                            this.levelComplete = true;
                            this.levelSolved = false;
                        }
                    }

                    // Each flagged pass moves the bonus tile one frame up to 3. At 3 the counter
                    // wraps to 1 without updating the tile and the flag stays set, so the
                    // following pass shows frame 2.
                    if (this.bonusTileFlag == 1) {
                        if (this.bonusTileFrame < 3) {
                            ++this.bonusTileFrame;
                            this.tileLayer.setAnimatedTile(this.bonusTile, this.bonusTileFrame);
                            this.bonusTileFlag = 0;
                        } else {
                            this.bonusTileFrame = 1;
                        }
                    }

                    // The blue goal cycles frames 4 to 7 with the same wrap rule: at 7 the counter
                    // resets to 4 and the next flagged pass shows 5.
                    if (this.blueGoalTileFlag == 1) {
                        if (this.blueGoalTileFrame < 7) {
                            ++this.blueGoalTileFrame;
                            this.tileLayer.setAnimatedTile(this.blueGoalTile, this.blueGoalTileFrame);
                            this.blueGoalTileFlag = 0;
                        } else {
                            this.blueGoalTileFrame = 4;
                        }
                    }

                    // The orange goal cycles frames 7 to 10 under the same rule.
                    if (this.orangeGoalTileFlag == 1) {
                        if (this.orangeGoalTileFrame < 10) {
                            ++this.orangeGoalTileFrame;
                            this.tileLayer.setAnimatedTile(this.orangeGoalTile, this.orangeGoalTileFrame);
                            this.orangeGoalTileFlag = 0;
                        } else {
                            this.orangeGoalTileFrame = 7;
                        }
                    }

                    // The cracked tile cycles frames 11 to 13; after an update its flag becomes
                    // −1, so it waits until it is set to 1 again.
                    if (this.crackedTileFlag == 1) {
                        if (this.crackedTileFrame < 13) {
                            ++this.crackedTileFrame;
                            this.tileLayer.setAnimatedTile(this.crackedTile, this.crackedTileFrame);
                            this.crackedTileFlag = -1;
                        } else {
                            this.crackedTileFrame = 11;
                        }
                    }

                    // Time-out fails the level only during active play, not while complete, paused
                    // or solving. It stops gameRunning, which disables arrows and restart-by-0
                    // until restartFlag reaches 3.
                    if (!this.levelComplete && !this.paused && !this.levelSolved && this.timerActive && this.timeLeft <= 0) {
                        this.failed = true;
                        this.gameRunning = false;
                        this.timerActive = false;
                        this.timeUp = true;
                    }

                    // Restart after failure: a fresh countdown, the failed and time-up states
                    // cleared, and the current level reloaded from its resource.
                    if (this.restartFlag == 3 && this.level > 0 && this.level <= 30) {
                        this.timerActive = true;
                        this.timeLeft = 60;
                        this.failed = false;
                        this.gameRunning = true;
                        this.clearLevelData();
                        this.loadLevel();
                        this.restartFlag = 0;
                        this.timeUp = false;
                    }

                    this.repaint();
                }
            }
        }

    }

    /**
     * Called when the canvas leaves the screen. During gameplay it saves progress, stops the game,
     * raises the exit prompt, and releases the timer and game player. On the menu it releases the
     * menu player, and every case clears menuInitialized so menu music restarts on the next menu
     * paint.
     */
    public final void hideNotify() {
        try {
            if (this.screenState == 12) {
                this.saveProgress();
                this.gameRunning = false;
                this.exitDialog = true;
                this.stopTimer();
                if (this.midiPlayer != null) {
                    this.midiPlayer.stop();
                    this.midiPlayer.deallocate();
                    this.midiPlayer = null;
                }
            }

            this.menuInitialized = 0;
            if (this.screenState == 7 && this.menuPlayer != null) {
                this.menuPlayer.stop();
                this.menuPlayer.deallocate();
                this.menuPlayer = null;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }

    }

    /**
     * Wraps Thread.sleep so callers need not handle InterruptedException; an interrupt surfaces
     * unchecked instead.
     */
    private static void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Writes both stores. "puzzlegame1" is replaced with the current level only when that is above
     * 1 and above the stored unlock value. "puzzlegame" is cleared and, for levels 1 to 29,
     * rewritten with the current level for CONTINUE. For example, playing level 12 with 9 unlocked
     * stores 12 in both; level 30 leaves "puzzlegame" empty.
     */
    private void saveProgress() {
        this.saveStore.openStore("puzzlegame1");
        this.unlockRecords = this.saveStore.readRecords();
        if (this.unlockRecords.size() > 0) {
            this.unlockedLevel = Integer.parseInt(this.unlockRecords.elementAt(0).toString());
        }

        this.saveStore.closeStore();
        // The existing store is deleted before writing so it keeps a single record that the
        // readers find at index 0.
        if (this.unlockedLevel < this.level && this.level > 1) {
            if (this.unlockRecords.size() > 0) {
                RecordManager.deleteStore("puzzlegame1");
            }

            this.saveStore.openStore("puzzlegame1");
            this.saveStore.addRecord(String.valueOf(this.level));
            this.saveStore.closeStore();
        }

        this.saveStore.openStore("puzzlegame");
        this.levelRecords = this.saveStore.readRecords();
        this.saveStore.closeStore();
        if (this.levelRecords.size() > 0) {
            RecordManager.deleteStore("puzzlegame");
        }

        // Level 30 is not stored for CONTINUE, so after finishing the game CONTINUE leaves level
        // as it was.
        if (this.level > 0 && this.level <= 29) {
            this.saveStore.openStore("puzzlegame");
            this.saveStore.addRecord(String.valueOf(this.level));
            this.saveStore.closeStore();
        }

    }

    /**
     * Handles keys for the current screen. Menu screens change screenState and request repaints,
     * level select moves the cursor or starts a level, and gameplay arms moves, restarts with 0,
     * toggles pause or dismisses the prompt with *, and leaves or quits with #.
     */
    protected final void keyPressed(int keyCode) {
        try {
            Graphics g = this.getGraphics();
            int gameAction = this.getGameAction(keyCode);
            switch (this.screenState) {
                case 1 -> {
                    // # on the continue screen returns to the menu and forces menu music to
                    // restart.
                    if (keyCode == KEY_POUND) {
                        this.menuInitialized = 0;
                        this.screenState = 7;
                        this.repaint();
                    }
                }
                case 2 -> {
                    // Right and 6 move the cursor one slot if the next level is unlocked. The hand
                    // moves one slot right, or wraps to the first column of the next row once its
                    // right edge reaches 5 * levelSpacing.
                    if (gameAction != RIGHT && keyCode != KEY_NUM6) {
                        if (gameAction != LEFT && keyCode != KEY_NUM4) {
                            if (gameAction != DOWN && keyCode != KEY_NUM8) {
                                // Up and 2 move a whole row back when the cursor is below the
                                // first row, which means cursorIndex above 5.
                                if ((gameAction == UP || keyCode == KEY_NUM2) && this.cursorIndex > 5) {
                                    this.cursorIndex -= 5;
                                    this.handSprite.setPosition(this.handSprite.getX(), this.handSprite.getY() - this.getHeight() / 7);
                                }
                            } else if (this.level > this.cursorIndex + 4) {
                                this.cursorIndex += 5;
                                this.handSprite.setPosition(this.handSprite.getX(), this.handSprite.getY() + this.getHeight() / 7);
                            }
                        } else if (this.cursorIndex > 1) {
                            --this.cursorIndex;
                            if (this.handSprite.getX() > 2 * this.handSprite.getWidth()) {
                                this.handSprite.move(-this.levelSpacing, 0);
                            } else {
                                this.handSprite.setPosition(this.levelSpacing * 5 - 25, this.handSprite.getY() - this.getHeight() / 7);
                            }
                        }
                    } else if (this.cursorIndex < this.level) {
                        ++this.cursorIndex;
                        if (this.handSprite.getX() + this.handSprite.getWidth() < 5 * this.levelSpacing) {
                            this.handSprite.move(this.levelSpacing, 0);
                        } else {
                            this.handSprite.setPosition(this.handSprite.getWidth(), this.handSprite.getY() + this.getHeight() / 7);
                        }
                    }

                    // Fire and 5 start the selected level with a fresh countdown; level is
                    // overwritten by the slot number, replacing the unlocked value it held on this
                    // screen.
                    if (gameAction == FIRE || keyCode == KEY_NUM5) {
                        if (!this.gameRunning) {
                            this.gameRunning = true;
                        }

                        this.level = this.cursorIndex;
                        this.levelSolved = false;
                        this.failed = false;
                        this.timeUp = false;
                        this.startMusic();
                        this.loadLevel();
                        this.timerActive = true;
                        this.screenState = 12;
                        this.repaint();
                    }
                }
                case 3 -> {
                    if (keyCode == KEY_POUND || gameAction == FIRE || keyCode == KEY_NUM5) {
                        this.menuInitialized = 0;
                        this.screenState = 7;
                        this.repaint();
                    }
                }
                case 4 -> {
                    // Left and 4 lower the volume to no less than 0, apply it to any live player,
                    // and turn sound off at 0 so startMusic stops rather than plays.
                    if (gameAction == LEFT || keyCode == KEY_NUM4) {
                        if (this.volume > 0) {
                            --this.volume;
                        }

                        if (this.midiPlayer != null) {
                            this.midiVolume.setLevel(this.volume * 20);
                        }

                        if (this.menuPlayer != null) {
                            this.menuVolume.setLevel(this.volume * 20);
                        }

                        if (this.volume == 0) {
                            this.soundOn = false;
                        }
                    }

                    this.screenState = 4;
                    this.repaint();
                    // Right and 6 raise the volume up to 5 and always turn sound back on.
                    if (gameAction == RIGHT || keyCode == KEY_NUM6) {
                        if (this.volume < 5) {
                            ++this.volume;
                        }

                        this.soundOn = true;
                        if (this.midiPlayer != null) {
                            this.midiVolume.setLevel(this.volume * 20);
                        }

                        if (this.menuPlayer != null) {
                            this.menuVolume.setLevel(this.volume * 20);
                        }
                    }

                    this.screenState = 4;
                    this.repaint();
                    // #, Fire or 5 leave the sound screen; the cleared menuInitialized rebuilds
                    // the menu player at the new volume.
                    if (keyCode == KEY_POUND || gameAction == FIRE || keyCode == KEY_NUM5) {
                        this.menuInitialized = 0;
                        this.screenState = 7;
                        this.repaint();
                    }
                }
                case 5 -> {
                    if (keyCode == KEY_POUND || gameAction == FIRE || keyCode == KEY_NUM5) {
                        this.menuInitialized = 0;
                        this.screenState = 7;
                        this.repaint();
                    }
                }
                case 7 -> {
                    // Down and up wrap the highlight through 1 to 6 when CONTINUE is shown, and
                    // through 2 to 6 otherwise, so the hidden CONTINUE entry cannot be selected.
                    if (gameAction == DOWN || keyCode == KEY_NUM8) {
                        ++this.menuSelection;
                        if (this.fullMenu) {
                            if (this.menuSelection > 6) {
                                this.menuSelection = 1;
                            }
                        } else if (this.menuSelection > 6) {
                            this.menuSelection = 2;
                        }
                    } else if (gameAction == UP || keyCode == KEY_NUM2) {
                        --this.menuSelection;
                        if (this.fullMenu) {
                            if (this.menuSelection <= 0) {
                                this.menuSelection = 6;
                            }
                        } else if (this.menuSelection < 2) {
                            this.menuSelection = 6;
                        }
                    } else if (gameAction == FIRE || keyCode == KEY_NUM5) {
                        // The entry number becomes the screen id, and the menu player is released
                        // before leaving the menu.
                        this.screenState = this.menuSelection;
                        if (this.menuPlayer != null) {
                            this.menuPlayer.stop();
                            this.menuPlayer.deallocate();
                            this.menuPlayer = null;
                        }

                        // Preparing level select: the highest unlocked level is read into level (1
                        // if the store is empty), the cursor sprites are loaded, and the hand is
                        // placed on slot 1. This all happens before the repaint below, so
                        // drawLevelSelect finds its sprites ready.
                        if (this.screenState == 2) {
                            this.cursorIndex = 1;
                            this.eggsLocked = false;
                            this.gameRunning = true;
                            this.saveStore.openStore("puzzlegame1");
                            this.unlockRecords = this.saveStore.readRecords();
                            if (this.unlockRecords.size() > 0) {
                                this.level = Integer.parseInt(this.unlockRecords.elementAt(0).toString());
                            } else {
                                this.level = 1;
                            }

                            this.saveStore.closeStore();
                            g.drawImage(Image.createImage("/helpscreen.png"), 0, 0, 0);
                            this.lockSprite = new Sprite(Image.createImage("/lock.png"));
                            this.handSprite = new Sprite(Image.createImage("/hand.png"));
                            this.unlockImage = Image.createImage("/unlock.png");
                            this.unlockSprite = new Sprite(this.unlockImage, this.unlockImage.getWidth() / 5, this.unlockImage.getHeight() / 6);
                            this.handSprite.setPosition(this.handSprite.getWidth(), this.getHeight() / 7 - this.getHeight() / 14);
                            // Slot pitch is one unlock frame, a fifth of the strip width, plus 25
                            // px of gap.
                            this.levelSpacing = this.unlockSprite.getWidth() + 25;
                        }
                    }

                    this.repaint();
                }
                case 12 -> {
                    // Direction keys are ignored once the eggs are on their goals or locked in the
                    // solved sequence.
                    if (!this.eggsLocked && !this.eggsOnGoals) {
                        if (gameAction == UP || keyCode == KEY_NUM2) {
                            // UP is accepted when no move is armed and the game is live, when at
                            // least one egg has room (orange below row 0 or blue above row 6), and
                            // unless the orange egg stands on a cracked cell exactly one cell
                            // below the blue egg in the same column.
                            if (this.gameRunning && !this.movingUp && !this.movingDown && !this.movingRight && !this.movingLeft && !this.failed && (this.p1Row > 0 || this.p2Row < 6) && (this.tileLayer.getCell(this.p1Col, this.p1Row) != this.crackedTile || this.orangeEggSprite.getY() != this.blueEggSprite.getY() + this.tileLayer.getCellHeight() || this.orangeEggSprite.getX() != this.blueEggSprite.getX())) {
                                this.orangeEggSprite.setFrame(0);
                                this.blueEggSprite.setFrame(0);
                                // Arming resets both eggs to frame 0 and clears any pending
                                // request, so the first sub-step waits for a fresh moveRequest;
                                // leftover bonus popups are hidden.
                                this.moveRequest = 0;
                                this.movingUp = true;
                                this.moveStep = 0;
                                this.bonusSprite1.setVisible(false);
                                this.bonusSprite2.setVisible(false);
                            }
                        } else if (gameAction != DOWN && keyCode != KEY_NUM8) {
                            if (gameAction != LEFT && keyCode != KEY_NUM4) {
                                // RIGHT is refused when the blue egg stands on a cracked cell and
                                // the orange egg sits exactly one cell to its left on the same
                                // row.
                                if ((gameAction == RIGHT || keyCode == KEY_NUM6) && this.gameRunning && !this.movingUp && !this.movingDown && !this.movingRight && !this.movingLeft && !this.failed && (this.p2Col > 0 || this.p1Col < 6) && (this.tileLayer.getCell(this.p2Col, this.p2Row) != this.crackedTile || this.orangeEggSprite.getX() != this.blueEggSprite.getX() - this.tileLayer.getCellWidth() || this.orangeEggSprite.getY() != this.blueEggSprite.getY())) {
                                    this.orangeEggSprite.setFrame(0);
                                    this.blueEggSprite.setFrame(0);
                                    this.moveRequest = 0;
                                    this.movingRight = true;
                                    this.moveStep = 0;
                                    this.bonusSprite1.setVisible(false);
                                    this.bonusSprite2.setVisible(false);
                                }
                            } else if (this.gameRunning && !this.movingUp && !this.movingDown && !this.movingRight && !this.movingLeft && !this.failed && (this.p1Col > 0 || this.p2Col < 6) && (this.tileLayer.getCell(this.p1Col, this.p1Row) != this.crackedTile || this.orangeEggSprite.getX() != this.blueEggSprite.getX() + this.tileLayer.getCellWidth() || this.orangeEggSprite.getY() != this.blueEggSprite.getY())) {
                                this.orangeEggSprite.setFrame(0);
                                this.blueEggSprite.setFrame(0);
                                this.moveRequest = 0;
                                this.movingLeft = true;
                                this.moveStep = 0;
                                this.bonusSprite1.setVisible(false);
                                this.bonusSprite2.setVisible(false);
                            }
                        } else if (this.gameRunning && !this.movingUp && !this.movingDown && !this.movingRight && !this.movingLeft && !this.failed && (this.p2Row > 0 || this.p1Row < 6) && (this.tileLayer.getCell(this.p2Col, this.p2Row) != this.crackedTile || this.orangeEggSprite.getY() != this.blueEggSprite.getY() - this.tileLayer.getCellHeight() || this.orangeEggSprite.getX() != this.blueEggSprite.getX())) {
                            this.orangeEggSprite.setFrame(0);
                            this.blueEggSprite.setFrame(0);
                            this.moveRequest = 0;
                            this.movingDown = true;
                            this.moveStep = 0;
                            this.bonusSprite1.setVisible(false);
                            this.bonusSprite2.setVisible(false);
                        }
                    }

                    // 0 restarts the current level from its resource while the game is live,
                    // discarding any solved or complete state and bonus popups.
                    if (keyCode == KEY_NUM0 && this.gameRunning && this.level > 0 && this.level <= 30) {
                        this.levelSolved = false;
                        this.levelComplete = false;
                        this.bonusSprite1.setVisible(false);
                        this.bonusSprite2.setVisible(false);
                        this.clearLevelData();
                        this.loadLevel();
                    }

                    // * cycles play states. From the exit prompt it rebuilds the game player and
                    // either resumes the final congratulations screen or lands in pause. During
                    // play it pauses, stopping the timer and music. When stopped it resumes the
                    // timer and music.
                    if (keyCode == KEY_STAR) {
                        if (this.exitDialog) {
                            this.exitDialog = false;
                            // hideNotify released the game player, so one is recreated here;
                            // resumeMusic would otherwise have no player to start.
                            this.createMidi();
                            if (this.level >= 30 && this.levelComplete) {
                                this.paused = false;
                                this.gameRunning = true;
                                this.resumeMusic();
                            } else {
                                this.paused = true;
                                this.gameRunning = false;
                            }
                        } else if (this.gameRunning) {
                            if (this.level <= 30 && !this.levelComplete) {
                                if (this.midiPlayer != null) {
                                    this.midiPlayer.stop();
                                }

                                this.paused = true;
                                this.gameRunning = false;
                                this.stopTimer();
                            }
                        } else if (!this.gameRunning) {
                            this.menuInitialized = 0;
                            this.resumeMusic();
                            this.paused = false;
                            this.gameRunning = true;
                            this.exitDialog = false;
                            this.startTimer();
                        }

                        this.repaint();
                    }

                    // # quits the application from the exit prompt. Otherwise it saves unlock
                    // progress, stops the timer and music, and goes to the menu.
                    if (keyCode == KEY_POUND) {
                        if (this.exitDialog) {
                            this.exitGame();
                            this.repaint();
                            return;
                        }

                        // After finishing level 30 the continue record is cleared and the menu
                        // opens without CONTINUE.
                        if (this.level >= 30 && this.levelComplete) {
                            this.menuSelection = 2;
                            this.fullMenu = false;
                            this.gameRunning = false;
                            this.paused = false;
                            this.stopTimer();
                            this.cursorIndex = 1;
                            this.saveStore.openStore("puzzlegame");
                            this.levelRecords = this.saveStore.readRecords();
                            this.saveStore.closeStore();
                            if (this.levelRecords.size() > 0) {
                                RecordManager.deleteStore("puzzlegame");
                            }

                            this.saveStore.openStore("puzzlegame1");
                            this.unlockRecords = this.saveStore.readRecords();
                            if (this.unlockRecords.size() > 0) {
                                this.unlockedLevel = Integer.parseInt(this.unlockRecords.elementAt(0).toString());
                            }

                            this.saveStore.closeStore();
                            if (this.unlockedLevel < this.level && this.level > 1) {
                                if (this.unlockRecords.size() > 0) {
                                    RecordManager.deleteStore("puzzlegame1");
                                }

                                this.saveStore.openStore("puzzlegame1");
                                this.saveStore.addRecord(String.valueOf(this.level));
                                this.saveStore.closeStore();
                            }

                            this.stopMusic();
                            this.menuInitialized = 0;
                        } else {
                            // Leaving mid-game keeps gameRunning false and shows CONTINUE, so
                            // choosing it resumes this level through the first branch of paint
                            // state 1.
                            this.gameRunning = false;
                            this.paused = false;
                            this.stopTimer();
                            this.cursorIndex = 1;
                            this.saveProgress();
                            this.saveStore.openStore("puzzlegame1");
                            this.unlockRecords = this.saveStore.readRecords();
                            if (this.unlockRecords.size() > 0) {
                                this.unlockedLevel = Integer.parseInt(this.unlockRecords.elementAt(0).toString());
                            }

                            this.saveStore.closeStore();
                            if (this.unlockedLevel < this.level && this.level > 1) {
                                if (this.unlockRecords.size() > 0) {
                                    RecordManager.deleteStore("puzzlegame1");
                                }

                                this.saveStore.openStore("puzzlegame1");
                                this.saveStore.addRecord(String.valueOf(this.level));
                                this.saveStore.closeStore();
                            }

                            this.stopMusic();
                            this.menuInitialized = 0;
                            this.fullMenu = true;
                        }

                        this.screenState = 7;
                        this.repaint();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }

    }

    // Lets checked exceptions propagate from methods that cannot declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is rethrown unchanged with
        // its own type and stack trace. The method never returns normally; its RuntimeException
        // return type only lets callers write throw so the compiler treats the path as ending.
        throw (T) thrown;
    }
}
