import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

//<editor-fold defaultstate="collapsed" desc="Main Program Class">
public class GameScreen extends FullCanvas implements Runnable {

    //<editor-fold defaultstate="collapsed" desc="Declarations">
    public GameMIDlet midlet;
    public short screenWidth; // Screen Width
    public short screenHeight; // Screen Height
    /**
     * Divisor used to turn the screen size into buffer tiles in initLevel.
     */
    public byte tileSize = 8; // Tile Size
    /**
     * Raw key code, 0 meaning none. Arrow keys arrive as negative codes.
     */
    public int lastKey = 0x0000; // Last Pressed Key
    public byte mode; // Current Mode
//<editor-fold defaultstate="collapsed" desc="UI Variables">
    public int step;
    public Image image; // Current Image
    public Font font; // Used Font
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Game Variables">
    public static byte cacheFlag;
    public static byte continueFlag = 0;
    public static byte resumeFlag = 1;
    public static byte gameFlag = 0; // Level state
    public static String[] labels;
    public byte pendingFlag = 0; // Pending State Flag
    public static byte levelIndex = 0; // Current Level Index
    public static byte health = 100;
    public static byte bonusCount = 10;
    public static byte bombCount = 10;
    public static byte hintCount = 10;
    public static byte bonus = 0x0000;
    public static long elapsed;
    public byte cheat = 0x0000; // Current Cheat Mode
    public static byte extraScore = 0x0000;
    public static byte coins = 0x0000;
    public static short bonusCounter = 0x0000;
    public static short screenWidth2 = 0x0160;
    public static byte hits = 0x0000;
    /**
     * Selects the key-5 action: 0 launches, 1 uses a bonus, anything else starts state 6.
     */
    public static byte difficulty = 2;
    public static short ammo = 20;
    public static short hitX;
    public static short hitY;
    public static short ballX;
    public static byte counterFlag = 0;
    public static short curX;
    public static short curY;
    public static long startTime = 0x0000; // Start Time Stamp
    public static long elapsed2 = 0x0000; // Elapsed Time
    public static long totalScore; // Total Player Score
    public static short playerX = 0;
    public static short playerY = 0;
    public static byte animId; // Current animation id
    public static byte facing; // Character Direction
// 4=West
// 0=East
    public static byte subState; // Character State
    /**
     * Horizontal camera lead, kept within -32..32 by update().
     */
    public static byte jumpVelocity;
    public static byte maxLevel; // Highest Level
    public static byte music; // Current Music Number
    public static long levelScore; // Level Score
    public static byte soundOn = 1; // Sound State (on/off)
    public static Sound bgm; // Current Music
    public static Sound deadSound; // Current Sound
    /**
     * Its length caps how many bytes loadSound reads.
     */
    public static byte[] soundBuffer = new byte[50]; // Sound Buffer
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="vars1">
    public byte countdown = -1;
    public byte idleTicks = 0; // Idle Time Ticker
    public static byte spareFlag = 0;
    public static byte pauseFlag = 0;
    public byte frameCount;
    public byte loadedCount; // Loaded level counter
    public boolean dirty;
    public byte particleX;
    public byte particleY;
    public byte particleDX;
    public byte particleDY;
    public byte particleLife;
    public byte flashTimer = 0;
    public byte attackFlag;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="vars3">
    public static String[] characterNames = {"Abi", "Sek", "Var", "Pat", "Kur"};
    public static long[] highScores = {2500L, 2000L, 1500L, 1000L, 500L}; // High Scores
    public byte lastAction = 0; // Last character action
    public byte animFrame; // Animation frame
    public byte bounceCount = 0;
    public byte guardFlag;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Rounded Stuff">
    public static byte timerFlag = 0; // Runs the timer update when 1
    public short[][] sprites;
    public short[][] enemies;
    public long[] lastShotTimes;
    public byte[] heights;
    public byte[][] deadFlags;
    public byte animFrame2;
    public byte targetIndex = -1;
    public static byte gemCount = 0; // Gem Count
    public static byte coinCount = 0; // Coin Count
    public byte lastDir = -1; // Previous Move Direction
    public byte waitTimer;
    public byte blocks;
    public byte ringRadius;
    public byte facing2 = 1;
    public byte bossDone = 0;
    public static byte shotFlag = 0;
    public static byte loadFlag = 0;
    //</editor-fold>

    public short[][] levelGrid;
    public byte bulletIdx;
    public byte[] bulletState;
    public byte[] bulletDX;
    public byte[] bulletDY;
    public byte[] digits;

    //<editor-fold defaultstate="collapsed" desc="Grid Data">
    private short[] pixelBuffer; // Pixel Data
    private int bufferTilesW; // Buffer Width (Tiles)
    private int bonusTimer;
    private int bufferWidth; // Buffer Width (Pixels)
    private int bufferHeight; // Buffer Height (Pixels)
    private int scrollSpeed;
    private int rotation;
    public int cameraX; // Viewport X
    public int cameraY; // Viewport Y
    private short[] dirtyRects; // Dirty Rectangles
    private int dirtyCount; // Count of Dirty Rects
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Optimized Stuff">
    public byte[][] tileCache;
    public byte[] hitMask;
    public byte[][] frameBounds;
    public short[][] palettes;
    public short[] mapData;
    public int mapWidth;
    public int heightTiles;
    public int mapWidth2;
    public int mapHeight;
//</editor-fold>

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Game Methods">
    public GameScreen(GameMIDlet gameMidlet) {
        this.midlet = gameMidlet;
        this.screenWidth = (short) getWidth();
        this.screenHeight = (short) getHeight();
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        loadRecords();
        this.animFrame = 0;
        new Thread(this).start();
    }

    //called when app loses focus
    public void hideNotify() {
        // Stop all sounds
        stopSounds();
        // if in game pause it
        if (mode == 40 || mode == 50) {
            resumeFlag = 0;
            mode = 3;
            continueFlag = 1;
            frameCount = 0;
        }
    }

    /**
     * The loop never exits. Game logic advances only in mode 50, but the screen is repainted on
     * every pass in every mode.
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
            // The 1 ms sleep yields the CPU to other threads. An interrupt is ignored and the loop
            // carries on.
            try {
                // pauses thread for milliseconds to give other groups a chance
                Thread.sleep(1);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Reads at most buffer.length bytes in one call, so a sound longer than soundBuffer (50 bytes)
     * is cut short. An empty resource makes read return -1, and the array allocation then throws.
     * A missing resource throws on the read. The caller handles both.
     */
    public static Sound loadSound(GameMIDlet midlet, String name, byte[] buffer) throws Exception {
        // create a new data stream to read sound file
        DataInputStream dis = new DataInputStream(midlet.getClass().getResourceAsStream(name));
        // read data to sound array
        byte[] data = new byte[dis.read(buffer)];
        // Copies only the bytes actually read, so the Sound gets exactly that length.
        System.arraycopy(buffer, 0, data, 0, data.length);
        // create a new sound object (format 1)
        Sound sound = new Sound(data, 1);
        dis.close();
        return sound;
    }

    /**
     * deadSound is cleared so a fresh one must be loaded. bgm is only stopped and stays available
     * for reuse.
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
        try {
            // Free up memory
            releaseBuffers();
            // System.gc only requests a collection. Requesting one between stages gives each large
            // allocation a chance to reuse memory freed by the stage before it.
            System.gc();
            Runtime.getRuntime().gc();
            loadAssets();
            System.gc();
            Runtime.getRuntime().gc();
            loadLevel();
            System.gc();
            Runtime.getRuntime().gc();
            // Sizes are whole tiles, and integer division drops partial tiles: a 180x208 screen
            // with 8-pixel tiles gives 22x26.
            allocBuffers(screenWidth / tileSize, screenHeight / tileSize);
            // Clears any key held during loading so it is not applied on the first update.
            lastKey = 0;
            step = 0xFF00;
            subState = 0;
            // The default start is x 255 on level 0 and x -50 on others. The branches below
            // override it for some levels.
            playerX = (short) (levelIndex == 0 ? 255 : -50);
            jumpVelocity = 32;
            facing = 0;
            // Start position per level
            if (levelIndex == 4) {
                playerX = 850;
                playerY = 5;
                facing = 4;
                // The lead starts at -32 to match facing 4. Otherwise update() would swing it from
                // +32 over 64 ticks and the camera would slide.
                jumpVelocity = -32;
            } else if (levelIndex == 5) {
                playerY = -11;
            } else if (levelIndex == 6) {
                playerX = 571;
                playerY = 53;
            } else if (levelIndex == 7) {
                playerY = 5;
            } else {
                // Level 3 with music 0 starts in subState 17, which the update() dispatch leaves
                // untouched.
                if (levelIndex == 3 && music == 0) {
                    playerX = -50;
                    playerY = -64;
                    step = -2;
                    subState = 17;
                } else {
                    playerY = 53;
                }
            }
            animId = 0;
            applyStageSetup();
            // countdown is the upward look offset, 0..30. A value of -1 turns it off: update()
            // neither adds to it nor subtracts it.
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
     * Restores per-run counters. difficulty 2 selects the plain action for key 5, and timerFlag 0
     * stops updateTimer calls.
     */
    public void resetSettings() {
        // Reset game misc data
        health = (mode == 51) ? (byte) 80 : (byte) 100;
        health = 100;
        bonusCount = (mode == 51) ? (byte) 3 : (byte) 3;
        bombCount = (mode == 51) ? (byte) 6 : (byte) 6;
        hintCount = (mode == 51) ? (byte) 6 : (byte) 6;
        extraScore = 0;
        coins = 0;
        bonusCounter = 0;
        hits = 0;
        difficulty = 2;
        timerFlag = 0;
    }
    // Run each step of game logic
    public void update() {
        try {
            updateStage();
            // Accepts both numeric keys and the negative arrow codes (-1 up, -2 down, -3 left, -4
            // right).
            if (lastKey != 0 && subState <= 0) {
                if (lastKey == Canvas.KEY_NUM2 || lastKey == -1) {
                    if (subState == -2) {
                        // ammo moves in steps of 5. Starting from 20, it stays within -65..65: 20
                        // - 17*5 = -65 and 60 + 5 = 65.
                        if (ammo > -65) {
                            ammo -= 5;
                        }
                    } else if (subState == -1) {
                        if (checkSlope() != 3) {
                            subState = 0;
                            animId = 0;
                            lastKey = 0;
                        }
                    } else if (tileAt((byte) 4, (byte) -8) != 178 && tileAt((byte) 4, (byte) -8) != 179 && tileAt((byte) 4, (byte) -8) != 180 && tileAt((byte) 4, (byte) -8) != 181 && tileAt((byte) 4, (byte) -8) != 182 && tileAt((byte) 4, (byte) -8) != 210 && tileAt((byte) 4, (byte) -8) != 211 && tileAt((byte) 4, (byte) -8) != 212 && tileAt((byte) 4, (byte) -8) != 213 && tileAt((byte) 4, (byte) -8) != 214 && tileAt((byte) 4, (byte) -8) != 458 && tileAt((byte) 4, (byte) -8) != 459 || tileAt((byte) -8, (byte) -8) != 178 && tileAt((byte) -8, (byte) -8) != 179 && tileAt((byte) -8, (byte) -8) != 180 && tileAt((byte) -8, (byte) -8) != 181 && tileAt((byte) -8, (byte) -8) != 182 && tileAt((byte) -8, (byte) -8) != 210 && tileAt((byte) -8, (byte) -8) != 211 && tileAt((byte) -8, (byte) -8) != 212 && tileAt((byte) -8, (byte) -8) != 213 && tileAt((byte) -8, (byte) -8) != 214 && tileAt((byte) -8, (byte) -8) != 458 && tileAt((byte) -8, (byte) -8) != 459) {
                        if (checkSlope() != 3) {
                            if (facing == 0) {
                                // The range 448..480 inclusive blocks just like the listed ids.
                                // The facing-0 and facing-4 branches mirror each other, with +8/-8
                                // offsets and their own id lists.
                                if (tileAt((byte) 8, (byte) -16) != 219 && tileAt((byte) 8, (byte) -16) != 247 && tileAt((byte) 8, (byte) -16) != 275 && tileAt((byte) 8, (byte) -16) != 279 && tileAt((byte) 8, (byte) -16) != 307 && tileAt((byte) 8, (byte) -16) != 311 && tileAt((byte) 8, (byte) 4) != 479 && (tileAt((byte) 8, (byte) -16) < 448 || tileAt((byte) 8, (byte) -16) > 480)) {
                                    if (checkSlope() != 1 && checkSlope() != 2 && tileAt((byte) 8, (byte) -8) != 219 && tileAt((byte) 8, (byte) -8) != 247 && tileAt((byte) 8, (byte) -8) != 275 && tileAt((byte) 8, (byte) -8) != 279 && tileAt((byte) 8, (byte) -8) != 307 && tileAt((byte) 8, (byte) -8) != 311 && (tileAt((byte) 8, (byte) -8) < 448 || tileAt((byte) 8, (byte) -8) > 480)) {
                                        if (tileAt((byte) 8, (byte) 6) != 219 && tileAt((byte) 8, (byte) 6) != 247 && tileAt((byte) 8, (byte) 6) != 275 && tileAt((byte) 8, (byte) 6) != 279 && tileAt((byte) 8, (byte) 6) != 307 && tileAt((byte) 8, (byte) 6) != 311 && tileAt((byte) 8, (byte) 6) != 359 && tileAt((byte) 8, (byte) 6) != 361 && (tileAt((byte) 8, (byte) 6) < 448 || tileAt((byte) 8, (byte) 6) > 480)) {
                                            // Coming from -3 selects state 5 instead of 4.
                                            // animFrame is reset so the new action starts at its
                                            // first frame.
                                            if (subState == -3) {
                                                subState = 5;
                                                animFrame = 0;
                                            } else {
                                                subState = 4;
                                                animFrame = 0;
                                            }
                                        } else {
                                            animFrame = 0;
                                            subState = 2;
                                        }
                                    } else {
                                        animFrame = 0;
                                        subState = 1;
                                    }
                                }
                            } else if (tileAt((byte) -8, (byte) -16) != 220 && tileAt((byte) -8, (byte) -16) != 248 && tileAt((byte) -8, (byte) -16) != 255 && tileAt((byte) -8, (byte) -16) != 276 && tileAt((byte) -8, (byte) -16) != 280 && tileAt((byte) -8, (byte) -16) != 308 && tileAt((byte) -8, (byte) -16) != 312 && tileAt((byte) -8, (byte) 4) != 479 && (tileAt((byte) -8, (byte) -16) < 448 || tileAt((byte) -8, (byte) -16) > 480)) {
                                if (checkSlope() != 1 && checkSlope() != 2 && tileAt((byte) -8, (byte) -8) != 220 && tileAt((byte) -8, (byte) -8) != 248 && tileAt((byte) -8, (byte) -8) != 255 && tileAt((byte) -8, (byte) -8) != 276 && tileAt((byte) -8, (byte) -8) != 280 && tileAt((byte) -8, (byte) -8) != 308 && tileAt((byte) -8, (byte) -8) != 312 && (tileAt((byte) -8, (byte) -8) < 448 || tileAt((byte) -8, (byte) -8) > 480)) {
                                    if (tileAt((byte) -8, (byte) 6) != 220 && tileAt((byte) -8, (byte) 6) != 248 && tileAt((byte) -8, (byte) 6) != 255 && tileAt((byte) -8, (byte) 6) != 276 && tileAt((byte) -8, (byte) 6) != 280 && tileAt((byte) -8, (byte) 6) != 308 && tileAt((byte) -8, (byte) 6) != 312 && tileAt((byte) -8, (byte) 6) != 359 && tileAt((byte) -8, (byte) 6) != 361 && (tileAt((byte) -8, (byte) 6) < 448 || tileAt((byte) -8, (byte) 6) > 480)) {
                                        if (subState == -3) {
                                            subState = 5;
                                            animFrame = 0;
                                        } else {
                                            subState = 4;
                                            animFrame = 0;
                                        }
                                    } else {
                                        animFrame = 0;
                                        subState = 2;
                                    }
                                } else {
                                    animFrame = 0;
                                    subState = 1;
                                }
                            }
                        }
                    } else {
                        subState = -3;
                        updateGuard();
                    }
                } // Character moves left
                else if (lastKey == Canvas.KEY_NUM4 || lastKey == -3) {
                    facing = 4;
                    targetIndex = -1;
                    // attackFlag counts ticks with a horizontal key held. At 10 while in subState
                    // 0 it switches to -4 and resets. Because it is a byte, in other states it
                    // wraps from 127 to -128 and needs 138 more ticks to reach 10.
                    ++attackFlag;
                    if (attackFlag >= 10 && subState == 0) {
                        subState = -4;
                        attackFlag = 0;
                    }
                    if (subState == -3) {
                        subState = 3;
                        animFrame = 9;
                        // Can't move over these tiles
                    } else if (tileAt((byte) -8, (byte) 6) != 220 && tileAt((byte) -8, (byte) 6) != 248 && tileAt((byte) -8, (byte) 6) != 255 && tileAt((byte) -8, (byte) 6) != 280 && tileAt((byte) -8, (byte) 6) != 308 && tileAt((byte) -8, (byte) 6) != 312 && tileAt((byte) -8, (byte) 6) != 359 && tileAt((byte) -8, (byte) 6) != 361 && (tileAt((byte) -8, (byte) 6) < 448 || tileAt((byte) -8, (byte) 6) > 480) && (tileAt((byte) -8, (byte) -2) < 448 || tileAt((byte) -8, (byte) -2) > 480 || subState == -1) && tileAt((byte) -8, (byte) -8) != 220 && tileAt((byte) -8, (byte) -8) != 248 && tileAt((byte) -8, (byte) -8) != 255 && tileAt((byte) -8, (byte) -8) != 280 && tileAt((byte) -8, (byte) -8) != 308 && tileAt((byte) -8, (byte) -8) != 312) {
                        // Tiles 448..480 under the next step send the player to state 8 whichever
                        // way they face.
                        if (tileAt((byte) -8, (byte) 16) >= 448 && tileAt((byte) -8, (byte) 16) <= 480) {
                            subState = 8;
                        } else {
                            if (subState == -2) {
                                subState = 0;
                            }
                            // Both directions share this dispatch. The facing set above decides
                            // the direction.
                            if (subState == -1) {
                                updateCrouch();
                            } else if (subState == -4) {
                                updateWalkLeft();
                            } else {
                                updateWalkRight();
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
                        animFrame = 9;
                    } else if (tileAt((byte) 8, (byte) 6) != 219 && tileAt((byte) 8, (byte) 6) != 247 && tileAt((byte) 8, (byte) 6) != 279 && tileAt((byte) 8, (byte) 6) != 307 && tileAt((byte) 8, (byte) 6) != 311 && tileAt((byte) 8, (byte) 6) != 359 && tileAt((byte) 8, (byte) 6) != 361 && (tileAt((byte) 8, (byte) 6) < 448 || tileAt((byte) 8, (byte) 6) > 480) && (tileAt((byte) 8, (byte) -2) < 448 || tileAt((byte) 8, (byte) -2) > 480 || subState == -1) && tileAt((byte) 8, (byte) -8) != 219 && tileAt((byte) 8, (byte) -8) != 247 && tileAt((byte) 8, (byte) -8) != 255 && tileAt((byte) 8, (byte) -8) != 279 && tileAt((byte) 8, (byte) -8) != 307 && tileAt((byte) 8, (byte) -8) != 311) {
                        if (tileAt((byte) 8, (byte) 16) >= 448 && tileAt((byte) 8, (byte) 16) <= 480) {
                            subState = 8;
                        } else {
                            if (subState == -2) {
                                subState = 0;
                            }
                            if (subState == -1) {
                                updateCrouch();
                            } else if (subState == -4) {
                                updateWalkLeft();
                            } else {
                                updateWalkRight();
                            }
                        }
                    } else if (subState == -1) {
                        animId = 38;
                    } else { // Go idle
                        animId = 0;
                    }
                } else if (lastKey == Canvas.KEY_NUM8 || lastKey == -2) {
                    if (subState == -2) {
                        if (ammo < 65) {
                            ammo += 5;
                        }
                    } else if (tileAt((byte) 4, (byte) 21) != 178 && tileAt((byte) 4, (byte) 21) != 179 && tileAt((byte) 4, (byte) 21) != 180 && tileAt((byte) 4, (byte) 21) != 181 && tileAt((byte) 4, (byte) 21) != 182 && tileAt((byte) 4, (byte) 21) != 210 && tileAt((byte) 4, (byte) 21) != 211 && tileAt((byte) 4, (byte) 21) != 212 && tileAt((byte) 4, (byte) 21) != 213 && tileAt((byte) 4, (byte) 21) != 214 && tileAt((byte) 4, (byte) 21) != 458 && tileAt((byte) 4, (byte) 21) != 459 || tileAt((byte) -8, (byte) 21) != 178 && tileAt((byte) -8, (byte) 21) != 179 && tileAt((byte) -8, (byte) 21) != 180 && tileAt((byte) -8, (byte) 21) != 181 && tileAt((byte) -8, (byte) 21) != 182 && tileAt((byte) -8, (byte) 21) != 210 && tileAt((byte) -8, (byte) 21) != 211 && tileAt((byte) -8, (byte) 21) != 212 && tileAt((byte) -8, (byte) 21) != 213 && tileAt((byte) -8, (byte) 21) != 214 && tileAt((byte) -8, (byte) 21) != 458 && tileAt((byte) -8, (byte) 21) != 459) {
                        if (subState != -2) {
                            if (subState == -3) {
                                subState = 0;
                                animId = 0;
                                lastKey = 0;
                            } else if (subState == -1) {
                                // Crouching lowers the look offset one per tick, only while
                                // cameraY < 23 and countdown is positive.
                                if (countdown > 0 && cameraY < 23) {
                                    --countdown;
                                }
                            } else {
                                subState = -1;
                                animId = 38;
                            }
                        }
                    } else if (subState != -3) {
                        animFrame = 0;
                        subState = 10;
                    } else {
                        subState = -3;
                        updateGuard();
                    }
                } else if (lastKey == Canvas.KEY_NUM5 && subState != -3 && subState != -1) {
                    // A positive waitTimer flips between 10 and 0 on each press. Only 0 lets the
                    // action below run.
                    if (this.waitTimer > 0) {
                        if (this.waitTimer != 10) {
                            this.waitTimer = 10;
                        } else {
                            this.waitTimer = 0;
                        }
                    }
                    if (this.waitTimer == 0) {
                        // With difficulty 0 the first press enters -2 if bombCount > 0. The next
                        // press launches toward (hitX, hitY).
                        if (difficulty == 0) {
                            if (subState == -2) {
                                particleX = (byte) (ballX);
                                particleY = (byte) ((playerY + 49) - cameraY);
                                // The step count is min(|dx|, |dy|), with 0 or anything >= 4
                                // forced to 4, so the divisors below are 1..4 and never zero.
                                // Example: from (10,40) to (30,20), the count 20 becomes 4, giving
                                // DX 5 and DY -5.
                                particleLife = (byte) (Math.abs(particleX - hitX) > (Math.abs(particleY - hitY)) ? (Math.abs(particleY - hitY)) : (Math.abs(particleX - hitX)));
                                if (particleLife >= 4 || particleLife == 0) {
                                    particleLife = 4;
                                }
                                // The byte casts keep only the low 8 bits, so positions and steps
                                // must stay within -128..127.
                                particleDX = (particleX > hitX) ? (byte) (-((particleX - hitX) / particleLife)) : (byte) ((hitX - particleX) / particleLife);
                                particleDY = (particleY > hitY) ? (byte) (-((particleY - hitY) / particleLife)) : (byte) ((hitY - particleY) / particleLife);
                                subState = 15;
                                animFrame = 0;
                            } else {
                                if (bombCount > 0) {
                                    subState = -2;
                                }
                            }
                            lastKey = 0;
                        } else {
                            if (difficulty == 1) {
                                // Needs a clear tile 11 px ahead on the facing side, flat ground
                                // (checkSlope 0), no guard, bonusCount > 0 and hits 0.
                                if ((facing != 0 || tileAt((byte) 11, (byte) 0) != 219 && tileAt((byte) 11, (byte) 0) != 247 && tileAt((byte) 11, (byte) 0) != 279 && tileAt((byte) 11, (byte) 0) != 307 && tileAt((byte) 11, (byte) 0) != 311 && tileAt((byte) 11, (byte) 0) != 359 && tileAt((byte) 11, (byte) 0) != 361 && (tileAt((byte) 11, (byte) 0) < 448 || tileAt((byte) 11, (byte) 0) > 480)) && (facing != 4 || tileAt((byte) -11, (byte) 0) != 219 && tileAt((byte) -11, (byte) 0) != 247 && tileAt((byte) -11, (byte) 0) != 279 && tileAt((byte) -11, (byte) 0) != 307 && tileAt((byte) -11, (byte) 0) != 311 && tileAt((byte) -11, (byte) 0) != 359 && tileAt((byte) -11, (byte) 0) != 361 && (tileAt((byte) -11, (byte) 0) < 448 || tileAt((byte) -11, (byte) 0) > 480)) && subState != 7 && checkSlope() == 0 && subState != -3 && bonusCount > 0 && hits == 0) {
                                    screenWidth2 = 104;
                                    bonusCounter = (short) (playerY + 34);
                                    subState = 7;
                                    lastKey = 0;
                                    // A nonzero cheat keeps bonusCount. Spending the last one
                                    // falls back to difficulty 2.
                                    if (cheat == 0) {
                                        if (bonusCount == 1) {
                                            difficulty = 2;
                                        }
                                        --bonusCount;
                                    }
                                }
                            } else {
                                if (subState != 7 && checkSlope() == 0 && subState != -2) {
                                    subState = 6;
                                    animFrame = 0;
                                }
                            }
                        }
                    }
                }
            }
            // Positive values without a case here, such as 15 (set above) and 17 (set by
            // initLevel), are left unchanged by this dispatch.
            if (subState > 0) {
                if (subState == 1) {
                    updateKick();
                } else if (subState == 2) {
                    updateIdle();
                } else if (subState == 3) {
                    updateJump();
                } else if (subState == 4) {
                    updateRun();
                } else if (subState == 5) {
                    updateHurt();
                } else if (subState == 6) {
                    updateDie();
                } else if (subState == 7) {
                    updateSpecial();
                } else if (subState == 8) {
                    stepBackward();
                } else if (subState == 9) {
                    stepForward();
                } else if (subState == 10) {
                    updateFall();
                } else if (subState == 11) {
                    updateSlash();
                } else if (subState == 12) {
                    tickAnimation();
                } else if (subState == 16) {
                    updateIntro();
                }
            } else if (isGroundBelow() == 1 && subState != -3) {
                snapToGrid();
            } else if (subState <= 0 && subState != -3) {
                subState = 3;
                animFrame = 0;
            }
            // The horizontal camera lead drifts 1 per tick toward +32 (facing 0) or -32 (facing
            // 4), so a full turn takes 64 ticks.
            if (facing == 0) {
                if (jumpVelocity < 32) {
                    ++jumpVelocity;
                }
            } else if (facing == 4) {
                if (jumpVelocity > -32) {

                    --jumpVelocity;
                }
            }
            // 56 is Canvas.KEY_NUM8. The look offset recovers toward 30 unless down is held, and
            // -1 stays -1.
            if (countdown >= 0 && countdown < 30 && lastKey != 56 && lastKey != -2) {
                ++countdown;

            }
            // Example: playerX 100, lead 32, playerY 53 and countdown 30 aim the view at (132,
            // 23).
            scrollView(playerX + (int) (jumpVelocity), (int) (playerY - (countdown > 0 ? countdown : 0)));
            if (timerFlag == 1) {
                updateTimer();
            }
        } catch (Exception e) {
            // Any exception ends the tick and the level, giving mode 52 from subState 16 and mode
            // 51 otherwise.
            mode = (subState == 16) ? (byte) 52 : (byte) 51;
        }
    }

    //</editor-fold>
}
//</editor-fold>
