import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

/**
 * Canvas that runs the level. Most player and level state is static, so it is shared by every
 * instance and outlives it.
 */
public class GameScreen extends FullCanvas implements Runnable {
    public GameMIDlet midlet;
    public short screenWidth;
    public int lastKey = 0;
    public int stateCounter;
    public static byte levelIndex = 0;
    public static byte health = 100;
    public static byte skullCount = 0;
    public static long frameTime;
    public static byte actionMode = 2;
    public static short currentX;
    public static short currentY;
    public static short targetX;
    public static short targetY;
    public static short playerX = 0;
    public static short playerY = 0;
    public static byte actionFrame;
    public static byte playerFacing;
    public static byte playerState;
    public static byte soundOn = 1;
    public static Sound skullSound;
    public static byte[] soundBuffer = new byte[50];
    /**
     * -1 means no fade. Type 12 raises it up to 30, and other branches lower it.
     */
    public byte fadeLevel = -1;
    public byte stateFrame;
    public byte attackStep = 0;
    public static byte stealthMode = 0;
    public short[][] objects;
    public short[][] mapObjects;
    public byte[] objectFlags;
    public byte enemyAlert;
    public static byte defeatedCount = 0;
    /**
     * -1 means no enemy is being carried.
     */
    public byte grabbedIndex = -1;
    public byte grabCounter;
    public byte spreadY;
    public byte spreadX;
    public byte bossSide = 1;
    public byte fadeDone = 0;
    /**
     * Two shot slots shared by type 11 and 12 objects, null while none of them is firing.
     */
    public short[][] shotPos;
    public byte shotSlot;
    public byte[] shotAge;
    public byte[] shotDx;
    public byte[] shotDy;
    public int cameraX;
    public int cameraY;
    /**
     * Row-major tile grid, mapColumns cells per row, 8 px per tile.
     */
    public short[] tileMap;
    public int mapColumns;

    /**
     * Updates and draws every object row once per frame. Column 0 is the type, 1 and 2 the x and
     * y, and the other columns change meaning by type. An x of -1000 drops a row out of the
     * visibility window, so it acts as removal. Any exception ends the pass for the rows not yet
     * handled in this frame.
     */
    public void updateObjects() {
        try {
            for (byte idx = 0; idx < objects.length; idx++) {
                // only objects near the visible area are updated
                if ((objects[idx][1] >= cameraX || objects[idx][1] + 100 >= cameraX) && objects[idx][1] - 100 <= cameraX + this.screenWidth) {
                    if (objects[idx][0] == 1) {
                        if (objects[idx][9] >= 3) {
                            byte hit = hitTest(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], objects[idx][6], (byte) 0,
                                    (byte) 0);
                            // grabCounter copies hit (0 to 6) only while it is below 10. A 10
                            // therefore survives into the grab test below. This method never
                            // raises grabCounter to 10 itself.
                            if (grabCounter < 10) {
                                grabCounter = hit;
                            }
                            // A grab needs the enemy not already carried (sprite 55) and the
                            // player facing the side the hit came from. Hits 1 to 3 pair with
                            // facing 0 and 4 to 6 with facing 4. Counter col9 must still be under
                            // 90, before the blinking starts.
                            if (hit > 0 && objects[idx][5] != 55 && (hit <= 3 && playerFacing == 0 || hit > 3 && playerFacing == 4) && grabCounter == 10
                                    && playerState != 11 && objects[idx][9] < 90) {
                                // Stops other sounds first, then loads the clip once into the
                                // shared static. A failed load is swallowed and leaves skullSound
                                // null, so play throws and the outer catch ends this pass.
                                if (soundOn == 1) {
                                    stopSounds();
                                    try {
                                        if (skullSound == null) {
                                            skullSound = loadSound(midlet, "/skull.ott", soundBuffer);
                                        }
                                    } catch (Exception e) {}
                                    skullSound.play(1);
                                }
                                stateFrame = 0;
                                // Restarting col9 at 3 gives the grabbed enemy a fresh countdown
                                // while state 11 runs.
                                playerState = 11;
                                objects[idx][9] = 3;
                                grabbedIndex = idx;
                                grabCounter = 0;
                            }
                            // After 15 frames of state 11 the grabbed row is marked with sprite
                            // 55. grabbedIndex then returns to -1, so this runs once per grab.
                            if (playerState == 11 && stateFrame >= 15 && grabbedIndex >= 0) {
                                objects[grabbedIndex][5] = 55;
                                grabbedIndex = -1;
                            }
                            // A carried enemy is removed once the player is back in state 0. It
                            // adds to both skullCount and defeatedCount, while an enemy that
                            // blinks out adds only to defeatedCount.
                            if (playerState == 0 && objects[idx][5] == 55) {
                                objects[idx][1] = -1000;
                                skullCount++;
                                defeatedCount++;
                            }
                            // Only an uncarried enemy advances col9. A carried one (55) never
                            // reaches the blink or removal values.
                            if (objects[idx][5] != 55) {
                                objects[idx][5] = 54;
                                objects[idx][9]++;
                                // col9 counts 1 per frame from 3. From 90 to 99 it is drawn only
                                // on even values, a 10-frame blink. At 100 it is removed.
                                if (objects[idx][9] >= 90 && objects[idx][9] < 100) {
                                    // blink before disappearing
                                    if (objects[idx][9] % 2 == 0) {
                                        drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                                    }
                                } else if (objects[idx][9] >= 100) {
                                    objects[idx][1] = -1000;
                                    defeatedCount++;
                                    grabCounter = 0;
                                } else {
                                    drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                                }
                            } else {
                                objects[idx][5] = 55;
                                drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                            }
                            // grabCounter is one field for all objects. The first downed enemy
                            // handled in a pass uses up a 10, whether or not it grabbed.
                            if (grabCounter == 10) {
                                grabCounter = 0;
                            }
                        } else if (objects[idx][9] == 2) {
                            // Stunned: sprite 47 shows for three frames. The third frame raises
                            // col7 to 3 and the check below moves the enemy to the downed state 3
                            // at once.
                            if (objects[idx][7] >= 0 && objects[idx][7] < 3) {
                                objects[idx][7]++;
                                objects[idx][5] = 47;
                            }
                            if (objects[idx][7] >= 3) {
                                objects[idx][9] = 3;
                                objects[idx][7] = 0;
                                // Clearing enemyAlert here means any stunned enemy clears the
                                // shared alert, even if another still sees the player.
                                enemyAlert = 0;
                            }
                            drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                        } else if (objects[idx][9] == 0) {
                            byte hit = hitTest(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], objects[idx][6],
                                    (byte) 60, (byte) 60);
                            // With stealthMode 1 no enemy ever sights the player.
                            if (stealthMode != 1) {
                                short px = (short) (playerX + 64);
                                short py = (short) (playerY + 54);
                                short ex = (short) (objects[idx][1] + Math.abs(objects[idx][4]));
                                short ey = (short) (objects[idx][2] + 4);
                                // Steps are a tenth of the gap, truncated toward zero. A gap under
                                // 10 px gives a zero step, so every sample lands on the player's
                                // point. rayX and rayY are bytes, so from a gap of 120 px (step
                                // 12) the later samples pass 127 and wrap.
                                byte stepX = px > ex ? (byte) -((px - ex) / 10) : (byte) ((ex - px) / 10);
                                byte stepY = py > ey ? (byte) -((py - ey) / 10) : (byte) ((ey - py) / 10);
                                byte rayX = 0;
                                byte rayY = 0;
                                if (playerState == -1) {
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
                            // A sighting counts only when the player is outside states -3, 5, 10,
                            // 1 and 2 and the enemy faces the hit side.
                            if (hit > 0 && playerState != -3 && playerState != 5 && playerState != 10 && playerState != 1 && playerState != 2
                                    && (hit <= 3 && objects[idx][6] == 0 || hit > 3 && objects[idx][6] == 4)) {
                                enemyAlert = 1;
                                // At y 124 facing 0, chase starts only from patrol (col8 0), and
                                // its counter is restarted. objectFlags 1 blocks the switch in
                                // every case.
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
                            // objectFlags 1 blocks chasing again until the player has moved past
                            // reach: 10 px if the patrol range col3 is below 50, else 10 at y 124
                            // and 25 elsewhere.
                            if (objectFlags[idx] == 1) {
                                int range = objects[idx][2] == 124 ? 10 : 25;
                                int reach = objects[idx][3] < 50 ? 10 : range;
                                if (Math.abs(playerX + 64 - (objects[idx][1] + Math.abs(objects[idx][4]))) > reach) {
                                    objectFlags[idx] = 0;
                                }
                            }
                            // A hit turns the enemy toward the player. Hits 1/4, 2/5 and 3/6 pick
                            // sprites 49, 48 and 50.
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
                                // While the player is in state -2 and at the target, or in state
                                // 15, the enemy stands still. It cycles sprites 48, 49 and 50 for
                                // 12 frames each, and at 36 it flips its facing.
                                if (playerState == -2 && currentX == targetX && currentY == targetY || playerState == 15) {
                                    if (objects[idx][7] >= 0 && objects[idx][7] < 12) {
                                        objects[idx][5] = 48;
                                    } else if (objects[idx][7] >= 12 && objects[idx][7] < 24) {
                                        objects[idx][5] = 49;
                                    } else if (objects[idx][7] >= 24 && objects[idx][7] < 36) {
                                        objects[idx][5] = 50;
                                    } else if (objects[idx][7] >= 36) {
                                        // XOR with 4 toggles the facing between 0 and 4.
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
                                    // Walk cycle 44, 45, 44, 46, three frames each, for 12 frames
                                    // in all.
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
                                // col7 and col4 both step by 2 here. The sprite alternates 54 and
                                // 55 each frame, and after six frames the enemy switches to chase
                                // (col8 2).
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
                                // Coming within 10 px ends the chase and sets objectFlags, which
                                // keeps the enemy in patrol until the distance exceeds reach.
                                if (Math.abs(playerX + 64 - (objects[idx][1] + Math.abs(objects[idx][4]))) < 10) {
                                    objects[idx][8] = 0;
                                    objectFlags[idx] = 1;
                                }
                                if (enemyAttack(idx, (byte) 1) == 1) {
                                    // A strike draws the attack sprite (col5 + 3) and the hurt
                                    // sprite at the player's point. It costs 5 health from the
                                    // shared static byte.
                                    drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5] + 3, 1, objects[idx][6]);
                                    health -= 5;
                                    drawSprite(playerX + 64, playerY + 54, 42, 1, playerFacing);
                                    objects[idx][7] = 0;
                                } else {
                                    drawSprite(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], 1, objects[idx][6]);
                                }
                            }
                            // Negative margins narrow the test compared with the sighting test's
                            // 60 px.
                            byte closeHit = hitTest(objects[idx][1] + Math.abs(objects[idx][4]), objects[idx][2], objects[idx][5], objects[idx][6],
                                    (byte) -5, (byte) 0);
                            // The player in state 6, facing the side the close hit came from,
                            // stuns the enemy. The stun takes effect from the next frame.
                            if (closeHit > 0 && playerState == 6) {
                                if (closeHit <= 3 && playerFacing == 0) {
                                    objects[idx][7] = 0;
                                    objects[idx][9] = 2;
                                } else if (closeHit > 3 && playerFacing == 4) {
                                    objects[idx][7] = 0;
                                    objects[idx][9] = 2;
                                }
                            }
                            // Overlap also stuns, but only from attackStep 3 and stateFrame 9 of
                            // player state 3.
                            if (overlapsPlayer((short) (objects[idx][1] + Math.abs(objects[idx][4])), objects[idx][2], (byte) 0, (byte) -10) != 0
                                    && playerState == 3 && attackStep >= 3 && stateFrame >= 9) {
                                objects[idx][7] = 0;
                                objects[idx][9] = 2;
                            }
                        }
                    } else if (objects[idx][0] == 2) {
                        // objectFlags 1 marks this object active. It goes back to 0 as soon as the
                        // player leaves its overlap box.
                        if (objectFlags[idx] == 1) {
                            if (enemyAttack(idx, (byte) 1) == 1) {
                                drawSprite(objects[idx][1], objects[idx][2], 81, 1, objects[idx][6]);
                                // Damage lands only when the player's x is on the side the object
                                // faces. Facing 0 means the player is to its right, facing 4 to
                                // its left.
                                if (objects[idx][6] == 0 && playerX + 64 > objects[idx][1] || objects[idx][6] == 4 && playerX + 64 < objects[idx][1]) {
                                    health -= 10;
                                    drawSprite(playerX + 64, playerY + 54, 42, 1, playerFacing);
                                }
                            } else {
                                drawSprite(objects[idx][1], objects[idx][2], 80, 1, objects[idx][6]);
                            }
                            // When col5 is odd the box is shifted left by its width |col4|.
                            if (overlapsPlayer((short) (objects[idx][1] - (objects[idx][5] & 1) * Math.abs(objects[idx][4])),
                                    (short) (objects[idx][2] + 4), (byte) Math.abs(objects[idx][4]), (byte) 1) == 0) {
                                objectFlags[idx] = 0;
                            }
                        } else {
                            drawSprite(objects[idx][1], objects[idx][2], 80, 1, objects[idx][6]);
                        }
                    } else if (objects[idx][0] == 3) {
                        // Type 3 treats any col8 at or below 0 as the still sprite. Type 4 below
                        // needs exactly 0.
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
                                // touch sets col3 to 0, and updateHazard takes over from the next
                                // frame.
                                if (objects[idx][3] >= 0) {
                                    updateHazard(idx);
                                } else if (hitTest(objects[idx][1], objects[idx][2], 75, 0, (byte) 0, (byte) 0) > 0) {
                                    objects[idx][3] = 0;
                                    drawSprite(objects[idx][1], objects[idx][2], 75, 1, 0);
                                } else {
                                    drawSprite(objects[idx][1], objects[idx][2], 75, 1, 0);
                                }
                            } else if (objects[idx][0] == 13) {
                                if (objects[idx][5] < 2) {
                                    objects[idx][4]++;
                                    // Shift binds tighter than >=, so this compares with half of
                                    // col3. With col3 40, col4 climbs to 20 and flips to -20. The
                                    // sprite shows once every 40 frames, at x + 20 for col5 0 or y
                                    // + 20 for col5 1.
                                    if (objects[idx][4] >= objects[idx][3] >> 1) {
                                        objects[idx][4] = (short) -objects[idx][4];
                                        if (objects[idx][5] == 0) {
                                            drawSprite(objects[idx][1] + (objects[idx][3] >> 1), objects[idx][2] - 13, 70, 1, 0);
                                        } else {
                                            drawSprite(objects[idx][1] + 15, objects[idx][2] + (objects[idx][3] >> 1), 70, 1, 1);
                                        }
                                    }
                                } else {
                                    // From col5 2 on, col6 sweeps 0 to col3 and back, and the
                                    // drawn offset is |col6|.
                                    objects[idx][4] = objects[idx][3];
                                    objects[idx][6]++;
                                    if (objects[idx][6] >= objects[idx][3]) {
                                        objects[idx][6] = (short) -objects[idx][6];
                                    }
                                    if (objects[idx][5] == 2) {
                                        // col6 & 1 ^ 1 gives 1 on even col6 and 0 on odd, so both
                                        // values alternate every frame.
                                        drawSprite(objects[idx][1] + Math.abs(objects[idx][6]), objects[idx][2] - 13, 70, objects[idx][6] & 1 ^ 1,
                                                (objects[idx][6] & 1 ^ 1) << 2);
                                    } else {
                                        drawSprite(objects[idx][1] + 15 + ((objects[idx][6] & 1 ^ 1) << 1),
                                                objects[idx][2] + Math.abs(objects[idx][6]), 70, objects[idx][6] & 1 ^ 1, 1);
                                    }
                                }
                            } else if (objects[idx][0] == 12) {
                                int radius = 25;
                                // The two shot slots are shared by every type 11 and 12 object.
                                // Each allocates them when null, so clearing them elsewhere only
                                // resets the slots.
                                if (shotPos == null) {
                                    shotPos = new short[2][2];
                                    shotDx = new byte[2];
                                    shotDy = new byte[2];
                                    shotAge = new byte[2];
                                }
                                // Drawn before col4 is updated, so the frame shows the sprite
                                // picked on the previous frame.
                                drawSprite(objects[idx][1], objects[idx][2], objects[idx][4], 1, 0);
                                // Phase counter col3: 0 to 11 pick 71, 72, 72, 71 for three frames
                                // each. It does not advance at 12 to 19, and 20 and up belong to
                                // the later branches.
                                if (objects[idx][3] >= 0 && objects[idx][3] < 3) {
                                    objects[idx][4] = 71;
                                    objects[idx][3]++;
                                } else if (objects[idx][3] >= 3 && objects[idx][3] < 6) {
                                    objects[idx][4] = 72;
                                    objects[idx][3]++;
                                } else if (objects[idx][3] >= 6 && objects[idx][3] < 9) {
                                    objects[idx][4] = 72;
                                    objects[idx][3]++;
                                    // Setting col5 to 0 starts the square walk. fadeLevel rises by
                                    // 1 until 30, and fadeDone then stops further raising.
                                    objects[idx][5] = 0;
                                    if (fadeDone == 0) {
                                        if (fadeLevel < 30) {
                                            fadeLevel++;
                                        } else {
                                            fadeDone = 1;
                                        }
                                    }
                                } else if (objects[idx][3] >= 9 && objects[idx][3] < 12) {
                                    objects[idx][4] = 71;
                                    objects[idx][3]++;
                                }
                                // col5 of 0 or more walks and shoots. -1 to -63 shows sprites 60
                                // to 63 in place. -65 skips both until the 6 to 8 window sets col5
                                // back to 0.
                                if (objects[idx][5] >= 0) {
                                    // walk around the edges of a square
                                    objects[idx][6]++;
                                    // Walks a square of side radius, clockwise from (x, y). col6
                                    // runs 1 to 49 over the top and right edges, turns into -50 at
                                    // 50, then climbs -49 to -1 over the bottom and left edges. At
                                    // 0 it stays 0, since -0 is 0. One lap takes 100 frames at
                                    // radius 25.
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
                                    // Fires only when the player is within the wide 60 px test of
                                    // the walking sprite and enemyAttack returns 1.
                                    if (hitTest(objects[idx][9], objects[idx][10], 74, 0, (byte) 60, (byte) 60) > 0
                                            && enemyAttack(idx, (byte) 1) == 1) {
                                        // aim a shot at the player
                                        short px = (short) (playerX + 64);
                                        // Aims 10 px lower than the point used for hits and
                                        // sighting.
                                        short py = (short) (playerY + 64);
                                        short sx = objects[idx][9];
                                        short sy = (short) (objects[idx][10] + 16);
                                        // Flips between slot 0 and slot 1, so at most two shots
                                        // exist. The slot's position and step are replaced even
                                        // while its shot is in flight. Only the age restart waits
                                        // until that slot is idle.
                                        shotSlot ^= 1;
                                        // Each shot moves a fifth of the aim gap per step and
                                        // takes five steps, so it ends near the aim point. A
                                        // shooter at (40, 60) aiming at (140, 90) gets steps of 20
                                        // and 6 and reaches (140, 90). Gaps beyond 639 px make the
                                        // byte step wrap.
                                        shotDx[shotSlot] = px > sx ? (byte) ((px - sx) / 5) : (byte) -((sx - px) / 5);
                                        shotDy[shotSlot] = py > sy ? (byte) ((py - sy) / 5) : (byte) -((sy - py) / 5);
                                        shotPos[shotSlot][0] = sx;
                                        shotPos[shotSlot][1] = sy;
                                        // An in-flight slot keeps its age, so only an idle slot
                                        // (8) restarts its count.
                                        if (shotAge[shotSlot] == 8) {
                                            shotAge[shotSlot] = 0;
                                        }
                                    }
                                    // Shot age rule: 0 draws the shot at its start, 1 to 5 move it
                                    // one step each, and 6 retires it. 8 marks an idle slot. A
                                    // wall or a hit on the player also sets 8 at once.
                                    if (shotAge[0] == 0) {
                                        drawSprite(shotPos[0][0], shotPos[0][1], 65, 1, 0);
                                        shotAge[0]++;
                                    } else if (shotAge[0] < 6) {
                                        shotPos[0][0] += shotDx[0];
                                        shotPos[0][1] += shotDy[0];
                                        shotAge[0]++;
                                        // wallAt takes offsets from the player's point as bytes,
                                        // so a shot more than 127 px from that point is tested at
                                        // a wrapped offset.
                                        if (wallAt((byte) (shotPos[0][0] - playerX - 64), (byte) (shotPos[0][1] - playerY - 54)) == 1) {
                                            shotAge[0] = 8;
                                        }
                                        drawSprite(shotPos[0][0], shotPos[0][1], 65, 1, 0);
                                        if (hitTest(shotPos[0][0], shotPos[0][1], 65, 0, (byte) 0, (byte) 0) > 0) {
                                            shotAge[0] = 8;
                                            health -= 5;
                                            drawSprite(playerX + 64, playerY + 54, 42, 1, playerFacing);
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
                                            drawSprite(playerX + 64, playerY + 54, 42, 1, playerFacing);
                                        }
                                    } else {
                                        shotAge[1] = 8;
                                    }
                                    drawSprite(objects[idx][9], objects[idx][10], 74, 0, objects[idx][5]);
                                } else if (objects[idx][5] >= -63) {
                                    // col3 20 to 31 steps col5 through -60 to -63, three frames
                                    // each.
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
                                        // ~v + 1 equals -v, so col5 -61 draws sprite 61. col6 is
                                        // not advanced here, so the sprite stays where the walk
                                        // stopped.
                                        drawSprite(objects[idx][1] + Math.abs(objects[idx][6]), objects[idx][2], ~objects[idx][5] + 1, 1, 0);
                                    } else if (objects[idx][6] >= radius && objects[idx][6] < radius << 1) {
                                        drawSprite(objects[idx][1] + radius, objects[idx][2] + Math.abs(objects[idx][6]) - radius, ~objects[idx][5] + 1, 1, 0);
                                    } else if (objects[idx][6] < -radius && objects[idx][6] >= -(radius << 1)) {
                                        drawSprite(objects[idx][1] + Math.abs(objects[idx][6]) - radius, objects[idx][2] + radius, ~objects[idx][5] + 1, 1, 0);
                                    } else if (objects[idx][6] >= -radius) {
                                        drawSprite(objects[idx][1], objects[idx][2] + Math.abs(objects[idx][6]), ~objects[idx][5] + 1, 1, 0);
                                    }
                                    // Frees the shot slots and parks col5 at -65, below this
                                    // branch's -63 limit. col3 jumps to 40.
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
                                    // With col7 at 2 or more, fadeLevel drops 4 per frame. Once
                                    // below 0, col3 is set to 10, which advances to 12 and rests.
                                    // Otherwise col3 and col6 restart at 0, and the 6 to 8 window
                                    // resumes the walk.
                                    if (objects[idx][7] >= 2) {
                                        if (fadeLevel >= 0) {
                                            fadeLevel -= 4;
                                        } else {
                                            objects[idx][3] = 10;
                                            fadeLevel = -1;
                                            fadeDone = 0;
                                        }
                                        // On level 5 this relies on the table having a row 3.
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
                                // Same square walk with side 50, so one lap takes 200 frames.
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
                                // col3 is overwritten every frame with the side the player is on:
                                // 0 none, 1 to 3 one side, above 3 the other. Margins are 100 and
                                // 80.
                                objects[idx][3] = (short) hitTest(objects[idx][9], objects[idx][10], 74, 0, (byte) 100, (byte) 80);
                                // State 4 switches to 3 only when col7 is at most 5 and the player
                                // is on the side opposite bossSide. States 3 and 4 store that
                                // side.
                                if (objects[idx][3] > 0 && objects[idx][3] <= 3) {
                                    if (bossSide == 1 && objects[idx][5] == 4 && objects[idx][7] <= 5) {
                                        objects[idx][5] = 3;
                                        spreadY = 0;
                                        spreadX = 0;
                                    }
                                } else if (objects[idx][3] > 3 && bossSide == 0 && objects[idx][5] == 4 && objects[idx][7] <= 5) {
                                    objects[idx][5] = 3;
                                    spreadY = 0;
                                    spreadX = 0;
                                }
                                // The center sprite is hidden during the hit animation (col4 above
                                // 0) once col7 is 0.
                                if ((objects[idx][4] <= 0 || objects[idx][7] != 0) && objects[idx][5] >= 2) {
                                    drawSprite(objects[idx][9], objects[idx][10], 74, 0, 0);
                                }
                                if (objects[idx][5] == 0) {
                                    // State 0 adds a second step per frame until col6 reaches 50.
                                    // After that the walk goes on at one step per frame until
                                    // playerY is exactly 165.
                                    if (objects[idx][6] < radius) {
                                        objects[idx][6]++;
                                    } else if (playerY == 165) {
                                        objects[idx][5] = 1;
                                        // Rows 0 and 1 must exist in this level's table.
                                        objects[0][5] = 3;
                                        objects[1][5] = 3;
                                    }
                                    drawSprite(objects[idx][9], objects[idx][10], 74, 0, 0);
                                }
                                // State 1 spreads six copies out: spreadX +2 and spreadY +1 per
                                // frame. After eight frames they reach 16 and 8, the fixed offsets
                                // state 4 draws with.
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
                                // State 2 draws col7 pieces moving in over eight frames (spreadX
                                // to 8, spreadY to 16), then enters state 4.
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
                                // State 3 runs two eight-frame rounds, col8 0 then 1, and then
                                // returns to state 4. With col7 2, the second round returns at
                                // once.
                                if (objects[idx][5] == 3) {
                                    if (objects[idx][3] > 3) {
                                        bossSide = 1;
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
                                        bossSide = 0;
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
                                // State 4 holds spreadX 16 and spreadY 8, and col7 (up to 6) sets
                                // how many pieces are drawn.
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
                                        bossSide = 0;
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
                                        bossSide = 1;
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
                                        // Shots start from the piece on the player's side (±16,
                                        // +24) while col7 is above 0, and from the center
                                        // otherwise. With no side (col3 0) the x start is 0.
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
                                // Hit timer: col4 counts 0 to 15 while showing sprites 60 to 63
                                // for three counts each, then rests at -1. Shots move only while
                                // col4 is negative.
                                if (objects[idx][4] >= 0) {
                                    int baseX = 0;
                                    int baseY = 0;
                                    if (objects[idx][4] < 15) {
                                        objects[idx][4]++;
                                    } else {
                                        objects[idx][4] = -1;
                                        // Each finished timer removes one piece. With none left
                                        // the object is removed, rows 0 and 1 get col5 1, and the
                                        // shot slots are freed.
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
                                        // Every finished timer restarts the state 2 animation from
                                        // zero spread.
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
                                    // Type 11 shots cost 10 health and skip the wall check that
                                    // type 12 shots use.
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
                                            drawSprite(playerX + 64, playerY + 54, 42, 0, playerFacing);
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
                                            drawSprite(playerX + 64, playerY + 54, 42, 1, playerFacing);
                                        }
                                    } else {
                                        shotAge[1] = 8;
                                    }
                                }
                            } else if (objects[idx][0] == 7) {
                                // objectFlags 1 means the rise has finished. From then on only the
                                // switch sprite is drawn.
                                if (objectFlags[idx] == 0) {
                                    if (objects[idx][6] == 1) {
                                        // While raising, col8 climbs one per frame up to col5. The
                                        // player is held in state 14 unless in state 6, and is
                                        // lifted one pixel per frame when col7 is nonzero.
                                        if (objects[idx][8] < objects[idx][5]) {
                                            if (playerState != 6) {
                                                playerState = 14;
                                                actionFrame = 0;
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
                                            // tileMap is row-major with mapColumns cells per row
                                            // and 8 px tiles. Four cells in one row are
                                            // overwritten, from x - 8 to x + 16. With x 40, y 100
                                            // and a rise of 20, the row is 96 / 8 = 12 and the
                                            // columns are 4 to 7.
                                            tileMap[(objects[idx][2] - objects[idx][8] + 16) / tileSize * mapColumns + (objects[idx][1] - 8) / tileSize] = 456;
                                            tileMap[(objects[idx][2] - objects[idx][8] + 16) / tileSize * mapColumns + objects[idx][1] / tileSize] = 456;
                                            tileMap[(objects[idx][2] - objects[idx][8] + 16) / tileSize * mapColumns + (objects[idx][1] + 8) / tileSize] = 456;
                                            tileMap[(objects[idx][2] - objects[idx][8] + 16) / tileSize * mapColumns + (objects[idx][1] + 16) / tileSize] = 456;
                                            // Repaints the area around the camera so the new tiles
                                            // show.
                                            redrawRegion(cameraX - 40, cameraY - 10, 208, 148);
                                            objectFlags[idx] = 1;
                                            playerState = 0;
                                            // On level 5, row 4 is removed when the rise finishes.
                                            if (levelIndex == 5) {
                                                objects[4][1] = -1000;
                                            }
                                        }
                                    }
                                    // lastKey 53 is the MIDP key code for 5. The press counts only
                                    // when touching the switch sprite 73 at (col3, col4) with
                                    // actionMode 2.
                                    if (hitTest(objects[idx][3], objects[idx][4], 73, 0, (byte) 0, (byte) 0) > 0 && lastKey == 53 && actionMode == 2) {
                                        if (levelIndex == 4) {
                                            // On level 4, col6 2 needs col3 of rows 0 and 1 at 20
                                            // or more. col7 0 still forces col6 1.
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
                                    // col6 2 waits until the player is on the raised sprite, then
                                    // starts the rise on the next frame.
                                    if (hitTest(objects[idx][1] + 3, objects[idx][2], 64, 0, (byte) -20, (byte) 2) > 0
                                            && objects[idx][6] == 2) {
                                        objects[idx][6] = 1;
                                    }
                                    drawSprite(objects[idx][1] + 3, objects[idx][2] - objects[idx][8], 64, 1, 0);
                                    // The switch draws with 1 only while col6 is 0.
                                    drawSprite(objects[idx][3], objects[idx][4], 73, objects[idx][6] == 0 ? 1 : 0, 0);
                                } else {
                                    drawSprite(objects[idx][3], objects[idx][4], 73, 0, 0);
                                }
                            } else if (objects[idx][0] == 16) {
                                drawSprite(objects[idx][1], objects[idx][2], levelIndex != 2 && levelIndex != 3 ? 75 : 64, 1, 0);
                                // On level 2, the guard on state 16 makes the touch set playerY
                                // and reset stateCounter only once per entry.
                                if (levelIndex == 2 && hitTest(objects[idx][1], objects[idx][2], 64, 0, (byte) 0, (byte) 5) > 0 && playerState != 16) {
                                    playerState = 16;
                                    this.stateCounter = 0;
                                    playerY = 37;
                                }
                            } else if (objects[idx][0] == 24) {
                                // objectFlags stores the sprite id for type 24: 60 to 63 for three
                                // counts each. At 13, col3 is set to 20 and then 21, so the next
                                // frame uses the sprite 78 branch. col3 0 or exactly 20 draws
                                // nothing.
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
                                    // Row 1 rewrites mapObjects[0][1] and row 5's col5 on every
                                    // frame it stays visible.
                                    if (idx == 1) {
                                        mapObjects[0][1] = 471;
                                        objects[5][5] = 0;
                                    }
                                    objectFlags[idx] = 78;
                                    drawSprite(objects[idx][1], objects[idx][2], objectFlags[idx], 1, 0);
                                }
                            } else if (fadeLevel >= 0) {
                                // Every visible object of an unhandled type lowers fadeLevel by 2,
                                // so several of them fade it faster.
                                fadeLevel -= 2;
                            }
                        } else if (objects[idx][8] == 0) {
                            // Offsets by type: 8 gives (+80, +16), 9 gives (+34, +87), 18 gives
                            // (+60, +33) and 19 gives (+80, +64). The "- … * -20" term adds 20 to
                            // the x subtraction when bit 1 is set.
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
                        // Types 5 and 20 share this branch. Odd type 5 gives (-20, +16), even type
                        // 20 gives (-30, +8).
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
}
