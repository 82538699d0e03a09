import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameScreen extends FullCanvas implements Runnable {
    public GameMIDlet midlet;
    public short auxShort;
    // key code of the key currently held down
    public int pressedKey = 0;
    public byte gameState;
    public Image bufferImage;
    public static byte tileSet;
    public static byte resumeGame = 0;
    public static byte statusFlag = 0;
    public static String[] messages;
    public static byte level = 0;
    public static byte health = 100;
    public static byte stock = 10;
    public static byte charge = 10;
    public static byte reserve = 10;
    public static byte relics = 0;
    public static byte throwState = 0;
    public static byte phase = 0;
    public static byte subPhase = 0;
    public static byte lives = 2;
    public static long startTime = 0L;
    public static long stopTime = 0L;
    public static long score;
    //location of player
    public static short playerX = 0;
    public static short playerY = 0;
    public static byte frame;
    public static byte facingDir;
    public static byte actionState;
    public static byte soundSetting;
    public static byte vibraSetting;
    public static long totalScore;
    public static byte musicStatus = 1;
    public byte menuIndex = 0;
    public static byte pageIndex = 0;
    public byte timer;
    public byte loadProgress;
    public byte cursor = 0;
    public byte keyHold;
    public static String[] names = {"AAA", "BBB", "CCC", "DDD", "EEE"};
    public static long[] scores = {2500L, 2000L, 1500L, 1000L, 500L};
    public byte rankIndex = 0;
    public byte animStep;
    public byte fallCount = 0;
    public byte savedPowerUp;
    public static byte powerUp = 0;
    public static byte coins = 0;
    public static byte gems = 0;
    public byte comboCount;
    public static byte stageReached = 0;
    public static byte worldReached = 0;
    public byte[][] tileData;
    public byte[] extraData;
    public byte[][] sprites;
    public short[][] pattTable;
    //-------------------------------Map
    public short[] tiles;
    public int numCols;
    public int numRows;
    public int mapW;
    public int mapH;

    public void keyReleased(int keyCode) {
        // Releasing a key matters only in state 50. Actions with actionState >= 1 or -3 run on to
        // completion. The climb-down ending sets -3.
        if (gameState == 50) {
            pressedKey = 0;
            keyHold = 0;
            if (actionState >= 1 || actionState == -3) {
                return;
            }
            animStep = 0;
            if (actionState == -4) {
                actionState = 0;
            }
            // State -1 keeps frame 38 and state -2 keeps its current frame. All other states fall
            // back to frame 0.
            if (actionState == -1) {
                frame = 38;
            } else if (actionState != -2) {
                frame = 0;
            }
        }
    }

    public void loadResources() {
        try {
            if (sprites == null) {
                // There are 82 sprites, stored with a size header in bytes 0-1 and pixel data
                // after it.
                sprites = new byte[82][];
                // Each record is a width byte, a height byte, then width*height+2 bytes, copied
                // from index 2. An 8x8 sprite gives a 68-byte array with 66 bytes read. Exactly 82
                // records must follow.
                DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/spr"));
                for (byte index = 0; index < 82; index++) {
                    int width = stream.readUnsignedByte();
                    int height = stream.readUnsignedByte();
                    sprites[index] = new byte[width * height + 4];
                    sprites[index][0] = (byte) width;
                    sprites[index][1] = (byte) height;
                    stream.readFully(sprites[index], 2, width * height + 2);
                }
                stream.close();
            }
            System.gc();
            // Tiles load only while tileData is null, so tileData must be cleared for a level
            // change to switch tile sets.
            if (tileData == null) {
                tileData = new byte[512][];
                // Levels 0-2 use tile set 0. Higher levels use set 1.
                if (level < 3) {
                    tileSet = 0;
                } else {
                    tileSet = 1;
                }
                DataInputStream stream = new DataInputStream(getClass()
                        .getResourceAsStream(new StringBuffer().append("/til").append(tileSet).toString()));
                try {
                    // tiles are read until the end of the stream
                    while (true) {
                        short tileIndex = stream.readShort();
                        byte[] tile = new byte[64];
                        stream.readFully(tile);
                        tileData[tileIndex] = tile;
                    }
                } catch (IOException e) {
                    stream.close();
                    // pattTable[1] comes from "/ps" once and is shared by both tile sets.
                    // pattTable[0] is reread from "/pt"+tileSet whenever tile data loads.
                    if (pattTable == null) {
                        pattTable = new short[2][256];
                        DataInputStream palStream = new DataInputStream(getClass()
                                .getResourceAsStream("/ps"));
                        for (int i = 0; i < 256; i++) {
                            pattTable[1][i] = palStream.readShort();
                        }
                        palStream.close();
                    }
                    DataInputStream palStream = new DataInputStream(getClass()
                            .getResourceAsStream(new StringBuffer().append("/pt").append(tileSet).toString()));
                    for (int i = 0; i < 256; i++) {
                        pattTable[0][i] = palStream.readShort();
                    }
                    palStream.close();
                }
            }
            System.gc();
            // Each successful call adds 5 to loadProgress. Any exception stops the count at the
            // failed step, because the catch below swallows it.
            loadProgress++;
            System.gc();
            loadProgress++;
            System.gc();
            if (extraData == null) {
                extraData = new byte[0];
            }
            System.gc();
            loadProgress++;
            System.gc();
            loadProgress++;
            DataInputStream stream = new DataInputStream(getClass()
                    .getResourceAsStream(new StringBuffer().append("/map").append(level == 0 ? 1 : (int) level).toString()));
            // Width and height are stored as powers of two. A byte of 5 gives 32 columns, and with
            // 8-pixel tiles mapW = 256.
            numCols = (short) (1 << stream.readUnsignedByte());
            numRows = (short) (1 << stream.readUnsignedByte());
            mapW = numCols << 3;
            mapH = numRows << 3;
            // The array is sized only by the first map loaded. Every later map is read with that
            // length, so all maps must share one size.
            if (tiles == null) {
                tiles = new short[numCols * numRows];
            }
            for (int i = 0; i < tiles.length; i++) {
                tiles[i] = stream.readShort();
            }
            stream.close();
            stream = null;
            System.gc();
            loadProgress++;
            return;
        } catch (Exception e) {}
    }

    public void resetHighScores() {
        try {
            // These must match the field initializers so that a reset restores the starting table.
            names[0] = "AAA";
            names[1] = "BBB";
            names[2] = "CCC";
            names[3] = "DDD";
            names[4] = "EEE";
            scores[0] = 2500L;
            scores[1] = 2000L;
            scores[2] = 1500L;
            scores[3] = 1000L;
            scores[4] = 500L;
        } catch (Exception e) {}
    }

    // makes room in the table for the current score; returns 1 if it qualifies
    public byte checkHighScore() {
        for (byte rank = 0; rank < 5; rank++) {
            if (scores[rank] < score && score != 0L) {
                for (byte j = 4; j > rank; j--) {
                    scores[j] = scores[j - 1];
                    names[j] = names[j - 1];
                }
                // The score itself is not stored here. setHighScoreName must follow, or rankIndex
                // keeps a duplicate of the entry below it.
                rankIndex = rank;
                return 1;
            }
        }
        return 0;
    }

    public void setHighScoreName(String name) {
        names[rankIndex] = name;
        scores[rankIndex] = score;
    }

    public static void loadData() {
        ByteArrayInputStream stream = null;
        DataInputStream dataStream = null;
        try {
            RecordStore store = RecordStore.openRecordStore("RMSData", true);
            if (store.getNumRecords() > 0) {
                // Only record 1 is used. The field order must match saveData exactly.
                byte[] record = store.getRecord(1);
                if (record != null) {
                    stream = new ByteArrayInputStream(record);
                    dataStream = new DataInputStream(stream);
                    // The record was already copied into the array, so the store can be closed
                    // before parsing.
                    store.closeRecordStore();
                    for (byte index = 0; index < 5; index++) {
                        names[index] = dataStream.readUTF();
                        scores[index] = dataStream.readLong();
                    }
                    musicStatus = dataStream.readByte();
                    soundSetting = dataStream.readByte();
                    vibraSetting = dataStream.readByte();
                    level = dataStream.readByte();
                    stageReached = dataStream.readByte();
                    worldReached = dataStream.readByte();
                    coins = dataStream.readByte();
                    relics = dataStream.readByte();
                    gems = dataStream.readByte();
                    health = dataStream.readByte();
                    charge = dataStream.readByte();
                    stock = dataStream.readByte();
                    reserve = dataStream.readByte();
                    lives = dataStream.readByte();
                    powerUp = dataStream.readByte();
                    // saveData writes elapsed play time in 100 ms units into this slot. For
                    // example, 65 s is stored as 650.
                    startTime = dataStream.readLong();
                    totalScore = dataStream.readLong();
                    score = dataStream.readLong();
                }
                dataStream.close();
                dataStream = null;
                stream.close();
                stream = null;
                // A saved game past level 0 with health left is marked for resuming, and lives
                // gains 100. The default of 2 becomes 102, which still fits in a byte.
                if (level >= 1 && health > 0) {
                    lives += 100;
                    resumeGame = 1;
                }
            }
        } catch (Exception e) {}
    }

    public static void saveData() {
        ByteArrayOutputStream stream = null;
        DataOutputStream dataStream = null;
        try {
            stream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(stream);
            for (byte index = 0; index < 5; index++) {
                dataStream.writeUTF(names[index]);
                dataStream.writeLong(scores[index]);
            }
            dataStream.writeByte(musicStatus);
            dataStream.writeByte(soundSetting);
            dataStream.writeByte(vibraSetting);
            // Each byte field is written as its low 8 bits and read back with readByte.
            dataStream.writeByte(level);
            dataStream.writeByte(stageReached);
            dataStream.writeByte(worldReached);
            dataStream.writeByte(coins);
            dataStream.writeByte(relics);
            dataStream.writeByte(gems);
            dataStream.writeByte(health);
            dataStream.writeByte(charge);
            dataStream.writeByte(stock);
            dataStream.writeByte(reserve);
            dataStream.writeByte(lives);
            dataStream.writeByte(powerUp);
            stopTime = System.currentTimeMillis();
            // Stored in 100 ms units: (stopTime - startTime) / 100.
            dataStream.writeLong((stopTime - startTime) / 100L);
            dataStream.writeLong(totalScore);
            dataStream.writeLong(score);
            dataStream.flush();
            byte[] data = stream.toByteArray();
            RecordStore store = RecordStore.openRecordStore("RMSData", true);
            // The first save adds the record, and later saves overwrite record 1 in place.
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
        // Steps 0-3 crouch. Steps 4-7 rise 5 px sideways and 2 px up per tick, at most 20 px and 8
        // px. Steps 8-19 fall 4 px per tick until landing. Steps 20-23 recover, and step 24
        // resets.
        if (animStep >= 0 && animStep < 4) {
            frame = 28;
            animStep++;
        } else if (animStep >= 4 && animStep < 8) {
            frame = 26;
            // A right-facing jump probes the cells at (8,14) and (8,0), and a left-facing one
            // probes (-8,14) and (-8,0). Ids 448..480 and the listed ids stop the rise and jump
            // straight to the fall at step 8.
            if (facingDir == 0) {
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
            frame = 27;
            if (facingDir == 0) {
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
                        actionState = 3;
                        playerX += 2;
                        frame = 28;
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
                    actionState = 3;
                    playerX += 2;
                    frame = 28;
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
                    actionState = 3;
                    playerX -= 2;
                    frame = 28;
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
                actionState = 3;
                playerX -= 2;
                frame = 28;
                animStep = 9;
            }
        } else if (animStep >= 20 && animStep < 24) {
            frame = 28;
            animStep++;
        } else if (animStep >= 24) {
            frame = 0;
            animStep = 0;
            actionState = 0;
            pressedKey = 0;
        }
        // falling below the map kills the player
        if (playerY >= 98 && level < 3) {
            health = 0;
        }
    }

    /**
     * Each frame lasts 3 ticks. The kick rises 7 + 9 px and then snaps to the ground. The final
     * increment leaves animStep at 1, not 0.
     */
    public void updateKick() {
        if (animStep >= 0 && animStep < 3) {
            frame = 19;
        } else if (animStep >= 3 && animStep < 6) {
            if (animStep == 3) {
                playerY -= 7;
            }
            frame = 20;
        } else if (animStep >= 6 && animStep < 9) {
            if (animStep == 6) {
                playerY -= 9;
                if (facingDir == 0) {
                    playerX += 8;
                } else {
                    playerX -= 8;
                }
            }
            alignToGround();
            frame = 21;
        } else if (animStep >= 9) {
            pressedKey = 0;
            frame = 0;
            actionState = 0;
            animStep = 0;
        }
        animStep++;
    }

    /**
     * The total rise is 2+14+8+9 = 33 px and the sideways move is 2+9 = 11 px, before
     * alignToGround at steps 15-17.
     */
    public void updateFlyingKick() {
        if (animStep >= 0 && animStep < 3) {
            frame = 28;
        } else if (animStep >= 3 && animStep < 6) {
            if (animStep == 3) {
                playerY -= 2;
                if (facingDir == 0) {
                    playerX += 2;
                } else {
                    playerX -= 2;
                }
            }
            frame = 16;
        } else if (animStep >= 6 && animStep < 9) {
            frame = 17;
        } else if (animStep >= 9 && animStep < 12) {
            if (animStep == 9) {
                playerY -= 14;
            }
            frame = 19;
        } else if (animStep >= 12 && animStep < 15) {
            if (animStep == 12) {
                playerY -= 8;
            }
            frame = 20;
        } else if (animStep >= 15 && animStep < 18) {
            if (animStep == 15) {
                playerY -= 9;
                if (facingDir == 0) {
                    playerX += 9;
                } else {
                    playerX -= 9;
                }
            }
            alignToGround();
            frame = 21;
        } else if (animStep >= 18 && animStep < 21) {
            frame = 28;
        } else if (animStep >= 21) {
            pressedKey = 0;
            frame = 0;
            animStep = 0;
            actionState = 0;
        }
        animStep++;
    }

    // climbing: moves up or down depending on the held key
    public void updateClimb() {
        if (animStep >= 0 && animStep < 3) {
            frame = 40;
        } else if (animStep >= 3 && animStep < 6) {
            frame = 41;
        } else if (animStep >= 6 && animStep < 9) {
            frame = 40;
        } else if (animStep >= 9 && animStep < 11) {
            frame = 43;
        } else if (animStep >= 11) {
            frame = 43;
            animStep = 0;
        }
        animStep++;
        // 56 and 50 are the '8' and '2' key codes of Canvas. 56 or -2 moves down 2 px per tick,
        // and 50 or -1 moves up. Any other key holds position.
        if (pressedKey != 56 && pressedKey != -2) {
            if (pressedKey == 50 || pressedKey == -1) {
                playerY -= 2;
            }
        } else {
            playerY += 2;
        }
    }

    /**
     * The climb rises 1 px at step 0, then 8 px on each of steps 3-5, 25 px in all, before
     * snapping to the ground.
     */
    public void climbUp() {
        if (animStep >= 0 && animStep < 3) {
            if (animStep == 0) {
                playerY--;
            }
            frame = 40;
        } else if (animStep >= 3 && animStep < 6) {
            frame = 25;
            playerY -= 8;
        } else if (animStep >= 6 && animStep < 9) {
            alignToGround();
            frame = 38;
        } else if (animStep >= 9) {
            frame = 0;
            animStep = 0;
            actionState = 0;
            pressedKey = 0;
        }
        animStep++;
    }

    /**
     * The climb descends 8 px on each of steps 3-5, 24 px in all. It ends in actionState -3, which
     * keyReleased leaves in place.
     */
    public void climbDown() {
        if (animStep >= 0 && animStep < 3) {
            frame = 38;
        } else if (animStep >= 3 && animStep < 6) {
            frame = 25;
            playerY += 8;
        } else if (animStep >= 6 && animStep < 9) {
            frame = 40;
            if (animStep == 0) {
                playerY++;
            }
        } else if (animStep >= 9) {
            frame = 40;
            animStep = 0;
            actionState = -3;
            pressedKey = 0;
        }
        animStep++;
    }

    public void updateDrop() {
        if (animStep >= 0 && animStep < 3) {
            frame = 21;
            animStep++;
        } else if (animStep >= 3 && animStep < 6) {
            frame = 22;
            animStep++;
        } else if (animStep >= 6 && animStep < 9) {
            if (animStep == 6) {
                playerY += 10;
                if (facingDir == 0) {
                    playerX += 4;
                } else {
                    playerX -= 4;
                }
            }
            frame = 23;
            animStep++;
        } else if (animStep >= 9 && animStep < 12) {
            frame = 18;
            // tiles 403-406 below the player are deadly
            if (tileAt((byte) 0, (byte) 20) != 403 && tileAt((byte) 0, (byte) 20) != 404 && tileAt((byte) 0, (byte) 20) != 405
                    && tileAt((byte) 0, (byte) 20) != 406) {
                if (isOnGround() == 1) {
                    animStep = 12;
                    alignToGround();
                } else {
                    playerY += 8;
                    fallCount++;
                }
            } else {
                health = 0;
            }
        } else if (animStep >= 12 && animStep < 15) {
            fallCount = 0;
            frame = 24;
            animStep++;
        } else if (animStep >= 15 && animStep < 18) {
            frame = 28;
            animStep++;
        } else if (animStep >= 18) {
            frame = 0;
            actionState = 0;
            pressedKey = 0;
            animStep = 0;
        }
        // The same rule as the jump applies: at y >= 98 the player dies on levels 0-2.
        if (playerY >= 98 && level < 3) {
            health = 0;
        }
    }

    /**
     * Four frames of 3 ticks each with 1 px per tick. sprint moves 2 px per tick and crawl moves 1
     * px.
     */
    public void walk() {
        if (animStep >= 0 && animStep < 3) {
            frame = 1;
        } else if (animStep >= 3 && animStep < 6) {
            frame = 2;
        } else if (animStep >= 6 && animStep < 9) {
            frame = 3;
        } else if (animStep >= 9 && animStep < 12) {
            frame = 4;
        } else if (animStep >= 12) {
            frame = 1;
            animStep = 0;
        }
        if (facingDir == 0) {
            playerX++;
        } else {
            playerX--;
        }
        animStep++;
    }

    public void sprint() {
        if (animStep >= 0 && animStep < 3) {
            frame = 7;
        } else if (animStep >= 3 && animStep < 6) {
            frame = 8;
        } else if (animStep >= 6 && animStep < 9) {
            frame = 9;
        } else if (animStep >= 9 && animStep < 12) {
            frame = 10;
        } else if (animStep >= 12) {
            frame = 7;
            animStep = 0;
        }
        animStep++;
        if (facingDir == 0) {
            playerX += 2;
        } else {
            playerX -= 2;
        }
    }

    public void crawl() {
        if (animStep >= 0 && animStep < 3) {
            frame = 37;
        } else if (animStep >= 3 && animStep < 6) {
            frame = 38;
        } else if (animStep >= 6 && animStep < 9) {
            frame = 39;
        } else if (animStep >= 9 && animStep < 12) {
            frame = 38;
        } else if (animStep >= 12) {
            frame = 37;
            animStep = 0;
        }
        if (facingDir == 0) {
            playerX++;
        } else {
            playerX--;
        }
        animStep++;
    }

    public void updateHit() {
        if (animStep >= 0 && animStep < 3) {
            frame = 33;
        } else if (animStep >= 3 && animStep < 6) {
            frame = 34;
        } else if (animStep >= 6 && animStep < 9) {
            frame = 35;
        } else if (animStep >= 9) {
            // Unlike the other actions, the hit ending leaves pressedKey as it is.
            frame = 0;
            animStep = 0;
            actionState = 0;
        }
        animStep++;
    }

    // the power-up is suspended while this animation runs and restored afterwards
    public void updateSpecial() {
        if (animStep >= 0 && animStep < 5) {
            // Saved on every tick of steps 0-4, which is before step 5 zeroes it. An animation
            // entered at step 5 or later would restore a stale value.
            savedPowerUp = powerUp;
            frame = 11;
        } else if (animStep >= 5 && animStep < 15) {
            powerUp = 0;
            frame = 12;
        } else if (animStep >= 15 && animStep < 19) {
            frame = 13;
        } else {
            // Steps 19-29 hold frame 14. Past step 29 the animation ends and the saved power-up is
            // restored, for about 30 ticks in all.
            if (animStep < 19 || animStep > 29) {
                animStep = 0;
                actionState = 0;
                frame = 0;
                powerUp = savedPowerUp;
                return;
            }
            frame = 14;
        }
        animStep++;
    }

    public void updateThrow() {
        if (animStep >= 0 && animStep < 3) {
            frame = 29;
        } else if (animStep >= 3 && animStep < 6) {
            frame = 30;
        } else if (animStep >= 6 && animStep < 9) {
            frame = 31;
            // Set once, on the first tick of frame 31: 1 when facing right and 11 when facing
            // left.
            if (animStep == 6) {
                if (facingDir == 0) {
                    throwState = 1;
                } else {
                    throwState = 11;
                }
            }
        } else if (animStep >= 9 && animStep < 12) {
            frame = 31;
        } else if (animStep >= 12) {
            frame = 0;
            animStep = 0;
            actionState = 0;
        }
        animStep++;
    }
}
