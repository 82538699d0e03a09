/*
 * Runs a tile-based platform game on a full-screen canvas. A thread loops forever: it calls
 * update() for play logic in mode 50, then repaints, and paint() draws whatever the current mode
 * shows, from the loading bar and menus to training, play and result screens. keyPressed moves
 * between modes and, during play, stores the key in lastKey; update() turns it into player actions
 * through subState. drawTiles renders mapData into a wrapping pixelBuffer that scrollView
 * refreshes edge by edge. Sprites are drawn into the same buffer, flushDirty restores their areas
 * on the next frame, and blitBuffer shows the result. Scores and progress persist through a
 * RecordStore.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

//<editor-fold defaultstate="collapsed" desc="Main Program Class">
public class GameScreen extends FullCanvas implements Runnable {

    //<editor-fold defaultstate="collapsed" desc="Declarations">
    public GameMIDlet midlet;
    /**
     * Both sizes are read once in the constructor. Many draw and collision calls still use 64 or
     * 128 directly, so layouts only line up when both screen sides are 128 pixels.
     */
    public short screenWidth; // Screen Width
    public short screenHeight; // Screen Height
    /**
     * Divides pixel positions into map rows and columns in tileAt, updateIntro, jumpGetUp and
     * initLevel. drawTiles, loadAssets, scrollView and the lift code hard-code 8-pixel tiles, so
     * this value must stay 8.
     */
    public byte tileSize = 8; // Tile Size
    // key code of the key currently held down
    public int lastKey = 0x0000; // Last Pressed Key
    // 0-loading 1-splash image 2-title image 3-menu 4-text page
    public byte mode; // Current Mode
//<editor-fold defaultstate="collapsed" desc="UI Variables">
    public int step;
    public Image image; // Current Image
    public Font font; // Used Font
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Game Variables">
    public static byte cacheFlag;
    public static byte continueFlag = 0; //to determine if "continue" is to be shown on menu screen
    /**
     * Row highlighted in whichever menu is open, and each mode reads it differently: a label index
     * in the main menu, levelIndex - 1 in level select, 1 or 2 in settings. Transitions often set
     * it so the menu you return to highlights the item just used.
     */
    public static byte menuSelect = 1;
    /**
     * Index of the character drawHighlightedText paints red. It advances once per call and wraps,
     * and the main-menu up and down keys reset it to 0 so the sweep restarts on the newly selected
     * item.
     */
    public static byte gameFlag = 0; // Level state
    /**
     * Lines read by loadText, one per '~'-terminated run of bytes. Help, About and the level text
     * pages index into it directly, and the key handlers null it out when leaving those screens.
     */
    public static String[] labels;
    /**
     * Page index. drawHelp adds pendingFlag*10 to each line index. On level 1 the text page shows
     * pages 0 and 1 as plain text and page 2 as a titled list, and leaving the text page resets it
     * to 0.
     */
    public byte pendingFlag = 0; // Pending State Flag
    /**
     * 0 is the training run (mode 40) and 1 to 7 are the levels. It selects the map resource, tile
     * set, start position, checkpoint rules and text block, and saveRecords stores it so a run can
     * be resumed.
     */
    public static byte levelIndex = 0; // Current Level Index
    /**
     * Signed byte. Hits subtract 5, 10 or 15, so it can drop below zero. paintHud starts the death
     * sequence once it is 5 or less, pickups cap it at 100, and the level tally pays 10 points per
     * unit left.
     */
    public static byte health = 100;
    /**
     * Ammunition for weapon 1, capped at 10 by pickups. The HUD draws one white bar per unit, each
     * throw spends one, and throwing the last one switches back to weapon 2.
     */
    public static byte bonusCount = 10;
    /**
     * Ammunition for weapon 0, capped at 10 by pickups. Each fired shot spends one, and the HUD
     * draws one red bar per unit.
     */
    public static byte bombCount = 10;
    /**
     * Cloak time in seconds. updateCloak takes one per second while cloakOn is 1, key 9 toggles
     * the cloak only while this is above 0, and pickups add 2 up to 10.
     */
    public static byte cloakEnergy = 10;
    /**
     * Count of grabbed enemies that updateWorld has removed. Each is worth 50 points in the level
     * results and in the final tally.
     */
    public static byte bonus = 0x0000;
    /**
     * Time of the last updateCloak tick, in System.currentTimeMillis() milliseconds.
     */
    public static long elapsed;
    /**
     * Any nonzero value stops ammunition and cloak from being spent and keeps paintHud from
     * starting the death sequence.
     */
    public byte cheat = 0x0000; // Current Cheat Mode
    /**
     * Disc flight phase set by updateThrow. 1 to 9 flies right and 11 to 17 flies left, changing
     * frame every three ticks. 0 means no disc is out, which updateDisc treats as idle.
     */
    public static byte shotState = 0x0000;
    /**
     * Disc offset in pixels from the player's drawn x. It is a byte, so it must stay within
     * -128..127; the 104-pixel range keeps it inside.
     */
    public static byte discX = 0x0000;
    /**
     * Disc's world y, set 34 pixels below playerY at launch.
     */
    public static short discY = 0x0000;
    /**
     * Twice the discDistance at which the disc stops. For example 104 gives 52, reached after 26
     * ticks of +2, by which time discX has moved 104 pixels.
     */
    public static short discRange = 0x0160;
    /**
     * Grows by 2 per disc tick. A weapon-1 throw in update() can start only while it is 0, so a
     * disc must finish before the next.
     */
    public static byte discDistance = 0x0000;
    /**
     * Selects the key-5 action: 0 launches, 1 uses a bonus, anything else starts state 6.
     * During training this value also picks the weapon. The hints treat 0 as Plasma Caster, 1 as
     * Disc and 2 as Claws.
     */
    public static byte weapon = 2;
    /**
     * Vertical offset for the aim line when findTarget finds nothing. While aiming (state -2), up
     * and down change it by 5, keeping it within -65..65; it starts at 20.
     */
    public static short ammo = 20;
    /**
     * End point of the last traced aim line in screen pixels. traceLine leaves it at the last
     * unblocked point, and drawShot counts a hit only when it equals (targetX, targetY).
     */
    public static short drawedX;
    public static short drawedY;
    /**
     * Screen x where the aim line and the launched shot start: the player's drawn x minus cameraX.
     */
    public static short ballX;
    /**
     * Result of findTarget for the current aim: an objects row, an enemies row when targetIndex is
     * set, or 99 when nothing is in front.
     */
    public static byte counterFlag = 0;
    /**
     * Aim point in screen pixels from getTargetX and getTargetY, or the screen edge shifted by
     * ammo when nothing is targeted.
     */
    public static short targetX;
    public static short targetY;
    /**
     * loadRecords also fills this slot with the saved play time in tenths of a second, so it is a
     * real timestamp only once a level or training has started.
     */
    public static long startTime = 0x0000; // Start Time Stamp
    public static long elapsed2 = 0x0000; // Elapsed Time
    /**
     * Running score across levels. resetSettings clears it, except when continuing after death
     * (mode 51).
     */
    public static long totalScore; // Total Player Score
    /**
     * World x of the player relative to half the screen. It is drawn at playerX + screenWidth/2,
     * and collision code adds 64 or screenHeight/2 for the same point.
     */
    public static short playerX = 0; //location of player
    /**
     * Player y offset. The sprite is drawn at playerY + 54, and alignToGround snaps standing
     * positions to 5 plus a multiple of 16.
     */
    public static short playerY = 0;
    /**
     * Index into frameBounds of the player's current frame. drawGame draws it, and hitTest and
     * overlaps take the player's box from it, so changing the frame also changes collisions.
     */
    public static byte animId; // Current animation id
    /**
     * The same two values are passed to drawSprite as the transform, where 4 draws the frame
     * mirrored left to right.
     */
    public static byte facing; // Character Direction
// 4=West
// 0=East
    public static byte subState; // Character State
    /**
     * Camera look-ahead, not a jump speed. update() moves it one step per tick toward +32 when
     * facing east and toward -32 when facing west, and adds it to playerX for the camera target.
     */
    public static byte jumpVelocity;
    /**
     * Number of levels selectable in the level list; drawLevelSelect treats 0 as 1.
     */
    public static byte maxLevel; // Highest Level
    /**
     * 0 at a level start, then 1 and 2 as updateStage sees the player pass fixed points.
     * applyStageSetup restarts the level there, and saveRecords keeps it.
     */
    public static byte checkpoint; // Checkpoint Reached
    public static long levelScore; // Level Score
    /**
     * 1 enables music and effects; settings toggles it and the record stores it.
     */
    public static byte soundOn = 1; // Sound State (on/off)
    /**
     * Clip played by playSound for pickups. It is loaded once and kept, because stopSounds stops
     * it without clearing it.
     */
    public static Sound bgm; // Current Music
    /**
     * Single slot for one-shot clips such as the title, level-start, grab, death and game-over
     * sounds. stopSounds clears it, and each user loads its clip only while the slot is null.
     */
    public static Sound deadSound; // Current Sound
    /**
     * loadSound reads at most this many bytes, so every clip must fit in 50 bytes.
     */
    public static byte[] soundBuffer = new byte[50]; // Sound Buffer
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="vars1">
    public byte countdown = -1;
    /**
     * About-page index: 0 for the first page, 1 for the second.
     */
    public byte idleTicks = 0; // Idle Time Ticker
    /**
     * Frame counter of the intro scene, 0 to 120.
     */
    public static byte spareFlag = 0;
    /**
     * Offset of the second intro triangle, advanced once per frame between frames 40 and 120.
     */
    public static byte pauseFlag = 0;
    /**
     * Slide-in progress of drawBackground, +2 per call up to 62. The main menu neither draws its
     * items nor accepts keys until it gets there.
     */
    public byte frameCount;
    public byte loadedCount; // Loaded level counter
    /**
     * True once initLevel has run for the pending level. drawTextPage calls initLevel only while
     * it is false, and every path that loads a new level text clears it.
     */
    public boolean dirty;
    /**
     * Launched shot in screen pixels: position (particleX, particleY), step per tick (particleDX,
     * particleDY) and number of ticks (particleLife, 1 to 4). All are bytes, so positions must
     * stay below 128.
     */
    public byte particleX;
    public byte particleY;
    public byte particleDX;
    public byte particleDY;
    public byte particleLife;
    public byte flashTimer = 0;
    /**
     * Ticks a direction has been held. At 10, if idle, the player switches to sprinting;
     * keyReleased clears it.
     */
    public byte attackFlag;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="vars3">
    public static String[] characterNames = {"Abi", "Sek", "Var", "Pat", "Kur"};
    public static long[] highScores = {2500L, 2000L, 1500L, 1000L, 500L}; // High Scores
    /**
     * Rank freed by insertScore, where setName later writes the name and totalScore.
     */
    public byte lastAction = 0; // Last character action
    /**
     * Frame counter of the current player action. Each action method compares it against fixed
     * ranges and resets it to 0 when done, so switching action must also reset it.
     */
    public byte animStep; // Animation frame
    /**
     * Number of 8-pixel steps taken in updateDrop's falling phase. Landing resets it; at 3 or
     * more, a fall onto an enemy stuns it.
     */
    public byte bounceCount = 0;
    /**
     * cloakOn saved at the start of updateSpecial and restored when it ends.
     */
    public byte guardFlag;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Rounded Stuff">
    public static byte cloakOn = 0; // Cloak on when 1
    /**
     * [8] is the animation counter and [9] the frame drawn by animateGate.
     */
    public short[][] objects;
    /**
     * Second level table from LevelData: column 0 is the kind, 1 the world x, 2 the y. updateItems
     * handles kinds 1, 2 and 3 and draws any other kind as a sprite of that id. Setting x to -1000
     * takes an entry out of play.
     */
    public short[][] enemies;
    /**
     * Per-object time of the last allowed attack, used by enemyAttack. loadLevel sizes it to
     * objects.
     */
    public long[] lastShotTimes;
    /**
     * Per-object flag whose meaning depends on the type: a tripped beam for type 2, a recent
     * attack for type 1, a finished lift for type 7, the current sprite id for type 24.
     */
    public byte[] objectFlags;
    /**
     * For each enemies entry: [0] frame counter, [1] the frame, transform or palette to draw, [2]
     * state (for kind 1: 1 shot, 2 touched; for kinds 2 and 3: the bolt offset).
     */
    public byte[][] deadFlags;
    /**
     * Set to 1 when any enemy sights the player, and cleared when a stunned enemy recovers.
     */
    public byte animFrame2;
    /**
     * Row of enemies that findTarget picked as the laser target, or -1. drawShot marks that row as
     * shot and clears this.
     */
    public byte targetIndex = -1;
    /**
     * Enemies removed after being downed or carried off, worth 20 points each in the tally.
     */
    public static byte gemCount = 0; // Gem Count
    /**
     * Incremented by every playSound call, that is once per pickup sound, and worth 10 points
     * each.
     */
    public static byte coinCount = 0; // Coin Count
    /**
     * Row of objects being carried while the player is in state 11. updateWorld marks that row
     * with sprite 55 after 15 ticks and then clears this.
     */
    public byte carriedIndex = -1; // Carried Enemy
    /**
     * Side code (1 to 6) from hitTest while a downed enemy is touched. Key 5 turns it into 10,
     * which updateWorld treats as a grab request.
     */
    public byte waitTimer;
    /**
     * Animation offsets for the satellite sprites of type-11 objects, stepping up to 8 and back to
     * 0 between phases.
     */
    public byte spreadY;
    public byte spreadX;
    /**
     * Side of a type-11 object the player was last seen on: 0 for side codes 1..3, 1 for codes
     * above 3.
     */
    public byte facing2 = 1;
    /**
     * Set to 1 once a type-12 object has raised countdown to 30, so it is not raised again until
     * that object's hits are used up.
     */
    public byte bossDone = 0;
    /**
     * Set when the laser hits the type-24 switch in objects row 0; loadFlag does the same for row
     * 1. Both are saved, and applyStageSetup reapplies them on level 4.
     */
    public static byte shotFlag = 0;
    public static byte loadFlag = 0;
    //</editor-fold>

    public short[][] shotPos;
    public byte shotSlot;
    public byte[] shotAge;
    public byte[] shotDx;
    public byte[] shotDy;
    /**
     * Sprite ids of the training props, starting at 48. Late in the script digits[1] is also
     * reused as the disc offset and as the switch's palette.
     */
    public byte[] digits;

    //<editor-fold defaultstate="collapsed" desc="Grid Data">
    private short[] pixelBuffer; // Pixel Data
    /**
     * Buffer width in tiles: screen tiles plus 2.
     */
    private int bufferTilesW; // Buffer Width (Tiles)
    /**
     * Buffer height in tiles (screen tiles plus 2), despite the name.
     */
    private int bonusTimer;
    private int bufferWidth; // Buffer Width (Pixels)
    private int bufferHeight; // Buffer Height (Pixels)
    /**
     * World x in pixels of the buffer's left edge. It stays 8 pixels left of cameraX except near
     * the map's edges; rotation is the same for y.
     */
    private int scrollSpeed;
    private int rotation;
    /**
     * World pixel at the screen's left edge; cameraY is the top edge.
     */
    public int cameraX; // Viewport X
    public int cameraY; // Viewport Y
    /**
     * Four shorts for each sprite drawn this frame (h, w, y0, x0 in buffer coordinates), so
     * flushDirty can repaint the tiles under it. 256 entries hold 64 sprites.
     */
    private short[] dirtyRects; // Dirty Rectangles
    private int dirtyCount; // Count of Dirty Rects
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Optimized Stuff">
    // tile cache & map (backdrop)
    public byte[][] tileCache;
    /**
     * Tile ids below its length are drawn in a single colour, taken from palettes[0] at the stored
     * index.
     */
    public byte[] hitMask;
    /**
     * One entry per sprite (82 in all): [0] width, [1] height, [2] anchor x, [3] anchor y, then
     * width*height palette indices, where 0 is transparent. The same sizes and anchors serve as
     * collision boxes.
     */
    public byte[][] frameBounds;
    /**
     * Two 256-colour tables of 16-bit pixels: [0] for tiles, reloaded with the tile set, and [1]
     * for sprites. drawSprite picks one per call, which is how the cloak and the blinking effects
     * recolour sprites.
     */
    public short[][] palettes;
    /**
     * Row-major tile grid, mapWidth cells per row, 8 px per tile.
     */
    public short[] mapData;
    /**
     * Map size: mapWidth and heightTiles in tiles, mapWidth2 and mapHeight in pixels.
     */
    public int mapWidth;
    public int heightTiles;
    public int mapWidth2;
    public int mapHeight;
//</editor-fold>

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Game Methods">
    public GameScreen(GameMIDlet gameMidlet) {
        // loadRecords runs before the game thread starts, so the first frames already see saved
        // settings, unlocked levels and any resumable game. mode starts at 0, the loading bar.
        this.midlet = gameMidlet;
        this.screenWidth = (short) getWidth();
        this.screenHeight = (short) getHeight();
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        loadRecords();
        this.animStep = 0;
        new Thread(this).start();
    }

    //called when app loses focus
    public void hideNotify() {
        // Stop all sounds
        stopSounds();
        // if in game pause it
        if (mode == 40 || mode == 50) {
            // Only training and play are paused. Resetting frameCount to 0 replays the menu
            // slide-in, which also blocks menu keys until it finishes.
            menuSelect = 0;
            mode = 3;
            continueFlag = 1;
            frameCount = 0;
        }
    }

    /**
     * Runs for the life of the app. serviceRepaints waits until the requested paint has finished,
     * so update() and paint() never overlap and can share fields without locking.
     */
    public void run() {
        while (true) {
            if (mode == 50) {
                // check level status and update
                update();
            }
            // causes system to check for updates to screen
            repaint();
            // updates screen immediately with request
            serviceRepaints();
            try {
                // pauses thread for milliseconds to give other groups a chance
                Thread.sleep(1);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads with a single read call, so a clip is cut at buffer.length (50) bytes or wherever that
     * first read stops. An empty stream returns -1, and the negative array size throws to the
     * caller. The bytes are copied into an exact-size array because Sound takes the whole array.
     */
    public static Sound loadSound(GameMIDlet midlet, String name, byte[] buffer) throws Exception {
        // create a new data stream to read sound file
        DataInputStream dis = new DataInputStream(midlet.getClass().getResourceAsStream(name));
        // read data to sound array
        byte[] data = new byte[dis.read(buffer)];
        System.arraycopy(buffer, 0, data, 0, data.length);
        // create a new sound object (format 1)
        Sound sound = new Sound(data, 1);
        dis.close();
        return sound;
    }

    /**
     * deadSound is cleared so its next user reloads a clip; bgm is only stopped, so it can be
     * reused.
     */
    public void stopSounds() {
        // stops sound
        if (deadSound != null) {
            deadSound.stop();
            deadSound = null;
        }
        if (bgm != null) {
            bgm.stop();
        }
    }
    // Load the current level
    public void initLevel() {
        // Order matters. Old level arrays are released first, then assets and level tables are
        // loaded, and allocBuffers must run before centerView, which renders straight into
        // pixelBuffer. Any exception silently skips the remaining steps and leaves the level
        // partly set up.
        try {
            // Free up memory
            releaseBuffers();
            System.gc();
            Runtime.getRuntime().gc();
            loadAssets();
            System.gc();
            Runtime.getRuntime().gc();
            loadLevel();
            System.gc();
            Runtime.getRuntime().gc();
            allocBuffers(screenWidth / tileSize, screenHeight / tileSize);
            lastKey = 0;
            // 0xFF00 lies outside every range the step-based scripts compare against; the level 3
            // drop-in below sets it to -2 instead.
            step = 0xFF00;
            subState = 0;
            // -50 is also the left limit that updateStage enforces.
            playerX = (short) (levelIndex == 0 ? 255 : -50);
            jumpVelocity = 32;
            facing = 0;
            // Start position per level
            if (levelIndex == 4) {
                playerX = 850;
                playerY = 5;
                facing = 4;
                jumpVelocity = -32;
            } else if (levelIndex == 5) {
                playerY = -11;
            } else if (levelIndex == 6) {
                playerX = 571;
                playerY = 53;
            } else if (levelIndex == 7) {
                playerY = 5;
            } else {
                // The first entry into level 3 starts above the map in state 17. drawGame then
                // calls jumpGetUp each frame to lower the player to y 53.
                if (levelIndex == 3 && checkpoint == 0) {
                    playerX = -50;
                    playerY = -64;
                    step = -2;
                    subState = 17;
                } else {
                    playerY = 53;
                }
            }
            animId = 0;
            // applyStageSetup runs after the defaults above, so a saved checkpoint overrides them.
            applyStageSetup();
            // Levels below 3 start with the camera raised 30 pixels; higher levels switch the
            // offset off.
            if (levelIndex < 3) {
                countdown = 30;
            } else {
                countdown = -1;
            }
            // Free up memory
            System.gc();
            Runtime.getRuntime().gc();
            // Adjust view pos
            centerView(playerX + (int) (jumpVelocity), (int) (playerY - (countdown > 0 ? countdown : 0)));
            // Free up memory
            System.gc();
            loadedCount++;
        } catch (Exception e) {
        }
    }

    /**
     * Restores per-run counters. weapon 2 selects the plain action for key 5, and cloakOn 0
     * stops updateCloak calls.
     */
    public void resetSettings() {
        // Reset game misc data
        health = (mode == 51) ? (byte) 80 : (byte) 100;
        health = 100;
        bonusCount = (mode == 51) ? (byte) 3 : (byte) 3;
        bombCount = (mode == 51) ? (byte) 6 : (byte) 6;
        cloakEnergy = (mode == 51) ? (byte) 6 : (byte) 6;
        // Continuing after death (mode 51) keeps the running score; every other start resets it.
        totalScore = (mode == 51) ? totalScore : 0;
        shotState = 0;
        discX = 0;
        discY = 0;
        discDistance = 0;
        weapon = 2;
        cloakOn = 0;
    }
    // Run each step of game logic
    public void update() {
        // Movement keys are read only while subState is 0 or below, so timed actions always run to
        // completion before input counts again.
        try {
            updateStage();
            if (lastKey != 0 && subState <= 0) {
                // -1 is the up code paired with KEY_NUM2; in the same way -3, -4 and -2 pair with
                // 4, 6 and 8.
                if (lastKey == Canvas.KEY_NUM2 || lastKey == -1) {
                    if (subState == -2) {
                        // While aiming, up raises the aim line by 5 pixels, stopping at -65.
                        if (ammo > -65) {
                            ammo -= 5;
                        }
                    } else if (subState == -1) {
                        // Crouched: up makes the player stand, unless a tile from 0x1c0..0x1e0
                        // lies right above (checkSlope 3).
                        if (checkSlope() != 3) {
                            subState = 0;
                            animId = 0;
                            lastKey = 0;
                        }
                    } else if (tileAt((byte) 4, (byte) -8) != 178 && tileAt((byte) 4, (byte) -8) != 179 && tileAt((byte) 4, (byte) -8) != 180 && tileAt((byte) 4, (byte) -8) != 181 && tileAt((byte) 4, (byte) -8) != 182 && tileAt((byte) 4, (byte) -8) != 210 && tileAt((byte) 4, (byte) -8) != 211 && tileAt((byte) 4, (byte) -8) != 212 && tileAt((byte) 4, (byte) -8) != 213 && tileAt((byte) 4, (byte) -8) != 214 && tileAt((byte) 4, (byte) -8) != 458 && tileAt((byte) 4, (byte) -8) != 459 || tileAt((byte) -8, (byte) -8) != 178 && tileAt((byte) -8, (byte) -8) != 179 && tileAt((byte) -8, (byte) -8) != 180 && tileAt((byte) -8, (byte) -8) != 181 && tileAt((byte) -8, (byte) -8) != 182 && tileAt((byte) -8, (byte) -8) != 210 && tileAt((byte) -8, (byte) -8) != 211 && tileAt((byte) -8, (byte) -8) != 212 && tileAt((byte) -8, (byte) -8) != 213 && tileAt((byte) -8, (byte) -8) != 214 && tileAt((byte) -8, (byte) -8) != 458 && tileAt((byte) -8, (byte) -8) != 459) {
                        // This branch runs when at least one of the two probes 8 pixels above (at
                        // x+4 and x-8) is not in the climbing list (178..182, 210..214, 458, 459).
                        // When both are, the else below starts climbing instead.
                        if (checkSlope() != 3) {
                            // Facing east: nothing happens if the probe 16 pixels up and 8 ahead
                            // is a blocking tile, or the probe 4 below the feet is tile 479.
                            // Otherwise a block at -8 (or checkSlope 1 or 2) gives state 1, a
                            // block at +6 gives state 2, and a clear path gives a jump (state 4,
                            // or 5 when coming from a ladder).
                            if (facing == 0) {
                                if (tileAt((byte) 8, (byte) -16) != 219 && tileAt((byte) 8, (byte) -16) != 247 && tileAt((byte) 8, (byte) -16) != 275 && tileAt((byte) 8, (byte) -16) != 279 && tileAt((byte) 8, (byte) -16) != 307 && tileAt((byte) 8, (byte) -16) != 311 && tileAt((byte) 8, (byte) 4) != 479 && (tileAt((byte) 8, (byte) -16) < 448 || tileAt((byte) 8, (byte) -16) > 480)) {
                                    if (checkSlope() != 1 && checkSlope() != 2 && tileAt((byte) 8, (byte) -8) != 219 && tileAt((byte) 8, (byte) -8) != 247 && tileAt((byte) 8, (byte) -8) != 275 && tileAt((byte) 8, (byte) -8) != 279 && tileAt((byte) 8, (byte) -8) != 307 && tileAt((byte) 8, (byte) -8) != 311 && (tileAt((byte) 8, (byte) -8) < 448 || tileAt((byte) 8, (byte) -8) > 480)) {
                                        if (tileAt((byte) 8, (byte) 6) != 219 && tileAt((byte) 8, (byte) 6) != 247 && tileAt((byte) 8, (byte) 6) != 275 && tileAt((byte) 8, (byte) 6) != 279 && tileAt((byte) 8, (byte) 6) != 307 && tileAt((byte) 8, (byte) 6) != 311 && tileAt((byte) 8, (byte) 6) != 359 && tileAt((byte) 8, (byte) 6) != 361 && (tileAt((byte) 8, (byte) 6) < 448 || tileAt((byte) 8, (byte) 6) > 480)) {
                                            // Coming from -3 selects state 5 instead of 4.
                                            // animStep is reset so the new action starts at its
                                            // first frame.
                                            if (subState == -3) {
                                                subState = 5;
                                                animStep = 0;
                                            } else {
                                                subState = 4;
                                                animStep = 0;
                                            }
                                        } else {
                                            animStep = 0;
                                            subState = 2;
                                        }
                                    } else {
                                        animStep = 0;
                                        subState = 1;
                                    }
                                }
                            } else if (tileAt((byte) -8, (byte) -16) != 220 && tileAt((byte) -8, (byte) -16) != 248 && tileAt((byte) -8, (byte) -16) != 255 && tileAt((byte) -8, (byte) -16) != 276 && tileAt((byte) -8, (byte) -16) != 280 && tileAt((byte) -8, (byte) -16) != 308 && tileAt((byte) -8, (byte) -16) != 312 && tileAt((byte) -8, (byte) 4) != 479 && (tileAt((byte) -8, (byte) -16) < 448 || tileAt((byte) -8, (byte) -16) > 480)) {
                                // Facing west: the same chain with probes at x-8 and the west-side
                                // tile list, reached only when the head-height probe on that side
                                // is clear.
                                if (checkSlope() != 1 && checkSlope() != 2 && tileAt((byte) -8, (byte) -8) != 220 && tileAt((byte) -8, (byte) -8) != 248 && tileAt((byte) -8, (byte) -8) != 255 && tileAt((byte) -8, (byte) -8) != 276 && tileAt((byte) -8, (byte) -8) != 280 && tileAt((byte) -8, (byte) -8) != 308 && tileAt((byte) -8, (byte) -8) != 312 && (tileAt((byte) -8, (byte) -8) < 448 || tileAt((byte) -8, (byte) -8) > 480)) {
                                    if (tileAt((byte) -8, (byte) 6) != 220 && tileAt((byte) -8, (byte) 6) != 248 && tileAt((byte) -8, (byte) 6) != 255 && tileAt((byte) -8, (byte) 6) != 276 && tileAt((byte) -8, (byte) 6) != 280 && tileAt((byte) -8, (byte) 6) != 308 && tileAt((byte) -8, (byte) 6) != 312 && tileAt((byte) -8, (byte) 6) != 359 && tileAt((byte) -8, (byte) 6) != 361 && (tileAt((byte) -8, (byte) 6) < 448 || tileAt((byte) -8, (byte) 6) > 480)) {
                                        if (subState == -3) {
                                            subState = 5;
                                            animStep = 0;
                                        } else {
                                            subState = 4;
                                            animStep = 0;
                                        }
                                    } else {
                                        animStep = 0;
                                        subState = 2;
                                    }
                                } else {
                                    animStep = 0;
                                    subState = 1;
                                }
                            }
                        }
                    } else {
                        subState = -3;
                        updateClimb();
                    }
                } // Character moves left
                else if (lastKey == Canvas.KEY_NUM4 || lastKey == -3) {
                    // Turning also drops any enemy target, so the next aim rescans in the new
                    // direction.
                    facing = 4;
                    targetIndex = -1;
                    ++attackFlag;
                    // Holding a direction for 10 ticks while idle switches to sprinting;
                    // attackFlag restarts so the count starts over next time.
                    if (attackFlag >= 10 && subState == 0) {
                        subState = -4;
                        attackFlag = 0;
                    }
                    // Pushing sideways off a ladder starts a fall at animStep 9, which skips
                    // updateDrop's wind-up frames.
                    if (subState == -3) {
                        subState = 3;
                        animStep = 9;
                        // Can't move over these tiles
                    } else if (tileAt((byte) -8, (byte) 6) != 220 && tileAt((byte) -8, (byte) 6) != 248 && tileAt((byte) -8, (byte) 6) != 255 && tileAt((byte) -8, (byte) 6) != 280 && tileAt((byte) -8, (byte) 6) != 308 && tileAt((byte) -8, (byte) 6) != 312 && tileAt((byte) -8, (byte) 6) != 359 && tileAt((byte) -8, (byte) 6) != 361 && (tileAt((byte) -8, (byte) 6) < 448 || tileAt((byte) -8, (byte) 6) > 480) && (tileAt((byte) -8, (byte) -2) < 448 || tileAt((byte) -8, (byte) -2) > 480 || subState == -1) && tileAt((byte) -8, (byte) -8) != 220 && tileAt((byte) -8, (byte) -8) != 248 && tileAt((byte) -8, (byte) -8) != 255 && tileAt((byte) -8, (byte) -8) != 280 && tileAt((byte) -8, (byte) -8) != 308 && tileAt((byte) -8, (byte) -8) != 312) {
                        // A tile in 448..480 one step ahead and 16 pixels below the feet triggers
                        // state 8, which lifts the player 7 pixels and moves 4 forward in a single
                        // tick.
                        if (tileAt((byte) -8, (byte) 16) >= 448 && tileAt((byte) -8, (byte) 16) <= 480) {
                            subState = 8;
                        } else {
                            // Moving sideways cancels aiming.
                            if (subState == -2) {
                                subState = 0;
                            }
                            if (subState == -1) {
                                crawl();
                            } else if (subState == -4) {
                                sprint();
                            } else {
                                walk();
                            }
                        }
                    } else if (subState == -1) {
                        animId = 38;
                    } else { // Go idle
                        animId = 0;
                    }
                } // Character moves right
                else if (lastKey == Canvas.KEY_NUM6 || lastKey == -4) {
                    facing = 0;
                    targetIndex = -1;
                    ++attackFlag;
                    if (attackFlag >= 10 && subState == 0) {
                        subState = -4;
                        attackFlag = 0;
                    }
                    if (subState == -3) {
                        subState = 3;
                        animStep = 9;
                    } else if (tileAt((byte) 8, (byte) 6) != 219 && tileAt((byte) 8, (byte) 6) != 247 && tileAt((byte) 8, (byte) 6) != 279 && tileAt((byte) 8, (byte) 6) != 307 && tileAt((byte) 8, (byte) 6) != 311 && tileAt((byte) 8, (byte) 6) != 359 && tileAt((byte) 8, (byte) 6) != 361 && (tileAt((byte) 8, (byte) 6) < 448 || tileAt((byte) 8, (byte) 6) > 480) && (tileAt((byte) 8, (byte) -2) < 448 || tileAt((byte) 8, (byte) -2) > 480 || subState == -1) && tileAt((byte) 8, (byte) -8) != 219 && tileAt((byte) 8, (byte) -8) != 247 && tileAt((byte) 8, (byte) -8) != 255 && tileAt((byte) 8, (byte) -8) != 279 && tileAt((byte) 8, (byte) -8) != 307 && tileAt((byte) 8, (byte) -8) != 311) {
                        if (tileAt((byte) 8, (byte) 16) >= 448 && tileAt((byte) 8, (byte) 16) <= 480) {
                            subState = 8;
                        } else {
                            if (subState == -2) {
                                subState = 0;
                            }
                            if (subState == -1) {
                                crawl();
                            } else if (subState == -4) {
                                sprint();
                            } else {
                                walk();
                            }
                        }
                    } else if (subState == -1) {
                        animId = 38;
                    } else { // Go idle
                        animId = 0;
                    }
                } else if (lastKey == Canvas.KEY_NUM8 || lastKey == -2) {
                    // While aiming, down lowers the aim line by 5 pixels, stopping at 65.
                    if (subState == -2) {
                        if (ammo < 65) {
                            ammo += 5;
                        }
                    } else if (tileAt((byte) 4, (byte) 21) != 178 && tileAt((byte) 4, (byte) 21) != 179 && tileAt((byte) 4, (byte) 21) != 180 && tileAt((byte) 4, (byte) 21) != 181 && tileAt((byte) 4, (byte) 21) != 182 && tileAt((byte) 4, (byte) 21) != 210 && tileAt((byte) 4, (byte) 21) != 211 && tileAt((byte) 4, (byte) 21) != 212 && tileAt((byte) 4, (byte) 21) != 213 && tileAt((byte) 4, (byte) 21) != 214 && tileAt((byte) 4, (byte) 21) != 458 && tileAt((byte) 4, (byte) 21) != 459 || tileAt((byte) -8, (byte) 21) != 178 && tileAt((byte) -8, (byte) 21) != 179 && tileAt((byte) -8, (byte) 21) != 180 && tileAt((byte) -8, (byte) 21) != 181 && tileAt((byte) -8, (byte) 21) != 182 && tileAt((byte) -8, (byte) 21) != 210 && tileAt((byte) -8, (byte) 21) != 211 && tileAt((byte) -8, (byte) 21) != 212 && tileAt((byte) -8, (byte) 21) != 213 && tileAt((byte) -8, (byte) 21) != 214 && tileAt((byte) -8, (byte) 21) != 458 && tileAt((byte) -8, (byte) 21) != 459) {
                        // This branch runs unless both probes 21 pixels down are in the climbing
                        // list. Down then ends a climb, crouch-scrolls, or crouches. When both
                        // probes match, the else below starts climbing down (state 10), or keeps
                        // an existing climb going.
                        if (subState != -2) {
                            // Reaching ground that is not climbable while climbing ends the climb.
                            if (subState == -3) {
                                subState = 0;
                                animId = 0;
                                lastKey = 0;
                            } else if (subState == -1) {
                                // Holding down while crouched shrinks the look offset by one pixel
                                // per tick, moving the camera target down, but only while cameraY
                                // is below 23.
                                if (countdown > 0 && cameraY < 23) {
                                    --countdown;
                                }
                            } else {
                                // From standing, down crouches and shows frame 38.
                                subState = -1;
                                animId = 38;
                            }
                        }
                    } else if (subState != -3) {
                        animStep = 0;
                        subState = 10;
                    } else {
                        subState = -3;
                        updateClimb();
                    }
                } else if (lastKey == Canvas.KEY_NUM5 && subState != -3 && subState != -1) {
                    // updateWorld sets waitTimer to 1..6 while a downed enemy is in reach. The
                    // first press turns it into 10, a grab request; a press at 10 cancels it. Any
                    // nonzero value skips the attack code below.
                    if (this.waitTimer > 0) {
                        if (this.waitTimer != 10) {
                            this.waitTimer = 10;
                        } else {
                            this.waitTimer = 0;
                        }
                    }
                    if (this.waitTimer == 0) {
                        // With weapon 0 the first press enters -2 if bombCount > 0. The next
                        // press launches toward (drawedX, drawedY).
                        if (weapon == 0) {
                            if (subState == -2) {
                                // The shot starts at the aim line's start and heads for its end.
                                // particleLife is the smaller axis distance capped at 4, and 0
                                // becomes 4, which avoids dividing by zero. Example: start (64,
                                // 60), end (100, 40): distances 36 and 20 give 20, capped to 4, so
                                // each tick moves +9 in x and -5 in y.
                                particleX = (byte) (ballX);
                                particleY = (byte) ((playerY + 49) - cameraY);
                                particleLife = (byte) (Math.abs(particleX - drawedX) > (Math.abs(particleY - drawedY)) ? (Math.abs(particleY - drawedY)) : (Math.abs(particleX - drawedX)));
                                if (particleLife >= 4 || particleLife == 0) {
                                    particleLife = 4;
                                }
                                particleDX = (particleX > drawedX) ? (byte) (-((particleX - drawedX) / particleLife)) : (byte) ((drawedX - particleX) / particleLife);
                                particleDY = (particleY > drawedY) ? (byte) (-((particleY - drawedY) / particleLife)) : (byte) ((drawedY - particleY) / particleLife);
                                // State 15 has no branch in update's dispatch; drawShot animates
                                // the shot and returns the player to 0.
                                subState = 15;
                                animStep = 0;
                            } else {
                                if (bombCount > 0) {
                                    subState = -2;
                                }
                            }
                            // Clearing lastKey means a held 5 acts only once per press.
                            lastKey = 0;
                        } else {
                            if (weapon == 1) {
                                // Needs a clear tile 11 px ahead on the facing side, flat ground
                                // (checkSlope 0), no guard, bonusCount > 0 and discDistance 0.
                                if ((facing != 0 || tileAt((byte) 11, (byte) 0) != 219 && tileAt((byte) 11, (byte) 0) != 247 && tileAt((byte) 11, (byte) 0) != 279 && tileAt((byte) 11, (byte) 0) != 307 && tileAt((byte) 11, (byte) 0) != 311 && tileAt((byte) 11, (byte) 0) != 359 && tileAt((byte) 11, (byte) 0) != 361 && (tileAt((byte) 11, (byte) 0) < 448 || tileAt((byte) 11, (byte) 0) > 480)) && (facing != 4 || tileAt((byte) -11, (byte) 0) != 219 && tileAt((byte) -11, (byte) 0) != 247 && tileAt((byte) -11, (byte) 0) != 279 && tileAt((byte) -11, (byte) 0) != 307 && tileAt((byte) -11, (byte) 0) != 311 && tileAt((byte) -11, (byte) 0) != 359 && tileAt((byte) -11, (byte) 0) != 361 && (tileAt((byte) -11, (byte) 0) < 448 || tileAt((byte) -11, (byte) 0) > 480)) && subState != 7 && checkSlope() == 0 && subState != -3 && bonusCount > 0 && discDistance == 0) {
                                    // Range 104 makes the disc stop when discDistance reaches 52:
                                    // 26 ticks of +2, while discX moves 4 per tick, 104 pixels in
                                    // all.
                                    discRange = 104;
                                    discY = (short) (playerY + 34);
                                    subState = 7;
                                    lastKey = 0;
                                    // A nonzero cheat keeps bonusCount. Spending the last one
                                    // falls back to weapon 2.
                                    if (cheat == 0) {
                                        if (bonusCount == 1) {
                                            weapon = 2;
                                        }
                                        --bonusCount;
                                    }
                                }
                            } else {
                                // Weapon 2 strikes (state 6) only on flat ground, and not while a
                                // disc is being thrown or the aim line is up.
                                if (subState != 7 && checkSlope() == 0 && subState != -2) {
                                    subState = 6;
                                    animStep = 0;
                                }
                            }
                        }
                    }
                }
            }
            // Runs one step of the current timed action per tick; each action resets subState to 0
            // or hands over to another state when it ends.
            if (subState > 0) {
                if (subState == 1) {
                    updateFlyingKick();
                } else if (subState == 2) {
                    updateKick();
                } else if (subState == 3) {
                    updateDrop();
                } else if (subState == 4) {
                    updateJump();
                } else if (subState == 5) {
                    climbUp();
                } else if (subState == 6) {
                    updateHit();
                } else if (subState == 7) {
                    updateThrow();
                } else if (subState == 8) {
                    stepBackward();
                } else if (subState == 9) {
                    stepForward();
                } else if (subState == 10) {
                    climbDown();
                } else if (subState == 11) {
                    updateSpecial();
                } else if (subState == 12) {
                    tickAnimation();
                } else if (subState == 16) {
                    updateIntro();
                }
            } else if (isOnGround() == 1 && subState != -3) {
                // Standing on a ground tile snaps y onto the nearest row; otherwise idle states
                // start falling through updateDrop from its first frame. Climbing (-3) is exempt
                // from both.
                alignToGround();
            } else if (subState <= 0 && subState != -3) {
                subState = 3;
                animStep = 0;
            }
            // The look-ahead moves toward the facing side by 1 per tick, so turning round pans the
            // camera over 64 ticks.
            if (facing == 0) {
                if (jumpVelocity < 32) {
                    ++jumpVelocity;
                }
            } else if (facing == 4) {
                if (jumpVelocity > -32) {

                    --jumpVelocity;
                }
            }
            // The look offset recovers toward 30 unless down is held, and
            // -1 stays -1.
            if (countdown >= 0 && countdown < 30 && lastKey != Canvas.KEY_NUM8 && lastKey != -2) {
                ++countdown;

            }
            // Camera target: up to 32 pixels ahead of the player, raised by the look offset.
            scrollView(playerX + (int) (jumpVelocity), (int) (playerY - (countdown > 0 ? countdown : 0)));
            // The cloak drains only while it is on; updateCloak switches it off when energy runs
            // out.
            if (cloakOn == 1) {
                updateCloak();
            }
        } catch (Exception e) {
            // Any exception, such as a probe beyond mapData, ends the run: it goes to the results
            // screen in state 16 and to the continue prompt otherwise.
            mode = (subState == 16) ? (byte) 52 : (byte) 51;
        }
    }




  /**
   * Draws one frame for the current mode. Modes 0 and 1 also advance their timers here, and the
   * first frame of mode 4 loads the level. All exceptions are swallowed so the game thread keeps
   * running.
   */
  public void paint(Graphics g)
  {
   try {
    if(mode == 0)
      drawLoading(g);
    else if(mode == 1)
    {
        // The splash image is loaded on the first frame and shown for 50 frames, then released
        // before the title.
        if(image == null)
          image = Image.createImage("/f");
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(image, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        step++;
        if(step >= 50)
        {
          step = 0;
          image = null;
          System.gc();
          mode = 2;
        }
    } else if(mode == 2) {
      if(image == null)
        image = Image.createImage("/p");
      g.drawImage(image, screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
      g.setColor(0xffffff);
      g.setFont(font);
      g.drawString("Start", 3, screenHeight - 10, Graphics.LEFT | Graphics.TOP);
      // Title music starts once: a non-null deadSound marks it as playing, and leaving the title
      // stops and clears it.
      if (soundOn == 1) {
		  try {
			if (deadSound == null) {
			  stopSounds();
			  deadSound = loadSound(midlet, "/title.ott", soundBuffer);
			  deadSound.play(0);
			}
		  } catch (Exception e) { }
		}

    } else if(mode == 3){
		    drawMainMenu(g);
    } else if(mode == 4){
		    drawTextPage(g);
    } else if(mode == 5){
		    drawLevelSelect(g);
    } else if(mode == 11){
		    drawHelp(g);
    } else if(mode == 12){
		    drawAbout(g);
    } else if(mode == 13){
		    drawSettings(g);
    } else if(mode == 14){
		    drawHighScores(g);
    } else if(mode == 15){
		    drawResumeMenu(g);
    } else if(mode == 40){
	    try
	    {
		paintFrame(g);
	    } catch(Exception e) {
	    }
    } else if(mode == 50) {
      try{
	      drawGame(g);
      } catch(Exception e){
	      // After a drawing failure the current level's text page is reloaded and shown again.
	      loadText(2, menuSelect);
	      mode = 4; //show the level text again if drawing failed
      }
    } else if(mode == 51){
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0xffffff);
      g.setFont(font);

      // Text is centred on x 64, which assumes a 128-pixel-wide screen.
      g.drawString("Self destruct activated...", 64, 50, Graphics.HCENTER | Graphics.TOP);
      g.drawString("An honorable death!", 64, 60, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Do you wish to continue?", 64, 70, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Yes", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
      g.drawString("No", screenWidth - 3, screenHeight - 10, Graphics.RIGHT | Graphics.TOP);

    } else if(mode == 52){ //level over screen
      g.setFont(font);
      // elapsed2 0 means this level's tally has not been made yet, so the score is added once even
      // though the frame repeats. keyPressed clears it before the next level.
      if(elapsed2 == 0){
	      elapsed2 = System.currentTimeMillis();
	      levelScore = 0;
	      // The time bonus applies only under 500 seconds: 500 minus the seconds taken. Example:
	      // 120 s, 3 kills, 1 trophy, 4 power-ups and health 70 give 380 + 60 + 50 + 40 + 700 =
	      // 1230.
	      if(((elapsed2 - startTime)/100) < 5000)
		levelScore = (short)(500 - ((elapsed2 - startTime)/1000));
	      levelScore += (short)(gemCount*20 + bonus*50 + coinCount*10 + health*10);
	      totalScore += levelScore;
      }
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0xffffff);
      g.setFont(font);
      g.drawString("Level Over", (screenWidth / 2), 20, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Kill Bonus : " + (gemCount * 20), (screenWidth / 2), 40, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Trophies Bonus : " + (bonus * 50), (screenWidth / 2), 50, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Power-ups Bonus : " + (coinCount * 10), (screenWidth / 2), 60, Graphics.HCENTER | Graphics.TOP);
      // Seconds below 10 get a leading zero; for example 65 s shows as 1 : 05.
      if((((elapsed2-startTime)/1000) % 60) < 10)
        g.drawString("Level Time : " + ((elapsed2-startTime)/1000/60) + " : 0" + (((elapsed2-startTime)/1000) % 60), (screenWidth / 2), 70, Graphics.HCENTER | Graphics.TOP);
      else
        g.drawString("Level Time : " + ((elapsed2-startTime)/1000/60) + " : " + (((elapsed2-startTime)/1000) % 60), (screenWidth / 2), 70, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Health Bonus : " + (health * 10), (screenWidth / 2), 80, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Level Score : " + levelScore, (screenWidth / 2), 90, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Total Score : " + totalScore, (screenWidth / 2), 100, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Select", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
    } else if(mode == 53) {
      // nothing is drawn in this mode
    } else if(mode == 60) {
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(255, 255, 255);
      g.setFont(font);
      g.drawString("Loading...", 64, 59, Graphics.HCENTER | Graphics.TOP);
    } else if(mode == 61) {
      drawIntro(g);
    } else if (mode == 89) {
      drawBackground(g);
      g.setFont(font);
      g.setColor(255, 255, 255);
      g.drawString("Congratulations!", getWidth()/2, 30, Graphics.HCENTER | Graphics.TOP);
      g.drawString("You have successfully", getWidth()/2, 40, Graphics.HCENTER | Graphics.TOP);
      g.drawString("hunted down your prey.", getWidth()/2, 50, Graphics.HCENTER | Graphics.TOP);
      g.drawString("You are indeed worthy", getWidth()/2, 60, Graphics.HCENTER | Graphics.TOP);
      g.drawString("of your high ranking", getWidth()/2, 70, Graphics.HCENTER | Graphics.TOP);
      g.drawString("within the tribe!", getWidth()/2, 80, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Menu", 5, screenHeight-10, Graphics.LEFT | Graphics.TOP);
    }
   } catch (Exception e) { }

  }


	/**
	 * Reads the resource one byte at a time and appends each byte as a one-character String in the
	 * default encoding. A '~' stores the finished line, so text after the last '~' is dropped.
	 * Help and About have fixed line counts. Level texts share one resource at per-level byte
	 * offsets, and the first byte of each block gives its line count.
	 */
	public void loadText(int textIndex, int levelnum)  //textIndex: 1 -- "/h", 0 -- "/a", otherwise the current level's text from "/l"
	{
		Class ObjClass = this.getClass();
		InputStream FileStream = null;
		byte byteBuffer[];
		String textBuffer = "";
		short index = 0;
		int startPos = 0;
		try {
			if(textIndex == 1){
			  labels = new String[9];
			  FileStream = ObjClass.getResourceAsStream("/h");
			} else if(textIndex == 0){
			  labels = new String[15];
			  FileStream = ObjClass.getResourceAsStream("/a");
			} else {
			  // Byte offsets of each level's block in "/l"; level 0 reads from the start of the
			  // resource.
			  if(levelIndex == 1)
				  startPos = 240;

			  if(levelIndex == 3)
				  startPos = 756;
        
			  if(levelIndex == 2)
				  startPos = 821;

			  if(levelIndex == 4)
				  startPos = 908;

			  if(levelIndex == 5)
				  startPos = 1098;
        
			  if(levelIndex == 6)
				  startPos = 1192;
	      
			  if(levelIndex == 7)
				  startPos = 1296;
	      
			  FileStream = ObjClass.getResourceAsStream("/l");
			  if(levelIndex != 0)
			    FileStream.skip((long)startPos);
			  // The count byte sizes labels; a count of 0 stops at the first byte.
			  labels = new String[FileStream.read()]; //number of strings, read from the first byte
			}

			byteBuffer = new byte[1];
			// Stops at end of stream, or as soon as a byte arrives after every slot has been
			// filled.
			while(FileStream.read(byteBuffer) != -1){
				if(index > labels.length - 1){ //safety check
					FileStream.close();
					FileStream = null;
					textBuffer = "";
					return;
				}

				if((new String(byteBuffer)).equals("~")){
					labels[index] = textBuffer;
					textBuffer = "";
					index++;
				} else {
					textBuffer += new String(byteBuffer);
				}
				}


				FileStream.close();
				FileStream = null;
				textBuffer = "";
				byteBuffer = null;

			} catch (Exception e) {}
	}

  /**
   * Mode 11. Draws every loaded Help line, 10 pixels apart from y 15, with Menu on the left soft
   * key.
   */
  public void drawHelp(Graphics g){
    drawBackground(g);

    g.setColor(255, 255, 255);
    g.setFont(Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL ));
    g.drawString("Help", getWidth()/2, 4, Graphics.HCENTER | Graphics.TOP);
    g.setFont(Font.getFont ( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL ));

    g.drawString("Menu", 3, getHeight()-2, Graphics.LEFT | Graphics.BOTTOM);

    // Line i of the page comes from labels[pendingFlag*10+i].
    for(int i = 0; i < labels.length; i++) {
      g.drawString(labels[pendingFlag*10+i], 3, 15+10*i, Graphics.LEFT | Graphics.TOP);
    }
  }

  public void drawAbout(Graphics g) {
    drawBackground(g);
    g.setColor(255, 255, 255);
    g.setFont(Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL ));
    g.drawString("About", getWidth()/2, 4, Graphics.HCENTER | Graphics.TOP);
    if (idleTicks == 1) //reached last page
      g.drawString("Menu", 3, getHeight()-2, Graphics.LEFT | Graphics.BOTTOM);
    else {
      g.drawString("Next", 3, getHeight()-2, Graphics.LEFT | Graphics.BOTTOM);
      g.drawString("Menu", getWidth()-3, getHeight()-2, Graphics.RIGHT | Graphics.BOTTOM);
    }
    if (idleTicks < 2) {
      for(int i = 0; i < 10-(6* (idleTicks&1)); i++)    //the second page has only four lines
	g.drawString(labels[i+idleTicks*10], screenWidth>>1, 15+10*i, Graphics.HCENTER | Graphics.TOP);
    }
  }

  /**
   * Mode 13. menuSelect 1 and 2 highlight the sound toggle and the reset row. The sound label is
   * rebuilt from soundOn every frame, so it follows the toggle at once.
   */
  public void drawSettings(Graphics g) { //mode 13
    String[] buttons = { "Sound Off", "Reset High Scores" };
    drawBackground(g);
    g.setColor(255, 255, 255);
    
    Font font = Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
    g.setFont(font);
    g.drawString("Settings", getWidth()/2, 4, Graphics.HCENTER | Graphics.TOP);

    g.setColor(0xffffff);
    buttons[0] = soundOn==1?"Sound On":"Sound Off"; //update after flag has been set
    for(byte j = 0; j < 2; j++) {
      if(menuSelect == j+1) {
	drawHighlightedText(buttons[j], (screenWidth>>1)-(this.font.stringWidth(buttons[j])>>1), 50+j*15, g);
      } else {
	g.setColor(0xffffff);
	g.setFont(this.font);
	g.drawString(buttons[j], 64, 50+j*15, Graphics.HCENTER | Graphics.TOP);
      }
    }

    g.setFont(font);
    g.setColor(0xffffff);
    g.drawString("Select", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
    g.drawString("Menu", getWidth()-3, getHeight()-2, Graphics.RIGHT | Graphics.BOTTOM);
  }

  /**
   * Mode 14. Positions are fixed for a 128-pixel screen, with rows starting at y 50 and 10 pixels
   * apart.
   */
  public void drawHighScores(Graphics g) { //mode 14
    drawBackground(g);
    g.setColor(255, 255, 255);
    g.setFont(Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL ));
    g.drawString("High Scores", getWidth()/2, 4, Graphics.HCENTER | Graphics.TOP);
    
    g.drawString("Name     Score", getWidth()/2, 30, Graphics.HCENTER | Graphics.TOP);
    for(byte j = 0; j < highScores.length; j++) {
	g.drawString(characterNames[j], 3+27, 20+(j+3)*10, Graphics.LEFT | Graphics.TOP);
	g.drawString(highScores[j]+"", 3+77, 20+(j+3)*10, Graphics.LEFT | Graphics.TOP);
    }
    g.drawString("Menu", 3, getHeight()-2, Graphics.LEFT | Graphics.BOTTOM);
  }

  /**
   * Mode 61 scene drawn at fixed 128x128 coordinates: three dots, a three-ring quarter circle in
   * the top-left corner and two moving triangles. After 120 frames it loads the level text and
   * switches to mode 4.
   */
  public void drawIntro(Graphics g) {
    try {
    	DirectGraphics g2 = DirectUtils.getDirectGraphics(g);
    	g.setColor(0);
    	g.fillRect(0,0,screenWidth,screenHeight);
    
    	g.setColor(255,255,255);
    	g.drawChar('.', 20, 80, Graphics.LEFT | Graphics.TOP);
    	g.drawChar('.', 100, 20, Graphics.LEFT | Graphics.TOP);
    	g.drawChar('.', 70, 70, Graphics.LEFT | Graphics.TOP);
    	int i = 62;
    	g.setColor(0xffffff);
    	// Each smaller filled quarter circle covers the previous one, leaving a white ring, then a
    	// coloured ring, then black inside.
    	g.fillArc(-i, -i, i*2, i*2, 0, -90);
    	i = 61;
    	g.setColor(76698);
    	g.fillArc(-i, -i, i*2, i*2, 0, -90);
    	i = 59;
    	g.setColor(0);
    	g.fillArc(-i, -i, i*2, i*2, 0, -90);

    	// The triangle moves one pixel right and up per frame until spareFlag reaches 120.
    	g2.fillTriangle(29+spareFlag ,100-spareFlag, 21+spareFlag, 102-spareFlag, 27+spareFlag, 108-spareFlag, 0xFF999999);
    	if (spareFlag < 120) spareFlag++;
    	if (spareFlag >= 40 && spareFlag < 120) {
    	  g2.fillTriangle(62-pauseFlag ,60-pauseFlag, 63-pauseFlag, 62-pauseFlag, 64-pauseFlag, 61-pauseFlag, 0xFF00FF99);
    	  pauseFlag++;
    	}

    
    } catch (Exception e) { }

    
    // Requests a loading frame before the slow loadText, then derives the level from menuSelect +
    // 1. Both ways into this scene, level 1 from the level list and the end of training from the
    // new-game menu, arrive with menuSelect 0, which gives level 1.
    if (spareFlag >= 120) {
      System.gc();
      mode = 60;
      repaint();
      serviceRepaints();
      dirty = false;
      levelIndex = (byte)(menuSelect+1);
      loadText(2, menuSelect);
      mode = 4;
    }
  }

   public void updateCloak() { //timer every second
    // Runs at most once per second. While hints remain they count down, unless cheat is set. At
    // zero, cloakOn is reset every second.
    if((System.currentTimeMillis() - elapsed)/1000 >= 1L) {
      // The stamp restarts at each tick, so the interval is measured from the last tick. The first
      // call after a long gap fires at once.
      elapsed = System.currentTimeMillis();
      if(cloakEnergy > 0) {
	if(cheat == 0) {
	  cloakEnergy--;
	}
      } else {
	cloakOn = 0;
      }
    }
  }

  /**
   * Shared backdrop of the menu screens. It clears a 128x128 area and slides three opaque
   * dark-blue quadrilaterals in from the left, right and bottom as frameCount grows by 2 per call,
   * up to 62.
   */
  public void drawBackground(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0,0,128,128);

    int[] xPoints = new int[4];
    int[] yPoints = new int[4];
    
     if(frameCount < 62)
      frameCount+=2;

    DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    
   xPoints[0] = 0+frameCount;
   xPoints[1] = 0+frameCount;
   xPoints[2] = -25+frameCount;
   xPoints[3] = -38+frameCount;
   yPoints[0] = 30;
   yPoints[1] = 47;
   yPoints[2] = 88;
   yPoints[3] = 93;
    dg.fillPolygon(xPoints, 0, yPoints, 0, 4, 0xFF000033 );

   xPoints[0] = 127-frameCount;
   xPoints[1] = 127-frameCount;
   xPoints[2] = 152-frameCount;
   xPoints[3] = 165-frameCount;
    dg.fillPolygon(xPoints, 0, yPoints, 0, 4, 0xFF000033 );

    xPoints[0] = 24;
    xPoints[1] = 39;
    xPoints[2] = 89;
    xPoints[3] = 104;
    yPoints[0] = 135-frameCount+24;
    yPoints[1] = 128-frameCount+24;
    yPoints[2] = 128-frameCount+24;
    yPoints[3] = 135-frameCount+24;
    dg.fillPolygon(xPoints, 0, yPoints, 0, 4, 0xFF000033 );
  }


  /**
   * Mode 3. Nothing but the backdrop is drawn until the slide-in finishes, which matches
   * keyPressed ignoring keys until then.
   */
  public void drawMainMenu(Graphics g){
    drawBackground(g);

    if(frameCount < 62)
      return;
    String[] menuLabels = { "Continue", "New Game", "Help", "High Scores", "Settings", "About", "Exit"};
    byte y = 0; //top offset of the menu options
    byte x = 0;
    byte i = 0; //used in for loop to draw menu options

    // menuSelect is an index into menuLabels, so 0 is Continue. With Continue shown, New Game sits
    // at 12 + 15 + 2 = 29. Without it, New Game sits at 5 + 15 + 2 = 22.
    if(continueFlag == 1){
	i = 0;   //menu starts at Continue
	y = 12;
    } else { 
	i = 1;   //menu starts at New Game
	y = 5;
    }

    g.setColor(0xffffff);
    for(; i < 7; i++){ //highlighted menu item
      Font font = Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
      if(menuSelect == i){
	drawHighlightedText(menuLabels[i], 64 - font.stringWidth(menuLabels[i])/2, y + i*15 + 2, g);
      } else {
	g.setColor(0xffffff);
	g.setFont(font);
	g.drawString(menuLabels[i], 64, y + i*15 + 2, Graphics.HCENTER | Graphics.TOP);
      }
    }

    g.setFont(Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL ));
    g.setColor(0xffffff);
    g.drawString("Select", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Mode 15, reached through New Game. It offers Training and New Game (the level list), plus
   * Resume Game when loadRecords found a saved run.
   */
  public void drawResumeMenu(Graphics g) {
     drawBackground(g);
     String[] menuLabels = { "Training", "New Game", "Resume Game" };
    byte i = 0; //used in for loop to draw menu options
    g.setColor(0xffffff);
    // "Resume Game" is listed only when weapon is 100 or more.
    for(; i < (weapon >= 100?3:2); i++){ //highlighted menu item
      Font font = Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
      if(menuSelect == i){
	drawHighlightedText(menuLabels[i], 64 - font.stringWidth(menuLabels[i])/2, 35 + i*15 + 2, g);
      } else {
	g.setColor(0xffffff);
	g.setFont(font);
	g.drawString(menuLabels[i], 64, 35 + i*15 + 2, Graphics.HCENTER | Graphics.TOP);
      }
    }

    g.setColor(0xffffff);
    g.drawString("Select", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
    g.drawString("Back", (screenWidth -5), screenHeight -10, Graphics.RIGHT | Graphics.TOP);
  }

  /**
   * Mode 5. The seven names are indexed by levelIndex - 1, and the local array hides the static
   * labels field.
   */
  public void drawLevelSelect(Graphics g){
    drawBackground(g);

    String[] labels = {"Base perimeter I", "Base perimeter II", "Subterranean passage", "Communications center", "Tracking unit", "Hover-bots", "Hover-bot boss"};

    g.setFont(font);
    int x = 64, y = 30, yStep = 10;
    // Levels below maxLevel are drawn in white and the rest in grey. The highlighted row is then
    // drawn over the one at menuSelect.
    if(maxLevel <= 0) { maxLevel = 1; } //at least the first level is open
    g.setColor(0xffffff);
    for(byte i = 0; i < maxLevel; i++){
      g.drawString(labels[i], x, y + i * yStep, Graphics.HCENTER | Graphics.TOP);
    }

    g.setColor(0x999999);
    for(byte i = maxLevel; i < labels.length; i++){
      g.drawString(labels[i], x, y + i * yStep, Graphics.HCENTER | Graphics.TOP);
    }

    drawHighlightedText(labels[menuSelect], 64 - font.stringWidth(labels[menuSelect])/2, 30 + menuSelect * 10, g);

    g.setColor(0xffffff);
    g.drawString("Select", 5, screenHeight -10, Graphics.LEFT | Graphics.TOP);
    g.drawString("Back", screenWidth -5, screenHeight -10, Graphics.RIGHT | Graphics.TOP);

  }

    /**
     * Mode 4. The first frame loads the whole level through initLevel while the text is on screen,
     * guarded by dirty. The layout then depends on levelIndex: training text, the three pages of
     * level 1, or a highlighted title plus lines for the later levels.
     */
    public void drawTextPage(Graphics g){  //mode 4, level text
      if(!dirty) {
	initLevel();
	dirty = true;
      }
      byte i = 0;
      String menuLabel = "Select";
      Font font = Font.getFont ( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
      g.setColor(0x000000);
      g.fillRect(0, 0, 128, 128);
      g.setFont(font);

      try {
      if(levelIndex == 0) {
	g.setColor(255, 255, 255);
	for(i = 0; i < 10; i++) {
	  g.drawString(labels[i], 64, 10+i*10, Graphics.HCENTER | Graphics.TOP);
	}
      } else if(levelIndex == 1) { //level one
	if(pendingFlag < 2) { //first two pages of plain text
	  g.setColor(255, 255, 255);
	  for(i = 0; i < (pendingFlag == 0?10:5); i++) {
	    g.drawString(labels[i+pendingFlag*10], 64, 15 +i*10, Graphics.HCENTER | Graphics.TOP);
	  }
	} else {
	  drawHighlightedText(labels[15], 64 - font.stringWidth(labels[15])/2, 4, g);
	  g.setColor(255, 255, 255);
	  for(i = 16; i < 25; i++)
	    g.drawString(labels[i], 64, 20 + (i-16)*10, Graphics.HCENTER | Graphics.TOP);
	}
      } else { //level2 and level3 etc..
	drawHighlightedText(labels[0], (64 - font.stringWidth(labels[0])/2), 4, g);
	g.setColor(255, 255, 255);
	int y = 40;
	if(levelIndex == 4)
	  y = 10;
	if(levelIndex == 5)
	  y = 20;
	if(levelIndex == 6)
	  y = 30;
	for(i = 1; i < labels.length; i++)
	  g.drawString(labels[i], 64, y+i*10, Graphics.HCENTER | Graphics.TOP);
      }
      } catch (Exception e) { }

      // The soft-key area is cleared through a clip before its label is drawn. The label sits on
      // the right, matching the right soft key that advances this page.
      if(pendingFlag < 2 && levelIndex == 1) { //more pages follow
	g.setColor(0);
	g.setClip(72,118,100,10);
	g.fillRect(0,0,getWidth(),getHeight());
	g.setColor(0xffffff);
	g.drawString("Next", screenWidth -5, screenHeight -10, Graphics.RIGHT | Graphics.TOP);
      } else {
	g.setColor(0);
	g.setClip(72,118,100,10);
	g.fillRect(0,0,getWidth(),getHeight());
	g.setColor(0xffffff);
	g.drawString(menuLabel, (screenWidth -5), (screenHeight -10), Graphics.RIGHT | Graphics.TOP);
      }

    }

    // draws the text char by char, the char at gameFlag in red
    public void drawHighlightedText(String str, int x, int y, Graphics g){
      // Each character's x is the sum of the widths before it, measured in the same monospace font
      // it is drawn in.
      Font font = Font.getFont ( Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL );
      int pos = 0;

      for(int i = 0; i < str.length(); i++) {
	pos = 0;
	for(int j = 0; j < i; j++)
	  pos += font.charWidth(str.charAt(j));
	if(gameFlag == i)
	  g.setColor(255, 0, 0);
	else
	  g.setColor(0xffffff);
	g.setFont(font);
	g.drawChar(str.charAt(i), x + pos, y, Graphics.LEFT | Graphics.TOP);
      }

      // gameFlag goes one past the last index before it wraps, so each sweep has one frame with no
      // red letter. Example for "Help": 0, 1, 2, 3, 4, then 0.
      gameFlag = (gameFlag > (byte)(str.length()-1))?(byte)0: ++gameFlag;
    }



    /**
     * Mode 0. Shows the first image and a progress bar that fills over 27 frames, then starts the
     * splash (mode 1).
     */
    public void drawLoading(Graphics graphics)
    {
        try
        {
            if(image == null)
                image = Image.createImage("/il");
        }
        catch(Exception exception) { }
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Anchor 3 is HCENTER | VCENTER.
        graphics.drawImage(image, screenWidth / 2, screenHeight / 2, 3);
        // progress bar
        graphics.setColor(255, 255, 255);
        graphics.fillRect(12, 100, 104, 6);
        graphics.setColor(255, 0, 0);
        // step runs from 0 to 26, so the red fill grows 4 pixels per frame up to 104, the
        // full width of the outline at 26.
        graphics.fillRect(12, 100, 4 * step, 6);
        graphics.setColor(255, 255, 0);
        graphics.drawRect(12, 100, 104, 6);
        step++;
        if(step == 27)
        {
            image = null;
            System.gc();
            mode = 1;
            continueFlag = 0;
            step = 0;
        }
    }

    /**
     * Runs each play frame while a disc is out. It moves the disc 4 pixels, checks type-1 enemies
     * through stepShot, and draws sprite 57, switching its transform between 0 and 4 every three
     * ticks to animate it.
     */
    public void updateDisc()
    {
        int frame = 69;
        // states 1..9 move the shot right, 11 and above move it left
        if(shotState >= 1 && shotState < 10)
        {
            stepShot();
            if(shotState >= 1 && shotState < 4)
                frame = 0;
            else
            if(shotState >= 4 && shotState < 7)
                frame = 4;
            else
            if(shotState >= 7)
            {
                shotState = 1;
                frame = 0;
            }
            shotState++;
            // discX is an offset from the player's drawn x, so the disc shifts along if the player
            // moves; as a byte it is kept in range by the 104-pixel limit.
            discX += 4;
            short tile = tileAt((byte)(discX + 15), (byte)0);
            discDistance += 2;
            // solid tiles cut the shot's range short
            if(tile == 219 || tile == 220 || tile == 247 || tile == 248 || tile == 255 || tile == 275 || tile == 276 || tile == 279 || tile == 280 || tile == 307 || tile == 308 || tile == 311 || tile == 312 || tile == 359 || tile == 361 || tile >= 448 && tile <= 480)
                discRange = (short)(byte)(discDistance * 2);
            else
                drawSprite(playerX + screenWidth / 2 + 15 + discX, discY, 57, 1, frame);
            if(discDistance == discRange / 2)
            {
                shotState = 0;
                discX = 0;
                discY = 0;
                discDistance = 0;
            }
        } else
        if(shotState >= 11)
        {
            stepShot();
            if(shotState >= 11 && shotState < 14)
                frame = 0;
            else
            if(shotState >= 14 && shotState < 17)
                frame = 4;
            else
            if(shotState >= 17)
            {
                shotState = 11;
                frame = 0;
            }
            shotState++;
            discX -= 4;
            discDistance += 2;
            short tile = tileAt((byte)(discX - 15), (byte)0);
            if(tile == 219 || tile == 220 || tile == 247 || tile == 248 || tile == 255 || tile == 275 || tile == 276 || tile == 279 || tile == 280 || tile == 307 || tile == 308 || tile == 311 || tile == 312 || tile == 359 || tile == 361 || tile >= 448 && tile <= 480)
                discRange = (short)(byte)(discDistance * 2);
            else
                drawSprite(playerX + screenWidth / 2 - 15 + discX, discY, 57, 1, frame);
            if(discDistance == discRange / 2)
            {
                shotState = 0;
                discX = 0;
                discY = 0;
                discDistance = 0;
            }
        }
    }

    public void updateIntro()
    {
        if(step >= 0 && step < 20)
        {
            walk();
            step++;
        } else
        if(step >= 20 && step < 30)
        {
            // Runs for one tick only: step jumps to 30 below. Four tiles set to 228 on the
            // row under the player, 8 pixels apart; the index is row * mapWidth + column, with
            // tileSize used as the 8-pixel tile size.
            mapData[(playerY + 54 + 22) / tileSize * mapWidth + (playerX + 64 - 8) / tileSize] = 228;
            mapData[(playerY + 54 + 22) / tileSize * mapWidth + (playerX + 64) / tileSize] = 228;
            mapData[(playerY + 54 + 22) / tileSize * mapWidth + (playerX + 64 + 8) / tileSize] = 228;
            mapData[(playerY + 54 + 22) / tileSize * mapWidth + (playerX + 64 + 16) / tileSize] = 228;
            vscroll(cameraX, cameraY, screenWidth, screenHeight);
            step = 30;
        } else
        {
            animId = 0;
            playerY += 2;
            objects[0][2] += 2;
            if(playerY >= 183)
                mode = 52;
        }
    }

    public void jumpGetUp()
    {
        animId = 0;
        if(playerY < 53)
        {
            playerY += 2;
            step += 2;
            drawSprite(23, step, 64, 1, 0);
        } else
        {
            playerY = 53;
            mapData[(step + 16) / tileSize * mapWidth + 14 / tileSize] = 456;
            mapData[(step + 16) / tileSize * mapWidth + 22 / tileSize] = 456;
            mapData[(step + 16) / tileSize * mapWidth + 30 / tileSize] = 456;
            mapData[(step + 16) / tileSize * mapWidth + 38 / tileSize] = 456;
            vscroll(cameraX, cameraY, screenWidth, screenHeight);
            step = 0xff00;
            // Clearing subState stops drawGame calling jumpGetUp again.
            subState = 0;
        }
    }

    public void walkToExit(byte index)
    {
        switch(levelIndex)
        {
        case 3:
            playerY = 133;
            break;

        case 4:
            playerY = 5;
            break;

        default:
            playerY = 117;
            break;
        }
        subState = 13;
        // objects[index][3] is a per-tick timer. From 0 to 8 the player walks 2 pixels a tick,
        // with the pose changing every 3 ticks. From 9 to 14 the player stands. At 15 the game
        // switches to mode 52.
        if(objects[index][3] >= 0 && objects[index][3] < 3)
        {
            if(facing == 0)
                playerX += 2;
            else
                playerX -= 2;
            animId = 1;
        }
        if(objects[index][3] >= 3 && objects[index][3] < 6)
        {
            if(facing == 0)
                playerX += 2;
            else
                playerX -= 2;
            animId = 2;
        }
        if(objects[index][3] >= 6 && objects[index][3] < 9)
        {
            if(facing == 0)
                playerX += 2;
            else
                playerX -= 2;
            animId = 3;
        }
        if(objects[index][3] >= 9 && objects[index][3] < 12)
            animId = 0;
        if(objects[index][3] >= 12 && objects[index][3] < 15)
            animId = 0;
        if(objects[index][3] >= 15)
        {
            mode = 52;
            subState = 0;
        }
        objects[index][3]++;
        drawSprite(objects[index][1], objects[index][2], 75, 1, 0);
    }

    public void drawGame(Graphics g)
    {
        try
        {
            DirectGraphics gc = DirectUtils.getDirectGraphics(g);
            flushDirty();
            if(subState == 17)
                jumpGetUp();
            updateWorld();
            // cloakOn ^ 1 turns 0 into 1 and 1 into 0.
            drawSprite(playerX + screenWidth / 2, playerY + 54, animId, cloakOn ^ 1, facing);
            updateItems();
            if(weapon == 1)
                drawSprite(cameraX + 7, cameraY - 11, 57, 1, 0);
            updateDisc();
            blitBuffer(gc, 0, 0);
            paintSprites(g);
            if(subState == -2 || subState == 15)
                drawLaser(g);
            if(subState == 15)
                drawShot(g);
            paintHud(g);
        }
        catch(Exception exception) { }
    }




  // Draws the animated beams of the on-screen traps and flags those that touch the player.
  public void paintSprites(Graphics g) {
    // index is a byte, so objects may hold at most 127 rows; a longer array would wrap the index
    // negative.
    for (byte index = 0; index < objects.length; index++) {
      // only traps within a screen width of the camera are handled
      if (objects[index][1] < cameraX - screenWidth || objects[index][1] > cameraX + screenWidth) {
        continue;
      }

      if (objects[index][0] == 2) {
        short[] line = new short[4];
        if (objectFlags[index] == 0) {
          objects[index][4] += 3;
          if (objects[index][4] >= objects[index][3]) {
            objects[index][4] = (short) -objects[index][4];
          }

          if (objects[index][4] == 0) {
            objects[index][5] ^= 1;
            objects[index][6] ^= 4;
          }

          line[0] = (short) (objects[index][1] - cameraX);
          line[1] = (short) (objects[index][2] + 4 - cameraY);
          line[2] = (short) (objects[index][1] + (objects[index][5] == 1 ? -1 : 1) * Math.abs(objects[index][4]) - cameraX);
          line[3] = (short) (objects[index][2] + 4 - cameraY);
          g.setColor(16711680);
          g.drawLine(line[0], line[1], line[2], line[3]);
          if (overlaps((short) (objects[index][1] - (objects[index][5] & 1) * Math.abs(objects[index][4])), (short) (objects[index][2] + 4), (byte) Math.abs(objects[index][4]), (byte) 1) != 0) {
            // A touched type-2 trap is switched off by objectFlags, so it is neither advanced nor
            // drawn afterwards.
            objectFlags[index] = 1;
          }
        }
      } else if (objects[index][0] == 3) {
        int offsetX = 20;
        int offsetY = 41;
        g.setColor(65280);
        if (objects[index][8] <= 0) {
          short[] line = new short[4];
          if (objects[index][7] < 3) {
            objects[index][3] += 3;
            if (objects[index][3] >= objects[index][6]) {
              objects[index][3] = (short) -objects[index][3];
            }

            if (objects[index][3] == 0) {
              objects[index][7] = 4;
            }

            line[0] = (short) (objects[index][1] + objects[index][6] - cameraX - Math.abs(objects[index][3]));
            line[1] = (short) (objects[index][2] + offsetY - cameraY);
            line[2] = (short) (objects[index][1] + objects[index][6] - cameraX);
            line[3] = (short) (objects[index][2] + offsetY - cameraY);
            g.drawLine(line[0], line[1], line[2], line[3]);
            if (overlaps((short) (objects[index][1] + objects[index][6] - Math.abs(objects[index][3])), (short) (objects[index][2] + offsetY), (byte) Math.abs(objects[index][3]), (byte) 1) != 0) {
              objects[index][8] = 1;
            }
          } else if (objects[index][7] < 6) {
            objects[index][4] += 3;
            if (objects[index][4] >= objects[index][5]) {
              objects[index][4] = (short) (-objects[index][4]);
            }

            if (objects[index][4] == 0) {
              objects[index][7] = 1;
            }

            line[0] = (short) (objects[index][1] + offsetX - cameraX);
            line[1] = (short) (objects[index][2] - cameraY);
            line[2] = (short) (objects[index][1] + offsetX - cameraX);
            line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][4]));
            g.drawLine(line[0], line[1], line[2], line[3]);
            if (overlaps((short) (objects[index][1] + offsetX), (short) (objects[index][2]), (byte) 1, (byte) Math.abs(objects[index][4])) != 0) {
              objects[index][8] = 1;
            }
          }
        }
      } else if (objects[index][0] == 4) {
        if (objects[index][8] == 0) {
          g.setColor(65280);
          short[] line = new short[4];
          objects[index][6] += 3;
          if (objects[index][6] >= objects[index][4]) {
            objects[index][6] = (short) (-objects[index][6]);
          }

          if (objects[index][6] == 0) {
            if (objects[index][5] < 9) {
              objects[index][5] += 3;
            } else {
              objects[index][5] = 0;
            }
          }

          if (objects[index][5] < 3) {
            line[0] = (short) (objects[index][1] - cameraX);
            line[1] = (short) (objects[index][2] - cameraY);
            line[2] = (short) (objects[index][1] - cameraX);
            line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
            if (overlaps((short) (objects[index][1]), (short) (objects[index][2]), (byte) 1, (byte) Math.abs(objects[index][6])) != 0) {
              objects[index][8] = 1;
            }
          } else if (objects[index][5] < 6) {
            line[0] = (short) (objects[index][1] + objects[index][3] - cameraX);
            line[1] = (short) (objects[index][2] - cameraY);
            line[2] = (short) (objects[index][1] + objects[index][3] - cameraX);
            line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
            if (overlaps((short) (objects[index][1] + objects[index][3]), (short) (objects[index][2]), (byte) 1, (byte) Math.abs(objects[index][6])) != 0) {
              objects[index][8] = 1;
            }
          } else if (objects[index][5] < 9) {
            line[0] = (short) (objects[index][1] + 2 * objects[index][3] - cameraX);
            line[1] = (short) (objects[index][2] - cameraY);
            line[2] = (short) (objects[index][1] + 2 * objects[index][3] - cameraX);
            line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
            if (overlaps((short) (objects[index][1] + 2 * objects[index][3]), (short) (objects[index][2]), (byte) 1, (byte) Math.abs(objects[index][6])) != 0) {
              objects[index][8] = 1;
            }
          } else if (objects[index][5] < 12) {
            line[0] = (short) (objects[index][1] + 3 * objects[index][3] - cameraX);
            line[1] = (short) (objects[index][2] - cameraY);
            line[2] = (short) (objects[index][1] + 3 * objects[index][3] - cameraX);
            line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
            if (overlaps((short) (objects[index][1] + 3 * objects[index][3]), (short) (objects[index][2]), (byte) 1, (byte) Math.abs(objects[index][6])) != 0) {
              objects[index][8] = 1;
            }
          }

          g.drawLine(line[0], line[1], line[2], line[3]);
        }
      } else if (objects[index][0] != 5 && objects[index][0] != 20) {
        if (objects[index][0] != 8 && objects[index][0] != 9 && objects[index][0] != 18 && objects[index][0] != 19) {
          if (objects[index][0] == 13) {
            step ^= 255;
            g.setColor(step);
            short[] line = new short[4];
            line[0] = (short) (objects[index][1] - cameraX);
            line[1] = (short) (objects[index][2] - cameraY);
            line[2] = (short) Math.abs(objects[index][4]);
            line[3] = objects[index][3];
            if (objects[index][5] == 0 || objects[index][5] == 2) {
              g.fillRect(line[0], line[1], line[2], 3);
              g.fillRect(line[0] - line[2] + line[3], line[1], line[2], 3);
            } else if (objects[index][5] == 1 || objects[index][5] == 3) {
              g.fillRect(line[0], line[1], 3, line[2]);
              g.fillRect(line[0], line[1] - line[2] + line[3], 3, line[2]);
            }

            // modes 0 and 1 hurt the player, modes 2 and 3 kill at once
            if (objects[index][5] < 2) {
              if (objects[index][5] == 0) {
                // Either bar can hurt, at most 5 health per hit. enemyAttack must also agree,
                // and health above 0 keeps the byte from going negative.
                if ((overlaps(objects[index][1], objects[index][2], (byte) line[2], (byte) 3) == 1 ||
                     overlaps((short) (objects[index][1] + objects[index][3] - line[2]), objects[index][2], (byte) line[2], (byte) 3) == 1) &&
                    enemyAttack(index, (byte) 1) == 1 && health > 0) {
                  health -= 5;
                  drawSprite(playerX + 64, playerY + 54, 42, 1, facing);
                }
              } else if ((overlaps(objects[index][1], objects[index][2], (byte) 3, (byte) line[2]) == 1 ||
                          overlaps(objects[index][1], (short) (objects[index][2] + objects[index][3] - line[2]), (byte) 3, (byte) line[2]) == 1) &&
                         enemyAttack(index, (byte) 1) == 1 && health > 0) {
                health -= 5;
                drawSprite(playerX + 64, playerY + 54, 42, 1, facing);
              }
            } else if (objects[index][5] == 2) {
              if (overlaps(objects[index][1], objects[index][2], (byte) line[2], (byte) 3) == 1) {
                health = 0;
              }
            } else if (overlaps(objects[index][1], objects[index][2], (byte) 3, (byte) line[2]) == 1) {
              health = 0;
            }
          }
        } else if (objects[index][8] == 0) {
          byte beamX = (byte) (objects[index][0] == 19 ? -26 : -18 - ((objects[index][0] & 1) << 5) + ((objects[index][0] & 2) >> 1) * 83);
          byte beamY = (byte) (objects[index][0] == 19 ? 65 : 25 + (objects[index][0] & 1) * 55 + ((objects[index][0] & 2) >> 1) * 8);
          g.setColor(65280);
          short[] line = new short[4];
          if (objects[index][5] >= 9 && objects[index][5] < 12) {
            objects[index][6] += 3;
            if (objects[index][6] >= objects[index][7]) {
              objects[index][6] = (short) -objects[index][6];
            }

            if (objects[index][6] == 0) {
              if (objects[index][0] != 19) {
                objects[index][5] = 0;
              } else {
                objects[index][5] = 12;
              }
            }

            line[0] = (short) (objects[index][1] + beamX - cameraX);
            line[1] = (short) (objects[index][2] + beamY - cameraY);
            line[2] = (short) (objects[index][1] + Math.abs(objects[index][6]) * (objects[index][0] == 18 ? -1 : 1) + beamX - cameraX);
            line[3] = (short) (objects[index][2] + beamY - cameraY);
            if (overlaps((short) (objects[index][1] + beamX - (objects[index][0] == 19 ? 0 : Math.abs(objects[index][6]) * ((objects[index][0] & 2) >> 1))), (short) (objects[index][2] + beamY), (byte) Math.abs(objects[index][6]), (byte) 1) != 0) {
              objects[index][8] = 1;
            }
          } else if (objects[index][5] >= 12) {
            objects[index][6] += 3;
            if (objects[index][6] >= objects[index][7]) {
              objects[index][6] = (short) (-objects[index][6]);
            }

            if (objects[index][6] == 0) {
              objects[index][5] = 0;
            }

            int lowerY = 81;
            line[0] = (short) (objects[index][1] + beamX - cameraX);
            line[1] = (short) (objects[index][2] + lowerY - cameraY);
            line[2] = (short) (objects[index][1] + Math.abs(objects[index][6]) * (objects[index][0] == 18 ? -1 : 1) + beamX - cameraX);
            line[3] = (short) (objects[index][2] + lowerY - cameraY);
            if (overlaps((short) (objects[index][1] + beamX), (short) (objects[index][2] + lowerY), (byte) Math.abs(objects[index][6]), (byte) 1) != 0) {
              objects[index][8] = 1;
            }
          } else {
            objects[index][6] += 3;
            if (objects[index][6] >= objects[index][4]) {
              objects[index][6] = (short) (-objects[index][6]);
            }

            if (objects[index][6] == 0) {
              if (objects[index][5] <= 9) {
                objects[index][5] += 3;
              } else {
                objects[index][5] = 10;
              }
            }

            if (objects[index][5] < 3) {
              line[0] = (short) (objects[index][1] - cameraX);
              line[1] = (short) (objects[index][2] - cameraY);
              line[2] = (short) (objects[index][1] - cameraX);
              line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
              if (overlaps((short) (objects[index][1]), (short) (objects[index][2]), (byte) 1, (byte) Math.abs(objects[index][6])) != 0) {
                objects[index][8] = 1;
              }
            } else if (objects[index][5] < 6) {
              line[0] = (short) (objects[index][1] + objects[index][3] - cameraX);
              line[1] = (short) (objects[index][2] - cameraY);
              line[2] = (short) (objects[index][1] + objects[index][3] - cameraX);
              line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
              if (overlaps((short) (objects[index][1] + objects[index][3]), (short) (objects[index][2]), (byte) 1, (byte) Math.abs(objects[index][6])) != 0) {
                objects[index][8] = 1;
              }
            } else if (objects[index][5] < 9) {
              line[0] = (short) (objects[index][1] + 2 * objects[index][3] - cameraX);
              line[1] = (short) (objects[index][2] - cameraY);
              line[2] = (short) (objects[index][1] + 2 * objects[index][3] - cameraX);
              line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
              if (overlaps((short) (objects[index][1] + 2 * objects[index][3]), (short) (objects[index][2]), (byte) 1, (byte) Math.abs(objects[index][6])) != 0) {
                objects[index][8] = 1;
              }
            }
          }

          g.drawLine(line[0], line[1], line[2], line[3]);
        }
      } else if (objects[index][8] == 0) {
        g.setColor(65280);
        short[] line = new short[4];
        objects[index][6] += 3;
        if (objects[index][6] >= objects[index][4]) {
          objects[index][6] = (short) (-objects[index][6]);
        }

        if (objects[index][6] == 0) {
          if (objects[index][5] < 12) {
            objects[index][5] += 3;
          } else {
            objects[index][5] = 0;
          }
        }

        if (objects[index][5] < 3) {
          line[0] = (short) (objects[index][1] - cameraX);
          line[1] = (short) (objects[index][2] - cameraY);
          line[2] = (short) (objects[index][1] - cameraX);
          line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
          if (overlaps((short) (objects[index][1]), (short) (objects[index][2]), (byte) 1, (byte) Math.abs(objects[index][6])) != 0) {
            objects[index][8] = 1;
          }
        } else if (objects[index][5] < 6) {
          line[0] = (short) (objects[index][1] + objects[index][3] - cameraX);
          line[1] = (short) (objects[index][2] - cameraY);
          line[2] = (short) (objects[index][1] + objects[index][3] - cameraX);
          line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
          if (overlaps((short) (objects[index][1] + objects[index][3]), (short) (objects[index][2]), (byte) 1, (byte) Math.abs(objects[index][6])) != 0) {
            objects[index][8] = 1;
          }
        } else if (objects[index][5] < 9) {
          line[0] = (short) (objects[index][1] + 2 * objects[index][3] - cameraX);
          line[1] = (short) (objects[index][2] - cameraY);
          line[2] = (short) (objects[index][1] + 2 * objects[index][3] - cameraX);
          line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
          if (overlaps((short) (objects[index][1] + 2 * objects[index][3]), (short) (objects[index][2]), (byte) 1, (byte) Math.abs(objects[index][6])) != 0) {
            objects[index][8] = 1;
          }
        } else if (objects[index][5] < 12) {
          line[0] = (short) (objects[index][1] - cameraX);
          line[1] = (short) (objects[index][2] - cameraY);
          line[2] = (short) (objects[index][1] + Math.abs(objects[index][6]) - cameraX);
          line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
          if (overlaps((short) (objects[index][1]), (short) (objects[index][2]), (byte) Math.abs(objects[index][6]), (byte) Math.abs(objects[index][6])) != 0 &&
              (playerX + (screenWidth >> 1) > objects[index][1] + objects[index][3] || subState != -1)) {
            objects[index][8] = 1;
          }
        } else if (objects[index][5] < 15) {
          line[0] = (short) (objects[index][1] + 2 * objects[index][3] - cameraX);
          line[1] = (short) (objects[index][2] - cameraY);
          line[2] = (short) (objects[index][1] + 2 * objects[index][3] - Math.abs(objects[index][6]) - cameraX);
          line[3] = (short) (objects[index][2] - cameraY + Math.abs(objects[index][6]));
          if (overlaps((short) (objects[index][1] + 2 * objects[index][3] - Math.abs(objects[index][6])), (short) (objects[index][2]), (byte) Math.abs(objects[index][6]), (byte) Math.abs(objects[index][6])) != 0 &&
              (playerX + (screenWidth >> 1) < objects[index][1] + 2 * objects[index][3] || subState != -1)) {
            objects[index][8] = 1;
          }
        } else if (objects[index][5] >= 15) {
          objects[index][5] = 0;
        }

        g.drawLine(line[0], line[1], line[2], line[3]);
      }
    }
  }

  public void paintHud(Graphics g) {
    int startX = 0;
    int startY = 0;
    // Weapon 0 shows bombCount in red with a small icon, and weapon 1 shows bonusCount in
    // white. Weapon 2 or higher shows neither.
    if (weapon < 2) {
      int energyX = 16;
      int energyY = 4;
      g.setColor(weapon == 0 ? 16711680 : 16777215);

      for (byte index = 0; index < (weapon == 0 ? bombCount : bonusCount); index++) {
        g.fillRect(energyX + index * 3, energyY, 2, 4);
      }

      g.drawRect(1, 1, 46, 9);
      if (weapon == 0) {
        g.drawRect(6, 3, 1, 1);
        g.drawRect(4, 7, 1, 1);
        g.drawRect(8, 7, 1, 1);
        g.setColor(4391680);
        g.drawRect(5, 2, 3, 3);
        g.drawRect(3, 6, 3, 3);
        g.drawRect(7, 6, 3, 3);
      }
    }

    // The cloakEnergy row appears only while cloakOn is exactly 1.
    if (cloakOn == 1) {
      int iconY = 4;
      int iconX = 56;
      g.setColor(255);

      for (byte index = 0; index < cloakEnergy; index++) {
        g.fillRect(iconX + index * 3, iconY, 2, 4);
      }

      g.drawRect(iconX - 2, iconY - 2, 32, 7);
    }

    int healthX = 95;
    int healthY = 4;
    g.setColor(65280);

    for (byte index = 0; index < health / 10; index++) {
      g.fillRect(healthX + index * 3, healthY, 2, 4);
    }

    g.drawRect(healthX - 2, healthY - 2, 32, 7);
    if (health <= 5 && cheat == 0) {
      subState = 12;
    }
  }




    /**
     * Returns 0 when no button tile (0x01c0..0x01e0) is near, 1 or 2 when one lies only ahead to
     * the right or left, and 3 when one is under the player or, while subState is -1, on either
     * side.
     */
    public byte checkSlope() {  // Checking for tile to set button pressed
        if (subState == -1) {
            if (tileAt((byte) 4, (byte) 0) >= 0x01c0 && tileAt((byte) 4, (byte) 0) <= 0x01e0 || tileAt((byte) -4, (byte) 0) >= 0x01c0 && tileAt((byte) -4, (byte) 0) <= 0x01e0) {
                return 3;
            }
        } else {
            if (facing == 0 && (tileAt((byte) 4, (byte) -10) >= 0x01c0 && tileAt((byte) 4, (byte) -10) <= 0x1e0) && (tileAt((byte) 0, (byte) -10) <= 0x01c0 || tileAt((byte) 0, (byte) -10) >= 0x1e0)) {
                return 1;
            }
            if (facing == 4 && (tileAt((byte) -4, (byte) -10) >= 0x01c0 && tileAt((byte) -4, (byte) -10) <= 0x01e0) && (tileAt((byte) 0, (byte) -10) <= 0x01c0 || tileAt((byte) 0, (byte) -10) >= 0x01e0)) {
                return 2;
            }
            if (tileAt((byte) 0, (byte) -10) >= 0x01c0 && tileAt((byte) 0, (byte) -10) <= 0x01e0) {
                return 3;
            }
        }
        return 0;
    }

    public byte isOnGround() {
        short groundTile = tileAt((byte) 0, (byte) 21);
        if ((groundTile >= 0x01c0 && groundTile <= 0x01e0) || groundTile == 0x01ca
                || groundTile == 0x01cb || groundTile == 0x00db || groundTile == 0x00dc
                || groundTile == 0x00f7 || groundTile == 0x00f8 || groundTile == 0x00ff
                || groundTile == 0x0113 || groundTile == 0x0114 || groundTile == 0x0117 || groundTile == 0x0118
                || groundTile == 0x0137 || groundTile == 0x0138 || groundTile == 0x0167 || groundTile == 0x0169) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * Reads the tile under a point given as an offset from the player; 54 and screenHeight/2 shift the
     * player's coordinates to the probed position. For example, with tileSize 8, playerY 5 and
     * writeY 21, the row is (5+21+54)/8 = 10. The index is not range-checked, so probes past the
     * map throw. The mask clears the top bit of the stored value before the id is compared.
     */
    public short tileAt(byte writeX, byte writeY) {
        return (short) (mapData[(playerY + writeY + 54) / tileSize
                * mapWidth + (playerX + writeX + screenHeight / 2) / tileSize] & 0x07fff);
    }

    /**
     * targetX is an offset from the laser start and targetY a screen row. The subtraction turns targetY
     * back into a player-relative offset, so the probed world row is targetY + cameraY. Both offsets
     * are cast to byte, so they must stay within -128..127.
     */
    public byte fillTile(int curX, int curY) {
        try {
            short tileVal = tileAt((byte) curX, (byte) (curY - (playerY + 54 - cameraY)));
            if (tileVal == 0x00db || tileVal == 0x00dc || tileVal == 0x00f7
                    || tileVal == 0x00f8 || tileVal == 0x00ff || tileVal == 0x0113
                    || tileVal == 0x0114 || tileVal == 0x0133 || tileVal == 0x0134
                    || tileVal == 0x0137 || tileVal == 0x0138 || tileVal == 0x0167
                    || tileVal == 0x0169 || (tileVal >= 0x01c0 && tileVal <= 0x01e0)) {
                return 1;
            } else if (levelIndex < 3 && (tileVal == 0x0193 || tileVal == 0x0194
                    || tileVal == 0x0195 || tileVal == 0x0196)) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception ts) {
            if (curY < 0) {
                return 0;
            } else {
                return 0;
            }
        }
    }

    // Traces a line from (xDest, yDest) towards (xMov, yMov) and stores the last free point in drawedX/drawedY
    public void traceLine(short xDest, short yDest, short xMov, short yMov) {
        int stepX;
        int stepY;
        int dif, dif1, inc;
        int startX = xDest;
        if ((yMov - yDest) < 0) {
            dif = -(yMov - yDest);
            stepY = -1;
        } else {
            dif = yMov - yDest;
            stepY = 1;
        }

        if ((xMov - xDest) < 0) {
            dif1 = -(xMov - xDest);
            stepX = -1;
        } else {
            dif1 = xMov - xDest;
            stepX = 1;
        }

        dif = 2 * dif;
        dif1 = 2 * dif1;
        try {
            if (dif1 > dif) {
                inc = dif - (dif1 >> 1);
                while (xDest != xMov) {
                    if (inc >= 0) {
                        yDest += stepY;
                        inc -= dif1;
                    }
                    xDest += stepX;
                    inc += dif;
                    if (fillTile(xDest - startX, yDest) == 1) {
                        return;
                    }
                    drawedX = xDest;
                    drawedY = yDest;
                }
                drawedX = xDest;
                drawedY = yDest;
            } else {
                inc = dif1 - (dif >> 1);
                while (yDest != yMov) {
                    if (inc >= 0) {
                        xDest += stepX;
                        inc -= dif;
                    }
                    yDest += stepY;
                    inc += dif1;
                    if (fillTile(xDest - startX, yDest) == 1) {
                        return;
                    }
                    drawedX = xDest;
                    drawedY = yDest;
                }
                drawedX = xDest;
                drawedY = yDest;
            }
        } catch (Exception ts) {
        }
    }

    // Aims at the nearest target in the facing direction and draws the aiming line
    public void drawLaser(Graphics graphics) {
        graphics.setColor(255, 0, 0);
        if (facing == 0 && subState != 15) {
            counterFlag = findTarget(facing);
            if (counterFlag == 99) {
                targetX = screenWidth;
                targetY = (short) (playerY + 49 - cameraY);
            } else {
                targetX = getTargetX(counterFlag);
                targetY = getTargetY(counterFlag);
            }
            ballX = (short) (playerX + 64 - cameraX);
            drawedY = 0;
            drawedX = 0;
            // With no target, the line aims ammo (20) px below the player's row at the
            // screen edge.
            if (targetX == screenWidth) {
                targetY += ammo;
            }
            traceLine(ballX, (short) (playerY + 49 - cameraY), targetX, targetY);
            // (0,0) means traceLine stopped on its first step. A zero-length line from the start is
            // drawn instead.
            if (drawedX == 0 && drawedY == 0) {
                drawedX = ballX;
                drawedY = (short) (playerY + 49 - cameraY);
            }
        } else if (facing == 4 && subState != 15) {
            counterFlag = findTarget(facing);
            if (counterFlag == 99) {
                targetX = 0;
                targetY = (short) (playerY + 49 - cameraY);
            } else {
                targetX = getTargetX(counterFlag);
                targetY = getTargetY(counterFlag);
            }
            ballX = (short) (playerX + 64 - cameraX);
            drawedY = 0;
            drawedX = 0;
            if (targetX == 0) {
                targetY += ammo;
            }
            traceLine(ballX, (short) (playerY + 49 - cameraY), targetX, targetY);
            if (drawedX == 0 && drawedY == 0) {
                drawedX = ballX;
                drawedY = (short) (playerY + 49 - cameraY);
            }
        }
        graphics.setStrokeStyle(0);
        graphics.setColor(164, 0, 0);
        graphics.drawLine(ballX, playerY + 49 - cameraY, drawedX, drawedY + 2);
        graphics.setColor(255, 0, 0);
        graphics.drawLine(ballX, playerY + 49 - cameraY, drawedX, drawedY);
        graphics.setColor(140, 0, 0);
        graphics.drawLine(ballX, playerY + 49 - cameraY, drawedX, drawedY - 2);
    }

    // Moves the fired shot and applies its hit once it has reached the end of its path
    public void drawShot(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setStrokeStyle(1);
        if (animStep < particleLife) {
            graphics.drawLine(particleX, particleY, particleX + particleDX, particleY + particleDY);
        } else {
            subState = 0;
            animStep = 0;
            // Targets in deadFlags take priority over an enemy. A hit counts only if the aim
            // line reached the target unblocked.
            if (targetIndex >= 0) {
                if (drawedX == targetX && drawedY == targetY) {
                    deadFlags[targetIndex][2] = 1;
                    targetIndex = -1;
                }
            } else if (counterFlag != 99 && drawedX == targetX && drawedY == targetY) {
                if (objects[counterFlag][0] == 1) {
                    objects[counterFlag][9] = 2;
                    objects[counterFlag][7] = 0;
                } else if (objects[counterFlag][0] == 12) {
                    objects[counterFlag][7]++;
                    objects[counterFlag][3] = 20;
                    objects[counterFlag][5] = -52;
                } else if (objects[counterFlag][0] == 11) {
                    objects[counterFlag][4] = 0;
                } else if (objects[counterFlag][0] == 24) {
                    objects[counterFlag][3] = 1;
                    // The flags for switches at enemy slots 0 and 1 survive a respawn, so
                    // applyStageSetup can reapply their effects on level 4.
                    if (counterFlag == 0) {
                        shotFlag = 1;
                    }
                    if (counterFlag == 1) {
                        loadFlag = 1;
                    }
                }
            }
            subState = 0;
            if (cheat == 0) {
                // When the last bomb is used, the shot type falls back to 1 if bonusCount
                // remains, otherwise to 0.
                if (bombCount > 1) {
                    bombCount--;
                } else {
                    bombCount--;
                    if (bonusCount == 0) {
                        weapon = 0;
                    } else {
                        weapon = 1;
                    }
                }
            }
        }
        animStep++;
        particleX += particleDX;
        particleY += particleDY;
        graphics.setStrokeStyle(0);
    }

    // Ends the level at its right border and records the checkpoints reached
    public void updateStage() {
        if (playerX <= -50) {
            playerX = -50;
        }
        if (playerX >= 950 && levelIndex == 1) {
            mode = 52;
            lastKey = 0;
        }
        if (levelIndex == 3) {
            if (checkpoint <= 0) {
                if (playerY < 85 && playerX >= 675) {
                    checkpoint = 1;
                }
            } else if (checkpoint <= 1 && playerY > 85 && playerX < 890) {
                checkpoint = 2;
            }
        } else if (levelIndex == 4) {
            if (checkpoint <= 0) {
                if (playerY > 85 && playerX <= 746) {
                    checkpoint = 1;
                }
            } else if (checkpoint <= 1 && playerY <= 85 && playerX <= 480) {
                checkpoint = 2;
            }
        } else if (levelIndex == 5) {
            if (checkpoint <= 0) {
                if (playerY < 85 && playerX > 558) {
                    checkpoint = 1;
                }
            } else if (checkpoint <= 1 && playerY > 85 && playerX < 696) {
                checkpoint = 2;
            }
        } else if (levelIndex == 6) {
            if (checkpoint <= 0) {
                if (playerY < 85 && playerX < 526) {
                    checkpoint = 1;
                }
            } else if (checkpoint <= 1 && playerY > 85) {
                checkpoint = 2;
            }
        } else if (levelIndex == 7) {
            if (checkpoint <= 0) {
                if (playerY < 85 && playerX > 426) {
                    checkpoint = 1;
                }
            } else if (checkpoint <= 1 && playerY > 85 && playerX < 784) {
                checkpoint = 2;
            }
        }
    }

    // Puts the player back at the last checkpoint reached in the level
    public void applyStageSetup() {
        if (levelIndex == 3) {
            if (checkpoint == 1) {
                playerX = 677;
                playerY = -11;
                facing = 4;
                jumpVelocity = -32;
            } else if (checkpoint == 2) {
                playerX = 890;
                playerY = 165;
                facing = 4;
                jumpVelocity = -32;
            }
        } else if (levelIndex == 4) {
            if (checkpoint == 1) {
                playerX = 745;
                playerY = 117;
                facing = 4;
                jumpVelocity = -32;
            } else if (checkpoint == 2) {
                playerX = 473;
                playerY = 53;
                facing = 4;
                jumpVelocity = -32;
            }
            if (shotFlag == 1) {
                objects[0][3] = 22;
            }
            if (loadFlag == 1) {
                objects[1][3] = 22;
                objects[5][5] = 0;
                enemies[0][1] = 471;
            }
        } else if (levelIndex == 5) {
            if (checkpoint == 1) {
                playerX = 564;
                playerY = 5;
            } else if (checkpoint == 2) {
                playerX = 690;
                playerY = 165;
                facing = 4;
                jumpVelocity = -32;
            }
        } else if (levelIndex == 6) {
            if (checkpoint == 1) {
                playerX = 516;
                playerY = 21;
                facing = 4;
                jumpVelocity = -32;
            } else if (checkpoint == 2) {
                playerX = -43;
                playerY = 101;
            }
        } else if (levelIndex == 7) {
            if (checkpoint == 1) {
                playerX = 436;
                playerY = 37;
            } else if (checkpoint == 2) {
                playerX = 772;
                playerY = 165;
                facing = 4;
                jumpVelocity = -32;
            }
        }
    }

    // Snaps the player's y position to the nearest row
    public void alignToGround() {
        if (playerY > -35 && playerY < -19) {
            playerY = -27;
        } else if (playerY > -19 && playerY < -3) {
            playerY = -11;
        } else if (playerY > -3 && playerY < 13) {
            playerY = 5;
        } else if (playerY > -1 && playerY < 11) {
            playerY = 5;
        } else if (playerY > 13 && playerY < 29) {
            playerY = 21;
        } else if (playerY > 29 && playerY < 45) {
            playerY = 37;
        } else if (playerY > 45 && playerY < 61) {
            playerY = 53;
        } else if (playerY > 61 && playerY < 77) {
            playerY = 69;
        } else if (playerY > 77 && playerY < 93) {
            playerY = 85;
        } else if (playerY > 93 && playerY < 109) {
            playerY = 101;
        } else if (playerY >= 109 && playerY < 125) {
            playerY = 117;
        } else if (playerY >= 125 && playerY < 141) {
            playerY = 133;
        } else if (playerY >= 141 && playerY < 157) {
            playerY = 149;
        } else if (playerY > 157 && playerY < 173) {
            playerY = 165;
        } else if (playerY >= 173 && playerY < 189) {
            playerY = 181;
        }
    }


    public void keyPressed(int keyCode) {
        if (mode == 89) {
            if (keyCode == -6) {
                levelScore = (short) (gemCount * 20 + bonus * 50 + coinCount * 10);
                totalScore += levelScore;
                if (insertScore() == 1) {
                    midlet.showNameEntry();
                } else {
                    mode = 3;
                    menuSelect = 1;
                }
                levelIndex = 0;
            }
        } else if (mode == 2) {
            if (keyCode == -6) {
                image = null;
                stopSounds();
                System.gc();
                mode = 3;
                continueFlag = 0;
            }
        } else if (mode == 3) {  // Main menu
            // Keys are ignored until frameCount reaches 62. Leaving play resets frameCount, so the menu
            // starts with a delay.
            if (frameCount < 62) {
                return;
            }
            if (keyCode == -6) {
                if (menuSelect == 1) {
                    elapsed2 = 0;
                    mode = 15;
                    menuSelect = 0;
                } else if (menuSelect == 0) {
                    continueFlag = 0;
                    mode = levelIndex == 0 ? (byte) 40 : (byte) 50;
                    frameCount = 0;
                } else if (menuSelect == 2) {
                    loadText(1, 10);
                    pendingFlag = 0;
                    mode = 11;
                    menuSelect = 0;
                } else if (menuSelect == 3) {
                    mode = 14;
                } else if (menuSelect == 5) {
                    loadText(0, 10);
                    idleTicks = 0;
                    mode = 12;
                    menuSelect = 0;
                } else if (menuSelect == 4) {
                    mode = 13;
                    menuSelect = 1;
                } else if (menuSelect == 6) {
                    midlet.exitApp();
                }
            } else if (keyCode == -1) {
                gameFlag = 0;
                int temp = continueFlag == 1 ? (byte) 0 : (byte) 1;
                menuSelect = (menuSelect < temp + 1) ? (byte) 6 : --menuSelect;
            } else if (keyCode == -2) {
                gameFlag = 0;
                int temp = continueFlag == 1 ? (byte) 0 : (byte) 1;
                menuSelect = (menuSelect > 5) ? (byte) temp : ++menuSelect;
            }
        } else if (mode == 15) {  // New game select
            if (keyCode == -7) {
                mode = 3;
                menuSelect = 1;
            }
            if (keyCode == -6) {
                if (menuSelect == 1) {
                    mode = 5;
                    menuSelect = 0;
                } else {
                    mode = 60;
                    repaint();
                    serviceRepaints();
                    if (menuSelect == 0) {
                        levelIndex = 0;
                        checkpoint = 0;
                        resetSettings();
                    }
                    if (weapon >= 100) {
                        weapon -= 100;
                    }
                    loadText(2, levelIndex == 0 ? 10 : levelIndex - 1);
                    mode = 4;
                    if ((levelIndex < 3 && cacheFlag == 1) || (levelIndex >= 3 && cacheFlag == 0)) {
                        tileCache = null;
                    }
                }
            } else if (keyCode == -1) {
                menuSelect = menuSelect > 0 ? (byte) --menuSelect : weapon >= 100 ? (byte) 2 : (byte) 1;
            } else if (keyCode == -2) {
                menuSelect = menuSelect < (weapon >= 100 ? 2 : 1) ? ++menuSelect : (byte) 0;
            }
        } else if (mode == 4) {
            if ((levelIndex == 0) && (keyCode == -7)) {   // Skipping text
                labels = null;
                loadedCount = 0;
                step = 0;
                playerX = 255;
                playerY = 53;
                cloakOn = 0;
                digits = null;
                mode = 40;
                startTime = System.currentTimeMillis();
            } else if ((levelIndex == 1) && (keyCode == -7) && pendingFlag < 2) {
                pendingFlag++;
            } else if (keyCode == -7) {
                pendingFlag = 0;
                labels = null;
                mode = 50;
                loadedCount = 0;
                dirty = false;
                startTime = System.currentTimeMillis();
                if (soundOn == 1) {
                    stopSounds();
                    try {
                        if (deadSound == null) {
                            deadSound = loadSound(midlet, "/levelstart.ott", soundBuffer);
                        }
                    } catch (Exception es) {
                    }
                    deadSound.play(1);
                }
            }
        } else if (mode == 5) {
            levelIndex = (byte) (menuSelect + 1);
            startTime = System.currentTimeMillis();
            if (keyCode == -6 && levelIndex == 1) {     // Start intro gameplay
                spareFlag = 0;
                pauseFlag = 0;
                mode = 61;
                resetSettings();
                if ((levelIndex < 3 && cacheFlag == 1)) {
                    tileCache = null;
                }
            } else if (keyCode == -6 && levelIndex != 1) {
                shotFlag = 0;
                loadFlag = 0;
                mode = 60;
                repaint();
                serviceRepaints();
                dirty = false;
                loadText(2, menuSelect); // Starting level
                mode = 4;
                checkpoint = 0;
                resetSettings();
                if ((levelIndex < 3 && cacheFlag == 1) || (levelIndex >= 3 && cacheFlag == 0)) {
                    tileCache = null;
                }
            } else if (keyCode == -7) {
                mode = 3;
                menuSelect = (byte) (continueFlag ^ 1);
            } else if (keyCode == -1) {
                if (menuSelect == 0) {
                    // maxLevel is the number of selectable levels, and the list wraps within
                    // 0..maxLevel-1.
                    menuSelect = (byte) (maxLevel - 1);
                } else {
                    --menuSelect;
                }
            } else if (keyCode == -2) {
                if (menuSelect == maxLevel - 1) {
                    menuSelect = 0;
                } else {
                    ++menuSelect;
                }
            }
        } else if (mode == 11) {   // Help
            if (keyCode == -6) {
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = null;
                }
                mode = 3;
                menuSelect = 2;
                return;
            }
        } else if (mode == 12) { // Credits
            if (keyCode == -6) {
                if (idleTicks >= 1) {
                    for (int i = 0; i < labels.length; i++) {
                        labels[i] = null;
                    }
                    mode = 3;
                    menuSelect = 5;
                    return;
                }
                idleTicks++;
            } else if (keyCode == -7 && idleTicks != 1) {
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = null;
                }
                mode = 3;
                menuSelect = 5;
                return;
            }
        } else if (mode == 13) {
            if (keyCode == -1) {
                menuSelect = menuSelect > 1 ? --menuSelect : (byte) 2;
            } else if (keyCode == -2) {
                menuSelect = menuSelect < 2 ? ++menuSelect : (byte) 1;
            } else if (keyCode == -6) {
                if (menuSelect == 1) {
                    if (soundOn == 1) {
                        soundOn = 0;
                    } else {
                        soundOn = 1;
                    }
                } else if (menuSelect == 2) {
                    resetHighScores();
                    mode = 14;
                    menuSelect = 3;
                }
            } else if (keyCode == -7) {  // Esc option
                menuSelect = 4;
                mode = 3;
            }
        } else if (mode == 14) {
            if (keyCode == -6) {
                mode = 3;
            }
        } else if (mode == 40) {
            handleKey((byte) keyCode);
            if ((step >= 534) && (keyCode == -6)) {
                mode = 61;
                step = 0;
            }

            if (keyCode == -7) {
                menuSelect = 0;
                mode = 3;
                continueFlag = 1;
                frameCount = 0;
            }
        } else if (mode == 50) {   // In-game keys
            if (keyCode == -7) {
                menuSelect = 0;
                mode = 3;
                continueFlag = 1;
                frameCount = 0;
            }
            if (subState == 15 || subState == 16) {
                return;
            }
            if (keyCode == Canvas.KEY_NUM0) {  // Change weapon
                // The cycle is 2 → 0 (needs bombs) or 1 (needs bonusCount); 0 → 1 (needs
                // bonusCount); otherwise → 2. Type 2 is always reachable.
                if (weapon >= 2) {
                    if (bombCount != 0) {
                        weapon = 0;
                    } else {
                        if (bonusCount != 0) {
                            weapon = 1;
                        }
                    }
                } else if (weapon == 0 && bonusCount != 0) {
                    weapon = 1;
                } else {
                    weapon = 2;
                }
                if (subState == -2) {
                    subState = 0;
                }
            }
            if (keyCode == Canvas.KEY_NUM9 && cloakEnergy > 0 && subState != 12) { // Toggle cloak
                cloakOn ^= 1;
            }
            if (subState >= 1) {
                return;
            }
            if (subState == -3 && ((keyCode != -2) && (keyCode != Canvas.KEY_NUM2) && (keyCode != -1) && (keyCode != Canvas.KEY_NUM8))) {
                return;
            }
            // The key is only stored in lastKey and is not acted on here.
            lastKey = keyCode;
        } else if (mode == 51) {
            if (keyCode == -6) {
                initLevel();
                resetSettings();
                mode = 50;
            }
            if (keyCode == -7) {
                levelScore = (short) (gemCount * 20 + bonus * 50 + coinCount * 10);
                totalScore += levelScore;
                if (insertScore() == 1) {
                    midlet.showNameEntry();
                } else {
                    mode = 3;
                    menuSelect = 1;
                }
                levelIndex = 0;
            }
        } else if (mode == 52) {
            if (keyCode == -6) {
                if (levelIndex >= 7) {
                    continueFlag = 0;
                    weapon = 2;
                    mode = 89;
                    if (soundOn == 1) {
                        stopSounds();
                        try {
                            if (deadSound == null) {
                                deadSound = loadSound(midlet, "/gameover.ott", soundBuffer);
                            }
                        } catch (Exception es) {
                        }
                        deadSound.play(1);
                    }
                    return;
                }
                if (levelIndex < 7) {
                    ++levelIndex;
                }
                shotFlag = 0;
                loadFlag = 0;
                cloakOn = 0;
                shotState = 0;
                discX = 0;
                discY = 0;
                discDistance = 0;
                elapsed2 = 0;
                gemCount = 0;
                bonus = 0;
                coinCount = 0;
                if (maxLevel < 7) {
                    maxLevel = levelIndex;
                }
                mode = 60;
                repaint();
                serviceRepaints();
                dirty = false;
                loadText(2, levelIndex - 1);
                mode = 4;
                checkpoint = 0;
                if ((levelIndex < 3 && cacheFlag == 1) || (levelIndex >= 3 && cacheFlag == 0)) {
                    tileCache = null;
                }
            }
        }
    }



    public void keyReleased(int keyCode) {
        // Releasing a key matters only in state 50. Actions with subState >= 1 or -3 run on to
        // completion. The climb-down ending sets -3.
        if (mode == 50) {
            lastKey = 0;
            attackFlag = 0;
            if (subState >= 1 || subState == -3) {
                return;
            }
            animStep = 0;
            if (subState == -4) {
                subState = 0;
            }
            // State -1 keeps frame 38 and state -2 keeps its current animId. All other states fall
            // back to frame 0.
            if (subState == -1) {
                animId = 38;
            } else if (subState != -2) {
                animId = 0;
            }
        }
    }

    public void loadAssets() {
        try {
            if (frameBounds == null) {
                frameBounds = new byte[82][];
                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/spr"));
                for (byte index = 0; index < 82; index++) {
                    int width = stream.readUnsignedByte();
                    int height = stream.readUnsignedByte();
                    frameBounds[index] = new byte[width * height + 4];
                    frameBounds[index][0] = (byte) width;
                    frameBounds[index][1] = (byte) height;
                    stream.readFully(frameBounds[index], 2, width * height + 2);
                }
                stream.close();
            }
            System.gc();
            // Tiles load only while tileCache is null, so tileCache must be cleared for a level
            // change to switch tile sets.
            if (tileCache == null) {
                tileCache = new byte[512][];
                if (levelIndex < 3) {
                    cacheFlag = 0;
                } else {
                    cacheFlag = 1;
                }
                DataInputStream stream = new DataInputStream(getClass()
                        .getResourceAsStream(new StringBuffer().append("/til").append(cacheFlag).toString()));
                try {
                    // tiles are read until the end of the stream
                    while (true) {
                        short tileIndex = stream.readShort();
                        byte[] tile = new byte[64];
                        stream.readFully(tile);
                        tileCache[tileIndex] = tile;
                    }
                } catch (IOException e) {
                    stream.close();
                    // palettes[1] comes from "/ps" once and is shared by both tile sets.
                    // palettes[0] is reread from "/pt"+cacheFlag whenever tile data loads.
                    if (palettes == null) {
                        palettes = new short[2][256];
                        DataInputStream palStream = new DataInputStream(getClass()
                                .getResourceAsStream("/ps"));
                        for (int i = 0; i < 256; i++) {
                            palettes[1][i] = palStream.readShort();
                        }
                        palStream.close();
                    }
                    DataInputStream palStream = new DataInputStream(getClass()
                            .getResourceAsStream(new StringBuffer().append("/pt").append(cacheFlag).toString()));
                    for (int i = 0; i < 256; i++) {
                        palettes[0][i] = palStream.readShort();
                    }
                    palStream.close();
                }
            }
            System.gc();
            // Each successful call adds 5 to loadedCount. Any exception stops the count at the
            // failed step, because the catch below swallows it.
            loadedCount++;
            System.gc();
            loadedCount++;
            System.gc();
            if (hitMask == null) {
                hitMask = new byte[0];
            }
            System.gc();
            loadedCount++;
            System.gc();
            loadedCount++;
            DataInputStream stream = new DataInputStream(getClass()
                    .getResourceAsStream(new StringBuffer().append("/map").append(levelIndex == 0 ? 1 : (int) levelIndex).toString()));
            // Width and height are stored as powers of two. A byte of 5 gives 32 columns, and with
            // 8-pixel tiles mapWidth2 = 256.
            mapWidth = (short) (1 << stream.readUnsignedByte());
            heightTiles = (short) (1 << stream.readUnsignedByte());
            mapWidth2 = mapWidth << 3;
            mapHeight = heightTiles << 3;
            if (mapData == null) {
                mapData = new short[mapWidth * heightTiles];
            }
            for (int i = 0; i < mapData.length; i++) {
                mapData[i] = stream.readShort();
            }
            stream.close();
            stream = null;
            System.gc();
            loadedCount++;
            return;
        } catch (Exception e) {}
    }

    public void resetHighScores() {
        try {
            characterNames[0] = "Abi";
            characterNames[1] = "Sek";
            characterNames[2] = "Var";
            characterNames[3] = "Pat";
            characterNames[4] = "Kur";
            highScores[0] = 2500L;
            highScores[1] = 2000L;
            highScores[2] = 1500L;
            highScores[3] = 1000L;
            highScores[4] = 500L;
        } catch (Exception e) {}
    }

    // makes room in the table for the current score; returns 1 if it qualifies
    public byte insertScore() {
        for (byte rank = 0; rank < 5; rank++) {
            if (highScores[rank] < totalScore && totalScore != 0L) {
                for (byte j = 4; j > rank; j--) {
                    highScores[j] = highScores[j - 1];
                    characterNames[j] = characterNames[j - 1];
                }
                // The score itself is not stored here. setName must follow, or lastAction
                // keeps a duplicate of the entry below it.
                lastAction = rank;
                return 1;
            }
        }
        return 0;
    }

    public void setName(String name) {
        characterNames[lastAction] = name;
        highScores[lastAction] = totalScore;
    }

    public static void loadRecords() {
        ByteArrayInputStream stream = null;
        DataInputStream dataStream = null;
        try {
            RecordStore store = RecordStore.openRecordStore("RMSData", true);
            if (store.getNumRecords() > 0) {
                // Only record 1 is used. The field order must match saveRecords exactly.
                byte[] record = store.getRecord(1);
                if (record != null) {
                    stream = new ByteArrayInputStream(record);
                    dataStream = new DataInputStream(stream);
                    store.closeRecordStore();
                    for (byte index = 0; index < 5; index++) {
                        characterNames[index] = dataStream.readUTF();
                        highScores[index] = dataStream.readLong();
                    }
                    soundOn = dataStream.readByte();
                    maxLevel = dataStream.readByte();
                    checkpoint = dataStream.readByte();
                    levelIndex = dataStream.readByte();
                    shotFlag = dataStream.readByte();
                    loadFlag = dataStream.readByte();
                    gemCount = dataStream.readByte();
                    bonus = dataStream.readByte();
                    coinCount = dataStream.readByte();
                    health = dataStream.readByte();
                    bombCount = dataStream.readByte();
                    bonusCount = dataStream.readByte();
                    cloakEnergy = dataStream.readByte();
                    weapon = dataStream.readByte();
                    cloakOn = dataStream.readByte();
                    // saveRecords writes elapsed play time in 100 ms units into this slot. For
                    // example, 65 s is stored as 650.
                    startTime = dataStream.readLong();
                    levelScore = dataStream.readLong();
                    totalScore = dataStream.readLong();
                }
                dataStream.close();
                dataStream = null;
                stream.close();
                stream = null;
                // A saved game past level 0 with health left is marked for resuming, and weapon
                // gains 100. The default of 2 becomes 102, which still fits in a byte.
                if (levelIndex >= 1 && health > 0) {
                    weapon += 100;
                    continueFlag = 1;
                }
            }
        } catch (Exception e) {}
    }

    public static void saveRecords() {
        ByteArrayOutputStream stream = null;
        DataOutputStream dataStream = null;
        try {
            stream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(stream);
            for (byte index = 0; index < 5; index++) {
                dataStream.writeUTF(characterNames[index]);
                dataStream.writeLong(highScores[index]);
            }
            dataStream.writeByte(soundOn);
            dataStream.writeByte(maxLevel);
            dataStream.writeByte(checkpoint);
            dataStream.writeByte(levelIndex);
            dataStream.writeByte(shotFlag);
            dataStream.writeByte(loadFlag);
            dataStream.writeByte(gemCount);
            dataStream.writeByte(bonus);
            dataStream.writeByte(coinCount);
            dataStream.writeByte(health);
            dataStream.writeByte(bombCount);
            dataStream.writeByte(bonusCount);
            dataStream.writeByte(cloakEnergy);
            dataStream.writeByte(weapon);
            dataStream.writeByte(cloakOn);
            elapsed2 = System.currentTimeMillis();
            // Stored in 100 ms units: (elapsed2 - startTime) / 100.
            dataStream.writeLong((elapsed2 - startTime) / 100L);
            dataStream.writeLong(levelScore);
            dataStream.writeLong(totalScore);
            dataStream.flush();
            byte[] data = stream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("RMSData", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            dataStream.close();
            dataStream = null;
            stream.close();
            stream = null;
            return;
        } catch (Exception e) {}
    }

    // jump: rise, then fall until the player lands; blocked by solid tiles in front
    public void updateJump() {
        if (animStep >= 0 && animStep < 4) {
            animId = 28;
            animStep++;
        } else if (animStep >= 4 && animStep < 8) {
            animId = 26;
            if (facing == 0) {
                if (tileAt((byte) 8, (byte) 14) >= 448 && tileAt((byte) 8, (byte) 14) <= 480
                        || tileAt((byte) 8, (byte) 0) >= 448 && tileAt((byte) 8, (byte) 0) <= 480 || tileAt((byte) 8, (byte) 14) == 219
                        || tileAt((byte) 8, (byte) 14) == 247 || tileAt((byte) 8, (byte) 14) == 275
                        || tileAt((byte) 8, (byte) 14) == 279 || tileAt((byte) 8, (byte) 14) == 307
                        || tileAt((byte) 8, (byte) 14) == 311 || tileAt((byte) 8, (byte) 14) == 359
                        || tileAt((byte) 8, (byte) 14) == 361) {
                    animStep = 8;
                } else {
                    playerX += 5;
                    animStep++;
                    playerY -= 2;
                }
            } else if (tileAt((byte) -8, (byte) 14) >= 448 && tileAt((byte) -8, (byte) 14) <= 480
                    || tileAt((byte) -8, (byte) 0) >= 448 && tileAt((byte) -8, (byte) 0) <= 480 || tileAt((byte) -8, (byte) 14) == 220
                    || tileAt((byte) -8, (byte) 14) == 248 || tileAt((byte) -8, (byte) 14) == 255
                    || tileAt((byte) -8, (byte) 14) == 276 || tileAt((byte) -8, (byte) 14) == 280
                    || tileAt((byte) -8, (byte) 14) == 308 || tileAt((byte) -8, (byte) 14) == 312
                    || tileAt((byte) -8, (byte) 14) == 359 || tileAt((byte) -8, (byte) 14) == 361) {
                animStep = 8;
            } else {
                playerX -= 5;
                playerY -= 2;
                animStep++;
            }
        } else if (animStep >= 8 && animStep < 20) {
            animId = 27;
            if (facing == 0) {
                if (tileAt((byte) 8, (byte) 14) >= 448 && tileAt((byte) 8, (byte) 14) <= 480
                        || tileAt((byte) 8, (byte) 0) >= 448 && tileAt((byte) 8, (byte) 0) <= 480 || tileAt((byte) 8, (byte) 14) == 219
                        || tileAt((byte) 8, (byte) 14) == 247 || tileAt((byte) 8, (byte) 14) == 275
                        || tileAt((byte) 8, (byte) 14) == 279 || tileAt((byte) 8, (byte) 14) == 307
                        || tileAt((byte) 8, (byte) 14) == 311 || tileAt((byte) 8, (byte) 14) == 359
                        || tileAt((byte) 8, (byte) 14) == 361) {
                    if (isOnGround() == 1) {
                        animStep = 20;
                        alignToGround();
                    } else if (animStep <= 10) {
                        playerY += 4;
                        animStep++;
                    } else {
                        subState = 3;
                        playerX += 2;
                        animId = 28;
                        animStep = 9;
                    }
                } else if (isOnGround() == 1) {
                    animStep = 20;
                    alignToGround();
                } else if (animStep <= 10) {
                    playerX += 5;
                    playerY += 4;
                    animStep++;
                } else {
                    subState = 3;
                    playerX += 2;
                    animId = 28;
                    animStep = 9;
                }
            } else if (tileAt((byte) -8, (byte) 14) >= 448 && tileAt((byte) -8, (byte) 14) <= 480
                    || tileAt((byte) -8, (byte) 0) >= 448 && tileAt((byte) -8, (byte) 0) <= 480 || tileAt((byte) -8, (byte) 14) == 220
                    || tileAt((byte) -8, (byte) 14) == 248 || tileAt((byte) -8, (byte) 14) == 255
                    || tileAt((byte) -8, (byte) 14) == 276 || tileAt((byte) -8, (byte) 14) == 280
                    || tileAt((byte) -8, (byte) 14) == 309 || tileAt((byte) -8, (byte) 14) == 312
                    || tileAt((byte) -8, (byte) 14) == 359 || tileAt((byte) -8, (byte) 14) == 361) {
                if (isOnGround() == 1) {
                    animStep = 20;
                    alignToGround();
                } else if (animStep <= 10) {
                    playerY += 4;
                    animStep++;
                } else {
                    subState = 3;
                    playerX -= 2;
                    animId = 28;
                    animStep = 9;
                }
            } else if (isOnGround() == 1) {
                animStep = 20;
                alignToGround();
            } else if (animStep <= 10) {
                playerX -= 5;
                playerY += 4;
                animStep++;
            } else {
                subState = 3;
                playerX -= 2;
                animId = 28;
                animStep = 9;
            }
        } else if (animStep >= 20 && animStep < 24) {
            animId = 28;
            animStep++;
        } else if (animStep >= 24) {
            animId = 0;
            animStep = 0;
            subState = 0;
            lastKey = 0;
        }
        // falling below the map kills the player
        if (playerY >= 98 && levelIndex < 3) {
            health = 0;
        }
    }

    public void updateKick() {
        if (animStep >= 0 && animStep < 3) {
            animId = 19;
        } else if (animStep >= 3 && animStep < 6) {
            if (animStep == 3) {
                playerY -= 7;
            }
            animId = 20;
        } else if (animStep >= 6 && animStep < 9) {
            if (animStep == 6) {
                playerY -= 9;
                if (facing == 0) {
                    playerX += 8;
                } else {
                    playerX -= 8;
                }
            }
            alignToGround();
            animId = 21;
        } else if (animStep >= 9) {
            lastKey = 0;
            animId = 0;
            subState = 0;
            animStep = 0;
        }
        animStep++;
    }

    public void updateFlyingKick() {
        if (animStep >= 0 && animStep < 3) {
            animId = 28;
        } else if (animStep >= 3 && animStep < 6) {
            if (animStep == 3) {
                playerY -= 2;
                if (facing == 0) {
                    playerX += 2;
                } else {
                    playerX -= 2;
                }
            }
            animId = 16;
        } else if (animStep >= 6 && animStep < 9) {
            animId = 17;
        } else if (animStep >= 9 && animStep < 12) {
            if (animStep == 9) {
                playerY -= 14;
            }
            animId = 19;
        } else if (animStep >= 12 && animStep < 15) {
            if (animStep == 12) {
                playerY -= 8;
            }
            animId = 20;
        } else if (animStep >= 15 && animStep < 18) {
            if (animStep == 15) {
                playerY -= 9;
                if (facing == 0) {
                    playerX += 9;
                } else {
                    playerX -= 9;
                }
            }
            alignToGround();
            animId = 21;
        } else if (animStep >= 18 && animStep < 21) {
            animId = 28;
        } else if (animStep >= 21) {
            lastKey = 0;
            animId = 0;
            animStep = 0;
            subState = 0;
        }
        animStep++;
    }

    // climbing: moves up or down depending on the held key
    public void updateClimb() {
        if (animStep >= 0 && animStep < 3) {
            animId = 40;
        } else if (animStep >= 3 && animStep < 6) {
            animId = 41;
        } else if (animStep >= 6 && animStep < 9) {
            animId = 40;
        } else if (animStep >= 9 && animStep < 11) {
            animId = 43;
        } else if (animStep >= 11) {
            animId = 43;
            animStep = 0;
        }
        animStep++;
        // KEY_NUM8 or -2 moves down 2 px per tick, and KEY_NUM2 or -1 moves up. Any other key
        // holds position.
        if (lastKey != Canvas.KEY_NUM8 && lastKey != -2) {
            if (lastKey == Canvas.KEY_NUM2 || lastKey == -1) {
                playerY -= 2;
            }
        } else {
            playerY += 2;
        }
    }

    public void climbUp() {
        if (animStep >= 0 && animStep < 3) {
            if (animStep == 0) {
                playerY--;
            }
            animId = 40;
        } else if (animStep >= 3 && animStep < 6) {
            animId = 25;
            playerY -= 8;
        } else if (animStep >= 6 && animStep < 9) {
            alignToGround();
            animId = 38;
        } else if (animStep >= 9) {
            animId = 0;
            animStep = 0;
            subState = 0;
            lastKey = 0;
        }
        animStep++;
    }

    /**
     * The climb descends 8 px on each of steps 3-5, 24 px in all. It ends in subState -3, which
     * keyReleased leaves in place.
     */
    public void climbDown() {
        if (animStep >= 0 && animStep < 3) {
            animId = 38;
        } else if (animStep >= 3 && animStep < 6) {
            animId = 25;
            playerY += 8;
        } else if (animStep >= 6 && animStep < 9) {
            animId = 40;
            if (animStep == 0) {
                playerY++;
            }
        } else if (animStep >= 9) {
            animId = 40;
            animStep = 0;
            subState = -3;
            lastKey = 0;
        }
        animStep++;
    }

    public void updateDrop() {
        if (animStep >= 0 && animStep < 3) {
            animId = 21;
            animStep++;
        } else if (animStep >= 3 && animStep < 6) {
            animId = 22;
            animStep++;
        } else if (animStep >= 6 && animStep < 9) {
            if (animStep == 6) {
                playerY += 10;
                if (facing == 0) {
                    playerX += 4;
                } else {
                    playerX -= 4;
                }
            }
            animId = 23;
            animStep++;
        } else if (animStep >= 9 && animStep < 12) {
            animId = 18;
            // tiles 403-406 below the player are deadly
            if (tileAt((byte) 0, (byte) 20) != 403 && tileAt((byte) 0, (byte) 20) != 404 && tileAt((byte) 0, (byte) 20) != 405
                    && tileAt((byte) 0, (byte) 20) != 406) {
                if (isOnGround() == 1) {
                    animStep = 12;
                    alignToGround();
                } else {
                    playerY += 8;
                    bounceCount++;
                }
            } else {
                health = 0;
            }
        } else if (animStep >= 12 && animStep < 15) {
            bounceCount = 0;
            animId = 24;
            animStep++;
        } else if (animStep >= 15 && animStep < 18) {
            animId = 28;
            animStep++;
        } else if (animStep >= 18) {
            animId = 0;
            subState = 0;
            lastKey = 0;
            animStep = 0;
        }
        if (playerY >= 98 && levelIndex < 3) {
            health = 0;
        }
    }

    public void walk() {
        if (animStep >= 0 && animStep < 3) {
            animId = 1;
        } else if (animStep >= 3 && animStep < 6) {
            animId = 2;
        } else if (animStep >= 6 && animStep < 9) {
            animId = 3;
        } else if (animStep >= 9 && animStep < 12) {
            animId = 4;
        } else if (animStep >= 12) {
            animId = 1;
            animStep = 0;
        }
        if (facing == 0) {
            playerX++;
        } else {
            playerX--;
        }
        animStep++;
    }

    public void sprint() {
        if (animStep >= 0 && animStep < 3) {
            animId = 7;
        } else if (animStep >= 3 && animStep < 6) {
            animId = 8;
        } else if (animStep >= 6 && animStep < 9) {
            animId = 9;
        } else if (animStep >= 9 && animStep < 12) {
            animId = 10;
        } else if (animStep >= 12) {
            animId = 7;
            animStep = 0;
        }
        animStep++;
        if (facing == 0) {
            playerX += 2;
        } else {
            playerX -= 2;
        }
    }

    public void crawl() {
        if (animStep >= 0 && animStep < 3) {
            animId = 37;
        } else if (animStep >= 3 && animStep < 6) {
            animId = 38;
        } else if (animStep >= 6 && animStep < 9) {
            animId = 39;
        } else if (animStep >= 9 && animStep < 12) {
            animId = 38;
        } else if (animStep >= 12) {
            animId = 37;
            animStep = 0;
        }
        if (facing == 0) {
            playerX++;
        } else {
            playerX--;
        }
        animStep++;
    }

    public void updateHit() {
        if (animStep >= 0 && animStep < 3) {
            animId = 33;
        } else if (animStep >= 3 && animStep < 6) {
            animId = 34;
        } else if (animStep >= 6 && animStep < 9) {
            animId = 35;
        } else if (animStep >= 9) {
            // Unlike the other actions, the hit ending leaves lastKey as it is.
            animId = 0;
            animStep = 0;
            subState = 0;
        }
        animStep++;
    }

    // the power-up is suspended while this animation runs and restored afterwards
    public void updateSpecial() {
        if (animStep >= 0 && animStep < 5) {
            guardFlag = cloakOn;
            animId = 11;
        } else if (animStep >= 5 && animStep < 15) {
            cloakOn = 0;
            animId = 12;
        } else if (animStep >= 15 && animStep < 19) {
            animId = 13;
        } else {
            if (animStep < 19 || animStep > 29) {
                animStep = 0;
                subState = 0;
                animId = 0;
                cloakOn = guardFlag;
                return;
            }
            animId = 14;
        }
        animStep++;
    }

    public void updateThrow() {
        if (animStep >= 0 && animStep < 3) {
            animId = 29;
        } else if (animStep >= 3 && animStep < 6) {
            animId = 30;
        } else if (animStep >= 6 && animStep < 9) {
            animId = 31;
            if (animStep == 6) {
                if (facing == 0) {
                    shotState = 1;
                } else {
                    shotState = 11;
                }
            }
        } else if (animStep >= 9 && animStep < 12) {
            animId = 31;
        } else if (animStep >= 12) {
            animId = 0;
            animStep = 0;
            subState = 0;
        }
        animStep++;
    }


    
  public void tickAnimation() {
  if(isOnGround() != 1 && tileAt((byte)0, (byte)20) != 403 && tileAt((byte)0, (byte)20) != 404 && tileAt((byte)0, (byte)20) != 405 && tileAt((byte)0, (byte)20) != 406)
  {
    animId = 36;
    playerY += 8;
    } else {
    	alignToGround();
    	
    	// Each frame of the sequence is held for 3 ticks. Example: animStep 7 shows frame 6.
    	if(animStep >= 0 && animStep < 3) {
      	  animId = 36;
        } else if(animStep >= 3 && animStep < 6) {
      	  animId = 5;
        } else if(animStep >= 6 && animStep < 9) {
      	  animId = 6;
        } else if(animStep >= 9 && animStep < 12) {
      	  animId = 15;
        } else if(animStep >= 12 && animStep < 15) {
        	cloakOn = 0;
      	  animId = 60;
        }  else if(animStep >= 15 && animStep < 18) {
      	  animId = 61;
        } else if(animStep >= 18 && animStep < 21) {
      	  animId = 62;
        } else if(animStep >= 21 && animStep < 24) {
      	  animId = 63;
        } else if(animStep >= 24) {
        	
        if(soundOn == 1) {
	    	  stopSounds();
	    	  try {
	    	    if (deadSound == null) {
	    	      deadSound = loadSound(midlet, "/dead.ott", soundBuffer);
	    	    }
	    	  } catch (Exception e) {}
	    	    
	    	  deadSound.play(1); 
	      }
        	
        	animId = 63;
        	animStep = 0;
        	// death state
        	mode = 51;
        	
        }
        
    	animStep++;	
    }
  }
    
    	/**
    	 * The ball moves 7 pixels up and 4 pixels in the facing direction; facing 0 means
    	 * +x.
    	 */
    	public void stepBackward() {
    	playerY -= 7;
    	if(facing == 0) {
    		playerX += 4;
    	} else {
    		playerX -= 4;
    	}
    	animId = 0;
    	subState = 0;
    }
    public void stepForward() {
    	playerY += 7;
    	if(facing == 0) {
    		playerX += 4;
    	} else {
    		playerX -= 4;
    	}
    	animId = 0;
    	subState = 0;
    }

    public void loadLevel() {
    	if(levelIndex == 0) {
    		return;
    	}
    	LevelData levelData = new LevelData();
    	objects = levelData.getObjectLayout(levelIndex);
    	enemies = levelData.getSpawnLayout(levelIndex);
    	// release the loader before collecting
    	levelData = null;
    	System.gc();
    	Runtime.getRuntime().gc();
    	// The per-object and per-monster arrays must match the loaded lengths, because findTarget
    	// and stepShot index them in step with objects and enemies.
    	lastShotTimes = new long[objects.length];
    	objectFlags = new byte[objects.length];
    	deadFlags = new byte[enemies.length][3];
    }
    
    public byte findTarget(byte id){
    	short dist1;
    	short dist2;
    	byte target = -1;
    	switch(id) {
    		case 0: {
    			for(byte i = 0; i < objects.length; ++i) {
    				// A monster inside cameraX-20 to cameraX+168 sets targetIndex, and the last
    				// match in scan order wins. targetIndex is never cleared here, so a value from
    				// an earlier call carries over.
    				if(i < enemies.length && enemies[i][1] >= cameraX - 20 && enemies[i][1] <= cameraX + 168) {
						if(enemies[i][0] == 1 && deadFlags[i][2] == 0)
						{
	    					if(playerX + (screenWidth >> 1) <= enemies[i][1]) {
	    						targetIndex = i;	
	    					}
						}
					}
					
							dist1 = getTargetX(i);
				    		dist2 = getTargetY(i);
				    		if(dist1 > 0 && dist1 < screenWidth && dist2 > 0 && (dist2 < screenHeight) &&
				    		((objects[i][0] == 1 && objects[i][9] == 0) 
				    			|| objects[i][0] == 12 || objects[i][0] == 11 ||
				    			objects[i][0] == 24)) {
				    			if((objects[i][0] == 12 && objects[i][7] < 2 && objects[i][5] == 0) 
				    				|| (objects[i][0] == 11 && objects[i][5] == 4 && objects[i][4] == -1))
				    			{
				    					if(playerX + (screenWidth >> 1) <= objects[i][9] - 16) {
				    						target = i;
				    						return target;
				    					}
				    			} else if(objects[i][0] == 1){
				    				if(playerX + (screenWidth >> 1) <= objects[i][1] + Math.abs(objects[i][4])) {
				    					target = i;
				    					return target;
				    				}		    			
				    			} else if(objects[i][0] == 24){
				    				if(objects[i][3] == 0) {
				    					if(playerX + (screenWidth >> 1) <= objects[i][1]) {
				    						target = i;
				    						return target;
				    					}	
				    				}

				    			}		    			 			
				    		}
    				}
    			break;
    		}
    		case 4: {
    			for(byte i = (byte)(objects.length - 1); i >= 0; --i) {
    				if(i < enemies.length && enemies[i][1] >= cameraX - 20 && enemies[i][1] <= cameraX + 168) {
						if(enemies[i][0] == 1) {
	    					if(playerX + (screenWidth >> 1) >= enemies[i][1]) {
	    						targetIndex = i;		
	    					}
						}
					}
					
							dist1 = getTargetX(i);
				    		dist2 = getTargetY(i);
				    		if(dist1 > 0 && dist1 < screenWidth && dist2 > 0 && (dist2 < screenHeight) &&
				    		((objects[i][0] == 1 && objects[i][9] == 0) 
				    			|| objects[i][0] == 12 || objects[i][0] == 11 ||
				    			objects[i][0] == 24)) {
				    			if((objects[i][0] == 12 && objects[i][7] < 2 && objects[i][5] == 0) 
				    				|| (objects[i][0] == 11 && objects[i][5] == 4 && objects[i][4] == -1))
				    			{
				    					if(playerX + (screenWidth >> 1) >= objects[i][9] + 16) {
				    						target = i;
				    						return target;
				    					}
				    			} else if(objects[i][0] == 1){
				    				if(playerX + (screenWidth >> 1) >= objects[i][1] + Math.abs(objects[i][4])) {
				    					target = i;
				    					return target;
				    				}		    			
				    			} else if(objects[i][0] == 24){
				    				if(objects[i][3] == 0) {
				    					if(playerX + (screenWidth >> 1) >= objects[i][1]) {
				    						target = i;
				    						return target;
				    					}	
				    				}
				    			}		    			 			
				    		}
    			}
    			break;
    		}
    	}
    	
    	if(targetIndex == -1) return 99;
    	
    	return targetIndex;
    	
    }

    public short getTargetX(byte i) {
    	if(targetIndex >= 0) {
    		if(enemies[targetIndex] != null && enemies[targetIndex][0] == 1) {
    			return(short)(enemies[targetIndex][1] - cameraX);
    		}
    	} else {
    		if(objects[i][0] == 1) {
    			return(short)(objects[i][1] + Math.abs(objects[i][4]) - cameraX);
    		}
    		if(objects[i][0] == 12) {
    			int width = 25;
    			// Type 12 is measured by field 6 against a width of 25. Example: field 6 = 30
    			// gives objects[i][1] + 25 - cameraX.
    			if(objects[i][6] >= 0 && objects[i][6] < width) {
    				return(short)(objects[i][1] + Math.abs(objects[i][6]) - cameraX);
    			}
    			if(objects[i][6] >= width && objects[i][6] < (width << 1)) {
    				return(short)(objects[i][1] + width - cameraX);
    			}
    			if(objects[i][6] < -width && objects[i][6] >= -(width << 1)) {
    				return(short)(objects[i][1] + Math.abs(objects[i][6]) - width - cameraX);
    			}
    			if(objects[i][6] >= -width) {
    				return(short)(objects[i][1] - cameraX);
    			}
    		} else if(objects[i][0] == 11) {
    			if(objects[i][7] <= 0) {
    				return(short)(objects[i][9] - cameraX);
    			}
    			if(objects[i][3] > 0 && objects[i][3] <= 3) {
    				return(short)(objects[i][9] - 16 - cameraX);
    			}
    			if(objects[i][3] > 0) {
    				return(short)(objects[i][9] + 16 - cameraX);
    			}
    		} else if(objects[i][0] == 24) {
    			return(short)(objects[i][1] - cameraX);
    		}
    	}

    	return 0;
    }
    
    public short getTargetY(byte i) {	
    	if(targetIndex >= 0) {
    		if(enemies[targetIndex] != null && enemies[targetIndex][0] == 1) {
    			return(short)((enemies[targetIndex][2] + 16) - cameraY);
    		}
    	} else {
    		if(objects[i][0] == 1) {
    			return(short)(objects[i][2] - cameraY);
    		} else if(objects[i][0] == 12) {
    			int width = 25;
    			if(objects[i][6] >= 0 && objects[i][6] < width) {
        			return(short)((objects[i][2] - cameraY) + 16);
    			} else if(objects[i][6] >= width && objects[i][6] < (width << 1)) {
    				return(short)(objects[i][2] + Math.abs(objects[i][6]) - width - cameraY + 16);	    				
    			} else if(objects[i][6] < -width && objects[i][6] >= -(width << 1)) {
    				return(short)(objects[i][2] + width - cameraY + 16);
    			} else if(objects[i][6] >= -width) {
    				return(short)(objects[i][2] + Math.abs(objects[i][6]) - cameraY + 16);
    			}
    		} else if(objects[i][0] == 11) {
    			return(short)(objects[i][7] > 0 ? objects[i][10] + 24 - cameraY : objects[i][10] + 16 - cameraY);	
    		} else if(objects[i][0] == 24) {
    			return(short)(objects[i][2] - cameraY);	
    		}
    	}
    	
    	return 0;

    }

    public void stepShot() {
    	for(byte i = 0; i < objects.length; ++i) {	
    		
    		// This equals objects[i][1] >= cameraX - 100, so objects up to 100 pixels left of the
    		// view still count.
    		if((objects[i][1] >= cameraX || objects[i][1] + 100 >= cameraX) && objects[i][1] <= cameraX + screenWidth && objects[i][0] == 1 && objects[i][9] == 0) {
    				
    			byte result = 0;
    				
    			if(shotState < 1 && shotState >= 10) {
    				if(shotState >= 10) {
    					// The probe uses sprite 69 at the screen centre plus the discX offset.
    					// Example: screenWidth 176 and discX 0 give playerX + 88.
    					result = checkCollision(objects[i][1] + Math.abs(objects[i][4]), objects[i][2], objects[i][5], objects[i][6], playerX + screenWidth / 2 + discX, discY, 69, facing);
    				}
    			} else {
    				result = checkCollision(objects[i][1] + Math.abs(objects[i][4]), objects[i][2], objects[i][5], objects[i][6], playerX + screenWidth / 2 + discX, discY, 69, facing);
    			}
    			
    			if(result > 0) {
    				objects[i][9] = 2;
    				objects[i][7] = 0;
    				break;
    			}
    		}
    	}
    }

    // Bounding-box overlap test; each box is shifted and swapped according to the sprite's transform.
    public byte checkCollision(int x, int y, int spriteId, int transform, int otherX, int otherY, int otherSpriteId, int otherTransform) {
    	byte[] box = frameBounds[spriteId];
    	byte width = 0;
    	byte height = 0;
    	switch(transform) {
    		case 0:
    			width = box[0];
    			height = box[1];
    			x -= box[2];
    			y -= box[3];
    			break;
    		case 1:
    			width = box[1];
    			height = box[0];
    			x -= box[1] - box[3];
    			y -= box[2];
    			break;
    		case 2:
    			width = box[0];
    			height = box[1];
    			x -= box[0] - box[2];
    			y -= box[1] - box[3];
    			break;
    		case 3:
    			width = box[1];
    			height = box[0];
    			x -= box[3];
    			y -= box[0] - box[2];
    			break;
    		case 4:
    			width = box[0];
    			height = box[1];
    			x -= box[0] - box[2];
    			y -= box[3];
    			break;
    		case 5:
    			width = box[0];
    			height = box[1];
    			x -= box[2];
    			y -= box[1] - box[3];
    			break;
    		case 6:
    			width = box[1];
    			height = box[0];
    			x -= box[3];
    			y -= box[2];
    			break;
    		case 7:
    			width = box[1];
    			height = box[0];
    			x -= box[1] - box[3];
    			y -= box[0] - box[2];
    			break;
    		default:
    			break;
    	}
    	byte[] otherBox = frameBounds[otherSpriteId];
    	byte otherWidth = 0;
    	byte otherHeight = 0;
    	switch(otherTransform) {
    		case 0:
    			otherWidth = otherBox[0];
    			otherHeight = otherBox[1];
    			otherX -= otherBox[2];
    			otherY -= otherBox[3];
    			break;
    		case 1:
    			otherWidth = otherBox[1];
    			otherHeight = otherBox[0];
    			otherX -= otherBox[1] - otherBox[3];
    			otherY -= otherBox[2];
    			break;
    		case 2:
    			otherWidth = otherBox[0];
    			otherHeight = otherBox[1];
    			otherX -= otherBox[0] - otherBox[2];
    			otherY -= otherBox[1] - otherBox[3];
    			break;
    		case 3:
    			otherWidth = otherBox[1];
    			otherHeight = otherBox[0];
    			otherX -= otherBox[3];
    			otherY -= otherBox[0] - otherBox[2];
    			break;
    		case 4:
    			otherWidth = otherBox[0];
    			otherHeight = otherBox[1];
    			otherX -= otherBox[0] - otherBox[2];
    			otherY -= otherBox[3];
    			break;
    		case 5:
    			otherWidth = otherBox[0];
    			otherHeight = otherBox[1];
    			otherX -= otherBox[2];
    			otherY -= otherBox[1] - otherBox[3];
    			break;
    		case 6:
    			otherWidth = otherBox[1];
    			otherHeight = otherBox[0];
    			otherX -= otherBox[3];
    			otherY -= otherBox[2];
    			break;
    		case 7:
    			otherWidth = otherBox[1];
    			otherHeight = otherBox[0];
    			otherX -= otherBox[1] - otherBox[3];
    			otherY -= otherBox[0] - otherBox[2];
    			break;
    		default:
    			break;
    	}
    	if(x + width > otherX && otherX + otherWidth > x && y + height > otherY && otherY + otherHeight > y) {
    		return 1;
    	}
    	return 0;
    }




    public void updateWorld() {
        try {
            for (byte idx = 0; idx < objects.length; idx++) {
                // only objects near the visible area are updated
                if ((objects[idx][1] >= cameraX || objects[idx][1] + 100 >= cameraX) && objects[idx][1] - 100 <= cameraX + this.screenWidth) {
                    if (objects[idx][0] == 1) {
                        if (objects[idx][9] >= 3) {
                            byte hit = hitTest(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], objects[idx][6], (byte) 0,
                                    (byte) 0);
                            // waitTimer copies hit (0 to 6) only while it is below 10. A 10
                            // therefore survives into the grab test below. This method never
                            // raises waitTimer to 10 itself.
                            if (waitTimer < 10) {
                                waitTimer = hit;
                            }
                            if (hit > 0 && objects[idx][5] != 55 && (hit <= 3 && facing == 0 || hit > 3 && facing == 4) && waitTimer == 10
                                    && subState != 11 && objects[idx][9] < 90) {
                                // Stops other sounds first, then loads the clip once into the
                                // shared static. A failed load is swallowed and leaves deadSound
                                // null, so play throws and the outer catch ends this pass.
                                if (soundOn == 1) {
                                    stopSounds();
                                    try {
                                        if (deadSound == null) {
                                            deadSound = loadSound(midlet, "/skull.ott", soundBuffer);
                                        }
                                    } catch (Exception e) {}
                                    deadSound.play(1);
                                }
                                animStep = 0;
                                subState = 11;
                                objects[idx][9] = 3;
                                carriedIndex = idx;
                                waitTimer = 0;
                            }
                            // After 15 frames of state 11 the grabbed row is marked with sprite
                            // 55. carriedIndex then returns to -1, so this runs once per grab.
                            if (subState == 11 && animStep >= 15 && carriedIndex >= 0) {
                                objects[carriedIndex][5] = 55;
                                carriedIndex = -1;
                            }
                            // A carried enemy is removed once the player is back in state 0. It
                            // adds to both bonus and gemCount, while an enemy that
                            // blinks out adds only to gemCount.
                            if (subState == 0 && objects[idx][5] == 55) {
                                objects[idx][1] = -1000;
                                bonus++;
                                gemCount++;
                            }
                            if (objects[idx][5] != 55) {
                                objects[idx][5] = 54;
                                objects[idx][9]++;
                                if (objects[idx][9] >= 90 && objects[idx][9] < 100) {
                                    // blink before disappearing
                                    if (objects[idx][9] % 2 == 0) {
                                        drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                                    }
                                } else if (objects[idx][9] >= 100) {
                                    objects[idx][1] = -1000;
                                    gemCount++;
                                    waitTimer = 0;
                                } else {
                                    drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                                }
                            } else {
                                objects[idx][5] = 55;
                                drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                            }
                            // waitTimer is one field for all objects. The first downed enemy
                            // handled in a pass uses up a 10, whether or not it grabbed.
                            if (waitTimer == 10) {
                                waitTimer = 0;
                            }
                        } else if (objects[idx][9] == 2) {
                            if (objects[idx][7] >= 0 && objects[idx][7] < 3) {
                                objects[idx][7]++;
                                objects[idx][5] = 47;
                            }
                            if (objects[idx][7] >= 3) {
                                objects[idx][9] = 3;
                                objects[idx][7] = 0;
                                // Clearing animFrame2 here means any stunned enemy clears the
                                // shared alert, even if another still sees the player.
                                animFrame2 = 0;
                            }
                            drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                        } else if (objects[idx][9] == 0) {
                            byte hit = hitTest(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], objects[idx][6],
                                    (byte) 60, (byte) 60);
                            // With cloakOn 1 no enemy ever sights the player.
                            if (cloakOn != 1) {
                                short px = (short) (playerX + 64);
                                short py = (short) (playerY + 54);
                                short ex = (short) (objects[idx][1] + Math.abs(objects[idx][4]));
                                short ey = (short) (objects[idx][2] + 4);
                                byte stepX = px > ex ? (byte) -((px - ex) / 10) : (byte) ((ex - px) / 10);
                                byte stepY = py > ey ? (byte) -((py - ey) / 10) : (byte) ((ey - py) / 10);
                                byte rayX = 0;
                                byte rayY = 0;
                                if (subState == -1) {
                                    rayY = 10;
                                }
                                // a wall between enemy and player blocks the sighting
                                for (byte step = 0; step <= 10; step++) {
                                    rayY += stepY;
                                    rayX += stepX;
                                    if (wallAt(rayX, rayY) == 1) {
                                        hit = 0;
                                    }
                                }
                            } else {
                                hit = 0;
                            }
                            if (hit > 0 && subState != -3 && subState != 5 && subState != 10 && subState != 1 && subState != 2
                                    && (hit <= 3 && objects[idx][6] == 0 || hit > 3 && objects[idx][6] == 4)) {
                                animFrame2 = 1;
                                if (objects[idx][2] == 124 && objects[idx][6] == 0) {
                                    if (objects[idx][8] == 0 && objectFlags[idx] == 0) {
                                        objects[idx][7] = 0;
                                        objects[idx][8] = 2;
                                    }
                                } else if (objectFlags[idx] == 0) {
                                    objects[idx][8] = 2;
                                }
                            } else {
                                objects[idx][8] = 0;
                            }
                            if (objectFlags[idx] == 1) {
                                int range = objects[idx][2] == 124 ? 10 : 25;
                                int reach = objects[idx][3] < 50 ? 10 : range;
                                if (Math.abs(playerX + 64 - (objects[idx][1] + Math.abs(objects[idx][4]))) > reach) {
                                    objectFlags[idx] = 0;
                                }
                            }
                            if (hit > 0) {
                                if (hit < 4) {
                                    objects[idx][6] = 0;
                                } else {
                                    objects[idx][6] = 4;
                                }
                                switch (hit) {
                                    case 1:
                                    case 4:
                                        objects[idx][5] = 49;
                                        break;
                                    case 2:
                                    case 5:
                                        objects[idx][5] = 48;
                                        break;
                                    case 3:
                                    case 6:
                                        objects[idx][5] = 50;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                objects[idx][8] = 0;
                            }
                            if (objects[idx][8] == 0) {
                                if (subState == -2 && drawedX == targetX && drawedY == targetY || subState == 15) {
                                    if (objects[idx][7] >= 0 && objects[idx][7] < 12) {
                                        objects[idx][5] = 48;
                                    } else if (objects[idx][7] >= 12 && objects[idx][7] < 24) {
                                        objects[idx][5] = 49;
                                    } else if (objects[idx][7] >= 24 && objects[idx][7] < 36) {
                                        objects[idx][5] = 50;
                                    } else if (objects[idx][7] >= 36) {
                                        objects[idx][6] ^= 4;
                                        objects[idx][7] = 0;
                                    }
                                    objects[idx][7]++;
                                } else {
                                    // patrol back and forth
                                    if (Math.abs(objects[idx][4]) >= objects[idx][3]) {
                                        objects[idx][4] = (short) -objects[idx][4];
                                        objects[idx][6] = 0;
                                    }
                                    if (objects[idx][4] < 0) {
                                        objects[idx][6] = 0;
                                    } else {
                                        objects[idx][6] = 4;
                                    }
                                    if (objects[idx][7] >= 0 && objects[idx][7] < 3) {
                                        objects[idx][5] = 44;
                                    } else if (objects[idx][7] >= 3 && objects[idx][7] < 6) {
                                        objects[idx][5] = 45;
                                    } else if (objects[idx][7] >= 6 && objects[idx][7] < 9) {
                                        objects[idx][5] = 44;
                                    } else if (objects[idx][7] >= 9 && objects[idx][7] < 12) {
                                        objects[idx][5] = 46;
                                    } else if (objects[idx][7] >= 12) {
                                        objects[idx][5] = 44;
                                        objects[idx][7] = 0;
                                    }
                                    objects[idx][7]++;
                                    objects[idx][4]++;
                                }
                                drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                            } else if (objects[idx][8] == 1) {
                                if (objects[idx][7] >= 0 && objects[idx][7] < 12) {
                                    if (objects[idx][7] % 4 == 0) {
                                        objects[idx][5] = 54;
                                    } else {
                                        objects[idx][5] = 55;
                                    }
                                } else {
                                    objects[idx][7] = 0;
                                    objects[idx][8] = 2;
                                }
                                objects[idx][7] += 2;
                                objects[idx][4] += 2;
                                drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                            } else {
                                if (Math.abs(playerX + 64 - (objects[idx][1] + Math.abs(objects[idx][4]))) < 10) {
                                    objects[idx][8] = 0;
                                    objectFlags[idx] = 1;
                                }
                                if (enemyAttack(idx, (byte) 1) == 1) {
                                    drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5] + 3, 1, objects[idx][6]);
                                    health -= 5;
                                    drawSprite(playerX + 64, playerY + 54, 42, 1, facing);
                                    objects[idx][7] = 0;
                                } else {
                                    drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                                }
                            }
                            byte closeHit = hitTest(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], objects[idx][6],
                                    (byte) -5, (byte) 0);
                            if (closeHit > 0 && subState == 6) {
                                if (closeHit <= 3 && facing == 0) {
                                    objects[idx][7] = 0;
                                    objects[idx][9] = 2;
                                } else if (closeHit > 3 && facing == 4) {
                                    objects[idx][7] = 0;
                                    objects[idx][9] = 2;
                                }
                            }
                            // Overlap also stuns, but only from bounceCount 3 and animStep 9 of
                            // player state 3.
                            if (overlaps((short) (objects[idx][1] + Math.abs(objects[idx][4])), objects[idx][2], (byte) 0, (byte) -10) != 0
                                    && subState == 3 && bounceCount >= 3 && animStep >= 9) {
                                objects[idx][7] = 0;
                                objects[idx][9] = 2;
                            }
                        }
                    } else if (objects[idx][0] == 2) {
                        if (objectFlags[idx] == 1) {
                            if (enemyAttack(idx, (byte) 1) == 1) {
                                drawSprite(objects[idx][1], objects[idx][2], 81, 1, objects[idx][6]);
                                if (objects[idx][6] == 0 && playerX + 64 > objects[idx][1] || objects[idx][6] == 4 && playerX + 64 < objects[idx][1]) {
                                    health -= 10;
                                    drawSprite(playerX + 64, playerY + 54, 42, 1, facing);
                                }
                            } else {
                                drawSprite(objects[idx][1], objects[idx][2], 80, 1, objects[idx][6]);
                            }
                            if (overlaps((short) (objects[idx][1] - (objects[idx][5] & 1) * Math.abs(objects[idx][4])),
                                    (short) (objects[idx][2] + 4), (byte) Math.abs(objects[idx][4]), (byte) 1) == 0) {
                                objectFlags[idx] = 0;
                            }
                        } else {
                            drawSprite(objects[idx][1], objects[idx][2], 80, 1, objects[idx][6]);
                        }
                    } else if (objects[idx][0] == 3) {
                        if (objects[idx][8] <= 0) {
                            drawSprite(objects[idx][1] - 8, objects[idx][2] + 80, 66, 1, 0);
                        } else {
                            animateGate((short) (objects[idx][1] - 8), (short) (objects[idx][2] + 80), idx, (byte) 4);
                        }
                    } else if (objects[idx][0] == 4) {
                        if (objects[idx][8] == 0) {
                            drawSprite(objects[idx][1] + 80, objects[idx][2] + 16, 66, 1, 0);
                        } else {
                            animateGate((short) (objects[idx][1] + 80), (short) (objects[idx][2] + 16), idx, (byte) 0);
                        }
                    } else if (objects[idx][0] != 5 && objects[idx][0] != 20) {
                        if (objects[idx][0] != 8 && objects[idx][0] != 9 && objects[idx][0] != 18 && objects[idx][0] != 19) {
                            if (objects[idx][0] == 6) {
                                // A negative col3 waits until the player touches sprite 75. That
                                // touch sets col3 to 0, and walkToExit takes over from the next
                                // frame.
                                if (objects[idx][3] >= 0) {
                                    walkToExit(idx);
                                } else if (hitTest(objects[idx][1], objects[idx][2], 75, 0, (byte) 0, (byte) 0) > 0) {
                                    objects[idx][3] = 0;
                                    drawSprite(objects[idx][1], objects[idx][2], 75, 1, 0);
                                } else {
                                    drawSprite(objects[idx][1], objects[idx][2], 75, 1, 0);
                                }
                            } else if (objects[idx][0] == 13) {
                                if (objects[idx][5] < 2) {
                                    objects[idx][4]++;
                                    if (objects[idx][4] >= objects[idx][3] >> 1) {
                                        objects[idx][4] = (short) -objects[idx][4];
                                        if (objects[idx][5] == 0) {
                                            drawSprite(objects[idx][1] + (objects[idx][3] >> 1), objects[idx][2] - 13, 70, 1, 0);
                                        } else {
                                            drawSprite(objects[idx][1] + 15, objects[idx][2] + (objects[idx][3] >> 1), 70, 1, 1);
                                        }
                                    }
                                } else {
                                    objects[idx][4] = objects[idx][3];
                                    objects[idx][6]++;
                                    if (objects[idx][6] >= objects[idx][3]) {
                                        objects[idx][6] = (short) -objects[idx][6];
                                    }
                                    if (objects[idx][5] == 2) {
                                        drawSprite(objects[idx][1] + Math.abs(objects[idx][6]), objects[idx][2] - 13, 70, objects[idx][6] & 1 ^ 1,
                                                (objects[idx][6] & 1 ^ 1) << 2);
                                    } else {
                                        drawSprite(objects[idx][1] + 15 + ((objects[idx][6] & 1 ^ 1) << 1),
                                                objects[idx][2] + Math.abs(objects[idx][6]), 70, objects[idx][6] & 1 ^ 1, 1);
                                    }
                                }
                            } else if (objects[idx][0] == 12) {
                                int radius = 25;
                                if (shotPos == null) {
                                    shotPos = new short[2][2];
                                    shotDx = new byte[2];
                                    shotDy = new byte[2];
                                    shotAge = new byte[2];
                                }
                                drawSprite(objects[idx][1], objects[idx][2], objects[idx][4], 1, 0);
                                if (objects[idx][3] >= 0 && objects[idx][3] < 3) {
                                    objects[idx][4] = 71;
                                    objects[idx][3]++;
                                } else if (objects[idx][3] >= 3 && objects[idx][3] < 6) {
                                    objects[idx][4] = 72;
                                    objects[idx][3]++;
                                } else if (objects[idx][3] >= 6 && objects[idx][3] < 9) {
                                    objects[idx][4] = 72;
                                    objects[idx][3]++;
                                    // Setting col5 to 0 starts the square walk. countdown rises by
                                    // 1 until 30, and bossDone then stops further raising.
                                    objects[idx][5] = 0;
                                    if (bossDone == 0) {
                                        if (countdown < 30) {
                                            countdown++;
                                        } else {
                                            bossDone = 1;
                                        }
                                    }
                                } else if (objects[idx][3] >= 9 && objects[idx][3] < 12) {
                                    objects[idx][4] = 71;
                                    objects[idx][3]++;
                                }
                                if (objects[idx][5] >= 0) {
                                    // walk around the edges of a square
                                    objects[idx][6]++;
                                    if (objects[idx][6] % (radius << 1) == 0) {
                                        objects[idx][6] = (short) -objects[idx][6];
                                    }
                                    if (objects[idx][6] >= 0 && objects[idx][6] < radius) {
                                        objects[idx][9] = (short) (objects[idx][1] + Math.abs(objects[idx][6]));
                                        objects[idx][10] = objects[idx][2];
                                    } else if (objects[idx][6] >= radius && objects[idx][6] < radius << 1) {
                                        objects[idx][9] = (short) (objects[idx][1] + radius);
                                        objects[idx][10] = (short) (objects[idx][2] + Math.abs(objects[idx][6]) - radius);
                                    } else if (objects[idx][6] < -radius && objects[idx][6] >= -(radius << 1)) {
                                        objects[idx][9] = (short) (objects[idx][1] + Math.abs(objects[idx][6]) - radius);
                                        objects[idx][10] = (short) (objects[idx][2] + radius);
                                    } else if (objects[idx][6] >= -radius) {
                                        objects[idx][9] = objects[idx][1];
                                        objects[idx][10] = (short) (objects[idx][2] + Math.abs(objects[idx][6]));
                                    }
                                    if (hitTest(objects[idx][9], objects[idx][10], 74, 0, (byte) 60, (byte) 60) > 0
                                            && enemyAttack(idx, (byte) 1) == 1) {
                                        // aim a shot at the player
                                        short px = (short) (playerX + 64);
                                        short py = (short) (playerY + 64);
                                        short sx = objects[idx][9];
                                        short sy = (short) (objects[idx][10] + 16);
                                        shotSlot ^= 1;
                                        shotDx[shotSlot] = px > sx ? (byte) ((px - sx) / 5) : (byte) -((sx - px) / 5);
                                        shotDy[shotSlot] = py > sy ? (byte) ((py - sy) / 5) : (byte) -((sy - py) / 5);
                                        shotPos[shotSlot][0] = sx;
                                        shotPos[shotSlot][1] = sy;
                                        if (shotAge[shotSlot] == 8) {
                                            shotAge[shotSlot] = 0;
                                        }
                                    }
                                    if (shotAge[0] == 0) {
                                        drawSprite(shotPos[0][0], shotPos[0][1], 65, 1, 0);
                                        shotAge[0]++;
                                    } else if (shotAge[0] < 6) {
                                        shotPos[0][0] += shotDx[0];
                                        shotPos[0][1] += shotDy[0];
                                        shotAge[0]++;
                                        if (wallAt((byte) (shotPos[0][0] - playerX - 64), (byte) (shotPos[0][1] - playerY - 54)) == 1) {
                                            shotAge[0] = 8;
                                        }
                                        drawSprite(shotPos[0][0], shotPos[0][1], 65, 1, 0);
                                        if (hitTest(shotPos[0][0], shotPos[0][1], 65, 0, (byte) 0, (byte) 0) > 0) {
                                            shotAge[0] = 8;
                                            health -= 5;
                                            drawSprite(playerX + 64, playerY + 54, 42, 1, facing);
                                        }
                                    } else {
                                        shotAge[0] = 8;
                                    }
                                    if (shotAge[1] == 0) {
                                        drawSprite(shotPos[1][0], shotPos[1][1], 65, 1, 0);
                                        shotAge[1]++;
                                    } else if (shotAge[1] < 6) {
                                        shotPos[1][0] += shotDx[1];
                                        shotPos[1][1] += shotDy[1];
                                        shotAge[1]++;
                                        if (wallAt((byte) (shotPos[1][0] - playerX - 64), (byte) (shotPos[1][1] - playerY - 54)) == 1) {
                                            shotAge[1] = 8;
                                        }
                                        drawSprite(shotPos[1][0], shotPos[1][1], 65, 1, 0);
                                        if (hitTest(shotPos[1][0], shotPos[1][1], 65, 0, (byte) 0, (byte) 0) > 0) {
                                            shotAge[1] = 8;
                                            health -= 5;
                                            drawSprite(playerX + 64, playerY + 54, 42, 1, facing);
                                        }
                                    } else {
                                        shotAge[1] = 8;
                                    }
                                    drawSprite(objects[idx][9], objects[idx][10], 74, 0, objects[idx][5]);
                                } else if (objects[idx][5] >= -63) {
                                    if (objects[idx][3] >= 20 && objects[idx][3] < 23) {
                                        objects[idx][5] = -60;
                                        objects[idx][3]++;
                                    } else if (objects[idx][3] >= 23 && objects[idx][3] < 26) {
                                        objects[idx][3]++;
                                        objects[idx][5] = -61;
                                    } else if (objects[idx][3] >= 26 && objects[idx][3] < 29) {
                                        objects[idx][3]++;
                                        objects[idx][5] = -62;
                                    } else if (objects[idx][3] >= 29 && objects[idx][3] < 32) {
                                        objects[idx][3]++;
                                        objects[idx][5] = -63;
                                    }
                                    if (objects[idx][6] >= 0 && objects[idx][6] < radius) {
                                        drawSprite(objects[idx][1] + Math.abs(objects[idx][6]), objects[idx][2], ~objects[idx][5] + 1, 1, 0);
                                    } else if (objects[idx][6] >= radius && objects[idx][6] < radius << 1) {
                                        drawSprite(objects[idx][1] + radius, objects[idx][2] + Math.abs(objects[idx][6]) - radius, ~objects[idx][5] + 1, 1, 0);
                                    } else if (objects[idx][6] < -radius && objects[idx][6] >= -(radius << 1)) {
                                        drawSprite(objects[idx][1] + Math.abs(objects[idx][6]) - radius, objects[idx][2] + radius, ~objects[idx][5] + 1, 1, 0);
                                    } else if (objects[idx][6] >= -radius) {
                                        drawSprite(objects[idx][1], objects[idx][2] + Math.abs(objects[idx][6]), ~objects[idx][5] + 1, 1, 0);
                                    }
                                    if (objects[idx][3] >= 32) {
                                        shotPos = null;
                                        shotDx = null;
                                        shotDy = null;
                                        shotAge = null;
                                        objects[idx][5] = -65;
                                        objects[idx][3] = 40;
                                    }
                                } else if (objects[idx][3] >= 40 && objects[idx][3] < 43) {
                                    objects[idx][3]++;
                                } else if (objects[idx][3] >= 43) {
                                    // With col7 at 2 or more, countdown drops 4 per frame. Once
                                    // below 0, col3 is set to 10, which advances to 12 and rests.
                                    // Otherwise col3 and col6 restart at 0, and the 6 to 8 window
                                    // resumes the walk.
                                    if (objects[idx][7] >= 2) {
                                        if (countdown >= 0) {
                                            countdown -= 4;
                                        } else {
                                            objects[idx][3] = 10;
                                            countdown = -1;
                                            bossDone = 0;
                                        }
                                        if (levelIndex == 5 && idx == 0) {
                                            objects[3][5] = 1;
                                        }
                                        shotPos = null;
                                        shotDx = null;
                                        shotDy = null;
                                        shotAge = null;
                                    } else {
                                        objects[idx][3] = 0;
                                        objects[idx][6] = 0;
                                    }
                                }
                            } else if (objects[idx][0] == 11) {
                                int radius = 50;
                                if (shotPos == null) {
                                    shotPos = new short[2][2];
                                    shotDx = new byte[2];
                                    shotDy = new byte[2];
                                    shotAge = new byte[2];
                                }
                                objects[idx][6]++;
                                if (objects[idx][6] % (radius << 1) == 0) {
                                    objects[idx][6] = (short) -objects[idx][6];
                                }
                                if (objects[idx][6] >= 0 && objects[idx][6] < radius) {
                                    objects[idx][9] = (short) (objects[idx][1] + Math.abs(objects[idx][6]));
                                    objects[idx][10] = objects[idx][2];
                                } else if (objects[idx][6] >= radius && objects[idx][6] < radius << 1) {
                                    objects[idx][9] = (short) (objects[idx][1] + radius);
                                    objects[idx][10] = (short) (objects[idx][2] + Math.abs(objects[idx][6]) - radius);
                                } else if (objects[idx][6] < -radius && objects[idx][6] >= -(radius << 1)) {
                                    objects[idx][9] = (short) (objects[idx][1] + Math.abs(objects[idx][6]) - radius);
                                    objects[idx][10] = (short) (objects[idx][2] + radius);
                                } else if (objects[idx][6] >= -radius) {
                                    objects[idx][9] = objects[idx][1];
                                    objects[idx][10] = (short) (objects[idx][2] + Math.abs(objects[idx][6]));
                                }
                                objects[idx][3] = (short) hitTest(objects[idx][9], objects[idx][10], 74, 0, (byte) 100, (byte) 80);
                                // State 4 switches to 3 only when col7 is at most 5 and the player
                                // is on the side opposite facing2. States 3 and 4 store that
                                // side.
                                if (objects[idx][3] > 0 && objects[idx][3] <= 3) {
                                    if (facing2 == 1 && objects[idx][5] == 4 && objects[idx][7] <= 5) {
                                        objects[idx][5] = 3;
                                        spreadY = 0;
                                        spreadX = 0;
                                    }
                                } else if (objects[idx][3] > 3 && facing2 == 0 && objects[idx][5] == 4 && objects[idx][7] <= 5) {
                                    objects[idx][5] = 3;
                                    spreadY = 0;
                                    spreadX = 0;
                                }
                                if ((objects[idx][4] <= 0 || objects[idx][7] != 0) && objects[idx][5] >= 2) {
                                    drawSprite(objects[idx][9], objects[idx][10], 74, 0, 0);
                                }
                                if (objects[idx][5] == 0) {
                                    if (objects[idx][6] < radius) {
                                        objects[idx][6]++;
                                    } else if (playerY == 165) {
                                        objects[idx][5] = 1;
                                        objects[0][5] = 3;
                                        objects[1][5] = 3;
                                    }
                                    drawSprite(objects[idx][9], objects[idx][10], 74, 0, 0);
                                }
                                if (objects[idx][5] == 1) {
                                    drawSprite(objects[idx][9] - spreadX, objects[idx][10] + spreadY, 74, 1, 0);
                                    drawSprite(objects[idx][9] - spreadX, objects[idx][10] - spreadY, 74, 1, 0);
                                    drawSprite(objects[idx][9], objects[idx][10] + spreadX, 74, 1, 0);
                                    drawSprite(objects[idx][9], objects[idx][10] - spreadX, 74, 1, 0);
                                    drawSprite(objects[idx][9] + spreadX, objects[idx][10] + spreadY, 74, 1, 0);
                                    drawSprite(objects[idx][9] + spreadX, objects[idx][10] - spreadY, 74, 1, 0);
                                    drawSprite(objects[idx][9], objects[idx][10], 74, 0, 0);
                                    if (spreadY < 8) {
                                        spreadX += 2;
                                        spreadY++;
                                    } else {
                                        spreadX = 0;
                                        spreadY = 0;
                                        objects[idx][5] = 4;
                                    }
                                }
                                if (objects[idx][5] == 2) {
                                    if (objects[idx][3] > 0 && objects[idx][3] <= 3) {
                                        if (objects[idx][7] == 5) {
                                            drawSprite(objects[idx][9] - 16, objects[idx][10] - 8, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] - 16, 74, 1, 0);
                                            drawSprite(objects[idx][9] - spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] + 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                            drawSprite(objects[idx][9] - spreadY + 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                        } else if (objects[idx][7] == 4) {
                                            drawSprite(objects[idx][9] - 16, objects[idx][10] - 8, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] - 16, 74, 1, 0);
                                            drawSprite(objects[idx][9] - spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] - spreadY + 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                        } else if (objects[idx][7] == 3) {
                                            drawSprite(objects[idx][9] - spreadY, objects[idx][10] - 16 + spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] - 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] + 16, 74, 1, 0);
                                        } else if (objects[idx][7] == 2) {
                                            drawSprite(objects[idx][9] - 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] + 16, 74, 1, 0);
                                        } else if (objects[idx][7] == 1) {
                                            drawSprite(objects[idx][9] - spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                        }
                                    }
                                    if (objects[idx][3] > 3) {
                                        if (objects[idx][7] == 5) {
                                            drawSprite(objects[idx][9] + spreadY - 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] - 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                            drawSprite(objects[idx][9] + spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] + 16, objects[idx][10] - 8, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] - 16, 74, 1, 0);
                                        } else if (objects[idx][7] == 4) {
                                            drawSprite(objects[idx][9] + spreadY - 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] + spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] + 16, objects[idx][10] - 8, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] - 16, 74, 1, 0);
                                        } else if (objects[idx][7] == 3) {
                                            drawSprite(objects[idx][9] + spreadY, objects[idx][10] - 16 + spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] + 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] + 16, 74, 1, 0);
                                        } else if (objects[idx][7] == 2) {
                                            drawSprite(objects[idx][9] + 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] + 16, 74, 1, 0);
                                        } else if (objects[idx][7] == 1) {
                                            drawSprite(objects[idx][9] + spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                        }
                                    }
                                    if (spreadX < 8) {
                                        spreadX++;
                                        spreadY += 2;
                                    } else {
                                        objects[idx][5] = 4;
                                        spreadX = 0;
                                        spreadY = 0;
                                    }
                                }
                                if (objects[idx][5] == 3) {
                                    if (objects[idx][3] > 3) {
                                        facing2 = 1;
                                        if (objects[idx][7] == 5) {
                                            if (objects[idx][8] == 0) {
                                                drawSprite(objects[idx][9] + spreadY - 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] - 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY, objects[idx][10] - 16 + spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + 16, objects[idx][10] + 8 - spreadY, 74, 1, 0);
                                            } else {
                                                drawSprite(objects[idx][9] + spreadY - 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] - 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] + spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY + 16, objects[idx][10] - 8 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + 16, objects[idx][10] + 8 - spreadY, 74, 1, 0);
                                            }
                                        } else if (objects[idx][7] == 4) {
                                            drawSprite(objects[idx][9], objects[idx][10] - 16, 74, 1, 0);
                                            if (objects[idx][8] == 0) {
                                                drawSprite(objects[idx][9] + spreadY - 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] - 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] + spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                            } else {
                                                drawSprite(objects[idx][9] + spreadY - 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + 16, objects[idx][10] + 8 - spreadY, 74, 1, 0);
                                            }
                                        } else if (objects[idx][7] == 3) {
                                            if (objects[idx][8] == 0) {
                                                drawSprite(objects[idx][9] + spreadY - 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] - 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] + spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                            } else {
                                                drawSprite(objects[idx][9] + spreadY - 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + 16, objects[idx][10] + 8 - spreadY, 74, 1, 0);
                                            }
                                        } else if (objects[idx][7] == 2) {
                                            if (objects[idx][8] == 0) {
                                                drawSprite(objects[idx][9] + spreadY - 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                            } else {
                                                objects[idx][5] = 4;
                                                objects[idx][8] = 0;
                                            }
                                        } else if (objects[idx][7] == 1) {
                                            if (objects[idx][8] == 0) {
                                                drawSprite(objects[idx][9] + spreadY - 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                            } else {
                                                drawSprite(objects[idx][9] + spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                            }
                                        }
                                    } else if (objects[idx][3] > 0 && objects[idx][3] <= 3) {
                                        facing2 = 0;
                                        if (objects[idx][7] == 5) {
                                            if (objects[idx][8] == 0) {
                                                drawSprite(objects[idx][9] - 16, objects[idx][10] + 8 - spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] + spreadY, objects[idx][10] - 16 + spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY + 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                            } else {
                                                drawSprite(objects[idx][9] - 16, objects[idx][10] + 8 - spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] + spreadY - 16, objects[idx][10] - 8 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY + 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                            }
                                        }
                                        if (objects[idx][7] == 4) {
                                            drawSprite(objects[idx][9], objects[idx][10] - 16, 74, 1, 0);
                                            if (objects[idx][8] == 0) {
                                                drawSprite(objects[idx][9] - spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY + 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                            } else {
                                                drawSprite(objects[idx][9] - 16, objects[idx][10] + 8 - spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY + 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                            }
                                        }
                                        if (objects[idx][7] == 3) {
                                            if (objects[idx][8] == 0) {
                                                drawSprite(objects[idx][9] - spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] + 16, objects[idx][10] - 8 + spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY + 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                            } else {
                                                drawSprite(objects[idx][9] - 16, objects[idx][10] + 8 - spreadY, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY + 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                            }
                                        }
                                        if (objects[idx][7] == 2) {
                                            if (objects[idx][8] == 0) {
                                                drawSprite(objects[idx][9] - spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                                drawSprite(objects[idx][9] - spreadY + 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                            } else {
                                                objects[idx][5] = 4;
                                                objects[idx][8] = 0;
                                            }
                                        }
                                        if (objects[idx][7] == 1) {
                                            if (objects[idx][8] == 0) {
                                                drawSprite(objects[idx][9] - spreadY + 16, objects[idx][10] + 8 + spreadX, 74, 1, 0);
                                            } else {
                                                drawSprite(objects[idx][9] - spreadY, objects[idx][10] + 16 - spreadX, 74, 1, 0);
                                            }
                                        }
                                    }
                                    if (spreadX < 8) {
                                        spreadX++;
                                        spreadY += 2;
                                    } else {
                                        spreadX = 0;
                                        spreadY = 0;
                                        if (objects[idx][8] == 1) {
                                            objects[idx][5] = 4;
                                            objects[idx][8] = 0;
                                        } else {
                                            objects[idx][8] = 1;
                                            objects[idx][5] = 3;
                                        }
                                    }
                                }
                                if (objects[idx][5] == 4) {
                                    spreadX = 16;
                                    spreadY = 8;
                                    if (objects[idx][7] == 6) {
                                        drawSprite(objects[idx][9] - spreadX, objects[idx][10] - spreadY, 74, 1, 0);
                                        drawSprite(objects[idx][9], objects[idx][10] + spreadX, 74, 1, 0);
                                        drawSprite(objects[idx][9], objects[idx][10] - spreadX, 74, 1, 0);
                                        drawSprite(objects[idx][9] + spreadX, objects[idx][10] - spreadY, 74, 1, 0);
                                        if (objects[idx][3] > 0 && objects[idx][3] <= 3) {
                                            drawSprite(objects[idx][9] + spreadX, objects[idx][10] + spreadY, 74, 1, 0);
                                        } else if (objects[idx][3] > 3) {
                                            drawSprite(objects[idx][9] - spreadX, objects[idx][10] + spreadY, 74, 1, 0);
                                        }
                                    } else if (objects[idx][3] > 0 && objects[idx][3] <= 3) {
                                        facing2 = 0;
                                        if (objects[idx][7] == 5) {
                                            drawSprite(objects[idx][9] - spreadX, objects[idx][10] - spreadY, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] + spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] - spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] + spreadX, objects[idx][10] + spreadY, 74, 1, 0);
                                        } else if (objects[idx][7] == 4) {
                                            drawSprite(objects[idx][9] - spreadX, objects[idx][10] - spreadY, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] + spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] - spreadX, 74, 1, 0);
                                        } else if (objects[idx][7] == 3) {
                                            drawSprite(objects[idx][9] - spreadX, objects[idx][10] - spreadY, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] + spreadX, 74, 1, 0);
                                        } else if (objects[idx][7] == 2) {
                                            drawSprite(objects[idx][9], objects[idx][10] + spreadX, 74, 1, 0);
                                        } else if (objects[idx][7] == 1) {}
                                    } else if (objects[idx][3] > 3) {
                                        facing2 = 1;
                                        if (objects[idx][7] == 5) {
                                            drawSprite(objects[idx][9] - spreadX, objects[idx][10] + spreadY, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] + spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] - spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] + spreadX, objects[idx][10] - spreadY, 74, 1, 0);
                                        } else if (objects[idx][7] == 4) {
                                            drawSprite(objects[idx][9], objects[idx][10] - spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9], objects[idx][10] + spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] + spreadX, objects[idx][10] - spreadY, 74, 1, 0);
                                        } else if (objects[idx][7] == 3) {
                                            drawSprite(objects[idx][9], objects[idx][10] + spreadX, 74, 1, 0);
                                            drawSprite(objects[idx][9] + spreadX, objects[idx][10] - spreadY, 74, 1, 0);
                                        } else if (objects[idx][7] == 2) {
                                            drawSprite(objects[idx][9], objects[idx][10] + spreadX, 74, 1, 0);
                                        } else if (objects[idx][7] == 1) {}
                                    }
                                    if (objects[idx][4] < 0 && objects[idx][7] > 0) {
                                        if (objects[idx][3] > 0 && objects[idx][3] <= 3) {
                                            drawSprite(objects[idx][9] - spreadX, objects[idx][10] + spreadY, 74, 1, 0);
                                        } else if (objects[idx][3] > 3) {
                                            drawSprite(objects[idx][9] + spreadX, objects[idx][10] + spreadY, 74, 1, 0);
                                        }
                                    }
                                    if (enemyAttack(idx, (byte) 1) == 1) {
                                        // aim a shot at the player
                                        short px = (short) (playerX + 64);
                                        short py = (short) (playerY + 64);
                                        short sx = objects[idx][7] > 0
                                                ? objects[idx][3] > 0 && objects[idx][3] <= 3 ? (short) (objects[idx][9] - 16)
                                                : objects[idx][3] > 3 ? (short) (objects[idx][9] + 16) : (short) 0 : objects[idx][9];
                                        short sy = (short) (objects[idx][7] > 0 ? objects[idx][10] + 24 : objects[idx][10] + 16);
                                        shotSlot ^= 1;
                                        shotDx[shotSlot] = px > sx ? (byte) ((px - sx) / 5) : (byte) -((sx - px) / 5);
                                        shotDy[shotSlot] = py > sy ? (byte) ((py - sy) / 5) : (byte) -((sy - py) / 5);
                                        shotPos[shotSlot][0] = sx;
                                        shotPos[shotSlot][1] = sy;
                                        if (shotAge[shotSlot] == 8) {
                                            shotAge[shotSlot] = 0;
                                        }
                                    }
                                }
                                if (objects[idx][4] >= 0) {
                                    int baseX = 0;
                                    int baseY = 0;
                                    if (objects[idx][4] < 15) {
                                        objects[idx][4]++;
                                    } else {
                                        objects[idx][4] = -1;
                                        if (objects[idx][7] > 0) {
                                            objects[idx][7]--;
                                        } else {
                                            objects[idx][1] = -1000;
                                            objects[0][5] = 1;
                                            objects[1][5] = 1;
                                            shotPos = null;
                                            shotDx = null;
                                            shotDy = null;
                                            shotAge = null;
                                        }
                                        objects[idx][5] = 2;
                                        spreadY = 0;
                                        spreadX = 0;
                                    }
                                    int offX;
                                    int offY;
                                    if (objects[idx][7] > 0) {
                                        offX = 16;
                                        offY = 8;
                                    } else {
                                        offY = 0;
                                        offX = 0;
                                    }
                                    if (objects[idx][3] > 0 && objects[idx][3] <= 3) {
                                        if (objects[idx][4] >= 0 && objects[idx][4] < 3) {
                                            drawSprite(objects[idx][9] - offX, objects[idx][10] + offY, 60, 1, 0);
                                        }
                                        if (objects[idx][4] >= 3 && objects[idx][4] < 6) {
                                            drawSprite(objects[idx][9] - offX, objects[idx][10] + offY, 61, 1, 0);
                                        }
                                        if (objects[idx][4] >= 6 && objects[idx][4] < 9) {
                                            drawSprite(objects[idx][9] - offX, objects[idx][10] + offY, 62, 1, 0);
                                        }
                                        if (objects[idx][4] >= 9 && objects[idx][4] < 12) {
                                            drawSprite(objects[idx][9] - offX, objects[idx][10] + offY, 63, 1, 0);
                                        }
                                    } else if (objects[idx][3] > 3) {
                                        if (objects[idx][4] >= 0 && objects[idx][4] < 3) {
                                            drawSprite(objects[idx][9] + offX, objects[idx][10] + offY, 60, 1, 0);
                                        }
                                        if (objects[idx][4] >= 3 && objects[idx][4] < 6) {
                                            drawSprite(objects[idx][9] + offX, objects[idx][10] + offY, 61, 1, 0);
                                        }
                                        if (objects[idx][4] >= 6 && objects[idx][4] < 9) {
                                            drawSprite(objects[idx][9] + offX, objects[idx][10] + offY, 62, 1, 0);
                                        }
                                        if (objects[idx][4] >= 9 && objects[idx][4] < 12) {
                                            drawSprite(objects[idx][9] + offX, objects[idx][10] + offY, 63, 1, 0);
                                        }
                                    }
                                } else {
                                    if (shotAge[0] == 0) {
                                        drawSprite(shotPos[0][0], shotPos[0][1], 65, 1, 0);
                                        shotAge[0]++;
                                    } else if (shotAge[0] < 6) {
                                        shotPos[0][0] += shotDx[0];
                                        shotPos[0][1] += shotDy[0];
                                        shotAge[0]++;
                                        drawSprite(shotPos[0][0], shotPos[0][1], 65, 1, 0);
                                        if (hitTest(shotPos[0][0], shotPos[0][1], 65, 0, (byte) 0, (byte) 0) > 0) {
                                            shotAge[0] = 8;
                                            health -= 10;
                                            drawSprite(playerX + 64, playerY + 54, 42, 1, facing);
                                        }
                                    } else {
                                        shotAge[0] = 8;
                                    }
                                    if (shotAge[1] == 0) {
                                        drawSprite(shotPos[1][0], shotPos[1][1], 65, 1, 0);
                                        shotAge[1]++;
                                    } else if (shotAge[1] < 6) {
                                        shotPos[1][0] += shotDx[1];
                                        shotPos[1][1] += shotDy[1];
                                        shotAge[1]++;
                                        drawSprite(shotPos[1][0], shotPos[1][1], 65, 1, 0);
                                        if (hitTest(shotPos[1][0], shotPos[1][1], 65, 0, (byte) 0, (byte) 0) > 0) {
                                            shotAge[1] = 8;
                                            health -= 10;
                                            drawSprite(playerX + 64, playerY + 54, 42, 1, facing);
                                        }
                                    } else {
                                        shotAge[1] = 8;
                                    }
                                }
                            } else if (objects[idx][0] == 7) {
                                if (objectFlags[idx] == 0) {
                                    if (objects[idx][6] == 1) {
                                        if (objects[idx][8] < objects[idx][5]) {
                                            if (subState != 6) {
                                                subState = 14;
                                                animId = 0;
                                            }
                                            if (objects[idx][7] == 0) {
                                                objects[idx][8]++;
                                            } else {
                                                objects[idx][8]++;
                                                playerY--;
                                            }
                                        } else if (objects[idx][8] == objects[idx][5]) {
                                            // fully raised: write the new tiles into the map
                                            int tileSize = 8;
                                            // mapData is row-major with mapWidth cells per row
                                            // and 8 px tiles. Four cells in one row are
                                            // overwritten, from x - 8 to x + 16. With x 40, y 100
                                            // and a rise of 20, the row is 96 / 8 = 12 and the
                                            // columns are 4 to 7.
                                            mapData[(objects[idx][2] - objects[idx][8] + 16) / tileSize * mapWidth + (objects[idx][1] - 8) / tileSize] = 456;
                                            mapData[(objects[idx][2] - objects[idx][8] + 16) / tileSize * mapWidth + objects[idx][1] / tileSize] = 456;
                                            mapData[(objects[idx][2] - objects[idx][8] + 16) / tileSize * mapWidth + (objects[idx][1] + 8) / tileSize] = 456;
                                            mapData[(objects[idx][2] - objects[idx][8] + 16) / tileSize * mapWidth + (objects[idx][1] + 16) / tileSize] = 456;
                                            vscroll(cameraX - 40, cameraY - 10, 208, 148);
                                            objectFlags[idx] = 1;
                                            subState = 0;
                                            if (levelIndex == 5) {
                                                objects[4][1] = -1000;
                                            }
                                        }
                                    }
                                    // The press of 5 counts only
                                    // when touching the switch sprite 73 at (col3, col4) with
                                    // weapon 2.
                                    if (hitTest(objects[idx][3], objects[idx][4], 73, 0, (byte) 0, (byte) 0) > 0 && lastKey == Canvas.KEY_NUM5 && weapon == 2) {
                                        if (levelIndex == 4) {
                                            if (objects[0][3] >= 20 && objects[1][3] >= 20) {
                                                objects[idx][6] = 2;
                                            }
                                            if (objects[idx][7] == 0) {
                                                objects[idx][6] = 1;
                                            }
                                        } else if (objects[idx][7] == 0) {
                                            objects[idx][6] = 1;
                                        } else {
                                            objects[idx][6] = 2;
                                        }
                                    }
                                    if (hitTest(objects[idx][1] + 3, objects[idx][2], 64, 0, (byte) -20, (byte) 2) > 0
                                            && objects[idx][6] == 2) {
                                        objects[idx][6] = 1;
                                    }
                                    drawSprite(objects[idx][1] + 3, objects[idx][2] - objects[idx][8], 64, 1, 0);
                                    drawSprite(objects[idx][3], objects[idx][4], 73, objects[idx][6] == 0 ? 1 : 0, 0);
                                } else {
                                    drawSprite(objects[idx][3], objects[idx][4], 73, 0, 0);
                                }
                            } else if (objects[idx][0] == 16) {
                                drawSprite(objects[idx][1], objects[idx][2], levelIndex != 2 && levelIndex != 3 ? 75 : 64, 1, 0);
                                // On level 2, the guard on state 16 makes the touch set playerY
                                // and reset step only once per entry.
                                if (levelIndex == 2 && hitTest(objects[idx][1], objects[idx][2], 64, 0, (byte) 0, (byte) 5) > 0 && subState != 16) {
                                    subState = 16;
                                    this.step = 0;
                                    playerY = 37;
                                }
                            } else if (objects[idx][0] == 24) {
                                if (objects[idx][3] >= 1 && objects[idx][3] < 20) {
                                    if (objects[idx][3] >= 1 && objects[idx][3] < 4) {
                                        objectFlags[idx] = 60;
                                    }
                                    if (objects[idx][3] >= 4 && objects[idx][3] < 7) {
                                        objectFlags[idx] = 61;
                                    }
                                    if (objects[idx][3] >= 7 && objects[idx][3] < 10) {
                                        objectFlags[idx] = 62;
                                    }
                                    if (objects[idx][3] >= 10 && objects[idx][3] < 13) {
                                        objectFlags[idx] = 63;
                                    }
                                    if (objects[idx][3] >= 13) {
                                        objects[idx][3] = 20;
                                    }
                                    objects[idx][3]++;
                                    drawSprite(objects[idx][1], objects[idx][2], objectFlags[idx], 1, 0);
                                } else if (objects[idx][3] > 20) {
                                    // Row 1 rewrites enemies[0][1] and row 5's col5 on every
                                    // frame it stays visible.
                                    if (idx == 1) {
                                        enemies[0][1] = 471;
                                        objects[5][5] = 0;
                                    }
                                    objectFlags[idx] = 78;
                                    drawSprite(objects[idx][1], objects[idx][2], objectFlags[idx], 1, 0);
                                }
                            } else if (countdown >= 0) {
                                // Every visible object of an unhandled type lowers countdown by 2,
                                // so several of them fade it faster.
                                countdown -= 2;
                            }
                        } else if (objects[idx][8] == 0) {
                            drawSprite(objects[idx][1] + 80
                                    - (objects[idx][0] == 19 ? 0 : (objects[idx][0] & 1) * 46 - ((objects[idx][0] & 2) >> 1) * -20),
                                    objects[idx][2] + 16
                                    + (objects[idx][0] == 19 ? 48 : (objects[idx][0] & 1) * 71 + ((objects[idx][0] & 2) >> 1) * 17),
                                    66, 1, 0);
                        } else {
                            animateGate((short) (objects[idx][1] + 80
                                    - (objects[idx][0] == 19 ? 0 : (objects[idx][0] & 1) * 46 - ((objects[idx][0] & 2) >> 1) * -20)),
                                    (short) (objects[idx][2] + 16
                                    + (objects[idx][0] == 19 ? 48 : (objects[idx][0] & 1) * 71 + ((objects[idx][0] & 2) >> 1) * 17)),
                                    idx, (byte) 0);
                        }
                    } else if (objects[idx][8] == 0) {
                        drawSprite(objects[idx][1] - 30 + (objects[idx][0] & 1) * 10, objects[idx][2] + 8 + (objects[idx][0] & 1) * 8, 66, 1, 0);
                    } else {
                        animateGate((short) (objects[idx][1] - 30 + (objects[idx][0] & 1) * 10),
                                (short) (objects[idx][2] + 8 + (objects[idx][0] & 1) * 8), idx, (byte) 4);
                    }
                }
            }
            return;
        } catch (Exception e) {}
    }



	public void updateItems() {

		try {

			// For every object,perform task
			for (byte i = 0; i < enemies.length; i++) {

				// check if object is near collision or within the canvas
				if (!(enemies[i][1] < cameraX && enemies[i][1] + 60 < cameraX)
						&& !(enemies[i][1] - 60 > cameraX + screenWidth)) {

					if (enemies[i][0] == 1) { // Brick

						if (hitTest(enemies[i][1], enemies[i][2], 79, 0, (byte) 0, (byte) -3) > 0) {

							// Allow object to dissipate after collision

							deadFlags[i][2] = 2;

						}// end collision : dissipate object;starts to break

						// Animation to fade out+dissipates object
						if (deadFlags[i][2] >= 1) {

							if (deadFlags[i][0] >= 0 && deadFlags[i][0] < 6) {
								deadFlags[i][1] = 79;
							}
							if (deadFlags[i][0] >= 6 && deadFlags[i][0] < 9) {
								deadFlags[i][1] = 60;

								if (deadFlags[i][2] == 2 && subState != 12) {
									health = 0;

									animStep = 0;

								}
							}
							if (deadFlags[i][0] >= 9 && deadFlags[i][0] < 12) {
								deadFlags[i][1] = 61;
							}
							if (deadFlags[i][0] >= 12 && deadFlags[i][0] < 15) {
								deadFlags[i][1] = 62;
							}
							if (deadFlags[i][0] >= 15 && deadFlags[i][0] < 18) {
								deadFlags[i][1] = 63;
							}

							if (deadFlags[i][0] >= 18) {
								enemies[i][1] = -1000;

							}
							// Increasing count for animation

							deadFlags[i][0]++;
							drawSprite(enemies[i][1], enemies[i][2], deadFlags[i][1], 1, 0);
						} else {

							drawSprite(enemies[i][1], enemies[i][2], 79, 1, 0);

						}

					} else if (enemies[i][0] == 2 || enemies[i][0] == 3) {

						if (deadFlags[i][0] >= 0 && deadFlags[i][0] < 18) {
							deadFlags[i][1] = 0;
						}

						if (deadFlags[i][0] >= 18 && deadFlags[i][0] < 24) {
							deadFlags[i][1] = 4;
						}

						if (deadFlags[i][0] >= 24) {

							deadFlags[i][1] = 0;
							deadFlags[i][0] = 0;
							if (deadFlags[i][2] == 0) {
								deadFlags[i][2] = 1;
							}

						}

						deadFlags[i][0]++;
						drawSprite(enemies[i][1], enemies[i][2], 76, 1, deadFlags[i][1]);
						if (deadFlags[i][2] >= 1) {

							deadFlags[i][2] = (byte) (deadFlags[i][2] + 3);

							if (deadFlags[i][2] >= 50) {
								deadFlags[i][2] = 0;
							}
							if (enemies[i][0] == 2) {
								drawSprite(enemies[i][1] + deadFlags[i][2], enemies[i][2], 77, 1, 0);

								if (hitTest(enemies[i][1] + deadFlags[i][2], enemies[i][2], 77, 0, (byte) 0, (byte) 0) > 0) {
									health = (byte) (health - 5);
									drawSprite(playerX + 64, playerY + 54, 42, 1, facing);

									deadFlags[i][2] = 0;
								}

							} else {

								drawSprite(enemies[i][1] - deadFlags[i][2], enemies[i][2], 77, 1, 4);
								if (hitTest(enemies[i][1] - deadFlags[i][2], enemies[i][2], 77, 4, (byte) 0, (byte) 0) > 0) {
									health -= 5;
									drawSprite(playerX + 64, playerY + 54, 42, 1, facing);

									deadFlags[i][2] = 0;
								}

							}

						}

					} else {

						if (deadFlags[i][0] >= 0 && deadFlags[i][0] < 3) {
							deadFlags[i][1] = 1;
						}
						if (deadFlags[i][0] >= 3 && deadFlags[i][0] < 6) {
							deadFlags[i][1] = 0;
						}
						if (deadFlags[i][0] >= 6) {
							deadFlags[i][1] = 1;
							deadFlags[i][0] = 0;

						}
						deadFlags[i][0]++;
						drawSprite(enemies[i][1], enemies[i][2], enemies[i][0], deadFlags[i][1], 0);

						if (hitTest(enemies[i][1], enemies[i][2], enemies[i][0], 0, (byte) 0, (byte) 0) > 0) {

							if (bombCount < 10 && enemies[i][0] == 56) {

								if (bombCount < 8) {
									bombCount = (byte) (bombCount + 2);
								} else {
									bombCount = 10;
								}

								playSound();
								enemies[i][1] = -1000;

							}
							if (cloakEnergy < 10 && enemies[i][0] == 59) {

								if (cloakEnergy < 8) {
									cloakEnergy = (byte) (cloakEnergy + 2);
								} else {
									cloakEnergy = 10;
								}

								playSound();
								enemies[i][1] = -1000;

							}

							if (bonusCount < 10 && enemies[i][0] == 57) {
								if (bonusCount < (7)) {
									bonusCount = (byte) (bonusCount + 3);
								} else {
									bonusCount = 10;
								}

								playSound();
								enemies[i][1] = -1000;

							}

							if (enemies[i][0] == 58) {
								if (health < 90) {
									health = (byte) (health + 10);
									playSound();
									enemies[i][1] = -1000;
								} else if (health != 100) {
									health = 100;
									playSound();
									enemies[i][1] = -1000;
								}

							}
							// This pickup is always taken and calls playSound twice, so coinCount
							// rises by 2. cloakEnergy is raised only below 8.
							if (enemies[i][0] == 32) {
								playSound();
								if (bombCount < 6) {
									bombCount = (byte) (bombCount + 4);
								} else {
									bombCount = 10;
								}
								if (cloakEnergy < 8) {
									cloakEnergy = (byte) (cloakEnergy + 2);
								}

								if (health <= 75) {
									health = (byte) (health + 25);
								} else {
									health = 100;
								}
								if (bonusCount < (7)) {
									bonusCount = (byte) (bonusCount + 3);
								} else {
									bonusCount = 10;
								}

								playSound();
								enemies[i][1] = -1000;

							}
						}

					}

				}

			}

		} catch (Exception ex) {
		}

	}

	public void playSound() {
		coinCount++;
		if (soundOn == 1) {
			try {
				if (bgm == null) {
					bgm = loadSound(midlet, "/b.ott", soundBuffer);
				}
			} catch (Exception e) {
			}
			stopSounds();
			bgm.play(1);
		}

	}

	/**
	 *
	 * @param x
	 *            - Placement of object in X-axis
	 * @param y
	 *            - Placement of object in Y-axis
	 * @param index
	 *            To identify a particular object
	 * @param frame
	 *            Orientation the sprite is drawn with
	 */
	public void animateGate(short x, short y, byte index, byte frame) {

		// Breathing fire animation

		if (objects[index][8] >= 1 && objects[index][8] < 4) {
			objects[index][9] = 66;
			objects[index][8]++;
		} else if (objects[index][8] >= 4 && objects[index][8] < 7) {
			objects[index][9] = 67;
			objects[index][8]++;

		} else if (objects[index][8] >= 7 && objects[index][8] < 10) {
			objects[index][9] = 68;
			objects[index][8]++;

		} else if (objects[index][8] >= 10 && objects[index][8] < 30) {

			if (enemyAttack(index, (byte) 1) == 1) {
				objects[index][9] = 69;
				objects[index][8]++;
				if (playerX + (screenWidth >> 1) < x && frame == 0 || playerX + (screenWidth >> 1) > x && frame == 4) {

					if (objects[index][0] == 3) {

						if (playerY > 40) {
							health = (byte) (health - 15);
							drawSprite(playerX + 64, playerY + 54, 42, 1, frame);
						}

					} else {
						health = (byte) (health - 15);
						drawSprite(playerX + 64, playerY + 54, 42, 1, frame);
					}

				}

			} else {
				objects[index][9] = 68;
			}

			if (objects[index][8] == 18) {
				objects[index][8] = 30;
			}

		} else if (objects[index][8] >= 30 && objects[index][8] < 33) {

			objects[index][9] = 68;
			objects[index][8]++;
		} else if (objects[index][8] >= 33 && objects[index][8] < 36) {

			objects[index][9] = 67;
			objects[index][8]++;
		} else if (objects[index][8] >= 36 && objects[index][8] < 39) {

			objects[index][9] = 66;
			objects[index][8] = 0;
		}

		drawSprite(x, y, objects[index][9], 1, frame);
	}

	public byte hitTest(int obj1X, int obj1Y, int obj2, int obj2Orientation, byte deltaX, byte deltaY) {

		// Set the character frame co-ordinates

		byte[] frameP = (byte[]) frameBounds[animId];

		int rightGap = frameP[0] - frameP[2];

		short pTop;
		short pLeft;

		short pWidth;
		short pHeight;

		short pX = (short) (playerX + (screenWidth >> 1));
		short pY = (short) (playerY + 54);
		short pTopGap = frameP[3];

		if (facing == 0) {
			pWidth = frameP[0];
			pHeight = frameP[1];

			pLeft = (short) (pX - frameP[2]);
			pTop = (short) (pY - pTopGap);
		} else {

			pWidth = frameP[0];
			pHeight = frameP[1];

			pLeft = (short) (pX - rightGap);
			pTop = (short) (pY - pTopGap);

		}

		byte[] frame = (byte[]) frameBounds[obj2];

		int oTopGap = frame[3];

		short oWidth;
		short oHeight;

		int oLeft;

		int oTop;

		if (obj2Orientation == 0) {
			oWidth = frame[0];
			oHeight = frame[1];

			oLeft = obj1X - frame[2];
			oTop = obj1Y - oTopGap;
		} else {

			oWidth = frame[0];
			oHeight = frame[1];

			oLeft = obj1X - frame[2];
			oTop = obj1Y - oTopGap;

		}
		// Check if there is an intersection
		if (pLeft + pWidth > oLeft - deltaX && oLeft + oWidth + deltaX > pLeft && pTop + pHeight > oTop - deltaY && oTop + oHeight + deltaY > pTop) {

			if (pLeft <= oLeft) {

				// Stand-on collision
				if (pTop < oTop - 10) {
					return 1;

				} // Sideways collision
				else if (pTop + 10 > oTop && pTop < oTop + oHeight) {
					return 2;
				} else {
					// Player is below
					return 3;
				}

			} else if (oLeft < pLeft) {

				// Stand-on collision
				if (pTop < oTop - 10) {
					return 4;
				} // Sideways collision
				else if (pTop + 10 > oTop && pTop < oTop + oHeight) {
					return 5;
				} else {
					// Player is below
					return 6;
				}
			}
		}

		return 0;
	}

	public byte overlaps(short x, short y, byte w, byte h) {

		byte[] frameP = (byte[]) frameBounds[animId];

		int rightGap = frameP[0] - frameP[2];

		short pTop;
		short pLeft;

		short pWidth;
		short pHeight;

		short pX = (short) (playerX + (screenWidth >> 1));
		short pY = (short) (playerY + 54);
		short pTopGap = frameP[3];

		if (facing == 0) {
			pWidth = frameP[0];
			pHeight = frameP[1];

			pLeft = (short) (pX - frameP[2]);
			pTop = (short) (pY - pTopGap);
		} else {

			pWidth = frameP[0];
			pHeight = frameP[1];

			pLeft = (short) (pX - rightGap);
			pTop = (short) (pY - pTopGap);

		}

		// Check if there is an intersection
		if (pLeft + pWidth >= x && pLeft <= x + w && pTop + pHeight >= y && pTop <= y + h) {

			// Edges are inclusive, so boxes that only touch count, unlike the strict test in
			// hitTest.
			return 1;
		} else {
			return 0;
		}
	}

	public byte wallAt(byte playerGridX, byte playerGridY) {

		int gridVal = 0;
		try {
			gridVal = (short) tileAt(playerGridX, playerGridY);

			if (gridVal == 211 || gridVal == 219
					|| gridVal == 220 || gridVal == 247
					|| gridVal == 248 || gridVal == 255
					|| gridVal == 275 || gridVal == 276 || gridVal == 279
					|| gridVal == 280 || gridVal == 307 || gridVal == 308
					|| gridVal == 311 || gridVal == 312 || gridVal == 359
					|| gridVal == 361 || (gridVal >= 448 && gridVal <= 480)) {

				return 1;
			}
		} catch (Exception ex) {
			return 0;
		}
		return 0;
	}

	public byte enemyAttack(byte item, byte seconds) {

		if ((((System.currentTimeMillis() - lastShotTimes[item]) / 1000) >= seconds)) {
			lastShotTimes[item] = System.currentTimeMillis();
			return 1;
		}

		return 0;
	}

	public void paintFrame(Graphics g) {
		try {

			if (digits == null) {
				digits = new byte[4];
				for (byte k = 0; k < 4; k++) {

					digits[k] = 48;

				}
			}

			DirectGraphics dg = DirectUtils.getDirectGraphics(g);

			// Step-driven animation sequence
			if (step >= 0 && step < 20) {
				sprint();
				step++;
			} else if (step >= 20 && step < 22) {
				animId = 0;
			} else if (step >= 22 && step < 32) {
				updateKick();
				step++;
			} else if (step >= 32 && step < 35) {
				animId = 0;
			} else if (step >= 35 && step < 68) {
				sprint();
				step++;
			} else if (step >= 68 && step < 70) {
				animId = 0;
			} else if (step >= 70 && step < 73) {
				updateHit();
				digits[0] = 47;
				step++;
			} else if (step >= 73 && step < 80) {

				updateHit();
				digits[0] = 54;
				step++;
			} else if (step >= 80 && step < 82) {
				animId = 0;
			} else if (step >= 82 && step < 90) {
				updateSpecial();
				step++;

			} else if (step >= 90 && step < 105) {

				updateSpecial();
				digits[0] = 55;
				step++;
				if (step == 105) {
					animStep = 0;
				}

			} else if (step >= 105 && step < 160) {

				walk();

				step++;
				if (step == 156) {
					animStep = 0;
				}

			} else if (step >= 160 && step < 174) {

				updateDrop();

				step++;
				if (step == 173) {
					animStep = 0;
				}

			}

			else if (step >= 174 && step < 184) {

				sprint();

				step++;

			}

			else if (step >= 184 && step < 186) {
				animId = 0;
			} else if (step >= 186 && step < 188) {
				animId = 0;
			}

			else if (step >= 192 && step < 195) {

				digits[1] = 47;
				step++;
			} else if (step >= 195 && step < 198) {
				digits[1] = 54;
				step++;
			}

			else if (step >= 198 && step < 220) {
				sprint();
				step++;
			}

			else if (step >= 220 && step < 230) {
				walk();
				step++;

			} else if (step >= 230 && step < 236) {
				animId = 0;

			} else if (step >= 236 && step < 346) {
				crawl();
				step++;
			} else if (step >= 346 && step < 348) {
				animId = 0;
				animStep = 0;
				digits[1] = 0;

			} else if (step >= 348 && step < 358) {
				updateThrow();

				step++;

			}

			if (step >= 376 && step < 380) {

				animId = 0;
				digits[3] = 54;
				digits[1] = 1;
				step++;
				animStep = 0;

			}

			if (step >= 380 && step < 452) {
				sprint();
				step++;

			}

			if (step >= 452 && step < 454) {
				animId = 0;
				animStep = 0;

			}

			if (step >= 454 && step < 472) {
				updateJump();
				step++;
			}

			if (step >= 472 && step < 474) {
				animId = 0;
				animStep = 0;

			}

			if (step >= 474 && step < 520) {
				sprint();
				step++;
			}

			if (step >= 520 && step < 522) {
				animStep = 0;
				animId = 0;
				cloakOn = 0;

			}

			if (step >= 522 && step < 534) {

				updateHit();
				digits[1] = 0;
				step++;
			}

			else if (step >= 534) {
				animId = 0;
			}

			scrollView(playerX + jumpVelocity, playerY);

			flushDirty();

			if (step >= 358 && step < 368) {
				animId = 0;
				digits[1] += 4;
				drawSprite(700 + digits[1], 90, 57, 1, 0);
				step++;

			}

			if (step >= 368 && step < 372) {
				animId = 0;
				digits[2] = 47;
				digits[1] += 4;
				drawSprite(700 + digits[1], 90, 57, 1, 0);
				step++;

			}

			if (step >= 372 && step < 376) {
				animId = 0;
				digits[2] = 54;
				digits[3] = 47;
				digits[1] += 4;
				drawSprite(700 + digits[1], 90, 57, 1, 0);
				step++;

			}
			if (digits[1] <= 1) {
				drawSprite(955, 94, 73, digits[1], 0);
			}

			// cloakOn ^ 1 turns 0 into 1 and 1 into 0.
			drawSprite(playerX + screenWidth / 2, playerY + 54, animId, cloakOn ^ 1, facing);

			drawSprite(445, 94, digits[0], 1, 0);
			drawSprite(585, 78, digits[1], 1, 0);
			drawSprite(735, 110, digits[2], 1, 0);
			drawSprite(755, 110, digits[3], 1, 0);
			drawSprite(895, 110, 48, 1, 0);
			drawSprite(915, 110, 48, 1, 0);

			if (weapon == 1) {
				drawSprite(cameraX + 7, cameraY - 11, 57, 1, 0);
			}

			// flush and present backbuffer
			blitBuffer(dg, 0, 0);

			if (step >= 186 && step < 188) {
				g.setStrokeStyle(Graphics.SOLID);
				g.setColor(0xA40000);
				g.drawLine(32, 49, 104, 27);
				g.setColor(0xFF0000);
				g.drawLine(32, 49, 104, 25);

				g.setColor(0x8C0000);
				g.drawLine(32, 49, 104, 23);
			} else if (step >= 188 && step <= 192) {
				g.setStrokeStyle(Graphics.SOLID);
				g.setColor(0xA40000);
				g.drawLine(32, 49, 104, 27);
				g.setColor(0xFF0000);
				g.drawLine(32, 49, 104, 25);

				g.setColor(0x8C0000);
				g.drawLine(32, 49, 104, 23);

				g.setStrokeStyle(Graphics.DOTTED);
				g.setColor(0xFFFFFF);
				g.drawLine(32 + ((step & 3) * 18), 79 - ((step & 3) * 6) - 30, 50 + ((step & 3) * 18), 73 - ((step & 3) * 6) - 30);

				step++;

			}
			paintHud(g);

			drawHint(g);

		} catch (Exception ex) {
		}
	}




    // Training hints drawn over the play field
    public void drawHint(Graphics g) {
        g.setFont(font);
        g.setColor(0xffffff);

        if (step >= 20 && step < 22) {
            g.drawString("Press 2 to climb.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
        } else if (step >= 32 && step < 35) {
            if (weapon == 0) {
                g.drawString("Plasma Caster selected.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            } else if (weapon == 1) {
                g.drawString("Disc selected.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            } else {
                g.drawString("Current weapon : Claws.", (screenWidth >> 1), 102, g.TOP|g.HCENTER); 
            }
            g.drawString("Press 0 to cycle weapons.", (screenWidth >> 1), 114, g.TOP|g.HCENTER); 
        } else if (step >= 68 && step < 70) {
            g.drawString("To strike a human,", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("press 5.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
        } else if (step >= 80 && step < 82) {
            g.drawString("Press 5 to extract", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("the trophy.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
        } else if (step >= 184 && step < 186) {
            if (weapon == 0) {
                g.drawString("Press 5 to activate", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
                g.drawString("the weapon.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
            } else {
                g.drawString("Press 0 to select", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
                g.drawString("Plasma Caster.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
            }
        } else if (step >= 186 && step < 188) {
            g.drawString("Once activated, the", (screenWidth >> 1), 78, g.TOP|g.HCENTER);
            g.drawString("Plasma Caster will lock", (screenWidth >> 1), 90, g.TOP|g.HCENTER);
            g.drawString("onto the nearest enemy.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("Press 5 to Fire.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
        } else if (step >= 230 && step < 236) {
            g.drawString("Press 8 to crouch.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
        } else if (step >= 346 && step < 348) {
            if (weapon == 1) {
                g.drawString("Press 5 to throw.", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            } else {
                g.drawString("Press 0 to select", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
                g.drawString("Discs.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
            }
        }
        
        if (step >= 452 && step < 454) {
            g.drawString("Press 2 to jump", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("past spike pits.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
        }
        
        if (step >= 472 && step < 474) {
            g.drawString("Press 9 to activate", (screenWidth >> 1), 78, g.TOP|g.HCENTER);
            g.drawString("Cloaking. Helps to run", (screenWidth >> 1), 90, g.TOP|g.HCENTER);
            g.drawString("past enemies without", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("being detected.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
        }

        if (step >= 520 && step < 522) {
            if (weapon == 2) {
                g.drawString("Press 5 to activate", (screenWidth >> 1), 90, g.TOP|g.HCENTER);
                g.drawString("switch. Switches activate", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
                g.drawString("moving railings.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
            } else {
                g.drawString("Press 0 to switch", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
                g.drawString("to Claws.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);
            }
        } else if (step >= 534) {
            g.drawString("Training completed.", (screenWidth >> 1), 90, g.TOP|g.HCENTER);
            g.drawString("Press Left soft-key", (screenWidth >> 1), 102, g.TOP|g.HCENTER);
            g.drawString("to start mission.", (screenWidth >> 1), 114, g.TOP|g.HCENTER);            
        }

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(0x000000);
		g.drawString("T R A I N I N G", (screenWidth >> 1), 16, g.TOP|g.HCENTER);
    }

    public void handleKey(int key) {

        if (step >= 20 && step < 22) {
            // Player must climb the wall
            if (key == -1 || key == KEY_NUM2) {
                step = 22;
                animStep = 0;
            }

        } else if (step >= 32 && step < 35) {
            if (key == KEY_NUM0) {
                if (weapon < 2) {
                    weapon ++;
                } else {
                    weapon = 0;
                }
                step ++;
                animStep = 0;
            }

        } else if (step >= 68 && step < 70) {
            if (key == KEY_NUM5) {
                step = 70;
                animStep = 0;
            }

        } else if (step >= 80 && step < 82) {
            if (key == KEY_NUM5) {
                step = 82;
                animStep = 0;
            }

        } else if (step >= 184 && step < 186) {
            if (key == KEY_NUM0) {
                weapon = 0;
            }
            if (weapon == 0 && key == KEY_NUM5) {
                step = 186;
            }

        } else if (step >= 186 && step < 188) {
            if (key == KEY_NUM5) {
                step = 188;
            }

        } else if (step >= 230 && step < 236) {
            if (key == KEY_NUM8 || key == -2) {
                animId = 39;
                step = 236;
            }

        } else if (step >= 346 && step < 348) {
            if (key == KEY_NUM0) {
                weapon = 1;
            }
            if (weapon == 1 && key == KEY_NUM5) {
                step = 348;
            }
        }
        
        if (step >= 452 && step < 454) {
            if (key == KEY_NUM2 || key == -1) {
                step = 454;
            }
        }

        if (step >= 472 && step < 474) {
            if (key == KEY_NUM9) {
                cloakOn = 1;
                step = 474;
            }
        }

        if (step >= 520 && step < 522) {
            if (key == KEY_NUM0) {
                weapon = 2;
            }
            if (key == KEY_NUM5 && weapon == 2) {
                step = 522;
            }
        }

    }

    public void allocBuffers(int sw, int sh) {
        bufferTilesW = sw + 2;
        bonusTimer = sh + 2;
        bufferWidth = bufferTilesW << 3;
        bufferHeight = bonusTimer << 3;
        pixelBuffer = new short[bufferWidth * bufferHeight];
        dirtyRects = new short[256];
    }

    public void releaseBuffers() {
        pixelBuffer = null;
        dirtyRects = null;
        objects = null;
        enemies = null;
        lastShotTimes = null;
        objectFlags = null;
        deadFlags = null;
        System.gc();
    }

    private void drawTiles(int x0, int y0, int w, int h, int compare) {
        int idx, t;

        // where the wrapping buffer is split, in tiles
        t = (scrollSpeed >> 3) % bufferTilesW;
        final int BR = (rotation >> 3) % bonusTimer;
        final int cbx = t;

        t = (scrollSpeed & 7) * bonusTimer >> 3;
        final int scy = t;

        t = (rotation & 7) * bufferTilesW >> 3;
        final int bcx = t;

        // Handy geometry facts:
        //  tile size is 8x8 pixels
        final int TW = 8, TH = 8;

        int cur_r = y0;
        int cur_c;

        int rr = (scrollSpeed >> 3) - cbx; // map tile at the buffer's origin
        int rc = (rotation >> 3) - BR;

        final byte[][] t_b = tileCache;
        final short[] t_s = pixelBuffer;
        final short[] pal_s = palettes[0];


        while (h > 0) {
            int tHeight = TH - (cur_r & (TH - 1));
            // don't overdraw bottom
            if (tHeight > h) { tHeight = h; }

            cur_c = x0;
            int tleft = w;
            while (tleft > 0) {
                int tWidth = TW - (cur_c & (TW - 1));
                if (tWidth > tleft) { tWidth = tleft; }
                tleft -= tWidth;

                int wmap0, wmap1;

                wmap0 = rr + (cur_c >> 3);
                wmap1 = rc + (cur_r >> 3);

                // tiles before the split belong to the next map column / row
                if (cur_c >> 3 < cbx || cur_c >> 3 == cbx && cur_r >> 3 < scy) { wmap0 += bufferTilesW; }

                if (cur_r >> 3 < BR || cur_r >> 3 == BR && cur_c >> 3 < bcx) { wmap1 += bonusTimer; }

                final int tmapidx = wmap0 + mapWidth * wmap1;
                int t_no = mapData[tmapidx];
                if (compare != 0)
                {
                    // skip tiles equal to the one at the compared map position
                    if (t_no == mapData[tmapidx + compare]) {
                        cur_c += tWidth;
                        if (cur_c >= bufferWidth) { cur_c -= bufferWidth; }
                        continue;
                    }

                }

                idx = cur_c + bufferWidth * cur_r;
                int cd = 0;

                int sidx = 0;
                int jscip = TW - tWidth;
                int pitch = bufferWidth - tWidth;

                if (t_no >= 0 && t_no < hitMask.length) {
                    // single colour tile
                    cd = pal_s[hitMask[t_no & 0x7fff] & 0xff];
                    int hy;
                    switch (tWidth) {
                        case 8: t_s[idx++] = (short) cd;
                        case 7: t_s[idx++] = (short) cd;
                        case 6: t_s[idx++] = (short) cd;
                        case 5: t_s[idx++] = (short) cd;
                        case 4: t_s[idx++] = (short) cd;
                        case 3: t_s[idx++] = (short) cd;
                        case 2: t_s[idx++] = (short) cd;
                        case 1: t_s[idx++] = (short) cd;
                    }
                    for (hy = 1; hy < tHeight; hy++) {
                        idx += pitch;
                        switch (tWidth) {
                            case 8: t_s[idx++] = (short) cd;
                            case 7: t_s[idx++] = (short) cd;
                            case 6: t_s[idx++] = (short) cd;
                            case 5: t_s[idx++] = (short) cd;
                            case 4: t_s[idx++] = (short) cd;
                            case 3: t_s[idx++] = (short) cd;
                            case 2: t_s[idx++] = (short) cd;
                            case 1: t_s[idx++] = (short) cd;
                        }
                    }
                } else if ((t_no & 0x08000) == 0) {
                    // plain tile
                    final byte d[] = t_b[t_no];

                    int trimun = cur_r & (TH - 1);
                    if (trimun != 0) {
                        // skip to this offset
                        sidx += trimun * 8;
                    }
                    int hy;

                    sidx += cur_c & (TW - 1);
                    switch (tWidth) {
                        case 8: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 7: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 6: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 5: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 4: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 3: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 2: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        case 1: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                    }
                    sidx += jscip;
                    for (hy = 1; hy < tHeight; hy++) {
                        idx += pitch;
                        switch (tWidth) {
                            case 8: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 7: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 6: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 5: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 4: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 3: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 2: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                            case 1: t_s[idx++] = pal_s[d[sidx++] & 0xff];
                        }
                        sidx += jscip;
                    }
                } else {
                    // horizontally flipped tile
                    final byte d[] = t_b[t_no & 0x7fff];
                    int trimun = cur_r & (TH - 1);

                    if (trimun != 0) {
                        // skip to this offset
                        sidx += trimun * 8;
                    }

                    int hy;
                    sidx += TW - 1 - (cur_c & (TW - 1));
                    switch (tWidth) {
                        case 8: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 7: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 6: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 5: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 4: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 3: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 2: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        case 1: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                    }
                    sidx += TW + tWidth;
                    for (hy = 1; hy < tHeight; hy++) {
                        idx += pitch;
                        switch (tWidth) {
                            case 8: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 7: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 6: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 5: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 4: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 3: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 2: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                            case 1: t_s[idx++] = pal_s[d[sidx--] & 0xff];
                        }
                        sidx += TW + tWidth;
                    }
                }

                cur_c += tWidth;
                if (cur_c >= bufferWidth) { cur_c -= bufferWidth; }
            }

            h -= tHeight;
            cur_r += tHeight;
            if (cur_r >= bufferHeight) { cur_r -= bufferHeight; }
        }
    }

    public void vscroll(int x0, int y0, int w, int h) {

        if (x0 < cameraX - 16) {
            w -= cameraX - 16 - x0;
            x0 = cameraX - 16;
        }

        if (x0 + w > cameraX + bufferWidth) {
            w = cameraX + bufferWidth - x0;
        }

        if (w <= 0) { return; }

        if (y0 < cameraY - 16) {
            h -= cameraY - 16 - y0;
            y0 = cameraY - 16;
        }

        if (y0 + h > cameraY + bufferHeight) {
            h = cameraY + bufferHeight - y0;
        }

        if (h <= 0) { return; }

        drawTiles(x0 % bufferWidth, y0 % bufferHeight, w, h, 0);
        return;
    }

    private int clamp(int num, int mn, int mx) {
        if (num < mn) { return mn; }

        if (num > mx) { return mx; }

        return num;
    }

    public void centerView(int x0, int y0) {
        cameraX = (short) clamp(x0, 0, mapWidth2 - bufferWidth + 16);
        cameraY = (short) clamp(y0, 0, mapHeight - bufferHeight + 16);
        scrollSpeed = (short) clamp(x0 - 8, 0, mapWidth2 - bufferWidth);
        rotation = (short) clamp(y0 - 8, 0, mapHeight - bufferHeight);
        drawTiles(0, 0, bufferWidth, bufferHeight, 0);
    }

    public void scrollView(int sx, int sy) {

        sx = clamp(sx, 0, mapWidth2 - bufferWidth + 16);

        while (cameraX > sx) {
            int x;
                x = cameraX - 1 & ~7;

            int dx = cameraX - x;
            if (dx > cameraX - sx) { dx = cameraX - sx; }
            cameraX -= dx;

            if (cameraX >= 8 && cameraX < mapWidth2 - bufferWidth + 8) {
                scrollSpeed -= dx;

                int d0 = (scrollSpeed & 7) * bonusTimer & ~7;
                int d1 = ((scrollSpeed & 7) + dx) * bonusTimer & ~7;

                drawTiles((scrollSpeed & ~7) % bufferWidth, d0, 8, d1 - d0, bufferTilesW);
            }
        }

        while (cameraX < sx) {
            int x;
                x = cameraX + 8 & ~7;


            int dx = x - cameraX;
            if (dx > sx - cameraX) { dx = sx - cameraX; }
            cameraX += dx;

            if (cameraX > 8 && cameraX <= mapWidth2 - bufferWidth + 8) {
                int d0 = (scrollSpeed & 7) * bonusTimer & ~7;
                int d1 = ((scrollSpeed & 7) + dx) * bonusTimer & ~7;
                int ss0 = scrollSpeed;
                scrollSpeed += dx;

                drawTiles((ss0 & ~7) % bufferWidth, d0, 8, d1 - d0, -bufferTilesW);
            }
        }

        sy = clamp(sy, 0, mapHeight - bufferHeight + 16);

        while (cameraY > sy) {
            int y;

                y = cameraY - 1 & ~7;


            int dy = cameraY - y;
            if (dy > cameraY - sy) { dy = cameraY - sy; }
            cameraY -= dy;

            if (cameraY >= 8 && cameraY < mapHeight - bufferHeight + 8) {
                rotation -= dy;

                int d0 = (rotation & 7) * bufferTilesW & ~7;
                int d1 = ((rotation & 7) + dy) * bufferTilesW & ~7;

                drawTiles(d0, (rotation & ~7) % bufferHeight, d1 - d0, 8, mapWidth * bonusTimer);
            }
        }

        while (cameraY < sy) {
            int y;

                y = cameraY + 8 & ~7;


            int dy = y - cameraY;
            if (dy > sy - cameraY) { dy = sy - cameraY; }
            cameraY += dy;

            if (cameraY > 8 && cameraY <= mapHeight - bufferHeight + 8) {
                int d0 = (rotation & 7) * bufferTilesW & ~7;
                int d1 = ((rotation & 7) + dy) * bufferTilesW & ~7;
                int ss0 = rotation;
                rotation += dy;

                drawTiles(d0, (ss0 & ~7) % bufferHeight, d1 - d0, 8, -mapWidth * bonusTimer);
            }
        }
    }

    public void drawSprite(int x0, int y0, int tid, int paid, int mode) {
        final byte T_TILES[] = frameBounds[tid];
        final short PAL[] = palettes[paid];

        // drawn size, anchor offset and source steps for the chosen transform
        int w = 0, h = 0;
        int dx = 0, dy = 0;
        int stepX = 0, stepY = 0;
        int idx = 0;
        int t;

        switch (mode) {
            case 0:
                w = T_TILES[0];
                h = T_TILES[1];
                dx = T_TILES[2];
                dy = T_TILES[3];
                stepX = 1;
                stepY = w;
                idx = 0;
                break;

            case 1:
                w = T_TILES[1];
                h = T_TILES[0];
                dx = T_TILES[1] - T_TILES[3];
                dy = T_TILES[2];
                stepX = -h;
                stepY = 1;
                idx = T_TILES[0] * (T_TILES[1] - 1);
                break;

            case 2:
                w = T_TILES[0];
                h = T_TILES[1];
                dx = T_TILES[0] - T_TILES[2];
                dy = T_TILES[1] - T_TILES[3];
                stepX = -1;
                stepY = -w;
                idx = T_TILES[0] * T_TILES[1] - 1;
                break;

            case 3:
                w = T_TILES[1];
                h = T_TILES[0];
                dx = T_TILES[3];
                dy = T_TILES[0] - T_TILES[2];
                stepX = h;
                stepY = -1;
                idx = T_TILES[0] - 1;
                break;

            case 4:
                w = T_TILES[0];
                h = T_TILES[1];
                stepX = -1;
                stepY = w;
                dx = T_TILES[0] - T_TILES[2];
                dy = T_TILES[3];
                idx = T_TILES[0] - 1;
                break;

            case 5:
                w = T_TILES[0];
                h = T_TILES[1];
                dx = T_TILES[2];
                dy = T_TILES[1] - T_TILES[3];
                stepX = 1;
                stepY = -w;
                idx = T_TILES[0] * (T_TILES[1] - 1);
                break;

            case 6:
                w = T_TILES[1];
                h = T_TILES[0];
                dx = T_TILES[3];
                dy = T_TILES[2];
                stepX = h;
                stepY = 1;
                idx = 0;
                break;

            case 7:
                w = T_TILES[1];
                h = T_TILES[0];
                dx = T_TILES[1] - T_TILES[3];
                dy = T_TILES[0] - T_TILES[2];
                stepX = -h;
                stepY = -1;
                idx = T_TILES[0] * T_TILES[1] - 1;
                break;

            default:
                break;
        }

        x0 = x0 - dx;
        y0 = y0 - dy;

        if (x0 < cameraX) {
            idx += (cameraX - x0) * stepX;
            w -= cameraX - x0;
            x0 = cameraX;
        }

        if (x0 + w > cameraX + bufferWidth) {
            w = cameraX + bufferWidth - x0;
        }

        if (w <= 0) { return; }

        if (y0 < cameraY) {
            idx += (cameraY - y0) * stepY;
            h -= cameraY - y0;
            y0 = cameraY;
        }

        if (y0 + h > cameraY + bufferHeight) {
            h = cameraY + bufferHeight - y0;
        }

        if (h <= 0) { return; }

        // position inside the wrapping buffer
        x0 %= bufferWidth;
        y0 %= bufferHeight;

        int ridx = idx + 4; // skip header

        int y = y0;
        // part of a row before and after the buffer's right edge
        int firstW, wrapW = 0;

        if (x0 + w > bufferWidth) {
            firstW = bufferWidth - x0;
            wrapW = w - firstW;
        } else {
            firstW = w;
        }

        for (int tw = 0; tw < h; tw++) {
            if (y >= bufferHeight) { y -= bufferHeight; }

            idx = x0 + y * bufferWidth;
            int de = idx + firstW;
            while (idx < de) {
                if ((t = T_TILES[ridx]) != 0) {
                    pixelBuffer[idx] = PAL[t & 0x00ff];
                }
                idx++;
                ridx += stepX;
            }
            idx -= bufferWidth;
            de = idx + wrapW;
            while (idx < de) {
                if ((t = T_TILES[ridx]) != 0) {
                    pixelBuffer[idx] = PAL[t & 0x00ff];
                }
                idx++;
                ridx += stepX;
            }
            y++;
            ridx += stepY - w * stepX;
        }

        dirtyRects[dirtyCount++] = (short) h;
        dirtyRects[dirtyCount++] = (short) w;
        dirtyRects[dirtyCount++] = (short) y0;
        dirtyRects[dirtyCount++] = (short) x0;
    }

    public void flushDirty() {
        while (dirtyCount > 0) {
            drawTiles(dirtyRects[--dirtyCount], dirtyRects[--dirtyCount], dirtyRects[--dirtyCount], dirtyRects[--dirtyCount], 0);
        }
    }

    public void blitBuffer(DirectGraphics g, int ox, int oy) {
        int ty, px;

        for (ty = -cameraY % bufferHeight; ty < bufferHeight - 16; ty += bufferHeight) {
            for (px = -cameraX % bufferWidth; px < bufferWidth - 16; px += bufferWidth) {
                g.drawPixels(pixelBuffer, false, 0, bufferWidth, ox + px, oy + ty, bufferWidth, bufferHeight, 0, 444);
            }
        }
    }

    //</editor-fold>
}
//</editor-fold>
