import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends FullCanvas implements Runnable {

    public GameMIDlet midlet;
    public short screenWidth;
    public short resWidth;
    public byte tileSize = 8;
    public int xkey = 0;
    public byte gameMode;
    public int defaultScreen;
    public Image image;
    public Font smallFont;
    public static byte isFullBuffered;
    public static byte inGame = 0;
    public static byte menuSelect = 1;
    public static byte charToPrint = 0;
    public static String[] screenText;
    public byte pageToPrint = 0;
    public static byte lastLevel = 0;
    public static byte playerHealth = 100;
    public static byte bonusHealth = 10;
    public static byte bombCount = 10;
    public static byte hintCount = 10;
    public static byte bonusCount = 0;
    public byte godMode = 0;
    public static byte deadCount = 0;
    public static byte initHealth = 0;
    public static short levelTime = 0;
    public static byte itemsFound = 0;
    public static byte monsterDifference = 2;
    public static short aimOffsetY = 20;
    public static short drawedX;
    public static short drawedY;
    public static short laserStartX;
    public static byte targetIndex = 0;
    public static short targetX;
    public static short targetY;
    public static long startTime = 0L;
    public static long playTime = 0L;
    public static long allScores;
    public static short playerX = 0;
    public static short playerY = 0;
    public static byte direction;
    public static byte playerState;
    public static byte velocityY;
    public static byte attacksNum;
    public static byte currentPlayer;
    public static long addScore;
    public static byte soundOn = 1;
    public static Sound deadSound;
    public static byte[] soundBuffer = new byte[50];
    public byte creditsPage = 0;
    public static byte itemCount = 0;
    public static byte qeutCutScene = 0;
    public byte counter;
    public byte isNew;
    public boolean menuPressed;
    public byte shotX;
    public byte shotY;
    public byte shotStepX;
    public byte shotStepY;
    public byte shotFrames;
    public byte shotFrame;
    public byte extBonus = 0;
    public static byte hintShown = 0;
    public short[][] enemyData;
    public short[][] mapObjects;
    public byte[][] shotTargets;
    public byte shotTargetIndex = -1;
    public static byte totalBonusCount = 0;
    public static byte countCoins = 0;
    public static byte switch1Hit = 0;
    public static byte switch2Hit = 0;
    public byte[] convTable;
    public int tileX;
    public int tileY;
    public byte[][] tileCachec;
    public short[] tileData;
    public int levelWidth;


    /**
     * Returns 0 when no button tile (0x01c0..0x01e0) is near, 1 or 2 when one lies only ahead to
     * the right or left, and 3 when one is under the player or, while playerState is -1, on either
     * side.
     */
    public byte isPressedTile() {  // Checking for tile to set button pressed
        if (playerState == -1) {
            if (tileInGame((byte) 4, (byte) 0) >= 0x01c0 && tileInGame((byte) 4, (byte) 0) <= 0x01e0 || tileInGame((byte) -4, (byte) 0) >= 0x01c0 && tileInGame((byte) -4, (byte) 0) <= 0x01e0) {
                return 3;
            }
        } else {
            if (direction == 0 && (tileInGame((byte) 4, (byte) -10) >= 0x01c0 && tileInGame((byte) 4, (byte) -10) <= 0x1e0) && (tileInGame((byte) 0, (byte) -10) <= 0x01c0 || tileInGame((byte) 0, (byte) -10) >= 0x1e0)) {
                return 1;
            }
            if (direction == 4 && (tileInGame((byte) -4, (byte) -10) >= 0x01c0 && tileInGame((byte) -4, (byte) -10) <= 0x01e0) && (tileInGame((byte) 0, (byte) -10) <= 0x01c0 || tileInGame((byte) 0, (byte) -10) >= 0x01e0)) {
                return 2;
            }
            if (tileInGame((byte) 0, (byte) -10) >= 0x01c0 && tileInGame((byte) 0, (byte) -10) <= 0x01e0) {
                return 3;
            }
        }
        return 0;
    }

    /**
     * Returns 1 when the tile 21 px below the player is one of the tiles the player can stand on.
     */
    public byte checkGroundTile() {
        short groundTile = tileInGame((byte) 0, (byte) 21);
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
     * Reads the tile under a point given as an offset from the player; 54 and resWidth/2 shift the
     * player's coordinates to the probed position. For example, with tileSize 8, playerY 5 and
     * writeY 21, the row is (5+21+54)/8 = 10. The index is not range-checked, so probes past the
     * map throw. The mask clears the top bit of the stored value before the id is compared.
     */
    public short tileInGame(byte writeX, byte writeY) {
        return (short) (tileData[(playerY + writeY + 54) / tileSize
                * levelWidth + (playerX + writeX + resWidth / 2) / tileSize] & 0x07fff);
    }

    /**
     * curX is an offset from the laser start and curY a screen row. The subtraction turns curY
     * back into a player-relative offset, so the probed world row is curY + tileY. Both offsets
     * are cast to byte, so they must stay within -128..127.
     */
    public byte fillTile(int curX, int curY) {
        try {
            short tileVal = tileInGame((byte) curX, (byte) (curY - (playerY + 54 - tileY)));
            if (tileVal == 0x00db || tileVal == 0x00dc || tileVal == 0x00f7
                    || tileVal == 0x00f8 || tileVal == 0x00ff || tileVal == 0x0113
                    || tileVal == 0x0114 || tileVal == 0x0133 || tileVal == 0x0134
                    || tileVal == 0x0137 || tileVal == 0x0138 || tileVal == 0x0167
                    || tileVal == 0x0169 || (tileVal >= 0x01c0 && tileVal <= 0x01e0)) {
                return 1;
            } else if (lastLevel < 3 && (tileVal == 0x0193 || tileVal == 0x0194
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
    public void triangle(short xDest, short yDest, short xMov, short yMov) {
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
                    // Passes x relative to the start point but y as a screen row, which matches
                    // what fillTile expects.
                    if (fillTile(xDest - startX, yDest) == 1) {
                        return;
                    }
                    drawedX = xDest;
                    drawedY = yDest;
                }
                // The target was reached unblocked, so drawedX/drawedY now equal the target
                // exactly. drawShot relies on that equality to count a hit.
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
        if (direction == 0 && playerState != 15) {
            targetIndex = findTarget(direction);
            if (targetIndex == 99) {
                targetX = screenWidth;
                targetY = (short) (playerY + 49 - tileY);
            } else {
                targetX = getTargetX(targetIndex);
                targetY = getTargetY(targetIndex);
            }
            laserStartX = (short) (playerX + 64 - tileX);
            drawedY = 0;
            drawedX = 0;
            // With no target, the line aims aimOffsetY (20) px below the player's row at the
            // screen edge.
            if (targetX == screenWidth) {
                targetY += aimOffsetY;
            }
            triangle(laserStartX, (short) (playerY + 49 - tileY), targetX, targetY);
            // (0,0) means triangle stopped on its first step. A zero-length line from the start is
            // drawn instead.
            if (drawedX == 0 && drawedY == 0) {
                drawedX = laserStartX;
                drawedY = (short) (playerY + 49 - tileY);
            }
        } else if (direction == 4 && playerState != 15) {
            targetIndex = findTarget(direction);
            if (targetIndex == 99) {
                targetX = 0;
                targetY = (short) (playerY + 49 - tileY);
            } else {
                targetX = getTargetX(targetIndex);
                targetY = getTargetY(targetIndex);
            }
            laserStartX = (short) (playerX + 64 - tileX);
            drawedY = 0;
            drawedX = 0;
            if (targetX == 0) {
                targetY += aimOffsetY;
            }
            triangle(laserStartX, (short) (playerY + 49 - tileY), targetX, targetY);
            if (drawedX == 0 && drawedY == 0) {
                drawedX = laserStartX;
                drawedY = (short) (playerY + 49 - tileY);
            }
        }
        // Three lines 2 px apart give the beam its height, with darker colours above and below.
        graphics.setStrokeStyle(0);
        graphics.setColor(164, 0, 0);
        graphics.drawLine(laserStartX, playerY + 49 - tileY, drawedX, drawedY + 2);
        graphics.setColor(255, 0, 0);
        graphics.drawLine(laserStartX, playerY + 49 - tileY, drawedX, drawedY);
        graphics.setColor(140, 0, 0);
        graphics.drawLine(laserStartX, playerY + 49 - tileY, drawedX, drawedY - 2);
    }

    // Moves the fired shot and applies its hit once it has reached the end of its path
    public void drawShot(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.setStrokeStyle(1);
        if (shotFrame < shotFrames) {
            graphics.drawLine(shotX, shotY, shotX + shotStepX, shotY + shotStepY);
        } else {
            playerState = 0;
            shotFrame = 0;
            // Targets in shotTargets take priority over an enemy. A hit counts only if the aim
            // line reached the target unblocked.
            if (shotTargetIndex >= 0) {
                if (drawedX == targetX && drawedY == targetY) {
                    shotTargets[shotTargetIndex][2] = 1;
                    shotTargetIndex = -1;
                }
            } else if (targetIndex != 99 && drawedX == targetX && drawedY == targetY) {
                // Column 0 holds the enemy type, and each type reacts in its own way.
                if (enemyData[targetIndex][0] == 1) {
                    enemyData[targetIndex][9] = 2;
                    enemyData[targetIndex][7] = 0;
                } else if (enemyData[targetIndex][0] == 12) {
                    enemyData[targetIndex][7]++;
                    enemyData[targetIndex][3] = 20;
                    enemyData[targetIndex][5] = -52;
                } else if (enemyData[targetIndex][0] == 11) {
                    enemyData[targetIndex][4] = 0;
                } else if (enemyData[targetIndex][0] == 24) {
                    enemyData[targetIndex][3] = 1;
                    // The flags for switches at enemy slots 0 and 1 survive a respawn, so
                    // restoreCheckpoint can reapply their effects on level 4.
                    if (targetIndex == 0) {
                        switch1Hit = 1;
                    }
                    if (targetIndex == 1) {
                        switch2Hit = 1;
                    }
                }
            }
            playerState = 0;
            if (godMode == 0) {
                // When the last bomb is used, the shot type falls back to 1 if bonusHealth
                // remains, otherwise to 0.
                if (bombCount > 1) {
                    bombCount--;
                } else {
                    bombCount--;
                    if (bonusHealth == 0) {
                        monsterDifference = 0;
                    } else {
                        monsterDifference = 1;
                    }
                }
            }
        }
        shotFrame++;
        shotX += shotStepX;
        shotY += shotStepY;
        graphics.setStrokeStyle(0);
    }

    // Ends the level at its right border and records the checkpoints reached
    public void updateCheckpoint() {
        if (playerX <= -50) {
            playerX = -50;
        }
        if (playerX >= 950 && lastLevel == 1) {
            gameMode = 52;
            xkey = 0;
        }
        if (lastLevel == 3) {
            if (currentPlayer <= 0) {
                if (playerY < 85 && playerX >= 675) {
                    currentPlayer = 1;
                }
            } else if (currentPlayer <= 1 && playerY > 85 && playerX < 890) {
                currentPlayer = 2;
            }
        } else if (lastLevel == 4) {
            if (currentPlayer <= 0) {
                if (playerY > 85 && playerX <= 746) {
                    currentPlayer = 1;
                }
            } else if (currentPlayer <= 1 && playerY <= 85 && playerX <= 480) {
                currentPlayer = 2;
            }
        } else if (lastLevel == 5) {
            if (currentPlayer <= 0) {
                if (playerY < 85 && playerX > 558) {
                    currentPlayer = 1;
                }
            } else if (currentPlayer <= 1 && playerY > 85 && playerX < 696) {
                currentPlayer = 2;
            }
        } else if (lastLevel == 6) {
            if (currentPlayer <= 0) {
                if (playerY < 85 && playerX < 526) {
                    currentPlayer = 1;
                }
            } else if (currentPlayer <= 1 && playerY > 85) {
                currentPlayer = 2;
            }
        } else if (lastLevel == 7) {
            if (currentPlayer <= 0) {
                if (playerY < 85 && playerX > 426) {
                    currentPlayer = 1;
                }
            } else if (currentPlayer <= 1 && playerY > 85 && playerX < 784) {
                currentPlayer = 2;
            }
        }
    }

    // Puts the player back at the last checkpoint reached in the level
    public void restoreCheckpoint() {
        if (lastLevel == 3) {
            if (currentPlayer == 1) {
                playerX = 677;
                playerY = -11;
                direction = 4;
                velocityY = -32;
            } else if (currentPlayer == 2) {
                playerX = 890;
                playerY = 165;
                direction = 4;
                velocityY = -32;
            }
        } else if (lastLevel == 4) {
            if (currentPlayer == 1) {
                playerX = 745;
                playerY = 117;
                direction = 4;
                velocityY = -32;
            } else if (currentPlayer == 2) {
                playerX = 473;
                playerY = 53;
                direction = 4;
                velocityY = -32;
            }
            // Switches already hit are applied again so that respawning does not undo them.
            if (switch1Hit == 1) {
                enemyData[0][3] = 22;
            }
            if (switch2Hit == 1) {
                enemyData[1][3] = 22;
                enemyData[5][5] = 0;
                mapObjects[0][1] = 471;
            }
        } else if (lastLevel == 5) {
            if (currentPlayer == 1) {
                playerX = 564;
                playerY = 5;
            } else if (currentPlayer == 2) {
                playerX = 690;
                playerY = 165;
                direction = 4;
                velocityY = -32;
            }
        } else if (lastLevel == 6) {
            if (currentPlayer == 1) {
                playerX = 516;
                playerY = 21;
                direction = 4;
                velocityY = -32;
            } else if (currentPlayer == 2) {
                playerX = -43;
                playerY = 101;
            }
        } else if (lastLevel == 7) {
            if (currentPlayer == 1) {
                playerX = 436;
                playerY = 37;
            } else if (currentPlayer == 2) {
                playerX = 772;
                playerY = 165;
                direction = 4;
                velocityY = -32;
            }
        }
    }

    // Snaps the player's y position to the nearest row
    public void snapPlayerY() {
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
        if (gameMode == 89) {
            if (keyCode == -6) {
                // The counts are bytes, so the total is at most 127*80 = 10160 and the short cast
                // cannot truncate. For example, 3, 2 and 5 give 60+100+50 = 210.
                addScore = (short) (totalBonusCount * 20 + bonusCount * 50 + countCoins * 10);
                allScores += addScore;
                if (insertScore() == 1) {
                    midlet.showNameEntry();
                } else {
                    gameMode = 3;
                    menuSelect = 1;
                }
                lastLevel = 0;
            }
        } else if (gameMode == 2) {
            if (keyCode == -6) {
                image = null;
                stopSounds();
                System.gc();
                gameMode = 3;
                inGame = 0;
            }
        } else if (gameMode == 3) {  // Main menu
            // Keys are ignored until counter reaches 62. Leaving play resets counter, so the menu
            // starts with a delay.
            if (counter < 62) {
                return;
            }
            if (keyCode == -6) {
                if (menuSelect == 1) {
                    playTime = 0;
                    gameMode = 15;
                    menuSelect = 0;
                } else if (menuSelect == 0) {
                    inGame = 0;
                    gameMode = lastLevel == 0 ? (byte) 40 : (byte) 50;
                    counter = 0;
                } else if (menuSelect == 2) {
                    loadText(1, 10);
                    pageToPrint = 0;
                    gameMode = 11;
                    menuSelect = 0;
                } else if (menuSelect == 3) {
                    gameMode = 14;
                } else if (menuSelect == 5) {
                    loadText(0, 10);
                    creditsPage = 0;
                    gameMode = 12;
                    menuSelect = 0;
                } else if (menuSelect == 4) {
                    gameMode = 13;
                    menuSelect = 1;
                } else if (menuSelect == 6) {
                    midlet.exitApp();
                }
            } else if (keyCode == -1) {
                charToPrint = 0;
                // Item 0 (resume) is offered only while a game is in progress. Moving up or down
                // wraps between that first item and item 6.
                int temp = inGame == 1 ? (byte) 0 : (byte) 1;
                menuSelect = (menuSelect < temp + 1) ? (byte) 6 : --menuSelect;
            } else if (keyCode == -2) {
                charToPrint = 0;
                int temp = inGame == 1 ? (byte) 0 : (byte) 1;
                menuSelect = (menuSelect > 5) ? (byte) temp : ++menuSelect;
            }
        } else if (gameMode == 15) {  // New game select
            if (keyCode == -7) {
                gameMode = 3;
                menuSelect = 1;
            }
            if (keyCode == -6) {
                if (menuSelect == 1) {
                    gameMode = 5;
                    menuSelect = 0;
                } else {
                    // Mode 60 is painted synchronously before the slow text loading, so the screen
                    // shows it in the meantime.
                    gameMode = 60;
                    repaint();
                    serviceRepaints();
                    if (menuSelect == 0) {
                        lastLevel = 0;
                        currentPlayer = 0;
                        resetSettings();
                    }
                    // The +100 flag only widens this menu to three items. It must be removed
                    // before the value is used as a shot type.
                    if (monsterDifference >= 100) {
                        monsterDifference -= 100;
                    }
                    // Text set 2 holds the intro at index 10, and level n uses index n-1.
                    loadText(2, lastLevel == 0 ? 10 : lastLevel - 1);
                    gameMode = 4;
                    // The same cache-dropping condition appears at each level start, so keep the
                    // copies in step.
                    if ((lastLevel < 3 && isFullBuffered == 1) || (lastLevel >= 3 && isFullBuffered == 0)) {
                        tileCachec = null;
                    }
                }
            } else if (keyCode == -1) {
                menuSelect = menuSelect > 0 ? (byte) --menuSelect : monsterDifference >= 100 ? (byte) 2 : (byte) 1;
            } else if (keyCode == -2) {
                menuSelect = menuSelect < (monsterDifference >= 100 ? 2 : 1) ? ++menuSelect : (byte) 0;
            }
        } else if (gameMode == 4) {
            if ((lastLevel == 0) && (keyCode == -7)) {   // Skipping text
                screenText = null;
                isNew = 0;
                defaultScreen = 0;
                playerX = 255;
                playerY = 53;
                hintShown = 0;
                convTable = null;
                gameMode = 40;
                startTime = System.currentTimeMillis();
            } else if ((lastLevel == 1) && (keyCode == -7) && pageToPrint < 2) {
                pageToPrint++;
            } else if (keyCode == -7) {
                pageToPrint = 0;
                screenText = null;
                gameMode = 50;
                isNew = 0;
                menuPressed = false;
                startTime = System.currentTimeMillis();
                if (soundOn == 1) {
                    stopSounds();
                    try {
                        // The sound is loaded only once, and later starts reuse the same Sound
                        // object.
                        if (deadSound == null) {
                            deadSound = loadSound(midlet, "/levelstart.ott", soundBuffer);
                        }
                    } catch (Exception es) {
                    }
                    deadSound.play(1);
                }
            }
        } else if (gameMode == 5) {
            // This is set on every key in the level list, not only on confirm.
            lastLevel = (byte) (menuSelect + 1);
            startTime = System.currentTimeMillis();
            if (keyCode == -6 && lastLevel == 1) {     // Start intro gameplay
                itemCount = 0;
                qeutCutScene = 0;
                gameMode = 61;
                resetSettings();
                if ((lastLevel < 3 && isFullBuffered == 1)) {
                    tileCachec = null;
                }
            } else if (keyCode == -6 && lastLevel != 1) {
                switch1Hit = 0;
                switch2Hit = 0;
                gameMode = 60;
                repaint();
                serviceRepaints();
                menuPressed = false;
                loadText(2, menuSelect); // Starting level
                gameMode = 4;
                currentPlayer = 0;
                resetSettings();
                if ((lastLevel < 3 && isFullBuffered == 1) || (lastLevel >= 3 && isFullBuffered == 0)) {
                    tileCachec = null;
                }
            } else if (keyCode == -7) {
                gameMode = 3;
                // This highlights resume (0) when a game is running, otherwise new game (1).
                menuSelect = (byte) (inGame ^ 1);
            } else if (keyCode == -1) {
                if (menuSelect == 0) {
                    // attacksNum is the number of selectable levels, and the list wraps within
                    // 0..attacksNum-1.
                    menuSelect = (byte) (attacksNum - 1);
                } else {
                    --menuSelect;
                }
            } else if (keyCode == -2) {
                if (menuSelect == attacksNum - 1) {
                    menuSelect = 0;
                } else {
                    ++menuSelect;
                }
            }
        } else if (gameMode == 11) {   // Help
            if (keyCode == -6) {
                // Entries are cleared so the loaded strings can be collected.
                for (int i = 0; i < screenText.length; i++) {
                    screenText[i] = null;
                }
                gameMode = 3;
                menuSelect = 2;
                return;
            }
        } else if (gameMode == 12) { // Credits
            if (keyCode == -6) {
                if (creditsPage >= 1) {
                    for (int i = 0; i < screenText.length; i++) {
                        screenText[i] = null;
                    }
                    gameMode = 3;
                    menuSelect = 5;
                    return;
                }
                creditsPage++;
            } else if (keyCode == -7 && creditsPage != 1) {
                for (int i = 0; i < screenText.length; i++) {
                    screenText[i] = null;
                }
                gameMode = 3;
                menuSelect = 5;
                return;
            }
        } else if (gameMode == 13) {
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
                    resetScores();
                    gameMode = 14;
                    // Returning to the menu from the score screen highlights item 3.
                    menuSelect = 3;
                }
            } else if (keyCode == -7) {  // Esc option
                menuSelect = 4;
                gameMode = 3;
            }
        } else if (gameMode == 14) {
            if (keyCode == -6) {
                gameMode = 3;
            }
        } else if (gameMode == 40) {
            handleKey((byte) keyCode);
            if ((defaultScreen >= 534) && (keyCode == -6)) {
                gameMode = 61;
                defaultScreen = 0;
            }

            if (keyCode == -7) {
                menuSelect = 0;
                gameMode = 3;
                inGame = 1;
                counter = 0;
            }
        } else if (gameMode == 50) {   // In-game keys
            // There is no return here, so the key is still processed below.
            if (keyCode == -7) {
                menuSelect = 0;
                gameMode = 3;
                inGame = 1;
                counter = 0;
            }
            if (playerState == 15 || playerState == 16) {
                return;
            }
            if (keyCode == 48) {  // Set harm type
                // The cycle is 2 → 0 (needs bombs) or 1 (needs bonusHealth); 0 → 1 (needs
                // bonusHealth); otherwise → 2. Type 2 is always reachable.
                if (monsterDifference >= 2) {
                    if (bombCount != 0) {
                        monsterDifference = 0;
                    } else {
                        if (bonusHealth != 0) {
                            monsterDifference = 1;
                        }
                    }
                } else if (monsterDifference == 0 && bonusHealth != 0) {
                    monsterDifference = 1;
                } else {
                    monsterDifference = 2;
                }
                if (playerState == -2) {
                    playerState = 0;
                }
            }
            if (keyCode == 57 && hintCount > 0 && playerState != 12) { // Toggle hint
                hintShown ^= 1;
            }
            // Positive states ignore movement keys, and state -3 accepts only up/down and 2/8.
            if (playerState >= 1) {
                return;
            }
            if (playerState == -3 && ((keyCode != -2) && (keyCode != 50) && (keyCode != -1) && (keyCode != 56))) {
                return;
            }
            // The key is only stored in xkey and is not acted on here.
            xkey = keyCode;
        } else if (gameMode == 51) {
            if (keyCode == -6) {
                initLevel();
                resetSettings();
                gameMode = 50;
            }
            if (keyCode == -7) {
                addScore = (short) (totalBonusCount * 20 + bonusCount * 50 + countCoins * 10);
                allScores += addScore;
                if (insertScore() == 1) {
                    midlet.showNameEntry();
                } else {
                    gameMode = 3;
                    menuSelect = 1;
                }
                lastLevel = 0;
            }
        } else if (gameMode == 52) {
            if (keyCode == -6) {
                // Completing level 7 ends the game instead of advancing.
                if (lastLevel >= 7) {
                    inGame = 0;
                    monsterDifference = 2;
                    gameMode = 89;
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
                if (lastLevel < 7) {
                    ++lastLevel;
                }
                // Per-level counters restart for the next level.
                switch1Hit = 0;
                switch2Hit = 0;
                hintShown = 0;
                deadCount = 0;
                initHealth = 0;
                levelTime = 0;
                itemsFound = 0;
                playTime = 0;
                totalBonusCount = 0;
                bonusCount = 0;
                countCoins = 0;
                // Completing a level unlocks it in the level list until all seven are available.
                if (attacksNum < 7) {
                    attacksNum = lastLevel;
                }
                gameMode = 60;
                repaint();
                serviceRepaints();
                menuPressed = false;
                loadText(2, lastLevel - 1);
                gameMode = 4;
                currentPlayer = 0;
                if ((lastLevel < 3 && isFullBuffered == 1) || (lastLevel >= 3 && isFullBuffered == 0)) {
                    tileCachec = null;
                }
            }
        }
    }
}
